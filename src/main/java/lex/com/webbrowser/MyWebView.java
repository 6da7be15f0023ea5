package lex.com.webbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import lex.com.webbrowser.utils.MyTouch;

/**
 * Web view driven by the pointer overlay: pointer moves become hover moves on the page, or ask the
 * scroll controller to scroll once the pointer crosses an edge; taps become touches; other keys go
 * to the page.
 */
public class MyWebView extends WebView implements IMyPointerStateChanged, IMyTapCallback, IMyKeyboardCallback {

    /**
     * Loaded into each page once it finishes: tells the keyboard presenter when a text field of
     * the page gains or loses focus, through the interface registered as "Android".
     */
    public static final String TEXTBOX_FOCUS_SCRIPT = "javascript:(function(){function on(name){return function(e){"
            + "if(/^(INPUT|TEXTAREA)$/.test(e.target.tagName)){Android[name]();}};}"
            + "document.addEventListener('focusin',on('onHTMLTextboxFocusGain'));"
            + "document.addEventListener('focusout',on('onHTMLTextboxFocusLost'));})();";

    private ScrollController scrollController;
    /**
     * The fullscreen video view while one shows, else null.
     */
    private View videoOverlay;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPointerOverlayView(PointerOverlay pointerOverlay) {
        pointerOverlay.setPointerCallback(this);
        pointerOverlay.setTapCallback(this);
        pointerOverlay.setKeyboardCallback(this);
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    /**
     * Must be called on the UI thread, where the interface's handler is made.
     */
    public void setKeyboardPresenter(IMyKeyboardPresenter keyboardPresenter) {
        MyJavascriptInterface javascriptInterface = new MyJavascriptInterface();
        javascriptInterface.setKeyboardPresenter(keyboardPresenter);
        addJavascriptInterface(javascriptInterface, "Android");
    }

    public void setVideoOverlay(View videoOverlay) {
        this.videoOverlay = videoOverlay;
    }

    @Override
    public void positionChanged(float newX, float newY, float oldX, float oldY) {
        if (newX < 0) {
            scrollController.focusOn(ScrollController.FocusOn.left);
        } else if (newX > getWidth()) {
            scrollController.focusOn(ScrollController.FocusOn.right);
        } else if (newY < 0) {
            scrollController.focusOn(ScrollController.FocusOn.top);
        } else if (newY > getHeight()) {
            scrollController.focusOn(ScrollController.FocusOn.bottom);
        } else {
            MyTouch.sendTouchToView(this, newX, newY, MotionEvent.ACTION_HOVER_MOVE);
        }
    }

    @Override
    public void tappedAtCoords(float x, float y, boolean isDown) {
        View target = videoOverlay != null ? videoOverlay : this;
        MyTouch.sendTouchToView(target, x, y, isDown ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
    }

    @Override
    public void gotKeyEvent(KeyEvent keyEvent) {
        dispatchKeyEvent(keyEvent);
    }
}
