package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.util.DevUtils;

/**
 * Splits count episodes into pages of 15, one row per page. For 32, remainder 2 gives pageCount 3
 * with lastPageSize 2. For 30, it gives pageCount 2 with lastPageSize 15. For 0, there are no
 * rows.
 */
public class DemandPlayEpisodeNumListView$EpisodeNumAdapter extends BaseAdapter {

    private int pageCount;
    private int itemCount;
    private int lastPageSize;
    private int pageSize = 15;
    private Context context;

    final DemandPlayEpisodeNumListView episodeNumListView;

    public DemandPlayEpisodeNumListView$EpisodeNumAdapter(DemandPlayEpisodeNumListView episodeNumListView,
    		Context context, int count) {

        super();
        this.episodeNumListView = episodeNumListView;

        this.context = context;
        itemCount = count;
        int remainder = count % pageSize;
        if(remainder == 0)
        {
            pageCount = itemCount / pageSize;
            lastPageSize = pageSize;
        } else
        {
            pageCount = (itemCount / pageSize + 1);
            lastPageSize = remainder;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int i) {
        // First episode number of the page. Page 2 gives 31.
        return Integer.valueOf(pageSize * i + 1);
    }

    @Override
    public long getItemId(int i) {
        return (long)i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DemandPlayEpisodeNumListView$EpisodeNumAdapter$EpisodeNumViewHolder holder = null;
        if(convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_demand_video_episode_num, null);
            holder = new DemandPlayEpisodeNumListView$EpisodeNumAdapter$EpisodeNumViewHolder(this, convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (DemandPlayEpisodeNumListView$EpisodeNumAdapter$EpisodeNumViewHolder)convertView.getTag();
        }
        int size;
        if(position < pageCount - 1)
            size = pageSize;
        else
            size = lastPageSize;
        // Ranges are 1-based and inclusive. Page 1 of 32 episodes covers 16 to 30.
        holder.episodeNumView.setRange(pageSize * position + 1, pageSize * position + size);
        if(pageSize * position + 1 <= episodeNumListView.selectedNum && episodeNumListView.selectedNum <= pageSize * position + size)
            holder.episodeNumView.setSelectedNum(episodeNumListView.selectedNum);
        else
            holder.episodeNumView.setSelectedNum(-1);
        // Set on every bind because recycled rows may have shown another page.
        holder.episodeNumView.setChangeCallBack(new DemandPlayEpisodeNumListView$EpisodeNumAdapter$1(this));
        // 每行5个集数，高度按行数再加一行
        int lines;
        if(size % 5 == 0)
            lines = size / 5;
        else
            lines = size / 5 + 1;
        // For example, 12 episodes give 3 lines, so the height is 4 × 45dp.
        convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), DevUtils.dpToPx(context, 45F) * lines + DevUtils.dpToPx(context, 45F)));
        return convertView;
    }

}
