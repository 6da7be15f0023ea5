/*
 * Tests the pointer overlay on its own, built from the application context rather than inside the
 * activity. Held keys move it one step per 33 ms at growing speed. It stays inside its bounds
 * while its callback still sees positions past them, and losing focus drops held keys.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class PointerOverlayTest extends BrowserHarness {

    private final PointerOverlay overlay = new PointerOverlay(RuntimeEnvironment.getApplication());
    private float crossedX;

    /**
     * Gives the overlay bounds, records the x each move reports, and focuses it.
     */
    private PointerOverlay laidOut(int width) {
        overlay.layout(0, 0, width, 100);
        overlay.setPointerCallback((newX, newY, oldX, oldY) -> crossedX = newX);
        overlay.onFocusChanged(true, View.FOCUS_DOWN, null);
        return overlay;
    }

    private float stepRight() {
        float before = overlay.x;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        return overlay.x - before;
    }

    @Test
    public void heldKeySpeedsUpByThreePercentAFrameToJustBelowTopSpeedAndReleaseStops() {
        // A width of 100000 keeps the edge out of reach. At velocity 100 the first step is 3, and
        // each frame adds 3 up to a cap of 99, which is reached within the 42 steps.
        laidOut(100000).setPointerVelocity(100);
        overlay.handleKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(3, stepRight(), 0.01);
        for (int frame = 0; frame < 40; frame++) {
            stepRight();
        }
        assertEquals(99, stepRight(), 0.01);

        // Release stops the pointer at once, and the next press starts again at 3.
        overlay.handleKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(0, stepRight(), 0);
        overlay.handleKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals(3, stepRight(), 0.01);
    }

    @Test
    public void pointerStaysInsideTheViewButTheCallbackSeesTheCrossing() {
        // From 199 one step passes 200: the callback gets the overshoot while x is held at the
        // edge. The left edge holds at 0 the same way.
        laidOut(200).setPosition(199, 50);
        overlay.handleKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        stepRight();
        assertTrue(crossedX > 200);
        assertEquals(200, overlay.x, 0);

        overlay.handleKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        overlay.setPosition(1, 50);
        overlay.handleKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        stepRight();
        assertTrue(crossedX < 0);
        assertEquals(0, overlay.x, 0);
    }

    @Test
    public void losingFocusDropsHeldKeysAndOtherKeysAreConsumed() {
        laidOut(1000).setPosition(500, 50);
        overlay.handleKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        overlay.onFocusChanged(false, View.FOCUS_DOWN, null);
        overlay.onFocusChanged(true, View.FOCUS_DOWN, null);
        assertEquals(0, stepRight(), 0);

        assertTrue(overlay.handleKeyDown(KeyEvent.KEYCODE_X, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X)));
    }
}
