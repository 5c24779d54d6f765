/*
 * Robolectric tests for platform setup, device login and statistics pings, all run against the
 * stub ApiServer started by startPlatform. Server calls are counted by path before and after each
 * action, because calls from setup are already recorded. Callbacks and pings arrive
 * asynchronously, so each check waits for them. Tests that change server routes or data restore
 * them in finally blocks.
 */
package com.evrovan.singlegame.sdk;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.listener.InitCallbackListener;
import com.evrovan.singlegame.sdk.service.UserService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    /** Records how a login ended: "success" or "fail:code". */
    private static AtomicReference<String> login(Context ctx) {
        // Holds the outcome of one login. The helper waits until either callback has fired, so
        // callers read a settled value.
        AtomicReference<String> result = new AtomicReference<>();
        UserService.getInstance().login(ctx, new InitCallbackListener() {
            @Override
            public void initSuccess() {
                result.set("success");
            }

            @Override
            public void initFail(int code, String msg) {
                result.set("fail:" + code);
            }
        });
        waitFor(() -> result.get() != null);
        return result;
    }

    private static long count(String path) {
        // Counts recorded server calls for one exact path, including calls made before the test
        // began.
        return server().calls().stream().filter(c -> c.path.equals(path)).count();
    }

    @Test
    public void deviceLoginRegistersOnceThenReusesTheUid() {
        Application app = startPlatform();
        long registers = count(Constants.REGISTER);
        long records = count(Constants.RECORD);

        // The first login registers the device once and posts one record call; the uid it receives
        // is stored in the device info with this device's id.
        assertEquals("success", login(app).get());
        assertEquals(registers + 1, count(Constants.REGISTER));
        waitFor(() -> count(Constants.RECORD) == records + 1);
        String uid = GameUtil.getSingleGameDeviceInfo(app).getUid();
        assertNotNull(uid);
        assertEquals(GameUtil.getDeviceId(app), GameUtil.getSingleGameDeviceInfo(app).getDeviceid());

        // A second login reuses the stored uid: there is no new register call, and the record call
        // carries that same uid.
        assertEquals("success", login(app).get());
        assertEquals(registers + 1, count(Constants.REGISTER));
        assertEquals(uid, server().lastCall(Constants.RECORD).param("uid"));
    }

    @Test
    public void deviceLoginFailsOnlineAndSucceedsOffline() {
        Application app = startPlatform();
        // Every register call now fails with 500, so login ends in initFail with the
        // REGISTE_DEVICE code and shows a login-failure toast.
        server().route(Constants.REGISTER, call -> ApiServer.fail(500, "busy"));
        try {
            assertEquals("fail:" + Constants.ErrorCode.REGISTE_DEVICE, login(app).get());
            assertEquals("login failure", ShadowToast.getTextOfLatestToast());

            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the same login succeeds even though register still fails.
            shadowOf(cm).setActiveNetworkInfo(null);
            assertEquals("success", login(app).get());
        } finally {
            server().reset();
        }
    }

    @Test
    public void platformSetupKeepsTheGameConfigAndTheServersHideChannels() {
        JsonObject menus = server().data().getAsJsonObject("menus");
        // The server's hideChannel value "2,3" is split on commas into the platform's hide
        // channels. The finally block sets it back to empty so later tests show the menu.
        menus.addProperty("hideChannel", "2,3");
        try {
            startPlatform();
            SogouGamePlatform platform = SogouGamePlatform.getInstance();
            waitFor(() -> platform.getHideChannels() != null);
            assertArrayEquals(new String[] {"2", "3"}, platform.getHideChannels());
            // Setup keeps the game config values given to startPlatform (gid 1001, key and name)
            // and the source id "testchannel".
            assertEquals(1001, platform.getGameConfig().gid);
            assertEquals("test-key", platform.getGameConfig().appKey);
            assertEquals("Game SDK", platform.getGameConfig().gameName);
            assertEquals("testchannel", GameUtil.getSourceId());
            assertEquals(Constants.SOGOU_PV_SERVER, Constants.PV_STATISTICS_SERVER);

            platform.clearHideChannels();
            assertNull(platform.getHideChannels());
        } finally {
            menus.addProperty("hideChannel", "");
        }
    }

    @Test
    public void statisticsPingCarriesTheGameAndDevice() {
        Application app = startPlatform();
        // Sends one statistics ping with pcode quit and module quit_q; the null first argument is
        // passed as it stands.
        new PvTranscation(null, app, "quit", "quit_q").get();
        // Other pings may arrive first, so the test waits until the latest /pv.gif call carries
        // this module.
        waitFor(() -> server().lastCall("/pv.gif") != null
                && "quit_q".equals(server().lastCall("/pv.gif").param("module")));
        ApiServer.Call call = server().lastCall("/pv.gif");
        assertEquals("quit", call.param("pcode"));
        assertEquals("1001", call.param("gid"));
        assertEquals(GameUtil.getDeviceId(app), call.param("deviceid"));
        assertEquals("testchannel", call.param("source"));
        // time holds digits only.
        assertTrue(call.param("time").matches("\\d+"));
    }
}
