/*
 * Backs a list of viewing-history rows, each a VideoHistoryDao, choosing one of three row layouts
 * per entry and keeping a checked flag per position for edit mode. setItems swaps in a new list
 * and resets every flag to false. setEditMode shows or hides the checkboxes on the next redraw. In
 * getView, a tap in edit mode toggles that row's flag and sends all checked entries to the hosting
 * HistoryActivity; outside edit mode, a tap opens DemandPlayActivity for that entry. Flags are
 * keyed by list position, so they describe the current list only until it is replaced.
 */
package com.torvenia.mobiletv.ui.home.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    Context activity;
    /**
     * Maps position to checked. setItems, clearChecked and selectAll fill it with one entry for
     * each index from 0 to items.size()-1, and row taps then update single entries.
     */
    SparseBooleanArray checkedStates = new SparseBooleanArray();
    List<VideoHistoryDao> items = new ArrayList<VideoHistoryDao>();
    /**
     * When true, rows show their checkboxes and a tap selects the row instead of playing it.
     */
    boolean editMode;
    private ImageLoader imageLoader;

    public HistoryAdapter(Context activity, ImageLoader imageLoader) {
        // Any Context will do; edit mode, which only HistoryActivity offers, reports to it.
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    public void setItems(List<VideoHistoryDao> items) {
        this.items = items;
        // Flags are reset before the redraw so an old checked position does not carry over to the
        // new list; otherwise a checked index 3 would stay checked for whatever entry now sits at
        // 3.
        clearChecked();
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Clears the map, then writes an explicit false for each index, so an empty list leaves the
     * map empty.
     */
    public void clearChecked() {
        checkedStates.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    /**
     * Marks every current index as checked, but only the map changes; visible checkboxes reflect
     * it only when getView runs again, for instance after notifyDataSetChanged or setEditMode.
     */
    public void selectAll() {
        checkedStates.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, true);
        }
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
        // The id is simply the position, so ids do not stay with an entry across setItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoHistoryDao dao = items.get(position);
        int placeholderResId;
        StaggerViewHolder holder;
        // 根据视频类型，生成不同类型的item
        if (dao.getVideoType() < 0) {
            int subType = dao.getVideoSubType();
            if (subType == VEDIO_TYPE.MOVIE || subType == VEDIO_TYPE.TV_SERIES
                    || subType == VEDIO_TYPE.VARIETY || subType == VEDIO_TYPE.CARTOON) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.history_movie_item, null);

                        holder = new StaggerViewHolder(this, convertView);
                        convertView.setTag(holder);

                    } else {
                        holder = (StaggerViewHolder) convertView.getTag();
                        // A recycled view may come from a different layout, and the holder's null
                        // fields reveal which one. Only the movie row is expected to have
                        // video_type, so a holder without it is replaced by a fresh inflation.
                        if (holder.type == null) {
                            convertView = LayoutInflater.from(activity).inflate(R.layout.history_movie_item, null);

                            holder = new StaggerViewHolder(this, convertView);
                            convertView.setTag(holder);
                        }
                    }
                    // Each optional detail line is hidden when its value is null or empty; for
                    // example, a null year hides yearLayout instead of showing blank text.
                    if (dao.getType() != null && dao.getType().length() > 0) {
                        holder.typeLayout.setVisibility(View.VISIBLE);
                        holder.type.setText(dao.getType());
                    } else {
                        holder.typeLayout.setVisibility(View.GONE);
                    }
                    if (dao.getYear() != null && dao.getYear().length() > 0) {
                        holder.yearLayout.setVisibility(View.VISIBLE);
                        holder.year.setText(dao.getYear());
                    } else {
                        holder.yearLayout.setVisibility(View.GONE);
                    }
                    if (dao.getRegion() != null && dao.getRegion().length() > 0) {
                        holder.regionLayout.setVisibility(View.VISIBLE);
                        holder.region.setText(dao.getRegion());
                    } else {
                        holder.regionLayout.setVisibility(View.GONE);
                    }
                    if (dao.getActor() != null && dao.getActor().length() > 0) {
                        holder.actorLayout.setVisibility(View.VISIBLE);
                        holder.actor.setText(dao.getActor());
                    } else {
                        holder.actorLayout.setVisibility(View.GONE);
                    }
                    holder.title.setText(dao.getVideoTitle());
                    holder.subType.setText(dao.getVideoSubTypeName());

                    // The poster placeholder is shown while the image loads and whenever no image
                    // arrives.
                    placeholderResId = R.drawable.movie_poster_default;

            } else {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(activity).inflate(R.layout.history_video_item,
                                null);
                        holder = new StaggerViewHolder(this, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (StaggerViewHolder) convertView.getTag();
                        // A plain video row is recognised by having neither video_type nor
                        // subtitle; a holder with either one came from another layout and is
                        // inflated again.
                        if (holder.type != null || holder.subtitle != null) {
                            convertView = LayoutInflater.from(activity).inflate(R.layout.history_video_item,
                                    null);
                            holder = new StaggerViewHolder(this, convertView);
                            convertView.setTag(holder);
                        }
                    }
                    holder.title.setText(dao.getVideoTitle());
                    holder.subType.setText(dao.getVideoSubTypeName());

                    placeholderResId = R.drawable.video_thumb_default;

            }
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.history_live_item,
                        null);
                holder = new StaggerViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                holder = (StaggerViewHolder) convertView.getTag();
                // Only a live row is expected to have a subtitle view, and the subtitle text set
                // below needs it.
                if (holder.subtitle == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.history_live_item,
                            null);
                    holder = new StaggerViewHolder(this, convertView);
                    convertView.setTag(holder);
                }
            }

            holder.title.setText(dao.getVideoTitle());
            // Example: column name News with duration 30:00 gives 《News》  （30:00）, with two spaces
            // between the parts.
            holder.subtitle.setText("《" + dao.getColumnName() + "》  （" + dao.getVideoDuration() + "）");

            placeholderResId = R.drawable.video_thumb_default;
        }

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // SparseBooleanArray returns false for a position it has no entry for.
        holder.checkBox.setChecked(checkedStates.get(position));
        // Copied into a final local so the anonymous listener below can read it.
        final int finalPlaceholderResId = placeholderResId;
        // The listener shows the row's placeholder when loading starts, when it fails, and when it
        // finishes without a bitmap; a cancelled load leaves the view unchanged.
        ImageLoader.getInstance().displayImage(dao.getVideoImg(), holder.thumbnail, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ((ImageView) view).setImageResource(finalPlaceholderResId);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(finalPlaceholderResId);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    ((ImageView) view).setImageResource(finalPlaceholderResId);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.checkBox.setChecked(checkedStates.get(position));
        // The listener captures this call's position and dao. Because views are recycled, each
        // getView call replaces it, so a tap acts on the entry the row currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is the holder set above, so the tapped row's checkbox is reached through
                // the view itself.
                StaggerViewHolder viewHolder = (StaggerViewHolder) v.getTag();
                if (editMode) {
                    viewHolder.checkBox.toggle();
                    checkedStates.put(position, viewHolder.checkBox.isChecked());

                    // Rebuilds the whole selection on every tap by walking the map's indices in
                    // order; for example, with indices 0 and 2 checked, the list holds items 0 and
                    // 2 in that order.
                    List<VideoHistoryDao> arrList = new ArrayList<VideoHistoryDao>();
                    for (int i = 0; i < checkedStates.size(); i++) {
                        if (checkedStates.get(i)) {
                            arrList.add(items.get(i));
                        }
                    }
                    ((HistoryActivity) activity).setHistoryList(arrList);

                } else {
                    // Everything travels under the single extra key bundle: title, id, url, type,
                    // subtype and image.
                    Intent intent = new Intent(activity, DemandPlayActivity.class);
                    Bundle b = new Bundle();
                    b.putString("videoTitle", dao.getVideoTitle());
                    b.putString("videoId", dao.getVideoId());
                    b.putString("videoUrl", dao.getVideoUrl());
                    b.putInt("videoType", dao.getVideoType());
                    b.putInt("videoSubType", dao.getVideoSubType());
                    b.putString("videoImg", dao.getVideoImg());

                    intent.putExtra("bundle", b);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when activity is a
                    // Context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // When this adapter sits inside DemandPlayActivity itself, that instance is
                    // also told directly to play the chosen video.
                    Context acivity = HistoryAdapter.this.activity;
                    if (acivity.getClass().getName()
                            .equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
                        ((DemandPlayActivity) acivity).playVideo(dao.getVideoId(),
                                dao.getVideoTitle());
                    }
                }
            }
        });

        return convertView;

    }

    /**
     * Caches a row's child views. findViewById yields null for ids the inflated layout lacks, and
     * getView relies on those nulls to tell the three row layouts apart.
     */
    class StaggerViewHolder {

        CheckBox checkBox;
        ImageView thumbnail;
        TextView title;
        TextView subType;
        TextView subtitle;
        TextView type;
        TextView year;
        TextView region;
        TextView actor;
        LinearLayout typeLayout;
        LinearLayout yearLayout;
        LinearLayout regionLayout;
        LinearLayout actorLayout;
        final HistoryAdapter adapter;

        public StaggerViewHolder(HistoryAdapter adapter, View view) {
            this.adapter = adapter;
            checkBox = (CheckBox) view.findViewById(R.id.check_box);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);

            type = (TextView) view.findViewById(R.id.video_type);
            year = (TextView) view.findViewById(R.id.video_year);
            region = (TextView) view.findViewById(R.id.video_region);
            actor = (TextView) view.findViewById(R.id.video_actor);
            subType = (TextView) view.findViewById(R.id.video_sub_type);

            typeLayout = (LinearLayout) view.findViewById(R.id.video_type_layout);
            yearLayout = (LinearLayout) view.findViewById(R.id.video_year_layout);
            regionLayout = (LinearLayout) view.findViewById(R.id.video_region_layout);
            actorLayout = (LinearLayout) view.findViewById(R.id.video_actor_layout);
        }
    }

}
