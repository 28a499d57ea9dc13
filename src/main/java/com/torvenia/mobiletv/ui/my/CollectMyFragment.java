/*
 * Shows the signed-in user's saved videos in a pull-to-refresh list. A long press on a row removes
 * that record, and a tap opens it in DemandPlayActivity. The user id is read from
 * SharedPreferences under "uid" each time it is needed. Loads and deletions POST a JSON body to
 * the same collect endpoint, and only when the reply's code equals HttpUrls.RETURN_CODE do they
 * change the collects list that MyAdapter reads through its fragment reference. initViews must run
 * before setItemLongClickListener, because the listener is attached to the listView that initViews
 * fetches. The static handler lets other code trigger a reload by sending message 3 or 4.
 */
package com.torvenia.mobiletv.ui.my;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.collect.CollectData;
import com.torvenia.mobiletv.http.collect.CollectDelData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class CollectMyFragment extends BaseFragment {

    View rootView;
    PullToRefreshListView refreshListView;
    ListView listView;
    LinearLayout emptyView;
    LayoutInflater inflater;
    MyAdapter adapter;
    private ProgressDialog progressDialog;
    private LinearLayout footerView;
    /**
     * Index into collects of the row whose deletion was last confirmed, set from the long-pressed
     * list position minus one.
     */
    int position = 0;
    /**
     * Each successful load replaces this list rather than filling it in place. The adapter still
     * sees the new list because it reads fragment.collects on every call.
     */
    List<CollectData> collects = new ArrayList<CollectData>();
    /**
     * Static, so it refers to the handler built by the most recent initViews call, and messages
     * sent to it act on that fragment's views.
     */
    public static Handler handler;

    public static CollectMyFragment newInstance() {
        CollectMyFragment fragment = new CollectMyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.activity_collect_my, null);
        // The footer is inflated here, ahead of initViews, because initViews adds it to the list
        // before setting the adapter.
        footerView = (LinearLayout) inflater
                .inflate(R.layout.pull_to_refresh_load_more_footer, null);
        initViews(rootView);
        // Must follow initViews, which assigns the listView that this method uses.
        setItemLongClickListener();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The uid defaults to an empty string, so a missing entry and an empty stored id both take
        // the toast branch.
        String mUid = (String) SharedPreferencesUtil.get(activity, "uid", "");
        if (!TextUtils.isEmpty(mUid)) {
            loadCollectList(mUid);
        } else {
            FunctionUtil.showToast(activity, "请先登录");
        }
    }

    private void loadCollectList(String uid) {
        // The uid is inserted into the JSON text as is, and the query's type is fixed at "1".
        String param =
                String.format("{\"flag\":\"queryCollectInfo\",\"type\":\"1\",\"passuserid\":\"%1$s\"}",
                        uid);
        StringEntity entity = null;
        try {
            entity = new StringEntity(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If the body cannot be encoded, no request is sent and neither callback below runs for
        // this attempt.
        if (entity != null) {
            httpClient.post(activity, "http://collect.example/app/new/api/collect", entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The progress dialog and the pull indicator are closed before
                            // parsing, so they close even when the server answers with an error
                            // code.
                            dismissProgressDialog();
                            refreshListView.onRefreshComplete();
                            String responseString = new String(responseBody);
                            GsonParser<CollectData.CollectReq> parser = new GsonParser<CollectData.CollectReq>(
                                    CollectData.CollectReq.class);
                            CollectData.CollectReq collectReq = parser.parse(responseString);
                            if (HttpUrls.RETURN_CODE.equals(collectReq.getCode())) {
                                collects = collectReq.getData();
                                adapter.notifyDataSetChanged();
                            } else {
                                String errMessage = collectReq.getErrmsg();
                                FunctionUtil.showToast(activity, errMessage);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                Throwable error) {
                            // The refresh animation also ends on failure, and the same fixed
                            // timeout string is shown whatever the cause.
                            refreshListView.onRefreshComplete();
                            FunctionUtil.showToast(activity, activity.getResources().getString(R.string.socket_timeout));
                        }
                    });
        }
    }

    // 取消收藏
    final void deleteCollect(String movieId, String uid,final int type, final int index) {
        String param = null;
        // Only type 2 is sent as "2"; every other value is sent as "1". For example, type 5
        // produces "type":"1".
        if (2 == type) {
            param =String.format("{\"flag\":\"deleteCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}", movieId,uid,
                            2);
        } else {
            param =String.format("{\"flag\":\"deleteCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}", movieId,uid,
                            1);
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpClient.post(activity, "http://collect.example/app/new/api/collect", entity,"application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                GsonParser<CollectDelData> parser = new GsonParser<CollectDelData>(CollectDelData.class);
                CollectDelData delReq = parser.parse(responseString);
                String code = delReq.getCode();
                String errormsg = delReq.getErrmsg();
                if (HttpUrls.RETURN_CODE.equals(code)) {
                    // Removes by the index captured when the dialog was confirmed, so the row
                    // disappears locally without fetching the list again.
                    collects.remove(index);
                    adapter.notifyDataSetChanged();
                    FunctionUtil.showToast(activity, "取消收藏");
                } else {
                    // On an error code the list is left unchanged and the server's errmsg is
                    // shown.
                    FunctionUtil.showToast(activity, errormsg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                FunctionUtil.showToast(activity, activity.getResources().getString(R.string.socket_timeout));
            }

        });
    }

    /**
     * Nulls the field after dismissing, so a later call, such as one from the next load, does
     * nothing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void setItemLongClickListener() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // Only a record's row can be deleted, not the list's loading header or its footer.
                if (position < 1 || position > collects.size()) {
                    return false;
                }

                FunctionUtil.showConfirmDialog(getActivity(), "确定要删除该记录吗？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The uid is read again at confirmation time, so a missing login
                                // is caught even if it changed after the long press.
                                String mUid =(String) SharedPreferencesUtil.get(activity, "uid", "");
                                if (!TextUtils.isEmpty(mUid)) {
                                    // Converts the list position into a collects index, matching
                                    // the range check above. With 3 records, positions 1 to 3 map
                                    // to indexes 0 to 2, while 0 and 4 were already rejected.
                                    CollectMyFragment.this.position = position - 1;
                                    CollectData collectReq = collects.get(CollectMyFragment.this.position);
                                    // The record's type is a numeric string. Type 2 is deleted by
                                    // movie id and any other type by video id, matching the type
                                    // value that deleteCollect sends.
                                    int vodtype = Integer.parseInt(collectReq.getType());
                                    if(2 == vodtype){
                                    	deleteCollect(collectReq.getMovieid(), mUid,vodtype, CollectMyFragment.this.position);
                                    }else{
                                    	deleteCollect(collectReq.getVideoid(), mUid,vodtype, CollectMyFragment.this.position);
                                    }
                                } else {
                                    FunctionUtil.showToast(activity, "请先登录");
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FunctionUtil.showToast(getActivity(), "取消删除");
                            }
                        });

                // Consumed, so the row's click does not also play the record.
                return true;
            }
        });
    }

    private void initViews(View root) {
        refreshListView = (PullToRefreshListView) root.findViewById(R.id.pullToRefreshLayout);
        emptyView = (LinearLayout) root.findViewById(R.id.ll_videocollect_empty);
        // The pull-to-refresh widget shows this view whenever the adapter has no rows.
        refreshListView.setEmptyView(emptyView);
        listView = refreshListView.getRefreshableView();
        adapter = new MyAdapter(this);
        // The footer is added before setAdapter, so it sits after the last record and its position
        // is collects.size() + 1.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // A pull reloads the whole list for the stored uid, or shows the login toast when no uid
        // is stored.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String mUid =(String) SharedPreferencesUtil.get(activity, "uid", "");
                if (!TextUtils.isEmpty(mUid)) {
                    loadCollectList(mUid);
                } else {
                    FunctionUtil.showToast(activity, "请先登录");
                }
            }
        });
        // Message 3 reloads only when a uid is stored. Message 4 reloads with whatever uid is
        // stored, even an empty one. Other message codes are ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                String mUid =(String) SharedPreferencesUtil.get(activity, "uid", "");
                switch (msg.what) {
                    case 3:
                        // Returns quietly when any of the views is missing, so a message that
                        // arrives early does nothing.
                        if (null == refreshListView || null == emptyView
                                || null == listView) {
                            return;
                        } else {
                            listView = refreshListView.getRefreshableView();
                            // Redraws the current rows before the new load, so the old data stays
                            // visible until the response arrives.
                            adapter.notifyDataSetChanged();
                            if (!TextUtils.isEmpty(mUid)) {
                                loadCollectList(mUid);
                            } else {
                                FunctionUtil.showToast(activity, "请先登录");
                            }
                        }
                        break;
                    case 4:
                        if (null == refreshListView || null == emptyView
                                || null == listView) {
                            return;
                        } else {
                            listView = refreshListView.getRefreshableView();
                            adapter.notifyDataSetChanged();
                            loadCollectList(mUid);
                        }
                        break;
                }
            }
        };
    }

    class MyAdapter extends BaseAdapter {

        /**
         * The fragment whose collects and inflater every adapter call uses.
         */
        final CollectMyFragment fragment;

        MyAdapter(CollectMyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Reads the list through the fragment each time, so a list reassigned after a load is
            // counted at the next notifyDataSetChanged.
            return fragment.collects.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.collects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, not record ids, so they shift after a deletion.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Only a new row is inflated and given a holder; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = fragment.inflater.inflate(R.layout.slidingmenu_listitem_collect_my, null);
                holder = new ViewHolder(this,convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CollectData data = (CollectData) fragment.collects.get(position);
            // Type "2" rows take the movie name and picture; all other rows take the video title
            // and screenshot.
            if ("2".equals(data.getType())) {
                holder.title.setText(data.getMoviename());
                holder.duration.setText(data.getPlayduration());

                // The error image is set when loading starts, so a recycled row never keeps the
                // previous record's picture while the new one loads.
                fragment.imageLoader.displayImage(data.getPicture(), holder.thumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                        ((ImageView) view).setImageResource(R.drawable.error_image);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView) view).setImageResource(R.drawable.error_image);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A completed load with no bitmap keeps the error image instead of leaving
                        // the view blank.
                        if (loadedImage == null) {
                            ((ImageView) view).setImageResource(R.drawable.error_image);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) { }
                });
            } else {
                holder.title.setText(data.getVideotitle());
                String columnname = data.getColumnname();
                // With columnname "Sports" and duration "45:00" the text is "Sports  45:00". A
                // null or empty column name shows just "45:00".
                if (null == columnname || "".equals(columnname)) {
                    holder.duration.setText(data.getPlayduration());
                } else {
                    holder.duration.setText(columnname + "  " + data.getPlayduration());
                }

                fragment.imageLoader.displayImage(data.getScreenshot(), holder.thumbnail, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String uri, View view) {
                        ((ImageView) view).setImageResource(R.drawable.error_image);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ((ImageView) view).setImageResource(R.drawable.error_image);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            ((ImageView) view).setImageResource(R.drawable.error_image);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) { }
                });
            }

            convertView.setLongClickable(true);
            // A new listener is set on each bind, capturing the record for this position so a
            // recycled row opens the right video.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragment.getActivity(), DemandPlayActivity.class);
                    Bundle bundle = new Bundle();
                    if("2".equals(data.getType())){
                    	// For type "2" rows this parse always yields 2. Other rows take the video
                    	// type stored on the record.
                    	int vodtype = Integer.parseInt(data.getType());
                        bundle.putString("videoTitle", data.getMoviename());
                    	bundle.putString("videoId", data.getMovieid());
                    	bundle.putString("videoUrl", data.getAddres());
                    	bundle.putString("videoImg", data.getPicture());
                    	bundle.putInt("videoType", vodtype);
                    	// Both branches pass -1 as the sub-type.
                    	bundle.putInt("videoSubType", -1);
                    }else{
	                    bundle.putString("videoTitle", data.getVideotitle());
	                    bundle.putString("videoId", data.getVideoid());
	                    bundle.putString("videoUrl", data.getPlayaddres());
	                    bundle.putString("videoImg", data.getScreenshot());
	                    bundle.putInt("videoType", data.getVideoType());
	                    bundle.putInt("videoSubType", -1);
                    }
                    // All extras travel together as one Bundle under the key "bundle".
                    intent.putExtra("bundle", bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    fragment.startActivity(intent);

                    // When this fragment's host is itself DemandPlayActivity, that host is also
                    // told to play the record directly, in addition to the activity started above.
                    FragmentActivity activity = fragment.getActivity();
                    if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
                        DemandPlayActivity demandPlayActivity = (DemandPlayActivity) activity;
                        demandPlayActivity.playVideo(bundle.getString("videoId"), bundle.getString("videoTitle"));
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's thumbnail, title and duration views, so each inflated row looks them up
         * only once.
         */
        class ViewHolder {
        	final MyAdapter adapter;
            ImageView thumbnail;
            TextView title;
            TextView duration;

            public ViewHolder(MyAdapter adapter,View root) {
            	this.adapter = adapter;
                thumbnail = (ImageView) root.findViewById(R.id.video_collect_thumb);
                title = (TextView) root.findViewById(R.id.video_collect_title);
                duration = (TextView) root.findViewById(R.id.video_collect_time);
            }
        }
    }
}
