package com.torvenia.mobiletv.ui.demand.column;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;

/**
 * Reads fragment.videos on every call instead of holding its own reference, so replacing that list
 * only needs notifyDataSetChanged.
 */
class DemandColumnGridFragment$MyAdapter
  extends BaseAdapter
{
  final DemandColumnGridFragment fragment;
  
  DemandColumnGridFragment$MyAdapter(DemandColumnGridFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public int getCount()
  {
    return this.fragment.videos.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return this.fragment.videos.get(position);
  }
  
  @Override
  public long getItemId(int position)
  {
    // Ids are positions, so they are not stable across a reload.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    DemandColumnGridFragment$MyAdapter$ViewHolder viewHolder;
    if (convertView == null)
    {
      // Only new cells are inflated here. Recycled cells take their holder from the tag.
      convertView = this.fragment.inflater.inflate(2130903063, null);
      viewHolder = new DemandColumnGridFragment$MyAdapter$ViewHolder(this, convertView);
      convertView.setTag(viewHolder);
    }
    else
    {
      viewHolder = (DemandColumnGridFragment$MyAdapter$ViewHolder)convertView.getTag();
    }
    DemandColumnVideoData video = this.fragment.videos.get(position);
    viewHolder.title.setText(video.getVideotitle());
    this.fragment.imageLoader.displayImage(video.getScreenshot(), viewHolder.thumbnail, new DemandColumnGridFragment$MyAdapter$1(this));
    // The listener is rebound on every call so a recycled cell opens the video it now shows, not
    // the one it first held.
    convertView.setOnClickListener(new DemandColumnGridFragment$MyAdapter$2(this, video));
    return convertView;
  }
}
