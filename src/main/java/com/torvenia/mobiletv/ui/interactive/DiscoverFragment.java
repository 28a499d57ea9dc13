package com.torvenia.mobiletv.ui.interactive;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.discover.DiscoverData;
import com.torvenia.mobiletv.ui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DiscoverFragment extends BaseFragment {

	public static DiscoverFragment newInstance() {
		DiscoverFragment instance = new DiscoverFragment();
		return instance;
	}

	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	DiscoverFragment$MyAdapter adapter;
	List<DiscoverData> discoverList;// 发现集合

	ProgressDialog loadingDialog; //加载对话框

	// item背景图片集合
	static final int[] itemBackgrounds = { 2130837620,
			2130837800, 2130837762,
			2130837711 };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(2130903098, null);
		initViews(rootView);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		loadingDialog = ProgressDialog.show(activity,null,getResources().getString(2131492981),true,true);
		StringEntity entity = null;
		try {
			entity = new StringEntity("{\"flag\":\"getFindImg\"}");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpClient.post(getActivity(), "http://api.tv.example/new/api/video",
				entity,
				"application/json",
				new DiscoverFragment$1(this));
	}

	/**
	 * Init views.<p>
	 */
	private void initViews(View rootView) {
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ptr_listview);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 设置列表的上拉加载标签值
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		listView = pullRefreshListView.getRefreshableView();
		adapter = new DiscoverFragment$MyAdapter(this, getActivity());
		listView.setAdapter(adapter);
	}

}
