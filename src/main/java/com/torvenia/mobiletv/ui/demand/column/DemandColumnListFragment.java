package com.torvenia.mobiletv.ui.demand.column;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * List view of a column's videos, using the same paging as the grid fragment. Pages hold ten
 * videos, the page count lives in the parent's viewMode, and the list is shared through the
 * parent.
 */
public class DemandColumnListFragment extends BaseFragment {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    DemandColumnListAdapter adapter;
    private LinearLayout footerView;
    private Context context;
    DemandColumnActivity.DemandColumnFragment parentFragment;
    List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
    private String columnId;
    
    public DemandColumnListFragment() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is handed to the adapter, whose click handler casts it to Activity.
        context = getActivity();
        // This is needed before the first loadVideos, which reads viewMode.
        parentFragment = (DemandColumnActivity.DemandColumnFragment) getParentFragment();
        columnId = getArguments().getString("columnId");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(2130903086, null);
        footerView = (LinearLayout) inflater.inflate(2130903178, null);
        initViews(contentView);
        return contentView;
    }
    
    private void initViews(View contentView) {
        refreshListView = (PullToRefreshListView) contentView
                .findViewById(R.id.listview);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        listView = refreshListView.getRefreshableView();
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footerView);
        // The adapter starts with a null list and shows nothing until the first response arrives.
        adapter = new DemandColumnListAdapter(context, null);
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadVideos(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new DemandColumnListFragment$1(this));
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The adapter holds its own reference, so the parent's list has to be pushed in with
        // setVideos rather than just notified.
        if(!hidden) {
            videos = parentFragment.getVideoList();
            adapter.setVideos(videos);
        }
    }
    
    /**
     * Same rule as the grid: viewMode 2 reloads page 1 with size 20. A pull-up requests page 3 with
     * size 10, and viewMode becomes 3 only once that page came back.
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
        // If the body could not be encoded, nothing is sent.
        if (entity != null) {
            httpClient.post(activity, "http://prog.tvservice.example/new/api/column", entity,
                    "application/json", new DemandColumnListFragment$2(this, mode));
        }
    }
    
    /**
     * Runs on both success and failure. Clearing the dialog field makes a repeated call a no-op.
     */
    final void hideLoading() {
        refreshListView.onRefreshComplete();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
}
