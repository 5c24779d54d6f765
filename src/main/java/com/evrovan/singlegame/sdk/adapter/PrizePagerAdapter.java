/*
 * Shows views built elsewhere as pager pages: each page is the list's view at its position, added
 * to the container on demand and removed on release, and the view itself is the page's key.
 */
package com.evrovan.singlegame.sdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The lottery dialog's two pages: the prize table (page 0) and the won prizes (page 1). The page
 * titles are the tab texts.
 */
public class PrizePagerAdapter extends PagerAdapter {
	/**
	 * Read by position, so the list must hold no more views than there are titles.
	 */
	private static final String[] TITLES = {"抽奖", "我的奖品"};
	private List<View> mViews;

	public PrizePagerAdapter(List<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
