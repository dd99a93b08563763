package protect.eye.spirit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import protect.eye.spirit.feature.util.Constants;

public class DatabaseHelper extends SQLiteOpenHelper {
     
	public DatabaseHelper(Context context) {
        super(context, Constants.DATABASE_NAME, null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = Constants.SQL_CREATE_TABLE + " " + Constants.TABLE_NAME + Constants.SQL_COLUMNS_OPEN +
        		Constants.COLUMN_URL + " " + Constants.COLUMN_DEF_WITH_COMMA +
        		Constants.COLUMN_KEY + " " + Constants.COLUMN_DEF_WITH_COMMA +
        		Constants.COLUMN_TITLE + " " + Constants.COLUMN_DEF_WITH_COMMA +
 				Constants.COLUMN_THREAD_ID + " " + Constants.COLUMN_DEF+"," +
        		Constants.COLUMN_DOWNLOADED + " " + Constants.COLUMN_DEF+"," +
        		Constants.COLUMN_DOWNLOAD_TYPE + " " + Constants.COLUMN_DEF+")";
        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = Constants.SQL_DROP_TABLE+" " + Constants.TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
