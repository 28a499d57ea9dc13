package com.torvenia.mobiletv.ui.demand.column;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List rows for column videos. Unlike the grid adapter, this keeps its own list reference, so a
 * new list must be passed through setVideos. A null list is allowed and shows zero rows.
 */
public class DemandColumnListAdapter extends BaseAdapter {
    
    Context context;
    private List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
    
    public DemandColumnListAdapter(Context context,
            List<DemandColumnVideoData> videos) {
        this.context = context;
        this.videos = videos;
    }
    
    /**
     * Notifies itself, so callers need not.
     */
    public void setVideos(List<DemandColumnVideoData> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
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
        DemandColumnListAdapter$ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    2130903065, null);
            viewHolder = new DemandColumnListAdapter$ViewHolder(this, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DemandColumnListAdapter$ViewHolder) convertView.getTag();
        }
        final DemandColumnVideoData video = videos.get(position);
        viewHolder.title.setText(video.getVideotitle());
        // For columnname "News" and playduration "05:20", this shows 《News》  （05:20）.
        viewHolder.info.setText("《" + video.getColumnname() + "》" + "  （"
                + video.getPlayduration() + "）");
        // Placeholder handling matches the grid adapter's image listener.
        ImageLoader.getInstance().displayImage(video.getScreenshot(),
                viewHolder.thumbnail, new DemandColumnListAdapter$1(this));
        
        convertView.setOnClickListener(new DemandColumnListAdapter$2(this, video));
        return convertView;
    }
    
}
