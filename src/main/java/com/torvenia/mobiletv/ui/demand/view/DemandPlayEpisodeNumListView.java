package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;

/**
 * Episode picker showing either numbered pages or a monthly list, depending on which setter was
 * called last.
 */
public class  DemandPlayEpisodeNumListView extends LinearLayout{
    private boolean useNumberList;
    private List<String> numberList;
    private List<DemandEpisodeInfoData> monthlyList;
	private DemandPlayEpisodeNumListView$EpisodeNumAdapter episodeNumAdapter;
	private DemandVideoEpisodeNumMonthlyAdapter monthlyAdapter;
	
	private ListView listView;
	Context context;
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
     * Builds a new adapter on each call. The monthly list has no dividers.
     */
    private void setupAdapter(){
    	listView = (ListView)findViewById(R.id.listView);
    	if(useNumberList){
    		episodeNumAdapter = new DemandPlayEpisodeNumListView$EpisodeNumAdapter(this,context,numberList.size());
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

    /**
     * Call only after setNumberList or setMonthlyList; until then both adapters are null.
     */
    public void setSelectedNum(int selectedNum){
        this.selectedNum = selectedNum;
        if(useNumberList){
        	episodeNumAdapter.notifyDataSetChanged();
        }else{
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
    	progressBar.setVisibility(View.VISIBLE);
    	String params;
    	ByteArrayEntity entity = null;
		try {
			params = String.format("{\"flag\":\"getDataUrl\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}",
								   programId, "1", "10");
			// UTF-8 is always supported, so the catch is not expected to run and entity is set.
			entity = new ByteArrayEntity(params.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	if(entity!=null){
    		((DemandPlayActivity)context).getHttpClient().post(context, "http://video.example/new/api/newvideo", entity, "application/json",
    				new DemandPlayEpisodeNumListView$1(this, position));
      }
	}

    /**
     * Static, so it is shared by every instance, and each setChangeCallBack call replaces it for
     * all of them.
     */
    public static DemandPlayEpisodeNumListView$IEpisodeNumListViewChangeCallBack changeCallBack = null;

    public void setChangeCallBack(DemandPlayEpisodeNumListView$IEpisodeNumListViewChangeCallBack changeCallBack){
    	DemandPlayEpisodeNumListView.changeCallBack = changeCallBack;
    }
}
