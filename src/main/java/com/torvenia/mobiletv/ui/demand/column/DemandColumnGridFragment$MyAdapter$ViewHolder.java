package com.torvenia.mobiletv.ui.demand.column;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the cell's two child views. It is stored as the cell's tag so recycled cells skip
 * findViewById.
 */
class DemandColumnGridFragment$MyAdapter$ViewHolder
{
  final DemandColumnGridFragment$MyAdapter adapter;
  ImageView thumbnail;
  TextView title;
  
  public DemandColumnGridFragment$MyAdapter$ViewHolder(DemandColumnGridFragment$MyAdapter adapter, View convertView)
  {
    this.adapter = adapter;
    this.thumbnail = ((ImageView)convertView.findViewById(2131099765));
    this.title = ((TextView)convertView.findViewById(2131099766));
  }
}
