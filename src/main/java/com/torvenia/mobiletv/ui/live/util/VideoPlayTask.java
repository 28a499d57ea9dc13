/*
 * Checks the user's viewing rights for the chosen EPG entry's channel, then opens either the live
 * player or the authorization screen. onPreExecute shows the progress dialog and doInBackground
 * runs the rights request. showResult, on the UI thread, dismisses the dialog and branches on the
 * returned message. The background step keeps index, epgItem and authBean in fields for
 * showResult, and saves the new random code in shared preferences for the next request. A null or
 * empty result means success, and any other string leads to PlayerAuthActivity.
 */
package com.torvenia.mobiletv.ui.live.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.ui.live.auth.AuthBean;
import com.torvenia.mobiletv.ui.live.auth.AuthUserPowerUtil;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;
import com.torvenia.mobiletv.ui.live.player.LivePlayActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayTask extends AsyncTask<Integer, String, String> {

    /**
     * epgItem, index and authBean are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background step.
     */
    private EpgData epgItem;
    private List<EpgData> epgList;
    private Context context;
    private int index;
    private AuthBean authBean;
    private ProgressDialog progressDialog;


    public VideoPlayTask(Context mContext, List<EpgData> epgList) {
        super();
        context = mContext;
        this.epgList = epgList;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", "正在加载数据", true, true);
    }

    @Override
    protected String doInBackground(Integer... params) {
        return fetchAuth(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected String fetchAuth(Integer... params) {
        // params[0] must be a valid index into epgList, or get throws inside the background step.
        index = params[0];
        epgItem = epgList.get(index);
        // With nothing stored, the request sends an empty random code; a successful reply replaces
        // it.
        String randomcode = (String) SharedPreferencesUtil.get(context, "randomcode", "");
        JSONObject authResponseObj = AuthUserPowerUtil.getInstance()
                .fetchUserPower(epgItem.getChannelid(), MyApplication.userId, "1", randomcode);
        try {
            if (authResponseObj == null) {
                // A null response returns the connection-failure text, which showResult routes to
                // the authorization screen.
                return "连接失败";
            } else {
                // Any code other than the string "200" returns the server's errmsg as the result.
                if (!"200".equals(authResponseObj.getString("code"))) {
                    return authResponseObj.getString("errmsg");
                } else {
                    saveRandomCode(authResponseObj, randomcode);
                }
            }
        } catch (JSONException e) {
            // A JSON error falls through to null, which showResult treats as success; with no
            // authBean saved, nothing is shown.
            e.printStackTrace();
        }
        return null;
    }

    protected void showResult(String result) {
        super.onPostExecute(result);
        dismissDialog();
        if (result == null || "".equals(result)) {
            if (authBean != null) {
                // The bean's options are cast to ArrayList and used as the list of play URLs.
                ArrayList<String> playlist = (ArrayList<String>) authBean.getOptions();
                if (playlist != null && !playlist.isEmpty()) {
                    startPlayer(epgItem, index, playlist, epgList);
                } else {
                    Toast.makeText(context, "播放地址不能为空！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // The message text itself is not shown; only videotype 1, the channel id and the
            // channel name are passed.
            Intent intent = new Intent(context, PlayerAuthActivity.class);
            intent.putExtra("videotype", 1);
            intent.putExtra("contentid", epgItem.getChannelid());
            intent.putExtra("mFromChannelname", epgItem.getChannelname());
            context.startActivity(intent);
        }
    }

    private void startPlayer(EpgData epgData, int index, ArrayList<String> playurllist, List<EpgData> epgList) {
        if (playurllist == null || playurllist.isEmpty()) {
            Toast.makeText(context, "播放地址为空", Toast.LENGTH_SHORT).show();
        } else {
            // Only the first URL is played; the whole list is passed on for the controller.
            String playurl = playurllist.get(0);
            if (TextUtils.isEmpty(playurl)) {
                Toast.makeText(context, "播放地址为空", Toast.LENGTH_SHORT).show();
            } else {
                // Every ".m3u8" occurrence is removed, so "live/ch1.m3u8" becomes "live/ch1"; with
                // hasPlaylist true, LivePlayActivity resolves this value through NetUtils.
                playurl = playurl.replace(".m3u8", "");

                Resources resources = context.getResources();
                Intent intent = new Intent(context, LivePlayActivity.class);
                intent.putExtra(resources.getString(R.string.key_hasplaylist), true);
                intent.putExtra(resources.getString(R.string.key_playurl), playurl);
                // The entry's epg name is passed under the channel-name key.
                intent.putExtra(resources.getString(R.string.key_channelname), epgData.getEpgname());

                // Both list casts need ArrayList instances at runtime, otherwise a
                // ClassCastException is thrown.
                intent.putStringArrayListExtra(resources.getString(R.string.key_urlslist), (ArrayList<String>) playurllist);
                intent.putExtra("istoday", true);
                intent.putParcelableArrayListExtra(resources.getString(R.string.key_epglist), (ArrayList<EpgData>) epgList);
                intent.putExtra(resources.getString(R.string.key_currentindex), index);
                context.startActivity(intent);
            }
        }
    }

    private void saveRandomCode(JSONObject jsonObject, String randomcode) {
        List<AuthBean> authBeans = AuthUserPowerUtil.getInstance()
                .parseAuthBeans(jsonObject, "1");
        if (authBeans != null && !authBeans.isEmpty()) {
            // Only the first parsed bean is kept, and its random code overwrites the stored one.
            authBean =  authBeans.get(0);
            if (authBeans != null && !authBeans.isEmpty()) {
                SharedPreferencesUtil.put(context, "randomcode", authBean.getRandomCode());
            }
        }
    }

    private void dismissDialog(){
        // Nulling the field makes a second call do nothing.
        if (progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
