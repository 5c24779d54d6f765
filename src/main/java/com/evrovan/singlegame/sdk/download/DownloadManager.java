/*
 * Keeps one shared list of game APK downloads, loaded from ApkDao on first use, and drives a
 * single DownloadThread that keeps pulling the next runnable task through getWaitTask. Callers
 * queue or resume work with addTask, startAll or startWhenOpen, and halt it with pause or remove.
 * The worker reports back through progress, paused, completed and failed; each of these saves the
 * task through ApkDao before telling the registered listeners. The task list and the worker are
 * static, so they live on across instances until destory clears them. Lock and handler are created
 * lazily in start, so start must run before lock is used.
 */
package com.evrovan.singlegame.sdk.download;

import android.os.Handler;
import android.text.TextUtils;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.db.ApkDao;
import com.evrovan.singlegame.sdk.db.ThreadPoolManager;
import com.evrovan.singlegame.sdk.util.HttpUtils;
import com.evrovan.singlegame.sdk.util.Logger;
import com.evrovan.singlegame.sdk.util.Statistics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {


    /**
     * Callbacks run on whichever thread reports the change, often the download thread, because
     * nothing here posts them through the Handler.
     */
    public interface DownloadProgressListener {
        public void progress(List<DownloadTask> tasks);

        /**
         * status is 0 when the task was removed; otherwise it is one of the DownloadTask status
         * codes.
         */
        public void statusChanged(DownloadTask task, int status);
    }

    private final String TAG = DownloadManager.class.getSimpleName();

    private static DownloadManager mInstance;
    /**
     * Static, so it is shared by every instance; it is loaded from ApkDao on the first getInstance
     * call and set to null by destory, which is why most readers check for null.
     */
    private static List<DownloadTask> tasks;
    /**
     * The single worker; start replaces it whenever it is null or has already flagged itself
     * stopped.
     */
    private static DownloadThread thread;
    /**
     * Created in start; addTask notifies on it after queueing a new task.
     */
    private Object lock;
    private List<DownloadProgressListener> listeners;

    private Handler handler;

    /**
     * Only the first call builds the instance and loads the persisted tasks, so a later call after
     * destory reloads them from ApkDao.
     */
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
            init();
        }
        return mInstance;
    }

    private static void init() {
        tasks = com.evrovan.singlegame.sdk.db.ApkDao.getInstance().queryAllTask();
    }

    /**
     * Creates the worker only when none exists or the old one has set stop, and starts it only if
     * it is not already running. Otherwise a finished thread would be restarted, and Thread.start
     * then throws IllegalThreadStateException.
     */
    public void start() {
        if (lock == null) {
            lock = new Object();
        }
        if (handler == null) {
            handler = new Handler();
        }
        if (thread == null || thread.stop) {
            Logger.e(TAG, "create DownloadThread");
            thread = new DownloadThread();
        }
        if (!thread.isAlive()) {
            thread.start();
        }

    }

    /**
     * Sets the worker's stop flag and interrupts it; the read loop checks stop between buffers, so
     * the current download ends after at most one more read.
     */
    public static void stop() {
        if (thread != null) {
            thread.stopThread();
            thread = null;
        }
    }

    /**
     * Matches tasks by appId. A failed or paused match goes back to waiting with the new network
     * rule. Any match not yet downloaded only restarts the worker, and no duplicate task is made.
     * With no match, or a finished match, a fresh task is built, with offset 0 and status waiting.
     * initConfig true means Wi-Fi only. Example: a paused task returns to waiting, isDownload
     * becomes false, and only start() runs.
     */
    public synchronized void addTask(GameBean gameBean, boolean initConfig) {

        boolean isDownload = true;

        if (tasks != null) {
            for (DownloadTask t : tasks) {
                if (TextUtils.equals(gameBean.appId, t.mGameBean.appId)) {

                    if (t.status == DownloadTask.STATUS_DOWNLOAD_FAILED
                            || t.status == DownloadTask.STATUS_DOWNLOAD_PAUSED) {
                        t.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                        t.downloadConfig = initConfig ? DownloadTask.CONFIG_WIFI_DOWNLOAD
                                : DownloadTask.CONFIG_ALL_DOWNLOAD;
                    }
                    // A match that is already waiting or downloading keeps its old network rule
                    // but still blocks a new task.
                    if (t.status != DownloadTask.STATUS_DOWNLOADED) {
                        isDownload = false;
                    }
                    break;
                }
            }
        } else {
            tasks = new ArrayList<DownloadTask>();
        }
        if (isDownload) {
            DownloadTask task = new DownloadTask(gameBean);
            task.downloadConfig = initConfig ? DownloadTask.CONFIG_WIFI_DOWNLOAD : DownloadTask.CONFIG_ALL_DOWNLOAD;
            ApkDao.getInstance().insertDownLoadTask(task);
            // contains and remove rely on DownloadTask.equals, which compares appId, so the old
            // finished entry for the same game is replaced, not duplicated.
            if (tasks.contains(task)) {
                tasks.remove(task);
            }
            tasks.add(task);
            start();
            // start() ran just above, so lock is not null here.
            synchronized (lock) {
                lock.notify();
            }
        } else {
            start();
        }
        //downloadStart
        Statistics.getInstance().statisticsAdsLog(gameBean.appId, gameBean.gid, gameBean.packageName,
                gameBean.type, "download_start", "unknown");

    }

    /**
     * The worker calls this when its read loop ends early; saving the task keeps endPostion so a
     * later run resumes from that byte.
     */
    public synchronized void paused(DownloadTask task) {
        task.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
        ApkDao.getInstance().insertDownLoadTask(task);
        statusChanged(task, DownloadTask.STATUS_DOWNLOAD_PAUSED);
    }

    /**
     * Marks every matching waiting or downloading task paused. Only when one was actively
     * downloading does it set next on the worker, which breaks the read loop after the current
     * buffer; the worker then calls paused to save the offset.
     */
    public synchronized void pause(GameBean gameBean) {
        boolean downloading = false;
        if (tasks != null) {
            for (DownloadTask t : tasks) {
                if (t.mGameBean.appId.equals(gameBean.appId)) {
                    if (t.status == DownloadTask.STATUS_DOWNLOADING) {
                        downloading = true;
                    }
                    if (t.status == DownloadTask.STATUS_DOWNLOAD_WAITING || t.status == DownloadTask.STATUS_DOWNLOADING) {
                        t.status = DownloadTask.STATUS_DOWNLOAD_PAUSED;
                        statusChanged(t, DownloadTask.STATUS_DOWNLOAD_PAUSED);
                    }
                }
            }
        }

        if (thread != null && downloading) {
            thread.next();
        }
    }

    /**
     * Matches by appId, so a different DownloadTask object for the same game works. The break is
     * needed because removeTask changes the list being iterated. The APK file itself is left on
     * disk.
     */
    public synchronized void remove(DownloadTask downloadTask) {
        if (downloadTask == null) {
            return;
        }
        for (DownloadTask task : tasks) {
            if (task.mGameBean.appId.equals(downloadTask.mGameBean.appId)) {
                removeTask(task);
                statusChanged(task, 0);
                break;
            }
        }
    }

    /**
     * A task that is downloading is paused first so the worker stops writing it; only then is it
     * dropped from the list and the database.
     */
    private void removeTask(DownloadTask task) {
        if (task.status == DownloadTask.STATUS_DOWNLOADING) {
            pause(task.mGameBean);
        }
        tasks.remove(task);
        ApkDao.getInstance().removeDownLoadTask(task);
    }

    /**
     * Runs on every progress report from the worker, so the offset is saved about once per 100
     * buffer reads.
     */
    public synchronized void progress(DownloadTask task) {
        ApkDao.getInstance().insertDownLoadTask(task);
        if (listeners != null && listeners.size() > 0) {
            for (DownloadProgressListener listener : listeners) {
                listener.progress(getWaitTaskList());
            }
        }
    }

    public synchronized void completed(DownloadTask task) {
        task.status = DownloadTask.STATUS_DOWNLOADED;
        ApkDao.getInstance().insertDownLoadTask(task);
        statusChanged(task, DownloadTask.STATUS_DOWNLOADED);
        //downloadSuccess
        Statistics.getInstance().statisticsAdsLog(task.mGameBean.appId, task.mGameBean.gid,
                task.mGameBean.packageName, task.mGameBean.type, "download_success",
                "unknown");
    }

    public synchronized void failed(DownloadTask task) {
        task.status = DownloadTask.STATUS_DOWNLOAD_FAILED;
        ApkDao.getInstance().insertDownLoadTask(task);
        statusChanged(task, DownloadTask.STATUS_DOWNLOAD_FAILED);
    }

    /**
     * Not synchronized itself; every caller here is a synchronized method, so the listener list is
     * read under the instance lock. Null entries are skipped.
     */
    private void statusChanged(DownloadTask task, int status) {
        if (listeners != null && listeners.size() > 0) {
            for (DownloadProgressListener listener : listeners) {
                if (listener != null) {
                    listener.statusChanged(task, status);
                }
            }
        }
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public synchronized List<DownloadTask> getTasks() {
        return tasks;
    }

    /**
     * Returns 1 when the APK file exists and there is either no task or a finished task; 2 when a
     * task for appId exists in any other case; otherwise 0. Example: a partial file with a paused
     * task gives 2. The path is built the same way as in the DownloadTask constructor.
     */
    public int getDownloadStatus(String appId) {
        boolean isFileExist = false;
        int downloadStatus = 0;
        String path = Constants.SAVE_APK + new File(appId + ".apk").getName();
        File file = new File(path);
        if (file.exists()) {
            isFileExist = true;
        }
        DownloadTask fileTask = getTaskByAppId(appId);
        if (isFileExist && (fileTask == null || fileTask.status == DownloadTask.STATUS_DOWNLOADED)) {
            downloadStatus = 1;
        } else {
            if (tasks != null) {
                for (DownloadTask task : tasks) {
                    if (TextUtils.equals(appId, task.mGameBean.appId)) {
                        downloadStatus = 2;
                        break;
                    }
                }
            }
        }
        return downloadStatus;
    }

    /**
     * Picks the first task in list order that is waiting or downloading and may run on the current
     * network, so Wi-Fi-only tasks are skipped off Wi-Fi. It marks that task downloading before
     * returning it.
     */
    public synchronized DownloadTask getWaitTask() {
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if ((task.downloadConfig == DownloadTask.CONFIG_ALL_DOWNLOAD || (task.downloadConfig == DownloadTask.CONFIG_WIFI_DOWNLOAD && HttpUtils
                        .isWifi())) && (task.status == DownloadTask.STATUS_DOWNLOAD_WAITING || task.status == DownloadTask.STATUS_DOWNLOADING)) {
                    task.status = DownloadTask.STATUS_DOWNLOADING;
                    return task;
                }
            }
        }
        if (thread == Thread.currentThread()) {
            // 无任务时在锁内标记线程结束，使随后加入任务时start()另起线程
            thread.stop = true;
        }
        return null;
    }

    /**
     * Builds a new list on each call, holding the waiting and downloading tasks in list order.
     */
    public synchronized List<DownloadTask> getWaitTaskList() {
        List<DownloadTask> taskList = new ArrayList<DownloadTask>();
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.status == DownloadTask.STATUS_DOWNLOAD_WAITING
                        || task.status == DownloadTask.STATUS_DOWNLOADING) {
                    taskList.add(task);
                }
            }
        }
        return taskList;
    }

    /**
     * Returns 2 as soon as any task is downloading; otherwise 1 if any task is paused or failed;
     * otherwise 0. Example: [failed, downloading] gives 2, and [failed, waiting] gives 1.
     */
    public synchronized int getDownloadStatus() {
        int downloadStatus = 0;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.status == DownloadTask.STATUS_DOWNLOADING) {
                    downloadStatus = 2;
                    return downloadStatus;
                }
                if (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED
                        || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                    downloadStatus = 1;
                }
            }
        }

        return downloadStatus;
    }

    /**
     * Requeues both paused and failed tasks, then makes sure the worker runs; isStop is never
     * changed, so the result is false.
     */
    public synchronized boolean startAll() {
        boolean isStop = false;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED
                        || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                    task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                }
            }
            start();
        }
        return isStop;
    }

    /**
     * Like startAll, but only failed tasks are requeued; tasks the user paused stay paused.
     */
    public synchronized boolean startWhenOpen() {
        boolean isStop = false;
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                if (task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
                    task.status = DownloadTask.STATUS_DOWNLOAD_WAITING;
                }
            }
            start();
        }
        return isStop;
    }

    /**
     * Reports false when no worker exists.
     */
    public boolean isWork() {
        boolean isWork = false;

        if (thread != null) {
            isWork = thread.isWork();
        }
        return isWork;
    }

    /**
     * Stops the worker, empties the list and drops the instance, so the next getInstance reloads
     * tasks from ApkDao.
     */
    public static void destory() {
        stop();
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        mInstance = null;
    }

    /**
     * Copies the paths on the calling thread, then deletes the files on the ThreadPoolManager
     * pool, so the background job never touches the task list.
     */
    private void deleteLocalFile(List<DownloadTask> list) {
        final List<String> array = new ArrayList<String>();
        for (DownloadTask task : list) {
            array.add(task.path);
        }
        ThreadPoolManager.getInstance().addTask(new Runnable() {

            @Override
            public void run() {
                for (String str : array) {
                    File file = new File(str);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        });

    }

    /**
     * Returns the first task with this appId, or null. mAppId must not be null because equals is
     * called on it.
     */
    public DownloadTask getTaskByAppId(String mAppId) {
        DownloadTask task = null;
        if (tasks != null) {
            for (DownloadTask t : tasks) {
                if (mAppId.equals(t.mGameBean.appId)) {
                    task = t;
                    break;
                }
            }
        }
        return task;
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice; one removal call takes
     * out only one copy.
     */
    public synchronized void addDownloadProgressListener(DownloadProgressListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<DownloadManager.DownloadProgressListener>();
        }
        listeners.add(listener);
    }

    public synchronized void removeDownloadProgressListener(DownloadProgressListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

}
