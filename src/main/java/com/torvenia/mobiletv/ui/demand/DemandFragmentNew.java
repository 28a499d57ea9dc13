/*
 * Fragment showing a grid of nine on-demand categories, each a map of an icon resource under
 * "image" and a name under "text", fed to DemandNewAdapter. When the view is created, it also
 * sends four independent POSTs to the new-video endpoint asking for TV, movie, variety and
 * animation search tags. Each successful reply whose code equals HttpUrls.RETURN_CODE is stored in
 * a static MyApplication field. Any failure shows a network-error toast, and onResume clears the
 * adapter's selection.
 */
package com.torvenia.mobiletv.ui.demand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandFilterData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DemandFragmentNew extends BaseFragment {
    private GridView gridView;
    private DemandNewAdapter adapter;
    private List<Map<String, Object>> items;
    /**
     * icons and categoryNames are parallel arrays that buildItems pairs by index, so both must
     * keep the same order. icons sets the count, and a shorter categoryNames would throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] icons = { R.drawable.icon_tv_bc, R.drawable.icon_tv,
            R.drawable.icon_movie, R.drawable.icon_sty, R.drawable.icon_ani,
            R.drawable.icon_doc, R.drawable.icon_sing, R.drawable.icon_spo, R.drawable.icon_happy };
    private String[] categoryNames = { "示例电视台", "电视剧", "电影", "综艺", "动漫",
            "纪录片", "音乐", "体育", "娱乐" };

    public static DemandFragmentNew newInstance() {
        DemandFragmentNew fragmentNew = new DemandFragmentNew();
        return fragmentNew;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.demand_layout_new, null);
        gridView = (GridView) view.findViewById(R.id.demand_gridview_new);
        // buildItems appends to this field and returns it, so the list must exist first. The
        // assignment below stores the same object back.
        items = new ArrayList<Map<String, Object>>();
        items = buildItems();
        adapter = new DemandNewAdapter(activity, items);
        gridView.setAdapter(adapter);
        // The requests go out on every view creation, so a recreated view fetches all four tag
        // sets again.
        requestSearchTags();
        return view;
    }
    
    // Loads the filter tags for TV series, movies, variety shows and animation
    private void requestSearchTags() {
        StringEntity tvEntity = null;
        StringEntity movieEntity = null;
        StringEntity varityEntity = null;
        StringEntity animationEntity = null;
        // All four entities share one try block. If one constructor throws, it and the ones after
        // it stay null, and only the earlier requests are sent.
        try { 
            tvEntity = new StringEntity("{\"flag\":\"getTVSearchTag\"}");
            movieEntity = new StringEntity("{\"flag\":\"getMovieSearchTag\"}");
            varityEntity = new StringEntity("{\"flag\":\"getVarietySearchTag\"}");
            animationEntity = new StringEntity("{\"flag\":\"getAnimationSearchTag\"}");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (tvEntity != null) {
            // The four requests run with no ordering between them. A reply carrying a different
            // code leaves the earlier static value in place.
            httpClient.post(activity, "http://prog.tv.example/lexiang/new/api/newvideo", tvEntity, "application/json", new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    DemandFilterData data = new DemandFilterData(jsonData);
                    // Only a matching code replaces MyApplication.demandFilterType; otherwise the
                    // parsed data is dropped.
                    if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
                        MyApplication.demandFilterType = data;
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    // Each failing request shows its own toast, so up to four can appear together.
                    FunctionUtil.showToast(activity, activity.getResources().getString(R.string.network_error));
                }
            });
        }
        if (movieEntity != null) {
            httpClient.post(activity, "http://prog.tv.example/lexiang/new/api/newvideo", movieEntity, "application/json", new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    DemandFilterData data = new DemandFilterData(jsonData);
                    if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
                        // Movie tags are stored in demandFilterArea.
                        MyApplication.demandFilterArea = data;
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    FunctionUtil.showToast(activity, activity.getResources().getString(R.string.network_error));
                }
            });
        }
        if (varityEntity != null) {
            httpClient.post(activity, "http://prog.tv.example/lexiang/new/api/newvideo", varityEntity, "application/json", new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    DemandFilterData data = new DemandFilterData(jsonData);
                    if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
                        // Variety tags are stored in demandFilterYear.
                        MyApplication.demandFilterYear = data;
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    FunctionUtil.showToast(activity, activity.getResources().getString(R.string.network_error));
                }
            });
        }
        if (animationEntity != null) {
            httpClient.post(activity, "http://prog.tv.example/lexiang/new/api/newvideo", animationEntity, "application/json", new AsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    DemandFilterData data = new DemandFilterData(jsonData);
                    if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
                        // Animation tags are stored in demandFilterSort.
                        MyApplication.demandFilterSort= data;
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    FunctionUtil.showToast(activity, activity.getResources().getString(R.string.network_error));
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        // clearSelection runs on every resume, including the first, and before super.onResume.
        adapter.clearSelection();
        super.onResume();
    }

    /**
     * Appends to the existing items field instead of a new list, so a second call would add all
     * nine entries again. Example: i = 2 adds image icon_movie with text 电影.
     */
    public List<Map<String, Object>> buildItems() {
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("image", icons[i]);
            item.put("text", categoryNames[i]);
            items.add(item);
        }
        return items;
    }
}
