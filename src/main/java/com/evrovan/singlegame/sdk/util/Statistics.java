/*
 * Builds analytics records as single-line JSON and appends them to timestamp-named files in the
 * Constants.SAVE_LOG directory. The records cover device info, activity resume and pause times,
 * game list impressions and game actions. Each record goes through createLog, which writes to a
 * file created less than ten minutes ago or else starts a new one. When a record lands in an
 * existing recent file, every other file in the directory is handed to a StatisticsUploadThread.
 * Only one such thread runs at a time, and stop ends it.
 */
package com.evrovan.singlegame.sdk.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LogDeviceBean;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计各上报数据，如设备信息、Activity信息、广告信息等
 */
public class Statistics {
    /**
     * Created on the first getInstance call; its constructor fills the static Gson below.
     */
    private static Statistics mInstance;
    private static Gson gson;
    /**
     * Current uploader; it is replaced only once it has set its stop flag.
     */
    private StatisticsUploadThread thread;

    private Statistics() {
        gson = new Gson();
    }

    public static Statistics getInstance() {
        if (mInstance == null) {
            mInstance = new Statistics();
        }
        return mInstance;
    }

    /**
     * 设备信息数据上传
     *
     * @param ctx
     */
    public void statisticsDeviceLog(Context ctx) {
        LogDeviceBean bean = GameUtil.getDeviceInfo();
        String log = gson.toJson(bean);
        createLog(log);
    }

    /**
     * Activity执行了onResume()时执行
     *
     * @param activity
     */
    public void statisticsActivityResumeLog(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "user_info");
            json.put("activity", activity.getLocalClassName());
            // Times are seconds since the epoch; the pause record uses end_time instead, so a
            // resume and pause pair can be matched by activity name.
            json.put("start_time", System.currentTimeMillis() / 1000);
            createLog(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity执行了onPause()时执行
     *
     * @param activity
     */
    public synchronized void statisticsActivityPauseLog(Activity activity) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "user_info");
            json.put("activity", activity.getLocalClassName());
            json.put("end_time", System.currentTimeMillis() / 1000);
            createLog(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告（游戏列表）显示统计
     *
     * @param beans
     * @param position
     */
    public void statisticsAdsShowLog(List<GameBean> beans, String position) {
        // A null or empty list writes nothing.
        if (beans == null || beans.size() <= 0) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", "ads_info");
            json.put("action", "show");
            JSONArray array = new JSONArray();
            for (GameBean bean : beans) {
                JSONObject childJson = new JSONObject();
                childJson.put("child_app_id", bean.appId);
                childJson.put("child_gid", bean.gid);
                childJson.put("child_pkg_name", bean.packageName);
                childJson.put("child_type", bean.type + "");
                // Each child gets its own timestamp in seconds, taken as it is added.
                childJson.put("stamp", System.currentTimeMillis() / 1000);
                array.put(childJson);
            }
            json.put("game_childs", array);
            json.put("position", position);
            createLog(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告（游戏）行为统计
     *
     * @param child_appId
     * @param child_gid
     * @param child_pkg_name
     * @param gameType
     * @param action
     * @param position
     */
    public void statisticsAdsLog(String child_appId, String child_gid, String child_pkg_name, int gameType,
                                 String action, String position) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "ads_info");
            json.put("child_app_id", child_appId);
            json.put("child_gid", child_gid);
            json.put("child_pkg_name", child_pkg_name);
            json.put("action", action);
            json.put("stamp", System.currentTimeMillis() / 1000);
            json.put("position", position);
            json.put("child_type", gameType + "");
            createLog(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建数据上报本地文件，每个文件保存10min内的数据；写入当前文件时上传其余文件
     *
     * @param log
     */
    private void createLog(String log) {
        // There are three cases. With no files, a new file is made. If no file is younger than ten
        // minutes, a new file is made and nothing is uploaded. If a recent file exists, it gets
        // the record and all other files are queued for upload.
        File[] files = getLogFiles();
        if (!existsLog(files)) {
            write2log(null, log);
        } else {
            File file = existsNowLog(files);
            if (file == null) {
                write2log(null, log);
            } else {
                write2log(file, log);
                List<File> temp = new ArrayList<File>();
                if (files == null || files.length == 0) {
                    return;
                }
                for (File f : files) {
                    temp.add(f);
                }
                // The file still being written is kept back so it is not uploaded and deleted
                // while records are being appended to it.
                temp.remove(file);
                start(temp);
            }
        }
    }

    /**
     * 获取日志文件列表，目录不存在会创建
     *
     * @return
     */
    private File[] getLogFiles() {
        File file = new File(Constants.SAVE_LOG);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.listFiles();
    }

    /**
     * 存在任意日志文件
     *
     * @param files
     * @return
     */
    private boolean existsLog(File[] files) {
        return files != null && files.length > 0;
    }

    /**
     * 查询距离当前系统时间10min内创建的日志文件
     *
     * @param files
     * @return
     */
    private File existsNowLog(File[] files) {
        // Names are parsed as millisecond timestamps, so a file named 1000000 counts as current
        // until the clock reaches 1600000. Names that are not numbers throw, are logged and are
        // skipped. The first match in listing order is returned.
        File file = null;
        for (File f : files) {
            String stamp = f.getName();
            try {
                long time = Long.valueOf(stamp);
                long now = System.currentTimeMillis();
                if (now - time < 10 * 60 * 1000) {
                    file = f;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 将数据写入文件中
     *
     * @param file
     * @param content
     */
    private void write2log(File file, String content) {
        if (file == null) {
            // The name is the creation time in milliseconds, which existsNowLog later parses to
            // judge the file's age.
            file = new File(Constants.SAVE_LOG + System.currentTimeMillis());
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        append(file.getAbsolutePath(), content);
    }

    /**
     * 在文件末尾追加一行内容<br>
     *
     * @param fileName   文件名
     * @param content
     */
    private static void append(String fileName, String content) {
        RandomAccessFile randomFile = null;
        try {
            // Mode rw creates the file if missing; seeking to its length makes each write an
            // append, one JSON record per line as the upload thread's line reader expects.
            randomFile = new RandomAccessFile(fileName, "rw");
            long fileLength = randomFile.length();
            randomFile.seek(fileLength);
            randomFile.write((content + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void start(List<File> files) {
        if (files == null || files.size() == 0) {
            return;
        }
        // While an uploader is running, new file lists are ignored; a fresh thread is made only
        // when none exists or the last one set stop.
        if (thread == null || thread.stop) {
            if (thread == null || thread.stop) {
                thread = new StatisticsUploadThread(files);
            }
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * Interrupts the uploader's wait and drops it so the next start creates a new one.
     */
    public void stop() {
        if (thread != null) {
            thread.stopThread();
            thread = null;
        }
    }
}
