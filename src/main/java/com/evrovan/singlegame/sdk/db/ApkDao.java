/*
 * Persists download tasks in a single SQLite table so they survive restarts. Each call opens the
 * database through a fresh DBHelper on the SDK's static context, runs one statement and closes the
 * database again. Inserts use REPLACE keyed on the app id, so saving a task again overwrites its
 * earlier row. Removal deletes by the same id, and the query rebuilds DownloadTask objects from
 * every row.
 */
package com.evrovan.singlegame.sdk.db;

import static com.evrovan.singlegame.sdk.db.SQL.TABLE_DOWNLOAD_APK;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.db.SQL.DownLoadApkColumns;
import com.evrovan.singlegame.sdk.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class ApkDao {

    private static ApkDao mInstance;

    private ApkDao() {
    }

    public static ApkDao getInstance() {
        if (mInstance == null) {
            mInstance = new ApkDao();
        }

        return mInstance;
    }

    /**
     * 查询所有的下载任务。
     *
     * @return 返回所有的下载任务列表，没有记录时返回 null。
     */
    public List<DownloadTask> queryAllTask() {
        List<DownloadTask> taskList = null;
        DBHelper mDbHelper = new DBHelper(SogouGamePlatform.getContext());
        SQLiteDatabase mDb = mDbHelper.getReadableDatabase();
        if (mDb != null && mDb.isOpen()) {
            // read
            String sql = "select * from " + TABLE_DOWNLOAD_APK;
            Cursor mCursor = mDb.rawQuery(sql, new String[] {});
            // A query with no rows leaves taskList null instead of an empty list, so callers must
            // null-check the result.
            if (mCursor != null && mCursor.getCount() > 0) {
                taskList = new ArrayList<>();
                while (mCursor.moveToNext()) {
                    // The game fields come from the current cursor row. Download state is then
                    // copied column by column, looked up by name, so column order does not matter
                    // here.
                    DownloadTask task = new DownloadTask(new GameBean(mCursor));
                    task.status = mCursor.getInt(mCursor
                            .getColumnIndex(DownLoadApkColumns.STATUS));
                    task.progress = mCursor.getFloat(mCursor.getColumnIndex(DownLoadApkColumns.PROGRESS));
                    task.endPostion = mCursor.getLong(mCursor.getColumnIndex(DownLoadApkColumns.ENDPOSTION));
                    task.downloadConfig = mCursor.getInt(mCursor.getColumnIndex(DownLoadApkColumns.DOWNLOAD_CONFIG));
                    task.etag = mCursor.getString(mCursor.getColumnIndex(DownLoadApkColumns.ETAG));
                    taskList.add(task);
                }
            }
            if (mCursor != null) {
                mCursor.close();
            }
            // The cursor is closed first because it reads from this database. Closing the database
            // then releases the connection that this call's own helper opened.
            mDb.close();
        }
        return taskList;
    }


    public void insertDownLoadTask(DownloadTask downloadTask) {
        DBHelper mDbHelper = new DBHelper(SogouGamePlatform.getContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            // REPLACE deletes any row with the same appId primary key before inserting. The twelve
            // placeholders are bound by position, so the array must follow the table's column
            // order.
            String sql = "replace into " + TABLE_DOWNLOAD_APK + " values (?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, downloadTask.mGameBean.toArrayForInsert(downloadTask.progress, downloadTask.status, downloadTask.endPostion, downloadTask.downloadConfig, downloadTask.etag));
            db.close();
        }
    }

    public void removeDownLoadTask(DownloadTask downloadTask) {
        DBHelper mDbHelper = new DBHelper(SogouGamePlatform.getContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            // Deleting an appId that has no row changes nothing and raises no error.
            String sql = "delete from " + TABLE_DOWNLOAD_APK + " where " + DownLoadApkColumns.APPID + " = ?";
            db.execSQL(sql, new String[]{downloadTask.mGameBean.appId});
            db.close();
        }
    }


}
