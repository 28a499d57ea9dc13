/*
 * Shows related demand videos either as a vertical list or as a grid, and can fetch them from the
 * column API itself. Callers either pass data to showVideos, or call loadVideos, whose success
 * handler feeds the parsed result back into showVideos. showVideos stores sectionId, videoType and
 * the list in fields, and setupLists then reads those fields to choose the widget, its column
 * count and its adapter. Both pull-to-refresh wrappers have refreshing disabled and only host
 * their inner views. The hosting Context must be a DemandPlayActivity, since loadVideos borrows
 * its HTTP client.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.column.COLUMN_TYPE;
import com.torvenia.mobiletv.ui.demand.column.DemandColumnListAdapter;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.filter.DemandColumnAdapter;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class DemandPlayRelationGridView extends LinearLayout {

    /**
     * The Context given to the constructor; it is used for adapters and messages, and loadVideos
     * casts it to DemandPlayActivity to reach the HTTP client.
     */
    Context context;
    /**
     * Decides the layout in setupLists: zero or more shows the list, a negative value shows the
     * grid.
     */
    private int sectionId;
    /**
     * Read only on the grid path, where it picks two or three columns and the adapter's column
     * type.
     */
    private int videoType;
    /**
     * Replaced by showVideos or by a successful loadVideos response; a successful response without
     * data yields an empty list rather than null.
     */
    List<DemandColumnVideoData> videoList;

    /**
     * The cast requires the application object to be a MyApplication.
     */
    protected MyApplication app;
    /**
     * 图片下载器
     */
    protected ImageLoader imageLoader;

    private PullToRefreshListView pullRefreshListView;
    private PullToRefreshGridView pullRefreshGridView;
    private ListView listView;
    private GridView gridView;

    private DemandColumnListAdapter listAdapter;
    private DemandColumnAdapter gridAdapter;

    /**
     * 加载提示动画
     */
    ProgressBar loadingBar;

    public DemandPlayRelationGridView(Context context) {
        super(context);
        this.context = context;
        this.app = (MyApplication) this.context.getApplicationContext();
        // The shared loader from the application object, which is later handed to the grid
        // adapter.
        imageLoader = app.imageLoader;

        // Inflates with attachToRoot true, so the layout's children become children of this
        // LinearLayout and findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_demand_play_relation_gridview, this, true);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);

    }

    public DemandPlayRelationGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.app = (MyApplication) this.context.getApplicationContext();
        imageLoader = app.imageLoader;

        // Same setup as the one-argument constructor; this is the constructor Android uses when
        // the view is declared in an XML layout.
        LayoutInflater.from(context).inflate(R.layout.view_demand_play_relation_gridview, this, true);
        loadingBar = (ProgressBar) findViewById(R.id.loadingBar);

    }

    /**
     * The arguments must be stored before setupLists runs, because it reads them only from the
     * fields; each call builds a new adapter that replaces the old one.
     */
    public void showVideos(int sectionId, int videoType, List<DemandColumnVideoData> videoList){
        this.sectionId = sectionId;
        this.videoType = videoType;
        this.videoList = videoList;

        //setup pulllists
        setupLists();
    }

    private void setupLists() {
        //gridview
        pullRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.pullToRefreshGridView);
        // Refreshing is off, so the wrapper only hosts the GridView returned by
        // getRefreshableView.
        pullRefreshGridView.setMode(Mode.DISABLED);
        gridView = pullRefreshGridView.getRefreshableView();

        //listview
        pullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        pullRefreshListView.setMode(Mode.DISABLED);
        listView = pullRefreshListView.getRefreshableView();

        // sectionId 非负时用列表展示，否则用网格展示
        if (sectionId >= 0) {
            // Only one wrapper is visible at a time; the other is set to GONE so it takes no
            // space.
            pullRefreshListView.setVisibility(View.VISIBLE);
            pullRefreshGridView.setVisibility(View.GONE);

            listAdapter = new DemandColumnListAdapter(context, videoList);
            listView.setAdapter(listAdapter);
            listAdapter.setVideos(videoList);
        } else {
            pullRefreshGridView.setVisibility(View.VISIBLE);
            pullRefreshListView.setVisibility(View.GONE);

            if (videoType == VEDIO_TYPE.VARIETY || videoType == VEDIO_TYPE.ENTERTAINMENT
                    || videoType == VEDIO_TYPE.NEWS  || videoType == VEDIO_TYPE.LIFE) { // 综艺、娱乐、资讯、生活自制
                // These four types get two columns and COLUMN_TYPE.ALL_CHANNEL; every other value,
                // including types not listed, falls through to three columns and VIDEO_COLUMN.
                gridView.setNumColumns(2);
                gridAdapter = new DemandColumnAdapter(context, imageLoader, COLUMN_TYPE.ALL_CHANNEL,
                        sectionId, videoType);
            } else { // 默认
                gridView.setNumColumns(3);
                gridAdapter = new DemandColumnAdapter(context, imageLoader, COLUMN_TYPE.VIDEO_COLUMN,
                        sectionId, videoType);
            }
            // The adapter is attached first and then filled through setData.
            gridView.setAdapter(gridAdapter);
            gridAdapter.setData(videoList);
        }

    }

    /**
     * 加载列目内的视频
     *
     * @param vedioType 请求中的列目ID
     * @param columnID 请求中的关键字
     * @param videoType 加载完成后展示时使用的sectionId
     */
    public void loadVideos(String vedioType, String columnID, final int videoType) {

        // 显示加载条
        loadingBar.setVisibility(View.VISIBLE);

        // 构建请求参数实体
        ByteArrayEntity entity = null;
        // Only page 1 with a page size of 10 is requested. The first argument fills columnid and
        // the second fills keyword; for example, loadVideos("12", "drama", 5) sends
        // {"flag":"querycolumnvideo","columnid":"12","pageindex":"1","pagesize":"10","keyword":"drama","clientflag":"0"}.
        try {
            String data = String
                    .format("{\"flag\":\"querycolumnvideo\",\"columnid\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"keyword\":\"%4$s\",\"clientflag\":\"0\"}",
                            vedioType, "1", "10", columnID);
            // If this encoding step threw, entity would stay null and the request below would be
            // skipped.
            entity = new ByteArrayEntity(data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 发送请求
        if (entity != null) {
            ((DemandPlayActivity)context).getHttpClient().post(context,
                    "http://prog.mobiletv.example/new/api/column", entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        // The loading bar is hidden before parsing, so it disappears whatever
                        // result code comes back.
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            // 隐藏加载条
                            loadingBar.setVisibility(View.GONE);

                            // 解析返回结果
                            String response = new String(responseBody);
                            // The body is decoded with the platform default charset and parsed
                            // into the response wrapper, which carries code, errmsg and data.
                            GsonParser<DemandColumnVideoData.DemandColumnVideoReq> gsonParser = new GsonParser<DemandColumnVideoData.DemandColumnVideoReq>(
                                    DemandColumnVideoData.DemandColumnVideoReq.class);
                            DemandColumnVideoData.DemandColumnVideoReq videoReq = gsonParser
                                    .parse(response);
                            // Only a code equal to HttpUrls.RETURN_CODE counts as success; any
                            // other code shows the server's errmsg instead.
                            if (HttpUrls.RETURN_CODE.equals(videoReq.getCode())) {
                                videoList = (videoReq.getData() == null ? new ArrayList<DemandColumnVideoData>()
                                        : videoReq.getData());
                                // The method's videoType argument becomes showVideos' sectionId,
                                // and -1 becomes its videoType. So loadVideos("12", "drama", 5)
                                // ends in showVideos(5, -1, list), and because 5 is zero or more,
                                // the list view is shown.
                                showVideos(videoType, -1, videoList);


                            } else {
                                String errmsg = videoReq.getErrmsg();
                                FunctionUtil.showMessage(context, errmsg);

                            }
                        }

                        // On failure the bar is hidden and the internet_error string is shown; the
                        // videos already displayed are left unchanged.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // 隐藏加载条
                            loadingBar.setVisibility(View.GONE);
                            FunctionUtil.showMessage(context,
                                    getResources().getString(R.string.internet_error));

                        }
                    });
        }
    }
}
