/*
 * Robolectric tests of the SDK's dialogs and its download manager against the local test server.
 * setUp starts the platform, discards the download manager and deletes saved apk files. tearDown
 * opens the release latch, discards the manager, clears hidden channels and resets the server's
 * routes. holdHalfway makes the apk route send a first chunk and then block on the latch, so tests
 * can act on a download mid-transfer. Download tests wait for a task status with the manager idle,
 * then check file bytes, Range headers, stored rows and the exact order of status changes.
 */
package com.evrovan.singlegame.sdk;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.db.ApkDao;
import com.evrovan.singlegame.sdk.dialog.CommonDialog;
import com.evrovan.singlegame.sdk.dialog.ExitDialog;
import com.evrovan.singlegame.sdk.dialog.ExitDialogSimple;
import com.evrovan.singlegame.sdk.dialog.MoreGameDialog;
import com.evrovan.singlegame.sdk.dialog.NetWorkPromptDialog;
import com.evrovan.singlegame.sdk.dialog.NoticeDialog;
import com.evrovan.singlegame.sdk.dialog.SpotAdsDialog;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.listener.OnExitListener;
import com.evrovan.singlegame.sdk.service.QuitService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.ApiServer;
import stubs.DialogRoutes;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    private static final String APK = "/files/starminer.apk";
    /**
     * 100 KiB: the point where holdHalfway stalls the apk, a third of the 300 KiB body from apk().
     */
    private static final int HALF = 100 * 1024;

    private Application app;
    private Activity activity;
    /**
     * Also opened in tearDown, so a test that never releases it doesn't leave a server thread
     * blocked for up to ten seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        app = startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drops the manager left by the previous test before its files are deleted.
        DownloadManager.destory();
        File[] old = new File(Constants.SAVE_APK).listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
    }

    @After
    public void tearDown() {
        release.countDown();
        DownloadManager.destory();
        SogouGamePlatform.getInstance().clearHideChannels();
        server().reset();
    }

    // ---- helpers

    private View view(Dialog dialog, String id) {
        return dialog.findViewById(GameUtil.getResIdByName(app, id));
    }

    private static long pv(String module) {
        // Counts /pv.gif calls for this module. Calls accumulate until the routes are reset, so
        // tests compare counts taken before and after an action.
        return server().calls().stream().filter(c -> c.path.equals("/pv.gif") && c.param("module").equals(module)).count();
    }

    private static long calls(String path) {
        return server().calls().stream().filter(c -> c.path.equals(path)).count();
    }

    private static GameBean game(int index) {
        JsonObject json = server().games().get(index).getAsJsonObject();
        // Renames packageName to package before Gson maps the entry onto GameBean.
        json.add("package", json.remove("packageName"));
        return ApiServer.GSON.fromJson(json, GameBean.class);
    }

    private static byte[] apk(String path) {
        // The same path always yields the same 300 KiB from DialogRoutes, which lets tests compare
        // saved files byte for byte.
        return DialogRoutes.apk(path, 300 * 1024);
    }

    private static File file(GameBean game) {
        return new File(Constants.SAVE_APK + game.appId + ".apk");
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package with the shadow package manager, so the SDK sees the game as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void hide(String channels) {
        // Serves an app config whose menus.hideChannel lists the channels to hide, e.g. '2' or
        // '3,4'. appConfigParser fetches it, and the wait makes sure it was applied before the
        // test goes on.
        server().route("/api/dj/v1/app/config", call -> {
            JsonObject menus = new JsonObject();
            menus.addProperty("hideChannel", channels);
            JsonObject config = new JsonObject();
            config.add("menus", menus);
            return ApiServer.ok(config);
        });
        GameUtil.appConfigParser(app);
        waitFor(() -> SogouGamePlatform.getInstance().getHideChannels() != null);
    }

    /** The apk answers its first HALF bytes at once and the rest only after release. */
    private void holdHalfway() {
        com.sun.net.httpserver.HttpHandler file = DialogRoutes.file(apk(APK), "application/octet-stream");
        server().rawRoute(APK, exchange -> {
            // Each write sends at most HALF bytes and flushes them so the client receives them,
            // then waits up to ten seconds for release before sending the rest. For a 300 KiB body
            // written in one call, 100 KiB arrive at once and 200 KiB wait.
            exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    int first = Math.min(len, HALF);
                    out.write(b, off, first);
                    out.flush();
                    try {
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    out.write(b, off + first, len - first);
                }
            });
            file.handle(exchange);
        });
    }

    private static DownloadTask task(GameBean game) {
        return DownloadManager.getInstance().getTaskByAppId(game.appId);
    }

    private static void waitStatus(GameBean game, int status) {
        // A status can be reached while the manager is still working, so isWork() must also be
        // false before the test reads the file or the task.
        waitFor(() -> task(game) != null && task(game).status == status && !DownloadManager.getInstance().isWork());
    }

    /** The statuses the download manager reports from now on, in order. */
    private static List<Integer> recordStatusChanges() {
        // A CopyOnWriteArrayList, because the listener may add entries from another thread while
        // the test reads the list.
        List<Integer> changes = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().addDownloadProgressListener(new DownloadManager.DownloadProgressListener() {
            @Override
            public void progress(List<DownloadTask> tasks) {
            }

            @Override
            public void statusChanged(DownloadTask task, int status) {
                changes.add(status);
            }
        });
        return changes;
    }

    /** Starts the game's download, lets half arrive, pauses it and waits for the thread to stop. */
    private void downloadHalfAndPause(GameBean game) {
        holdHalfway();
        DownloadManager.getInstance().addTask(game, false);
        waitFor(() -> file(game).length() >= HALF);
        // Pause is requested while the server is still blocked; opening the latch then lets the
        // pending transfer go on, so the worker can notice the pause and stop.
        DownloadManager.getInstance().pause(game);
        release.countDown();
        waitStatus(game, DownloadTask.STATUS_DOWNLOAD_PAUSED);
    }

    // ---- tests

    @Test
    public void exitShowsRecommendedGamesAndYesCompletes() {
        // With game 0 installed, the exit dialog must recommend only game 1.
        install(game(0).packageName);
        long quits = pv("quit_q");
        AtomicBoolean completed = new AtomicBoolean();
        OnExitListener listener = new OnExitListener(activity) {
            @Override
            public void onCompleted() {
                completed.set(true);
            }
        };
        QuitService.getInstance().quit(listener);
        waitFor(() -> pv("quit_q") == quits + 1);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        LinearLayout games = (LinearLayout) view(exit, "sogou_game_sdk_ll_recom_game");
        waitFor(() -> games.getChildCount() == 1);
        assertEquals(game(1).name, ((TextView) games.getChildAt(0).findViewById(
                GameUtil.getResIdByName(app, "sogou_game_sdk_tv_name"))).getText().toString());
        assertEquals(View.GONE, view(exit, "sogou_game_sdk_exit_tv_empty").getVisibility());

        // Back dismisses the dialog, and touching outside is allowed to cancel it.
        exit.onBackPressed();
        assertFalse(exit.isShowing());
        assertTrue(shadowOf(exit).isCancelableOnTouchOutside());

        // With both games installed there is nothing to recommend and the empty text shows;
        // cancelling does not count as completing the exit.
        install(game(1).packageName);
        QuitService.getInstance().quit(new OnExitListener(activity) {
            @Override
            public void onCompleted() {
                completed.set(true);
            }
        });
        Dialog empty = ShadowDialog.getLatestDialog();
        waitFor(() -> view(empty, "sogou_game_sdk_exit_tv_empty").getVisibility() == View.VISIBLE);
        empty.cancel();
        assertFalse(empty.isShowing() || completed.get());

        // listener.show() brings back the first exit dialog, which is reused for the remaining
        // clicks.
        listener.show();
        // 'No' hides the exit dialog and opens more games without completing the exit.
        view(exit, "sogou_game_sdk_ads_no").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoreGameDialog);
        assertFalse(exit.isShowing() || completed.get());

        long yes = pv("ads_yes_exit");
        listener.show();
        // 'Yes' completes the exit at once and records one ads_yes_exit page view.
        view(exit, "sogou_game_sdk_ads_yes").performClick();
        assertTrue(completed.get());
        waitFor(() -> pv("ads_yes_exit") == yes + 1);

        // Hiding channel 2 switches quit to the simple exit dialog.
        hide("2");
        QuitService.getInstance().quit(new OnExitListener(activity) {
            @Override
            public void onCompleted() {
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialogSimple);
    }

    @Test
    public void moreGamesRowButtonFollowsTheDownload() {
        GameBean game = game(0);
        holdHalfway();
        CommonDialog.showMoreGameDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) view(dialog, "sogou_game_sdk_lv_more_game");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        int buttonId = GameUtil.getResIdByName(app, "sogou_game_sdk_recomgame_btn");
        Button[] row = {null};
        // Builds row 0 afresh each time, so its label reflects the task state at that moment.
        Runnable bind = () -> row[0] = (Button) list.getAdapter().getView(0, null, list).findViewById(buttonId);

        bind.run();
        assertEquals("下载", row[0].getText().toString());
        // The first click starts the download, which the held route keeps stalled at HALF.
        row[0].performClick();
        waitFor(() -> file(game).length() >= HALF);
        bind.run();
        assertEquals("暂停", row[0].getText().toString());
        // The second click pauses; opening the latch lets the worker reach the paused state.
        row[0].performClick();
        release.countDown();
        waitStatus(game, DownloadTask.STATUS_DOWNLOAD_PAUSED);
        bind.run();
        assertEquals("继续", row[0].getText().toString());
        // The third click resumes, and the last label belongs to a finished download.
        row[0].performClick();
        waitStatus(game, DownloadTask.STATUS_DOWNLOADED);
        bind.run();
        assertEquals("打开", row[0].getText().toString());

        // A failing recommend reply shows the error text in the empty view instead of a list.
        server().route("/api/dj/v1/activity/recommendMore", call -> ApiServer.fail(500, "busy"));
        CommonDialog.showMoreGameDialog(activity);
        Dialog failed = ShadowDialog.getLatestDialog();
        waitFor(() -> "短路中，请退出重新加载".equals(((TextView) view(failed, "sogou_game_sdk_tv_empty")).getText().toString()));
    }

    @Test
    public void confirmDownloadRunsToTheEndThenOffersInstall() throws IOException {
        GameBean game = game(0);
        CommonDialog.showConfirmDownloadDialog(activity, game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = (Button) view(dialog, "sogou_game_sdk_dialog_confirm_down_btn_download");
        assertEquals("立即下载", button.getText().toString());
        button.performClick();
        waitStatus(game, DownloadTask.STATUS_DOWNLOADED);
        // The saved file matches the served bytes, and the database holds exactly one row, marked
        // downloaded.
        assertArrayEquals(apk(APK), Files.readAllBytes(file(game).toPath()));
        List<DownloadTask> rows = ApkDao.getInstance().queryAllTask();
        assertEquals(1, rows.size());
        assertEquals(DownloadTask.STATUS_DOWNLOADED, rows.get(0).status);

        // Reopened for a finished game, the dialog offers install, and the click starts a VIEW
        // intent on the saved apk.
        CommonDialog.showConfirmDownloadDialog(activity, game);
        Button install = (Button) view(ShadowDialog.getLatestDialog(), "sogou_game_sdk_dialog_confirm_down_btn_download");
        assertEquals("立即安装", install.getText().toString());
        install.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(file(game).getPath(), intent.getData().getPath());
    }

    @Test
    public void noticeAndInScreenAdShowAndTheAdDownloadsAfterThePrompt() {
        CommonDialog.autoShowSpotAdsAndNotice(activity);
        // The notice and the in-screen ad must both be shown.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        NoticeDialog notice = null;
        SpotAdsDialog ad = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NoticeDialog) notice = (NoticeDialog) dialog;
            if (dialog instanceof SpotAdsDialog) ad = (SpotAdsDialog) dialog;
        }
        JsonObject data = server().data().getAsJsonObject("notice");
        assertEquals(data.get("content").getAsString(),
                ((TextView) view(notice, "sogou_game_sdk_tv_content")).getText().toString());
        assertEquals(View.VISIBLE, view(notice, "sogou_game_sdk_iv_poster").getVisibility());
        GameBean game = game(0);
        // The ad's info line joins name, download count and size with fixed spacing.
        assertEquals(game.name + "   " + game.downloadTimes + "次下载  " + game.size,
                ((TextView) view(ad, "sogou_game_sdk_tv_info")).getText().toString());

        // Tapping the poster closes the ad and asks for network confirmation; 'yes' starts game
        // 0's download.
        view(ad, "sogou_game_sdk_iv_poster").performClick();
        assertFalse(ad.isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof NetWorkPromptDialog);
        view(prompt, "sogou_game_sdk_btn_yes").performClick();
        waitStatus(game, DownloadTask.STATUS_DOWNLOADED);

        // Clears recorded dialogs, so the next check sees only new ones.
        ShadowDialog.reset();
        // With channels 3 and 4 hidden, both endpoints are still called but no dialog appears; the
        // extra half second gives late replies time to open one.
        hide("3,4");
        long notices = calls("/api/dj/v1/activity/notice");
        long ads = calls("/api/dj/v1/activity/inscreen");
        CommonDialog.autoShowSpotAdsAndNotice(activity);
        waitFor(() -> calls("/api/dj/v1/activity/notice") > notices && calls("/api/dj/v1/activity/inscreen") > ads);
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void noticeWithoutBeanShowsAndClosedMoreGamesStopsFollowingDownloads() {
        // A notice created without data hides its poster.
        NoticeDialog notice = new NoticeDialog(activity);
        notice.show();
        assertTrue(notice.isShowing());
        assertEquals(View.GONE, view(notice, "sogou_game_sdk_iv_poster").getVisibility());

        CommonDialog.showMoreGameDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) view(dialog, "sogou_game_sdk_lv_more_game");
        waitFor(() -> list.getAdapter() != null);
        AtomicInteger changes = new AtomicInteger();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        // While more games is open, a progress report notifies the adapter exactly once; idle runs
        // the work posted to the main thread.
        DownloadManager.getInstance().progress(new DownloadTask(game(0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
        // After dismissal the same report changes nothing, so the closed dialog no longer follows
        // downloads.
        dialog.dismiss();
        DownloadManager.getInstance().progress(new DownloadTask(game(0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
    }

    // ---- download rules

    @Test
    public void pausedDownloadResumesFromItsPositionAndTheTaskListFollows() throws IOException {
        GameBean game = game(0);
        List<Integer> changes = recordStatusChanges();
        downloadHalfAndPause(game);
        long position = file(game).length();
        // The task's stored position equals the bytes already on disk.
        assertEquals(position, task(game).endPostion);

        CommonDialog.showConfirmDownloadDialog(activity, game);
        Button button = (Button) view(ShadowDialog.getLatestDialog(), "sogou_game_sdk_dialog_confirm_down_btn_download");
        assertEquals("继续下载", button.getText().toString());
        button.performClick();
        waitStatus(game, DownloadTask.STATUS_DOWNLOADED);
        // Resuming sends a Range starting at the saved position, and the joined file equals the
        // full body.
        assertEquals("bytes=" + position + "-", server().lastCall(APK).headers.getFirst("Range"));
        assertArrayEquals(apk(APK), Files.readAllBytes(file(game).toPath()));
        // The recorded statuses must be exactly this sequence, ending in downloaded.
        assertEquals(List.of(DownloadTask.STATUS_DOWNLOAD_PAUSED, DownloadTask.STATUS_DOWNLOAD_PAUSED,
                DownloadTask.STATUS_DOWNLOADED), changes);

        // After the manager is discarded, the reloaded task still says downloaded with the full
        // length.
        DownloadManager.destory();
        DownloadTask stored = task(game);
        assertEquals(DownloadTask.STATUS_DOWNLOADED, stored.status);
        assertEquals(file(game).length(), stored.endPostion);
    }

    @Test
    public void changedEtagRestartsTheFile() throws IOException {
        GameBean game = game(0);
        downloadHalfAndPause(game);
        byte[] changed = DialogRoutes.apk("changed", 200 * 1024);
        // The route now serves different, shorter content. Resuming against it costs two requests,
        // the last one asking from byte 0, and the file ends up holding only the new bytes.
        server().rawRoute(APK, DialogRoutes.file(changed, "application/octet-stream"));
        long before = calls(APK);
        DownloadManager.getInstance().addTask(game, false);
        waitStatus(game, DownloadTask.STATUS_DOWNLOADED);
        assertEquals(before + 2, calls(APK));
        assertEquals("bytes=0-", server().lastCall(APK).headers.getFirst("Range"));
        assertArrayEquals(changed, Files.readAllBytes(file(game).toPath()));
    }

    @Test
    public void downloadFailsAfterTheSecondIoError() {
        GameBean game = game(0);
        // Every apk request gets a 500: exactly two attempts are made and no file is left behind.
        server().rawRoute(APK, exchange -> exchange.sendResponseHeaders(500, -1));
        long before = calls(APK);
        DownloadManager.getInstance().addTask(game, false);
        waitStatus(game, DownloadTask.STATUS_DOWNLOAD_FAILED);
        assertEquals(before + 2, calls(APK));
        assertFalse(file(game).exists());
    }

    @Test
    public void streamBreakingTwiceClosesTheFileAndSavesAndReportsTheFailure() throws IOException {
        GameBean game = game(0);
        List<Integer> changes = recordStatusChanges();
        // Chunked, and the connection drops after HALF bytes without the closing chunk.
        server().rawRoute(APK, exchange -> {
            exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
                @Override
                public void close() throws IOException {
                    throw new IOException("dropped");
                }
            });
            // A length of 0 makes the JDK server use chunked encoding, so the truncated body is
            // only detectable as a broken stream.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(apk(APK), 0, HALF);
            exchange.getResponseBody().flush();
        });
        DownloadManager.getInstance().addTask(game, false);
        waitStatus(game, DownloadTask.STATUS_DOWNLOAD_FAILED);
        // Only a single failed status is reported, not one per attempt.
        assertEquals(List.of(DownloadTask.STATUS_DOWNLOAD_FAILED), changes);
        // A canonical path, so the prefix check matches the symlink targets under /proc.
        String apk = file(game).getParentFile().getCanonicalPath() + File.separator + file(game).getName();
        // Lists this process's open file descriptors through Linux /proc to prove no handle to the
        // apk stays open after the failure.
        try (java.util.stream.Stream<java.nio.file.Path> fds = Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(apk);
                } catch (IOException e) {
                    return false;
                }
            }));
        }
        DownloadManager.destory();
        // The failed status survives recreating the manager.
        assertEquals(DownloadTask.STATUS_DOWNLOAD_FAILED, task(game).status);
    }

    @Test
    public void pausedDownloadIsUnfinishedAndAServerIgnoringRangeRewritesTheFile() throws IOException {
        GameBean game = game(0);
        downloadHalfAndPause(game);
        // getDownloadStatus gives 2 for a paused, unfinished download and 1 once the download is
        // finished.
        assertEquals(2, DownloadManager.getInstance().getDownloadStatus(game.appId));
        byte[] body = apk(APK);
        // This route ignores Range and answers 200 with the whole body, so the file must be
        // rewritten, not appended to.
        server().rawRoute(APK, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        });
        DownloadManager.getInstance().addTask(game, false);
        waitStatus(game, DownloadTask.STATUS_DOWNLOADED);
        assertArrayEquals(body, Files.readAllBytes(file(game).toPath()));
        assertEquals(1, DownloadManager.getInstance().getDownloadStatus(game.appId));
    }

    @Test
    public void queuedGameStaysWaitingAndPausingItLeavesTheRunningDownload() {
        GameBean game = game(0);
        GameBean queued = game(1);
        List<Long> running = new CopyOnWriteArrayList<>();
        DownloadManager.getInstance().addDownloadProgressListener(new DownloadManager.DownloadProgressListener() {
            @Override
            public void progress(List<DownloadTask> tasks) {
                // Counts the downloading tasks in each progress report; the test requires exactly
                // one every time.
                running.add(tasks.stream().filter(t -> t.status == DownloadTask.STATUS_DOWNLOADING).count());
            }

            @Override
            public void statusChanged(DownloadTask task, int status) {
            }
        });
        holdHalfway();
        DownloadManager.getInstance().addTask(game, false);
        waitFor(() -> file(game).length() >= HALF);
        // Adding, pausing and re-adding the second game while the first runs must keep it waiting
        // instead of starting a parallel download.
        DownloadManager.getInstance().addTask(queued, false);
        DownloadManager.getInstance().pause(queued);
        DownloadManager.getInstance().addTask(queued, false);
        release.countDown();
        waitFor(() -> task(game).status == DownloadTask.STATUS_DOWNLOADED
                && task(queued).status == DownloadTask.STATUS_DOWNLOADED && !DownloadManager.getInstance().isWork());
        assertFalse(running.isEmpty());
        assertTrue(running.stream().allMatch(count -> count == 1));
    }
}
