/*
 * Opens the local download database and builds its schema. onCreate runs the download table's
 * create statement on a new database, and onUpgrade drops that table and creates it again.
 */
package com.evrovan.singlegame.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrovan.singlegame.sdk.SogouGamePlatform;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "sogou_game_sdk.db";
    private static final int DB_VERSION = 2;


    private static String DB_PATH = SogouGamePlatform.getContext().getFilesDir().getParent().concat("/databases/");
    private static DBHelper instance;

    public static DBHelper getDbHelper(Context context) {
        if (instance == null)
            instance = new DBHelper(context);
        return instance;
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL.SQL_CREATE_TABLE_DOWNLOAD_APK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION drops the table, so every stored download record is lost when an
        // older database is upgraded.
        if (oldVersion < DB_VERSION) {
            // 删除旧表
            db.execSQL(SQL.DROP_GAME_TABLE_SQL.toString());
            db.execSQL(SQL.SQL_CREATE_TABLE_DOWNLOAD_APK);
        }

    }
}
