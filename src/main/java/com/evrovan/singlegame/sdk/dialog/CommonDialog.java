/*
 * Static entry points that build and show the SDK's dialogs: download confirmation, more games,
 * lottery, lottery results, rules, notices and in-screen ads. Lottery results are routed by
 * product type to the gift, physical-prize or no-win dialog, and wins also send a lottery
 * page-view report. autoShowSpotAdsAndNotice reads the hidden-channel list and fetches the notice
 * and in-screen ad from the server. It shows each one only if its response carries content and its
 * channel is not hidden. The class keeps no state, and each show call builds a new dialog.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.SogouGamePlatform;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.InscreenBean;
import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.bean.LotteryEventBean;
import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.bean.NoticeBean;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.util.TimestampUtils;
import com.evrovan.wan.common.net.CommonHttpCallback;
import com.evrovan.wan.common.net.CommonJsonTransaction;

import java.util.HashMap;
import java.util.Map;

public class CommonDialog {
    /**
     * 显示确认下载的对话框。
     */
    public static void showConfirmDownloadDialog(Context context, GameBean gameBean) {
        ConfirmDownloadDialog confirmDownloadDialog = new ConfirmDownloadDialog(context, gameBean);
        confirmDownloadDialog.show();
    }

    /**
     * 显示跟多好游对话框。
     */
    public static void showMoreGameDialog(Context context) {
        MoreGameDialog moreGameDialog = new MoreGameDialog(context);
        moreGameDialog.show();
    }

    /**
     * The no-argument form builds the lottery dialog from the context alone. The overload below
     * also passes a lottery bean and a dismiss listener to the dialog.
     */
    public static void showLotteryDialog(Context context) {
        LotteryDialog dialog = new LotteryDialog(context);
        dialog.show();
    }

    public static void showLotteryDialog(Context context, LotteryBean lotteryBean, LotteryDialog.DismissListener dismissListener) {
        LotteryDialog dialog = new LotteryDialog(context, lotteryBean, dismissListener);
        dialog.show();
    }

    /**
     * A null productBean shows nothing. Types 1 and 2 are wins and are the only cases that send
     * the lottery_lucky page-view, and only when lotteryBean is non-null. Types 0 and 9 show the
     * no-win dialog, and any other type only shows an error toast.
     */
    public static void showLotteryResultDialog(Context context, LotteryBean lotteryBean, LotteryProductBean productBean, LotteryItemBean itemBean, String eventId, GameBean gameBean, PrizeThingDialog.LotteryContactSaveListener lotteryContactSaveListener) {
        if (productBean != null) {
            switch (productBean.productType) {
                case 1:
                    showPrizeGiftDialog(context, productBean, itemBean, eventId, gameBean);
                    // PV统计
                    if (lotteryBean != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("lottery_id", lotteryBean.lotteryId + "");
                        new PvTranscation(context, "lottery", "lottery_lucky", null, map).get();
                    }
                    break;
                case 2:
                    showPrizeThingDialog(context, productBean, itemBean, eventId, lotteryContactSaveListener);
                    // PV统计
                    if (lotteryBean != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("lottery_id", lotteryBean.lotteryId + "");
                        new PvTranscation(context, "lottery", "lottery_lucky", null, map).get();
                    }
                    break;
                case 0:
                case 9:
                    showPrizeEmptyDialog(context, productBean, itemBean, eventId);
                    break;
                default:
                    Toast.makeText(context, "抽奖系统出错", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 未中奖的的界面。
     *
     * @param context
     * @param productBean
     */
    private static void showPrizeEmptyDialog(Context context, LotteryProductBean productBean, LotteryItemBean itemBean, String eventId) {
        // Shows the no-win dialog with its default text; the product, item and event arguments are
        // not passed on.
        PrizeEmptyDialog emptyDialog = new PrizeEmptyDialog(context);
        emptyDialog.show();
    }

    /**
     * 抽奖请求出错时的界面
     *
     * @param context
     * @param errorCode
     * @param lotteryBean
     */
    public static void showPrizeEmptyDialog(Context context, int errorCode, long systemTime, LotteryBean lotteryBean, LotteryEventBean lotteryEventBean) {
        // The dialog is shown first and its text replaced afterwards, and codes other than 12 and
        // 13 keep the default text. Codes 12 and 13 read lotteryEventBean, so it must be non-null
        // for them. Code 12 also reads lotteryBean while inside the event dates.
        PrizeEmptyDialog emptyDialog = new PrizeEmptyDialog(context);
        emptyDialog.show();
        switch (errorCode) {
            case 12:
                // Code 12 has three outcomes. Outside the event dates, the text says the event has
                // ended. Inside them but outside the daily time scope, it lists the allowed hours,
                // with whole-day wording when timeScope is empty. Inside both, it reports a timing
                // error.
                if (TimestampUtils.inDate(systemTime, lotteryEventBean.eventStartTime, lotteryEventBean.eventEndTime)) {
                    if (!TimestampUtils.inTimeScope(systemTime, lotteryEventBean.eventStartTime, lotteryEventBean.eventEndTime, lotteryBean.timeScope)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("抽奖时间段为：").append("\n").append(TextUtils.isEmpty(lotteryBean.timeScope) ? "全天开启" : lotteryBean.timeScope);
                        emptyDialog.setResultText(sb.toString());
                    } else {
                        emptyDialog.setResultText("抽奖时间系统异常");
                    }
                } else {
                    emptyDialog.setResultText("本次抽奖活动已结束，\n过段时间再来看看吧");
                }
                break;
            case 13:
                // Code 13 means the daily draws are used up. When isSameDayOfMillis matches the
                // current time with the event end time, the text asks the user to come back later
                // rather than tomorrow.
                if (TimestampUtils.isSameDayOfMillis(systemTime, lotteryEventBean.eventEndTime)) {
                    emptyDialog.setResultText("您今天的抽奖次数已用完，\n过段时间再来看看吧");
                } else {
                    emptyDialog.setResultText("您今天的抽奖次数已用完，\n请明天再来");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 中奖的礼包的界面。
     *
     * @param productBean
     */
    private static void showPrizeGiftDialog(Context context, LotteryProductBean productBean, LotteryItemBean itemBean, String eventId, GameBean gameBean) {
        PrizeGiftDialog giftDialog = new PrizeGiftDialog(context, productBean, itemBean, eventId, gameBean);
        giftDialog.show();
    }

    /**
     * 中奖的实物。
     *
     * @param productBean
     */
    private static void showPrizeThingDialog(Context context, LotteryProductBean productBean, LotteryItemBean itemBean, String eventId, PrizeThingDialog.LotteryContactSaveListener lotteryContactSaveListener) {
        // The contact-save listener is attached before show, and the width is set to 60% of the
        // screen after show. setWidth needs the context to be an Activity.
        PrizeThingDialog thingDialog = new PrizeThingDialog(context, productBean, itemBean, eventId);
        thingDialog.setLotteryContactSaveListener(lotteryContactSaveListener);
        thingDialog.show();
        thingDialog.setWidth(0.6f);
    }

    private static void showSpotAdsDialog(Context context) {
        SpotAdsDialog spotAdsDialog = new SpotAdsDialog(context);
        spotAdsDialog.show();
    }

    private static void showNoticeDialog(Context context) {
        NoticeDialog noticeDialog = new NoticeDialog(context);
        noticeDialog.show();
    }

    private static void showSpotAdsDialog(Context context, InscreenBean inscreenBean) {
        SpotAdsDialog spotAdsDialog = new SpotAdsDialog(context, inscreenBean);
        spotAdsDialog.show();
    }

    private static void showNoticeDialog(Context context, NoticeBean noticeBean) {
        NoticeDialog noticeDialog = new NoticeDialog(context, noticeBean);
        noticeDialog.show();
    }

    /**
     * 自动显示公告和广告
     *
     * @param context
     */
    public static void autoShowSpotAdsAndNotice(final Context context) {
        // Returns early when there is no context or the activity is finishing. Because of the
        // cast, a non-Activity context throws here.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        String[] channels = SogouGamePlatform.getInstance().getHideChannels();

        boolean showNotice = true;
        boolean showSpotAds = true;
        // Hidden channel "3" suppresses the notice and "4" suppresses the in-screen ad. Other
        // values are ignored, and a null or empty list leaves both shown.
        if (channels != null && channels.length > 0) {
            for (String channel : channels) {
                if (channel.equals("3")) {
                    showNotice = false;
                }

                if (channel.equals("4")) {
                    showSpotAds = false;
                }
            }
        }

        // Copied into final locals so the anonymous callbacks below can read them.
        final boolean finalShowNotic = showNotice;
        final boolean finalShowSpotAds = showSpotAds;

        // Both requests are sent whatever the flags say. The flags are checked only when a
        // response succeeds, and failures are ignored.
        new CommonJsonTransaction("/api/dj/v1/activity/notice", new CommonHttpCallback<NoticeBean>() {

            @Override
            public void onSuccess(int code, String message, NoticeBean noticeBean) {
                // A notice needs a non-empty url to be shown.
                if (noticeBean != null && !TextUtils.isEmpty(noticeBean.url) && finalShowNotic) {
                    showNoticeDialog(context, noticeBean);
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        }
        ).get();

        // The in-screen request adds type=1 as a parameter.
        new CommonJsonTransaction("/api/dj/v1/activity/inscreen", new CommonHttpCallback<InscreenBean>() {

            @Override
            public void onSuccess(int code, String message, InscreenBean inscreenBean) {
                // An ad is shown only when the response includes gameInfo.
                if (inscreenBean != null && inscreenBean.gameInfo != null && finalShowSpotAds) {
                    showSpotAdsDialog(context, inscreenBean);
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        }).setParam("type", "1").get();
    }

    /**
     * 显示抽奖规则的对话框。
     */
    public static void showRuleDialog(Context context, LotteryBean bean, LotteryEventBean eventBean) {
        RuleDialog dialog = new RuleDialog(context, bean, eventBean);
        dialog.show();
    }
}
