/*
 * Runs a lottery spin on a background thread: each tick sends the current slot index to a Handler,
 * which disables that slot's layout and enables the rest. The spin keeps a fixed 200 ms pace until
 * setBingo names a target; the first time the index reaches it the pace starts slowing, and the
 * next time it stops and the listener is told. BINGO_FAIL ends the spin at once with every layout
 * enabled.
 */
package com.evrovan.singlegame.sdk.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.evrovan.singlegame.sdk.util.Logger;

public class LotteryAnim extends Thread {
    private final String TAG = getClass().getSimpleName();

    private boolean stop = false;
    private boolean first = false;
    private int bingo = -1;
    private int decreaseCount = -1;
    private LinearLayout[] mLayouts;
    private long sleepTime = 200;
    private final long lastSleepTime = 500;
    private BingoListener mBingoListener;
    private Handler mHandler;
    public final static int BINGO_FAIL = -2;

    public LotteryAnim(LinearLayout... layouts) {
        super();
        initLayouts(layouts);
    }

    /**
     * The Handler has no explicit Looper, so the constructor must run on a thread that has one,
     * and handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int index = msg.what;
                for (int i = 0; i < mLayouts.length; i++) {
                    LinearLayout layout = mLayouts[i];
                    if (index == i && bingo != BINGO_FAIL) {
                        layout.setEnabled(false);
                    } else {
                        layout.setEnabled(true);
                    }
                }

                // Calls the listener on the message that carries the final index, so the listener
                // must be set before the spin ends.
                if (stop)
                    mBingoListener.bingo();
            }
        };
    }

    private void initLayouts(LinearLayout... layouts) {
        mLayouts = new LinearLayout[layouts.length];
        for (int i = 0; i < layouts.length; i++) {
            mLayouts[i] = layouts[i];
        }

        initHandler();
    }

    public void setBingo(int i) {
        bingo = i;
    }

    @Override
    public void run() {
        super.run();

        int k = 0;
        while (!stop) {
            Logger.d(TAG, "bingo=" + bingo + " ** " + k % mLayouts.length);

            if (decreaseCount == -1 && bingo > 0)
                decreaseCount = bingo - k + 8;

            if (bingo == BINGO_FAIL) {
                stop = true;
                mHandler.sendEmptyMessage(bingo);
            } else {
                // A bingo outside 0..n-1 other than BINGO_FAIL never matches, so the loop keeps
                // spinning.
                stop = k % mLayouts.length == bingo;

                // the first hit only starts slowing down; the next one stops
                if (stop && !first) {
                    first = true;
                    stop = false;
                }
                // Sent once stop is settled, so the UI thread never sees the first hit's brief true.
                mHandler.sendEmptyMessage(k % mLayouts.length);
            }

            try {
                if (first) {
                    if (sleepTime < lastSleepTime) {
                        // Closes a tenth of the gap to 500 ms each tick, truncated to long: 200,
                        // 230, 257, 281 and so on.
                        sleepTime += ((double) lastSleepTime - sleepTime) * 0.1;
                        sleepTime = sleepTime > lastSleepTime ? lastSleepTime : sleepTime;
                    }
                }

                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            k++;
        }
    }

    public void setBingoListener(BingoListener mBingoListener) {
        this.mBingoListener = mBingoListener;
    }

    public interface BingoListener {
        public void bingo();
    }

}
