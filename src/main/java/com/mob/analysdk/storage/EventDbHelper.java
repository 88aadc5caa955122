/*
 * Opens AnalySDK.db at schema version 1 through the application context. It creates table_event
 * with an autoincrement _id, a non-null insert_time and non-null event_data text.
 */
package com.mob.analysdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/******************************
 *                            *
 *       Database. 数据库     *
 *                            *
 ******************************/
public class EventDbHelper extends SQLiteOpenHelper {

	public EventDbHelper(Context context) {
		super(context.getApplicationContext(), "AnalySDK.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" create table " +
				"table_event" +
				"(_id integer primary key autoincrement, " +
				"insert_time timestamp not null, " +
				"event_data text not null);");
	}

	/**
	 * Does nothing on upgrade, so the schema stays as onCreate made it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}

}
