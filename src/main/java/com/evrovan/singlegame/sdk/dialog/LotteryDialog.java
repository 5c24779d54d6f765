/*
 * Shows a two-page lottery dialog: a table of eight prize slots and a list of the user's past
 * draws. On create it inflates both pages into a ViewPager with a tab strip and requests the
 * lottery detail, whose product list fills the slots in order. Tapping the run button starts a
 * LotteryAnim spin and sends a draw request. A successful reply is stored in fields, and the
 * handler later tells the spin which slot to stop on, then shows the result dialog. Each page
 * selection refetches that page's data, and stopping the dialog notifies the DismissListener.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.adapter.PrizeHistoryAdapter;
import com.evrovan.singlegame.sdk.adapter.PrizePagerAdapter;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.bean.LotteryBean;
import com.evrovan.singlegame.sdk.bean.LotteryEventBean;
import com.evrovan.singlegame.sdk.bean.LotteryHistoryBean;
import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.http.PvTranscation;
import com.evrovan.singlegame.sdk.http.transcation.HttpManager;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.HttpUtils;
import com.evrovan.singlegame.sdk.util.TimestampUtils;
import com.evrovan.singlegame.sdk.view.LotteryAnim;
import com.evrovan.singlegame.sdk.view.PagerSlidingTabStrip;
import com.evrovan.wan.common.NetworkImageView;
import com.evrovan.wan.common.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryDialog extends BaseAlertDialog implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * What codes for mHandler: BINGO_WAIT runs after a successful draw reply, and BINGO_final_WAIT
     * runs one second after the spin reports that it has stopped.
     */
    private final int BINGO_WAIT = 0x101;
    private final int BINGO_final_WAIT = 0x102;
    private ViewPager mViewPager;
    private PagerSlidingTabStrip mTabStrip;

    private DismissListener mDismissListener;
    private PrizePagerAdapter mPagerAdapter;
    private View mPrizeTableView;
    private View myPrizeContainerView;
    private ListView myPrizeView;

    private TextView mEmptyTv;
    private TextView mRuleTv;
    private Button mRunBtn;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Parallel slot arrays of length eight: index i is slot i, shows mProductList item i, and is
     * the slot number passed to anim.setBingo.
     */
    private LinearLayout[] tableLayouts;
    private NetworkImageView[] prizeIvs;
    private TextView[] prizeTvs;
    /**
     * Set only by a successful detail reply and passed on to the rule and empty-prize dialogs, so
     * it is null until that reply arrives.
     */
    private LotteryEventBean mEventBean;
    private LotteryBean lotteryBean;
    /**
     * Replaced on each detail reply; its order fixes which product sits in which slot, and the
     * BINGO_WAIT match looks the won product up in it.
     */
    private List<LotteryProductBean> mProductList;
    /**
     * Non-null while a spin is running; runLottery starts a draw only when it is null, and the
     * bingo callback resets it.
     */
    private LotteryAnim anim;
    private PrizeHistoryAdapter mHistoryAdapter;
    private List<LotteryHistoryBean> mHistoryList;
    /**
     * Draw result fields, filled by a 200 reply and read later by the handler; mProductResultBean
     * is cleared at the start of each draw so an old result cannot match.
     */
    private LotteryProductBean mProductResultBean;
    private LotteryItemBean mLotteryItemResultBean;

    private String mHistoryId;

    private GameBean mGameBean;

    /**
     * Built without a Looper argument, so it uses the looper of the thread that constructs the
     * dialog, and the delayed messages run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent 5000 ms after a 200 reply, so the table spins at least five seconds before
                // the stop slot is given. The match uses whatever mProductList holds when the
                // message runs; with no list (the detail request failed) nothing matches.
                case BINGO_WAIT:
                    // stop the animation on the won product's slot, or -2 if it is not on the table
                    int bingoId = -100;
                    // The null check is part of the loop test, so a missing list skips the loop;
                    // the first product whose productId equals the won one wins, and return leaves
                    // handleMessage before the error branch.
                    for (int i = 0; mProductList != null && i < mProductList.size(); i++) {
                        if (mProductResultBean != null) {
                            if (mProductList.get(i).productId == mProductResultBean.productId) {
                                bingoId = i;
                                anim.setBingo(bingoId);
                                return;
                            }
                        }
                    }
                    // Reaching here means no slot matched, so the spin is stopped with BINGO_FAIL
                    // and an error toast is shown.
                    if (bingoId == -100) {
                        anim.setBingo(LotteryAnim.BINGO_FAIL);
                        Toast.makeText(mContext, "抽奖系统出错,中奖产品不匹配", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case BINGO_final_WAIT:
                    // Uses the fields stored by the last 200 reply; no message of this kind is
                    // sent unless the spin reports bingo.
                    CommonDialog.showLotteryResultDialog(mContext, lotteryBean, mProductResultBean, mLotteryItemResultBean, mHistoryId, mGameBean, null);
                    break;
            }
        };
    };

    public LotteryDialog(Context context) {
        super(context);
        mContext = context;
    }

    public LotteryDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The only constructor that sets lotteryBean; with the other two, setLotteryBean must be
     * called before onCreate, because the detail request reads lotteryBean.lotteryId.
     */
    public LotteryDialog(Context context, LotteryBean bean, DismissListener dismissListener) {
        super(context);
        mContext = context;
        lotteryBean = bean;

        this.mDismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSize(0.6f, 0.9f);
        // Order matters: initView creates the views that setupView wires into the pager and that
        // the first detail reply fills.
        initData();
        initView();
        setupView();
    }

    private void initData() {
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);
        // The root layout and the two pager pages are inflated separately; only the root becomes
        // the window content, and the pages are attached later through the pager adapter.
        View view = mInflater.inflate(getLayoutIdByName("sogou_game_sdk_dialog_prize"), null);
        mPrizeTableView = mInflater.inflate(getLayoutIdByName("sogou_game_sdk_view_prize_table"), null);
        myPrizeContainerView = mInflater.inflate(getLayoutIdByName("sogou_game_sdk_view_prize_my"), null);
        // The list and the empty-text view belong to the history page, so they are looked up in
        // that page and not in the root view.
        myPrizeView = (ListView) myPrizeContainerView.findViewById(getResIdByName("sogou_game_sdk_lv_my_prize"));
        mEmptyTv = (TextView)myPrizeContainerView.findViewById(getResIdByName("sogou_game_sdk_tv_empty"));
        TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
        TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
        ImageView closeIv = (ImageView) view.findViewById(getResIdByName("sogou_game_sdk_head_iv_close"));
        mTabStrip = (PagerSlidingTabStrip) view.findViewById(getResIdByName("sogou_game_sdk_prize_tab"));
        mViewPager = (ViewPager) view.findViewById(getResIdByName("sogou_game_sdk_prize_viewpager"));
        mRuleTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_rule"));
        mRunBtn = (Button) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_run"));

        mRuleTv.setVisibility(View.VISIBLE);
        mRuleTv.setOnClickListener(this);
        mRunBtn.setOnClickListener(this);

        // The numbered ids _1 to _8 map to indices 0 to 7, giving the slot order used for products
        // and by the spin.
        prizeTvs = new TextView[8];
        prizeTvs[0] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_1"));
        prizeTvs[1] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_2"));
        prizeTvs[2] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_3"));
        prizeTvs[3] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_4"));
        prizeTvs[4] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_5"));
        prizeTvs[5] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_6"));
        prizeTvs[6] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_7"));
        prizeTvs[7] = (TextView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_tv_8"));

        prizeIvs = new NetworkImageView[8];
        prizeIvs[0] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_1"));
        prizeIvs[1] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_2"));
        prizeIvs[2] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_3"));
        prizeIvs[3] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_4"));
        prizeIvs[4] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_5"));
        prizeIvs[5] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_6"));
        prizeIvs[6] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_7"));
        prizeIvs[7] = (NetworkImageView) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_iv_8"));

        tableLayouts = new LinearLayout[8];
        tableLayouts[0] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_1"));
        tableLayouts[1] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_2"));
        tableLayouts[2] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_3"));
        tableLayouts[3] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_4"));
        tableLayouts[4] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_5"));
        tableLayouts[5] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_6"));
        tableLayouts[6] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_7"));
        tableLayouts[7] = (LinearLayout) mPrizeTableView.findViewById(getResIdByName("sogou_game_sdk_prize_table_8"));

        logoTv.setText("搜狗手游");
        backTv.setOnClickListener(this);
        mRunBtn.setOnClickListener(this);

        // Content is set on the window directly, replacing any layout the base dialog may have
        // set.
        getWindow().setContentView(view);
    }

    private void setupView() {
        List<View> views = new ArrayList<View>();
        // Page order is fixed: index 0 is the prize table and index 1 the history, which is what
        // onPageSelected relies on.
        views.add(mPrizeTableView);
        views.add(myPrizeContainerView);
        mPagerAdapter = new PrizePagerAdapter(views);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        // A limit of 2 keeps both pages alive, so switching pages does not rebuild the table or
        // the list.
        mViewPager.setOffscreenPageLimit(2);

        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setFillViewport(true);
        mTabStrip.setShouldExpand(true);
        mTabStrip.setTextSize(12);
        mTabStrip.setIndicatorColor(mContext.getResources().getColor(getColorIdByName("sogou_game_sdk_color_ff6a00")));
        mTabStrip.notifyDataSetChanged();
        // Each selection refetches: returning to the table reloads the detail, and opening the
        // history reloads the list.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    getLotteryDetailHttp();
                } else if (position == 1) {
                    getLotteryHistoryHttp();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // The listener does not fire for the page shown first, so the detail is fetched here once
        // for page 0.
        getLotteryDetailHttp();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are resolved by name on each click and compared to the clicked view's id; a
        // view with any other id does nothing.
        int sogou_game_sdk_head_tv_back = getResIdByName("sogou_game_sdk_back_img_button");
        int sogou_game_sdk_prize_table_run = getResIdByName("sogou_game_sdk_prize_table_run");
        int sogou_game_sdk_tv_rule = getResIdByName("sogou_game_sdk_tv_rule");
        if (id == sogou_game_sdk_head_tv_back) {
            dismiss();
        } else if(id == sogou_game_sdk_prize_table_run){
            runLottery();
        } else if (id == sogou_game_sdk_tv_rule) {
            // mEventBean is still null here if the detail reply has not arrived yet.
            CommonDialog.showRuleDialog(mContext, lotteryBean, mEventBean);
        }
    }

    public void setLotteryBean(LotteryBean bean) {
        lotteryBean = bean;
    }

    private void getLotteryDetailHttp() {
        HttpCallback callback = new HttpCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The reply data is expected to be a HashMap holding the event under
                // "lotteryEvent" and the products under "lotteryProductList".
                HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
                mEventBean = (LotteryEventBean) dataMap.get("lotteryEvent");
                mProductList = (List<LotteryProductBean>) dataMap.get("lotteryProductList");
                refreshPrizeView();
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
            }

        };
        HttpManager.getLotteryDetail(mContext, callback, lotteryBean.lotteryId);
    }

    private void getLotteryHistoryHttp() {
        HttpCallback callback = new HttpCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int code, String msg, Object data) {
                List<LotteryHistoryBean> tempLotteryHistoryList = (List<LotteryHistoryBean>) data;
                // Only a non-empty reply replaces the shown list; a null or empty reply leaves the
                // old entries in the adapter and shows the empty text over them.
                if (tempLotteryHistoryList != null && tempLotteryHistoryList.size() > 0) {
                        mEmptyTv.setVisibility(View.GONE);
                    // The adapter keeps a reference to mHistoryList, so the list is cleared and
                    // refilled in place and then notified, not replaced.
                    if(mHistoryList == null){
                        mHistoryList = new ArrayList<LotteryHistoryBean>();
                    }else{
                        mHistoryList.clear();
                    }
                    mHistoryList.addAll((List<LotteryHistoryBean>) data);

                    // The adapter is created only on the first non-empty reply and reused after
                    // that.
                    if (mHistoryAdapter == null) {
                        mHistoryAdapter = new PrizeHistoryAdapter(mContext, mHistoryList);
                        myPrizeView.setAdapter(mHistoryAdapter);
                    } else {
                        mHistoryAdapter.notifyDataSetChanged();
                    }
                } else {
                    mEmptyTv.setText("暂无~");
                    mEmptyTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                mEmptyTv.setText("短路中，请退出重新加载");
                mEmptyTv.setVisibility(View.VISIBLE);
            }

        };
        HttpManager.getLotteryHistory(mContext, callback);
    }

    /**
     * Each draw builds a new LotteryAnim over the same eight slots and starts it before the
     * request, so the spin covers the wait for the server. A tap while the last spin still runs
     * is ignored.
     */
    private void runLottery() {

        // With no network nothing starts, not even the spin.
        if (!HttpUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
        } else if (anim == null) {

            // Runs only when no spin is active, so overlapping taps never start a second draw.
            mProductResultBean = null;
            anim = new LotteryAnim(tableLayouts);
            anim.setBingoListener(new LotteryAnim.BingoListener() {

                @Override
                public void bingo() {
                    // The spin has stopped, so the next tap may draw again.
                    anim = null;
                    // Waits one second after the stop before the result dialog opens, so the user
                    // can see the final slot.
                    Message message = new Message();
                    message.what = BINGO_final_WAIT;
                    mHandler.sendMessageDelayed(message, 1000);
                }
            });
            // Started before the request is sent, so the table is already spinning while the draw
            // is pending.
            anim.start();
            HttpCallback callback = new HttpCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(int code, String msg, Object data) {
                    switch (code) {
                    case 200:
                        // A 200 reply carries a map with the won product, the item, the history id
                        // under "lotteryHistoryId" and the game under "GameBean"; the stop slot is
                        // decided later by BINGO_WAIT.
                        HashMap<String, Object> dataMap = (HashMap<String, Object>) data;
                        mProductResultBean = (LotteryProductBean) dataMap.get("lotteryProduct");
                        mLotteryItemResultBean = (LotteryItemBean) dataMap.get("lotteryItem");
                        mHistoryId = (String) dataMap.get("lotteryHistoryId");
                        mGameBean = (GameBean)dataMap.get("GameBean");
                        Message message = mHandler.obtainMessage();
                        message.what = BINGO_WAIT;
                        mHandler.sendMessageDelayed(message, 5000);
                        break;

                    // Code 12 stops the spin with BINGO_FAIL and opens the empty-prize dialog;
                    // data must be numeric text, because it is parsed with Long.valueOf.
                    case 12:
                        anim.setBingo(LotteryAnim.BINGO_FAIL);
                        CommonDialog.showPrizeEmptyDialog(mContext, code, Long.valueOf(data.toString()), lotteryBean, mEventBean);
                        break;

                    // Code 13 does the same as 12, after first showing a toast.
                    case 13:
                        Toast.makeText(mContext, "您当前没有抽奖资格", Toast.LENGTH_SHORT).show();
                        anim.setBingo(LotteryAnim.BINGO_FAIL);
                        CommonDialog.showPrizeEmptyDialog(mContext, code, Long.valueOf(data.toString()), lotteryBean, mEventBean);
                        break;

                    // Any other success code only shows an error toast and stops the spin.
                    default:
                        Toast.makeText(mContext, "抽奖系统出错", Toast.LENGTH_SHORT).show();
                        anim.setBingo(LotteryAnim.BINGO_FAIL);
                        break;
                    }
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    // Failure codes 12 and 13 open the same dialogs as on success, but here the
                    // fail stop is set after the switch, once for every code.
                    switch (code) {
                    case 12:
                        CommonDialog.showPrizeEmptyDialog(mContext, code, Long.valueOf(data.toString()), lotteryBean, mEventBean);
                        break;

                    case 13:
                        Toast.makeText(mContext, "您当前没有抽奖资格", Toast.LENGTH_SHORT).show();
                        CommonDialog.showPrizeEmptyDialog(mContext, code, Long.valueOf(data.toString()), lotteryBean, mEventBean);
                        break;

                    default:
                        Toast.makeText(mContext, "抽奖系统出错", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    anim.setBingo(LotteryAnim.BINGO_FAIL);
                }

            };

            // The draw request and a PvTranscation for "lottery"/"lottery_takepartin" carrying the
            // lottery id are both sent on each accepted tap.
            HttpManager.runLottery(mContext, callback, lotteryBean.lotteryId);
            Map<String, String> params = new HashMap<String, String>();
            params.put("lottery_id", lotteryBean.lotteryId + "");
            PvTranscation transcation = new PvTranscation(mContext, "lottery", "lottery_takepartin", null, params);
            transcation.get();
        }

    }

    /**
     * Fills slot i from product i, so the list must hold at most eight products; with fewer, the
     * remaining slots keep whatever they showed before.
     */
    private void refreshPrizeView() {
        for (int i = 0; i < mProductList.size(); i++) {
            refreshPrizeTableItemView(tableLayouts[i], prizeIvs[i], prizeTvs[i], mProductList.get(i));
        }
    }

    private void refreshRunBtn(long serverTime) {
        TimestampUtils.inTimeScope(serverTime, lotteryBean.beginTime, lotteryBean.endTime, lotteryBean.timeScope);
    }

    /**
     * Types 0 and 9 show only large text with the image hidden, types 1 and 2 show text plus an
     * image, and any other type leaves the slot unchanged.
     */
    private void refreshPrizeTableItemView(LinearLayout layout, NetworkImageView iv, TextView tv, LotteryProductBean productBean) {
        switch (productBean.productType) {
        case 0:
            setProductView0(layout, iv, tv, productBean);
            break;

        case 1:
            setProductView1(layout, iv, tv, productBean);
            break;

        case 2:
            setProductView2(layout, iv, tv, productBean);
            break;

        case 9:
            setProductView9(layout, iv, tv, productBean);
            break;

        }

    }

    private void setProductView0(LinearLayout layout, NetworkImageView iv, TextView tv, LotteryProductBean productBean) {
        tv.setText(productBean.productName);
        tv.setTextSize(18);
        iv.setVisibility(View.GONE);
    }

    private void setProductView1(LinearLayout layout, NetworkImageView iv, TextView tv, LotteryProductBean productBean) {
        tv.setText(productBean.productName);
        // The image is set only when a picture is given, so otherwise the slot keeps its previous
        // image.
        if (!GameUtil.isEmpty(productBean.productPic)) {
            iv.setImageUrl(productBean.productPic);
        }
    }

    private void setProductView2(LinearLayout layout, NetworkImageView iv, TextView tv, LotteryProductBean productBean) {
        tv.setText(productBean.productName);
        if (!GameUtil.isEmpty(productBean.productPic)) {
            iv.setImageUrl(productBean.productPic);
        }
    }

    private void setProductView9(LinearLayout layout, NetworkImageView iv, TextView tv, LotteryProductBean productBean) {
        setProductView0(layout, iv, tv, productBean);
    }

    /**
     * Fires the listener on each stop of the dialog, not only when it is dismissed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mDismissListener != null) {
            mDismissListener.dismiss();
        }
    }

    /**
     * Callback supplied through the three-argument constructor and called from onStop.
     */
    public interface DismissListener {
        public void dismiss();
    }

}
