/*
 * Robolectric tests for the floating game menu. Each test starts the platform against the stub
 * ApiServer, shows a FloatMenu on a set-up activity and finds the icon and its popup among the
 * views held by the shadow window manager. Touches are built in screen coordinates and shifted by
 * the icon window's position, so taps and drags arrive as real input would. The main looper is
 * idled so the slide animations can end. Statistics are checked by counting /pv.gif calls per
 * module before and after an action, and tearDown resets the shared singletons and server routes
 * so no state carries into the next test.
 */
package com.evrovan.singlegame.sdk;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.activity.SogouWebViewActivity;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.dialog.ConfirmDownloadDialog;
import com.evrovan.singlegame.sdk.dialog.ExitDialog;
import com.evrovan.singlegame.sdk.dialog.MoreGameDialog;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.view.FloatMenu;
import com.evrovan.singlegame.sdk.view.FloatMenuIcon;
import com.evrovan.singlegame.sdk.view.FloatMenuView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    /**
     * Lottery endpoint path. shown waits until it has been called, so the icon's prize state is
     * settled before assertions; one test routes it to an empty success body.
     */
    private static final String LOTTERY = "/api/dj/v1/lottery/get";

    private Application app;
    private Activity activity;
    private WindowManager windowManager;
    /**
     * The blocking download route waits on this latch. tearDown counts it down so the server
     * thread returns at once instead of sitting out its ten-second timeout.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() {
        app = startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        // Drops any download manager left by an earlier test, so task lookups start empty.
        DownloadManager.destory();
    }

    @After
    public void tearDown() {
        release.countDown();
        DownloadManager.destory();
        // Restores the shared platform state that tests change: no hidden channels, the default
        // source id and the default server routes.
        SogouGamePlatform.getInstance().clearHideChannels();
        GameUtil.setSourceId("testchannel");
        server().reset();
    }

    // ---- helpers

    private View view(View root, String id) {
        // Resource ids are resolved by name at run time through GameUtil, not through generated R
        // fields.
        return root.findViewById(GameUtil.getResIdByName(app, id));
    }

    private static long pv(String module) {
        // Pings are sent asynchronously and earlier ones are already recorded, so callers read
        // this count first and then wait for it to grow by one.
        return server().calls().stream().filter(c -> c.path.equals("/pv.gif") && c.param("module").equals(module)).count();
    }

    private Iterable<View> windows() {
        // Every view added through the window manager, both the icon and any popup window.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private FloatMenuIcon icon() {
        for (View view : windows()) {
            if (view instanceof FloatMenuIcon) return (FloatMenuIcon) view;
        }
        return null;
    }

    private View popup() {
        for (View view : windows()) {
            // A popup window's root is matched by its class name suffix rather than by type.
            if (view.getClass().getName().endsWith("PopupDecorView")) return view;
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** A touch at (rawX, rawY) on the screen, seen by the icon at its window's position. */
    private static void touch(FloatMenuIcon icon, int action, float rawX, float rawY) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // offsetLocation moves only the local coordinates and leaves the raw ones unchanged. For
        // an icon window at (0, 400), a touch at raw (10, 410) arrives locally at (10, 10), as it
        // would from the screen.
        event.offsetLocation(-params(icon).x, -params(icon).y);
        icon.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(FloatMenuIcon icon) {
        // Ten pixels inside the icon's top-left corner, so both events land on the icon and count
        // as a tap.
        int x = params(icon).x + 10;
        int y = params(icon).y + 10;
        touch(icon, MotionEvent.ACTION_DOWN, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags the icon by its corner (10, 10) to (x, y) and lets go; waits for the slide to the edge. */
    private static void drag(FloatMenuIcon icon, int x, int y) {
        touch(icon, MotionEvent.ACTION_DOWN, params(icon).x + 10, params(icon).y + 10);
        touch(icon, MotionEvent.ACTION_MOVE, x, y);
        touch(icon, MotionEvent.ACTION_UP, x, y);
        // 300 ms of looper time lets the slide to the nearer edge finish before the caller reads
        // the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the popup and waits until its opening slide ends (only then does a tap count again). */
    private View open(FloatMenuIcon icon) {
        tap(icon);
        waitFor(() -> popup() != null);
        // Taps made during the opening slide are ignored, so the 500 ms idle lets a later tap
        // close the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return popup();
    }

    private FloatMenuIcon shown(boolean fullscreen) {
        new FloatMenu(activity, fullscreen).show();
        // The icon is added at once, but the lottery request runs in the background; waiting for
        // both settles the prize view.
        waitFor(() -> icon() != null && server().lastCall(LOTTERY) != null);
        return icon();
    }

    private static GameBean game(int index) {
        JsonObject json = server().games().get(index).getAsJsonObject();
        // The server JSON names the key packageName. Moving it to package is what lets Gson fill
        // the bean's packageName when deserializing.
        json.add("package", json.remove("packageName"));
        return ApiServer.GSON.fromJson(json, GameBean.class);
    }

    // ---- tests

    @Test
    public void showAddsTheIconAndItsPrizeOpensTheLotteryOnce() {
        String url = server().root() + "/lottery/page";
        long shows = pv("xfcd_show");
        FloatMenuIcon icon = shown(false);
        assertEquals(0, params(icon).x);
        // The icon starts at the left edge and is centred vertically. With a display height of 800
        // and an icon height of 100, y is (800 - 100) / 2 = 350.
        assertEquals((windowManager.getDefaultDisplay().getHeight() - icon.getViewHeight()) / 2, params(icon).y);
        waitFor(() -> pv("xfcd_show") == shows + 1);
        View prize = view(icon, "sogou_game_sdk_float_icon_prize");
        waitFor(() -> prize.getVisibility() == View.VISIBLE);

        long clicks = pv("choujiang_dianji");
        prize.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SogouWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("surl"));
        waitFor(() -> pv("choujiang_dianji") == clicks + 1);
        // Clicking the prize hides it, and opening the popup afterwards does not bring it back.
        assertEquals(View.GONE, prize.getVisibility());
        open(icon);
        assertEquals(View.GONE, prize.getVisibility());
    }

    @Test
    public void tapOpensTheRecommendedGamesAndTapAgainClosesThem() {
        // Game 0 is marked as installed, so the recommendation list skips it and leaves exactly
        // one row, for game 1.
        PackageInfo installed = new PackageInfo();
        installed.packageName = game(0).packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        FloatMenuIcon icon = shown(false);
        View popup = open(icon);
        assertEquals(SogouGamePlatform.getInstance().getGameConfig().gameName + "(为你推荐)",
                ((TextView) view(popup, "sogou_game_sdk_tv_title")).getText().toString());
        LinearLayout rows = (LinearLayout) view(popup, "sogou_game_sdk_ll_recom_game");
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("1", server().lastCall("/api/dj/v1/activity/recommendList").param("type"));
        GameBean game = game(1);
        assertEquals(game.name, ((TextView) view(rows.getChildAt(0), "sogou_game_sdk_tv_name")).getText().toString());

        rows.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDownloadDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The download route blocks until release is counted down and then fails with 500. The
        // task therefore stays in progress, and clicking its row pauses it instead of opening the
        // confirm dialog again.
        server().rawRoute(game.downloadUrl.substring(server().root().length()), exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(500, -1);
        });
        DownloadManager.getInstance().addTask(game, false);
        rows.getChildAt(0).performClick();
        assertEquals(DownloadTask.STATUS_DOWNLOAD_PAUSED, DownloadManager.getInstance().getTaskByAppId(game.appId).status);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        view(popup, "sogou_game_sdk_tv_more").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoreGameDialog);

        tap(icon);
        // A second tap on the icon closes the popup.
        waitFor(() -> popup() == null);
    }

    @Test
    public void dragMovesTheIconReleaseSnapsAndSavesItAndTenQuietSecondsFadeIt() {
        server().route(LOTTERY, call -> ApiServer.ok(new JsonObject()));
        FloatMenuIcon icon = shown(true);
        int width = windowManager.getDefaultDisplay().getWidth();
        // The icon sits at x = 0, so a press at x = 10 is ten pixels inside it. Moving to (210,
        // 310) then puts its corner at (200, 300), which the next assertions check while the
        // finger is still down.
        touch(icon, MotionEvent.ACTION_DOWN, 10, params(icon).y + 10);
        touch(icon, MotionEvent.ACTION_MOVE, 210, 310);
        assertEquals(200, params(icon).x);
        assertEquals(300, params(icon).y);
        touch(icon, MotionEvent.ACTION_UP, 210, 310);
        long released = System.currentTimeMillis();
        // On release the icon slides to the right edge, so x becomes the display width while y
        // stays where it was dropped.
        waitFor(() -> params(icon).x == width);
        assertEquals(300, params(icon).y);
        // The snapped position is saved in the float_menu preferences, and a later menu starts
        // from it.
        assertEquals(width, activity.getSharedPreferences("float_menu", Activity.MODE_PRIVATE).getInt("position_x", -1));
        assertEquals(300, activity.getSharedPreferences("float_menu", Activity.MODE_PRIVATE).getInt("position_y", -1));

        // About nine seconds after the last touch the icon is still fully opaque. Once ten quiet
        // seconds have passed it fades to half alpha.
        waitFor(() -> System.currentTimeMillis() > released + 9000);
        assertEquals(1f, icon.getAlpha(), 0f);
        waitFor(() -> icon.getAlpha() == 0.5f);

        // A menu built for a new activity reads the saved position instead of the default
        // left-centre one.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        new FloatMenu(next, true).show();
        assertEquals(width, params(icon()).x);
        assertEquals(300, params(icon()).y);
    }

    @Test
    public void hideRemovesTheIconAndHiddenChannelsKeepShowFromShowing() {
        FloatMenu menu = new FloatMenu(activity, false);
        menu.show();
        assertTrue(icon() != null);
        long hides = pv("xfcd_hide");
        // hide removes the icon window and sends an xfcd_hide ping, and show adds it again
        // afterwards.
        menu.hide();
        assertNull(icon());
        waitFor(() -> pv("xfcd_hide") == hides + 1);
        menu.show();
        assertTrue(icon() != null);
        menu.hide();

        // While the platform's hide channels are set, show adds no icon.
        SogouGamePlatform.getInstance().setHideChannels(new String[] {"3", "1"});
        menu.show();
        assertNull(icon());
        SogouGamePlatform.getInstance().clearHideChannels();
        // Even with the hide channels cleared, this source id keeps a fresh menu from showing its
        // icon.
        GameUtil.setSourceId("00090087-7");
        new FloatMenu(activity, false).show();
        assertNull(icon());
    }

    @Test
    public void floatMenuViewMoreOpensMoreGames() {
        // A FloatMenuView built on its own, outside any popup, still opens the more-games dialog.
        FloatMenuView view = new FloatMenuView(activity);
        view(view, "sogou_game_sdk_tv_more").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoreGameDialog);
    }

    @Test
    public void platformShowsPausesAndResumesTheMenuAndItsExitYesFinishes() {
        SogouGamePlatform platform = SogouGamePlatform.getInstance();
        platform.show(Constants.RECOMMEND_TYPE_FLOATING, activity);
        assertTrue(icon() != null);
        // pause removes the floating icon and resume adds it again. The test pauses once more so
        // the icon does not stay up during the exit dialog.
        platform.pause();
        assertNull(icon());
        platform.resume();
        assertTrue(icon() != null);
        platform.pause();

        platform.show(Constants.RECOMMEND_TYPE_EXIT, activity);
        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // Tapping the exit dialog's yes button finishes the activity.
        view(exit.getWindow().getDecorView(), "sogou_game_sdk_ads_yes").performClick();
        assertTrue(activity.isFinishing());
    }

    // ---- rules

    @Test
    public void releaseSnapsToTheNearerEdgeWithinTheMenusBounds() {
        FloatMenuIcon icon = shown(true);
        int height = windowManager.getDefaultDisplay().getHeight();
        View menu = View.inflate(activity, GameUtil.getLayoutIdByName(activity, "sogou_game_sdk_view_float_menu"), null);
        // measure(0, 0) passes unspecified specs, so menuHeight is the layout's natural height,
        // the same size the popup needs.
        menu.measure(0, 0);
        int menuHeight = menu.getMeasuredHeight();
        int iconHeight = icon.getViewHeight();

        // The drop point (100, 30) puts the corner at (90, 20). The icon snaps to the left edge,
        // and y is raised so the menu fits on screen: with menuHeight 200 and iconHeight 60, y =
        // (200 - 60) / 2 = 70.
        drag(icon, 100, 30);
        assertEquals(0, params(icon).x);
        assertEquals((menuHeight - iconHeight) / 2, params(icon).y);
        // At the bottom, y is kept at height - menuHeight / 2. With height 800 and menuHeight 200,
        // that is 700, and x goes to the right edge.
        drag(icon, 170, height);
        assertEquals(windowManager.getDefaultDisplay().getWidth(), params(icon).x);
        assertEquals(height - menuHeight / 2, params(icon).y);
    }

    @Test
    public void popupOpensOnTheSideAwayFromTheIconsEdge() {
        FloatMenuIcon icon = shown(true);
        View popup = open(icon);
        // With the icon at the left edge, the popup is anchored top-left and offset by the icon's
        // width, so it opens just to the icon's right with the left arrow visible.
        assertEquals(Gravity.TOP | Gravity.LEFT, params(popup).gravity);
        assertEquals(icon.getViewWidth(), params(popup).x);
        assertEquals(View.VISIBLE, view(popup, "sogou_game_sdk_iv_arrow_left").getVisibility());
        int top = params(icon).y;
        // Vertically the popup covers the icon's whole height.
        assertTrue(params(popup).y <= top && params(popup).y + popup.getHeight() >= top + icon.getViewHeight());
        tap(icon);
        waitFor(() -> popup() == null);

        // After the drag the icon snaps to the right edge, so the popup mirrors: it is anchored
        // top-right, offset by the icon's width, and only the right arrow shows.
        drag(icon, 250, 200);
        popup = open(icon);
        assertEquals(Gravity.TOP | Gravity.RIGHT, params(popup).gravity);
        assertEquals(icon.getViewWidth(), params(popup).x);
        assertEquals(View.VISIBLE, view(popup, "sogou_game_sdk_iv_arrow_right").getVisibility());
        assertEquals(View.GONE, view(popup, "sogou_game_sdk_iv_arrow_left").getVisibility());
    }
}
