/*
 * Inflates the monthly episode list layout into itself. Its only constructor takes an
 * AttributeSet, so it is meant to be created from an XML layout rather than with a bare context.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torvenia.mobiletv.R;

//剧集：以月为单位
public class DemandPlayEpisodeNumMonthlyListView extends LinearLayout {


    private int selectedIndex = 0;
    private Context context;
    IEpisodeNumMonthlyListViewChangeCallBack changeCallBack = null;
    private static int itemHeight = 80;

    public DemandPlayEpisodeNumMonthlyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_demand_video_monthly_episodenum_list,this,true);
    }

    public interface IEpisodeNumMonthlyListViewChangeCallBack {
    }
}
