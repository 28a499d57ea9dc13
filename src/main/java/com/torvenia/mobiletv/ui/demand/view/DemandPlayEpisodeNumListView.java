/*
 * Shows the episode picker for the playing programme in one of two forms: numbered episodes
 * grouped into pages of 15 (setNumberList), or server-supplied entries (setMonthlyList).
 * loadEpisodeData posts a JSON request; on success EpisodeInfoResponseHandler switches to the
 * monthly form, clamps the requested position, and reports that episode's URL. selectedNum is
 * shared state that both adapters use to highlight the current episode. Selection changes and
 * loaded URLs go out through the static changeCallBack, so one listener serves every instance and
 * must be set before either event occurs.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData.DemandEpisodeInfoReq;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.DevUtils;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class  DemandPlayEpisodeNumListView extends LinearLayout{
    /**
     * Chooses which adapter setupAdapter builds and which one setSelectedNum notifies.
     */
    private boolean useNumberList;
    private List<String> numberList;
    private List<DemandEpisodeInfoData> monthlyList;
	private EpisodeNumAdapter episodeNumAdapter;
	private DemandVideoEpisodeNumMonthlyAdapter monthlyAdapter;
	
	private ListView listView;
	Context context;
	/**
	 * One-based number of the current episode.
	 */
	int selectedNum;
	ProgressBar progressBar;
	
	public DemandPlayEpisodeNumListView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_demand_video_episodenum_list,this,true);
	    progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}
	public DemandPlayEpisodeNumListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_demand_video_episodenum_list,this,true);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}

    /**
     * Builds a fresh adapter on every call, replacing the previous one on the ListView.
     */
    private void setupAdapter(){
    	listView = (ListView)findViewById(R.id.listView);
    	if(useNumberList){
    		// The numbered adapter receives only the count of numberList, never its strings.
    		episodeNumAdapter = new EpisodeNumAdapter(this,context,numberList.size());
    		listView.setAdapter(episodeNumAdapter);
    	}else{
    		monthlyAdapter = new DemandVideoEpisodeNumMonthlyAdapter(context, monthlyList,selectedNum);
    		listView.setDividerHeight(0);
    		listView.setAdapter(monthlyAdapter);
    	}
    }

    public void setNumberList(List<String> numberList, int selectedNum){
        this.numberList = numberList;
        this.selectedNum = selectedNum;
        useNumberList = true;
        setupAdapter();
    }

    public void setSelectedNum(int selectedNum){
        this.selectedNum = selectedNum;
        // setSelectedNum assumes setNumberList or setMonthlyList has already built the matching
        // adapter.
        if(useNumberList){
        	episodeNumAdapter.notifyDataSetChanged();
        }else{
        	// The monthly adapter is handed the new selection explicitly, while the numbered
        	// adapter reads selectedNum from this view when it redraws.
        	monthlyAdapter.setSelectedEpisode(selectedNum);
        	monthlyAdapter.notifyDataSetChanged();
        }
    }

    public void setMonthlyList(List<DemandEpisodeInfoData> monthlyList, int selectedNum){
        this.monthlyList = monthlyList;
        this.selectedNum = selectedNum;
        useNumberList = false;
        setupAdapter();
    }
    /**
     * 加载分集视窗数据
     * @param programId
     */
    public void loadEpisodeData(String programId, final int position){
    	// Stays visible until the success or failure handler hides it.
    	progressBar.setVisibility(View.VISIBLE);
    	String params;
    	ByteArrayEntity entity = null;
		try {
			// Always asks for page 1 with 10 entries for the given programme id.
			params = String.format("{\"flag\":\"getDataUrl\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}",
								   programId, "1", "10");
			entity = new ByteArrayEntity(params.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// If encoding failed, entity is still null and no request is sent.
    	if(entity!=null){
    		((DemandPlayActivity)context).getHttpClient().post(context, "http://video.example/new/api/newvideo", entity, "application/json",
    				new EpisodeInfoResponseHandler(this, position));
      }
	}

    /**
     * Static, so setChangeCallBack on any instance replaces the listener for all of them.
     */
    public static IEpisodeNumListViewChangeCallBack changeCallBack = null;

    public void setChangeCallBack(IEpisodeNumListViewChangeCallBack changeCallBack){
    	DemandPlayEpisodeNumListView.changeCallBack = changeCallBack;
    }

    public interface IEpisodeNumListViewChangeCallBack {
    	void onSelectedChanged(final int selectedNum);

    	void onEpisodeUrlLoaded(final String url, final int selectedNum);
    }

    /**
     * Each row is one page of up to 15 consecutive episode numbers, drawn by a
     * DemandVideoEpisodeNumView.
     */
    public static class EpisodeNumAdapter extends BaseAdapter {

        private int pageCount;
        private int itemCount;
        private int lastPageSize;
        private int pageSize = 15;
        private Context context;

        final DemandPlayEpisodeNumListView episodeNumListView;

        public EpisodeNumAdapter(DemandPlayEpisodeNumListView episodeNumListView,
        		Context context, int count) {

            super();
            this.episodeNumListView = episodeNumListView;

            this.context = context;
            itemCount = count;
            // Splits count into pages. For 32 episodes the remainder is 2, giving pageCount 3 and
            // lastPageSize 2; for 30 it gives 2 pages with the last holding 15; for 0 it gives 0
            // rows.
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
            // Returns the first episode number on page i; for example, i = 2 gives 31.
            return Integer.valueOf(pageSize * i + 1);
        }

        @Override
        public long getItemId(int i) {
            return (long)i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EpisodeNumViewHolder holder = null;
            if(convertView == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_demand_video_episode_num, null);
                holder = new EpisodeNumViewHolder(this, convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (EpisodeNumViewHolder)convertView.getTag();
            }
            int size;
            // Only the final row can be short.
            if(position < pageCount - 1)
                size = pageSize;
            else
                size = lastPageSize;
            // For example, row 2 with size 2 covers episodes 31 to 32.
            holder.episodeNumView.setRange(pageSize * position + 1, pageSize * position + size);
            // Only the row containing the current episode highlights it; every other row gets -1,
            // so a recycled view does not keep a stale highlight.
            if(pageSize * position + 1 <= episodeNumListView.selectedNum && episodeNumListView.selectedNum <= pageSize * position + size)
                holder.episodeNumView.setSelectedNum(episodeNumListView.selectedNum);
            else
                holder.episodeNumView.setSelectedNum(-1);
            holder.episodeNumView.setChangeCallBack(new NumChangeCallBack(this));
            // 每行5个集数，高度按行数再加一行
            int lines;
            // For example, a page of 12 needs 3 lines of five, so the row height is 4 × 45dp.
            if(size % 5 == 0)
                lines = size / 5;
            else
                lines = size / 5 + 1;
            convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), DevUtils.dpToPx(context, 45F) * lines + DevUtils.dpToPx(context, 45F)));
            return convertView;
        }

        static class NumChangeCallBack implements DemandVideoEpisodeNumView.IEpisodeNumViewChangeCallBack {
            final EpisodeNumAdapter adapter;

            NumChangeCallBack(EpisodeNumAdapter episodeNumAdapter) {
                super();
                adapter = episodeNumAdapter;
            }

            @Override
            public void onNumChanged(int selectedNum) {
                // Notifies the listener only when the number actually changes, but always stores
                // it and redraws so the highlight moves to the tapped row.
                if(adapter.episodeNumListView.selectedNum != selectedNum)
                    DemandPlayEpisodeNumListView.changeCallBack.onSelectedChanged(selectedNum);
                adapter.episodeNumListView.selectedNum = selectedNum;
                adapter.notifyDataSetChanged();
            }
        }

        static class EpisodeNumViewHolder
        {

            DemandVideoEpisodeNumView episodeNumView;
            final EpisodeNumAdapter adapter;

            public EpisodeNumViewHolder(EpisodeNumAdapter episodeNumAdapter, View v) {
                adapter = episodeNumAdapter;
                episodeNumView = (DemandVideoEpisodeNumView)v.findViewById(R.id.episodeNumView);
            }
        }
    }

    static class EpisodeInfoResponseHandler extends AsyncHttpResponseHandler {
        final DemandPlayEpisodeNumListView listView;

        private final int position;

        EpisodeInfoResponseHandler(DemandPlayEpisodeNumListView episodeNumListView,int position) {
            super();
            listView = episodeNumListView;
            this.position = position;
        }


        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            listView.progressBar.setVisibility(View.GONE);
            String json = new String(responseBody);
            DemandEpisodeInfoData.DemandEpisodeInfoReq episodeInfoReq = new GsonParser<DemandEpisodeInfoData.DemandEpisodeInfoReq>(DemandEpisodeInfoData.DemandEpisodeInfoReq.class).parse(json);
            // If the code is not RETURN_CODE, or the data is null or empty, nothing happens beyond
            // hiding the progress bar.
            if(HttpUrls.RETURN_CODE.equals(episodeInfoReq.getCode()))
            {
                List<DemandEpisodeInfoData> list = episodeInfoReq.getData();
                if(list != null && list.size() > 0)
                {
                	// Out-of-range positions fall back to episode 1. For example, with 8 entries,
                	// position 12 or 0 becomes 1, and position 5 stays 5.
                	int position_ = this.position>list.size()||this.position<=0?1:this.position;
            		listView.setMonthlyList(list, position_);
            		// position_ is one-based, so subtracting 1 gives the list index of the episode
            		// to play.
            		DemandEpisodeInfoData playData = list.get(position_-1);
            		DemandPlayEpisodeNumListView.changeCallBack.onEpisodeUrlLoaded(playData.getUrl(), position_);
                }
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        	// Failure hides the spinner, leaves the current list as it is, and shows the shared
        	// HTTP error text.
        	listView.progressBar.setVisibility(View.GONE);
            FunctionUtil.showMessage(listView.context, listView.getResources().getString(R.string.httpError));
        }

    }
}
