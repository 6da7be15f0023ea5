/*
 * Keeps the browser's pages and visit history in SQLite, through the MyDatabase parent, which
 * receives the create and drop scripts and version 7. PAGE holds one row per URL with date,
 * favourite flag, visit count, screenshot and title; HISTORY holds one row per visit with URL and
 * date. Dates are stored as "yyyy-MM-dd HH:mm:ss" text, which sorts and compares in time order as
 * plain text. Reads go through executeQuerySmart, and rows are rebuilt into MyWebPageData or
 * MyHistoryItem by column position, so each SELECT must list its columns in the order its loop
 * reads them.
 */
package lex.com.webbrowser.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database contains:
 *                          - last visited pages
 *                          - screenshot of last visited pages
 *                          - favourites pages
 *                          - last visited urls, with date
 */
public class MyAppDatabase extends MyDatabase {

    /**
     * Schema version handed to MyDatabase together with the create and drop script arrays.
     */
    public final static int PAGE_DB_VER = 7;

    /**
     * Built lazily by getInstance and then shared by every caller.
     */
    private static MyAppDatabase instance;

    /**
     * URL is the primary key, which is why createOrUpdate looks a URL up before choosing INSERT or
     * UPDATE.
     */
    private static String CREATE_PAGE_TABLE = "CREATE TABLE IF NOT EXISTS PAGE ("+MyWebPageData.KEYS.URL+" TEXT PRIMARY KEY, "+
            MyWebPageData.KEYS.DATE+" TEXT, "+
            MyWebPageData.KEYS.FAV+" INTEGER, "+
            MyWebPageData.KEYS.VISIT_COUNT+" INTEGER, "+
            MyWebPageData.KEYS.IMG+" BLOB ," +
            MyWebPageData.KEYS.TITLE+" TEXT );";

    private static String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS HISTORY ("+MyHistoryItem.KEYS.URL+" TEXT, "+
            MyHistoryItem.KEYS.DATE+" TEXT);";

    /**
     * Both upgrade scripts drop their table outright and copy no rows out.
     */
    private static String UPGRADE_PAGE_TABLE = "DROP TABLE IF EXISTS PAGE; ";
    private static String UPGRADE_HISTORY_TABLE = "DROP TABLE IF EXISTS HISTORY;";

    private MyAppDatabase(Context context){
        super(context,"browser_database",null, PAGE_DB_VER,new String[]{CREATE_PAGE_TABLE,CREATE_HISTORY_TABLE},
                                                            new String[]{UPGRADE_PAGE_TABLE,UPGRADE_HISTORY_TABLE});
    }

    /**
     * The first context passed builds the instance; later calls ignore their argument and return
     * that same object.
     */
    public static MyAppDatabase getInstance(Context context){
        instance = (instance == null)?new MyAppDatabase(context):instance;
        return instance;
    }

    /**
     * Converts java date to string("yyyy-MM-dd HH:mm:ss")
     */
    public static String dateToString(Date date){
        // The fixed-width, zero-padded pattern makes text order equal time order, which the
        // HISTORY range query and its ORDER BY depend on.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

    /**
     * Converts string("yyyy-MM-dd HH:mm:ss") to java date, null if it can't be parsed
     */
    public static Date dateFromString(String date){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsed = null;
        try {
            // A parse failure leaves parsed null, so readers get items with a null date rather
            // than an exception.
            parsed = df.parse(date);
        } catch (ParseException e) {

        }
        return parsed;
    }

    /**
     * Updates when a row with this URL exists and inserts otherwise. Returns false only when the
     * chosen statement reports -1.
     */
    public boolean createOrUpdate(MyWebPageData page){
        boolean result = true;
        if(exists("PAGE",MyWebPageData.KEYS.URL.toString(),page.getUrl()).size()>0){
            if(updatePage(page) == -1){
               result = false;
            }
        } else {
            if(createPage(page) == -1){
                result = false;
            }
        }
        return result;
    }

    public boolean createHistoryItem(MyHistoryItem item){
        // Every call adds a new row, so one URL can appear once per visit.
        String insertQuery = "INSERT INTO HISTORY( "+MyHistoryItem.KEYS.URL+","+MyHistoryItem.KEYS.DATE+") VALUES(?,? );";

        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(insertQuery);
        statement.clearBindings();
        statement.bindString(1,item.getUrl());
        statement.bindString(2,MyAppDatabase.dateToString(item.getDate()));
        return statement.executeInsert() != -1;
    }

    /**
     * A null bound becomes datetime('null'), which SQLite evaluates to NULL, so BETWEEN matches
     * nothing and the list comes back empty.
     */
    public List<MyHistoryItem> getHistoryFor(String from, String to){
        // quotes are doubled so the values stay inside their SQL string literals
        String safeFrom = from == null ? null : from.replace("'", "''");
        String safeTo = to == null ? null : to.replace("'", "''");
        // SQLite datetime() keeps both bounds' time of day, so the text comparison runs up to the
        // end moment, visits of its day included. Rows come back newest first.
        String select = "SELECT "+MyHistoryItem.KEYS.URL+","+MyHistoryItem.KEYS.DATE+" FROM HISTORY WHERE "+MyHistoryItem.KEYS.DATE+
                        " BETWEEN datetime('"+safeFrom+"') AND datetime('"+safeTo+"') ORDER BY "+ MyHistoryItem.KEYS.DATE +" DESC  ;";
        // Each row is a list of column values in SELECT order: url at 0, date at 1.
        List<List<Object>> results = executeQuerySmart(select);
        List<MyHistoryItem> data = new ArrayList<>();
        for(List<Object> row : results){
            data.add(new MyHistoryItem(row.get(0).toString(), MyAppDatabase.dateFromString(row.get(1).toString())));
        }
        return data;
    }

    public List<MyHistoryItem> getAllHistory(){
        // No ORDER BY here, so rows come back in whatever order SQLite yields, unlike
        // getHistoryFor.
        String select = "SELECT "+MyHistoryItem.KEYS.URL+","+MyHistoryItem.KEYS.DATE+" FROM HISTORY;";
        List<List<Object>> results = executeQuerySmart(select);
        List<MyHistoryItem> data = new ArrayList<>();
        for(List<Object> row : results){
            data.add(new MyHistoryItem(row.get(0).toString(), MyAppDatabase.dateFromString(row.get(1).toString())));
        }
        return data;
    }

    /**
     * Adds one web page data to database
     */
    public long createPage(MyWebPageData page){
        // Placeholders 1 to 6 follow the column list: url, date, fav, visit count, image, title.
        String insertQuery = "INSERT INTO PAGE( "+MyWebPageData.KEYS.URL+","+MyWebPageData.KEYS.DATE+","
                +MyWebPageData.KEYS.FAV+","+MyWebPageData.KEYS.VISIT_COUNT+","+MyWebPageData.KEYS.IMG+","+MyWebPageData.KEYS.TITLE+") VALUES(?,?,?,?,?,? );";
        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(insertQuery);
        statement.clearBindings();
        if(page.getUrl() != null){
            statement.bindString(1, page.getUrl());
        } else {
            statement.bindNull(2);
        }
        if(page.getDate() != null){
            statement.bindString(2, MyAppDatabase.dateToString(page.getDate()));
        } else {
            statement.bindNull(2);
        }
        // Favourites are stored as 1 or 0; getAllFavourites matches the 1.
        statement.bindLong(3, page.isFavourite()?1:0);

        statement.bindLong(4, page.getVisitCount());

        if(page.getScreenshot() != null){
            statement.bindBlob(5, page.getScreenshot());
        } else {
            statement.bindNull(5);
        }
        if(page.getTitle() != null){
            statement.bindString(6, page.getTitle());
        } else {
            statement.bindNull(6);
        }

        // executeInsert returns the new row id, or -1 when the insert fails; createOrUpdate turns
        // -1 into false.
        return statement.executeInsert();
    }

    /**
     * Updates single row in "PAGE" table with web page data
     */
    public long updatePage(MyWebPageData page) {
        // Binding order differs from createPage: the URL is bound last, at 6, because it sits in
        // the WHERE clause and is not changed.
        String updateQuery = "UPDATE PAGE SET " +
                MyWebPageData.KEYS.DATE + " = ?," +
                MyWebPageData.KEYS.FAV + " = ?," +
                MyWebPageData.KEYS.VISIT_COUNT + " =?," +
                MyWebPageData.KEYS.IMG + " =?," +
                MyWebPageData.KEYS.TITLE + " =? " +
                "WHERE "+ MyWebPageData.KEYS.URL+ " =?;";
        SQLiteDatabase db = getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(updateQuery);
        statement.clearBindings();
        if(page.getDate() != null){
            statement.bindString(1, MyAppDatabase.dateToString(page.getDate()));
        } else {
            statement.bindNull(1);
        }
        statement.bindLong(2, page.isFavourite()?1:0);

        statement.bindLong(3, page.getVisitCount());

        if(page.getScreenshot() != null){
            statement.bindBlob(4, page.getScreenshot());
        } else {
            statement.bindNull(4);
        }
        if(page.getTitle() != null){
            statement.bindString(5, page.getTitle());
        } else {
            statement.bindNull(5);
        }
        if(page.getUrl() != null){
            statement.bindString(6, page.getUrl());
        } else {
            statement.bindNull(6);
        }
        return statement.executeInsert();
    }

    /**
     * Selects the rows of "table" where "column" equals "value"
     *
     * @return List of MyWebPageData which meet the requirement
     */
    public List<MyWebPageData> exists(String table,String column,String value) {
        // quotes are doubled so the value stays inside its SQL string literal
        String safeValue = value == null ? null : value.replace("'", "''");
        // The casts below assume executeQuerySmart yields Integer for the INTEGER columns, Byte[]
        // for the blob and String for text, at positions 0 to 5 in this column order.
        String select = "SELECT "+ MyWebPageData.KEYS.URL+ ", "+
                MyWebPageData.KEYS.DATE + ", "+
                MyWebPageData.KEYS.FAV + ", "+
                MyWebPageData.KEYS.VISIT_COUNT + ", "+
                MyWebPageData.KEYS.IMG + ", "+
                MyWebPageData.KEYS.TITLE +  " FROM "+table+" WHERE "+column+" = '"+safeValue+"';";
        List<List<Object>> results = executeQuerySmart(select);
        List<MyWebPageData> data = new ArrayList<>();
        for(List<Object> row : results){
            // fav becomes true for any positive value; a null image or title stays null.
            data.add(new MyWebPageData(row.get(0).toString(),
                    dateFromString((String)row.get(1)),
                    (Integer)row.get(2) > 0,
                    (Integer)row.get(3),
                    byteObjToPrimitives((Byte[])row.get(4)),
                    (String)row.get(5)
                    ));
        }
        return data;
    }

    public List<MyWebPageData> getMostVisitedWithLimit(int limit) {
        // limit is pasted in as a number, so getMostVisitedWithLimit(8) returns the eight highest
        // visit counts, with ties in no set order.
        String select =  "SELECT "+ MyWebPageData.KEYS.URL+ ","+
                                    MyWebPageData.KEYS.DATE + ","+
                                    MyWebPageData.KEYS.FAV + ","+
                                    MyWebPageData.KEYS.VISIT_COUNT + ","+
                                    MyWebPageData.KEYS.IMG + ","+
                                    MyWebPageData.KEYS.TITLE +
                                    " FROM PAGE ORDER BY "+ MyWebPageData.KEYS.VISIT_COUNT+" DESC  LIMIT "+limit+" ;";


        List<List<Object>> results = executeQuerySmart(select);
        List<MyWebPageData> data = new ArrayList<>();
        for(List<Object> row : results){
            data.add(new MyWebPageData((String)row.get(0),
                    MyAppDatabase.dateFromString(row.get(1).toString()),
                    (Integer)row.get(2) > 0,
                    (Integer)row.get(3),
                    byteObjToPrimitives((Byte[])row.get(4)),
                    (String)row.get(5)
            ));
        }
        return data;
    }

    /**
     * URL is PAGE's primary key, so the list has no duplicates without DISTINCT.
     */
    public List<String> getUniqueUrls(){
        String select = "SELECT "+ MyWebPageData.KEYS.URL+ " FROM PAGE;";
        List<List<Object>> results = executeQuerySmart(select);
        List<String> data = new ArrayList<>();
        for(List list : results){
            data.add((String)list.get(0));
        }

        return data;
    }

    /**
     * The page stored under exactly this URL, or null when there is none.
     */
    public MyWebPageData exists(String url){
        List<MyWebPageData> result = exists("PAGE",MyWebPageData.KEYS.URL.toString(),url);
        return (result.size()>0?result.get(0):null);
    }

    public List<MyWebPageData> getAllFavourites(){
        // FAV is compared with the text '1'; the column's INTEGER affinity converts that text to a
        // number, so rows stored as 1 match.
        return exists("PAGE",MyWebPageData.KEYS.FAV.toString(),"1");
    }

    /**
     * Unboxes each Byte into a new primitive array of the same length; a null input returns null.
     */
    private byte[] byteObjToPrimitives(Byte[] b){
        byte[] out = null;
        if(b != null){
            out = new byte[b.length];
            int i = 0;
            for(Byte by : b){
                out[i++] = by;
            }
        }
        return out;
    }
}
