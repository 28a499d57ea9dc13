package com.torvenia.mobiletv.ui.demand.play;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Adapter supplying the tab pages
 */
class DemandPlayChildFragment$MyPagerAdapter extends PagerAdapter {

	/**
	 * Pages are the fixed views in pageViews. Each view is its own key, hence the identity check
	 * in isViewFromObject.
	 */
	final DemandPlayChildFragment fragment;

	DemandPlayChildFragment$MyPagerAdapter(DemandPlayChildFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only detaches the view. It stays in pageViews and is added again when the page returns.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(fragment.pageViews.get(position));

	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		return fragment.pageViews.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {

		((ViewPager) container).addView(fragment.pageViews.get(position), 0);

		return fragment.pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// No page state is kept across a restore.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
