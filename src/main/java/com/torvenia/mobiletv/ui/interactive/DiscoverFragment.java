/*
 * Shows a list of discover tiles. When the activity is created, the fragment opens a loading
 * dialog and posts a request, and DiscoverResponseHandler closes the dialog and hands the returned
 * list to MyAdapter. MyAdapter draws each tile with a background chosen by position and loads its
 * picture through PictureLoadingListener. It also attaches a TileClickListener that opens a
 * different activity for each of the first four positions. The nested classes are static and reach
 * the fragment and adapter through the references passed to their constructors.
 */
package com.torvenia.mobiletv.ui.interactive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.discover.DiscoverData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.InterActiveActivity;
import com.torvenia.mobiletv.ui.adapter.MyBaseAdapter;
import com.torvenia.mobiletv.ui.interactive.movie.MovieFilmActivity;
import com.torvenia.mobiletv.ui.interactive.special.SpecialActivity;
import com.torvenia.mobiletv.ui.interactive.watch.WatchActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DiscoverFragment extends BaseFragment {

	public static DiscoverFragment newInstance() {
		DiscoverFragment instance = new DiscoverFragment();
		return instance;
	}

	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	MyAdapter adapter;
	/**
	 * Null until a successful response; the adapter then holds this same list object.
	 */
	List<DiscoverData> discoverList;// 发现集合

	/**
	 * Opened by loadData and closed by either response callback.
	 */
	ProgressDialog loadingDialog; //加载对话框

	// item背景图片集合
	static final int[] itemBackgrounds = { R.drawable.discover_cover_1,
			R.drawable.discover_cover_2, R.drawable.discover_cover_3,
			R.drawable.discover_cover_4 };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_discover, null);
		initViews(rootView);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request starts here, after onCreateView has run initViews, so the adapter exists
		// before the response can use it.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The dialog is indeterminate and can be cancelled by the user; nothing here links
		// cancelling it to the request.
		loadingDialog = ProgressDialog.show(activity,null,getResources().getString(R.string.title_loading),true,true);
		StringEntity entity = null;
		try {
			// The request body is a fixed JSON object that carries only a flag field.
			entity = new StringEntity("{\"flag\":\"getFindImg\"}");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpClient.post(getActivity(), "http://api.tv.example/new/api/video",
				entity,
				"application/json",
				new DiscoverResponseHandler(this));
	}

	/**
	 * Init views.<p>
	 */
	private void initViews(View rootView) {
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.ptr_listview);
		// Pulling is disabled, so the list is filled once from loadData and not refreshed by a
		// pull gesture.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 设置列表的上拉加载标签值
		pullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		listView = pullRefreshListView.getRefreshableView();
		// The adapter starts with no items, so the list shows no rows until the response arrives.
		adapter = new MyAdapter(this, getActivity());
		listView.setAdapter(adapter);
	}

	/**
	 * Adapter over the discover list; the response handler assigns items directly and then calls
	 * notifyDataSetChanged.
	 */
	static class MyAdapter extends MyBaseAdapter {

			public List<DiscoverData> items;
			final DiscoverFragment fragment;

			public MyAdapter(DiscoverFragment fragment, Context context) {
				super(context);
				this.fragment = fragment;
			}

			@Override
			public int getCount() {
				// A null list counts as zero rows, which covers the time before the first
				// successful response.
				return items == null ? 0 : items.size();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A row is inflated only when no recycled view is passed in; its child views are
				// then fetched through findCachedView.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.discover_item, null);
				}
				final ImageView discover_picture = (ImageView) findCachedView(convertView, R.id.discover_picture);
				ImageView item_cover = (ImageView) findCachedView(convertView, R.id.item_cover);
				// The tile background is picked from itemBackgrounds by position; that array has
				// four entries, for positions 0 to 3.
				item_cover.setBackgroundResource(DiscoverFragment.itemBackgrounds[position]);

				final DiscoverData data = items.get(position);
				// The picture is requested through the application's image loader with
				// PictureLoadingListener, and again through a separate ImageLoader instance for
				// the same view.
				fragment.app.imageLoader.displayImage(data.getPicture(),
						 discover_picture, new PictureLoadingListener(this));
				ImageLoader imLoader = new ImageLoader(fragment.getActivity(), true);
				imLoader.display(data.getPicture(), fragment.getActivity(), discover_picture);

				// 设置item的onclick
				convertView.setOnClickListener(new TileClickListener(this, position));

				return convertView;
			}


		/**
		 * Keeps the picture view on the default drawable while loading, after a failure, or when
		 * the loaded bitmap is null; a cancelled load leaves the view as it is.
		 */
		static class PictureLoadingListener implements ImageLoadingListener {

		    final MyAdapter adapter;

		    PictureLoadingListener(MyAdapter adapter) {
		        this.adapter = adapter;
		    }



			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				((ImageView) view).setImageResource(R.drawable.discover_default);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				((ImageView) view).setImageResource(R.drawable.discover_default);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bmp)
			{
				if(bmp == null)
					((ImageView) view).setImageResource(R.drawable.discover_default);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		}

		/**
		 * Opens a screen chosen by the position captured when the row was bound: 0, 1, 2 and 3
		 * each open one activity, and any other position does nothing.
		 */
		static class TileClickListener implements View.OnClickListener {

		    final MyAdapter adapter;
		    private final int position;

		    TileClickListener(MyAdapter adapter, int position) {
		        this.adapter = adapter;
		        this.position = position;
		    }

		    @Override
			public void onClick(View v) {
				   switch (position) {
		                case 0:
		                    // Position 0 is started through the adapter's context, while the other
		                    // positions start through the fragment.
		                    adapter.context.startActivity(new Intent(adapter.context,InterActiveActivity.class));
		                    break;
		                case 1:// 电影
		                	Intent movieFilmIntent = new Intent(adapter.context, MovieFilmActivity.class);
		                	adapter.fragment.startActivity(movieFilmIntent);
		                    break;
		                case 2:
		                	Intent watchIntent = new Intent(adapter.context, WatchActivity.class);
		                	adapter.fragment.startActivity(watchIntent);
		                    break;
		                case 3:// 专题
		                	Intent specialIntent = new Intent(adapter.context, SpecialActivity.class);
		                	adapter.fragment.startActivity(specialIntent);
		                    break;
		                default:
		                    break;
		                }
			 }
		}
	}

	/**
	 * Handles the discover request; the loading dialog is closed on success and on failure alike.
	 */
	static class DiscoverResponseHandler extends AsyncHttpResponseHandler {
	    final DiscoverFragment fragment;
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			System.out.println(bytes);
			fragment.dismissDialog(fragment.loadingDialog);
			String body = new String(bytes);
			// A code equal to HttpUrls.RETURN_CODE means success; any other code shows the
			// server's errmsg and leaves the current list as it was.
			DiscoverData.DiscoverReq discoverReq = new GsonParser<DiscoverData.DiscoverReq>(DiscoverData.DiscoverReq.class).parse(body);
			if(HttpUrls.RETURN_CODE.equals(discoverReq.getCode())) {
				fragment.discoverList = discoverReq.getData();
				// The adapter receives the same list object the fragment stores, and
				// notifyDataSetChanged redraws the rows from it.
				fragment.adapter.items = fragment.discoverList;
				fragment.adapter.notifyDataSetChanged();		
			}else {
				String message = discoverReq.getErrmsg();
				FunctionUtil.showMessage(fragment.activity, message);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Failure only closes the dialog; no message is shown and the list keeps whatever it
			// held.
			fragment.dismissDialog(fragment.loadingDialog);
		}

		 DiscoverResponseHandler(DiscoverFragment discoverfragment) {

		        fragment = discoverfragment;

		}
	}
}
