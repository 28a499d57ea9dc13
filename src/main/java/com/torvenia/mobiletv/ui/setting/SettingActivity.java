/*
 * Settings screen whose activity hosts a single fragment that ties toggles and rows to stored
 * preferences and to helper classes in this package. When the activity is created, the fragment
 * opens a progress dialog and sizes the cache in a CacheSizeTask. That task's completion calls
 * checkLatestVersion, whose VersionCheckHandler closes the dialog and sets latestVersion and
 * versionStatus. The helpers read and write the fragment's views, progressDialog and version
 * fields directly, so these fields form shared state. Cache clearing and the logout and update
 * dialogs also go through helper tasks and listeners that hold a reference back to the fragment.
 */
package com.torvenia.mobiletv.ui.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;


import cn.jpush.android.api.JPushInterface;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.setting.VersionData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class SettingActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("设置");
        // Replacing instead of adding leaves one settings fragment in the container.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.detail_content, new SettingFragment());
        ft.commit();
    }

    @Override
    protected int getStubIndex() {
        return 0;
    }

    public static class SettingFragment extends BaseFragment implements View.OnClickListener {

        /**
         * The views are package-private so the tasks and listeners in this package can update
         * them, and they stay null until bindViews runs in onCreateView.
         */
        ToggleButton wifiToggle;
        ToggleButton messageToggle;
        RelativeLayout clearCacheLayout;
        TextView cacheSizeText;
        TextView feedbackText;
        RelativeLayout versionLayout;
        TextView versionText;
        TextView aboutText;
        TextView logoutText;

        /**
         * Holds whichever progress dialog is showing, either the update check or cache clearing,
         * and dismissProgress closes and clears it.
         */
        private ProgressDialog progressDialog;
        /**
         * VersionCheckHandler sets this from the first server entry, and onClick reads it only
         * when versionStatus is 1.
         */
        VersionData latestVersion;
        /**
         * The value is 1 when the server reported a newer version, and 0 when it did not or the
         * check has not finished.
         */
        int versionStatus = 0;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_setting, container, false);
            bindViews(view);
            setListeners();
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The dialog is indeterminate and cancelable, and it stays up until
            // VersionCheckHandler dismisses it, since the check starts only after the cache size
            // is known.
            progressDialog = ProgressDialog.show(activity, null, "正在检查更新...", true, true);
            // Starts the chain of CacheSizeTask followed by checkLatestVersion.
            calculateCacheSize();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        private void bindViews(View view) {
            wifiToggle = (ToggleButton) view.findViewById(R.id.toggle_wifi);
            messageToggle = (ToggleButton) view.findViewById(R.id.toggle_message);
            clearCacheLayout = (RelativeLayout) view.findViewById(R.id.layout_clear_cache);
            cacheSizeText = (TextView) view.findViewById(R.id.txt_cache_size);
            feedbackText = (TextView) view.findViewById(R.id.txt_feedback);
            versionLayout = (RelativeLayout) view.findViewById(R.id.layout_check_version);
            versionText = (TextView) view.findViewById(R.id.txt_version);
            aboutText = (TextView) view.findViewById(R.id.txt_about);
            logoutText = (TextView) view.findViewById(R.id.txt_logout);

            // When the keys are missing, setting_wifi defaults to false and setting_message to
            // true, and the cast expects the stored values to be Boolean.
            if((Boolean) SharedPreferencesUtil.get(activity, "setting_wifi", false)) {
                wifiToggle.setChecked(true);
            } else {
                wifiToggle.setChecked(false);
            }
            if((Boolean) SharedPreferencesUtil.get(activity, "setting_message", true)) {
                messageToggle.setChecked(true);
            } else {
                messageToggle.setChecked(false);
            }
            // A missing uid, or the empty one LogoutClickListener writes, means logged out, so the
            // logout entry is hidden.
            if( TextUtils.isEmpty( (String) SharedPreferencesUtil.get(activity, "uid","")) ){
                logoutText.setVisibility(View.GONE);
            }else{
                logoutText.setVisibility(View.VISIBLE);
            }
        }

        private void setListeners() {
            // Each listener is attached only to views the layout actually provided.
            if(wifiToggle != null) wifiToggle.setOnClickListener(this);
            if(messageToggle != null) messageToggle.setOnClickListener(this);
            if(clearCacheLayout != null) clearCacheLayout.setOnClickListener(this);
            if(feedbackText != null) feedbackText.setOnClickListener(this);
            if(versionLayout != null) versionLayout.setOnClickListener(this);
            if(aboutText != null) aboutText.setOnClickListener(this);
            if(logoutText != null) logoutText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.toggle_wifi:
                    // The toggle has already flipped when the click arrives, so isChecked gives
                    // the new state to store.
                    if(wifiToggle.isChecked()) {
                        SharedPreferencesUtil.put(activity, "setting_wifi", true);
                    } else {
                        SharedPreferencesUtil.put(activity, "setting_wifi", false);
                    }
                    break;
                case R.id.toggle_message:
                    if(messageToggle.isChecked()) {
                        SharedPreferencesUtil.put(activity, "setting_message", true);
                        // The push service is resumed or stopped together with the stored flag, so
                        // the flag and the service stay in step.
                        JPushInterface.resumePush(activity);
                    } else {
                        SharedPreferencesUtil.put(activity, "setting_message", false);
                        JPushInterface.stopPush(activity);
                    }
                    break;
                case R.id.layout_clear_cache:
                    clearCache();
                    break;
                case R.id.txt_feedback:
                    FunctionUtil.startActivity(activity, FeedbackActivity.class);
                    break;
                case R.id.layout_check_version:
                    // Until the check succeeds versionStatus stays 0, so a tap before then reports
                    // the app as up to date.
                    if(versionStatus == 1){
                        showUpdateDialog(latestVersion);
                    }else{
                        FunctionUtil.showToast(activity, "您已经是最新版本");
                    }
                    break;
                case R.id.txt_about:
                    FunctionUtil.startActivity(activity, AboutUsActivity.class);
                    break;
                case R.id.txt_logout:
                    showLogoutDialog();
                    break;
            }
        }

        private void showLogoutDialog() {
            // The confirm button runs LogoutClickListener, which clears the login, and the cancel
            // button only closes the dialog.
            new AlertDialog.Builder(activity)
                    .setTitle("注销")
                    .setMessage("确认注销登录？")
                    .setPositiveButton("确认", new LogoutClickListener(this))
                    .setNegativeButton("取消", new CancelClickListener(this))
                    .create()
                    .show();
        }


        /**
         * 清除缓存
         */
        private void clearCache() {
            // Overwrites the stored dialog so that ClearCacheTask's dismissProgress closes this
            // one.
            progressDialog = ProgressDialog.show(activity, null, "正在清除缓存", true, true);
            new ClearCacheTask(this).execute();
        }

        /**
         * 计算缓存大小
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void calculateCacheSize() {
            AsyncTask<Void, Void, Float> task = new CacheSizeTask(this);
            // Up to HONEYCOMB_MR1 a plain execute already runs tasks in parallel, while later
            // versions default to one serial executor, so this branch asks for the thread pool
            // explicitly.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * 返回指定文件夹的大小
         */
        final float getCacheSize() {
            // The folder sits under the app's directory on external storage, and its size is what
            // CacheSizeTask shows.
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.torvenia.mobiletv/cache";
            File folder = new File(filePath);
            return FunctionUtil.getFolderSize(folder);
        }

        /**
         * 检查是否有新版本
         */
        final void checkLatestVersion() {
            // If the encoding throws, the entity stays null and the request is still posted.
            StringEntity entity = null;
            try {
                entity = new StringEntity("{\"flag\":\"querylastversion\",\"type\":\"1\"}");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // VersionCheckHandler receives the JSON reply and also handles failure.
            httpClient.post(activity, "http://prog.tvapp.example/app/new/api/version", entity, "application/json", new VersionCheckHandler(this));
        }

        private void showUpdateDialog(VersionData version) {
            // The address goes to UpdateClickListener, which takes the download file name from it.
            final String updateUrl = version.getAddres();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_update_title).setMessage(version.getContent()).
                    setIcon(android.R.drawable.ic_dialog_info);
            // Because the dialog can't be cancelled, it closes only through a button, and the null
            // cancel listener still dismisses it.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.dialog_update_confirm, new UpdateClickListener(this, updateUrl)).
                    setNegativeButton(R.string.dialog_update_cancel, null).show();
        }

        /**
         * 检查SD卡是否可用
         */
        final boolean isSdCardMounted() {
            // Only the fully mounted state returns true, so read-only or absent storage blocks the
            // download.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }

        /**
         * 获取当前的版本号
         */
        final String getVersionName() {
            PackageManager pm = activity.getPackageManager();
            String v = null;
            try {
                // If the lookup fails this returns null, which compareVersion treats as version 0.
                v = pm.getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return v;
        }

        final void dismissProgress(){
            // The null check and reset make repeated calls harmless, for example when the handler
            // runs after the dialog is already closed.
            if(progressDialog != null){
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }
}
