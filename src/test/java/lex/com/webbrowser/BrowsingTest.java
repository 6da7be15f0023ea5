/*
 * Drives the whole browser through the harness: typed addresses, held and tapped D-pad keys, page
 * text fields with the soft keyboard, toolbar buttons, fullscreen video, back and the progress
 * bar. Each test plays the engine's part by calling its clients or shadow, then reads the reply
 * from the shadow or from listeners on the views.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lex.com.webbrowser.data.MyAppDatabase;
import lex.com.webbrowser.data.MyAppSettings;
import lex.com.webbrowser.data.MyWebPageData;

public class BrowsingTest extends BrowserHarness {

    private static final String PAGE = "http://example.com/";

    /**
     * Touches and hovers in arrival order. Tests read the last entry or the whole list, so they
     * clear it before the part they check.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Each frame is 33 ms, the step the pointer tests measure one move in, so frames(2) idles for
     * 66 ms.
     */
    private void frames(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33L * count));
    }

    /**
     * Goes through the activity's dispatch so that its own key routing picks the target. It then
     * idles so that work posted in reply runs before the assertion.
     */
    private void key(int action, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        idle();
    }

    private void recordTouches(View view) {
        // The listener returns add's result, which is true, so it consumes each touch and the
        // view's own touch handling never sees it.
        view.setOnTouchListener((v, event) -> events.add(MotionEvent.actionToString(event.getAction()) + "@" + event.getX() + "," + event.getY()));
    }

    private InputMethodManager keyboardClosedAfterStart() {
        // The start offers the keyboard to the pointer; the user has closed it.
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(pointer.getWindowToken(), 0);
        return keyboard;
    }

    @Test
    public void addressBoxLoadsAnAddressASearchOrASuggestionAndNothingWhenBlank() {
        // Saved before start, so once the app has started the address box's suggestions hold this
        // url as item 0.
        new MyWebPageData("http://visited.example/", new Date()).save(RuntimeEnvironment.getApplication());
        start();
        AutoCompleteTextView address = activity.findViewById(R.id.addressText);
        assertEquals("http://visited.example/", address.getAdapter().getItem(0));
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("http://visited.example/", engine().getLastLoadedUrl());

        address.setText("example.com/path");
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.com/path", engine().getLastLoadedUrl());

        // Text with a space goes to the search url with the space as +. The keyboard's Done action
        // also submits.
        address.setText("tv shows");
        address.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://www.google.ca/search?q=tv+shows", engine().getLastLoadedUrl());

        // Cleared so that an empty list afterwards proves the blank text loaded nothing, even
        // though DPAD_CENTER's key-up is a submit key.
        engine().loadedUrls.clear();
        address.setText("   ");
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(engine().loadedUrls.isEmpty());
    }

    @Test
    public void heldDpadSpeedsThePointerUpAndCentreTapsThePage() {
        start();
        webView.setOnHoverListener((v, event) -> events.add("hover@" + event.getX()));
        recordTouches(webView);
        float startX = pointer.x;

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        frames(1);
        float first = pointer.x - startX;
        frames(1);
        float second = pointer.x - startX - first;
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The first step is 3% of a velocity of 40, which is 1.2 px. Each frame adds another 3%,
        // so the second step is 2.4 px.
        assertEquals(40 * 0.03f, first, 0.001);
        assertEquals(2 * first, second, 0.001);
        // A move that stays inside the web view reaches the page as a hover at the new x.
        assertEquals("hover@" + pointer.x, events.get(events.size() - 1));

        events.clear();
        // DPAD_CENTER down and BUTTON_A up form the two halves of one tap, both at the pointer's
        // position.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(Arrays.asList("ACTION_DOWN@" + pointer.x + "," + pointer.y, "ACTION_UP@" + pointer.x + "," + pointer.y), events);
    }

    @Test
    public void pointerPastTheTopOfAPageThatCannotScrollUpReachesTheToolbar() {
        start();
        // One pixel below the top, so a single step up crosses y = 0. A freshly started page
        // cannot scroll up, so focus goes to the home button rather than to a scroll button.
        pointer.setPosition(480, 1);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        frames(1);

        assertTrue(activity.findViewById(R.id.homeButton).isFocused());
    }

    @Test
    public void pageTextFieldFocusShowsTheKeyboardOnlyWithTheSavedSettingOnAndTypedTextReachesThePage() {
        start();
        // Before the setting is saved, a page text field gaining focus leaves the keyboard hidden.
        InputMethodManager keyboard = keyboardClosedAfterStart();
        ((MyJavascriptInterface) engine().getJavascriptInterface("Android")).onHTMLTextboxFocusGain();
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // A second start builds a new activity, which reads the saved setting.
        new MyAppSettings(activity).enableSoftKeyboard(true);
        start();
        keyboard = keyboardClosedAfterStart();
        MyJavascriptInterface page = (MyJavascriptInterface) engine().getJavascriptInterface("Android");
        page.onHTMLTextboxFocusGain();
        idle();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // Committed text becomes a down and up pair per letter; + marks a down and - an up.
        // Composing text is sent as its change: "ab" types A and B, and shrinking it to "a" sends
        // one DEL.
        InputConnection connection = pointer.onCreateInputConnection(new EditorInfo());
        connection.commitText("hi", 1);
        connection.setComposingText("ab", 1);
        connection.setComposingText("a", 1);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_H + "+", KeyEvent.KEYCODE_H + "-", KeyEvent.KEYCODE_I + "+", KeyEvent.KEYCODE_I + "-",
                KeyEvent.KEYCODE_A + "+", KeyEvent.KEYCODE_A + "-", KeyEvent.KEYCODE_B + "+", KeyEvent.KEYCODE_B + "-",
                KeyEvent.KEYCODE_DEL + "+", KeyEvent.KEYCODE_DEL + "-"), engine().pageKeys);

        engine().pageKeys.clear();
        // Only a down is sent, so the page records only TAB+.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB);
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_TAB + "+"), engine().pageKeys);

        page.onHTMLTextboxFocusLost();
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void toolbarButtonsNavigateAndFollowThePageHistory() {
        start();
        // Two history entries with the second current, so after its page start back is possible
        // and forward is not.
        engine().pushEntryToHistory("http://first.example/");
        engine().pushEntryToHistory(PAGE);
        // The buttons follow the engine when a page starts, so the test reports each start itself.
        viewClient().onPageStarted(webView, PAGE, null);
        assertTrue(activity.findViewById(R.id.backButton).isEnabled());
        assertFalse(activity.findViewById(R.id.forwardButton).isEnabled());

        activity.findViewById(R.id.backButton).performClick();
        assertEquals(1, engine().getGoBackInvocations());
        viewClient().onPageStarted(webView, "http://first.example/", null);
        assertFalse(activity.findViewById(R.id.backButton).isEnabled());
        assertTrue(activity.findViewById(R.id.forwardButton).isEnabled());

        activity.findViewById(R.id.forwardButton).performClick();
        activity.findViewById(R.id.reloadButton).performClick();
        assertEquals(1, engine().getGoForwardInvocations());
        assertEquals(1, engine().getReloadInvocations());

        activity.findViewById(R.id.homeButton).performClick();
        assertEquals("file:///android_asset/top_visits.html", engine().getLastLoadedUrl());
    }

    @Test
    public void favouriteButtonFlipsAndSavesTheFlagAndIsOffOnLocalPages() {
        start();
        ImageButton favourite = activity.findViewById(R.id.favButton);
        load(PAGE);
        // One click stores the flag, swaps to the filled star and shows a toast; the next click
        // undoes the flag and the icon. A local page turns the button off.
        assertTrue(favourite.isEnabled());

        favourite.performClick();
        assertTrue(MyAppDatabase.getInstance(activity).exists(PAGE).isFavourite());
        assertEquals(R.drawable.ic_action_toggle_star, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertEquals("Page added to favourites", ShadowToast.getTextOfLatestToast());

        favourite.performClick();
        assertFalse(MyAppDatabase.getInstance(activity).exists(PAGE).isFavourite());
        assertEquals(R.drawable.ic_action_toggle_star_outline, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        load("file:///android_asset/history.html");
        assertFalse(favourite.isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullscreenVideoTakesTheScreenUnderThePointerAndKeysAndBackRestoresTheBrowser() {
        start();
        View video = new View(activity);
        recordTouches(video);
        boolean[] hidden = {false};
        // The video goes into the container and the controls hide. The lambda records when the
        // hide callback is called.
        chromeClient().onShowCustomView(video, () -> hidden[0] = true);
        idle();
        RelativeLayout container = activity.findViewById(R.id.videoContainer);
        assertEquals(video, container.getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.controlsLayout).getVisibility());

        // Samples the drawn window 15 px below the pointer, 5 px to each side, to check that the
        // pointer is painted over the video.
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] at = new int[2];
        pointer.getLocationInWindow(at);
        int x = at[0] + (int) pointer.x;
        int y = at[1] + (int) pointer.y + 15;
        assertEquals(Color.BLACK, screen.getPixel(x - 5, y));
        assertEquals(Color.WHITE, screen.getPixel(x + 5, y));

        // The tap goes to the video, not the web view. Only the key-down was sent, so there is one
        // touch.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, events.size());

        // Back leaves fullscreen: the container empties, the callback runs, the controls return
        // and the activity stays open.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(0, container.getChildCount());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlsLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageHistoryElseClosesTheApp() {
        start();
        // With history, back goes back once; without it, back finishes the activity.
        engine().setCanGoBack(true);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertEquals(1, engine().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        engine().setCanGoBack(false);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarShowsWhileLoadingAndHidesAtTheEnd() {
        start();
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // Between 0 and 100 the bar shows the given value; at 100 it hides.
        chromeClient().onProgressChanged(webView, 0);
        chromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());

        chromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
