/*
 * Feeds a list with one row per ChannelData, showing the channel name, the current and next
 * programme times and names, a screenshot and a logo. getView reuses rows through the ViewHolder
 * stored in the view's tag and rebinds every text, image and click listener on each call, so a
 * recycled row never keeps the previous channel's listeners. Tapping the schedule area or the
 * screenshot passes the channel id and current programme time to VideoEpgUtil with the shared http
 * client. Tapping the logo opens LiveEpgActivity with a bundle of channel fields.
 */
package com.torvenia.mobiletv.ui.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.ChannelData;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.ui.live.util.VideoEpgUtil;
import com.torvenia.mobiletv.util.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LiveChildAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 before setChannels is called; setChannels swaps in the
	 * caller's list itself, and a null list would throw in getCount.
	 */
	private List<ChannelData> channels = new ArrayList<ChannelData>();
	private ImageLoader imageLoader;
	Context context;
	private AsyncHttpClient httpClient;

	public LiveChildAdapter(Context context, ImageLoader imageLoader, AsyncHttpClient httpClient)
	{
		this.context = context;
		this.imageLoader = imageLoader;
		this.httpClient = httpClient;
	}

	/* 设置数据源 */
	public void setChannels(List<ChannelData> channels) {
		// The list is not copied, so later edits by the caller show only after another
		// notifyDataSetChanged.
		this.channels = channels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable once setChannels swaps the list.
		return position;
	}

	/**
	 * Created once per inflated row, so findViewById runs only when a row is first built and not
	 * on every scroll.
	 */
	class ViewHolder {

		final LiveChildAdapter adapter;

		ViewHolder(LiveChildAdapter adapter, View view)
		{
			this.adapter = adapter;

			screenshot = (ImageView) view.findViewById(R.id.livescreenshot);
			logo = (ImageView) view.findViewById(R.id.livelogo);
			channelName = (TextView) view.findViewById(R.id.livechannel_name);

			epgLayout = (LinearLayout) view.findViewById(R.id.liveepg_layout);
			nowTime = (TextView) view.findViewById(R.id.livenow_time);
			nowName = (TextView) view.findViewById(R.id.livenow_name);
			nextTime = (TextView) view.findViewById(R.id.livenext_time);
			nextName = (TextView) view.findViewById(R.id.livenext_name);
		}


		ImageView screenshot;// 节目截屏

		ImageView logo;// 频道logo

		TextView channelName,// 频道名
						nowTime,// epg当前节目时间
						nowName,// epg当前节目名称
						nextTime,// epg下一期节目时间
						nextName;// epg下一期节目名称

		LinearLayout epgLayout;// 当前和下一期节目布局
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.live_listview_item, null);
			holder = new ViewHolder(this, convertView);
			// The tag is how the else branch below recovers the holder for a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below capture this row's channel rather than whatever the
		// recycled row showed before.
		final ChannelData data = channels.get(position);

		holder.channelName.setText(data.getChannelname());
		holder.nowTime.setText(data.getNowepgtime());
		holder.nowName.setText(data.getNowepgname());
		holder.nextTime.setText(data.getNextepgtime());
		holder.nextName.setText(data.getNextepgname());

		// The screenshot address gets the TimeUtil suffix appended, while the logo address below
		// is used as given.
		String screenshotUrl = buildImageUrl(data.getScreenshot());
		// The placeholder is shown while loading, on failure and when loading completes with a
		// null bitmap; on cancel the view is left as it is.
		imageLoader.displayImage(screenshotUrl, holder.screenshot, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				((ImageView)view).setImageResource(R.drawable.live_item_default_main);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				((ImageView)view).setImageResource(R.drawable.live_item_default_main);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					((ImageView)view).setImageResource(R.drawable.live_item_default_main);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		// No listener here, so this code sets no placeholder for the logo.
		imageLoader.displayImage(data.getLogo(), holder.logo);
		// The schedule area and the screenshot share the same action, so both fetch the programme
		// guide for this channel.
		holder.epgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadEpg(data);
			}
		});
		holder.screenshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadEpg(data);
			}
		});
		holder.logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The extras are a nested Bundle under "epgBundle" with four string keys, not
				// top-level intent extras.
				Intent it = new Intent(context, LiveEpgActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("channelId", data.getChannelid());
				bundle.putString("channelname", data.getChannelname());
				bundle.putString("nowepgtime", data.getNowepgtime());
				bundle.putString("channelImg", data.getLogo());
				it.putExtra("epgBundle", bundle);
				context.startActivity(it);
			}
		});
		return convertView;
	}

	private void loadEpg(ChannelData data)
	{
		// A new VideoEpgUtil is built per click, reusing the adapter's http client.
		VideoEpgUtil util = new VideoEpgUtil(context, httpClient);
		util.loadEpg(data.getChannelid(), data.getNowepgtime());
	}

	private String buildImageUrl(String imageUrl)
	{
		// Adds the slash only when missing: "a" becomes "a/" and "a/" stays "a/", so the suffix is
		// always joined by exactly one slash; imageUrl must not be null, since endsWith is called
		// on it directly.
		if (!imageUrl.endsWith("/")) {
			imageUrl += "/";
		}
		imageUrl += TimeUtil.getPreviewImageUrl();
		return imageUrl;
	}

}
