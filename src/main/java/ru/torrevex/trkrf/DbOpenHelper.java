/*
 * Builds and reads a SQLite table of text entries that is filled from an XML resource. When the
 * database is first created, onCreate makes the table and inserts every text node of the
 * datastring resource as one row, in document order. An upgrade drops the table and runs the same
 * fill again. getDataString returns the text at a cursor position in _id order, and
 * fetchIdsByQuery returns the _id of each row whose text contains a substring.
 */
package ru.torrevex.trkrf;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Kept only so that onCreate can reach the app resources to open the XML file.
     */
    private Context context;

    //курсор
    Cursor cursor;



    /**
     * The name and version come from AppData, so raising DB_VERSION makes the next open call
     * onUpgrade, which rebuilds the table.
     */
    public DbOpenHelper(Context context) {
        super(context, AppData.DB_NAME, null, AppData.DB_VERSION);
        this.context = context;
    }



    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + AppData.TABLE_NAME + " ("
                + AppData.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AppData.COLUMN_DATA + " TEXT NOT NULL);");

        // One ContentValues is reused for every row. Each put replaces the single COLUMN_DATA
        // entry, so each insert writes only the current node's text.
        ContentValues values = new ContentValues();

        XmlResourceParser xmlParser = context.getResources().getXml(R.xml.datastring);

        // каждый текстовый узел XML до конца документа записывается в таблицу
        try {
            int pullParserEventCode = xmlParser.getEventType();
            // Loops until END_DOCUMENT. Each TEXT event becomes one row, so _id
            // order follows document order.
            while (pullParserEventCode != XmlPullParser.END_DOCUMENT) {
                if (pullParserEventCode == XmlPullParser.TEXT) {
                    String dataItem = xmlParser.getText();
                    values.put(AppData.COLUMN_DATA, dataItem);
                    // COLUMN_DATA is passed as the null-column hack, which lets the insert still
                    // go through if values were ever empty.
                    database.insert(AppData.TABLE_NAME, AppData.COLUMN_DATA, values);
                }
                pullParserEventCode = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors are logged and not rethrown. Rows inserted before the failure
            // stay in the table, and the database still opens with a partial list.
            Log.e("XmlPullParserException", e.getMessage(),e);
        } catch (IOException e) {
            Log.e("IOException", e.getMessage(),e);
        } finally {
            // The parser is closed in every case, including after an exception.
            xmlParser.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The old rows are discarded because onCreate fills the table from scratch.
        database.execSQL("DROP TABLE IF EXISTS " + AppData.TABLE_NAME);
        onCreate(database);
    }

    /**
     * pageNumber is a zero-based cursor position over rows sorted by _id, not an _id itself. On a
     * freshly filled table, AUTOINCREMENT numbers rows from 1, so position 0 returns the row with
     * _id 1.
     */
    public String getDataString(int pageNumber){
        SQLiteDatabase database = this.getReadableDatabase();
        cursor = database.query(AppData.TABLE_NAME, new String[] {AppData.COLUMN_ID, AppData.COLUMN_DATA}, null, null, null,
                null, AppData.COLUMN_ID);
        //устанавливаем курсор на элемент с идентификатором = номеру страницы;
        cursor.moveToPosition(pageNumber);
        String summary = cursor.getString(cursor.getColumnIndex(AppData.COLUMN_DATA));
        cursor.close();
        return summary;
    }

    public int[] fetchIdsByQuery(String query) {
        SQLiteDatabase database = this.getReadableDatabase();
        // This is a distinct query with the text wrapped in % on both sides, so it is a substring
        // match. A % or _ inside the query also acts as a LIKE wildcard, and an empty query
        // matches every row.
        cursor = database.query(true, AppData.TABLE_NAME, new String[] {AppData.COLUMN_ID, AppData.COLUMN_DATA}, AppData.COLUMN_DATA + " LIKE ?",
                new String[] {"%" + query + "%"}, null, null, AppData.COLUMN_ID, null);
        // The array is sized to the cursor count, so each matching row fills exactly one slot in
        // _id order. For example, matches on rows 3 and 7 return {3, 7}, and no matches return an
        // empty array.
        int[] queryInt = new int[cursor.getCount()];
        int i = 0;
        while(cursor.moveToNext()){
            int id = cursor.getInt(cursor.getColumnIndex(AppData.COLUMN_ID));
            queryInt[i] = id;
            i = i + 1;
        }
        cursor.close();
        return queryInt;
    }
}
