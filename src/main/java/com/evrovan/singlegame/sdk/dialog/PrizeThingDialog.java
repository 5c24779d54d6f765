/*
 * Shows a physical lottery prize and asks for a phone number. onCreate inflates the layout and
 * fills it from the prize and result beans. Pressing confirm posts the typed phone, together with
 * the history id, through HttpManager. On success an optional LotteryContactSaveListener is
 * notified and the dialog closes; on failure a toast appears and the dialog stays open, so confirm
 * can be pressed again.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.http.transcation.HttpManager;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.wan.common.NetworkImageView;
import com.evrovan.wan.common.net.HttpCallback;

/**
 * 实物奖励的弹窗
 * 
 * 
 */
public class PrizeThingDialog extends BaseDialog implements View.OnClickListener {

	// 我中奖了-----------
	private NetworkImageView iconIv;
	private TextView nameTv;
	private EditText phoneEt;

	private Button confirmBtn;

	/**
	 * Optional and set through setLotteryContactSaveListener; while it is null, a successful save
	 * shows only the toast.
	 */
	private LotteryContactSaveListener lotteryContactSaveListener;

	// 传过来的数据
	private Context mContext;
	private LotteryProductBean bean;
	private LotteryItemBean mLotteryItemResultBean;
	private String historyId;

	/**
	 * Receives the result item's int historyId, not the String historyId that was sent, plus the
	 * phone exactly as it was sent.
	 */
	public interface LotteryContactSaveListener {
		public void success(int historyId, String phone);
	}

	public PrizeThingDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public PrizeThingDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	/**
	 * 
	 * @param context
	 * @param bean
	 *            抽中的实物的详情bean
	 * @param lotteryItemResultBean
	 * @param historyId
	 */
	public PrizeThingDialog(Context context, LotteryProductBean bean, LotteryItemBean lotteryItemResultBean,
			String historyId) {
		// Only this constructor sets the beans and the history id that setupView and
		// saveLotteryContact read.
		super(context);
		this.mContext = context;
		this.bean = bean;
		this.mLotteryItemResultBean = lotteryItemResultBean;
		this.historyId = historyId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setupView();
	}

	private void initView() {

		View view = LayoutInflater.from(mContext).inflate(getLayoutIdByName("sogou_game_sdk_dialog_prize_thing"), null);

		TextView backTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_back_img_button"));
		TextView logoTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_logo_text"));
		iconIv = (NetworkImageView) view.findViewById(getResIdByName("sogou_game_sdk_iv_thing_icon"));
		nameTv = (TextView) view.findViewById(getResIdByName("sogou_game_sdk_tv_name"));
		phoneEt = (EditText) view.findViewById(getResIdByName("sogou_game_sdk_et_phone"));
		confirmBtn = (Button) view.findViewById(getResIdByName("sogou_game_sdk_dialog_btn_confirm"));

		logoTv.setText("搜狗手游");

		backTv.setOnClickListener(this);
		getWindow().setContentView(view);
	}

	/**
	 * 把数据展示出来
	 */
	private void setupView() {
		// With no prize bean the method returns before the confirm listener is attached, so
		// confirm does nothing. Back still dismisses, because initView already wired it.
		if (bean == null)
			return;
		
		iconIv.setImageUrl(bean.productPic);

		String nameStr = "恭喜您获得：" + bean.productName;
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.rgb(0, 0, 0));
		ForegroundColorSpan otherSpan = new ForegroundColorSpan(Color.rgb(255, 108, 0));
		SpannableStringBuilder builder = new SpannableStringBuilder(nameStr);
		// The same split as the gift dialog: the six-character prefix is black and the product
		// name from index 6 to the end is orange.
		builder.setSpan(blackSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(otherSpan, 6, nameStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		nameTv.setText(builder);

		confirmBtn.setOnClickListener(this);
		// Prefills a phone number saved earlier; an empty one leaves the field blank, so the user
		// types it fresh.
		phoneEt.setText(GameUtil.isEmpty(mLotteryItemResultBean.phone) ? "" : mLotteryItemResultBean.phone);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		int sogou_game_sdk_head_iv_back = getResIdByName("sogou_game_sdk_back_img_button");
		int sogou_game_sdk_dialog_btn_confirm = getResIdByName("sogou_game_sdk_dialog_btn_confirm");

		// Both ids are resolved by name on each click, and confirm is checked before back.
		if (id == sogou_game_sdk_dialog_btn_confirm) {
			saveLotteryContact();
		} else if (id == sogou_game_sdk_head_iv_back) {
			dismiss();
		}
	}

	private void saveLotteryContact() {
		// Read once here and captured, so the listener gets exactly the value that was sent, even
		// if the field is edited while the request is pending.
		final String phone = phoneEt.getText().toString();
		HttpCallback callback = new HttpCallback() {

			@Override
			public void onSuccess(int code, String msg, Object data) {
				// The listener, when one is set, is told. The dialog closes only after success.
				Toast.makeText(mContext, "手机号设置成功", Toast.LENGTH_SHORT).show();
				if (lotteryContactSaveListener != null)
					lotteryContactSaveListener.success(mLotteryItemResultBean.historyId, phone);
				dismiss();
			}

			@Override
			public void onFailure(int code, String msg, Object data) {
				Toast.makeText(mContext, "设置失败", Toast.LENGTH_SHORT).show();
			}
		};

		// The request carries the String historyId given to the constructor.
		HttpManager.saveLotteryContact(mContext, callback, historyId, phone);

	}

	public void setLotteryContactSaveListener(LotteryContactSaveListener lotteryContactSaveListener) {
		this.lotteryContactSaveListener = lotteryContactSaveListener;
	}

}
