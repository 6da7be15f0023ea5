/*
 * Receives key events that the pointer overlay passes on, one event per call.
 */
package lex.com.webbrowser;

import android.view.KeyEvent;

public interface IMyKeyboardCallback {
    public void gotKeyEvent(KeyEvent keyEvent);
}
