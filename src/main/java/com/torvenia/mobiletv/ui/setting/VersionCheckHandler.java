package com.torvenia.mobiletv.ui.setting;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.setting.VersionData;
import com.torvenia.mobiletv.http.setting.VersionData.VersionReq;
import com.torvenia.mobiletv.ui.setting.SettingActivity.SettingFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

class VersionCheckHandler extends AsyncHttpResponseHandler {
    final SettingFragment fragment;

    VersionCheckHandler(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        fragment.dismissProgress();
        String response = new String(bytes);
        GsonParser<VersionReq> parser = new GsonParser<>(VersionReq.class);
        VersionReq versionReq = parser.parse(response);
        List<VersionData> list = versionReq.getData();
        if(list!=null && !list.isEmpty()){
            fragment.latestVersion = versionReq.getData().get(0);
            float currentVersion = Float.parseFloat(fragment.getVersionName());
            float latestVersion = Float.parseFloat(fragment.latestVersion.getVersionname());
            if(latestVersion > currentVersion) {
                fragment.versionText.setText(latestVersion + "新版可更新");
                fragment.versionStatus = 1;
            }else{
                fragment.versionText.setText("当前为最新版本");
                fragment.versionStatus = 0;
            }
        }

    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        fragment.dismissProgress();
        FunctionUtil.showToast(fragment.activity, fragment.getResources().getString(R.string.network_unavailable));
    }
}
