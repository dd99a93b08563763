/*
 * Opens the local SQLite database that holds download records and creates two tables with
 * identical columns: the main table of blocks in progress, and the "f" table that FileDownloader
 * fills with finished downloads.
 */
package protect.eye.spirit.download2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import protect.eye.spirit.cache.Constants;

/**
 * Manages the SQLite database for download records.
 * Creates the download table and the "f" table with the same columns.
 * Version 1.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The text-type constant is joined straight to the next column name, while each integer
        // type is followed by an explicit comma, so any separator the text columns need has to
        // come from that constant.
        db.execSQL(Constants.SQL_CREATE_TABLE + " " + Constants.TABLE_NAME + Constants.SQL_COLUMNS_OPEN
                + Constants.COLUMN_URL + " " + Constants.TEXT_COLUMN_TYPE + Constants.COLUMN_PACKAGE + " "
                + Constants.TEXT_COLUMN_TYPE + Constants.KEY_TAG + " " + Constants.TEXT_COLUMN_TYPE
                + Constants.KEY_ID + " " + Constants.INTEGER_COLUMN_TYPE + "," + Constants.COLUMN_THREAD_ID
                + " " + Constants.INTEGER_COLUMN_TYPE + "," + Constants.COLUMN_DOWNLOADED + " "
                + Constants.INTEGER_COLUMN_TYPE + ")");
        db.execSQL(Constants.SQL_CREATE_TABLE + " " + "f" + Constants.SQL_COLUMNS_OPEN
                + Constants.COLUMN_URL + " " + Constants.TEXT_COLUMN_TYPE + Constants.COLUMN_PACKAGE + " "
                + Constants.TEXT_COLUMN_TYPE + Constants.KEY_TAG + " " + Constants.TEXT_COLUMN_TYPE
                + Constants.KEY_ID + " " + Constants.INTEGER_COLUMN_TYPE + "," + Constants.COLUMN_THREAD_ID
                + " " + Constants.INTEGER_COLUMN_TYPE + "," + Constants.COLUMN_DOWNLOADED + " "
                + Constants.INTEGER_COLUMN_TYPE + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the main table is dropped here; onCreate then issues both create statements again.
        db.execSQL(Constants.SQL_DROP_TABLE + " " + Constants.TABLE_NAME);
        onCreate(db);
    }

}
