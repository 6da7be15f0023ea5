/*
 * Exercises MyAppDatabase, taken from its getInstance singleton for the application.
 * createOrUpdate must insert an unknown URL and update a known one in place. getHistoryFor must
 * return the visits between two date strings with both ends included, newest first. A URL holding
 * an apostrophe must survive a save and later lookups.
 */
package lex.com.webbrowser.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import lex.com.webbrowser.BrowserHarness;

public class MyAppDatabaseTest extends BrowserHarness {

    private MyAppDatabase database;

    @Before
    public void openDatabase() {
        database = MyAppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private void visit(String url, String date) {
        // Dates are parsed with the same dateFromString format that getHistoryFor's bounds use.
        database.createHistoryItem(new MyHistoryItem(url, MyAppDatabase.dateFromString(date)));
    }

    @Test
    public void createOrUpdateInsertsANewUrlAndUpdatesAKnownOne() {
        MyWebPageData page = new MyWebPageData("http://example.com/", MyAppDatabase.dateFromString("2026-01-02 03:04:05"));
        // A first save creates the row with a visit count of 1.
        assertTrue(database.createOrUpdate(page));
        assertEquals(1, database.exists(page.getUrl()).getVisitCount());

        page.setVisitCount(5);
        page.setFavourite(true);
        page.setTitle("Example");
        assertTrue(database.createOrUpdate(page));

        // A single unique URL proves the second save updated the row instead of adding one.
        assertEquals(Arrays.asList(page.getUrl()), database.getUniqueUrls());
        MyWebPageData stored = database.exists(page.getUrl());
        assertEquals(5, stored.getVisitCount());
        assertTrue(stored.isFavourite());
        assertEquals("Example", stored.getTitle());
        assertEquals(page.getDate(), stored.getDate());
    }

    @Test
    public void historyRangeIncludesBothEndsNewestFirst() {
        // Each boundary visit has a neighbour one second outside the range, which must be left
        // out.
        visit("http://before.example/", "2026-01-01 09:59:59");
        visit("http://start.example/", "2026-01-01 10:00:00");
        visit("http://end.example/", "2026-01-08 10:00:00");
        visit("http://middle.example/", "2026-01-05 23:00:00");
        visit("http://after.example/", "2026-01-08 10:00:01");

        List<MyHistoryItem> items = database.getHistoryFor("2026-01-01 10:00:00", "2026-01-08 10:00:00");

        assertEquals(3, items.size());
        assertEquals("http://end.example/", items.get(0).getUrl());
        assertEquals("http://middle.example/", items.get(1).getUrl());
        assertEquals("http://start.example/", items.get(2).getUrl());
        // The stored date comes back equal to the parsed one, so the range's lower end is kept
        // exactly.
        assertEquals(MyAppDatabase.dateFromString("2026-01-01 10:00:00"), items.get(2).getDate());
    }

    @Test
    public void aQuoteInAUrlStaysInsideTheQuery() {
        // The apostrophe would close a quoted SQL literal if the URL were pasted into the query
        // text, so both lookups below check that it is kept as data.
        MyWebPageData page = new MyWebPageData("http://example.com/it's", MyAppDatabase.dateFromString("2026-01-02 03:04:05"));
        page.setFavourite(true);
        page.save(RuntimeEnvironment.getApplication());

        assertEquals(page.getUrl(), database.exists(page.getUrl()).getUrl());
        assertEquals(page.getUrl(), database.getAllFavourites().get(0).getUrl());
    }
}
