package com.torvenia.mobiletv.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on one page every interval (milliseconds), back to the first after the
 * last, once startAutoScroll has been called.
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 5000;

	private final Runnable scroll = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
			}
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		removeCallbacks(scroll);
		postDelayed(scroll, interval);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
