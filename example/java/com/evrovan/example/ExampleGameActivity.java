/*
 * Builds a screen of buttons in code, then in onCreate passes the app info to the SDK, starts it,
 * registers for push and logs in. onPause and onResume call the platform, so the floating menu
 * hides and comes back with the activity. Each of the eight buttons calls one SDK feature through
 * onButton, which switches on the button's index in the labels array. Every SDK callback ends in
 * answer, which appends to the answers list and shows the newest line. A driver can poll that list
 * to see how far the SDK has got.
 */
package com.evrovan.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sdk.SdkController;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.activity.SogouAgreeActivity;
import com.evrovan.singlegame.sdk.activity.SogouPayActivity;
import com.evrovan.singlegame.sdk.activity.SogouWebViewActivity;
import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.dialog.CommonDialog;
import com.evrovan.singlegame.sdk.dialog.LotteryDialog;
import com.evrovan.singlegame.sdk.http.transcation.HttpManager;
import com.evrovan.singlegame.sdk.listener.InitCallbackListener;
import com.evrovan.singlegame.sdk.listener.OnExitListener;
import com.evrovan.singlegame.sdk.listener.PayCallbackListener;
import com.evrovan.singlegame.sdk.service.QuitService;
import com.evrovan.singlegame.sdk.service.UserService;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small game that embeds the SDK: it starts the platform and logs in when created, pauses and
 * resumes it with the screen, and has one button for each thing a game asks of the SDK. Each
 * answer the SDK gives is shown on the screen's status line.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Passed as is to initWithAppInfo, which trims this id and parses it with Integer.parseInt, so
     * it must be an integer.
     */
    static final String APP_ID = "1001";
    static final String APP_KEY = "example-key";
    static final String CHANNEL = "example";

    /** The SDK's answers so far, oldest first: "login: success", "pay: fail ...". */
    final List<String> answers = new ArrayList<>();

    /**
     * Comes from the singleton accessor, so every call here acts on the one platform object. Its
     * state, such as the config and the floating menu, outlives this activity.
     */
    private final SdkController mSdk = SogouGamePlatform.getInstance();

    /**
     * The status line. answer overwrites it, so only the newest answer is visible, while the
     * answers list keeps them all.
     */
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Example game");
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.rgb(0x20, 0x40, 0x30));
        screen.setPadding(24, 24, 24, 24);
        mStatus = new TextView(this);
        mStatus.setTextColor(Color.YELLOW);
        mStatus.setTextSize(16);
        screen.addView(mStatus);
        // row starts null but is created when i is 0, so the first addView always has a row. A new
        // row opens at every fourth label, so the eight labels make two rows of four.
        LinearLayout row = null;
        String[] labels = {"Pay", "Exit", "Float menu", "More games", "Lottery", "Notice and ads",
                "Web view", "Agreement"};
        for (int i = 0; i < labels.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(this);
                screen.addView(row);
            }
            Button button = new Button(this);
            button.setText(labels[i]);
            // which is the label's index and is also the case number onButton switches on, so
            // reordering the labels means reordering the cases.
            final int which = i;
            button.setOnClickListener(v -> onButton(which));
            row.addView(button);
        }
        setContentView(screen);

        mSdk.initWithAppInfo(this, APP_ID, APP_KEY, CHANNEL);
        // Mode 0 leaves develop mode off; setMode treats any non-zero value as develop mode.
        mSdk.setMode(0);
        mSdk.init(this);
        // register only sends a broadcast and returns; nothing here waits for the push client id.
        mSdk.register(this);
        // Login reports through an init-style callback. On success the uid is not taken from the
        // callback but read back from the device info through GameUtil.
        UserService.getInstance().login(this, new InitCallbackListener() {
            @Override
            public void initSuccess() {
                answer("login: success, uid "
                        + GameUtil.getSingleGameDeviceInfo(ExampleGameActivity.this).getUid());
            }

            @Override
            public void initFail(int code, String msg) {
                answer("login: fail " + code + " " + msg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSdk.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSdk.resume();
    }

    private void onButton(int which) {
        switch (which) {
            case 0:
                pay();
                break;
            case 1:
                // When the quit flow reports completion, the answer is recorded before finish, so
                // it still reaches the list and the status line.
                QuitService.getInstance().quit(new OnExitListener(this) {
                    @Override
                    public void onCompleted() {
                        answer("exit: completed");
                        finish();
                    }
                });
                break;
            case 2:
                // Puts the floating menu on this activity. The platform keeps it, so the onPause
                // and onResume above hide it and show it again.
                mSdk.show(Constants.RECOMMEND_TYPE_FLOATING, this);
                break;
            case 3:
                CommonDialog.showMoreGameDialog(this);
                break;
            case 4:
                lottery();
                break;
            case 5:
                CommonDialog.autoShowSpotAdsAndNotice(this);
                break;
            case 6:
                SogouWebViewActivity.actionActivity(this, "http://game.example/event.html", "Event");
                break;
            // Index 7, the Agreement button, falls through to default.
            default:
                SogouAgreeActivity.actionActivity(this);
                break;
        }
    }

    private void pay() {
        // The order is a loose map of keys for the pay screen; rate and amount go in as autoboxed
        // Integers, both 10.
        Map<String, Object> order = new HashMap<>();
        order.put("productName", "Gem pack");
        order.put("currency", "gems");
        order.put("rate", 10);
        order.put("amount", 10);
        order.put("appData", "order-1");
        SogouPayActivity.pay(this, order, new PayCallbackListener() {
            @Override
            public void paySuccess(int payChannel, String orderId, String appData, int paySum) {
                // paySum is printed as the callback delivers it, followed by the word yuan.
                answer("pay: success, channel " + payChannel + ", order " + orderId + ", " + paySum + " yuan");
            }

            @Override
            public void payFail(int code, String orderId, String appData) {
                answer("pay: fail " + code + ", order " + orderId + ", appData " + appData);
            }
        }, false);
    }

    private void lottery() {
        HttpManager.getLotteryId(this, new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The callback's data is cast straight to LotteryBean.
                LotteryBean lottery = (LotteryBean) data;
                // A null bean, or one without a draw today, stops here, so the dialog only opens
                // for a bean that has a draw today.
                if (lottery == null || !lottery.hasLotteryToday()) {
                    answer("lottery: no draw today");
                    return;
                }
                answer("lottery: id " + lottery.id + ", lotteryId " + lottery.lotteryId);
                // The dialog's dismiss callback records a third answer after the two above, and
                // the driver can wait for it.
                CommonDialog.showLotteryDialog(ExampleGameActivity.this, lottery, new LotteryDialog.DismissListener() {
                    @Override
                    public void dismiss() {
                        answer("lottery: closed");
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                answer("lottery: fail " + code + " " + msg);
            }
        });
    }

    private void answer(String line) {
        // The line is appended before the view is updated, so answers.size() grows by exactly one
        // per SDK answer. The runner compares that size with the count it has already printed.
        answers.add(line);
        mStatus.setText(line);
    }
}
