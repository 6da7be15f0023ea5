/*
 * Callback that MyEditable fires once per delete call, whatever range is removed.
 */
package lex.com.webbrowser;

public interface MyTextBackspace {
    public void onBackspace();
}
