/*
 * Shows a column's videos in a pull-to-refresh list with a footer row, drawn by
 * DemandColumnListAdapter. The first load and each top pull ask for page 1, sized by the parent's
 * viewMode, and replace the list. A bottom pull asks for the next page, appends it and increments
 * viewMode. Each successful response goes to the adapter through setVideos and to the parent
 * through setVideoList. When the fragment is shown again, it takes the parent's list back.
 */
package com.torvenia.mobiletv.ui.demand.column;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DemandColumnListFragment extends BaseFragment {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ProgressDialog progressDialog;
    private LayoutInflater inflater;
    DemandColumnListAdapter adapter;
    private LinearLayout footerView;
    /**
     * Taken from getActivity in onCreate and handed to the adapter, whose click handler needs an
     * Activity.
     */
    private Context context;
    /**
     * Holds the page counter viewMode and the list kept while this fragment is hidden; onCreate
     * casts it without a check.
     */
    DemandColumnActivity.DemandColumnFragment parentFragment;
    /**
     * The adapter keeps its own reference to the list, so each time this field is replaced the new
     * list has to be pushed with adapter.setVideos.
     */
    List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
    private String columnId;
    
    public DemandColumnListFragment() {
        super();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        parentFragment = (DemandColumnActivity.DemandColumnFragment) getParentFragment();
        columnId = getArguments().getString("columnId");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.demand_column_list_fragment, null);
        // Inflated here, while the inflater is at hand, and attached to the list in initViews.
        footerView = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
        initViews(contentView);
        return contentView;
    }
    
    private void initViews(View contentView) {
        refreshListView = (PullToRefreshListView) contentView
                .findViewById(R.id.listview);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) changes only the bottom indicator's pull, release and
        // refreshing labels; the top indicator keeps the library defaults.
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        listView = refreshListView.getRefreshableView();
        // The footer is added before setAdapter, which older platform versions require.
        listView.addFooterView(footerView);
        // Starts with a null list, which the adapter shows as zero rows until the first response
        // arrives.
        adapter = new DemandColumnListAdapter(context, null);
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses PULL_FROM_START, so it covers every page the parent's viewMode
        // records. The listener is attached afterwards.
        loadVideos(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new RefreshListener(this));
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            videos = parentFragment.getVideoList();
            // setVideos is needed here, not just a notify, because the adapter still holds the
            // previous list reference.
            adapter.setVideos(videos);
        }
    }
    
    /**
     * Same rule as the grid: viewMode 2 reloads page 1 with size 20. A pull-up requests page 3 with
     * size 10, and viewMode becomes 3 only once that page came back.
     */
    void loadVideos(PullToRefreshBase.Mode mode) {
        // An indeterminate, cancelable dialog, kept in a field so hideLoading can dismiss it.
        progressDialog = ProgressDialog.show(activity, null, getResources()
                .getString(R.string.title_loading), true, true);
        
        StringEntity entity = null;
        String pageindex = "1";
        String pagesize = "10";
        // Any mode other than the two pull directions keeps the defaults of page 1, size 10.
        if(PullToRefreshBase.Mode.PULL_FROM_START == mode) {
            pageindex = "1";
            // reload every page fetched so far in a single request
            pagesize = String.valueOf(Integer.parseInt("10") * parentFragment.viewMode);
        } else if(PullToRefreshBase.Mode.PULL_FROM_END == mode) {
            pageindex = String.valueOf(parentFragment.viewMode + 1);
            pagesize = "10";
        }
        try {
            // Positional arguments fill, in order, columnId, page index, page size and keyword;
            // every value is sent as a JSON string.
            String body = String.format("{\"flag\":\"querycolumnvideo\",\"columnid\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"keyword\":\"%4$s\",\"clientflag\":\"0\"}", 
                    columnId, pageindex, pagesize, "");
            // If this throws, entity stays null and no request is made, so the dialog stays until
            // the user cancels it.
            entity = new StringEntity(body);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (entity != null) {
            httpClient.post(activity, "http://prog.tvservice.example/new/api/column", entity,
                    "application/json", new VideosResponseHandler(this, mode));
        }
    }
    
    /**
     * Called first by both callbacks. It ends the pull indicator's refreshing state and closes the
     * dialog, and nulling the field makes a repeat call do nothing.
     */
    final void hideLoading() {
        refreshListView.onRefreshComplete();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    

    /**
     * Passes each gesture's current direction to loadVideos, which uses it both to size the
     * request and to choose how the response is merged.
     */
    static class RefreshListener
      implements PullToRefreshBase.OnRefreshListener<ListView>
    {
      final DemandColumnListFragment fragment;

      RefreshListener(DemandColumnListFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
        this.fragment.loadVideos(refreshView.getCurrentMode());
      }
    }

    static class VideosResponseHandler
      extends AsyncHttpResponseHandler
    {
      final DemandColumnListFragment fragment;
      private final PullToRefreshBase.Mode mode;

      VideosResponseHandler(DemandColumnListFragment fragment, PullToRefreshBase.Mode mode)
      {
        this.fragment = fragment;
        this.mode = mode;
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
      {
        this.fragment.hideLoading();
        String str = new String(responseBody);
        GsonParser<DemandColumnVideoData.DemandColumnVideoReq> parser = new GsonParser<DemandColumnVideoData.DemandColumnVideoReq>(
            DemandColumnVideoData.DemandColumnVideoReq.class);
        DemandColumnVideoData.DemandColumnVideoReq data = parser.parse(str);
        // Any code other than HttpUrls.RETURN_CODE shows the server's errmsg and leaves the list
        // and viewMode untouched.
        if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
          if (data.getData() != null) {
            if (PullToRefreshBase.Mode.PULL_FROM_START == this.mode) {
              this.fragment.videos = data.getData();
            } else if (PullToRefreshBase.Mode.PULL_FROM_END == this.mode) {
              // A non-null but empty page still counts: viewMode 2 becomes 3, and the next pull-up
              // asks for page 4.
              this.fragment.parentFragment.viewMode++;
              this.fragment.videos.addAll(data.getData());
            }
            // Pushes the list, which is new on a top pull or the same grown list on a bottom pull,
            // and triggers the redraw.
            this.fragment.adapter.setVideos(this.fragment.videos);
          }
          // Runs even when the response had no data, so the parent always holds the list as it now
          // stands.
          this.fragment.parentFragment.setVideoList(this.fragment.videos);
        } else {
          String message = data.getErrmsg();
          FunctionUtil.showMessage(this.fragment.activity, message);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
      {
        // A transport failure changes neither the list nor viewMode and shows the network error
        // string.
        this.fragment.hideLoading();
        FunctionUtil.showMessage(this.fragment.activity, this.fragment.activity.getResources().getString(R.string.network_error));
      }
    }
}
