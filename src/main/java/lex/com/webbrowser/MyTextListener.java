/*
 * Callback that MyEditable fires with the incoming text before each insert, replace or append.
 */
package lex.com.webbrowser;

public interface MyTextListener {
    public void onNewChars(CharSequence newChars);

}
