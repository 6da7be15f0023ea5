/*
 * Hands the input method a MyEditable and turns the text it writes into per-character and
 * backspace notifications for a MyInputConnectionListener. Every insert, replace or append on the
 * editable, and every commitText, goes through onNewChars. onNewChars compares the incoming text
 * with the current buffer to work out what was typed or erased. Each delete on the editable
 * reports one backspace. commitText clears the buffer afterwards, so the next composition is
 * diffed from empty.
 */
package lex.com.webbrowser;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * This class is custom implementation for InputConnection
 * Used by our view to track text/keyboard events
 */
public class MyInputConnection extends BaseInputConnection implements MyTextListener, MyTextBackspace {

    /**
     * Created once per connection and wired back to this object for both text and backspace
     * events.
     */
    private MyEditable editable;
    private MyInputConnectionListener listener;

    public MyInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        editable = new MyEditable();
        editable.setListener(this);
        editable.setBackspaceListener(this);
    }


    @Override
    public Editable getEditable() {
        return editable;
    }

    public MyInputConnectionListener getListener() {
        return listener;
    }

    public void setListener(MyInputConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {

        Log.d(getClass().getSimpleName(), "commitText:" + text + ", at:" + newCursorPosition);
        onNewChars(text);
        editable.clear();
        return true;
    }


    @Override
    public void onNewChars(CharSequence ch) {
        String editableS = editable.subSequence(0, editable.length()).toString();

        Log.d("MyTextListener", "chars:" + ch + ", while editable is:" + editableS);
        // Example: buffer "he", incoming "hello". The buffer is a prefix, so l, l and o are
        // dispatched. Equal strings dispatch nothing.
        if (ch.toString().startsWith(editableS)) { // new chars added to editable
            String addedChars = ch.toString().substring(editableS.length());
            Log.d("MyTextListener", "new chars:" + addedChars);
            dispatchCharsToListener(addedChars, listener);
        } else if (editableS.startsWith(ch.toString())) { // removed characters
            String removedChars = editableS.substring(ch.length());
            Log.d("MyTextListener", "removed chars:" + removedChars);

            // Each removed character triggers one onBackspace, but only when a listener is set.
            if (listener != null) {
                for (char c : removedChars.toCharArray()) {
                    onBackspace();

                }

            }
        } else {
            // When neither string is a prefix of the other, as with buffer "cat" and incoming
            // "dog", the whole incoming text is dispatched as new characters and no backspaces are
            // sent.
            Log.d("MyTextListener", "new chars:" + ch);
            dispatchCharsToListener(ch.toString(), listener);
        }
    }

    private void dispatchCharsToListener(String addedChars, MyInputConnectionListener listener) {
        if (listener != null) {
            for (char c : addedChars.toCharArray()) {
                listener.onCharAdded(c);
            }
        }
    }

    @Override
    public void onBackspace() {
        Log.d("MyBackspaceListener", "backspacehit");
        if (listener != null) {
            listener.onBackSpacePressed();
        }
    }

    /**
     * Receives the decoded input; PointerOverlay implements it.
     */
    public interface MyInputConnectionListener {
        void onCharAdded(char c);

        void onBackSpacePressed();
    }

}
