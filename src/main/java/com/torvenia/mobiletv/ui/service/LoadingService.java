/*
 * Starts a background data-loading task each time the service is started, and stops itself when
 * that task calls back through execute(). The service offers no binding.
 */
package com.torvenia.mobiletv.ui.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;

/**
 * 加载services
 */
@SuppressLint("NewApi")
public class LoadingService extends Service implements DoPostExecute {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApplicationDataTask applicationDataTask = new ApplicationDataTask(this,
                this);
        // Up to API 12, execute() already runs tasks in parallel. Later releases queue execute()
        // tasks on one serial executor, so the thread pool is chosen to keep this task from
        // waiting behind other tasks.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            applicationDataTask.execute();
        } else {
            applicationDataTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void execute() {
        // 停止服务
        stopSelf();
    }

}
