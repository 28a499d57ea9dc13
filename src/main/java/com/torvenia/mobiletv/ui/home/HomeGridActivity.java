/*
 * Shows one category's videos in a pull-to-refresh grid. The activity reads the "bundle" extra,
 * puts its "name" in the title bar, and hosts a HomeGridFragment that gets the same bundle as
 * arguments. The fragment posts a JSON request for the category "id" and keeps a page counter.
 * Pulling from the top refetches every loaded item in one larger page, and pulling from the bottom
 * appends the next page. Results go to NewHomeMyGridAdapter, which sizes each image cell from the
 * screen and opens DemandPlayActivity when a cell is tapped.
 */
package com.torvenia.mobiletv.ui.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomeMoreData.HomeMoreReq;
import com.torvenia.mobiletv.http.home.HomeMoreData;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HomeGridActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The launching intent must carry this bundle with "name" and "id", otherwise the
		// getString call below throws a NullPointerException.
		Bundle bundle = intent.getBundleExtra("bundle");
		initTitleBar(bundle.getString("name"));
		HomeGridFragment myFragment = new HomeGridFragment();
		myFragment.setArguments(bundle);
		FragmentManager fm = fragmentManager;
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.stub_frame_home_grid, myFragment);
		ft.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	/**
	 * Binds a list of HomeMoreList entries to grid cells, reusing inflated views through
	 * ViewHolder tags.
	 */
	public static class NewHomeMyGridAdapter extends BaseAdapter {
		Context context;
		WindowManager windowManager;
		int itemWidth;
		int itemHeight;
		private ImageLoader imageLoader;

		private List<HomeMoreList> items = new ArrayList<HomeMoreList>();

		public NewHomeMyGridAdapter(Context context, ImageLoader imageLoader) {

			this.context = context;
			this.imageLoader = imageLoader;
		}

		public void setItems(List<HomeMoreList> items) {
			// The list is kept by reference, not copied, so a later change to the caller's list
			// shows on the next redraw.
			this.items = items;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 创建一个View
				convertView = LayoutInflater.from(this.context).inflate(R.layout.new_home_item, null);
				// 创建一个ViewHolder
				holder = new ViewHolder(this, convertView);
				// 将ViewHolder存储在View中（即将控件的引用添加到View中）
				convertView.setTag(holder);
			} else {// 否则直接从View中获取ViewHolder
				holder = (ViewHolder) convertView.getTag();
			}
			// The screen size is read again on every bind and stored in fields. Each cell is a
			// third of the screen wide and 11/50 of it high, so a 1080x1920 screen gives 360 by
			// 422 pixels (21120 / 50, truncated).
			windowManager = (WindowManager) convertView.getContext().getSystemService(Context.WINDOW_SERVICE);
			itemWidth = windowManager.getDefaultDisplay().getWidth();
			itemHeight = windowManager.getDefaultDisplay().getHeight();
			int itemW = itemWidth / 3;
			int itemH = itemHeight * 11 / 50;
			final HomeMoreList list = this.items.get(position);

			// 对ViewHolder中的控件进行赋值
			holder.title.setText(list.getTitle());
			// The cast needs the image view's parent in new_home_item to be a LinearLayout,
			// otherwise it throws a ClassCastException.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.picture.getLayoutParams();
			layoutParams.height = itemH;
			layoutParams.width = itemW;
			holder.picture.setLayoutParams(layoutParams);

			// The default image shows while loading, on failure, and after completion if no bitmap
			// came back. A cancelled load leaves the current image as it is.
			imageLoader.displayImage(list.getPicture(), holder.picture,
					new ImageLoadingListener() {
						public void onLoadingCancelled(String imageUri, View view) {
						}

						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ImageView img = ((ImageView) view);
							if (loadedImage == null) {
								img.setImageResource(R.drawable.default_img);
							}
						}

						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view)
									.setImageResource(R.drawable.default_img);
						}

						public void onLoadingStarted(String imageUri, View view) {
							((ImageView) view)
									.setImageResource(R.drawable.default_img);

						}

					});

			// A new listener is set on every bind and captures this position's item, so a recycled
			// view opens the video it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, DemandPlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("videoTitle", list.getTitle());
					bundle.putString("videoId", list.getCid());
					bundle.putInt("videoType", 2);
					bundle.putInt("videoSubType", -1);
					// NEW_TASK lets startActivity launch even when the context is not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);

					// The cast requires the adapter's context to be an Activity. When that
					// activity is already a DemandPlayActivity, it is also told directly to play
					// the chosen id and title.
					Activity act = (Activity) context;
					String actName = act.getClass().getName();
					if(actName.equals(DemandPlayActivity.class.getName())){
						((DemandPlayActivity) act).playVideo(list.getCid(),list.getTitle());
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches the title and image views, which are looked up once per inflated cell.
		 */
		static class ViewHolder {
			final NewHomeMyGridAdapter adapter;
			TextView title;
			ImageView picture;

			public ViewHolder(NewHomeMyGridAdapter newHomeMyGridAdapter, View view) {
				this.adapter = newHomeMyGridAdapter;
				this.picture = (ImageView) view.findViewById(R.id.new_home_img);
				this.title = (TextView) view.findViewById(R.id.new_home_title);
			}


		}
	}

	public static class HomeGridFragment extends BaseFragment {

		List<HomeMoreList> items = new ArrayList<HomeMoreList>();
		private PullToRefreshGridView pullToRefreshGridView;
		private GridView gridView;
		private String categoryId;
		NewHomeMyGridAdapter adapter;
		/**
		 * Counts pages loaded so far, starting at 1. It rises only after a bottom pull returns a
		 * non-null list.
		 */
		private int pageIndex = 1;
		private ProgressDialog progressDialog;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = this.getArguments();
			// The category id goes into every request body.
			categoryId = bundle.getString("id");
		}

		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_home_grid, container, false);

			pullToRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.ptr_home_grid);
	        // BOTH enables pulling from either end. Only the bottom-end proxy gets custom labels.
	        pullToRefreshGridView.setMode(Mode.BOTH);
	        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");// 刚上拉时，显示的提示
	        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");// 上拉达到一定距离时，显示的提示
	        pullToRefreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");// 刷新时
	        gridView = pullToRefreshGridView.getRefreshableView();
	        adapter = new NewHomeMyGridAdapter(getActivity(), imageLoader);
	        gridView.setAdapter(adapter);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);

			// The first load uses start mode, so with pageIndex at 1 it asks for page 1 with size
			// 10. The refresh listener is attached only afterwards.
			loadPage(Mode.PULL_FROM_START);

			pullToRefreshGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
				@Override
	            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
					// The current mode tells which end was pulled, and so whether loadPage
					// replaces the items or appends to them.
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

			// Every field is sent as a JSON string, including the page numbers.
			String entity_str = String.format("{\"flag\":\"getlist\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}",
					this.categoryId,
					pageIndex,
					pageSize);
			String url = "http://prog.videoapp.example/new/api/home";
			StringEntity entity = null;
			try {
				// If the encoding is unsupported, entity stays null and no request is sent.
				entity = new StringEntity(entity_str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (entity != null) {
				httpClient.post(activity, url, entity,
						"application/json", new AsyncHttpResponseHandler() {
							List<HomeMoreList> items;

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] bytes) {
								// The pull animation and dialog are closed before parsing, so they
								// end even if parsing fails.
								finishRefresh();
								String content = new String(bytes);
								GsonParser<HomeMoreData.HomeMoreReq> gsonParser = new GsonParser<HomeMoreData.HomeMoreReq>(
										HomeMoreData.HomeMoreReq.class);
								HomeMoreData.HomeMoreReq req = gsonParser.parse(content);
								// Only the first data entry is read. An empty data list would
								// throw IndexOutOfBoundsException here.
								HomeMoreData homeMoreData = req.getData().get(0);
								items = new ArrayList<HomeMoreList>();
								items = homeMoreData.getList();
								// Start mode replaces the items, using an empty list when the
								// result is null, and leaves pageIndex alone. End mode appends a
								// non-null result and bumps the counter. For example, pageIndex 2
								// with 20 items, plus 10 returned, gives pageIndex 3 and 30 items.
								if (Mode.PULL_FROM_START == mode) {
									HomeGridFragment.this.items = items != null ? items : new ArrayList<HomeMoreList>();
								} else if (Mode.PULL_FROM_END == mode) {
									if (items != null) {
										HomeGridFragment.this.pageIndex++;
										if (HomeGridFragment.this.items == null) {
											HomeGridFragment.this.items = new ArrayList<HomeMoreList>();
										}
										HomeGridFragment.this.items.addAll(items);
									}
								}
									// The adapter receives the fragment's own list instance, so
									// appended items appear without copying.
									HomeGridFragment.this.adapter
											.setItems(HomeGridFragment.this.items);
									HomeGridFragment.this.adapter
											.notifyDataSetChanged();

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] bytes, Throwable error) {
								// Items and pageIndex stay unchanged, so the next pull asks for
								// the same page again.
								finishRefresh();
								FunctionUtil.showMessage(activity, activity.getResources().getString(R.string.label_data_error));
							}
						});

			}
		}

		/**
		 * Stops the pull animation and dismisses the dialog. Clearing the field makes a repeated
		 * call leave the dialog alone.
		 */
		final void finishRefresh() {
			pullToRefreshGridView.onRefreshComplete();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
}
