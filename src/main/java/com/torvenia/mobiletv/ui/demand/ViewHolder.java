/*
 * Holds the views of one demand_item row so DemandAdapter can rebind recycled rows without
 * searching again. They are found once by id when the row is inflated: the channel logo, name and
 * "more" link, and for each of three column slots a clickable layout, picture and name.
 */
package com.torvenia.mobiletv.ui.demand;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

class ViewHolder {
    
    DemandAdapter adapter;

    ImageView logoImage;

    TextView channelName, moreText;
    
    LinearLayout column1Layout, column2Layout, column3Layout;
    
    ImageView column1Image, column2Image, column3Image;
    
    TextView column1Name, column2Name, column3Name;
    
    public ViewHolder(DemandAdapter demandAdapter, View view) {
        adapter = demandAdapter;
        logoImage = (ImageView) view.findViewById(R.id.demand_item_image);
        channelName = (TextView) view.findViewById(R.id.demand_item_label);
        moreText = (TextView) view.findViewById(R.id.demand_item_more_btn);
        
        // Each slot's three ids must exist in demand_item with matching view types. Otherwise the
        // casts fail, or the adapter's calls on a null view throw.
        column1Layout = (LinearLayout) view.findViewById(R.id.column1_layout);
        column1Image = (ImageView) view.findViewById(R.id.demand_item_column1_image);
        column1Name = (TextView) view.findViewById(R.id.demand_item_column1_label);
        
        column2Layout = (LinearLayout) view.findViewById(R.id.column2_layout);
        column2Image = (ImageView) view.findViewById(R.id.demand_item_column2_image);
        column2Name = (TextView) view.findViewById(R.id.demand_item_column2_label);
        
        column3Layout = (LinearLayout) view.findViewById(R.id.column3_layout);
        column3Image = (ImageView) view.findViewById(R.id.demand_item_column3_image);
        column3Name = (TextView) view.findViewById(R.id.demand_item_column3_label);
    }

}
