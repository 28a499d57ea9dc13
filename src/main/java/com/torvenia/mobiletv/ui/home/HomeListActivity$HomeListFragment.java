package com.torvenia.mobiletv.ui.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Shows one category's items in a pull-to-refresh list. Pages hold 10 items, and pageIndex counts
 * the pages requested so far.
 */
public class HomeListActivity$HomeListFragment extends BaseFragment {
	private String categoryId;
	HomeListAdapter adapter;
	List<HomeMoreList> items = new ArrayList();
	int pageIndex = 1;
	private ProgressDialog progressDialog;
	private PullToRefreshListView refreshListView;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(2130903102, container, false);
		this.refreshListView = ((PullToRefreshListView) view
				.findViewById(2131099858));
		// These labels go only on the end loading layout, which is the pull-up that loads more.
		this.refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载");
		this.refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");
		this.refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");
		this.listView = ((ListView) this.refreshListView.getRefreshableView());
		this.adapter = new HomeListAdapter(this.activity, this.imageLoader);
		this.listView.setAdapter(this.adapter);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		this.categoryId = bundle.getString("id");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs as a pull from the start, before the refresh listener is attached.
		loadData(PullToRefreshBase.Mode.PULL_FROM_START);
		this.refreshListView.setOnRefreshListener(new HomeListActivity$HomeListFragment$1(
				this));
	}

	// Lets the refresh listener reach the private loader.
	static void refresh(HomeListActivity$HomeListFragment fragment, PullToRefreshBase.Mode mode) {
		fragment.loadData(mode);
	}

	private void loadData(PullToRefreshBase.Mode mode) {
		// The dialog is cancelable, and finishLoading dismisses it when the response arrives.
		this.progressDialog = ProgressDialog.show(this.activity, null,
				getResources().getString(2131492981), true, true);

		String pageindex = "1";
		String pagesize = "10";
		if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {
			// A refresh reloads every page fetched so far in one request.
			pageindex = "1";
			// For example, after three pages pageIndex is 3, so this requests page 1 with pagesize
			// 30.
			pagesize = String.valueOf(Integer.parseInt(pagesize)
					* this.pageIndex);
		} else if (PullToRefreshBase.Mode.PULL_FROM_END == mode) {
			// pageIndex advances only when the page arrives, so it counts the pages shown.
			pageindex = String.valueOf(this.pageIndex + 1);
			pagesize = "10";
		}

		String content = String
				.format(
						"{\"flag\":\"getlist\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}",
						new Object[] { this.categoryId, pageindex, pagesize });
		StringEntity entity = null;
		try {
			entity = new StringEntity(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If the entity could not be built, no request is sent.
		if (entity != null) {
			String url = "http://prog.mobiletv.example/app/new/api/home";
			this.httpClient.post(this.activity, url, entity,
					"application/json", new HomeListActivity$HomeListFragment$2(
							this, mode));
		}
	}

	/**
	 * Ends both the pull indicator and the progress dialog. Because the field is nulled, the
	 * dialog is dismissed only once.
	 */
	final void finishLoading() {
		this.refreshListView.onRefreshComplete();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}
}
