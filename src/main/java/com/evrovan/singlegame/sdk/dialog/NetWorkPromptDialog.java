/*
 * Shows a yes/no prompt whose buttons call an optional NetWorkPromptDialogListener and then
 * dismiss the dialog. The constructor applies a theme looked up by name. onCreate sets the width
 * for the current orientation and wires the buttons. Cancelling or pressing back dismisses the
 * dialog without calling the listener.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.util.GameUtil;

public class NetWorkPromptDialog extends BaseAlertDialog  {
	private NetWorkPromptDialogListener listener;
	private Button btYes, btNo;
	private Context mContext;

	/**
	 * One callback per button, each called before the dialog dismisses.
	 */
	public interface NetWorkPromptDialogListener {

		public void clickYes();

		public void clickNo();

	}

	public NetWorkPromptDialog(Context context,
			NetWorkPromptDialogListener listener) {
		super(context, BaseActivity.getStyleIdByName(context, "sogou_game_sdk_exit_dialog"));
		mContext = context;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width is 0.5 in landscape and 0.9 in portrait; height is not set here.
		setWidth(GameUtil.isLandScape(mContext) ? 0.5f : 0.9f);
		initView(mContext);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		setWidth(GameUtil.isLandScape(mContext) ? 0.5f : 0.9f);
	}

	private void initView(final Context context) {
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});

		// The layout is set first and the buttons are then found through the decor view, so both
		// ids must exist in this layout or the setOnClickListener calls fail on null.
		super.setContentView(BaseActivity.getLayoutIdByName(context, "sogou_game_sdk_dialog_network_prompt"));
		View view = getWindow().getDecorView();
		btYes = (Button) view.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_btn_yes"));
		btYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener the button still dismisses the dialog.
				if (listener != null)
					listener.clickYes();
				dismiss();
			}
		});
		btNo = (Button) view.findViewById(BaseActivity.getResIdByName(context, "sogou_game_sdk_btn_no"));
		btNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.clickNo();
				dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back dismisses without calling clickYes or clickNo.
		dismiss();
	}
}
