package lex.com.webbrowser;

/**
 * Callback used to notify for pointer posiiton chnage
 */
public interface IMyPointerStateChanged {
    /**
     * The new position comes before the old one, and it may lie outside the view.
     */
    public void positionChanged(float newX, float newY, float oldX, float oldY );
}
