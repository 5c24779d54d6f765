/*
 * Builds one TextView tab per page of a ViewPager inside a horizontal LinearLayout that scrolls,
 * and draws a sliding underline beneath the current tab. setViewPager must be called first: it
 * stores the pager, registers a page-change listener and builds the tabs. notifyDataSetChanged
 * reads the pager's adapter, so it needs the pager to be set. The listener writes currentPosition
 * and currentPositionOffset, and onDraw reads them to place the line; each page selection also
 * scrolls the strip to the chosen tab.
 */
package com.evrovan.singlegame.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page, titled by the pager adapter's page titles.
 * Tapping a tab selects its page; a line under the current tab follows the pager as it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private int tabPadding;
    private boolean shouldExpand = false;
    private int textSize = 14;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        init(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A HorizontalScrollView is a ViewGroup, and a ViewGroup skips onDraw by default; without
        // this call the indicator is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        // dp to pixels: on a 3.0-density screen the indicator is 6 px tall and the side padding is
        // 36 px; the int cast truncates.
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        indicatorPaint.setColor(0xFFFF6A00);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The one child a HorizontalScrollView may hold; every tab is added to this container.
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page at the left of the scroll and positionOffset runs from 0 to
                // 1 toward the next page; invalidate lets onDraw move the line.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentPositionOffset = 0f;
                // Null when no tab exists at that position, for example when the adapter grew and
                // notifyDataSetChanged was not called again.
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls the strip so the tab's left edge comes to the start; the scroll view
                    // clamps this to its scroll range.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                invalidate();
            }
        });
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's page titles. */
    public void notifyDataSetChanged() {
        // Clears the old tabs so that repeated calls rebuild the strip rather than append a second
        // set.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy, so each tab's click listener captures its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(textSize);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // With expand, a width of 0 and a weight of 1 split the strip equally; otherwise each
            // tab is as wide as its text plus padding.
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Resyncs with the pager, because the old position may no longer match the rebuilt tabs.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        invalidate();
    }

    /** Tabs share the strip's width equally; takes effect on the next notifyDataSetChanged. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /** Tab text size in sp; takes effect on the next notifyDataSetChanged. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setIndicatorColor(int indicatorColor) {
        indicatorPaint.setColor(indicatorColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null when there are no tabs or the position is past the last one, and then no line is
        // drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Interpolates toward the next tab: for tab 0 spanning 0..100, tab 1 spanning 100..260 and
        // an offset of 0.5, the line spans 50..180.
        if (next != null && currentPositionOffset > 0f) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        int height = getHeight();
        // The line sits at the bottom of the strip and is indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
