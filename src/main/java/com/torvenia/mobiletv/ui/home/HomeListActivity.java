/*
 * Shows one home category as a paged, pull-to-refresh list of videos. The activity reads the
 * "name" and "id" extras from the intent's "bundle" and hands that bundle to HomeListFragment as
 * its arguments. The fragment posts a JSON request for the category. ListResponseHandler then
 * either replaces the shared items list (pull from start) or appends a page to it (pull from end),
 * and hands the list to HomeListAdapter. pageIndex counts the pages loaded so far and sizes both
 * kinds of request, and the first load runs as a pull from start.
 */
package com.torvenia.mobiletv.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomeMoreData;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HomeListActivity extends BaseActivity {

    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The same bundle becomes the fragment's arguments, so its "id" key is what the fragment
        // sends as the category id.
        Bundle bundle = intent.getBundleExtra("bundle");
        String categoryName = bundle.getString("name");
        initTitleBar(categoryName);

        HomeListFragment fragment = new HomeListFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_container, fragment);
        ft.commit();
    }

    public static class HomeListFragment extends BaseFragment {
    	private String categoryId;
    	HomeListAdapter adapter;
    	List<HomeMoreList> items = new ArrayList();
    	/**
    	 * Number of pages loaded so far. It starts at 1 for the first page and grows only when a
    	 * pull from end returns a list.
    	 */
    	int pageIndex = 1;
    	private ProgressDialog progressDialog;
    	private PullToRefreshListView refreshListView;
    	private ListView listView;

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container,
    			Bundle savedInstanceState) {
    		View view = inflater.inflate(R.layout.home_list_fragment, container, false);
    		this.refreshListView = ((PullToRefreshListView) view
    				.findViewById(R.id.home_list_view));
    		// Only the end-side loading layout is relabelled, so these texts appear when pulling
    		// up to load more.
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
    		// The first load runs as a pull from start, which with pageIndex 1 asks for page 1
    		// with 10 rows; the listener is attached only after this request is sent.
    		loadData(PullToRefreshBase.Mode.PULL_FROM_START);
    		this.refreshListView.setOnRefreshListener(new RefreshListener(
    				this));
    	}

    	// Lets the refresh listener reach the private loader.
    	static void refresh(HomeListFragment fragment, PullToRefreshBase.Mode mode) {
    		fragment.loadData(mode);
    	}

    	private void loadData(PullToRefreshBase.Mode mode) {
    		// A new dialog is shown for every load and kept in a field so finishLoading can
    		// dismiss it.
    		this.progressDialog = ProgressDialog.show(this.activity, null,
    				getResources().getString(R.string.title_loading), true, true);

    		String pageindex = "1";
    		String pagesize = "10";
    		// Worked example: with pageIndex 3, a refresh asks for page 1 with pagesize 30, and a
    		// load-more asks for page 4 with pagesize 10. Any other mode keeps page 1 with 10
    		// rows.
    		if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {
    			// A refresh reloads every page fetched so far in one request.
    			pageindex = "1";
    			pagesize = String.valueOf(Integer.parseInt(pagesize)
    					* this.pageIndex);
    		} else if (PullToRefreshBase.Mode.PULL_FROM_END == mode) {
    			// pageIndex advances only when the page arrives, so it counts the pages shown.
    			pageindex = String.valueOf(this.pageIndex + 1);
    			pagesize = "10";
    		}

    		// The three values are inserted as JSON strings in positional order: category id, page
    		// index, page size.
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

    		// If building the entity fails, no request is sent.
    		if (entity != null) {
    			String url = "http://prog.mobiletv.example/app/new/api/home";
    			// The handler captures the mode, so the response is merged according to the pull
    			// that started it.
    			this.httpClient.post(this.activity, url, entity,
    					"application/json", new ListResponseHandler(
    							this, mode));
    		}
    	}

    	/**
    	 * Ends the pull animation and closes the dialog; nulling the field means a repeated call
    	 * skips the dismiss.
    	 */
    	final void finishLoading() {
    		this.refreshListView.onRefreshComplete();
    		if (this.progressDialog != null) {
    			this.progressDialog.dismiss();
    			this.progressDialog = null;
    		}
    	}

    	static class ListResponseHandler extends AsyncHttpResponseHandler {
    	    final HomeListFragment fragment;
    	    private final PullToRefreshBase.Mode mode;

    	    ListResponseHandler(HomeListFragment fragment, PullToRefreshBase.Mode mode) {
    	        this.fragment = fragment;
    	        this.mode = mode;
    	    }

    	    @Override
    	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    	        // Loading ends before parsing, so the indicator stops even if the body cannot be
    	        // parsed.
    	        this.fragment.finishLoading();
    	        String content = new String(responseBody);
    	        GsonParser<HomeMoreData.HomeMoreReq> parser = new GsonParser<HomeMoreData.HomeMoreReq>(HomeMoreData.HomeMoreReq.class);
    	        HomeMoreData.HomeMoreReq moreReq = parser.parse(content);
    	        // Only the first entry of the response data is read.
    	        HomeMoreData data = (HomeMoreData) moreReq.getData().get(0);
    	        if (PullToRefreshBase.Mode.PULL_FROM_START == this.mode) {
    	            // The field gets a new list here, so the adapter must be pointed at it again below.
    	            // A page with no list empties the rows rather than leaving the adapter a null list.
    	            this.fragment.items = data.getList() != null ? data.getList() : new ArrayList<HomeMoreList>();
    	        } else if (PullToRefreshBase.Mode.PULL_FROM_END == this.mode && data.getList() != null) {
    	            this.fragment.pageIndex++;
    	            this.fragment.items.addAll(data.getList());
    	        }
    	        // Handing the list to the adapter also notifies the view; after an append it is
    	        // the same list object, so the new rows show.
    	        this.fragment.adapter.setItems(this.fragment.items);
    	    }

    	    @Override
    	    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    	        // On a network error the shown rows and pageIndex are left as they were.
    	        this.fragment.finishLoading();
    	        FunctionUtil.showMessage(this.fragment.activity, this.fragment.activity.getResources().getString(R.string.network_error));
    	    }
    	}

    	static class RefreshListener implements
    			PullToRefreshBase.OnRefreshListener<ListView> {
    		final HomeListFragment fragment;

    		RefreshListener(HomeListFragment fragment) {
    			this.fragment = fragment;
    		}

    		@Override
    		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    			// The refresh view's current mode tells which end was pulled, and that decides
    			// between a reload and an append.
    			PullToRefreshBase.Mode mode = refreshView
    					.getCurrentMode();
    			HomeListFragment.refresh(this.fragment, mode);
    		}
    	}
    }
}
