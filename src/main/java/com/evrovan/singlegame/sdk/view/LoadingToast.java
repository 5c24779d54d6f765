/*
 * Shows a toast-like message by adding its own view to the window manager as a TYPE_TOAST window
 * instead of using the system Toast. makeText stages the inflated text view in mNextView; show()
 * posts the attach step to the shared SoHandler and, for a positive duration, a delayed removal,
 * while hide() posts the removal. Attaching and removing therefore run in posting order on that
 * handler's thread.
 */
package com.evrovan.singlegame.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.util.SoHandler;

public class LoadingToast {

    /**
     * Durations in milliseconds for the delayed hide that show() schedules.
     */
    public static final int LENGTH_LONG = 3500;
    public static final int LENGTH_SHORT = 2000;

    private final Handler mHandler = SoHandler.getInstance();
    private View mView;
    /**
     * mView is the view currently attached and mNextView the one makeText staged to show next.
     */
    private View mNextView;
    private int mDuration = LENGTH_SHORT;

    private WindowManager mWM;
    private int mGravity = Gravity.TOP;
    private float mVerticalMargin;
    private float mHorizontalMargin;

    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            handleShow();
        }
    };

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };

    private Context mContext;

    public static LoadingToast makeText(Context context, CharSequence text, int
            duration) {
        LoadingToast result = new LoadingToast(context);
        LinearLayout mLayout = (LinearLayout) View.inflate(context, BaseActivity
                .getLayoutIdByName(context, "sogou_game_sdk_toast_view"), null);
        TextView tv = (TextView) mLayout.findViewById(BaseActivity.getResIdByName(context,
                "sogou_game_sdk_login_alert_user"));
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        result.mNextView = mLayout;
        result.mDuration = duration;

        return result;
    }

    public LoadingToast(Context context) {
        // Initialize the parameters.
        init(context);
        // init only needs the context for the window service; mContext is kept for the screen
        // density read in handleShow.
        this.mContext = context;
    }

    public void show() {
        mHandler.post(mShow);
        // A duration of zero or less schedules no removal, so the toast stays until hide() is
        // called.
        if (mDuration > 0) {
            mHandler.postDelayed(mHide, mDuration);
        }
    }

    public void hide() {
        mHandler.post(mHide);
    }


    private void init(Context context) {
        mWM = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams params = mParams;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
    }

    private void handleShow() {
        // Does nothing when the staged view is already showing, so a second show() for the same
        // toast adds nothing.
        if (mView != mNextView) {
            // remove the old view if necessary
            handleHide();
            mView = mNextView;
            final int gravity = mGravity;
            // The field's TOP overrides the LEFT|TOP set in init, and with it neither fill branch
            // below applies.
            mParams.gravity = gravity;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    == Gravity.FILL_HORIZONTAL) {
                mParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
                    == Gravity.FILL_VERTICAL) {
                mParams.verticalWeight = 1.0f;
            }
            mParams.x = 0;
            // Places the toast 100 dp below the top, rounded: at density 2.0 that is (int) 200.5 =
            // 200 pixels.
            mParams.y = (int) (100.0f * mContext.getResources().getDisplayMetrics().density + 0.5f);
            mParams.verticalMargin = mVerticalMargin;
            mParams.horizontalMargin = mHorizontalMargin;
            // Detaches the view if it is still attached, so addView never receives a view that has
            // a parent.
            if (mView.getParent() != null) {
                mWM.removeView(mView);
            }
            mWM.addView(mView, mParams);
        }
    }

    private void handleHide() {
        if (mView != null) {
            if (mView.getParent() != null) {
                mWM.removeView(mView);
            }
            // Clearing mView lets a later show() add the staged view again.
            mView = null;
        }
    }
}
