/*
 * Gives one process-wide access point to the events database. getInstance builds the single
 * SqlStore on its first call and returns it afterwards. Each operation asks EventDbHelper for the
 * writable database and hands its arguments to SQLiteDatabase.
 */
package com.mob.analysdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The events database, opened once through EventDbHelper.
 */
public class SqlStore {
	private static SqlStore instance;
	private EventDbHelper helper;

	/**
	 * Synchronized so that two threads making the first call together cannot build two instances;
	 * the context passed to any later call is ignored.
	 */
	public static synchronized SqlStore getInstance(Context context) {
		if (instance == null) {
			instance = new SqlStore(context);
		}
		return instance;
	}

	private SqlStore(Context context) {
		helper = new EventDbHelper(context);
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	public long insert(String table, ContentValues values) {
		return db().insert(table, null, values);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db().delete(table, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		return db().query(table, columns, selection, selectionArgs, null, null, orderBy);
	}

	public long count(String table) {
		return DatabaseUtils.queryNumEntries(db(), table);
	}
}
