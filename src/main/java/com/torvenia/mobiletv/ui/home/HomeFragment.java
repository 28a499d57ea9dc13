package com.torvenia.mobiletv.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.home.HomeContentData;
import com.torvenia.mobiletv.http.home.HomePictureData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.torvenia.mobiletv.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Home page with a picture header and one titled grid per content category. Data comes from two
 * chained requests, and pulling down reloads it.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout contentContainer;
	
	private HomeHeaderView headerView;
	
	ProgressBar progressBar;
	
	private PullToRefreshScrollView refreshView;
	
	private ProgressDialog progressDialog;
	
	List<HomePictureData> pictures;
	
	List<HomeContentData> contents;
	
	private LayoutInflater inflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// bindViews must run before the refresh listener is set, because it assigns refreshView.
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		bindViews(view);
		
		// set the pull to refresh view listener.
		refreshView.setOnRefreshListener(new HomeFragment$1(this));
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits for the activity because the dialog and the request both use it.
		loadPictures();
	}
	
	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}
	
	/**
	 * Load pictures data
	 */
	final void loadPictures() {
		// Start of the chain: pictures first, then contents on success. hideLoading closes this
		// dialog on every ending path, and each pull-to-refresh opens it again.
		progressDialog = ProgressDialog.show(activity, null, getResources()
				.getString(R.string.loading));
		
		final String url = "http://api.example/app/new/api/home";
		StringEntity entity = null;
		try {
			// Asks for 10 pictures, with the count sent as a JSON string.
			String params = "{\"flag\":\"querypicture\",\"number\":\"10\"}";
			// The body is plain ASCII, so the default charset of StringEntity leaves it unchanged.
			entity = new StringEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (entity != null) {
			httpClient.post(activity, url, entity, "application/json",
					new HomeFragment$2(this));
		}
	}
	
	/**
	 * Load contents data
	 */
	final void loadContents() {
		// Runs only after the picture request succeeds, so pictures is set before renderContents.
		final String url = "http://api.example/app/new/api/home";
		StringEntity entity = null;
		try {
			String params = "{\"flag\":\"queryset\"}";
			entity = new StringEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (entity != null) {
			httpClient.post(activity, url, entity, "application/json",
					new HomeFragment$3(this));
		}
	}
	
	/**
	 * Hide the loading dialog after load the data
	 */
	@SuppressWarnings("deprecation")
	final void hideLoading() {
		// Also ends the pull-to-refresh animation. Clearing the field keeps a second call from
		// dismissing the dialog again.
		refreshView.onRefreshComplete();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void bindViews(View rootView) {
		refreshView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pull_to_refresh_scrollview);
		
		contentContainer = (LinearLayout) findView(rootView,
				R.id.contents_container);
		
		headerView = (HomeHeaderView) rootView
				.findViewById(R.id.home_header_view);
		
		progressBar = (ProgressBar) findView(rootView, R.id.progressbar);
		
	}
	
	private void checkWifiSetting() {
		boolean isUse = FunctionUtil.isWifiConnected(activity);
		// The prompt appears only when WiFi is not connected and the stored "setting_wifi" flag is
		// true. An absent flag counts as false.
		if (!isUse) {
			boolean q = (Boolean) SharedPreferencesUtil.get(activity,
					"setting_wifi", false);
			if (q) {
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage("是否设置仅使用WIFI？")
						.setPositiveButton("确认", new HomeFragment$4(this))
						.setNegativeButton("取消", new HomeFragment$5(this)).create()
						.show();
			}
			
		}
	}
	
	/**
	 * Render the views of the home page after loading data
	 */
	final void renderContents() {
		headerView.setPictures(pictures, imageLoader);
		
		// A null or empty list leaves the previous category views in place. Otherwise the old
		// views are removed first, so a refresh does not duplicate categories.
		if (contents != null && !contents.isEmpty()) {
			contentContainer.removeAllViews();
			for (int i = 0, len = contents.size(); i < len; i++) {
				HomeContentData item = contents.get(i);
				
				// Must run before getType is read below, because it forces type 1 for "直播" and
				// type 2 for "互动".
				setContentType(item);
				
				final String id = item.getId();
				String name = item.getName();
				View view = inflater.inflate(R.layout.home_content_item, null);
				LinearLayout titleLayout = (LinearLayout) findView(view,
						R.id.content_title_layout);
				TextView textView = (TextView) findView(view,
						R.id.content_title_name);
				ImageView moreIcon = (ImageView) findView(view,
						R.id.content_title_more_icon);
				LinearLayout moreLayout = (LinearLayout) findView(view,
						R.id.content_title_more);
				TextView hotTab = (TextView) findView(view, R.id.content_title_hot);
				TextView newTab = (TextView) findView(view, R.id.content_title_new);
				// Each tab's tag is the other tab, which lets highlightTab reset its partner.
				hotTab.setTag(newTab);
				newTab.setTag(hotTab);
				
				MyGridView gridview = (MyGridView) findView(view,
						R.id.content_gridview);
				
				textView.setText(name);
				
				// 电影的GRID为3列
				if ("电影".equals(name)) {
					gridview.setNumColumns(3);
				} else {
					gridview.setNumColumns(2); // 2列
				}
				
				// Only type 0 shows the "more" entry and gets a title click handler, so "直播" and
				// "互动" never do.
				if (item.getType() == 0) {
					moreLayout.setVisibility(View.VISIBLE);
					moreIcon.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
					moreIcon.setVisibility(View.GONE);
				}
				
				HomeGridAdapter gridAdapter = new HomeGridAdapter(getActivity(),
						imageLoader, httpClient);
				gridAdapter.category = name;
				gridAdapter.setData(item.getList(), item.getType());
				gridview.setAdapter(gridAdapter);
				
				// 类型为0时添加点击监听
				if (item.getType() == 0) {
					int tt = item.getType();
					titleLayout.setOnClickListener(new HomeFragment$6(this, name, id));
				}
				
				// 排行
				hotTab.setOnClickListener(new HomeFragment$7(this, id, gridAdapter));
				
				// 最新
				newTab.setOnClickListener(new HomeFragment$8(this, id, gridAdapter));
						
				contentContainer.addView(view);
			}
		}
		
		// The WiFi prompt runs after every render, including each pull-to-refresh.
		checkWifiSetting();
	}
	
	/**
	 * Open the grid activity of the category
	 */
	protected void openGridActivity(String id, String category) {
		Intent intent = new Intent(activity, HomeGridActivity.class);
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", category);
		intent.putExtra("bundle", b);
		startActivity(intent);
	}
	
	final void highlightTab(View view) {
		// The tapped tab gets the background colour with white text, and its partner from the tag
		// gets the reverse.
		view.setBackgroundColor(getResources().getColor(R.color.background));
		((TextView) view).setTextColor(Color.WHITE);
		if (view.getTag() != null) {
			View v = (View) view.getTag();
			v.setBackgroundColor(Color.WHITE);
			((TextView) v).setTextColor(getResources()
					.getColor(R.color.background));
		}
	}
	
	/**
	 * Static bridge that lets the tab listeners reach the private loadList.
	 */
	static void callLoadList(HomeFragment fragment, String categoryId, int type,
			HomeGridAdapter adapter) {
		fragment.loadList(categoryId, type, adapter);
	}
	
	private void loadList(String categoryId, int type,
			final HomeGridAdapter adapter) {
		AsyncHttpClientUtil helper = new AsyncHttpClientUtil(getActivity());
		String url = "http://api.example/app/new/api/home";
		Map<String, String> params = new HashMap<String, String>();
		params.put("flag", "changelist");
		params.put("id", categoryId);
		// The hot tab sends type 0 and the new tab sends type 1.
		params.put("type", type + "");
		// Stays visible until the response handler hides it on success or failure.
		progressBar.setVisibility(View.VISIBLE);
		helper.post(url, params, new HomeFragment$9(this, adapter));
	}
	
	/**
	 * open the list activity after click the content title
	 */
	final void openListActivity(String id, String category) {
		Intent intent = new Intent(activity, HomeListActivity.class);
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", category);
		intent.putExtra("bundle", b);
		startActivity(intent);
	}
	
	/**
	 * Static bridge to the private setContentType for the list response handler.
	 */
	static void callSetContentType(HomeFragment fragment, HomeContentData item) {
		fragment.setContentType(item);
	}
	
	/**
	 * Set the content type of the live and the interaction categories
	 * 
	 * @param item
	 *            the content of the page
	 */
	private void setContentType(HomeContentData item) {
		// Names other than "直播" and "互动" keep the type sent by the server.
		String name = item.getName();
		if ("直播".equals(name)) {
			item.setType(1);
		}
		if ("互动".equals(name)) {
			item.setType(2);
		}
	}
		
	@Override
	public void onClick(View view) {
		int i = view.getId();
	}
	
}
