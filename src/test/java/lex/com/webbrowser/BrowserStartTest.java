/*
 * Checks the state right after launch: the top-visits page loads, the pointer holds focus at the
 * web view's centre, and back and forward start disabled.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrowserStartTest extends BrowserHarness {

    @Test
    public void startShowsTopVisitsWithThePointerFocusedAndCentred() {
        start();

        assertEquals("file:///android_asset/top_visits.html", engine().getLastLoadedUrl());
        assertTrue(pointer.isFocused());
        // The expected value is an integer half, so an odd width is compared rounded down.
        assertEquals(webView.getWidth() / 2, pointer.x, 0);
        assertEquals(webView.getHeight() / 2, pointer.y, 0);
        assertFalse(activity.findViewById(R.id.backButton).isEnabled());
        assertFalse(activity.findViewById(R.id.forwardButton).isEnabled());
    }
}
