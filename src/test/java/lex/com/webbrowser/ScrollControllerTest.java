/*
 * Tests the scroll controller against a fake page. An edge the page can scroll toward shows and
 * focuses that edge's button, and arrow keys on the button scroll by the set speed until the page
 * can go no further. Otherwise focus stays on the pointer.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

public class ScrollControllerTest extends BrowserHarness {

    /**
     * A page that can scroll while its offset is inside [0, 100] on both axes.
     */
    private class Page extends View {
        int scrollX, scrollY;

        Page() {
            super(activity);
        }

        @Override
        public boolean canScrollVertically(int direction) {
            return direction < 0 ? scrollY > 0 : scrollY < 100;
        }

        @Override
        public boolean canScrollHorizontally(int direction) {
            return direction < 0 ? scrollX > 0 : scrollX < 100;
        }

        @Override
        public void scrollBy(int x, int y) {
            // Not clamped, so an offset can pass 100; the can-scroll checks then report the end.
            scrollX += x;
            scrollY += y;
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void anEdgeThePageCanScrollTowardShowsItsButtonWhichScrollsUntilTheEnd() {
        start();
        Page page = new Page();
        ScrollController controller = new ScrollController(activity, pointer, view(R.id.homeButton), page);
        controller.setScrollSpeed(60);

        controller.focusOn(ScrollController.FocusOn.bottom);
        View bottom = view(R.id.bottomScrollButton);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(bottom.isFocused());

        // The key-down scrolls 60 and keeps the button. The release scrolls again to 120, past the
        // end, so the button hides and the pointer takes focus back.
        bottom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(60, page.scrollY);
        assertTrue(bottom.isFocused());
        bottom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(120, page.scrollY);
        assertEquals(View.GONE, bottom.getVisibility());
        assertTrue(pointer.isFocused());

        controller.focusOn(ScrollController.FocusOn.top);
        View top = view(R.id.topScrollButton);
        assertTrue(top.isFocused());
        // The first Up release on the newly shown top button scrolls nothing, and DPAD_DOWN leaves
        // scroll mode without scrolling, so scrollY stays 120.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(120, page.scrollY);
        assertTrue(pointer.isFocused());

        // Scroll mode shown again counts its first Up release anew.
        controller.focusOn(ScrollController.FocusOn.top);
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(top.isFocused());
    }

    @Test
    public void anEdgeThePageCannotScrollTowardOrDisabledScrollingKeepsThePointer() {
        start();
        Page page = new Page();
        ScrollController controller = new ScrollController(activity, pointer, view(R.id.homeButton), page);

        // At offset 0 the page cannot scroll left, so the button stays hidden.
        controller.focusOn(ScrollController.FocusOn.left);
        assertEquals(View.GONE, view(R.id.leftScrollButton).getVisibility());
        assertTrue(pointer.isFocused());

        // With scrolling disabled, even a scrollable edge keeps the pointer.
        controller.setScrollEnabled(false);
        controller.focusOn(ScrollController.FocusOn.right);
        assertEquals(View.GONE, view(R.id.rightScrollButton).getVisibility());
        assertTrue(pointer.isFocused());

        controller.setScrollEnabled(true);
        controller.focusOn(ScrollController.FocusOn.right);
        // No speed was set, and one release scrolls 20. Unlike the top button's first Up, this
        // release scrolls at once.
        view(R.id.rightScrollButton).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(20, page.scrollX);
        assertTrue(view(R.id.rightScrollButton).isFocused());
    }
}
