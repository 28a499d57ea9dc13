package com.torvenia.mobiletv.ui.demand.view;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData.DemandEpisodeInfoReq;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

/**
 * Fills the monthly list from the response and reports the URL of the chosen episode.
 */
class DemandPlayEpisodeNumListView$1 extends AsyncHttpResponseHandler {
    final DemandPlayEpisodeNumListView listView;

    private final int position;

    DemandPlayEpisodeNumListView$1(DemandPlayEpisodeNumListView episodeNumListView,int position) {
        super();
        listView = episodeNumListView;
        this.position = position;
    }


    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        listView.progressBar.setVisibility(8);
        String json = new String(responseBody);
        DemandEpisodeInfoData.DemandEpisodeInfoReq episodeInfoReq = (DemandEpisodeInfoData.DemandEpisodeInfoReq)(new GsonParser(DemandEpisodeInfoData.DemandEpisodeInfoReq.class)).parse(json);
        // Any other code, or an empty list, leaves the view unchanged apart from hiding the
        // progress bar.
        if("200".equals(episodeInfoReq.getCode()))
        {
            List<DemandEpisodeInfoData> list = episodeInfoReq.getData();
            if(list != null && list.size() > 0)
            {
            	// position is 1-based. Values out of range fall back to 1. For example, position
            	// 12 with 10 items, or position 0, both give 1.
            	int position_ = this.position>list.size()||this.position<=0?1:this.position;
        		listView.setMonthlyList(list, position_);
        		DemandEpisodeInfoData playData = list.get(position_-1);
        		// changeCallBack must be set before the response arrives.
        		DemandPlayEpisodeNumListView.changeCallBack.onEpisodeUrlLoaded(playData.getUrl(), position_);
            }
        }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
    	listView.progressBar.setVisibility(8);
        FunctionUtil.showMessage(listView.context, listView.getResources().getString(R.string.httpError));
    }

}
