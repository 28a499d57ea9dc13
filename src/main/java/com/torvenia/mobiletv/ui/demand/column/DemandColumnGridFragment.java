package com.torvenia.mobiletv.ui.demand.column;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * Grid view of one column's videos, loaded ten per page. The page count (viewMode) and the video
 * list are shared through the parent fragment.
 */
public class DemandColumnGridFragment extends BaseFragment {
    
    private PullToRefreshGridView refreshGridView;
    private GridView gridView;
    private ProgressDialog progressDialog;
    
    LayoutInflater inflater;
    List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
    DemandColumnGridFragment$MyAdapter adapter;
    DemandColumnActivity.DemandColumnFragment parentFragment;
    private String columnId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before loadVideos, which reads parentFragment.viewMode to size the
        // request.
        parentFragment = (DemandColumnActivity.DemandColumnFragment) getParentFragment();
        columnId = getArguments().getString("columnId");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(2130903085, null);
        initViews(contentView);
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load is a pull-from-start, so it refetches all viewMode pages at once. The
        // refresh listener is attached only after that request has gone out.
        loadVideos(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshGridView.setOnRefreshListener(new DemandColumnGridFragment$1(this));
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, this takes whatever list the parent now holds. The adapter reads
        // videos directly, so notifying is enough.
        if(!hidden) {
            videos = parentFragment.getVideoList();
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Pull-from-start refetches everything in one request: viewMode 3 gives page 1, size 30.
     * Pull-from-end fetches only the next page: 3 gives page 4, size 10, which the handler appends,
     * raising viewMode to 4 only when that page came back.
     */
    void loadVideos(PullToRefreshBase.Mode mode) {
        progressDialog = ProgressDialog.show(activity, null, getResources()
                .getString(2131492981), true, true);
        
        StringEntity entity = null;
        String pageindex = "1";
        String pagesize = "10";
        if(PullToRefreshBase.Mode.PULL_FROM_START == mode) {
            pageindex = "1";
            // reload every page fetched so far in a single request
            pagesize = String.valueOf(Integer.parseInt("10") * parentFragment.viewMode);
        } else if(PullToRefreshBase.Mode.PULL_FROM_END == mode) {
            pageindex = String.valueOf(parentFragment.viewMode + 1);
            pagesize = "10";
        }
        try {
            String body = String.format("{\"flag\":\"querycolumnvideo\",\"columnid\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"keyword\":\"%4$s\",\"clientflag\":\"0\"}", 
                    columnId, pageindex, pagesize, "");
            entity = new StringEntity(body);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If the body could not be encoded, no request is sent.
        if (entity != null) {
            httpClient.post(activity, "http://prog.tvservice.example/new/api/column", entity,
                    "application/json", new DemandColumnGridFragment$2(this, mode));
        }
    }
    
    /**
     * Called on both success and failure, so the pull indicator always stops. Nulling the dialog
     * makes a second call harmless.
     */
    final void hideLoading() {
        refreshGridView.onRefreshComplete();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    private void initViews(View contentView) {
        refreshGridView = (PullToRefreshGridView) contentView
                .findViewById(R.id.gridview);
        // BOTH enables pull-down reload and pull-up paging. The custom labels go only to the end
        // (pull-up) loading layout.
        refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        refreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        gridView = refreshGridView.getRefreshableView();
        adapter = new DemandColumnGridFragment$MyAdapter(this);
        gridView.setAdapter(adapter);
        
    }
    
}
