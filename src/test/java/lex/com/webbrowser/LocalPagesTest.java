/*
 * Checks what the browser stores about visited pages and how its local asset pages get filled,
 * read back as the javascript: calls the activity sends after each load. The local pages send
 * commands back as JavaScript alerts, which the alert helper replays.
 */
package lex.com.webbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lex.com.webbrowser.data.MyAppDatabase;
import lex.com.webbrowser.data.MyWebPageData;

public class LocalPagesTest extends BrowserHarness {

    private static final String TOP = "file:///android_asset/top_visits.html";
    private static final String PAGE = "http://example.com/";

    private MyWebPageData page(String url) {
        // Null when the url has no row, as for local asset pages.
        return MyAppDatabase.getInstance(activity).exists(url);
    }

    private void alert(String pageUrl, String message) {
        // The alert must count as handled. The JsResult handler does nothing, so only the
        // browser's reaction is checked.
        assertTrue(chromeClient().onJsAlert(webView, pageUrl, message, new JsResult(result -> { })));
        idle();
    }

    @Test
    public void webPageLoadsRecordVisitsTitleThumbnailsAndHistory() {
        start();
        // Each page start counts a visit: 1, then 2.
        viewClient().onPageStarted(webView, PAGE, null);
        assertEquals(1, page(PAGE).getVisitCount());
        viewClient().onPageStarted(webView, PAGE, null);
        assertEquals(2, page(PAGE).getVisitCount());

        chromeClient().onReceivedTitle(webView, "Example");
        assertEquals("Example", page(PAGE).getTitle());
        chromeClient().onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        byte[] icon = page(PAGE).getScreenshot();
        assertNotNull(icon);

        // The page icon fills the thumbnail first. Finishing the load adds one history row, and 15
        // s later a new image has replaced the icon.
        viewClient().onPageFinished(webView, PAGE);
        List<?> history = MyAppDatabase.getInstance(activity).getAllHistory();
        assertEquals(1, history.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(Arrays.equals(icon, page(PAGE).getScreenshot()));

        // Local pages are neither stored nor added to history.
        load(TOP);
        assertNull(page(TOP));
        assertEquals(1, MyAppDatabase.getInstance(activity).getAllHistory().size());
    }

    @Test
    public void topVisitsListsPagesByVisitCountPaddedToTen() {
        start();
        load("http://once.example/it%27s");
        load("http://twice.example/");
        load("http://twice.example/");
        scripts();

        load(TOP);
        List<String> calls = scripts();
        assertEquals("javascript:clearRows();", calls.get(1));
        assertTrue(calls.get(2).endsWith(",'http://twice.example/');"));
        // The engine percent-decodes a javascript: URL before it runs it.
        assertTrue(Uri.decode(calls.get(3)).endsWith(",'http://once.example/it%27s');"));
        // Twelve calls: one before clearRows, clearRows itself, then ten cells. The ten are 2
        // pages, most visits first, and 8 empty padding cells like the last one.
        assertEquals(12, calls.size());
        assertEquals("javascript:addCellToGrid('','','#');", calls.get(11));
    }

    @Test
    public void favouritesListsFavouritePagesAndDeleteRemovesOne() {
        start();
        load(PAGE);
        chromeClient().onReceivedTitle(webView, "Example");
        activity.findViewById(R.id.favButton).performClick();
        scripts();

        load("file:///android_asset/favourites.html");
        assertTrue(scripts().contains("javascript:addRowWithFavData('Example','" + PAGE + "');"));

        // A delete: alert clears the flag, and the page leaves the favourites list.
        alert("file:///android_asset/favourites.html", "delete:" + PAGE);
        assertFalse(page(PAGE).isFavourite());
        assertTrue(MyAppDatabase.getInstance(activity).getAllFavourites().isEmpty());
    }

    @Test
    public void historyListsTodaysVisitsAndArrowsMoveTheRangeByAWeek() {
        start();
        load(PAGE);
        scripts();

        load("file:///android_asset/history.html");
        List<String> calls = scripts();
        // The first ten characters are the date part of the stored format, so the row's time does
        // not matter.
        String today = MyAppDatabase.dateToString(Calendar.getInstance().getTime()).substring(0, 10);
        assertTrue(calls.get(2).startsWith("javascript:addRowWithHistData('_','" + PAGE + "','" + today));
        // The range's two ends are joined by #, the form the arrows send back with #up or #down.
        String range = calls.get(4).replaceAll("javascript:addArrowButtons\\('(.*)'\\);", "$1");
        String[] ends = range.split("#");

        // Up shifts both ends back a week. No row lies in that week, so only the clear, title and
        // arrow calls follow.
        alert("file:///android_asset/history.html", "history_dates:" + range + "#up");
        calls = scripts();
        assertEquals(Arrays.asList("javascript:clearRows();",
                "javascript:setTitle('" + weekMoved(ends[0], -7) + "  -  " + weekMoved(ends[1], -7) + "');",
                "javascript:addArrowButtons('" + weekMoved(ends[0], -7) + "#" + weekMoved(ends[1], -7) + "');"), calls);

        alert("file:///android_asset/history.html", "history_dates:" + range + "#down");
        assertTrue(scripts().contains("javascript:setTitle('" + weekMoved(ends[0], 7) + "  -  " + weekMoved(ends[1], 7) + "');"));
    }

    /**
     * Derives the expected ends through the database's own string format.
     */
    private static String weekMoved(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(MyAppDatabase.dateFromString(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return MyAppDatabase.dateToString(calendar.getTime());
    }
}
