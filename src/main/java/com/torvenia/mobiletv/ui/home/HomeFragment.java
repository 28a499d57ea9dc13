/*
 * Builds the home screen from two chained POSTs to the same endpoint. The first, a picture query,
 * stores the header pictures on success and then starts a content query; that query's success
 * stores the sections and renders them. A progress dialog opened at the start of the chain is
 * closed by hideLoading on either failure and on content success, and pull-to-refresh restarts the
 * chain from the picture query. Each rendered section gets its own HomeGridAdapter, which the
 * section's hot and new tabs refill through a third request. After rendering, the user may be
 * prompted about the Wi-Fi-only setting.
 */
package com.torvenia.mobiletv.ui.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.home.HomeContentData.HomeContentReq;
import com.torvenia.mobiletv.http.home.HomeContentData;
import com.torvenia.mobiletv.http.home.HomePictureData.HomePictureReq;
import com.torvenia.mobiletv.http.home.HomePictureData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.setting.SettingActivity;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.torvenia.mobiletv.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout contentContainer;
	
	private HomeHeaderView headerView;
	
	/**
	 * Shown while a tab reload is in flight and hidden by TabListResponse on both success and
	 * failure.
	 */
	ProgressBar progressBar;
	
	private PullToRefreshScrollView refreshView;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Both lists are set only by the response handlers, each from the first element of its reply's
	 * data.
	 */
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
		View view = inflater.inflate(R.layout.home_fragment, container, false);
		bindViews(view);
		
		// set the pull to refresh view listener.
		refreshView.setOnRefreshListener(new RefreshListener(this));
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the picture-then-content load once the host activity exists, since loadPictures
		// passes activity to both the dialog and the request.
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
		// Shown on every load, including pull-to-refresh, and closed only through hideLoading.
		progressDialog = ProgressDialog.show(activity, null, getResources()
				.getString(R.string.loading));
		
		final String url = "http://api.example/app/new/api/home";
		StringEntity entity = null;
		try {
			String params = "{\"flag\":\"querypicture\",\"number\":\"10\"}";
			// If the entity cannot be built, it stays null and no request is sent.
			entity = new StringEntity(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (entity != null) {
			// In this code, only a successful picture reply, handled by PicturesResponseHandler,
			// goes on to call loadContents.
			httpClient.post(activity, url, entity, "application/json",
					new PicturesResponseHandler(this));
		}
	}
	
	/**
	 * Load contents data
	 */
	final void loadContents() {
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
					new ContentsResponseHandler(this));
		}
	}
	
	/**
	 * Hide the loading dialog after load the data
	 */
	@SuppressWarnings("deprecation")
	final void hideLoading() {
		// Ends the pull-to-refresh indicator even when the load began from onActivityCreated;
		// clearing progressDialog lets later calls skip the dismiss.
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
		// The prompt appears only when the device is off Wi-Fi and the stored setting_wifi flag is
		// true; confirming opens SettingActivity, and cancelling just closes the dialog.
		if (!isUse) {
			boolean q = (Boolean) SharedPreferencesUtil.get(activity,
					"setting_wifi", false);
			if (q) {
				new AlertDialog.Builder(activity).setTitle("提示")
						.setMessage("是否设置仅使用WIFI？")
						.setPositiveButton("确认", new OpenSettingClickListener(this))
						.setNegativeButton("取消", new DismissClickListener(this)).create()
						.show();
			}
			
		}
	}
	
	/**
	 * Render the views of the home page after loading data
	 */
	final void renderContents() {
		// The header is refreshed even when there are no sections.
		headerView.setPictures(pictures, imageLoader);
		
		// With null or empty contents, the sections rendered earlier stay in place; otherwise they
		// are all removed and rebuilt.
		if (contents != null && !contents.isEmpty()) {
			contentContainer.removeAllViews();
			for (int i = 0, len = contents.size(); i < len; i++) {
				HomeContentData item = contents.get(i);
				
				// Must come before the type checks below, because it can change the type based on
				// the name.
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
				// Each tab holds the other in its tag so that highlightTab can reset the partner
				// tab.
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
				
				// Only type 0 sections show the "more" header; sections named "直播" and "互动" were
				// set to 1 and 2 above, so they never show it.
				if (item.getType() == 0) {
					moreLayout.setVisibility(View.VISIBLE);
					moreIcon.setVisibility(View.VISIBLE);
				} else {
					moreLayout.setVisibility(View.GONE);
					moreIcon.setVisibility(View.GONE);
				}
				
				// Each section owns a separate adapter, and its tab listeners capture that adapter
				// so a tab reload refills only that section's grid.
				HomeGridAdapter gridAdapter = new HomeGridAdapter(getActivity(),
						imageLoader, httpClient);
				gridAdapter.category = name;
				gridAdapter.setData(item.getList(), item.getType());
				gridview.setAdapter(gridAdapter);
				
				// 类型为0时添加点击监听
				if (item.getType() == 0) {
					int tt = item.getType();
					titleLayout.setOnClickListener(new MoreClickListener(this, name, id));
				}
				
				// 排行
				hotTab.setOnClickListener(new HotTabClickListener(this, id, gridAdapter));
				
				// 最新
				newTab.setOnClickListener(new NewTabClickListener(this, id, gridAdapter));
						
				contentContainer.addView(view);
			}
		}
		
		// Runs after every render, so the Wi-Fi prompt can reappear after each successful refresh.
		checkWifiSetting();
	}
	
	/**
	 * Open the grid activity of the category
	 */
	protected void openGridActivity(String id, String category) {
		// HomeGridActivity and HomeListActivity receive the same extras: a Bundle under "bundle"
		// that holds "id" and "name".
		Intent intent = new Intent(activity, HomeGridActivity.class);
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("name", category);
		intent.putExtra("bundle", b);
		startActivity(intent);
	}
	
	final void highlightTab(View view) {
		// Example: clicking the hot tab paints it with the background color and white text, and
		// paints its partner new tab with a white background and background-colored text.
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
	 * Static entry point that lets the tab listeners reach the private loadList.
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
		// type is 0 from the hot tab and 1 from the new tab; TabListResponse puts the returned
		// list into the given adapter.
		params.put("type", type + "");
		// Shown before the post and hidden by TabListResponse whatever the outcome.
		progressBar.setVisibility(View.VISIBLE);
		helper.post(url, params, new TabListResponse(this, adapter));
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
		String name = item.getName();
		// Overrides the server's type by name: "直播" becomes 1, "互动" becomes 2, and any other name
		// keeps the type it came with.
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
	

	static class ContentsResponseHandler extends AsyncHttpResponseHandler
	{
		final HomeFragment fragment;

		ContentsResponseHandler(HomeFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			// The dialog and refresh indicator are closed as soon as a reply arrives, before it is
			// parsed.
			fragment.hideLoading();
			String resp = new String(responseBody);
			GsonParser<HomeContentData.HomeContentReq> parser = new GsonParser<HomeContentData.HomeContentReq>(
					HomeContentData.HomeContentReq.class);
			HomeContentData.HomeContentReq result = parser.parse(resp);
			// Only a code equal to HttpUrls.RETURN_CODE counts as success; any other code shows
			// the server's errmsg as a toast.
			if (HttpUrls.RETURN_CODE.equals(result.getCode()))
			{
				// The section list is the first element of data.
				fragment.contents = result.getData().get(0);
				fragment.renderContents();
				return;
			}
			fragment.hideLoading();
			String errmsg = result.getErrmsg();
			FunctionUtil.showToast(fragment.activity, errmsg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			fragment.hideLoading();
			// A network failure shows a generic message after the dialog and refresh indicator are
			// closed.
			FunctionUtil.showToast(fragment.activity, fragment.activity.getResources().getString(R.string.network_error));
		}
	}

	static class TabListResponse implements AsyncHttpClientUtil.OnAsyncHttpResponse {
		final HomeFragment fragment;
		private final HomeGridAdapter adapter;

		TabListResponse(HomeFragment fragment, HomeGridAdapter adapter)
		{
			this.fragment = fragment;
			this.adapter = adapter;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			fragment.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(String response)
		{
			fragment.progressBar.setVisibility(View.GONE);
			// This reply is parsed directly into HomeContentData, not into the HomeContentReq
			// wrapper used for the content query.
			HomeContentData result = new GsonParser<HomeContentData>(HomeContentData.class).parse(response);
			HomeContentData item = result.getData().get(0);
			// Reapplies the name-based type so that a "直播" or "互动" section keeps type 1 or 2 after
			// a tab reload.
			HomeFragment.callSetContentType(fragment, item);
			// The list and its type both come from the first element of data.
			this.adapter.setData(item.getList(), item.getType());
			this.adapter.notifyDataSetChanged();
		}
	}

	static class OpenSettingClickListener implements DialogInterface.OnClickListener
	{
		final HomeFragment fragment;

		OpenSettingClickListener(HomeFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
			fragment.startActivity(intent);
			dialog.dismiss();
		}
	}

	static class NewTabClickListener implements View.OnClickListener {
		final HomeFragment fragment;
		private final HomeGridAdapter adapter;
		private final String id;

		NewTabClickListener(HomeFragment fragment, String id, HomeGridAdapter adapter)
		{
			this.fragment = fragment;
			this.id = id;
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v)
		{
			fragment.highlightTab(v);
			// The new tab asks for type 1.
			HomeFragment.callLoadList(fragment, this.id, 1, this.adapter);
		}
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		final HomeFragment fragment;

		RefreshListener(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
		{
			// A refresh reruns the whole chain from the pictures, so the contents are reloaded
			// only if the picture query succeeds.
			fragment.loadPictures();
		}
	}

	static class DismissClickListener implements DialogInterface.OnClickListener
	{
		final HomeFragment fragment;

		DismissClickListener(HomeFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}

	static class MoreClickListener implements View.OnClickListener {
		final HomeFragment fragment;
		private final String id;
		private final String text;

		MoreClickListener(HomeFragment fragment, String text, String id)
		{
			this.fragment = fragment;
			this.text = text;
			this.id = id;
		}

		@Override
		public void onClick(View v)
		{
			System.out.println(this.text + "====");
			// Sections named "电影" open the grid screen, matching their three-column layout; all
			// other sections open the list screen.
			if ("电影".equals(this.text))
			{
				fragment.openGridActivity(this.id,this.text);
				return;
			}
			fragment.openListActivity(this.id,this.text);
		}
	}

	static class HotTabClickListener implements View.OnClickListener {
		final HomeFragment fragment;
		private final HomeGridAdapter adapter;
		private final String id;

		HotTabClickListener(HomeFragment fragment, String id, HomeGridAdapter adapter)
		{
			this.fragment = fragment;
			this.id = id;
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v)
		{
			fragment.highlightTab(v);
			// The hot tab asks for type 0.
			HomeFragment.callLoadList(fragment, this.id, 0, this.adapter);
		}
	}

	static class PicturesResponseHandler extends AsyncHttpResponseHandler
	{
		final HomeFragment fragment;

		PicturesResponseHandler(HomeFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			String resp = new String(responseBody);
			GsonParser<HomePictureData.HomePictureReq> parser = new GsonParser<HomePictureData.HomePictureReq>(
					HomePictureData.HomePictureReq.class);
			HomePictureData.HomePictureReq result = parser.parse(resp);

			// On success the content query starts and the dialog stays open until its reply
			// arrives; on any other code the chain stops here with a toast.
			if (HttpUrls.RETURN_CODE.equals(result.getCode()))
			{
				// The pictures are stored now but shown only when renderContents runs after the
				// content reply.
				fragment.pictures = result.getData().get(0);
				fragment.loadContents();
				return;
			}
			fragment.hideLoading();
			String errmsg = result.getErrmsg();
			FunctionUtil.showToast(fragment.activity, errmsg);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			fragment.hideLoading();
			FunctionUtil.showToast(fragment.activity, fragment.activity.getResources().getString(R.string.network_error));
		}
	}
}
