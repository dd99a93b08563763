/*
 * Gives static, synchronized access to the segment table: one row per segment of each url, holding
 * the bytes written so far. A download's rows are inserted together and their byte counts updated
 * as segments advance. They are read back by url as a segment-to-bytes map and deleted by url.
 * setAppContext must run first, because every other method uses the helper it creates.
 */
package protect.eye.spirit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import protect.eye.spirit.cache.Constants;

/**
 * Segment records of the downloads in DatabaseHelper's table: url, key, title, segment number,
 * bytes of that segment already written, download type.
 */
public class DbStore {
	public static Handler handler = new Handler(Looper.getMainLooper());//told the type of each finished download (-10 for the default file)
	private static Context appContext;
	private static DatabaseHelper helper;

	static synchronized void setAppContext(Context context) {
		// A new helper is made only when the application context changes. Calls from any context
		// of the same application keep the existing helper.
		if (appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			helper = new DatabaseHelper(appContext);
		}
	}

	public static synchronized Map<Integer, Integer> queryIntMap(String url) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		Cursor cursor = helper.getReadableDatabase().query(Constants.TABLE_NAME,
				new String[] { Constants.COLUMN_THREAD_ID, Constants.COLUMN_DOWNLOADED },
				Constants.COLUMN_URL + "=?", new String[] { url }, null, null, null);
		// The map is keyed by segment number, so if a url has two rows for one segment, the row
		// read last wins.
		while (cursor.moveToNext()) {
			map.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return map;
	}

	public static synchronized void deleteByKey(String url) {
		helper.getWritableDatabase().delete(Constants.TABLE_NAME, Constants.COLUMN_URL + "=?",
				new String[] { url });
	}

	/**
	 * Writes one row per map entry, each with the same url, key, title and type. Rows already
	 * stored for the url are left as they are.
	 */
	public static synchronized void insertEntries(String url, String key, Map<Integer, Integer> segments,
			int type, String title) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (Map.Entry<Integer, Integer> entry : segments.entrySet()) {
			ContentValues values = new ContentValues();
			values.put(Constants.COLUMN_URL, url);
			values.put(Constants.COLUMN_KEY, key);
			values.put(Constants.COLUMN_TITLE, title);
			values.put(Constants.COLUMN_THREAD_ID, entry.getKey());
			values.put(Constants.COLUMN_DOWNLOADED, entry.getValue());
			values.put(Constants.COLUMN_DOWNLOAD_TYPE, type);
			db.insert(Constants.TABLE_NAME, null, values);
		}
	}

	/**
	 * Updates only the byte count of the existing row for this url and segment number, for example
	 * segment 2 after 4096 bytes. If no row matches, nothing is written.
	 */
	public static synchronized void insertRecord(String url, int segment, int downloaded, Context context) {
		ContentValues values = new ContentValues();
		values.put(Constants.COLUMN_DOWNLOADED, downloaded);
		helper.getWritableDatabase().update(Constants.TABLE_NAME, values,
				Constants.COLUMN_URL + "=? and " + Constants.COLUMN_THREAD_ID + "=?",
				new String[] { url, String.valueOf(segment) });
	}
}
