/*
 * A minimal exit-confirmation dialog with no recommendation list, at a fixed 60% of the screen
 * width. Subclasses implement exit(), which runs only after the yes button logs "ads_yes_exit" and
 * dismisses the dialog. The no button, and a cancel by touching outside, both log
 * "ads_cancel_return" and dismiss. Back logs "ads_back_return" and dismisses.
 */
package com.evrovan.singlegame.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.http.PvTranscation;

public abstract class ExitDialogSimple extends BaseAlertDialog {
    private Button btYes, btNo;
    private Context mContext;

    public ExitDialogSimple(Context context) {
        super(context, BaseActivity.getStyleIdByName(context,
                "sogou_game_sdk_exit_dialog"));
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setWidth(0.6f);
        initView(mContext);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Unlike ExitDialog, the width does not depend on orientation. Only the fixed value is
        // reapplied on each focus change.
        this.setWidth(0.6f);
    }

    private void initView(final Context context) {
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                new PvTranscation(null, getContext(), "ads", "ads_cancel_return").get();
                ExitDialogSimple.this.dismiss();
            }
        });


        // The layout is set before the decor view is searched, so the two buttons can be found by
        // name.
        super.setContentView(BaseActivity.getLayoutIdByName(context,
                "sogou_game_sdk_dialog_exit_simple"));

        View contentView = this.getWindow().getDecorView();

        btYes = (Button) contentView.findViewById(BaseActivity.getResIdByName(context,
                "sogou_game_sdk_ads_yes"));
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PvTranscation(null, context, "ads", "ads_yes_exit").get();
                ExitDialogSimple.this.dismiss();
                exit();
            }
        });
        btNo = (Button) contentView.findViewById(BaseActivity.getResIdByName(context,
                "sogou_game_sdk_ads_no"));
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining logs the same event as a cancel, so the two are not distinguishable in
                // the logs.
                new PvTranscation(null, getContext(), "ads", "ads_cancel_return").get();
                ExitDialogSimple.this.dismiss();

            }
        });

    }

    public abstract void exit();

    @Override
    public void onBackPressed() {
        new PvTranscation(null, getContext(), "ads", "ads_back_return").get();
        this.dismiss();
    }
}
