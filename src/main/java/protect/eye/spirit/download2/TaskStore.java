/*
 * Keeps the per-block progress of grid downloads in a SQLite database opened through
 * DownloadDbHelper, with every database access done under the TaskStore class lock. setAppContext
 * must run before any other method, because it builds the helper they all use. insertRecords
 * writes one row per block, updateTaskState overwrites a block's byte count, and queryIdCounts
 * reads the counts back so a download can resume. deleteRecords removes a package's rows, and
 * dispatchPendingTasks restarts each distinct pending download through DownloadTasks.
 */
package protect.eye.spirit.download2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import protect.eye.spirit.cache.Constants;

/**
 * The grid downloads' records in DownloadDbHelper's database: one row per block of a download
 * with the bytes it has, in TABLE_NAME while it runs and in "f" once it is done.
 */
public class TaskStore {
    /**
     * Application context handed to DownloadTasks when pending downloads restart; it stays null
     * until setAppContext runs.
     */
    private static Context appContext;
    private static DownloadDbHelper helper;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Compares application contexts, so calls from different activities of one app keep the same
     * helper; a new DownloadDbHelper is built only when the application context itself changes.
     */
    public static synchronized void setAppContext(Context context) {
        if (appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            helper = new DownloadDbHelper(appContext);
        }
    }

    /** Starts again every download that has rows left in TABLE_NAME. */
    public static void dispatchPendingTasks(int mode) {
        // Rows are copied out first so the cursor is closed and the class lock released before any
        // download starts.
        List pending = new ArrayList();
        synchronized (TaskStore.class) {
            // distinct=true collapses a download's per-block rows into one, since url, package, id
            // and tag repeat on each; a download with three blocks yields a single row.
            Cursor cursor = helper.getReadableDatabase().query(true, Constants.TABLE_NAME,
                    new String[]{Constants.COLUMN_URL, Constants.COLUMN_PACKAGE, Constants.KEY_ID, Constants.KEY_TAG},
                    null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Array order follows the projection: url, package, id, tag.
                pending.add(new Object[]{cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)});
            }
            cursor.close();
        }
        for (Object item : pending) {
            Object[] task = (Object[]) item;
            // The KEY_ID value goes in as the int argument and KEY_TAG as the last string; the
            // caller's mode is passed on unchanged.
            DownloadTasks.startDownloadTask((String) task[0], appContext, mode, (String) task[1],
                    (Integer) task[2], (String) task[3]);
        }
    }

    /** Block number -> bytes downloaded, of the download of url. */
    public static synchronized Map queryIdCounts(String url) {
        // Empty when url has no rows; if two rows share a block number, the later one read wins
        // because put replaces the earlier value.
        Map counts = new HashMap();
        Cursor cursor = helper.getReadableDatabase().query(Constants.TABLE_NAME,
                new String[]{Constants.COLUMN_THREAD_ID, Constants.COLUMN_DOWNLOADED},
                Constants.COLUMN_URL + "=?", new String[]{url}, null, null, null);
        while (cursor.moveToNext()) {
            counts.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return counts;
    }

    /** Deletes the rows of the download of that package from table. */
    public static synchronized void deleteRecords(String packageName, Context context, String table) {
        // Matches on package only, so every row of that package in table goes, whatever its url.
        helper.getWritableDatabase().delete(table, Constants.COLUMN_PACKAGE + "=?", new String[]{packageName});
    }

    /**
     * Writes one row per entry of blocks (block number to bytes) into table, with type stored
     * under KEY_ID and title under KEY_TAG; keys and values must be Integers or the casts throw,
     * and an empty map inserts nothing.
     */
    public static synchronized void insertRecords(String url, String packageName, Map blocks, int type,
                                                  String title, String table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Iterator it = blocks.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry block = (Map.Entry) it.next();
            ContentValues values = new ContentValues();
            values.put(Constants.COLUMN_URL, url);
            values.put(Constants.COLUMN_PACKAGE, packageName);
            values.put(Constants.KEY_TAG, title);
            values.put(Constants.KEY_ID, type);
            values.put(Constants.COLUMN_THREAD_ID, (Integer) block.getKey());
            values.put(Constants.COLUMN_DOWNLOADED, (Integer) block.getValue());
            db.insert(table, null, values);
        }
    }

    /**
     * Stores bytes as the block's new total, not as an increment; with no matching url and block
     * row, the update changes nothing.
     */
    public static synchronized void updateTaskState(String url, int block, int bytes) {
        ContentValues values = new ContentValues();
        values.put(Constants.COLUMN_DOWNLOADED, bytes);
        helper.getWritableDatabase().update(Constants.TABLE_NAME, values,
                Constants.COLUMN_URL + "=? AND " + Constants.COLUMN_THREAD_ID + "=?",
                new String[]{url, String.valueOf(block)});
    }
}
