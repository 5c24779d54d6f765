/*
 * Uploads queued log files one at a time on a background thread, blocking after each request until
 * its callback fires. Each pass reads the first file's lines into a JSON array, drops the file
 * from the list and posts the array. The file is deleted only on success, so failed ones remain on
 * disk for a later run. The loop ends when the network is unavailable, the list is empty, or
 * stopThread is called.
 */
package com.evrovan.singlegame.sdk.util;

import com.evrovan.singlegame.sdk.http.PvStatisticsTranscation;
import com.evrovan.wan.common.net.HttpCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息上传<br>
 * 上传成功后，删除掉本地文件<br>
 * （使用Object的wait和notify，逐个文件上传）<br>
 */
public class StatisticsUploadThread extends Thread {

    public List<File> files;
    /**
     * Read by Statistics.start to decide whether a new uploader is needed.
     */
    public boolean stop = false;
    /**
     * Monitor shared by upload's wait and the callbacks' notify.
     */
    private Object obj;

    private final String TAG = StatisticsUploadThread.class.getSimpleName();

    public StatisticsUploadThread(List<File> files) {
        obj = new Object();
        this.files = files;
    }

    @Override
    public void run() {
        Logger.d(TAG, "run");
        // Each iteration shrinks files by one, because readFileByLines removes the file it read.
        while (!stop) {
            if (!HttpUtils.isNetworkAvailable()) {
                // 网络不可用，结束上传
                stopThread();
                break;
            }
            if (files == null || files.size() <= 0) {
                stopThread();
                break;
            }
            File file = files.get(0);
            String log = readFileByLines(file);
            Logger.d(TAG, "log:" + log);
            upload(file, log);
        }
        Logger.d(TAG, "run end");
    }

    public void stopThread() {
        this.stop = true;
        // The interrupt wakes a blocked obj.wait so the loop can see stop and exit.
        this.interrupt();
    }

    /**
     * 以行为单位读取文件，每行解析为JSON对象<br>
     *
     * @param file 文件
     * @return
     */
    private String readFileByLines(File file) {
        JSONArray array = new JSONArray();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                // A malformed line is skipped, so the lines after it are still uploaded.
                try {
                    JSONObject json = new JSONObject(tempString);
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
            // Removed in finally so even an unreadable file leaves the list and the loop cannot
            // repeat it forever.
            files.remove(file);
        }
        // Lines that fail to parse are absent, so a file of only bad lines posts an empty array.
        return array.toString();
    }

    private void upload(final File file, String detail) {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                file.delete();
                synchronized (obj) {
                    obj.notify();
                }
                Logger.d(TAG, "onSuccess " + code + " , " + msg);
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                synchronized (obj) {
                    obj.notify();
                }
                Logger.d(TAG, "onFailure " + code + " , " + msg);
            }
        };
        try {
            synchronized (obj) {
                // Sent while holding obj, so the callback's notify cannot come before the wait.
                (new PvStatisticsTranscation(callback, detail)).post();
                Logger.d(TAG, "upload");
                Logger.d(TAG, "wait");
                obj.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; run then rechecks stop.
            e.printStackTrace();
        }
    }
}
