/*
 * Confirm-button handler for the update dialog that downloads the address given by
 * showUpdateDialog when external storage is mounted, and otherwise shows a toast.
 */
package com.torvenia.mobiletv.ui.setting;

import android.content.DialogInterface;
import android.widget.Toast;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.setting.SettingActivity.SettingFragment;
import com.torvenia.mobiletv.util.DownloadUtil;

class UpdateClickListener implements DialogInterface.OnClickListener {
    final SettingFragment fragment;
    private final String url;

    UpdateClickListener(SettingFragment settingFragment, String url) {
        this.fragment = settingFragment;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(!fragment.isSdCardMounted()) {
            Toast.makeText(fragment.activity, R.string.dialog_update_sd_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            String fileName = null;
            // The file name is the text after the last slash, so a/b/app.apk gives app.apk, while
            // a null URL or one without a slash leaves the name null.
            if(url != null && -1 != url.lastIndexOf("/")) {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }
            DownloadUtil.getInstance().showDownloadDialog(fragment.activity, url, fileName, false);
        }
    }
}
