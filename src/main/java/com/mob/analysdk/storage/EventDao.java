/*
 * Stores event JSON rows in table_event and reads them back as upload batches. Each batch is a
 * JSON array of event texts plus the row ids that make it up, so a batch's ids can be passed to
 * deleteEvents. Every method is static synchronized, so inserts, deletes and reads through this
 * class run one at a time.
 */
package com.mob.analysdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mob.analysdk.api.SdkLogger;

import java.util.ArrayList;

public class EventDao {

	/**
	 * 插入一条事件日志
	 */
	public synchronized static long insertEvent(Context context, String jsonContent, long nowTime) {
		// Null or blank content is refused with -1 and is never stored.
		if (jsonContent == null || jsonContent.trim().isEmpty()) {
			return -1;
		}
		SqlStore sqLiteStore = SqlStore.getInstance(context);
		ContentValues values = new ContentValues();
		// 插入时间
		values.put("insert_time", nowTime);
		// 数据
		values.put("event_data", jsonContent);
		return sqLiteStore.insert("table_event", values);
	}

	/**
	 * 删除指定的日志
	 */
	public synchronized static long deleteEvents(Context context, ArrayList<String> nums) {
		if (nums == null || nums.isEmpty()) {
			return 0;
		}
		StringBuilder docIdStr = new StringBuilder();
		for (int i = 0; i < nums.size(); i++) {
			docIdStr.append("'");
			docIdStr.append(nums.get(i));
			docIdStr.append("'");
			docIdStr.append(",");
		}
		// Drops the trailing comma; ids 3 and 7 give '3','7', which fills the in clause.
		String removeNum = docIdStr.substring(0, docIdStr.length() - 1);
		SqlStore sqLiteStore = SqlStore.getInstance(context);
		int count = sqLiteStore.delete("table_event", "_id" + " in ( " + removeNum
				+ " )", null);
		SdkLogger.getLogger().i("delete COUNT == %s", count);
		return count;
	}

	/**
	 * 查询本地批次
	 */
	private synchronized static ArrayList<EventBatch> queryBatches(Context context, String selection,
			String[] selectionArgs, int batchSize) {
		ArrayList<EventBatch> batches = new ArrayList<EventBatch>();
		EventBatch batch = new EventBatch();
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		SqlStore sqLiteStore = SqlStore.getInstance(context);
		Cursor cursor = sqLiteStore.query("table_event", new String[] {
				"_id", 
				"insert_time", 
				"event_data"},
				selection, selectionArgs, null);
		while (cursor != null && cursor.moveToNext()) {
			batch.ids.add(cursor.getString(0));
			// Groups rows into arrays of batchSize. With batchSize 2 and rows a, b, c, the loop
			// closes [a,b] when the second id arrives and leaves [c, still open.
			if (batch.ids.size() == batchSize) {
				sb.append(cursor.getString(2));
				sb.append("]");
				batch.data = sb.toString();
				batches.add(batch);
				batch = new EventBatch();
				sb = new StringBuilder();
				sb.append("[");
			}
			else {
				sb.append(cursor.getString(2) + ",");
			}
		}
		cursor.close();
		cursor = null;

		if (batch.ids.size() != 0) {
			String json = sb.toString();
			// Replaces the trailing comma of the last partial batch with the closing bracket,
			// turning [c, into [c].
			json = json.substring(0, sb.length() - 1) + "]";
			batch.data = json;
			batches.add(batch);
		}
		return batches;
	}

	/**
	 * 读取全部事件批次
	 */
	public synchronized static ArrayList<EventBatch> loadBatches(Context context,
			int batchSize) {
		SqlStore sqLiteStore = SqlStore.getInstance(context);
		long count = sqLiteStore.count("table_event");
		// Skips the query when the table is empty and returns an empty list.
		if (count > 0) {
			return queryBatches(context, null, null, batchSize);
		} else {
			return new ArrayList<EventBatch>();
		}
	}
}
