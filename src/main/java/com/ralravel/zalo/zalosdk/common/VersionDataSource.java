/*
 * Keeps a one-table SQLite log of resource versions in zalosdk_version.db: each saveVersion
 * appends a row, and getLastVersion reads the row with the highest id, so the newest save wins.
 * Both methods close the database when done.
 */
package com.ralravel.zalo.zalosdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The versions of the payment resources fetched so far. Before any fetch the current one is the
 * version shipped with the app.
 */
public class VersionDataSource extends SQLiteOpenHelper {

	/**
	 * Returned by getLastVersion while the table has no rows.
	 */
	public static final String SHIPPED_VERSION = "1.3.0.";

	public VersionDataSource(Context context) {
		super(context, "zalosdk_version.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE resource_version (id INTEGER PRIMARY KEY AUTOINCREMENT, version TEXT NOT NULL)");
	}

	/**
	 * The schema version is fixed at 1 in the constructor, so there is no older schema to upgrade
	 * from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getLastVersion() {
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT version FROM resource_version ORDER BY id DESC LIMIT 1", null);
		try {
			return c.moveToFirst() ? c.getString(0) : SHIPPED_VERSION;
		} finally {
			c.close();
			close();
		}
	}

	public void saveVersion(String version) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		getWritableDatabase().insert("resource_version", null, values);
		close();
	}
}
