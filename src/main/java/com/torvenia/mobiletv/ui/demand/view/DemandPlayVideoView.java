/*
 * Shows the playback page's list of videos, each row with a thumbnail, a title and a line built
 * from the column name and play duration. Tapping a row asks the hosting DemandPlayActivity to
 * play that video. The inner adapter holds no data of its own and reads the enclosing view's
 * videoList on every call, so any change to that list must be followed by notifying the adapter.
 * The pull-to-refresh wrapper has refreshing disabled and shows the empty view while the adapter
 * has no items.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放页-列目视频
 */
public class DemandPlayVideoView extends LinearLayout {
	
	/***************************************数据**********************************/
	LayoutInflater inflater;

	/**
	 * Used only for its shared imageLoader in getView.
	 */
	MyApplication app;
	/**
	 * 所属播放页
	 */
	DemandPlayActivity activity;


    /**
     * 视频列表视频数据
     */
	List<DemandColumnVideoData> videoList = new ArrayList<DemandColumnVideoData>();

	/***************************************UI**********************************/

    /**
     * 加载提示动画
     */
	ProgressBar loadingBar;

    /**
     * PullRefreshListView
     */
	private PullToRefreshListView pullRefreshListView;

    /**
     * 视频列表
     */
	private ListView listView;
	/**
	 * 视频列表适配器
	 */
    private MyAdapter adapter;
	/**
	 * 空视频提示框
	 */
    private LinearLayout emptyView;

	/***************************************Method*******************************/

	public DemandPlayVideoView(Context context, AttributeSet attrs){
		super(context,attrs);
		// The cast means this view can only be inflated inside a DemandPlayActivity; any other
		// host fails here with a ClassCastException.
		activity = (DemandPlayActivity) context;
		this.app = (MyApplication) this.activity.getApplication();

		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_demand_play_vedio, this, true);

		initViews();

	}
	private void initViews() {
		loadingBar = (ProgressBar)findViewById(R.id.loadingBar);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		pullRefreshListView.setMode(Mode.DISABLED);
		// Because videoList starts as an empty list, the empty view shows until items are added
		// and the adapter is notified.
		pullRefreshListView.setEmptyView(emptyView);
		listView = pullRefreshListView.getRefreshableView();

		// The adapter keeps a reference to this view rather than a copy of the list.
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);


	}

	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			MyAdapter adapter;

			ImageView thumbnail;
			TextView titleView;
			TextView infoView;

			public ViewHolder(
					MyAdapter adapter,
					View v) {
				this.adapter = adapter;
				thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
				titleView = (TextView) v.findViewById(R.id.title);
				infoView = (TextView) v.findViewById(R.id.episons);
			}
		}

		DemandPlayVideoView view;
		MyAdapter(DemandPlayVideoView view) {
			this.view = view;
		}

		public int getCount() {
			return this.view.videoList.size();
		}

		public Object getItem(int position) {
			return this.view.videoList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a row is inflated only when convertView is null, otherwise its
		 * ViewHolder is read back from the tag. Every field below must therefore be set on each
		 * call, or the row would keep values from the item it showed before.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = this.view.inflater.inflate(
						R.layout.view_demand_play_vedio_item, null);
				holder = new ViewHolder(this, convertView);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DemandColumnVideoData data = this.view.videoList
					.get(position);

			holder.titleView.setText(data.getVideotitle());
			// episons_info is a format string that receives the column name and the play duration,
			// in that order.
			String info = String.format(
					this.view.getResources().getString(R.string.episons_info), data.getColumnname(),data.getPlayduration());
			holder.infoView.setText(info);

			this.view.app.imageLoader.displayImage(data.getScreenshot(),
					holder.thumbnail, new ImageLoadingListener() {

						public void onLoadingCancelled(String imageUri,
								View view) {

						}

						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
							if (loadedImage == null) {
								imageView
										.setImageResource(R.drawable.default_thumb);
							}
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							ImageView imageView = (ImageView) view;
							imageView
									.setImageResource(R.drawable.default_thumb);
						}

						// The default thumbnail appears as soon as loading starts, so a recycled
						// row does not keep the previous video's picture; it also stays when
						// loading fails or returns no bitmap.
						public void onLoadingStarted(String imageUri, View view) {
							ImageView imageView = (ImageView) view;

							imageView
									.setImageResource(R.drawable.default_thumb);

						}
					});

			// A new listener is attached on each bind so it captures the data for this position,
			// not the row's earlier item.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

                    view.activity.playVideo(data.getVideoid(), data.getVideotitle());

				}
			});

			return convertView;
		}
	}


}
