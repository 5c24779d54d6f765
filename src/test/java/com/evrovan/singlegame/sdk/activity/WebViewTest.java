/*
 * These tests open the SDK's web screens from a plain game Activity through their static
 * actionActivity calls. They check the signed URL, the cookies, how the title is cut, and the
 * JavaScript bridge H5. H5's download, pause, status, open and install calls go through
 * DownloadManager, ApkDao and started intents. setUp starts the platform for each test. tearDown
 * drops the DownloadManager singleton so that no task state carries into the next test.
 */
package com.evrovan.singlegame.sdk.activity;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.db.ApkDao;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.listener.InitCallbackListener;
import com.evrovan.singlegame.sdk.service.UserService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * This host counts as one of the SDK's own: links to it load inside the WebView.
     */
    private static final String PAGE = "https://h5.vendor.example/games.html";

    private Application app;
    /** The game's screen that opens the SDK's screens. */
    private Activity game;

    @Before
    public void setUp() {
        app = startPlatform();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DownloadManager.destory();
    }

    /** Builds the screen from the intent that actionActivity started. */
    private <T extends Activity> T open(Class<T> type) {
        // actionActivity only starts an intent. The test checks which class the intent names and
        // that the package manager resolves it, meaning the manifest declares it, and then builds
        // that screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertNotNull("declared in the manifest", intent.resolveActivityInfo(app.getPackageManager(), 0));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_agree_webview")));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_logo_text"))).getText().toString();
    }

    private static void pageTitle(Activity activity, String title) {
        WebView view = activity.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_agree_webview"));
        // Calls the chrome client as a page load would. The looper is idled because the title
        // update may be posted rather than applied at once.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back(Activity activity) {
        activity.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_back_img_button")).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A download task kept in the database, as a game that was queued before. */
    private static void stored(String appId, String packageName, int status, float progress) {
        GameBean bean = new GameBean();
        bean.appId = appId;
        bean.packageName = packageName;
        DownloadTask task = new DownloadTask(bean);
        task.status = status;
        task.progress = progress;
        ApkDao.getInstance().insertDownLoadTask(task);
        // Dropping the manager after the insert means the next getInstance() builds one after the
        // task is already in the database. pauseDl, openApp and installApk then find it by appId.
        DownloadManager.destory();
    }

    private static SogouWebViewActivity.H5 h5(Activity activity) {
        // The bridge object is registered with the WebView under the name "android".
        return (SogouWebViewActivity.H5) web(activity).getJavascriptInterface("android");
    }

    /** Logs the device in, so that it has a device id and a uid from the server. */
    private void login() {
        // Only initSuccess sets the flag, so a failed login ends in waitFor's ten-second timeout.
        AtomicBoolean logged = new AtomicBoolean();
        UserService.getInstance().login(app, new InitCallbackListener() {
            public void initSuccess() {
                logged.set(true);
            }

            public void initFail(int code, String msg) {
            }
        });
        waitFor(logged::get);
    }

    private SogouWebViewActivity openPage() {
        SogouWebViewActivity.actionActivity(game, PAGE);
        return open(SogouWebViewActivity.class);
    }

    @Test
    public void webViewLoadsSignedPageWithCookiesAndTitleAndBackCloses() {
        login();
        String deviceId = GameUtil.getSingleGameDeviceInfo(app).getDeviceid();
        String uid = GameUtil.getSingleGameDeviceInfo(app).getUid();

        // This form sets the title "Games" and adds from=float to the query.
        SogouWebViewActivity.actionActivity(game, PAGE, "Games", "float");
        SogouWebViewActivity activity = open(SogouWebViewActivity.class);

        String url = web(activity).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        assertTrue(url.startsWith(PAGE + "?"));
        assertEquals("testchannel", uri.getQueryParameter("source"));
        assertEquals("1001", uri.getQueryParameter("gid"));
        // source carries the channel and gid the app id that startPlatform passed in.
        assertEquals("2", uri.getQueryParameter("sdk_version"));
        assertEquals("float", uri.getQueryParameter("from"));

        String cookies = CookieManager.getInstance().getCookie(url);
        // The token is the MD5 of the three cookie pairs joined with '&', followed directly by the
        // key. For device d and uid u, the hashed text is
        // "SGSY_DEVICE_ID=d&SGSY_DJSDK_GID=1001&SGSY_DJSDK_UID=utest-key".
        String token = HttpUtils.getMD5(("SGSY_DEVICE_ID=" + deviceId + "&SGSY_DJSDK_GID=1001&SGSY_DJSDK_UID=" + uid
                + "test-key").getBytes(StandardCharsets.UTF_8));
        for (String cookie : new String[] {"SGSY_DEVICE_ID=" + deviceId, "SGSY_DJSDK_GID=1001",
                "SGSY_DJSDK_UID=" + uid, "SGSY_DJSDK_TOKEN=" + token}) {
            // The check uses contains rather than equality because getCookie returns every cookie
            // for the URL in one string.
            assertTrue(cookies, cookies.contains(cookie));
        }

        assertEquals("Games", title(activity));
        pageTitle(activity, "Hello Games World");
        // In portrait, the 17-character page title is cut to its first 9 characters plus "...".
        // The 10-character title below is kept whole.
        assertEquals("Hello Gam...", title(activity));
        back(activity);
    }

    @Test
    public void everyFormOpensAndThePageTitleIsCutOnlyInPortrait() {
        // With true, the given title "Fixed" stays even after the page reports its own.
        SogouWebViewActivity.actionActivity(game, PAGE, "Fixed", true);
        SogouWebViewActivity fixed = open(SogouWebViewActivity.class);
        pageTitle(fixed, "Page");
        assertEquals("Fixed", title(fixed));

        SogouWebViewActivity.actionActivity(game, PAGE, "Given");
        SogouWebViewActivity given = open(SogouWebViewActivity.class);
        assertEquals("Given", title(given));
        pageTitle(given, "0123456789");
        assertEquals("0123456789", title(given));
        pageTitle(given, "");
        // An empty page title does not blank the bar: the given title is replaced by a fixed
        // default text.
        assertEquals("搜狗游戏", title(given));

        // After the switch to landscape, long titles are not cut. The URL-only form adds no from
        // parameter.
        RuntimeEnvironment.setQualifiers("+land");
        SogouWebViewActivity plain = openPage();
        assertNull(Uri.parse(web(plain).getLastLoadedUrl()).getQueryParameter("from"));
        pageTitle(plain, "Hello Games World");
        assertEquals("Hello Games World", title(plain));
    }

    @Test
    public void downloadQueuesTheGameAndTellsThePage() {
        SogouWebViewActivity activity = openPage();
        // The apk URL is on the ApiServer root, which the bridge accepts. The same call with an
        // outside host below queues nothing.
        h5(activity).download("3001", "Web Game", "", "puzzle", "8K", "com.example.webgame",
                server().root() + "/files/starminer.apk");

        // When the download finishes, the page is told status 261 for app 3001. Until then the
        // last loaded URL is still the page itself.
        waitFor(() -> "javascript:updateDlStatus('261','3001')".equals(web(activity).getLastLoadedUrl()));
        // The file is saved as SAVE_APK + appId + ".apk" and holds 300 × 1024 = 307200 bytes.
        assertEquals(300 * 1024, new File(Constants.SAVE_APK + "3001.apk").length());
        assertEquals("100.0", h5(activity).getDownloadProgress("3001"));
        // An appId with no task reads as "0.0" rather than failing.
        assertEquals("0.0", h5(activity).getDownloadProgress("3999"));
    }

    @Test
    public void outsideLinksOpenInTheBrowserAndTheBridgeDownloadsOnlyFromTheSdksHosts() {
        SogouWebViewActivity activity = openPage();
        WebView view = activity.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_agree_webview"));
        String own = "https://h5.vendor.example/detail.html";
        // Both links return true. The own-host link is loaded in the WebView, while the outside
        // one leaves the last URL unchanged and starts ACTION_VIEW.
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, own));
        assertEquals(own, web(activity).getLastLoadedUrl());

        String outside = "https://www.outside.test/news.html";
        assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, outside));
        assertEquals(own, web(activity).getLastLoadedUrl());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());

        h5(activity).download("3002", "Other Game", "", "puzzle", "8K", "com.example.other",
                "https://www.outside.test/other.apk");
        assertNull(DownloadManager.getInstance().getTaskByAppId("3002"));
    }

    @Test
    public void initDlStatusGivesEachGamesStatusAndProgress() throws Exception {
        stored("4002", "com.example.paused", DownloadTask.STATUS_DOWNLOAD_PAUSED, 40);
        stored("4003", "com.example.file", DownloadTask.STATUS_DOWNLOADED, 100);
        stored("4004", "com.example.installed", DownloadTask.STATUS_DOWNLOADED, 100);
        stored("4005", "com.example.gone", DownloadTask.STATUS_DOWNLOADED, 100);
        // The file is left empty; only its existence matters to initDlStatus.
        new FileOutputStream(Constants.SAVE_APK + "4003.apk").close();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);

        SogouWebViewActivity.H5 h5 = h5(openPage());
        // Entries read appId:status:progress and are joined by ';'. Paused 4002 shows 259 with
        // 40.0. Downloaded 4003 with its file present shows 6. Installed 4004 shows 7. 4005 has
        // neither file nor package, so it reads 0:0 like the unknown 4001.
        assertEquals("4001:0:0;4002:259:40.0;4003:6:100.0;4004:7:100.0;4005:0:0",
                h5.initDlStatus("4001,4002,4003,4004,4005"));
        // An empty id list gives null, not an empty string.
        assertNull(h5.initDlStatus(""));
    }

    @Test
    public void pauseDlPausesTheGameAndTellsThePage() {
        stored("5001", "com.example.waiting", DownloadTask.STATUS_DOWNLOAD_WAITING, 10);
        SogouWebViewActivity activity = openPage();

        h5(activity).pauseDl("5001");
        // The page update is posted, so the looper is idled before the last URL is read. 259 is
        // the status the page receives for a paused task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadTask.STATUS_DOWNLOAD_PAUSED, DownloadManager.getInstance().getTaskByAppId("5001").status);
        assertEquals("javascript:updateDlStatus('259','5001')", web(activity).getLastLoadedUrl());
    }

    @Test
    public void openAppStartsTheGamesLauncher() {
        stored("6001", "com.example.launch", DownloadTask.STATUS_DOWNLOADED, 100);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launch";
        launcher.activityInfo.name = "com.example.launch.Main";
        // The resolve entry matches the launcher intent for that package. openApp finds the
        // package through the stored task for 6001.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.launch"), launcher);
        SogouWebViewActivity activity = openPage();

        h5(activity).openApp("6001");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.launch.Main", started.getComponent().getClassName());
    }

    @Test
    public void installApkStartsAnInstallIntentForTheFile() {
        stored("7001", "com.example.install", DownloadTask.STATUS_DOWNLOADED, 100);
        SogouWebViewActivity activity = openPage();

        h5(activity).installApk("7001");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // The install intent points at the same path download wrote to: SAVE_APK + appId + ".apk".
        assertEquals(Constants.SAVE_APK + "7001.apk", started.getData().getPath());
    }

    @Test
    public void agreementOpensWithItsTitleAndPageAndBackCloses() {
        SogouAgreeActivity.actionActivity(game);
        SogouAgreeActivity activity = open(SogouAgreeActivity.class);
        // The agreement screen's title comes from a string resource, not from the page.
        assertEquals(app.getString(GameUtil.getStringIdByName(app, "sogou_game_sdk_reg_agree_protocol")), title(activity));
        assertEquals("https://account.vendor.example/static/agreement.html", web(activity).getLastLoadedUrl());
        back(activity);
    }
}
