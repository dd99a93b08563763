/*
 * Opens the segment database at schema version 1 and builds its single table from pieces kept in
 * Constants. A version change drops the table and creates it afresh, so stored rows are lost.
 */
package protect.eye.spirit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import protect.eye.spirit.cache.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {
     
	public DatabaseHelper(Context context) {
        super(context, Constants.SEGMENT_DATABASE_NAME, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column definitions are concatenated in order. The integer columns get an explicit comma,
        // and the last one closes the column list with a parenthesis.
        String sql = Constants.SQL_CREATE_TABLE + " " + Constants.TABLE_NAME + Constants.SQL_COLUMNS_OPEN +
        		Constants.COLUMN_URL + " " + Constants.TEXT_COLUMN_TYPE +
        		Constants.COLUMN_KEY + " " + Constants.TEXT_COLUMN_TYPE +
        		Constants.COLUMN_TITLE + " " + Constants.TEXT_COLUMN_TYPE +
 				Constants.COLUMN_THREAD_ID + " " + Constants.INTEGER_COLUMN_TYPE+"," +
        		Constants.COLUMN_DOWNLOADED + " " + Constants.INTEGER_COLUMN_TYPE+"," +
        		Constants.COLUMN_DOWNLOAD_TYPE + " " + Constants.INTEGER_COLUMN_TYPE+")";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop runs before onCreate, so the new table starts empty.
        String sql = Constants.SQL_DROP_TABLE+" " + Constants.TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
