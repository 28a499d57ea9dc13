package com.torvenia.mobiletv.ui.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torvenia.mobiletv.dao.DatabaseHelper;

/**
 * 自定义服务，预约节目提醒观看
 */
public class ReserveService extends Service {
    private final int serviceId = 1;
    // 判断服务是否销毁的标志
    boolean destroyed;
    /**
     * Built during construction on the main thread, so reminders are handled there and not on the
     * checker thread.
     */
    Handler handler = new ReserveService$NotificationHandler(this);
    private ReserveService$MyBinder binder = new ReserveService$MyBinder(this);
    DatabaseHelper databaseHelper;

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onCreate() {
        super.onCreate();
        Log.d("ReserveService", "onCreate() executed");
        /** 创建SQLite数据库 */
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        // 启动定时线程，每一分钟查询一次用户预约列表，判断是否有即将开始的预约
        new Thread(new ReserveService$OrderChecker(this)).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ReserveService", "onStartCommand() executed");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ReserveService", "onDestroy() executed");
        // Set before the helper is released; after each sleep the checker exits if this is set or
        // the helper is null.
        destroyed = true;
        // 释放helper
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ReserveService", "onBind() executed");
        return binder;
    }
}
