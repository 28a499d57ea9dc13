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
import com.torvenia.mobiletv.http.interactive.EachData;
import com.torvenia.mobiletv.ui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class InterActiveFragment extends BaseFragment {

	public static InterActiveFragment newInstance() {
		InterActiveFragment instance = new InterActiveFragment();
		return instance;
	}

	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	InterActiveAdapter adapter;
	List<EachData> eachList = new ArrayList<EachData>();// 互动集合
	private ProgressDialog loadingDialog; // 加载对话框

	int pageIndex = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(2130903109, null);
		initViews(rootView);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(PullToRefreshBase.Mode.PULL_FROM_START);
		pullRefreshListView.setOnRefreshListener(new InterActiveFragment$1(this));
	}

	/**
	 * 加载数据
	 */
	void loadData(final PullToRefreshBase.Mode mode) {
		loadingDialog = ProgressDialog.show(activity,null,getResources().getString(2131492981),true,true);

		String queryPageIndex = "1";
		String queryPageSize = "10";
		if(PullToRefreshBase.Mode.PULL_FROM_START == mode) {
			queryPageIndex = "1";
			queryPageSize = String.valueOf(Integer.parseInt("10") * pageIndex); /* 默认加载前pageIndex页大小 */
		}else if(PullToRefreshBase.Mode.PULL_FROM_END == mode) {
			// pageIndex moves only when the page comes back.
			queryPageIndex = String.valueOf(pageIndex + 1);
			queryPageSize = "10";
		}
		StringEntity entity = null;
		try {
			String json = String.format("{\"flag\":\"queryeach\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}", queryPageIndex, queryPageSize);
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpClient.post(activity, "http://api.tv.example/new/api/each",
				entity,
				"application/json",
				new InterActiveFragment$2(this, mode));
	}

	/**
	 * 数据加载完成处理
	 */
	final void onLoadComplete() {
		pullRefreshListView.onRefreshComplete();
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Init views.<p>
	 */
	private void initViews(View rootView) {
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ptr_listview);
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置列表的上拉加载标签值
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");

		listView = pullRefreshListView.getRefreshableView();
		adapter = new InterActiveAdapter(activity, 2130903141, imageLoader);
		listView.setAdapter(adapter);
	}


}
