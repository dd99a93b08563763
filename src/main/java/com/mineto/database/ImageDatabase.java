/*
 * Keeps at most one image per product name in table images of ad_images.db. Adding under a name
 * that is already stored replaces the old image. Lookups return an ImageRecord, or null when the
 * name is absent.
 */
package com.mineto.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of ad images by product name.
 */
public class ImageDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "images";

	public ImageDatabase(Context context) {
		super(context, "ad_images.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, image BLOB)");
	}

	/**
	 * The database is opened as version 1, and an upgrade leaves the table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addImage(ImageRecord record) {
		ContentValues values = new ContentValues();
		values.put("name", record.name);
		values.put("image", record.getImageBytes());
		// The name column is the primary key, so with CONFLICT_REPLACE a second add under the same
		// name replaces the row rather than failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Reads the whole image blob only to test whether the name is present.
	 */
	public boolean isExisted(String name) {
		return getImage(name) != null;
	}

	public ImageRecord getImage(String name) {
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"image"}, "name = ?",
				new String[] {name}, null, null, null);
		try {
			return c.moveToFirst() ? new ImageRecord(name, c.getBlob(0)) : null;
		} finally {
			// Runs in finally, so the cursor is closed even when getBlob throws.
			c.close();
		}
	}
}
