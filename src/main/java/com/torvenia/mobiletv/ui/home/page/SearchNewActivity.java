/*
 * Runs a search screen in which the title-bar input box feeds keywords to an embedded list
 * fragment. The fragment posts a JSON query for pages of ten videos and shows them through a
 * stagger adapter. A keyword edit or the keyboard's search key calls search, which resets paging
 * and asks for page one; pulling the list from either end asks again with the stored keyword. Each
 * response carries the keyword it was sent for, and only one matching the fragment's current
 * keyword may change the list. A progress dialog and the pull indicator cover each request and are
 * cleared by its response or failure.
 */
package com.torvenia.mobiletv.ui.home.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoNewData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.adapter.ColumnStaggerAdapter;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class SearchNewActivity extends BaseActivity {

	SearchFragment searchFragment;

	@Override
	protected int getStubIndex() {
		return 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent's "bundle" extra, which may be null, is handed on unchanged as the fragment's
		// arguments.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		searchFragment = new SearchFragment();
		searchFragment.setArguments(bundle);
		// The fragment must exist before this call, because the listeners installed here call
		// searchFragment.search as soon as text changes.
		initTitleBar("搜索");
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.content, searchFragment);
		ft.commit();
	}
	
	/**
	 * Assigned in initTitleBar and read by both listeners below to get the current keyword.
	 */
	EditText searchInput;

	@Override
	protected void initTitleBar(String title) {
		super.initTitleBar(title);
		searchInput = (EditText)findViewById(R.id.search_input);
		// 改变关键字后自动搜索
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		/* 使用编辑器键盘上的搜索按钮开始搜索 */
		searchInput.setOnEditorActionListener(new EditorActionListener(this));
		TextView editBtn = (TextView)findViewById(R.id.tv_cancel);
		((TextView)findViewById(R.id.tv_cancel)).setOnClickListener(new BackClickListener(this));
	}
	
	/**
	 * Static nested listeners keep an explicit activity reference instead of an implicit outer
	 * one; this one closes the screen from the Cancel text.
	 */
	static class BackClickListener implements View.OnClickListener {
		final SearchNewActivity activity;
		BackClickListener(SearchNewActivity activity) {
			this.activity = activity;
		}
		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
	
	/**
	 * Searches after every edit whose trimmed text is non-empty, so typing "abc" sends three
	 * requests for "a", "ab" and "abc". Clearing the box sends nothing and leaves the last results
	 * shown.
	 */
	static class SearchTextWatcher implements TextWatcher {
		
		final SearchNewActivity activity;
		
		SearchTextWatcher(SearchNewActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (activity.searchInput.getText() != null) {
				String keyword = activity.searchInput.getText().toString().trim();
				if (keyword.length() > 0) {
					activity.searchFragment.search(keyword);
				}
			}
		}
		
	}
	
	static class EditorActionListener implements TextView.OnEditorActionListener {
		final SearchNewActivity activity;
		
		EditorActionListener(SearchNewActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only the keyboard's search action is handled; returning false for any other action,
			// or for blank text, leaves the editor's default handling in place.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// 先隐藏键盘
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden using the focused view's window token before the search
				// starts.
				if (imm.isActive())
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				// 搜索
				String keyword = activity.searchInput.getText().toString();
				if (keyword.trim().length() == 0) {
					handled = false;
				} else {
					activity.searchFragment.search(keyword.trim());
					handled = true;
				}
			}
			return handled;
		}
	}
	
	public static class SearchFragment extends BaseFragment {
	
		private ProgressDialog progressDialog;
		private PullToRefreshListView refreshListView;
		private ListView listView;
		ColumnStaggerAdapter adapter;
		/**
		 * The rows on screen: a reload replaces this reference, a page from the end is appended to
		 * it, and the adapter is handed it after each accepted response.
		 */
		List<DemandColumnVideoNewData> videoList = new ArrayList<DemandColumnVideoNewData>();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View cyView = inflater.inflate(R.layout.mb_fragment_demand_cy_columns, null);
			refreshListView = (PullToRefreshListView)cyView.findViewById(R.id.column_scroll_view);
			// BOTH lets a pull from the start reload page one and a pull from the end fetch the
			// next page; the labels below are set only on the end layout.
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
			refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
			refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
			listView = refreshListView.getRefreshableView();
			adapter = new ColumnStaggerAdapter(activity);
			listView.setAdapter(adapter);
			
			// The listener reuses the stored keyword, so a pull before any search sends a null
			// keyword, which String.format writes as the text null.
			refreshListView.setOnRefreshListener(new RefreshListener(this));
			
			return cyView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}
		
		static class RefreshListener implements OnRefreshListener<ListView> {
			final SearchFragment fragment;
			RefreshListener(SearchFragment fragment) {
				this.fragment = fragment;
			}
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				fragment.requestPage(refreshView.getCurrentMode(), fragment.keyword);
			}		
		}
		
		/**
         * 滚动列表的当前页
         */
        private int pageIndex;
        /**
         * The latest search term; responses compare their own keyword against it to decide whether
         * to apply.
         */
        String keyword;
        
        /**
         * Storing the keyword before the request is what makes answers to earlier keywords stale.
         */
        public void search(String keyword) {
        	this.keyword = keyword;
        	requestPage(Mode.PULL_FROM_START, keyword);
        }
		
		private void requestPage(final Mode mode, String keyword) {
			// If a dialog is already showing, this keeps it instead of opening a second one.
			showProgress();// 显示进度条
        	
        	String startPage = "1";
        	// pageIndex moves when a page arrives, not when it is asked for. After a search it is
        	// 1, so two pulls from the end that both bring a page request pages 2 and 3. Any other
        	// mode requests page 1 without changing pageIndex.
        	if (Mode.PULL_FROM_START == mode) {
	            pageIndex = 1;
	            startPage = String.valueOf(pageIndex);
            } else if (Mode.PULL_FROM_END == mode) {
	            startPage = String.valueOf(pageIndex + 1);
            }
        	// 转义关键字中的反斜杠和引号，以免破坏JSON请求
        	String escapedKeyword = keyword == null ? null : keyword.replace("\\", "\\\\").replace("\"", "\\\"");
        	// Page size is fixed at ten and the column id is empty. For example, after searching
        	// cat, a pull from the end sends pageindex "2".
        	String requestData = String.format("{\"flag\":\"queryvideo\",\"videotitle\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"playtype\":\"0\",\"columnid\":\"%4$s\",\"clientflag\":\"60\"}",
        			escapedKeyword, startPage, "10", "");

            StringEntity requestEntity = null;
            try {
	            requestEntity = new StringEntity(requestData, "utf-8");

            } catch (UnsupportedCharsetException e) {
	            e.printStackTrace();
            }
            // If the charset is rejected, the method returns without posting anything.
            if (requestEntity == null) {
	            return;
            }

            // The handler carries this request's mode and keyword, so overlapping requests are
            // told apart when they answer.
            httpClient.post(activity, "http://prog.tv.example/app/new/api/column", requestEntity, "application/json", new SearchResponseHandler(this, mode, keyword));
		}

		/**
		 * Carries the mode and keyword of its request, so the result can either replace the list or
		 * extend it, and an answer for an older keyword is dropped.
		 */
		static class SearchResponseHandler extends AsyncHttpResponseHandler {
			final SearchFragment fragment;
			private final Mode mode;
			private final String keyword;

			SearchResponseHandler(SearchFragment fragment, Mode mode, String keyword) {
				this.fragment = fragment;
				this.mode = mode;
				this.keyword = keyword;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Hiding comes before the keyword check, so a stale answer still closes the
				// dialog. For example, if "a" and then "ab" are sent, the answer for "a" hides the
				// dialog and is dropped while "ab" is still pending.
				fragment.hideProgress();
				// TextUtils.equals treats two nulls as equal, so a null-keyword request matches a
				// fragment that has no keyword yet.
				if (!TextUtils.equals(keyword, fragment.keyword)) {
					return;
				}
				
				// The bytes are decoded with the platform default charset.
				String jsonString = new String(response);

				GsonParser<DemandColumnVideoNewData.DemandColumnVideoNewReq> parser = new GsonParser<DemandColumnVideoNewData.DemandColumnVideoNewReq>(DemandColumnVideoNewData.DemandColumnVideoNewReq.class);

				DemandColumnVideoNewData.DemandColumnVideoNewReq req = parser.parse(jsonString);
				String code = req.getCode();
				List<DemandColumnVideoNewData> newList = req.getData();
				// Any code other than HttpUrls.RETURN_CODE is treated as an error and shows the
				// server's message.
				if (HttpUrls.RETURN_CODE.equals(code)) {
					if (Mode.PULL_FROM_START == mode) {
						// A reload replaces the list outright, with an empty one when none came.
						fragment.videoList = newList != null ? newList : new ArrayList<DemandColumnVideoNewData>();
						if (newList == null) {
							req.getErrmsg();
							FunctionUtil.showMessage(fragment.activity, fragment.activity.getResources().getString(R.string.service_not_return_video_list_data));
						}
					} else if (Mode.PULL_FROM_END == mode) {
						// A null page from the end means no more data. pageIndex stays put, so if
						// it is 2, every later pull asks for page 3 again.
						if (newList == null) {
							req.getErrmsg();
							FunctionUtil.showMessage(fragment.activity, fragment.activity.getResources().getString(R.string.has_arrive_the_last_page_list_data));
						} else {
							// pageIndex advances only here, when a page actually arrives.
							fragment.pageIndex++;
							fragment.videoList.addAll(newList);//加到videoList后面
						}
					}
					// The adapter is given the list after each accepted reply in either mode,
					// including the empty list from a reload.
					fragment.adapter.setItems(fragment.videoList);//加入adapter并显示
					
					// The keyboard is hidden again after results arrive, using the focused view's
					// window token.
					InputMethodManager imm = (InputMethodManager)fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive())
						imm.hideSoftInputFromWindow(fragment.activity.getCurrentFocus().getWindowToken(), 0);
					
				} else { // 栏目列表访问出错
					String errmsg = req.getErrmsg();
					FunctionUtil.showMessage(fragment.activity, errmsg);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				// A network failure leaves the list and pageIndex as they were.
				fragment.hideProgress();
				FunctionUtil.showMessage(fragment.activity, fragment.activity.getResources().getString(R.string.network_not_visit_get_data_error));
			}
		}
		
		/**
		 * One dialog at a time: a request sent while it shows keeps it.
		 */
		private void showProgress() {
			if (progressDialog == null)
				progressDialog = ProgressDialog.show(activity, null, getResources().getString(R.string.loading));
		}

		final void hideProgress() {
			// This ends the pull indicator even when the request came from typing rather than from
			// a pull.
			refreshListView.onRefreshComplete();

			if (progressDialog != null) {
				progressDialog.dismiss();
				// Clearing the reference lets the next showProgress open a fresh dialog.
				progressDialog = null;
			}

		}
	}
	
}
