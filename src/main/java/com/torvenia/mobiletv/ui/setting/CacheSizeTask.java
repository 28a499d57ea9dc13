/*
 * Sizes the app's cache folder on a background thread, then on the main thread shows the size with
 * an M suffix and, only after that, starts the version check.
 */
package com.torvenia.mobiletv.ui.setting;

import android.os.AsyncTask;

import com.torvenia.mobiletv.ui.setting.SettingActivity.SettingFragment;

class CacheSizeTask extends AsyncTask<Void, Void, Float> {
    final SettingFragment fragment;

    CacheSizeTask(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    protected Float doInBackground(Void... voids) {
        return fragment.getCacheSize();
    }

    @Override
    protected void onPostExecute(Float aFloat) {
        super.onPostExecute(aFloat);
        fragment.cacheSizeText.setText("缓存大小" + aFloat + "M");
        fragment.checkLatestVersion();
    }
}
