/*
 * Wraps the float menu layout, found by resource name through GameUtil, in this LinearLayout and
 * opens a fresh MoreGameDialog each time the more text is tapped.
 */
package com.evrovan.singlegame.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.dialog.MoreGameDialog;
import com.evrovan.singlegame.sdk.util.GameUtil;

/**
 * A horizontal container for the inflated float menu layout. Its "sogou_game_sdk_tv_more"
 * entry opens MoreGameDialog.
 */
public class FloatMenuView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept from init for building the dialog on click.
     */
    private Context mContext;

    public FloatMenuView(Context context) {
        super(context);
        init(context);
    }

    public FloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Inflated with no parent and then added as the only child, so each constructor leads to
        // the same single child view.
        View mView = LayoutInflater.from(context).inflate(GameUtil.getLayoutIdByName(context,
                "sogou_game_sdk_view_float_menu"), null);
        TextView tvMore = (TextView) mView.findViewById(GameUtil.getResIdByName(context, "sogou_game_sdk_tv_more"));

        tvMore.setOnClickListener(this);

        this.addView(mView);
    }

    /**
     * Only tvMore gets this listener, so any click arriving here comes from the more entry.
     */
    @Override
    public void onClick(View v) {
        showMore();
    }

    private void showMore() {
        MoreGameDialog dialog = new MoreGameDialog(mContext);
        dialog.show();
    }
}
