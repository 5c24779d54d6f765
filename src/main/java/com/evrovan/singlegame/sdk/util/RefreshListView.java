/*
 * Extends ListView with a load-more footer that stays hidden until the user scrolls to the last
 * row. onScroll records whether the end is visible. When scrolling goes idle or flings there,
 * onScrollStateChanged reveals the footer, jumps to it and calls the listener once. The caller
 * must call hideFooterView after loading, since that clears the flag that blocks further
 * callbacks.
 */
package com.evrovan.singlegame.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evrovan.singlegame.sdk.activity.BaseActivity;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private int footerViewHeight;
    private View footerView;

    private boolean isScrollToBottom;
    private boolean isLoadMoring = false;

    private OnRefreshListener mOnRefreshListener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooterView();
        setOnScrollListener(this);
    }

    private void initFooterView() {
        footerView = View.inflate(getContext(), BaseActivity.getLayoutIdByName(getContext(),"sogou_game_sdk_listview_footer"), null);
        // measure(0, 0) passes unspecified specs, so the height is the footer's natural size,
        // which is used to hide it exactly.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        addFooterView(footerView);
        // A negative top padding equal to its height pulls the footer out of view while it stays
        // in the list.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING) && isScrollToBottom
                && !isLoadMoring) {
            isLoadMoring = true;
            footerView.setPadding(0, 0, 0, 0);
            // Jumps to the end of the list so the footer that was just revealed is shown.
            setSelection(getCount());
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onLoadMoring();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts toward totalItemCount; e.g. first 5 + visible 10 == total 15 marks the
        // end as reached.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            isScrollToBottom = true;
        } else {
            isScrollToBottom = false;
        }
    }

    public interface OnRefreshListener {
        public void onLoadMoring();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void hideFooterView() {
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        isLoadMoring = false;
    }
}
