/*
 * Shows a paged list of interaction entries. It loads on start, reloads when pulled from the top
 * and appends the next page when pulled from the bottom. loadData builds the request from the pull
 * mode and pageIndex. ListResponseHandler keeps the mode of its own request and either replaces
 * eachList or appends to it before passing it to the adapter. Both callbacks finish through
 * onLoadComplete, which stops the pull animation and closes the dialog.
 */
package com.torvenia.mobiletv.ui.interactive;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.interactive.EachData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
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

	/**
	 * Count of pages loaded so far; it grows only after a successful bottom pull.
	 */
	int pageIndex = 1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_interactive, null);
		initViews(rootView);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData(PullToRefreshBase.Mode.PULL_FROM_START);
		// The refresh listener is set after the first request, so only later pulls go through
		// RefreshListener.
		pullRefreshListView.setOnRefreshListener(new RefreshListener(this));
	}

	/**
	 * 加载数据
	 */
	void loadData(final PullToRefreshBase.Mode mode) {
		loadingDialog = ProgressDialog.show(activity,null,getResources().getString(R.string.title_loading),true,true);

		// Any mode other than the two below keeps these defaults of page 1 and size 10.
		String queryPageIndex = "1";
		String queryPageSize = "10";
		if(PullToRefreshBase.Mode.PULL_FROM_START == mode) {
			queryPageIndex = "1";
			// A top pull fetches everything loaded so far as one page: with pageIndex 3 it asks
			// for page 1 with a size of 30.
			queryPageSize = String.valueOf(Integer.parseInt("10") * pageIndex); /* 默认加载前pageIndex页大小 */
		}else if(PullToRefreshBase.Mode.PULL_FROM_END == mode) {
			// pageIndex moves only when the page comes back.
			queryPageIndex = String.valueOf(pageIndex + 1);
			// A bottom pull asks for the next page: with pageIndex 3 it asks for page 4 with a
			// size of 10.
			queryPageSize = "10";
		}
		StringEntity entity = null;
		try {
			// The page index and size go into the JSON body as strings, not as numbers.
			String json = String.format("{\"flag\":\"queryeach\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}", queryPageIndex, queryPageSize);
			entity = new StringEntity(json);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpClient.post(activity, "http://api.tv.example/new/api/each",
				entity,
				"application/json",
				new ListResponseHandler(this, mode));
	}

	/**
	 * 数据加载完成处理
	 */
	final void onLoadComplete() {
		pullRefreshListView.onRefreshComplete();
		// The field is nulled after dismiss so a second call does not dismiss the same dialog
		// again.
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
		adapter = new InterActiveAdapter(activity, R.layout.interactive_list_item, imageLoader);
		listView.setAdapter(adapter);
	}

	/**
	 * Passes on the mode of the pull that fired, which decides whether the response replaces or
	 * appends.
	 */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	    final InterActiveFragment fragment;

	    RefreshListener(InterActiveFragment interactiveFragment) {
	        fragment = interactiveFragment;
	    }

	    @Override
	    public void onRefresh(PullToRefreshBase<ListView> pulltorefreshbase) {
	        fragment.loadData(pulltorefreshbase.getCurrentMode());
	    }
	}

	static class ListResponseHandler extends AsyncHttpResponseHandler {
	    final InterActiveFragment fragment;
	    private final PullToRefreshBase.Mode mode;
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			fragment.onLoadComplete();
			String body = new String(bytes);
			EachData.EachReq eachReq = new GsonParser<EachData.EachReq>(EachData.EachReq.class).parse(body);
			if(HttpUrls.RETURN_CODE.equals(eachReq.getCode())) {
				// A top pull replaces the list with the server's data, while a bottom pull
				// advances pageIndex and appends the new page.
				if(PullToRefreshBase.Mode.PULL_FROM_START == mode) {
					fragment.eachList = eachReq.getData();
				}else if(PullToRefreshBase.Mode.PULL_FROM_END == mode) {
					fragment.pageIndex++;
					fragment.eachList.addAll(eachReq.getData());
				}
				fragment.adapter.setItems(fragment.eachList);
			}else {
				// A non-success code shows errmsg and leaves both the list and pageIndex
				// unchanged.
				String message = eachReq.getErrmsg();
				FunctionUtil.showMessage(fragment.activity, message);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			fragment.onLoadComplete();
			// On a network failure the pull ends, the dialog closes and the network error text is
			// shown, and pageIndex does not move.
			FunctionUtil.showMessage(fragment.activity, fragment.activity.getResources().getString(R.string.network_error));
		}

		  ListResponseHandler(InterActiveFragment interactiveFragment, PullToRefreshBase.Mode mode) {
		        fragment = interactiveFragment;
		        this.mode = mode;
		}
	}
}
