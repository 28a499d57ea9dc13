/*
 * Adapter for the on-demand list. Each row shows one channel's name and logo, plus up to three of
 * its columns, each with a name, picture and click handler, and a "more" link. setData replaces
 * the list and refreshes it. getView reuses rows through the ViewHolder stored as the view's tag
 * and loads pictures through the shared ImageLoader. Clicking a column opens it through
 * ColumnClickListener; "more" opens DemandAllColumnActivity with the channel's column list.
 */
package com.torvenia.mobiletv.ui.demand;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnInfoChild;
import com.torvenia.mobiletv.http.demand.DemandColumnInfoData;
import com.torvenia.mobiletv.ui.demand.column.DemandAllColumnActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DemandAdapter extends BaseAdapter {
    
    Context context;

    private List<DemandColumnInfoData> items = new ArrayList<DemandColumnInfoData>();
    
    private ImageLoader imageLoader;
    
    public DemandAdapter(Context context, ImageLoader imageLoader){
        this.context = context;
        this.imageLoader = imageLoader;
    }
    
    public void setData(List<DemandColumnInfoData> columns) {
        // A null list is swapped for an empty one, so getCount and getView never read a null list.
        items = columns != null ? columns : new ArrayList<DemandColumnInfoData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            // Inflating with a null parent ignores the list's layout params for the row's root.
            // Each new row gets a ViewHolder kept in its tag for later reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.demand_item, null);
            holder = new ViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DemandColumnInfoData channelData = items.get(position);
        holder.channelName.setText(channelData.getChannelname());
        imageLoader.displayImage(channelData.getChannellogo(), holder.logoImage);
        // The cast requires getData to return an ArrayList and not just any List.
        // putParcelableArrayList in the "more" handler also needs an ArrayList.
        final ArrayList<DemandColumnInfoChild> columnList = (ArrayList<DemandColumnInfoChild>) channelData.getData();
        // Missing columns are shown as empty placeholders
        DemandColumnInfoChild column1, column2, column3;
        // Example: a channel with two columns fills column1 and column2 from the list. column3
        // becomes a new empty child, so its name, picture and click extras come from that empty
        // object.
        if (columnList.size() > 0) {
            column1 = columnList.get(0);
        } else {
            column1 = new DemandColumnInfoChild();
        }
        if (columnList.size() > 1) {
            column2 = columnList.get(1);
        } else {
            column2 = new DemandColumnInfoChild();
        }
        if (columnList.size() > 2) {
            column3 = columnList.get(2);
        } else {
            column3 = new DemandColumnInfoChild();
        }
        holder.column1Name.setText(column1.getColumnname());
        imageLoader.displayImage(column1.getPicture(), holder.column1Image);
        holder.column2Name.setText(column2.getColumnname());
        imageLoader.displayImage(column2.getPicture(), holder.column2Image);
        holder.column3Name.setText(column3.getColumnname());
        // Only the third picture gets a listener. It shows defaultimg_3 while loading and
        // defaultimg_1 on failure or when loading completes without a bitmap; cancelling leaves
        // the view as it is.
        imageLoader.displayImage(column3.getPicture(), holder.column3Image, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((ImageView)view).setImageResource(R.drawable.defaultimg_3);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                    FailReason failReason) {
                ((ImageView)view).setImageResource(R.drawable.defaultimg_1);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                    Bitmap loadedImage) {
                ImageView imageView = (ImageView) view;
                if (loadedImage == null) {
                    imageView.setImageResource(R.drawable.defaultimg_1);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
        });
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row opens the column it now shows.
        holder.column1Layout.setOnClickListener(new ColumnClickListener(this, column1.getColumnid(), column1.getColumnname()));
        holder.column2Layout.setOnClickListener(new ColumnClickListener(this, column2.getColumnid(), column2.getColumnname()));
        holder.column3Layout.setOnClickListener(new ColumnClickListener(this, column3.getColumnid(), column3.getColumnname()));
        // This click captures the channelData and columnList of the current bind. It passes the
        // channel's whole column list, not only the three shown, to DemandAllColumnActivity.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, DemandAllColumnActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("channelName", channelData.getChannelname());
                bundle.putParcelableArrayList("columnList", columnList);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

}
