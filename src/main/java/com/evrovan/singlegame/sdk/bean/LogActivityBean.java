/*
 * Records time spent on one screen, with start and end times. The Cursor constructor also reads
 * id, but toArrayForInsert leaves it out and returns only activity, start and end as strings, so
 * id is read back but never written out.
 */
package com.evrovan.singlegame.sdk.bean;

import android.database.Cursor;

/**
 * 用户数据
 * 
 */
public class LogActivityBean {

	public int id;
	public String activity; // 界面名
	public long start_time; // 开始时间
	public long end_time; // 结束时间

	public LogActivityBean() {
	}

	public LogActivityBean(Cursor cursor) {
		id = cursor.getInt(cursor.getColumnIndex("id"));
		activity = cursor.getString(cursor.getColumnIndex("activity"));
		start_time = cursor.getLong(cursor.getColumnIndex("start_time"));
		end_time = cursor.getLong(cursor.getColumnIndex("end_time"));
	}

	public String[] toArrayForInsert() {
		return new String[]{
				activity,
				start_time + "",
				end_time + ""};
	}
}
