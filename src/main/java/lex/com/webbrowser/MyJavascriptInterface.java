package lex.com.webbrowser;

import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * This file is class used to bind javascript with android callbacks
 * methods with @JavascriptInterface are public in terms of javascript.
 *
 * When a text field gains or loses focus, the keyboard presenter is asked
 * to show or hide the keyboard.
 *
 * Calls coming from javascript may not run on the UI thread, so the work is
 * delegated through a @Handler (see methods below).
 */

public class MyJavascriptInterface  {

    /**
     * May be null. The posted tasks then only log.
     */
    private IMyKeyboardPresenter keyboardPresenter;

    /**
     * Used to make a handler to UI thread
     */
    final Handler myHandler = new Handler();



    public IMyKeyboardPresenter getKeyboardPresenter() {
        return keyboardPresenter;
    }

    public void setKeyboardPresenter(IMyKeyboardPresenter keyboardPresenter) {
        this.keyboardPresenter = keyboardPresenter;
    }


    @JavascriptInterface
    public void onHTMLTextboxFocusGain() {
        // new Handler() binds to the looper of the thread that built this object, so construct it
        // on the UI thread. JavaScript calls arrive on another thread.
        myHandler.post(new Runnable() {
            public void run() {

                Log.d(getClass().getSimpleName(), "onHTMLTextboxFocusGain() called");

                if (keyboardPresenter != null) {
                    keyboardPresenter.showKeyboard();
                }

            }
        });
    }

    @JavascriptInterface
    public void onHTMLTextboxFocusLost() {
        // Posted through the same handler as focus gain, so show and hide run in call order.
        myHandler.post(new Runnable() {
            public void run() {

                Log.d(getClass().getSimpleName(), "onHTMLTextboxFocusLost() called");

                if (keyboardPresenter != null) {
                    keyboardPresenter.hideKeyboard();
                }

            }
        });
    }
}
