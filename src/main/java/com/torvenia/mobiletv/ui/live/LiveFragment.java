/*
 * Hosts a pager of channel categories under a tab indicator, with one LiveChildFragment per
 * category. The categories come from MyApplication.channelClassifies, which is read in onCreate
 * and again in execute. ApplicationDataTask calls execute through DoPostExecute once its load
 * finishes. execute then refreshes both the pager adapter and the indicator so the tabs match the
 * new list.
 */
package com.torvenia.mobiletv.ui.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.live.ChannelClassifyData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

/**
 * 直播频道列表界面
 *
 */
public class LiveFragment extends BaseFragment implements DoPostExecute {

	public static LiveFragment newInstance()
	{
		return new LiveFragment();
	}

	List<ChannelClassifyData> channelClassifies;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The category list is read here and again when the load finishes (execute). An empty list
		// gives zero pages, so getItem never takes a modulo by zero. A null list throws when the
		// pager counts pages.
		channelClassifies = MyApplication.channelClassifies;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating through this themed wrapper styles the layout, indicator included, with
		// AppBaseTheme whatever the activity's theme is.
		ContextThemeWrapper newContext = new ContextThemeWrapper(getActivity(), R.style.AppBaseTheme);
		LayoutInflater localInflater = inflater.cloneInContext(newContext);
		View view = localInflater.inflate(R.layout.fragment_live, null);

		// The child fragment manager nests the category pages inside this fragment.
		adapter = new ClassifyPagerAdapter(this, getChildFragmentManager());

		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		//bind the indicator to the pager
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// 频道分类由启动时的加载任务取得; 加载完成后重读并刷新页签
		new ApplicationDataTask(getActivity(), this).execute();
		return view;
	}

	ClassifyPagerAdapter adapter;
	TabPageIndicator indicator;

	@Override
	public void execute() {
		// Reassigning the field picks up the list even if the shared reference was replaced during
		// the load.
		channelClassifies = MyApplication.channelClassifies;
		// FragmentPagerAdapter keeps the fragments it has already created, so this adds or removes
		// pages but does not rebuild the pages that exist.
		adapter.notifyDataSetChanged();
		// The indicator builds its tabs from getPageTitle and must be told to redraw separately.
		indicator.notifyDataSetChanged();
	}

	class ClassifyPagerAdapter extends FragmentPagerAdapter {

		final LiveFragment fragment;
		public ClassifyPagerAdapter(LiveFragment fragment, FragmentManager fm)
		{
			super(fm);
			this.fragment = fragment;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions run from 0 to size-1, so the modulo leaves them unchanged: with 4
			// categories, position 2 gives index 2.
			ChannelClassifyData classifyData = fragment.channelClassifies.get(position % fragment.channelClassifies.size());
			return LiveChildFragment.newInstance(classifyData);
		}

		@Override
		public CharSequence getPageTitle(int index)
		{
			return fragment.channelClassifies.get(index % fragment.channelClassifies.size()).getClassifyname();
		}

		@Override
		public int getCount()
		{
			// This count sets both the number of pages and the number of tabs.
			return fragment.channelClassifies.size();
		}
	}


}
