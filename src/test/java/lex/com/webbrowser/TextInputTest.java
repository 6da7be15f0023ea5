/*
 * Checks how MyInputConnection turns incoming text and edits into listener events. The listener
 * built by connection() appends each added character to sent and a '<' for each backspace. Each
 * assert compares sent against the pieces the steps above it produce, in order.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TextInputTest extends BrowserHarness {

    /**
     * Shared log of listener events; tests clear it between phases with setLength(0).
     */
    private final StringBuilder sent = new StringBuilder();

    private MyInputConnection connection() {
        MyInputConnection connection = new MyInputConnection(new View(RuntimeEnvironment.getApplication()), false);
        connection.setListener(new MyInputConnection.MyInputConnectionListener() {
            public void onCharAdded(char c) {
                sent.append(c);
            }

            public void onBackSpacePressed() {
                sent.append('<');
            }
        });
        return connection;
    }

    @Test
    public void incomingTextIsDiffedAgainstTheBuffer() {
        MyInputConnection connection = connection();
        Editable buffer = connection.getEditable();
        buffer.append("he");
        connection.onNewChars("hel");
        connection.onNewChars("he");
        connection.onNewChars("");
        connection.onNewChars("xy");
        // The expected string is written one piece per step in order, with "" for the step that
        // sends nothing.
        assertEquals("he" + "l" + "" + "<<" + "xy", sent.toString());

        sent.setLength(0);
        connection.commitText("ok", 1);
        connection.onNewChars("a");
        assertEquals("oka", sent.toString());
        // commitText's text reaches the listener, yet the editable buffer ends up empty.
        assertEquals(0, buffer.length());

        sent.setLength(0);
        buffer.append("a");
        connection.onNewChars("aa");
        buffer.append("a");
        connection.onNewChars("a");
        // The buffer is filled again after the commit to show that diffing still follows its
        // contents.
        assertEquals("a" + "a" + "<", sent.toString());
    }

    @Test
    public void editableReportsEachInsertBeforeItAndOneBackspaceForEachDelete() {
        MyInputConnection connection = connection();
        Editable buffer = connection.getEditable();
        buffer.insert(0, "ab");
        buffer.replace(2, 2, "abc");
        buffer.delete(0, 3);
        buffer.delete(10, 20);
        buffer.clear();
        // The pieces follow the edits in order: inserts come through as characters and deletes as
        // single '<' marks.
        assertEquals("ab" + "c" + "<" + "<", sent.toString());
    }
}
