package com.torvenia.mobiletv.ui.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomeMoreData;
import com.torvenia.mobiletv.http.home.HomeMoreData.HomeMoreReq;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Grid of one category's items, 10 per page. Pulling from the start reloads everything loaded so
 * far, and pulling from the end appends the next page.
 */
public class HomeGridActivity$HomeGridFragment extends BaseFragment {
	
	List<HomeMoreList> items = new ArrayList<HomeMoreList>();
	private PullToRefreshGridView pullToRefreshGridView;
	private GridView gridView;
	private String categoryId;
	HomeGridActivity$NewHomeMyGridAdapter adapter;
	/**
	 * Number of pages loaded so far. It starts at 1 and only grows.
	 */
	private int pageIndex = 1;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		categoryId = bundle.getString("id");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_grid, container, false);
		
		pullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.ptr_home_grid);
        pullToRefreshGridView.setMode(Mode.BOTH);
        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚上拉时，显示的提示
        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");// 上拉达到一定距离时，显示的提示
        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
        gridView = pullToRefreshGridView.getRefreshableView();
        adapter = new HomeGridActivity$NewHomeMyGridAdapter(getActivity(), imageLoader);
        gridView.setAdapter(adapter);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// The first load uses start mode, so its result replaces the list instead of being
		// appended.
		loadPage(Mode.PULL_FROM_START);
		
		pullToRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPage(refreshView.getCurrentMode());
			}
		});
	}
	/**
	 * Example with three pages loaded: start mode asks for page 1 with size 30 (10 * 3),
	 * refetching all shown items in one request. End mode asks for page 4 with size 10 and raises
	 * pageIndex to 4 once that page came back. Any other mode sends page 1, size 10.
	 */
	private void loadPage(final Mode mode) {
		progressDialog = ProgressDialog.show(activity, null,
				getResources().getString(R.string.title_loading), true, true);
		String pageIndex = "1";
		String pageSize = "10";
		if (Mode.PULL_FROM_START == mode) {
			pageIndex = "1";
			pageSize = String.valueOf(Integer.parseInt("10") * this.pageIndex);
		} else if (Mode.PULL_FROM_END == mode) {
			// The counter is raised only when the page comes back.
			pageIndex = String.valueOf(this.pageIndex + 1);
			pageSize = "10";
		}

		String entity_str = String.format("{\"flag\":\"getlist\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}",
				this.categoryId,
				pageIndex,
				pageSize);
		String url = "http://prog.videoapp.example/new/api/home";
		StringEntity entity = null;
		try {
			// If the body cannot be encoded, entity stays null and no request is made.
			entity = new StringEntity(entity_str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (entity != null) {
			httpClient.post(activity, url, entity,
					"application/json", new AsyncHttpResponseHandler() {
						// This field shadows the fragment's items, so the fragment list is reached
						// through the qualified this.
						List<HomeMoreList> items;

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] bytes) {
							// The pull indicator and loading dialog close before parsing, on
							// success and on failure alike.
							finishRefresh();
							String content = new String(bytes);
							GsonParser<HomeMoreData.HomeMoreReq> gsonParser = new GsonParser<HomeMoreData.HomeMoreReq>(
									HomeMoreData.HomeMoreReq.class);
							HomeMoreData.HomeMoreReq req = gsonParser.parse(content);
							// Only the first data element is read; its list may be null.
							HomeMoreData homeMoreData = req.getData().get(0);
							items = new ArrayList<HomeMoreList>();
							items = homeMoreData.getList();
							// Start mode replaces the list outright, since the request covered
							// every loaded page. End mode appends and skips a null page.
							if (Mode.PULL_FROM_START == mode) {
								HomeGridActivity$HomeGridFragment.this.items = items != null ? items : new ArrayList<HomeMoreList>();
							} else if (Mode.PULL_FROM_END == mode) {
								if (items != null) {
									HomeGridActivity$HomeGridFragment.this.pageIndex++;
									if (HomeGridActivity$HomeGridFragment.this.items == null) {
										HomeGridActivity$HomeGridFragment.this.items = new ArrayList<HomeMoreList>();
									}
									HomeGridActivity$HomeGridFragment.this.items.addAll(items);
								}
							}
								// The adapter holds this same list, so items appended later show
								// after the next notify.
								HomeGridActivity$HomeGridFragment.this.adapter
										.setItems(HomeGridActivity$HomeGridFragment.this.items);
								HomeGridActivity$HomeGridFragment.this.adapter
										.notifyDataSetChanged();
							
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] bytes, Throwable arg3) {
							finishRefresh();
							FunctionUtil.showMessage(activity, activity.getResources().getString(R.string.label_data_error));
						}
					});
			
		}
	}

	/**
	 * This may run more than once, because the dialog field is cleared after dismissal.
	 */
	final void finishRefresh() {
		pullToRefreshGridView.onRefreshComplete();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
