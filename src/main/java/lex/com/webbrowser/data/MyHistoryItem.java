package lex.com.webbrowser.data;

import java.util.Date;

/**
 * One visit of a web page: its url and when it was made.
 */
public class MyHistoryItem {

    /**
     * Column names of the HISTORY table.
     */
    public enum KEYS {
        URL, DATE
    }

    private String url;
    private Date date;

    public MyHistoryItem(String url, Date date) {
        this.url = url;
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public Date getDate() {
        return date;
    }
}
