/*
 * Shows a movie's content list as a staggered grid with a banner header, loading it from the
 * server page by page. initListeners reads the movie id from the intent and loads page 1. Pulling
 * from either end calls loadMovies with the pull mode. A mode equal to modeFromEnd fetches the
 * next page and appends it, while any other mode reloads page 1 and replaces the list. The request
 * callback updates movieList, pageIndex and the shared movieDetailUtil, and the adapter reads
 * them. Tapping a cell opens DemandPlayActivity with that item's title and id.
 */
package com.torvenia.mobiletv.ui.interactive.movie;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.StaggeredPullGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MyBaseActivity;
import com.torvenia.mobiletv.ui.adapter.MyBaseAdapter;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.MovieDetailUtil;
import com.torvenia.mobiletv.ui.interactive.model.MovieDetailBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MovieDetailActivity extends MyBaseActivity implements OnClickListener {

	WindowManager windowManager;
	int screenWidth;
	int screenHeight;
	private StaggeredPullGridView gridView;
	private StaggeredGridView staggeredGridView;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	/**
	 * Last page loaded successfully. It changes only in onSuccess, so a failed load-more asks for
	 * the same page again.
	 */
	int pageIndex = 1;
	private String movieId = null;
	/**
	 * Backing list for the adapter; a reload replaces it and a load-more appends to it.
	 */
	List<MovieDetailBean> movieList = new ArrayList<MovieDetailBean>();
	private ImageView backButton;
	private View headerView;
	NewMovieDetailAdapter adapter;
    MovieDetailUtil movieDetailUtil = new MovieDetailUtil();
    ImageLoader imageLoader = ImageLoader.getInstance();
    TextView titleText;
    ImageView headerImage;
    /**
     * getView writes this field and imageUrl for every cell it binds, so they hold the most
     * recently bound item, not a selected one.
     */
    MovieDetailBean currentMovie;
    String imageUrl = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_movie_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("NewApi")
    protected void initViews() {
    	gridView = (StaggeredPullGridView) findView(R.id.pull_refresh_staggered_grid_view);
		backButton = (ImageView) findView(R.id.component_nav_backbuttom);

		// Sets the labels for the pull-up (end) indicator only; getLoadingLayoutProxy(false, true)
		// leaves the pull-down labels unchanged.
		gridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		gridView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.activity_staggered_grid_item_header, null);
        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        titleText = (TextView) findView(R.id.component_nav_title);

		// Both pull directions are on: pulling down reloads and pulling up loads the next page,
		// through the listener set in initData.
		gridView.setMode(Mode.BOTH);

		((StaggeredGridView)gridView.getRefreshableView()).setPadding(5, 5, 5, 5);
		adapter = new NewMovieDetailAdapter(this, this);
		((StaggeredGridView)gridView.getRefreshableView()).addHeaderView(headerView);
		staggeredGridView = (StaggeredGridView)gridView.getRefreshableView();
		staggeredGridView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    	backButton.setOnClickListener(this);
    	gridView.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				// loadMovies compares the mode's text with modeFromEnd to tell load-more from
				// reload.
				loadMovies(refreshView.getCurrentMode().toString());
			}
    	});
    }

    @Override
    protected void initListeners() {
    	Intent intent = new Intent();
    	// movieId comes from the "id" extra and is sent as the request's id; it is null when the
    	// extra is missing.
    	movieId = getIntent().getStringExtra("id");
    	// A null mode never equals modeFromEnd, so the first load asks for page 1 and replaces the
    	// list.
    	loadMovies(null);
    }

	// @param mode 上拉或下拉模式
	private void loadMovies(final String mode) {
		// Shows an indeterminate, cancelable loading dialog; hideLoading dismisses it on both
		// success and failure.
		progressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.loading), true, true);
		final int page;
		AsyncHttpClientUtil client = new AsyncHttpClientUtil(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "getMovieContents");
		map.put("id", movieId);
		// Twelve items per page.
		map.put("pagesize", "12");
		// 上拉加载下一页, 否则从第一页开始
		page = modeFromEnd.equals(mode) ? (pageIndex + 1) : 1;
		// Example: with pageIndex 3, a pull from the end asks for page 4, and pageIndex becomes 4
		// only after the reply arrives. Any other mode asks for page 1.
		map.put("pageindex", page + "");
		client.post("http://prog.media.example/new/api/video", map, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
			private List<MovieDetailBean> movies;

            @Override
            public void onSuccess(String responseStr) {
                System.out.println(responseStr);
            	hideLoading();
                pageIndex = page;
            	movies = new ArrayList<MovieDetailBean>();
            	movies = movieDetailUtil.parseDetail(responseStr);
                // A null parse result keeps the current list; otherwise load-more appends the
                // parsed page and a reload replaces the whole list with it.
                if (modeFromEnd.equals(mode)) {
                    if (movies != null) {
                    	if (movieList == null)
                    		movieList = new ArrayList<MovieDetailBean>();
				    		movieList.addAll(movies);
                    }
                } else if (movies != null)
                	movieList = movies;
                // Runs even when parsing gave null, so the banner and title are redrawn while the
                // grid keeps its old items.
                refreshView();
            }

			@SuppressLint("NewApi")
			private void refreshView() {
				// The banner url and title are read from movieDetailUtil's fields after
				// parseDetail has run on this reply.
				imageLoader.displayImage(movieDetailUtil.banner, headerImage, new ImageLoadingListener(){
		            @Override
		            public void onLoadingStarted(String imageUri, View view) {
		                ((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
		            }

		            @Override
		            public void onLoadingFailed(String imageUri, View view,
		                                        FailReason failReason) {
		            	 ((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
		            }

		            @Override
		            public void onLoadingComplete(String imageUri, View view,
		                                          Bitmap loadedImage) {
		            	// The default picture is set as the background when loading starts, fails
		            	// or is cancelled, and when it finishes with no bitmap.
		            	if (loadedImage == null)
		            		((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
		            }

		            @Override
		            public void onLoadingCancelled(String imageUri, View view) {
		            	((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
		            }
		          });
				titleText.setText(movieDetailUtil.title);
	        	adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failure only ends the refresh and the dialog; pageIndex and the list stay as
				// they were.
				hideLoading();
			}
		});
	}

    /**
     * Ends the pull indicator and dismisses the dialog. Nulling the field makes a repeated call
     * skip the dismiss.
     */
    final void hideLoading() {
    	gridView.onRefreshComplete();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.component_nav_backbuttom: {
				finish();
				break;
			}
		}
	}
	
	/**
	 * Grid adapter over the activity's movieList; it reads and writes the activity's fields
	 * directly.
	 */
	static class NewMovieDetailAdapter extends MyBaseAdapter {
        final MovieDetailActivity activity;

        public NewMovieDetailAdapter(MovieDetailActivity activity, Context context) {
            super(context);
            this.activity = activity;
        }
		
		@Override
		public int getCount() {
			// The count follows movieList, which must be non-null; onSuccess never assigns it
			// null.
			return activity.movieList.size();
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
                convertView = inflater.inflate(R.layout.cloud_list_with_pic_item, null);
            }
        // Screen size is read again on every bind and stored on the activity.
        activity.windowManager = (WindowManager) convertView.getContext().getSystemService(Context.WINDOW_SERVICE);
		// 得到宽、高
		activity.screenWidth = activity.windowManager.getDefaultDisplay().getWidth(); 
		activity.screenHeight = activity.windowManager.getDefaultDisplay().getHeight();
		// Each image is a third of the screen width by a quarter of its height; on a 1080 by 1920
		// screen that is 360 by 480 pixels.
		int newHeight = activity.screenHeight / 4;
		int newWidth = activity.screenWidth / 3;

        ImageView imageItem = findCachedView(convertView, R.id.gridImage);
        // The image's parent must be a LinearLayout, or this cast fails.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) imageItem.getLayoutParams();
		p.height = newHeight;
		p.width = newWidth;
		imageItem.setLayoutParams(p);
        ((TextView) findCachedView(convertView, R.id.titleItem)).setText(activity.movieList.get(position).name);

        // The item's picture is loaded into the cell's image, using the same default-picture
        // fallback as the banner.
        activity.imageUrl = activity.movieList.get(position).picture;
        activity.currentMovie = activity.movieList.get(position);
        activity.imageLoader.displayImage(activity.imageUrl, imageItem, new ImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            	 ((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
            	if (loadedImage == null)
            		((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            	((ImageView)view).setBackgroundResource(R.drawable.ic_com_defaultpic);
            }
          });


        // Each bind sets a new listener that captures position, so a tap acts on the item bound at
        // that position.
        convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
							Intent intent = new Intent(activity, DemandPlayActivity.class);
							// 利用Bundle传视频标题和id
							Bundle bundle = new Bundle();
							// The extras are videoTitle and videoId, taken from the item's name
							// and id, plus videoType 2 and videoSubType -1, all put under the
							// "bundle" key.
							bundle.putString("videoTitle", activity.movieList.get(position).name); // 视频标题
			                String contentId = activity.movieList.get(position).id;
			                bundle.putString("videoId", activity.movieList.get(position).id);
                			String programPubdate = activity.movieList.get(position).id;
							bundle.putInt("videoType", 2);
							bundle.putInt("videoSubType", -1);
							intent.putExtra("bundle", bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							if(activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
								((DemandPlayActivity) (Object) activity).playVideo(activity.movieList.get(position).id, activity.movieList.get(position).name);
							}
						}
        });
			return convertView;
		}
	}

}
