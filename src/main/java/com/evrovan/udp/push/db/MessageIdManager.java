/*
 * One SQLite helper per application context over a single table keyed by message id and send
 * count. checkMsg is synchronized, so the lookup and the insert happen together for callers in
 * this process.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Remembers the messages already delivered, so that a message the server sends again with
 * the same id and send count is not shown twice.
 */
public class MessageIdManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "push_message_id.db";
	private static final String TABLE = "message_id";

	private static MessageIdManager instance;

	private final Context context;

	private MessageIdManager(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public static synchronized MessageIdManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext) {
			instance = new MessageIdManager(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key keeps each (msg_id, send_times) pair unique; time records when
		// the pair was first seen and is not read here.
		db.execSQL("CREATE TABLE " + TABLE + " (msg_id TEXT NOT NULL, send_times TEXT NOT NULL, "
				+ "time INTEGER, PRIMARY KEY (msg_id, send_times))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Notes the message as seen: true the first time this id and send count come, false for a
	 * repeat.
	 */
	public synchronized boolean checkMsg(String msgId, String sendTimes) {
		// Null becomes "", so a null id and an empty id count as the same message; the NOT NULL
		// columns also require a value.
		String id = msgId == null ? "" : msgId;
		String times = sendTimes == null ? "" : sendTimes;
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT 1 FROM " + TABLE + " WHERE msg_id = ? AND send_times = ?",
				new String[] { id, times });
		try {
			// Any matching row means the message is a repeat, and nothing is written.
			if (cursor.moveToFirst()) {
				return false;
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("msg_id", id);
		values.put("send_times", times);
		values.put("time", System.currentTimeMillis());
		db.insert(TABLE, null, values);
		return true;
	}
}
