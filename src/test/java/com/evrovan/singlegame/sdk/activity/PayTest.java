/*
 * These tests open SogouPayActivity through its static pay(...) call against ApiServer, with
 * PayTask and WechatPayPlugin answering as each test sets them. They check the fragment and tabs
 * shown, the order posted to the server, the text the listener records, and the toasts. loggedIn()
 * must run first wherever a uid is needed. open() clears the shared result, and waitFor then polls
 * it, so each check sees only the callback of the screen it just opened. Helpers such as view and
 * tab always read from the most recently opened activity.
 */
package com.evrovan.singlegame.sdk.activity;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrovan.singlegame.sdk.fragment.AlipayFragment;
import com.evrovan.singlegame.sdk.fragment.PayNormalFragment;
import com.evrovan.singlegame.sdk.fragment.PayResult;
import com.evrovan.singlegame.sdk.fragment.WXpayFragment;
import com.evrovan.singlegame.sdk.listener.InitCallbackListener;
import com.evrovan.singlegame.sdk.listener.PayCallbackListener;
import com.evrovan.singlegame.sdk.service.UserService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final String ALIPAY = "/api/dj/v1/payment/alipay";
    private static final String WEIXIN = "/api/dj/v1/payment/weixin";

    /**
     * Holds the text of the callbacks since the last open: "success:channel:orderId:appData:sum"
     * or "fail:code:orderId:appData". An empty value means no callback has arrived yet.
     */
    private final StringBuilder result = new StringBuilder();
    private final PayCallbackListener listener = new PayCallbackListener() {
        @Override
        public void paySuccess(int payChannel, String orderId, String appData, int paySum) {
            result.append("success:" + payChannel + ":" + orderId + ":" + appData + ":" + paySum);
        }

        @Override
        public void payFail(int code, String orderId, String appData) {
            result.append("fail:" + code + ":" + orderId + ":" + appData);
        }
    };
    /**
     * Replaced by every open(...). fragment(), view() and tab() always read from this screen.
     */
    private SogouPayActivity activity;

    @After
    public void tearDown() {
        // Puts both payment answers back to the ones the tests expect to end in payFail, and
        // clears the server's recorded calls. A test that switched to a paying answer therefore
        // does not carry it into the next test.
        PayTask.answerForTests("6001");
        WechatPayPlugin.answerForTests("02");
        server().reset();
    }

    /** Starts the platform and logs the device in, as a game does before paying. */
    private static Application loggedIn() {
        Application app = startPlatform();
        // A one-element array gives the anonymous listener a mutable flag. Both callbacks set it,
        // so a failed login still returns, just without a uid.
        final boolean[] done = {false};
        UserService.getInstance().login(app, new InitCallbackListener() {
            @Override
            public void initSuccess() {
                done[0] = true;
            }

            @Override
            public void initFail(int code, String msg) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return app;
    }

    /** pay(...) as a game calls it, less the options left out, then the activity its intent starts. */
    private SogouPayActivity open(Application app, int amount, boolean editable, String... leftOut) {
        Map<String, Object> options = new HashMap<>();
        options.put("amount", amount);
        options.put("rate", 10);
        options.put("currency", "金币");
        options.put("productName", "钻石");
        options.put("appData", "game-data");
        // Removing from keySet() removes the entries from the map itself. For example, leaving out
        // "productName" posts an order without that key.
        options.keySet().removeAll(Arrays.asList(leftOut));
        // Cleared before pay so that a callback from an earlier screen cannot satisfy the waits
        // that follow.
        result.setLength(0);
        SogouPayActivity.pay(app, options, listener, editable);
        // pay(...) only starts an intent. The test takes that intent and builds the activity
        // itself, with setup() running it through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(SogouPayActivity.class, intent).setup().get();
        return activity;
    }

    private PayNormalFragment fragment() {
        // The cast needs whichever fragment sits in the frame, Alipay or WX, to be a
        // PayNormalFragment.
        return (PayNormalFragment) activity.getSupportFragmentManager()
                .findFragmentById(GameUtil.getResIdByName(activity, "sogou_game_sdk_pay_myframe"));
    }

    /**
     * The unchecked cast lets the caller's variable type choose the view type. A wrong type fails
     * at the call site with ClassCastException.
     */
    private <T> T view(String name) {
        return (T) fragment().getView().findViewById(GameUtil.getResIdByName(activity, name));
    }

    private TextView tab(String name) {
        // Looks in the whole activity rather than the fragment, because the channel tabs and the
        // back button sit outside the frame.
        return activity.findViewById(GameUtil.getResIdByName(activity, name));
    }

    private int color(String name) {
        return activity.getResources().getColor(GameUtil.getColorIdByName(activity, name));
    }

    private void clickPay() {
        ((TextView) view("sogou_game_sdk_pay_ok")).performClick();
    }

    private static long count(String path) {
        // Counts every recorded call to the path. Tests take the count before an action and wait
        // for it to grow.
        return server().calls().stream().filter(c -> c.path.equals(path)).count();
    }

    private ApiServer.Call order(String path, long before) {
        // Waits for at least one new call, then returns the latest one. If two calls arrived, the
        // earlier one is skipped.
        waitFor(() -> count(path) > before);
        return server().lastCall(path);
    }

    @Test
    public void opensOnAlipayShowsTheOrderAndSwapsTabs() {
        Application app = loggedIn();
        // A freshly started platform opens on the AlipayFragment tab.
        open(app, 6, false);
        assertTrue(fragment() instanceof AlipayFragment);
        String uid = GameUtil.getSingleGameDeviceInfo(app).getUid();
        assertEquals("用户：" + uid, ((TextView) view("sogou_game_sdk_pay_user")).getText().toString());
        assertEquals("金额：6 元", ((TextView) view("sogou_game_sdk_pay_money")).getText().toString());
        // The goods line is amount × rate: 6 × 10 = 60.
        assertEquals("商品：60 金币", ((TextView) view("sogou_game_sdk_pay_goods")).getText().toString());
        assertEquals("道具：钻石", ((TextView) view("sogou_game_sdk_pay_product")).getText().toString());
        TextView ali = tab(SogouPayActivity.LEFT_SIDE_ALI);
        TextView wx = tab(SogouPayActivity.LEFT_SIDE_WX);
        assertEquals(color("sogou_game_sdk_pay_left_side_font_color_s"), ali.getCurrentTextColor());

        // The selected tab takes the _s colour and is disabled, so it cannot be tapped again. The
        // other tab goes back to _d and is enabled.
        wx.performClick();
        assertTrue(fragment() instanceof WXpayFragment);
        assertEquals(color("sogou_game_sdk_pay_left_side_font_color_s"), wx.getCurrentTextColor());
        assertEquals(color("sogou_game_sdk_pay_left_side_font_color_d"), ali.getCurrentTextColor());
        assertTrue(ali.isEnabled());
        assertFalse(wx.isEnabled());
    }

    @Test
    public void payingRemembersTheChannelAndTheNextScreenOpensOnIt() {
        Application app = loggedIn();
        // Even with amount 0, tapping pay on the wx tab saves that channel, as the WXpayFragment
        // on the next screen shows.
        open(app, 0, false);
        tab(SogouPayActivity.LEFT_SIDE_WX).performClick();
        clickPay();
        open(app, 6, false);
        assertTrue(fragment() instanceof WXpayFragment);

        // savePayChannel reports success with true. Saving the ali channel makes the next screen
        // open on AlipayFragment again.
        assertTrue(SogouPayActivity.savePayChannel(app, SogouPayActivity.LEFT_SIDE_ALI));
        open(app, 6, false);
        assertTrue(fragment() instanceof AlipayFragment);
    }

    @Test
    public void alipayAnswersUnpaidThenPaidWhenTheTestSaysSo() {
        Application app = loggedIn();
        open(app, 6, false);
        long before = count(ALIPAY);
        clickPay();
        ApiServer.Call call = order(ALIPAY, before);
        // Amount 6 is posted as "600", that is multiplied by 100, while appData passes through
        // unchanged.
        assertEquals("600", call.param("amount"));
        assertEquals("game-data", call.param("appData"));
        waitFor(() -> result.length() > 0);
        // The order id is "ali" followed by digits, as the server returned it. Code -1 goes with
        // the cancel toast, and the screen then finishes.
        assertTrue(result.toString(), result.toString().matches("fail:-1:ali\\d+:game-data"));
        assertEquals("您取消了支付。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        PayTask.answerForTests("9000");
        // Counts earlier calls carrying module zhifu_chenggong. A success sends one more such call
        // asynchronously, which the last wait relies on.
        long pvs = server().calls().stream().filter(c -> "zhifu_chenggong".equals(c.params.get("module"))).count();
        open(app, 6, false);
        clickPay();
        waitFor(() -> result.length() > 0);
        // Channel 1 stands for the ali tab. The sum is reported as 6, not the posted 600.
        assertTrue(result.toString(), result.toString().matches("success:1:ali\\d+:game-data:6"));
        waitFor(() -> server().calls().stream().filter(c -> "zhifu_chenggong".equals(c.params.get("module"))).count() > pvs);
    }

    @Test
    public void anOrderWithoutTheOptionalProductNameIsPostedAndAnsweredUnpaid() {
        Application app = loggedIn();
        // Back empties the options an earlier screen left in SogouPayActivity's static bundle.
        open(app, 6, false).onBackPressed();
        long before = count(ALIPAY);
        open(app, 6, false, "productName");
        clickPay();
        // The option is missing from the posted parameters altogether, not sent as an empty value.
        assertFalse(order(ALIPAY, before).params.containsKey("productName"));
        waitFor(() -> result.length() > 0);
        assertTrue(result.toString(), result.toString().matches("fail:-1:ali\\d+:game-data"));
    }

    @Test
    public void wechatAnswersCancelledThenPaidAndRefusesAbove3000() {
        Application app = loggedIn();
        SogouPayActivity.savePayChannel(app, SogouPayActivity.LEFT_SIDE_WX);
        open(app, 6, false);
        clickPay();
        waitFor(() -> result.length() > 0);
        // The wx channel reports 10002 under the default answer. The pay button becomes clickable
        // again so the user can retry on the same screen.
        assertTrue(result.toString(), result.toString().matches("fail:10002:wx\\d+:game-data"));
        assertTrue(((TextView) view("sogou_game_sdk_pay_ok")).isClickable());

        WechatPayPlugin.answerForTests("00");
        open(app, 6, false);
        clickPay();
        waitFor(() -> result.length() > 0);
        // Channel 2 stands for the wx tab.
        assertTrue(result.toString(), result.toString().matches("success:2:wx\\d+:game-data:6"));

        long before = count(WEIXIN);
        // 3001 is refused before any request: a toast appears, no call goes to WEIXIN, and the
        // listener is not called, leaving result empty after open cleared it.
        open(app, 3001, false);
        clickPay();
        assertEquals("微信限制,支付金额最大不能超过3000!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, count(WEIXIN));
        assertEquals("", result.toString());
    }

    @Test
    public void noUserOrNoAmountIsRefusedAndAnEditedAmountIsCharged() {
        // With no login there is no uid. The tap is refused with a toast and nothing is posted,
        // which the count check further down also covers.
        Application app = startPlatform();
        long before = count(ALIPAY);
        open(app, 6, false);
        clickPay();
        assertEquals("用户为空", ShadowToast.getTextOfLatestToast());

        app = loggedIn();
        open(app, 0, false);
        clickPay();
        assertEquals("请输入1-100000内的金额！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, count(ALIPAY));

        // With editable true, the amount can be typed in. Typing 8 updates the money line at once
        // and posts "800".
        open(app, 6, true);
        EditText input = view("sogou_game_sdk_pay_input_other_amount");
        input.setText("8");
        assertEquals("金额：8 元", ((TextView) view("sogou_game_sdk_pay_money")).getText().toString());
        clickPay();
        assertEquals("800", order(ALIPAY, before).param("amount"));
        waitFor(() -> result.length() > 0);
        // Emptying the input falls back to the amount passed to pay. The second order therefore
        // posts 6 × 100 = "600", and the wait looks past the first call with before + 1.
        input.setText("");
        clickPay();
        assertEquals("600", order(ALIPAY, before + 1).param("amount"));
    }

    @Test
    public void backAndServerErrorsReportPayFail() {
        Application app = loggedIn();
        open(app, 6, false);
        // Back reports 10002 at once, with no order id, because no order exists yet. The back
        // image button behaves the same.
        activity.onBackPressed();
        assertEquals("fail:10002:null:game-data", result.toString());
        assertTrue(activity.isFinishing());

        open(app, 6, false);
        tab("sogou_game_sdk_back_img_button").performClick();
        assertEquals("fail:10002:null:game-data", result.toString());
        assertTrue(activity.isFinishing());

        // The 500 status from the route reaches the listener as the fail code. The order id is
        // null because no order came back.
        server().route(WEIXIN, call -> ApiServer.fail(500, "busy"));
        SogouPayActivity.savePayChannel(app, SogouPayActivity.LEFT_SIDE_WX);
        open(app, 6, false);
        clickPay();
        waitFor(() -> result.length() > 0);
        assertEquals("fail:500:null:game-data", result.toString());
        assertTrue(((TextView) view("sogou_game_sdk_pay_ok")).isClickable());

        // Fewer than 13 '&'-separated fields cannot be reordered for PayTask.
        server().route(ALIPAY, call -> "{\"code\":0,\"data\":{\"orderId\":\"o1\",\"params\":\"a=1&b=2\"}}");
        SogouPayActivity.savePayChannel(app, SogouPayActivity.LEFT_SIDE_ALI);
        open(app, 6, false);
        clickPay();
        waitFor(() -> result.length() > 0);
        // Code 2 keeps the server's order id "o1" even though the payment never started.
        assertEquals("fail:2:o1:game-data", result.toString());
        assertTrue(((TextView) view("sogou_game_sdk_pay_ok")).isClickable());

        // A success without order data.
        server().route(ALIPAY, call -> "{\"code\":0,\"msg\":\"\"}");
        open(app, 6, false);
        clickPay();
        waitFor(() -> result.length() > 0);
        assertEquals("fail:2:null:game-data", result.toString());
        assertTrue(((TextView) view("sogou_game_sdk_pay_ok")).isClickable());
    }

    @Test
    public void payResultReadsTheStatusBetweenBraces() {
        // The status is the text inside the braces after "resultStatus=", wherever that field
        // appears. Without the field the result is null.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={x=1}").getResultStatus());
        assertEquals("6001", new PayResult("memo={cancelled};resultStatus={6001};result={}").getResultStatus());
        assertNull(new PayResult("memo={};result={}").getResultStatus());
    }
}
