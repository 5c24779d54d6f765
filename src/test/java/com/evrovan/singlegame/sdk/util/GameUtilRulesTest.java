/*
 * Pins down rules in GameUtil and TimestampUtils: the request signature, date and daily time
 * windows, same-day comparison, and when an apk download counts as unfinished. Times are built by
 * at in the default time zone, so every window check is against local time. The signature and
 * download tests first initialize the platform with app id "7" and key "key", because getSig
 * appends that key and the download check reads stored tasks.
 */
package com.evrovan.singlegame.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.db.ApkDao;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.SortedSet;
import java.util.TreeSet;

/** The rules the device login, statistics and download screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilRulesTest {

    /**
     * clear() resets every field first, so the current time's seconds or milliseconds cannot leak
     * into the result; milliseconds are then set separately.
     */
    private static long at(int day, int hour, int minute, int second, int milli) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2016, Calendar.MAY, day, hour, minute, second);
        c.set(Calendar.MILLISECOND, milli);
        return c.getTimeInMillis();
    }

    @Test
    public void apiTokenIsMd5OfSortedPairsAndAppKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the app key "key" that the signature appends after the joined pairs.
        SogouGamePlatform.getInstance().initWithAppInfo(app, "7", "key", "ch");
        // The TreeSet orders the pairs lexicographically, giving a=1, b=x+y, gid=7 whatever the
        // insertion order.
        SortedSet<String> params = new TreeSet<String>();
        params.add("gid=7");
        // URLEncoder turns the space into "+", so the pair reads b=x+y.
        params.add("b=" + URLEncoder.encode("x y", "utf-8"));
        params.add("a=1");
        // md5("a=1&b=x+y&gid=7key")
        assertEquals("fd3fa2be9286609ee3bbf1e2a5550959", GameUtil.getSig(params));
    }

    @Test
    public void dateAndDailyWindows() {
        // Both bounds are midnights; inDate includes both ends and rejects one millisecond past
        // the end.
        long begin = at(1, 0, 0, 0, 0);
        long end = at(31, 0, 0, 0, 0);
        assertTrue(TimestampUtils.inDate(begin, begin, end));
        assertTrue(TimestampUtils.inDate(end, begin, end));
        assertFalse(TimestampUtils.inDate(end + 1, begin, end));

        // Comma-separated HH:mm-HH:mm ranges, with the start included and the end excluded:
        // 9:59:59.999 is out, 10:00 and 11:59:59.999 are in, 12:00 is out, and 21:00 falls in the
        // second range.
        String scope = "10:00-12:00,20:00-22:00";
        assertFalse(TimestampUtils.inTimeScope(at(5, 9, 59, 59, 999), begin, end, scope));
        assertTrue(TimestampUtils.inTimeScope(at(5, 10, 0, 0, 0), begin, end, scope));
        assertTrue(TimestampUtils.inTimeScope(at(5, 11, 59, 59, 999), begin, end, scope));
        assertFalse(TimestampUtils.inTimeScope(at(5, 12, 0, 0, 0), begin, end, scope));
        assertTrue(TimestampUtils.inTimeScope(at(5, 21, 0, 0, 0), begin, end, scope));
        // A range whose start is later than its end wraps past midnight, so 1:00 lies inside
        // 22:00-02:00.
        assertTrue(TimestampUtils.inTimeScope(at(5, 1, 0, 0, 0), begin, end, "22:00-02:00"));
        // empty means all day, but only inside the dates
        assertTrue(TimestampUtils.inTimeScope(at(5, 3, 0, 0, 0), begin, end, ""));
        // A null scope, like an empty one, still fails outside the dates.
        assertFalse(TimestampUtils.inTimeScope(end + 1, begin, end, null));
    }

    @Test
    public void sameDayEdges() {
        // A day runs from its first millisecond to its last; the next midnight already counts as a
        // different day.
        assertTrue(TimestampUtils.isSameDayOfMillis(at(5, 0, 0, 0, 0), at(5, 23, 59, 59, 999)));
        assertFalse(TimestampUtils.isSameDayOfMillis(at(5, 23, 59, 59, 999), at(6, 0, 0, 0, 0)));
    }

    @Test
    public void apkDownloadUnfinishedOnlyWhileItsTaskIsOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SogouGamePlatform.getInstance().initWithAppInfo(app, "7", "key", "ch");
        // A waiting task with its file counts as unfinished, and a downloaded task does not.
        GameBean waiting = game("901", DownloadTask.STATUS_DOWNLOAD_WAITING);
        GameBean done = game("902", DownloadTask.STATUS_DOWNLOADED);
        GameBean noTask = new GameBean();
        noTask.appId = "903";
        // The apk file for 903 exists, so its false result rests only on the missing stored task.
        new File(Constants.SAVE_APK + "903.apk").createNewFile();
        DownloadManager.destory();

        assertTrue(GameUtil.isApkDownloadUnfinished(app, waiting));
        assertFalse(GameUtil.isApkDownloadUnfinished(app, done));
        assertFalse(GameUtil.isApkDownloadUnfinished(app, noTask));
    }

    /** A stored download task with the given status, and its apk file. */
    private static GameBean game(String appId, int status) throws Exception {
        GameBean bean = new GameBean();
        bean.appId = appId;
        bean.name = "game" + appId;
        DownloadTask task = new DownloadTask(bean);
        // The status is set before the insert so the stored row carries it.
        task.status = status;
        ApkDao.getInstance().insertDownLoadTask(task);
        // The file must be newly created, which also fails the test if a stale file is left at
        // that path.
        assertTrue(new File(task.path).createNewFile());
        return bean;
    }
}
