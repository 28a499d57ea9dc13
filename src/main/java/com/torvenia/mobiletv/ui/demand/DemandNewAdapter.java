/*
 * Feeds a grid of icon-and-label cells from a list of maps, each read by the keys "text" (a String
 * label) and "image" (an Integer drawable resource id). Tapping a cell stores its position in
 * selectedPosition, redraws so that label turns red while the others stay grey, and calls
 * openColumn to start an activity chosen by that position. clearSelection resets the same field.
 */
package com.torvenia.mobiletv.ui.demand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.demand.column.DemandJSAllChannelActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandVedioColumnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点播 视频频道
 */
public class DemandNewAdapter extends BaseAdapter
{
    private Context context;
    /**列表数据*/
    List<Map<String, Object>> dataList;
    /**
     * Position of the highlighted cell; -1 matches no position, so no label is highlighted.
     */
    int selectedPosition = -1;
    
    // 构造函数
    public DemandNewAdapter(Context mContext, List<Map<String, Object>> data)
    {
        this.context = mContext;
        // A null list becomes an empty one so getCount returns 0; a non-null list is kept by
        // reference, not copied.
        if (data == null)
        {
            data = new ArrayList<Map<String, Object>>();
        }
        this.dataList = data;
    }
    
    public void clearSelection(){
    	this.selectedPosition = -1;
    	// Redraws after the reset so a previously red label goes back to grey.
    	this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return dataList.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return dataList.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @SuppressWarnings("deprecation") 
	@Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // 自定义视图
    	GridViewHolder holder = null;
    	// A holder is inflated and cached only for a new cell; a recycled cell reuses the one in
    	// its tag, so every field below must be set again on each bind.
    	if(convertView==null){
    		 convertView = LayoutInflater.from(context).inflate(
                     R.layout.demand_new_item, null);
             holder = new GridViewHolder(this,convertView);
             convertView.setTag(holder);
    	}else{
    		holder = (GridViewHolder)convertView.getTag();
    	}
        // Each entry must be a HashMap, not just any Map, or this cast throws ClassCastException.
        HashMap<String, Object> listMap = (HashMap<String, Object>)dataList.get(position);
        // Each cell gets a third of the parent's width and height after taking off 4 pixels,
        // rounding down: a 724 by 604 grid gives 240 by 200 cells.
        convertView.setLayoutParams(new AbsListView.LayoutParams((parent.getWidth() - 4) / 3, (parent.getHeight() - 4) / 3));
        holder.title.setText((String) listMap.get("text"));
        holder.icon.setImageResource((Integer)listMap.get("image"));
        if (position == selectedPosition)
        {
            holder.title.setTextColor(Color.parseColor("#E15D69"));
        } else
        {
            holder.title.setTextColor(Color.parseColor("#919191"));
        }
        
        convertView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Only the entry at the tapped position sets the selection, redraws and opens its
                // column with that entry's label.
                for (int i = 0; i < dataList.size(); i++)
                {
                    HashMap<String, Object> item = (HashMap<String, Object>)dataList.get(i);
                    if (i == position)
                    {
                        selectedPosition = position;
                        notifyDataSetChanged();
                        openColumn(selectedPosition,(String)item.get("text"));
                    }
                }
            }
        });
        return convertView;
    }
    
    public void openColumn(int selected,String typeName) {
		Intent intent = new Intent();
		// Position 0 opens DemandJSAllChannelActivity and any other position
		// DemandVedioColumnActivity; both get the label as "modelname" and the position as
		// "vediotype" in a Bundle under the "bundle" extra.
		if(selected == 0){
			intent.setClass(context, DemandJSAllChannelActivity.class);
		}else{
			intent.setClass(context, DemandVedioColumnActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("modelname", typeName);
		bundle.putInt("vediotype", selected);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
    }
    
    static class GridViewHolder{
    	final DemandNewAdapter adapter;
    	TextView title;
    	ImageView icon;
    	
    	public GridViewHolder(DemandNewAdapter adapter,View view){
    		this.adapter = adapter;
    		this.icon = (ImageView)view.findViewById(R.id.demand_item_icon);
    		this.title =(TextView)view.findViewById(R.id.demand_item_title);
    	}
    }
}
