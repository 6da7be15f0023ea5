package lex.com.webbrowser;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * The page engine's part that Robolectric's WebView leaves out: the view takes the frame its layout
 * gives it, and every URL it is asked to load, javascript: calls included, and every key the page
 * gets are kept.
 */
@Implements(WebView.class)
public class WebEngineShadow extends ShadowWebView {

    public final List<String> loadedUrls = new ArrayList<>();
    public final List<String> pageKeys = new ArrayList<>();

    @RealObject
    private WebView webView;

    @Implementation
    protected void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    /**
     * The page gets the key; it handles none.
     */
    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        pageKeys.add(event.getKeyCode() + (event.getAction() == KeyEvent.ACTION_DOWN ? "+" : "-"));
        return false;
    }

    /**
     * The engine sets the frame the layout gives the view.
     */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
