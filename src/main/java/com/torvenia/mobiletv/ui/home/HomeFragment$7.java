package com.torvenia.mobiletv.ui.home;

import android.view.View;

class HomeFragment$7 implements View.OnClickListener {
	final HomeFragment fragment;
	private final HomeGridAdapter adapter;
	private final String id;

	HomeFragment$7(HomeFragment fragment, String s1, HomeGridAdapter adapter1)
	{
		this.fragment = fragment;
		this.id = s1;
		this.adapter = adapter1;
	}

	@Override
	public void onClick(View paramView)
	{
		fragment.highlightTab(paramView);
		// Sends type 0 for the hot tab. The result replaces this category's adapter data.
		HomeFragment.callLoadList(fragment, this.id, 0, this.adapter);
	}
}
