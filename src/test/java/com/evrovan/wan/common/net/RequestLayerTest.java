/*
 * Tests the JSON request layer by sending real lottery and config transactions to the local
 * ApiServer and recording what reaches the callback. The shared HttpCallback stores "success:code"
 * or "failure:code:msg" in an AtomicReference and keeps the data argument. Replies arrive on
 * another thread, so each test polls that reference with waitFor. Routes are replaced per test and
 * reset in tearDown, and one test points sdk.server.root at a closed port and puts it back in
 * finally.
 */
package com.evrovan.wan.common.net;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.http.transcation.LotteryContactTranscation;
import com.evrovan.singlegame.sdk.http.transcation.LotteryGetTranscation;
import com.evrovan.singlegame.sdk.http.transcation.LotteryLuckyTranscation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import stubs.ApiServer;

/** BaseJsonTransaction2's success rule and error path, through real transactions on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Atomic so the test thread sees what the callback thread set; null means no reply has arrived
     * yet.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    /**
     * Written before result.set, so once waitFor sees a result, this value is visible too through
     * the AtomicReference's memory ordering.
     */
    private Object data;

    private final HttpCallback callback = new HttpCallback() {
        @Override
        public void onSuccess(int code, String msg, Object d) {
            data = d;
            result.set("success:" + code);
        }

        @Override
        public void onFailure(int code, String msg, Object d) {
            data = d;
            result.set("failure:" + code + ":" + msg);
        }
    };

    @After
    public void tearDown() {
        // Without this, a route replaced by one test would keep answering later tests.
        server().reset();
    }

    @Test
    public void errorCodeReachesOnFailureWithServerTime() {
        Application app = startPlatform();
        // An error object makes the transaction fail with its code and message, and the top-level
        // time value is passed on as the data.
        server().route("/api/dj/lottery/lucky",
                call -> "{\"error\":{\"code\":12,\"message\":\"used\"},\"time\":1700000000000}");

        new LotteryLuckyTranscation(app, callback, 7).post();
        waitFor(() -> result.get() != null);

        assertEquals("failure:12:used", result.get());
        // The time arrives as a boxed Long, hence the L literal for assertEquals(Object, Object).
        assertEquals(1700000000000L, data);
        // live-server.example was rewritten to the stand-in; POST params went as a form
        ApiServer.Call call = server().lastCall("/api/dj/lottery/lucky");
        assertEquals("POST", call.method);
        assertEquals("7", call.param("id"));
    }

    @Test
    public void replyWithoutErrorReachesOnSuccess() {
        Application app = startPlatform();
        // A reply without an error object counts as success with code 0, and result.lottery is
        // parsed into a LotteryBean.
        server().route("/api/dj/v1/lottery/get", call -> "{\"result\":{\"lottery\":{\"id\":5}}}");

        new LotteryGetTranscation(app, callback).get();
        waitFor(() -> result.get() != null);

        assertEquals("success:0", result.get());
        assertEquals(5, ((LotteryBean) data).id);
        // GET params went in the query string, kept by the server setting's rewrite
        ApiServer.Call call = server().lastCall("/api/dj/v1/lottery/get");
        assertEquals("GET", call.method);
        // The test passes no gid or source, so these values must come from the setup done by
        // startPlatform.
        assertEquals("1001", call.param("gid"));
        assertEquals("testchannel", call.param("source"));
    }

    @Test
    public void productionRequestsUseHttpsAndTheServerSettingStillReachesTheStandIn() {
        Application app = startPlatform();
        // A plain string result with no error object is enough for success.
        server().route("/api/dj/lottery/contentInfo", call -> "{\"result\":\"ok\"}");

        LotteryContactTranscation contact = new LotteryContactTranscation(app, callback, "3", "13800000000");
        contact.post();
        waitFor(() -> result.get() != null);
        assertEquals("success:0", result.get());
        // The transaction's url field keeps the https production address even though the request
        // was answered by the local server.
        assertEquals("https://gamesdk.example/api/dj/lottery/contentInfo", contact.url);
        assertEquals("13800000000", server().lastCall("/api/dj/lottery/contentInfo").param("phone"));

        // Cleared so the wait below sees only the second reply.
        result.set(null);
        // CommonJsonTransaction gets its callback through the wrapper's getHttpCallback and is
        // given a path without a host.
        CommonJsonTransaction common = new CommonJsonTransaction("/api/dj/v1/app/config", new HttpCallbcakWrapper() {
            @Override
            public HttpCallback getHttpCallback() {
                return callback;
            }
        });
        common.get();
        waitFor(() -> result.get() != null);
        assertEquals("success:0", result.get());
        // getUrl includes the query string, so only its prefix is checked.
        assertTrue(common.getUrl().startsWith("https://games.example/api/dj/v1/app/config?"));
    }

    @Test
    public void unreachableServerReachesOnFailureMinusOne() throws Exception {
        Application app = startPlatform();
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Sends every request to the closed port; the finally block restores the server's root so
        // later tests are unaffected.
        System.setProperty("sdk.server.root", "http://127.0.0.1:" + closedPort);
        try {
            new LotteryGetTranscation(app, callback).get();
            waitFor(() -> result.get() != null);
        } finally {
            System.setProperty("sdk.server.root", server().root());
        }

        // A failed connection is reported as code -1, with HttpErrorUtil's message for that code.
        assertEquals("failure:-1:" + HttpErrorUtil.getErrorMsg(-1), result.get());
    }
}
