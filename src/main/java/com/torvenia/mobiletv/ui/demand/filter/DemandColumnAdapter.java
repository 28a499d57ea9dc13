/*
 * Binds video entries to rows that show a title and a thumbnail. Tapping a row posts a permission
 * check to the userpower service. If the reply's code is "200", the row opens DemandPlayActivity;
 * any other parsed code opens PlayerAuthActivity instead. The sign of mode picks which fields of
 * DemandColumnVideoData are used. A negative mode uses name, id and picture; any other mode uses
 * videotitle, videoid and screenshot. getView, checkUserPower and playVideo repeat this choice, so
 * they must stay in step. columnType picks the row layout and the placeholder image.
 */
package com.torvenia.mobiletv.ui.demand.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandColumnUserpower.DemandColumnUserpowerReq;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.column.COLUMN_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DemandColumnAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before setData; setData may later store null, which getCount
	 * and getItem check for.
	 */
	private List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
	private ImageLoader imageLoader;
	private int columnType;
	/**
	 * Besides choosing the data fields, it is passed to the player as "videoType".
	 */
	private int mode;
	private int subType;
	
	Context context;
	public DemandColumnAdapter(Context context, ImageLoader imageLoader, int columnType, int mode, int subType) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.columnType = columnType;
		this.mode = mode;
		this.subType = subType;
	}
	
	/**
	 * Keeps the caller's list reference and redraws the list.
	 */
	public void setData(List<DemandColumnVideoData> videos) {
		this.videos = videos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videos != null ? videos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return videos != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Final so the image listener below can capture it: ALL_CHANNEL uses demand_ali_default,
		// and any other column type uses demand_jstv_default.
		final int placeholderRes = (columnType == COLUMN_TYPE.ALL_CHANNEL ? R.drawable.demand_ali_default : R.drawable.demand_jstv_default);
		
		// columnType is fixed per adapter, so every recycled row already has the matching layout
		// and its holder in the tag.
		if (convertView == null) {
			View view = null;
			if (columnType == COLUMN_TYPE.ALL_CHANNEL) {
				view = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
			}
			else {
				view = LayoutInflater.from(context).inflate(R.layout.channel_vedio_item, null);
			}
	        holder = new ViewHolder(this, view);
	        view.setTag(holder);
	        convertView = view;
		} else {
            holder = (ViewHolder)convertView.getTag();
		}
		
		final DemandColumnVideoData data = videos.get(position);
		
		String title, img;
		// For example, with mode -1 the row shows getName and getPicture; with mode 0 it shows
		// getVideotitle and getScreenshot.
		if (mode < 0) {
			title = data.getName();
			img = data.getPicture();
		}
		else {
			title = data.getVideotitle();
			img = data.getScreenshot();
		}
		
		holder.titleView.setText(title);
		// The placeholder is shown while loading, on failure and when the load completes without a
		// bitmap; a cancelled load leaves the view unchanged.
		imageLoader.displayImage(img, holder.thumbnail,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						try {
							// The listener gets a plain View, so the cast is guarded; a failure is
							// printed and the view is left unchanged.
							ImageView iv = (ImageView) view;
							iv.setImageResource(placeholderRes);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						try {
							ImageView iv = (ImageView) view;
							iv.setImageResource(placeholderRes);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							try {
								ImageView iv = (ImageView) view;
								iv.setImageResource(placeholderRes);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
		
		// The listener is set again on every bind, so a recycled row opens its current entry, not
		// the one it last showed.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				checkUserPower(data);
			}
			
		});
		return convertView;
	}
	
	private void checkUserPower(final DemandColumnVideoData data) {
		final String contentid;
		final String contentLogo;
		final String contentName; 
		if (mode < 0) {
			contentName = data.getName();
			contentid = data.getId();
			contentLogo = data.getPicture();
		}
		else {
			contentName = data.getVideotitle();
			contentid = data.getVideoid();
			contentLogo = data.getScreenshot();
		}
		
		// The fixed type 100 goes both into the request body and into the "videotype" extra for
		// PlayerAuthActivity.
		int videotype = 100;
		StringEntity paramEntity = null;
		// For example, contentid "abc" produces
		// {"flag":"","contentId":"abc","randomCode":"","type":"100"}.
		String paramString = "{\"flag\":\"\",\"contentId\":\"%1$s\",\"randomCode\":\"%2$s\",\"type\":\"%3$s\"}";
    	try {
			paramString = String.format(paramString, contentid, "", videotype+"");
			paramEntity = new StringEntity(paramString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (paramEntity != null) {
			AsyncHttpClient httpClient;
			// Each tap creates a new client with a 10,000 ms (10-second) timeout.
			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(1000 * 10);
			httpClient.post(context, "http://prog.tvapp.example/service/rest/api/userpower", paramEntity, "application/json", new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					GsonParser<DemandColumnUserpowerReq> psrTmp = new GsonParser<DemandColumnUserpowerReq>(DemandColumnUserpowerReq.class);
					DemandColumnUserpowerReq retData = psrTmp.parse(response.trim());
					// If the reply does not parse, the tap has no visible effect.
					if (retData != null) {
						// Compares the code as a string; any other value, including null, routes
						// to the authorization screen with the content id and name.
						if ("200".equals(retData.getCode()))
						{
							playVideo(data);
						} else {
							// access denied
							Intent intent = new Intent(context, PlayerAuthActivity.class);
							intent.putExtra("videotype", 100);
							intent.putExtra("contentid", contentid);
							intent.putExtra("mFromChannelname", contentName);
							context.startActivity(intent);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

			});
		}
	}
	
	/**
	 * Passes the chosen title, id and image, plus mode and subType, to DemandPlayActivity in a
	 * "bundle" extra.
	 */
	final void playVideo(DemandColumnVideoData data) {
		Intent intent = new Intent(context, DemandPlayActivity.class);

		Bundle bundle = new Bundle();
		String videoTitle;
		String videoId;
		String videoImg;
		if (mode < 0) {
			videoTitle = data.getName();
			videoId = data.getId();
			videoImg = data.getPicture();
		}
		else {
			videoTitle = data.getVideotitle();
			videoId = data.getVideoid();
			videoImg = data.getScreenshot();
		}
		bundle.putString("videoTitle", videoTitle);
		bundle.putString("videoId", videoId);
		bundle.putInt("videoType", mode);
		bundle.putInt("videoSubType", subType);
		bundle.putString("videoImg", videoImg);

		intent.putExtra("bundle", bundle);
		// Needed when context is not an Activity; the cast below still requires an Activity, or it
		// throws ClassCastException.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		Activity activity = (Activity) context;
		String actName = activity.getClass().getName();
		// When the list is shown inside the player itself, the running player is also told to
		// switch to this video.
		if (actName.equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
			((DemandPlayActivity)activity).playVideo(videoId, videoTitle);
		}
	}
	
	/**
	 * Caches the row's thumbnail and title views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
    	final DemandColumnAdapter adapter;
        ImageView thumbnail;
        TextView titleView;

        public ViewHolder(DemandColumnAdapter adapter, View view) {
        	this.adapter = adapter;
        	thumbnail = (ImageView) view.findViewById(R.id.demand_card_thumb);
        	titleView = (TextView) view.findViewById(R.id.demand_card_name);
        }
    }

}
