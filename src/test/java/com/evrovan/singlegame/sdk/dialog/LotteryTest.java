/*
 * These tests run the lottery against ApiServer's shared data. HttpManager asks about eligibility
 * and draws, CommonDialog shows LotteryDialog with its prize table, history tab and rule dialog,
 * and results appear in gift, thing or empty dialogs. onlyWins edits the server's prize data in
 * place, so setUp keeps a deep copy and tearDown puts it back. The spin is timed on the main
 * looper, so drawInDialog advances the looper's clock until the result dialog appears. Calls and
 * page-view modules recorded by the server show whether a draw or report was sent.
 */
package com.evrovan.singlegame.sdk.dialog;

import static com.evrovan.singlegame.sdk.TestSupport.server;
import static com.evrovan.singlegame.sdk.TestSupport.startPlatform;
import static com.evrovan.singlegame.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.bean.LotteryEventBean;
import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.http.transcation.HttpManager;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.TimestampUtils;
import com.evrovan.wan.common.net.HttpCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The lottery against the stand-in server: eligibility, the dialog, draws, history, rule. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    /**
     * The draw endpoint. Counting calls to it shows whether a tap actually drew.
     */
    private static final String LUCKY = "/api/dj/lottery/lucky";
    private Activity activity;
    private JsonArray prizes;

    @Before
    public void setUp() {
        startPlatform();
        server().reset();
        // A deep copy is needed because onlyWins mutates these objects. A plain reference would
        // restore the edited rates.
        prizes = server().data().getAsJsonArray("prizes").deepCopy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // add replaces the existing "prizes" member, putting back the rates as they were before
        // any onlyWins.
        server().data().add("prizes", prizes);
        server().reset();
    }

    /** Makes the stand-in's draw land on one product, by giving every other product no chance. */
    private static void onlyWins(int productId) {
        for (JsonElement prize : server().data().getAsJsonArray("prizes")) {
            JsonObject object = prize.getAsJsonObject();
            // Gives the chosen product rate 1 and every other product rate 0. For example,
            // onlyWins(307) leaves 307 as the only product that can be drawn.
            object.addProperty("productRate", object.get("productId").getAsInt() == productId ? 1 : 0);
        }
    }

    private static long calls(String path) {
        return server().calls().stream().filter(c -> c.path.equals(path)).count();
    }

    private static long pvs(String module) {
        return server().calls().stream().filter(c -> module.equals(c.params.get("module"))).count();
    }

    private ViewGroup tabs(Dialog dialog) {
        // The tab strip's first child holds the tabs: child 0 is the prize table and child 1 the
        // history.
        return (ViewGroup) ((ViewGroup) view(dialog, "sogou_game_sdk_prize_tab")).getChildAt(0);
    }

    private <T extends View> T view(Dialog dialog, String name) {
        return dialog.findViewById(GameUtil.getResIdByName(activity, name));
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    private LotteryBean lotteryBean() {
        AtomicReference<Object> data = new AtomicReference<>();
        // The callback stores either the bean or a failure code. If the call failed, the cast
        // below throws, because the stored value is an Integer.
        HttpManager.getLotteryId(activity, new Callback(data));
        waitFor(() -> data.get() != null);
        return (LotteryBean) data.get();
    }

    /** Draws once outside the dialog, as another screen of the game would. */
    private void drawOutside() {
        AtomicReference<Object> data = new AtomicReference<>();
        // Uses lottery id 7, the id the eligibility call returns. The draw counts against the
        // day's allowance and adds a row to the history.
        HttpManager.runLottery(activity, new Callback(data), 7);
        waitFor(() -> data.get() != null);
    }

    private LotteryDialog open(LotteryDialog.DismissListener listener) {
        CommonDialog.showLotteryDialog(activity, lotteryBean(), listener);
        LotteryDialog dialog = (LotteryDialog) ShadowDialog.getLatestDialog();
        // Cell 8's text is filled last, once the detail request has placed all eight products.
        waitFor(() -> text(dialog, "sogou_game_sdk_prize_table_tv_8").length() > 0);
        return dialog;
    }

    /** Runs the clock and the spin until the draw shows a new dialog. */
    private Dialog drawInDialog(LotteryDialog dialog) {
        // Taken before the tap. The draw is over when a different dialog becomes the latest one.
        Dialog before = ShadowDialog.getLatestDialog();
        view(dialog, "sogou_game_sdk_prize_table_run").performClick();
        waitFor(() -> {
            // Each round adds 250 ms to waitFor's own 20 ms, so the spin's timers fire quickly. If
            // no new dialog ever appears, the call times out after ten seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ShadowDialog.getLatestDialog() != before;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The table's cells, 1 for enabled and 0 for the disabled (highlighted) one. */
    private String cells(Dialog dialog) {
        StringBuilder cells = new StringBuilder();
        // For example, "11111101" means cell 7 is the disabled cell, the one the spin stopped on.
        for (int i = 1; i <= 8; i++) {
            cells.append(view(dialog, "sogou_game_sdk_prize_table_" + i).isEnabled() ? '1' : '0');
        }
        return cells.toString();
    }

    private ListView showHistory(LotteryDialog dialog) {
        ViewGroup tabs = tabs(dialog);
        long before = calls("/api/dj/lottery/history");
        tabs.getChildAt(1).performClick();
        // The tab click refetches history. The second wait covers the two outcomes: the empty text
        // appearing, or an adapter being set.
        waitFor(() -> calls("/api/dj/lottery/history") > before);
        waitFor(() -> view(dialog, "sogou_game_sdk_tv_empty").getVisibility() == View.VISIBLE
                || ((ListView) view(dialog, "sogou_game_sdk_lv_my_prize")).getAdapter() != null);
        return view(dialog, "sogou_game_sdk_lv_my_prize");
    }

    @Test
    public void eligibilityHandsTheLotteryBeanToTheCallback() {
        LotteryBean bean = lotteryBean();
        assertTrue(bean.hasLotteryToday());
        assertEquals(7, bean.lotteryId);
    }

    @Test
    public void dialogShowsTwoTabsTheEightProductsAndAnEmptyHistory() {
        LotteryDialog dialog = open(null);
        ViewGroup tabs = tabs(dialog);
        assertEquals(2, tabs.getChildCount());
        JsonArray products = server().data().getAsJsonArray("prizes");
        for (int i = 0; i < 8; i++) {
            JsonObject product = products.get(i).getAsJsonObject();
            int type = product.get("productType").getAsInt();
            // Products fill the cells in the server's order. Pictures are shown only for
            // productType 1 or 2, load asynchronously, and are GONE for other types.
            assertEquals(product.get("productName").getAsString(), text(dialog, "sogou_game_sdk_prize_table_tv_" + (i + 1)));
            ImageView picture = view(dialog, "sogou_game_sdk_prize_table_iv_" + (i + 1));
            assertEquals(type == 1 || type == 2 ? View.VISIBLE : View.GONE, picture.getVisibility());
            if (type == 1 || type == 2) {
                waitFor(() -> picture.getDrawable() != null);
            }
        }
        showHistory(dialog);
        assertEquals("暂无~", text(dialog, "sogou_game_sdk_tv_empty"));
    }

    @Test
    public void drawStopsOnTheWonCellThenThePrizeFormSavesThePhone() {
        onlyWins(307);
        LotteryDialog dialog = open(null);
        long takepartin = pvs("lottery_takepartin");
        long draws = calls(LUCKY);
        Dialog form = drawInDialog(dialog);
        // One tap sends exactly one draw and one lottery_takepartin page view.
        assertEquals(draws + 1, calls(LUCKY));
        assertEquals(takepartin + 1, pvs("lottery_takepartin"));
        // The table stops with cell 7 highlighted, the cell that holds product 307 in this data.
        assertEquals("11111101", cells(dialog));
        assertTrue(form instanceof PrizeThingDialog);
        assertEquals("恭喜您获得：耳机", text(form, "sogou_game_sdk_tv_name"));
        ((TextView) view(form, "sogou_game_sdk_et_phone")).setText("13800000000");
        view(form, "sogou_game_sdk_dialog_btn_confirm").performClick();
        waitFor(() -> !form.isShowing());
        assertEquals("13800000000", server().lastCall("/api/dj/lottery/contentInfo").param("phone"));
        // The phone goes to contentInfo with history_id 1, the first history row on a freshly
        // reset server.
        assertEquals("1", server().lastCall("/api/dj/lottery/contentInfo").param("history_id"));
    }

    @Test
    public void codeThirteenStopsTheSpinAndShowsTheEmptyDialog() {
        // Two draws outside plus the gift won in the dialog use up the day. The dialog's next draw
        // is refused with code 13.
        drawOutside();
        drawOutside();
        LotteryDialog dialog = open(null);
        onlyWins(302);
        Dialog gift = drawInDialog(dialog);
        assertTrue(String.valueOf(gift), gift instanceof PrizeGiftDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // The earlier win in this dialog must not come back once the spin stops.
        Dialog empty = drawInDialog(dialog);
        assertTrue(empty instanceof PrizeEmptyDialog);
        assertEquals("您今天的抽奖次数已用完，\n请明天再来", text(empty, "sogou_game_sdk_tv_lottery_result_empty"));
        assertEquals("您当前没有抽奖资格", ShadowToast.getTextOfLatestToast());
        // All cells enabled again means the spin ended without highlighting a cell for the refused
        // draw.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return cells(dialog).equals("11111111");
        });
        // Two more seconds of looper time must not bring up another dialog over the empty one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(empty, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSecondTapWhileTheTableSpinsDrawsNothing() {
        onlyWins(307);
        LotteryDialog dialog = open(null);
        long draws = calls(LUCKY);
        // This first tap starts the spin. The tap inside drawInDialog happens while the table is
        // spinning, yet only one draw reaches the server.
        view(dialog, "sogou_game_sdk_prize_table_run").performClick();
        Dialog form = drawInDialog(dialog);
        assertTrue(form instanceof PrizeThingDialog);
        assertEquals(draws + 1, calls(LUCKY));
        assertEquals("11111101", cells(dialog));
    }

    @Test
    public void aDrawAfterTheTableFailedToLoadStopsAndShowsThePrize() {
        // The table fails to load, so the won product matches no cell. The draw still shows the
        // prize form, with a toast and no cell highlighted.
        server().route("/api/dj/lottery/detail", call -> "{\"error\":{\"code\":500,\"message\":\"busy\"}}");
        onlyWins(307);
        long details = calls("/api/dj/lottery/detail");
        CommonDialog.showLotteryDialog(activity, lotteryBean(), null);
        LotteryDialog dialog = (LotteryDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> calls("/api/dj/lottery/detail") > details);
        Dialog form = drawInDialog(dialog);
        assertEquals("抽奖系统出错,中奖产品不匹配", ShadowToast.getTextOfLatestToast());
        assertTrue(form instanceof PrizeThingDialog);
        assertEquals("11111111", cells(dialog));
    }

    @Test
    public void withoutNetworkTheDrawSendsNothing() {
        LotteryDialog dialog = open(null);
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap is refused with a toast before anything is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        long draws = calls(LUCKY);
        view(dialog, "sogou_game_sdk_prize_table_run").performClick();
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(draws, calls(LUCKY));
    }

    @Test
    public void historyRowsCopyTheCodeAndTakeAPhone() {
        onlyWins(302);
        drawOutside();
        onlyWins(303);
        drawOutside();
        LotteryDialog dialog = open(null);
        ListView list = showHistory(dialog);
        // Row 0 holds the gift from product 302, and row 1 the thing from product 303, which still
        // has no phone.
        View gift = list.getAdapter().getView(0, null, list);
        View thing = list.getAdapter().getView(1, null, list);
        String code = ((TextView) gift.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_tv_product_desc"))).getText().toString();
        gift.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_action_btn")).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TextView desc = thing.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_tv_product_desc"));
        View action = thing.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_action_btn"));
        assertEquals("未填写手机号码", desc.getText().toString());
        action.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof PrizeThingDialog);
        ((TextView) view(form, "sogou_game_sdk_et_phone")).setText("13900000000");
        view(form, "sogou_game_sdk_dialog_btn_confirm").performClick();
        waitFor(() -> !form.isShowing());
        assertEquals("13900000000", desc.getText().toString());
        // Saving the phone rewrites the row and hides its button. INVISIBLE keeps the button's
        // space in the layout.
        assertEquals(View.INVISIBLE, action.getVisibility());
        // A freshly built row shows the same values, so the adapter's data was updated, not just
        // the old view.
        View redrawn = list.getAdapter().getView(1, null, list);
        assertEquals("13900000000", ((TextView) redrawn.findViewById(
                GameUtil.getResIdByName(activity, "sogou_game_sdk_tv_product_desc"))).getText().toString());
        assertEquals(View.INVISIBLE, redrawn.findViewById(GameUtil.getResIdByName(activity, "sogou_game_sdk_action_btn")).getVisibility());
        assertEquals("2", server().lastCall("/api/dj/lottery/contentInfo").param("history_id"));

        ViewGroup tabs = tabs(dialog);
        // Leaving the tab and coming back refetches history, so the phone must now come from the
        // server.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(
                GameUtil.getResIdByName(activity, "sogou_game_sdk_tv_product_desc"))).getText().toString().equals("13900000000"));
    }

    @Test
    public void ruleShowsTheEventDatesAndTheDailyWindow() {
        LotteryBean bean = lotteryBean();
        LotteryDialog dialog = open(null);
        view(dialog, "sogou_game_sdk_tv_rule").performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof RuleDialog);
        // The date range is both times formatted by TimestampUtils and joined with "--". The
        // second line shows the text for a lottery with no daily window set.
        assertEquals(TimestampUtils.getTimeString(bean.beginTime) + "--" + TimestampUtils.getTimeString(bean.endTime),
                text(rule, "sogou_game_sdk_rule_time"));
        assertEquals("全天开启", text(rule, "sogou_game_sdk_rule_timescope"));
    }

    @Test
    public void closingTheDialogTellsTheDismissListener() {
        AtomicBoolean told = new AtomicBoolean();
        LotteryDialog dialog = open(() -> told.set(true));
        view(dialog, "sogou_game_sdk_back_img_button").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(told.get());
    }

    @Test
    public void resultDialogFollowsTheProductType() {
        LotteryBean lottery = new LotteryBean();
        lottery.lotteryId = 7;
        LotteryItemBean item = new LotteryItemBean();
        item.itemValue = "ABCD1234";
        GameBean game = new GameBean();
        game.packageName = "com.example.starminer";
        PackageInfo installed = new PackageInfo();
        installed.packageName = game.packageName;
        shadowOf(activity.getPackageManager()).installPackage(installed);

        Dialog before = ShadowDialog.getLatestDialog();
        // With no product, nothing is shown and no toast is checked.
        CommonDialog.showLotteryResultDialog(activity, lottery, null, item, "1", game, null);
        assertEquals(before, ShadowDialog.getLatestDialog());

        long lucky = pvs("lottery_lucky");
        CommonDialog.showLotteryResultDialog(activity, lottery, product(1, "新手礼包"), item, "1", game, null);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertTrue(gift instanceof PrizeGiftDialog);
        assertEquals("恭喜您获得：新手礼包", text(gift, "sogou_game_sdk_tv_name"));
        assertEquals("ABCD1234", text(gift, "sogou_game_sdk_tv_value"));
        // The button reads "打开" because the game's package is installed. For an uninstalled
        // package, further down, it reads "下载".
        assertEquals("打开", text(gift, "sogou_game_sdk_recomgame_btn"));
        view(gift, "sogou_game_sdk_dialog_btn_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABCD1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the item value on the clipboard and sends one lottery_lucky page view
        // asynchronously.
        waitFor(() -> pvs("lottery_lucky") == lucky + 1);

        game.packageName = "com.example.tilequest";
        // The gift dialog accepts a null lottery bean.
        CommonDialog.showLotteryResultDialog(activity, null, product(1, "金币礼包"), item, "1", game, null);
        assertEquals("下载", text(ShadowDialog.getLatestDialog(), "sogou_game_sdk_recomgame_btn"));

        CommonDialog.showLotteryResultDialog(activity, lottery, product(2, "耳机"), item, "1", null, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrizeThingDialog);
        // Types 0 and 9 both lead to the empty dialog. Type 5 shows no dialog and only a toast.
        for (int type : new int[] {0, 9}) {
            CommonDialog.showLotteryResultDialog(activity, lottery, product(type, "谢谢参与"), item, "1", null, null);
            assertTrue(ShadowDialog.getLatestDialog() instanceof PrizeEmptyDialog);
        }
        before = ShadowDialog.getLatestDialog();
        CommonDialog.showLotteryResultDialog(activity, lottery, product(5, "?"), item, "1", null, null);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("抽奖系统出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyDialogTextFollowsTheCodeTheDatesAndTheLastDay() {
        long day = 24 * 3600 * 1000L;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 3);
        long now = today.getTimeInMillis();
        LotteryEventBean event = new LotteryEventBean();
        // The event runs from two days before to two days after now, where now is today at hour 3.
        event.eventStartTime = now - 2 * day;
        event.eventEndTime = now + 2 * day;
        LotteryBean lottery = new LotteryBean();

        // Code 12 with now three days in, past the event's end, shows the ended text whatever
        // timeScope holds.
        assertEquals("本次抽奖活动已结束，\n过段时间再来看看吧", emptyText(12, now + 3 * day, lottery, event));
        lottery.timeScope = "10:00-12:00";
        // Inside the event, code 12 shows the daily window. With an empty window it shows an error
        // text instead.
        assertEquals("抽奖时间段为：\n10:00-12:00", emptyText(12, now, lottery, event));
        lottery.timeScope = "";
        assertEquals("抽奖时间系统异常", emptyText(12, now, lottery, event));
        assertEquals("您今天的抽奖次数已用完，\n请明天再来", emptyText(13, now, lottery, event));
        // Code 13 normally says to come back tomorrow. At now + 2 days, the event's end, it says
        // to come back some time later.
        assertEquals("您今天的抽奖次数已用完，\n过段时间再来看看吧", emptyText(13, now + 2 * day, lottery, event));

        Dialog empty = ShadowDialog.getLatestDialog();
        view(empty, "sogou_game_sdk_back_img_button").performClick();
        assertFalse(empty.isShowing());
    }

    private String emptyText(int code, long now, LotteryBean lottery, LotteryEventBean event) {
        // Each call shows a new empty dialog. The text is read from whichever dialog is now the
        // latest.
        CommonDialog.showPrizeEmptyDialog(activity, code, now, lottery, event);
        return text(ShadowDialog.getLatestDialog(), "sogou_game_sdk_tv_lottery_result_empty");
    }

    private static LotteryProductBean product(int type, String name) {
        LotteryProductBean product = new LotteryProductBean();
        product.productType = type;
        product.productName = name;
        return product;
    }

    /** Keeps what a request handed its callback, or its failure code. */
    private static final class Callback implements HttpCallback {
        private final AtomicReference<Object> data;

        Callback(AtomicReference<Object> data) {
            this.data = data;
        }

        @Override
        public void onSuccess(int code, String msg, Object result) {
            data.set(result == null ? code : result);
        }

        @Override
        public void onFailure(int code, String msg, Object result) {
            data.set(code);
        }
    }
}
