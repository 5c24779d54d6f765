/*
 * Reads columns by name from the wrapped cursor's current row, so the caller must move the cursor
 * to a row first.
 */
package com.evrovan.singlegame.sdk.util;

import android.database.Cursor;

public class CursorUtils {
	private Cursor mCursor;
	
	public CursorUtils(Cursor cursor){
		mCursor = cursor;
	}
	public String getString(String name){
		int column = mCursor.getColumnIndex(name);
		if(column != -1){
			return mCursor.getString(column);
		}
		return null;
	}
	public int getInt(String name){
		int column = mCursor.getColumnIndex(name);
		if(column != -1){
			return mCursor.getInt(column);
		}
		// A missing column gives -9999 (null for strings), which cannot be told apart from a
		// stored -9999.
		return -9999;
	}
	public double getDouble(String name){
		int column = mCursor.getColumnIndex(name);
		if(column != -1){
			return mCursor.getDouble(column);
		}
		return -9999;
	}
	public long getLong(String name){
		int column = mCursor.getColumnIndex(name);
		if(column != -1){
			return mCursor.getLong(column);
		}
		return -9999;
	}
	
}
