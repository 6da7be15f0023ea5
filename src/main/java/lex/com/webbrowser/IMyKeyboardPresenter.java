/*
 * Lets callers ask whoever implements it to show or hide the soft keyboard.
 */
package lex.com.webbrowser;

public interface IMyKeyboardPresenter  {
    public void showKeyboard();
    public void hideKeyboard();
}
