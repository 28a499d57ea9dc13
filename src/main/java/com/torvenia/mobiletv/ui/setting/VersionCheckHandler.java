/*
 * Handles the reply to checkLatestVersion. Success and failure both first close the progress
 * dialog opened in onActivityCreated. On success, the JSON body is parsed into a VersionReq, the
 * first entry is kept as latestVersion and its name is compared with the installed version name.
 * The result sets the version label and versionStatus, which onClick reads to decide whether to
 * show the update dialog.
 */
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
        // A null or empty list leaves the label, latestVersion and versionStatus as they were.
        if(list!=null && !list.isEmpty()){
            fragment.latestVersion = versionReq.getData().get(0);
            String latestVersion = fragment.latestVersion.getVersionname();
            // Only a strictly newer server version counts, and an equal one falls to the
            // up-to-date branch.
            if(compareVersion(latestVersion, fragment.getVersionName()) > 0) {
                fragment.versionText.setText(latestVersion + "新版可更新");
                fragment.versionStatus = 1;
            }else{
                fragment.versionText.setText("当前为最新版本");
                fragment.versionStatus = 0;
            }
        }

    }

    /** Compares dotted version names part by part as numbers ("1.0.10" > "1.0.9"); a missing or non-numeric part counts as 0. */
    static int compareVersion(String a, String b) {
        // String.valueOf turns null into the text "null", whose one part counts as 0.
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        // For example, 1.2.3 against 1.10 matches on 1, then 2 is less than 10, giving -1 before
        // the third part is read.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try { return Long.parseLong(parts[i].trim()); } catch (Exception e) { return 0; }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        // Any failure only closes the dialog and shows a toast, leaving versionStatus unchanged.
        fragment.dismissProgress();
        FunctionUtil.showToast(fragment.activity, fragment.activity.getResources().getString(R.string.network_unavailable));
    }
}
