package com.torvenia.mobiletv.ui.demand.column;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the row's thumbnail, title and info views. It is stored as the row tag so recycled rows
 * skip findViewById.
 */
class DemandColumnListAdapter$ViewHolder
{
  final DemandColumnListAdapter adapter;
  ImageView thumbnail;
  TextView info;
  TextView title;
  
  public DemandColumnListAdapter$ViewHolder(DemandColumnListAdapter adapter, View convertView)
  {
    this.adapter = adapter;
    this.thumbnail = ((ImageView)convertView.findViewById(2131099768));
    this.title = ((TextView)convertView.findViewById(2131099766));
    this.info = ((TextView)convertView.findViewById(2131099769));
  }
}
