package com.torvenia.mobiletv.ui.demand.filter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One fragment per tab, built up front in FILTER_TYPE order. The filtered tab exists only when
 * showFilter is set.
 */
public class FilterPagerAdapter extends FragmentPagerAdapter {

	private int vedioType;
	/**
	 * The fragment last returned by getItem, and null before the first call. FragmentPagerAdapter
	 * calls getItem only when it first creates a page.
	 */
	private DemandFilterColumnFragment currentFragment;
	private List<DemandFilterColumnFragment> fragments;

	public FilterPagerAdapter(FragmentManager fm, int type, boolean showFilter) {
		super(fm);
		vedioType = type;
		fragments = new ArrayList<DemandFilterColumnFragment>();
		fragments.add(DemandFilterColumnFragment.newInstance(vedioType,
				FILTER_TYPE.SORTED));
		fragments.add(DemandFilterColumnFragment.newInstance(vedioType,
				FILTER_TYPE.PLAIN));
		if (showFilter) {
			fragments.add(DemandFilterColumnFragment.newInstance(vedioType,
					FILTER_TYPE.FILTERED));
		}
	}

	@Override
	public Fragment getItem(int position) {
		currentFragment = fragments.get(position);
		return currentFragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Empty because the host fragment draws its own tab labels.
		return "";
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public boolean isCurrentFilterVisible() {
		return this.currentFragment.isFilterVisible();
	}

	public void hideCurrentFilter() {
		this.currentFragment.hideFilter();
	}
	
	public void showCurrentFilter() {
		this.currentFragment.showFilter();
	}
}
