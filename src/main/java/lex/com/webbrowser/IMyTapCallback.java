package lex.com.webbrowser;

/**
 * Callback used for notyfing when pointer was tapped/clicked
 */
public interface IMyTapCallback {
    /**
     * isDown is true on the center key's down event and false on its up event.
     */
    public void tappedAtCoords(float x, float y, boolean isDown );
}
