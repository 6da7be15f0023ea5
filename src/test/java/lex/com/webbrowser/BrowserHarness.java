package lex.com.webbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import lex.com.webbrowser.billing.utils.IabHelper;
import lex.com.webbrowser.data.MyAppDatabase;

/**
 * Starts the browser on a TV-shaped screen, as its host does, and plays the page engine's part
 * through the activity's own web clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = WebEngineShadow.class)
public abstract class BrowserHarness {

    protected ActivityController<MainBrowserTvActivity> controller;
    protected MainBrowserTvActivity activity;
    protected MyWebView webView;
    protected PointerOverlay pointer;

    @Before
    public void forgetDatabase() {
        // Each test has its own app data, so the shared database instance starts anew.
        ReflectionHelpers.setStaticField(MyAppDatabase.class, "instance", null);
    }

    @After
    public void forgetPurchase() {
        IabHelper.grantForTest(null);
    }

    protected void start() {
        // A TV has no touch screen, so its window is never in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainBrowserTvActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
        pointer = activity.findViewById(R.id.pointerOverlayView);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected WebEngineShadow engine() {
        return Shadow.extract(webView);
    }

    protected WebViewClient viewClient() {
        return engine().getWebViewClient();
    }

    protected WebChromeClient chromeClient() {
        return engine().getWebChromeClient();
    }

    /**
     * The engine starts and finishes loading url.
     */
    protected void load(String url) {
        viewClient().onPageStarted(webView, url, null);
        viewClient().onPageFinished(webView, url);
        idle();
    }

    /**
     * The javascript: calls the activity made since the last check.
     */
    protected List<String> scripts() {
        List<String> calls = new ArrayList<>();
        for (String url : engine().loadedUrls) {
            if (url.startsWith("javascript:")) {
                calls.add(url);
            }
        }
        engine().loadedUrls.clear();
        return calls;
    }

    protected void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }
}
