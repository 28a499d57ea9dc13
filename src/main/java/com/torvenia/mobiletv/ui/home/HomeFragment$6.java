package com.torvenia.mobiletv.ui.home;

import android.view.View;

class HomeFragment$6 implements View.OnClickListener {
	final HomeFragment fragment;
	private final String id;
	private final String text;

	HomeFragment$6(HomeFragment fragment, String s1, String s2)
	{
		this.fragment = fragment;
		this.text = s1;
		this.id = s2;
	}

	@Override
	public void onClick(View paramView)
	{
		System.out.println(new StringBuilder(String.valueOf(this.text)).append("====").toString());
		// "电影" opens the grid screen, matching its 3-column home grid. Every other category opens
		// the list screen.
		if ("电影".equals(this.text))
		{
			fragment.openGridActivity(this.id,this.text);
			return;
		}
		fragment.openListActivity(this.id,this.text);
	}
}
