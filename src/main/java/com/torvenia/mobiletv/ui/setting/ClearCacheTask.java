/*
 * Clears the image loader's disk cache on a background thread, then on the main thread closes the
 * progress dialog that clearCache opened, sets the size label to zero and shows a toast.
 */
package com.torvenia.mobiletv.ui.setting;

import android.os.AsyncTask;

import com.torvenia.mobiletv.ui.setting.SettingActivity.SettingFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

class ClearCacheTask extends AsyncTask<Void, Void, Void> {
    final SettingFragment fragment;

    ClearCacheTask(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        fragment.imageLoader.clearDiskCache();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        fragment.dismissProgress();
        fragment.cacheSizeText.setText("缓存大小" + "0.0" + "M");
        FunctionUtil.showToast(fragment.activity, "清除干净噶（づ￣3￣）づ╭❤～!!");
    }
}
