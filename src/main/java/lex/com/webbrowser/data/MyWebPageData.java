/*
 * Holds one page's row in memory: the shared database's exists lookup returns it, and save writes
 * it back. Callers change the flag, count, thumbnail or title with the setters and then call save,
 * because nothing reaches the database until then.
 */
package lex.com.webbrowser.data;

import android.content.Context;

import java.util.Date;

/**
 * One visited web page: url, first visit date, favourite flag, visit count, thumbnail and title.
 */
public class MyWebPageData {

    /**
     * Column names of the PAGE table.
     */
    public enum KEYS {
        URL, DATE, FAV, VISIT_COUNT, IMG, TITLE
    }

    private String url;
    private Date date;
    private boolean favourite;
    private int visitCount;
    private byte[] screenshot;
    private String title;

    /**
     * A page visited for the first time.
     */
    public MyWebPageData(String url, Date date) {
        // The count starts at 1, so the first visit is already counted. Favourite is off, and the
        // thumbnail and title stay null until setters fill them.
        this(url, date, false, 1, null, null);
    }

    public MyWebPageData(String url, Date date, boolean favourite, int visitCount, byte[] screenshot, String title) {
        this.url = url;
        this.date = date;
        this.favourite = favourite;
        this.visitCount = visitCount;
        this.screenshot = screenshot;
        this.title = title;
    }

    /**
     * Creates or updates the page's row.
     */
    public boolean save(Context context) {
        // Returns whatever createOrUpdate on the shared database instance reports, so a caller has
        // to check it to know whether the write took.
        return MyAppDatabase.getInstance(context).createOrUpdate(this);
    }

    public String getUrl() {
        return url;
    }

    public Date getDate() {
        return date;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public byte[] getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(byte[] screenshot) {
        this.screenshot = screenshot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
