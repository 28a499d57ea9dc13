package com.torvenia.mobiletv.ui.demand.play;

import android.view.View;

/**
 * Tab click listener
 */
class DemandPlayChildFragment$MyOnClickListener implements View.OnClickListener {

	final DemandPlayChildFragment fragment;
	/**
	 * The pager page this tab opens. It is set by bindTabListeners and must follow the order of
	 * pageViews.
	 */
	private int tabIndex = 0;

	public DemandPlayChildFragment$MyOnClickListener(DemandPlayChildFragment fragment, int index) {
		super();
		this.fragment = fragment;
		tabIndex = index;
	}

	@Override
	public void onClick(View v) {
		fragment.viewPager.setCurrentItem(tabIndex);
	}
}
