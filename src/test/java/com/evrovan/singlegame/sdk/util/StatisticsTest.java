/*
 * Tests how Statistics writes reports to log files in Constants.SAVE_LOG and uploads the older
 * ones. Each file is named by the time in milliseconds when it was started, and each report is one
 * JSON line in it. A file younger than ten minutes is expected to be reused; older files are sent
 * to /pv.gif by a StatisticsUploadThread and then deleted. Before each test the platform is
 * started, any upload or download thread is waited out, and the folder is emptied. Tests plant
 * files with log(age, activity) to control which of them count as old.
 */
package com.evrovan.singlegame.sdk.util;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.download.DownloadThread;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final long MINUTE = 60 * 1000;

    private Application app;
    private File dir;
    /**
     * getInstance is called once per test object, and all tests use the same stats field.
     */
    private final Statistics stats = Statistics.getInstance();

    /**
     * Uploads run on their own thread, so tests poll this with waitFor instead of joining a
     * thread.
     */
    private static boolean uploading() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof StatisticsUploadThread);
    }

    /** A download left by another test logs its end into the same folder. */
    private static boolean downloading() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DownloadThread);
    }

    @Before
    public void emptyLogFolder() {
        app = startPlatform();
        // Threads left by earlier tests could add or delete files after the folder has been
        // emptied, so they are waited out first.
        waitFor(() -> !uploading() && !downloading());
        dir = new File(Constants.SAVE_LOG);
        // mkdirs comes first so listFiles below does not return null on a fresh run.
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private File log(long age, String activity) throws Exception {
        // The name is the clock time age milliseconds ago, so the file looks as if it was started
        // that long ago.
        File f = new File(dir, String.valueOf(System.currentTimeMillis() - age));
        Files.write(f.toPath(), ("{\"type\":\"user_info\",\"activity\":\"" + activity + "\"}\n").getBytes(UTF_8));
        return f;
    }

    private static List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath(), UTF_8);
    }

    @Test
    public void reportsLandAsJsonLinesAndOlderFilesUpload() throws Exception {
        // Eleven minutes is past the ten-minute limit, so this file is due for upload; one minute
        // old is within the limit and should be appended to.
        File old = log(11 * MINUTE, "Old");
        File current = log(MINUTE, "Current");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        stats.statisticsDeviceLog(app);
        stats.statisticsActivityResumeLog(activity);
        stats.statisticsAdsLog("2001", "2001", "com.example.starminer", 2, "click", "exit");
        // The upload thread deletes the file after sending, and waiting for both conditions makes
        // sure the server has recorded the call.
        waitFor(() -> !old.exists() && !uploading());

        // Only the recent file remains and no new one was made, so all three reports went into it.
        assertArrayEquals(new File[] {current}, dir.listFiles());
        List<String> lines = lines(current);
        // The planted line, then the device, activity-resume and ads lines, in call order.
        assertEquals(4, lines.size());
        assertEquals("device_info", new JSONObject(lines.get(1)).getString("type"));
        assertEquals(activity.getLocalClassName(), new JSONObject(lines.get(2)).getString("activity"));
        assertEquals("ads_info", new JSONObject(lines.get(3)).getString("type"));
        // The uploaded file's lines are sent together as a JSON array in the detail parameter.
        assertTrue(server().calls().stream().anyMatch(c -> c.path.equals("/pv.gif")
                && c.param("detail").equals("[{\"type\":\"user_info\",\"activity\":\"Old\"}]")));
    }

    @Test
    public void nonAsciiTextIsLoggedIntact() throws Exception {
        // With the folder empty, this report has to start a new file.
        stats.statisticsAdsLog("2001", "2001", "com.example.starminer", 2, "click", "退出页");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // Read back as UTF-8, the non-ASCII position must come back unchanged.
        assertEquals("退出页", new JSONObject(lines(files[0]).get(0)).getString("position"));
    }

    @Test
    public void logFileIsReusedWithinTenMinutesOnly() throws Exception {
        // Nine minutes old is still within the limit, so the device line is appended here and no
        // file is added.
        File recent = log(9 * MINUTE, "Recent");
        stats.statisticsDeviceLog(app);
        assertArrayEquals(new File[] {recent}, dir.listFiles());
        assertEquals(2, lines(recent).size());

        // Renaming gives the same file an eleven-minute-old name, so the next report must start a
        // new file.
        File stale = new File(dir, String.valueOf(System.currentTimeMillis() - 11 * MINUTE));
        assertTrue(recent.renameTo(stale));
        long start = System.currentTimeMillis();
        stats.statisticsDeviceLog(app);
        File[] files = dir.listFiles();
        assertEquals(2, files.length);
        // listFiles gives no fixed order, so the new file is found as the one that is not stale.
        File created = files[0].equals(stale) ? files[1] : files[0];
        assertTrue(Long.parseLong(created.getName()) >= start);
        assertEquals(1, lines(created).size());
        // The new report did not touch the stale file's two lines.
        assertEquals(2, lines(stale).size());
    }

    @Test
    public void withoutNetworkFilesStayUntilALaterReport() throws Exception {
        File old = log(11 * MINUTE, "Old");
        log(MINUTE, "Current");
        // The current network is saved so it can be restored; null makes the device appear
        // offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        stats.statisticsDeviceLog(app);
        waitFor(() -> !uploading());
        // With no network, the old file must survive the upload attempt.
        assertTrue(old.exists());

        // Once the network is back, the next report should upload and delete the old file, and the
        // test waits until it is gone.
        shadowOf(cm).setActiveNetworkInfo(network);
        stats.statisticsDeviceLog(app);
        waitFor(() -> !old.exists());
    }
}
