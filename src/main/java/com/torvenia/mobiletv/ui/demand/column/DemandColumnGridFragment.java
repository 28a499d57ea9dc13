/*
 * Shows a column's videos in a pull-to-refresh grid, filled by paged JSON POST requests. The first
 * load in onActivityCreated and each pull from the top ask for page 1, sized to cover every page
 * loaded so far, and the result replaces the list. A pull from the bottom asks for the next page
 * and appends it. The page count lives in the parent fragment's viewMode. Each successful response
 * also stores the list in the parent through setVideoList, and getVideoList takes it back when the
 * fragment is shown again. Tapping a cell opens the play screen for that video.
 */
package com.torvenia.mobiletv.ui.demand.column;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Must be created with a "columnId" argument and nested under a
 * DemandColumnActivity.DemandColumnFragment; onCreate reads the argument and casts the parent
 * fragment without any checks.
 */
public class DemandColumnGridFragment extends BaseFragment {
    
    private PullToRefreshGridView refreshGridView;
    private GridView gridView;
    private ProgressDialog progressDialog;
    
    /**
     * Kept from onCreateView so MyAdapter can inflate cells with it.
     */
    LayoutInflater inflater;
    /**
     * MyAdapter reads this field directly, so notifyDataSetChanged alone shows any change. It is
     * replaced on a top refresh or when the fragment is shown again, and appended to on a bottom
     * refresh.
     */
    List<DemandColumnVideoData> videos = new ArrayList<DemandColumnVideoData>();
    MyAdapter adapter;
    /**
     * Holds the page counter viewMode, which sizes every request, and the list that is kept while
     * this fragment is hidden.
     */
    DemandColumnActivity.DemandColumnFragment parentFragment;
    private String columnId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentFragment = (DemandColumnActivity.DemandColumnFragment) getParentFragment();
        columnId = getArguments().getString("columnId");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.demand_column_grid_fragment, null);
        initViews(contentView);
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses PULL_FROM_START, so it fetches every page the parent's viewMode
        // already records; viewMode 2, for example, gives one request for 20 items. The listener
        // is attached afterwards, and later gestures pass their own direction.
        loadVideos(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshGridView.setOnRefreshListener(new RefreshListener(this));
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. It takes whatever list the parent last
        // received through setVideoList, and because MyAdapter reads videos directly, a notify is
        // enough.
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
        // The dialog is indeterminate and cancelable. Its reference is kept so hideLoading can
        // dismiss it when either response callback runs.
        progressDialog = ProgressDialog.show(activity, null, getResources()
                .getString(R.string.title_loading), true, true);
        
        StringEntity entity = null;
        // Any mode other than the two pull directions keeps these defaults of page 1, size 10.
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
            // Positional format arguments: %1$s is columnId, %2$s the page index, %3$s the page
            // size and %4$s the keyword. Every value, numbers included, is sent as a JSON string.
            String body = String.format("{\"flag\":\"querycolumnvideo\",\"columnid\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"keyword\":\"%4$s\",\"clientflag\":\"0\"}", 
                    columnId, pageindex, pagesize, "");
            // If this throws, entity stays null and no request is sent, so no callback will call
            // hideLoading; the user can still cancel the dialog.
            entity = new StringEntity(body);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (entity != null) {
            // The handler carries the mode, so the response is merged the same way the request was
            // sized.
            httpClient.post(activity, "http://prog.tvservice.example/new/api/column", entity,
                    "application/json", new VideosResponseHandler(this, mode));
        }
    }
    
    /**
     * Both response callbacks call this first. It ends the pull indicator's refreshing state and
     * closes the dialog; clearing the field makes a second call do nothing.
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
        // BOTH lets the user pull from the top to reload and from the bottom to load more. The
        // refresh listener reports which of the two happened.
        refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) addresses only the bottom indicator. These three
        // labels replace its pull, release and refreshing text, and the top indicator keeps the
        // library defaults.
        refreshGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
        refreshGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        gridView = refreshGridView.getRefreshableView();
        adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);
        
    }
    

    /**
     * Forwards each pull gesture to loadVideos, passing the direction the view is refreshing in,
     * which decides both the request and the merge.
     */
    static class RefreshListener
      implements PullToRefreshBase.OnRefreshListener<GridView>
    {
      final DemandColumnGridFragment fragment;

      RefreshListener(DemandColumnGridFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public void onRefresh(PullToRefreshBase<GridView> refreshView)
      {
        this.fragment.loadVideos(refreshView.getCurrentMode());
      }
    }

    /**
     * Every call reads the owning fragment's current videos field, so a replaced list shows after
     * the next notifyDataSetChanged.
     */
    static class MyAdapter
      extends BaseAdapter
    {
      final DemandColumnGridFragment fragment;

      MyAdapter(DemandColumnGridFragment fragment)
      {
        this.fragment = fragment;
      }

      @Override
      public int getCount()
      {
        return this.fragment.videos.size();
      }

      @Override
      public Object getItem(int position)
      {
        return this.fragment.videos.get(position);
      }

      @Override
      public long getItemId(int position)
      {
        // The position serves as the id, so a given video's id changes whenever the list is
        // replaced or reordered.
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        ViewHolder viewHolder;
        // Cells are recycled. A new cell is inflated and its ViewHolder stored as its tag only
        // when none is passed in; otherwise the tag's views are reused.
        if (convertView == null)
        {
          convertView = this.fragment.inflater.inflate(R.layout.demand_column_grid_cell, null);
          viewHolder = new ViewHolder(this, convertView);
          convertView.setTag(viewHolder);
        }
        else
        {
          viewHolder = (ViewHolder)convertView.getTag();
        }
        DemandColumnVideoData video = this.fragment.videos.get(position);
        viewHolder.title.setText(video.getVideotitle());
        // Each bind passes a new listener that puts the default thumbnail in place as loading
        // starts, so a recycled cell shows the default rather than the previous video's poster.
        this.fragment.imageLoader.displayImage(video.getScreenshot(), viewHolder.thumbnail, new PosterLoadingListener(this));
        // The click listener is replaced on every bind, so a recycled cell opens the video now at
        // its position.
        convertView.setOnClickListener(new VideoClickListener(this, video));
        return convertView;
      }

        /**
         * Packs the video's title, id, type 0, sub type -1 and screenshot URL into a Bundle under
         * the "bundle" extra for DemandPlayActivity. The list adapter sends sub type 0 instead.
         */
        static class VideoClickListener
          implements View.OnClickListener
        {
          final MyAdapter adapter;
          private final DemandColumnVideoData video;

          VideoClickListener(MyAdapter adapter, DemandColumnVideoData video)
          {
            this.adapter = adapter;
            this.video = video;
          }

          @Override
          public void onClick(View view)
          {
            Intent intent = new Intent(this.adapter.fragment.getActivity(), DemandPlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videoTitle", this.video.getVideotitle());
            bundle.putString("videoId", this.video.getVideoid());
            bundle.putInt("videoType", 0);
            bundle.putInt("videoSubType", -1);
            bundle.putString("videoImg", this.video.getScreenshot());
            intent.putExtra("bundle", bundle);
            intent.setFlags(268435456);
            this.adapter.fragment.startActivity(intent);
            FragmentActivity activity = this.adapter.fragment.getActivity();
            // The name comparison matches only when the host activity's exact class is
            // DemandPlayActivity. In that case the host is also told directly to play this video,
            // besides the activity just started.
            if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
              ((DemandPlayActivity)activity).playVideo(this.video.getVideoid(), this.video.getVideotitle());
            }
          }
        }

        /**
         * Caches one cell's thumbnail and title views, so rebinding a recycled cell skips the
         * findViewById lookups.
         */
        static class ViewHolder
        {
          final MyAdapter adapter;
          ImageView thumbnail;
          TextView title;

          public ViewHolder(MyAdapter adapter, View convertView)
          {
            this.adapter = adapter;
            this.thumbnail = ((ImageView)convertView.findViewById(R.id.column_video_thumb));
            this.title = ((TextView)convertView.findViewById(R.id.column_video_title));
          }
        }

        /**
         * Keeps the default thumbnail in three cases: while loading, when loading fails, and when
         * a completed load yields no bitmap. A cancelled load leaves whatever the start callback
         * set.
         */
        static class PosterLoadingListener
          implements ImageLoadingListener
        {
          final MyAdapter adapter;

          PosterLoadingListener(MyAdapter adapter)
          {
            this.adapter = adapter;
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {}

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
          {
            if (loadedImage == null) {
              ((ImageView)view).setImageResource(R.drawable.video_thumb_default);
            }
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason)
          {
            ((ImageView)view).setImageResource(R.drawable.video_thumb_default);
          }

          @Override
          public void onLoadingStarted(String imageUri, View view)
          {
            ((ImageView)view).setImageResource(R.drawable.video_thumb_default);
          }
        }
    }

    /**
     * Carries the mode the request was made with, which decides whether the returned page replaces
     * fragment.videos or extends it.
     */
    static class VideosResponseHandler
      extends AsyncHttpResponseHandler
    {
      final DemandColumnGridFragment fragment;
      private final PullToRefreshBase.Mode mode;

      VideosResponseHandler(DemandColumnGridFragment fragment, PullToRefreshBase.Mode mode)
      {
        this.fragment = fragment;
        this.mode = mode;
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
      {
        this.fragment.hideLoading();
        // The bytes are decoded with the platform's default charset.
        String str = new String(responseBody);
        GsonParser<DemandColumnVideoData.DemandColumnVideoReq> parser = new GsonParser<DemandColumnVideoData.DemandColumnVideoReq>(
            DemandColumnVideoData.DemandColumnVideoReq.class);
        DemandColumnVideoData.DemandColumnVideoReq data = parser.parse(str);
        // Only a code equal to HttpUrls.RETURN_CODE counts as success. Any other code shows the
        // server's errmsg and leaves the list and viewMode unchanged.
        if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
          // A success without data leaves the list as it was, but the code below still hands it to
          // the parent.
          if (data.getData() != null) {
            if (PullToRefreshBase.Mode.PULL_FROM_START == this.mode) {
              this.fragment.videos = data.getData();
            } else if (PullToRefreshBase.Mode.PULL_FROM_END == this.mode) {
              // A non-null page counts even when it is empty: viewMode 3 becomes 4, and the next
              // pull-up asks for page 5.
              this.fragment.parentFragment.viewMode++;
              this.fragment.videos.addAll(data.getData());
            }
            this.fragment.adapter.notifyDataSetChanged();
          }
          // Stores the current list in the parent, so the next onHiddenChanged can restore it.
          this.fragment.parentFragment.setVideoList(this.fragment.videos);
        } else {
          String message = data.getErrmsg();
          FunctionUtil.showMessage(this.fragment.activity, message);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
      {
        // A transport failure leaves the list and viewMode unchanged and only reports the network
        // error string.
        this.fragment.hideLoading();
        FunctionUtil.showMessage(this.fragment.activity, this.fragment.activity.getResources().getString(R.string.network_error));
      }
    }
}
