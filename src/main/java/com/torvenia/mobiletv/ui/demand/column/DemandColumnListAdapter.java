/*
 * Binds column videos to list rows and opens the play screen when a row is tapped. Each row shows
 * a thumbnail, the title, and a line with the column name and play duration. setVideos swaps in a
 * new list and redraws, and a null list counts as empty. Posters load through the shared
 * ImageLoader instance, with a default thumbnail shown until one arrives or whenever loading
 * fails.
 */
package com.torvenia.mobiletv.ui.demand.column;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class DemandColumnListAdapter extends BaseAdapter {
    
    /**
     * Used to inflate rows and to start the play screen. The click handler casts it to Activity,
     * so an Activity has to be passed.
     */
    Context context;
    /**
     * May be null, for example when the adapter is constructed with null. getCount then reports 0,
     * so the list never asks getView for a row.
     */
    private List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
    
    public DemandColumnListAdapter(Context context,
            List<DemandColumnVideoData> videos) {
        this.context = context;
        this.videos = videos;
    }
    
    /**
     * Keeps the caller's list reference rather than copying it, then notifies so the view redraws
     * at once.
     */
    public void setVideos(List<DemandColumnVideoData> videos) {
        this.videos = videos;
        notifyDataSetChanged();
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
        // With no list the id is 0; otherwise the position is the id.
        return videos != null ? position : 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled: a row and its ViewHolder tag are made only when no view is passed in;
        // otherwise the tag's cached views are reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.demand_column_list_item, null);
            viewHolder = new ViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final DemandColumnVideoData video = videos.get(position);
        viewHolder.title.setText(video.getVideotitle());
        // For column name News and duration 45, this line reads 《News》  （45）: the name sits in
        // book-title marks, then two spaces, then the duration in full-width parentheses.
        viewHolder.info.setText("《" + video.getColumnname() + "》" + "  （"
                + video.getPlayduration() + "）");
        // The listener puts the default thumbnail in place as loading starts, so a recycled row
        // never shows the previous row's poster meanwhile.
        ImageLoader.getInstance().displayImage(video.getScreenshot(),
                viewHolder.thumbnail, new PosterLoadingListener(this));
        
        convertView.setOnClickListener(new VideoClickListener(this, video));
        return convertView;
    }
    

    /**
     * Keeps the default thumbnail in three cases: as loading starts, when loading fails, and when
     * a completed load yields no bitmap. A cancelled load leaves what the start set.
     */
    static class PosterLoadingListener
      implements ImageLoadingListener
    {
      final DemandColumnListAdapter adapter;

      PosterLoadingListener(DemandColumnListAdapter adapter)
      {
        this.adapter = adapter;
      }

      @Override
      public void onLoadingCancelled(String imageUri, View view) {}

      @Override
      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
      {
        if (loadedImage == null) {
          ((ImageView)view).setImageResource(R.drawable.video_thumb_default);
        }
      }

      @Override
      public void onLoadingFailed(String imageUri, View view, FailReason failReason)
      {
        ((ImageView)view).setImageResource(R.drawable.video_thumb_default);
      }

      @Override
      public void onLoadingStarted(String imageUri, View view)
      {
        ((ImageView)view).setImageResource(R.drawable.video_thumb_default);
      }
    }

    /**
     * Caches one row's thumbnail, title and info views, so binding a recycled row skips the
     * lookups.
     */
    static class ViewHolder
    {
      final DemandColumnListAdapter adapter;
      ImageView thumbnail;
      TextView info;
      TextView title;

      public ViewHolder(DemandColumnListAdapter adapter, View convertView)
      {
        this.adapter = adapter;
        this.thumbnail = ((ImageView)convertView.findViewById(R.id.column_video_list_thumb));
        this.title = ((TextView)convertView.findViewById(R.id.column_video_title));
        this.info = ((TextView)convertView.findViewById(R.id.column_video_info));
      }
    }

    /**
     * Sends the same extras as the grid fragment's click handler, except that videoSubType is 0
     * here. It also casts the adapter's context to Activity.
     */
    static class VideoClickListener
      implements View.OnClickListener
    {
      final DemandColumnListAdapter adapter;
      private final DemandColumnVideoData video;

      VideoClickListener(DemandColumnListAdapter adapter, DemandColumnVideoData video)
      {
        this.adapter = adapter;
        this.video = video;
      }

      @Override
      public void onClick(View view)
      {
        Intent intent = new Intent(this.adapter.context, DemandPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("videoTitle", this.video.getVideotitle());
        bundle.putString("videoId", this.video.getVideoid());
        bundle.putInt("videoType", 0);
        bundle.putInt("videoSubType", 0);
        bundle.putString("videoImg", this.video.getScreenshot());
        intent.putExtra("bundle", bundle);
        intent.setFlags(268435456);
        this.adapter.context.startActivity(intent);
        Activity activity = (Activity)this.adapter.context;
        // Matches only when the context's exact class is DemandPlayActivity. That activity is then
        // also told directly to play this video.
        if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
          ((DemandPlayActivity)activity).playVideo(this.video.getVideoid(), this.video.getVideotitle());
        }
      }
    }
}
