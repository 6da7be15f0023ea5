package lex.com.webbrowser.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper that builds its tables from the given create statements and rebuilds them with
 * the upgrade statements when the version changes.
 */
public class MyDatabase extends SQLiteOpenHelper {

    private String[] createStatements;
    private String[] upgradeStatements;

    public MyDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                      String[] createStatements, String[] upgradeStatements) {
        super(context, name, factory, version);
        this.createStatements = createStatements;
        this.upgradeStatements = upgradeStatements;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : createStatements) {
            db.execSQL(statement);
        }
    }

    /**
     * Runs the upgrade statements, then the create statements.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String statement : upgradeStatements) {
            db.execSQL(statement);
        }
        onCreate(db);
    }

    /**
     * Every row of the query, its values in column order: Integer for integers, String for text,
     * Byte[] for blobs and null for NULL.
     */
    public List<List<Object>> executeQuerySmart(String query) {
        List<List<Object>> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                List<Object> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.add(cursor.getInt(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.add(cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            byte[] blob = cursor.getBlob(i);
                            Byte[] boxed = new Byte[blob.length];
                            for (int b = 0; b < blob.length; b++) {
                                boxed[b] = blob[b];
                            }
                            row.add(boxed);
                            break;
                        default:
                            row.add(null);
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
