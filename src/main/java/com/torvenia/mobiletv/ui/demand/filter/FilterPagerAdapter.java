/*
 * Supplies the pages of DemandVedioFragment's pager: sorted, plain and, when enabled, filtered
 * DemandFilterColumnFragment instances for one video type, all created up front in that order.
 * instantiateItem remembers the fragment at the filtered position, and the three filter methods
 * act on that fragment.
 */
package com.torvenia.mobiletv.ui.demand.filter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FilterPagerAdapter extends FragmentPagerAdapter {

	private int vedioType;
	/**
	 * The fragment shown at the FILTERED position, and null before that page is made. It is taken
	 * from instantiateItem, which also hands back a page the FragmentManager restored.
	 */
	private DemandFilterColumnFragment currentFragment;
	private List<DemandFilterColumnFragment> fragments;

	public FilterPagerAdapter(FragmentManager fm, int type, boolean showFilter) {
		super(fm);
		vedioType = type;
		fragments = new ArrayList<DemandFilterColumnFragment>();
		// List order matters: positions 0, 1 and 2 equal the SORTED, PLAIN and FILTERED codes, and
		// instantiateItem relies on that match.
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
		// FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
		// position yet.
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (position == FILTER_TYPE.FILTERED) {
			currentFragment = (DemandFilterColumnFragment) item;
		}
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * All three filter methods need the filtered page to have been instantiated first.
	 */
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
