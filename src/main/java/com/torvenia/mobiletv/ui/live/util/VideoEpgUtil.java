/*
 * Fetches today's programme guide for a channel and passes the matching entry to VideoPlayTask.
 * loadEpg shows a cancelable progress dialog and posts a queryepg JSON request with the channel id
 * and today's date through the supplied AsyncHttpClient. On success it picks the entry index for
 * the given time with LiveUtil.findEpgIndex. Both response callbacks dismiss the dialog first;
 * error codes and transport failures are reported with FunctionUtil.showMessage.
 */
package com.torvenia.mobiletv.ui.live.util;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class VideoEpgUtil {
    Context context;
    private AsyncHttpClient httpClient;
    /**
     * Created by loadEpg and cleared by whichever response callback runs.
     */
    ProgressDialog progressDialog;

    public VideoEpgUtil(Context context, AsyncHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    /**
     * 点击进入播放页面，先来请求当天的epg，找到正确的index, 在跳转到playerAuth
     *
     * @param channelid
     * @param time
     */
    public void loadEpg(String channelid, final String time) {
        progressDialog = ProgressDialog.show(context, "", "正在加载数据", true, true);
        String jsonStr;
        StringEntity se = null;
        try {
            // The positional placeholders put channelid in the channelid field and today's date in
            // the epgdata field.
            jsonStr = String.format("{\"flag\":\"queryepg\",\"channelid\":\"%1$s\",\"epgdata\":\"%2$s\"}", channelid, TimeUtil.getTodayDate());
            se = new StringEntity(jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (se != null) {
            httpClient.post(context, "http://prog.tv.example/app/new/api/channel", se, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String body = new String(responseBody);
                    GsonParser<EpgData.EpgReq> gsonParser = new GsonParser<EpgData.EpgReq>(EpgData.EpgReq.class);

                    EpgData.EpgReq req = gsonParser
                            .parse(body);

                    // Only a code equal to HttpUrls.RETURN_CODE counts as success; a success with
                    // a null or empty list shows nothing and starts nothing.
                    if (HttpUrls.RETURN_CODE.equals(req.getCode())) {
                        List<EpgData> epgs = req.getData();
                        if (epgs != null && !epgs.isEmpty()) {
                            // A null or empty time makes findEpgIndex use the current local time;
                            // with entries 08:00, 09:30 and 11:00, a time of 12:00 selects index
                            // 2.
                            int index = LiveUtil.findEpgIndex(time, epgs);
                            startPlayTask(epgs, index);
                        }
                    } else {
                        String errmsg = req.getErrmsg();
                        FunctionUtil.showMessage(context, errmsg);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    FunctionUtil.showMessage(context, context.getResources().getString(R.string.server_error));
                }
            });
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void startPlayTask(List<EpgData> epgs, int index) {
        VideoPlayTask task = new VideoPlayTask(context, epgs);
        // Up to HONEYCOMB_MR1 the plain execute call is used; later versions run the task on
        // THREAD_POOL_EXECUTOR so it need not wait behind other tasks on AsyncTask's default
        // serial executor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            task.execute(index);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, index);
        }
    }
}
