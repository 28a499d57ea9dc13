/*
 * Sends reminders for reserved programmes. onCreate opens the shared database helper and starts an
 * OrderChecker thread. That thread wakes at each clock minute, reads every stored order and sends
 * each match to a main-thread Handler as a what 0 message. The handler posts a notification that
 * opens LiveEpgActivity for the order's channel. The thread and onDestroy share destroyed and
 * databaseHelper: onDestroy sets the flag and releases the helper, and the thread stops when it
 * next sees either one.
 */
package com.torvenia.mobiletv.ui.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.util.TimeUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 自定义服务，预约节目提醒观看
 */
public class ReserveService extends Service {
    private final int serviceId = 1;
    // 判断服务是否销毁的标志
    boolean destroyed;
    /**
     * The Handler is created while the service is constructed on the main thread, so it is bound
     * to the main looper. The checker's messages are therefore handled on the main thread, not on
     * the worker thread.
     */
    Handler handler = new NotificationHandler(this);
    private MyBinder binder = new MyBinder(this);
    DatabaseHelper databaseHelper;

    @Override
    @SuppressLint("SimpleDateFormat")
    public void onCreate() {
        super.onCreate();
        Log.d("ReserveService", "onCreate() executed");
        /** 创建SQLite数据库 */
        if (databaseHelper == null) {
            // OpenHelperManager counts each getHelper call, and the single releaseHelper in
            // onDestroy balances this one.
            databaseHelper = OpenHelperManager.getHelper(this,
                    DatabaseHelper.class);
        }
        // 启动定时线程，每一分钟查询一次用户预约列表，判断是否有即将开始的预约
        new Thread(new OrderChecker(this)).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ReserveService", "onStartCommand() executed");
        // Each start only logs. The worker thread is started once per service instance in
        // onCreate, so repeated starts do not add threads.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ReserveService", "onDestroy() executed");
        // The flag and the helper are both read by the checker, which checks them only once per
        // minute. The thread can therefore keep sleeping for up to a minute after onDestroy before
        // it exits.
        destroyed = true;
        // 释放helper
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            // Cleared so that OrderChecker sees null and stops, instead of querying through a
            // released helper.
            databaseHelper = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ReserveService", "onBind() executed");
        return binder;
    }

    static class MyBinder extends Binder{
        final ReserveService service;

        MyBinder(ReserveService service) {
            super();
            this.service = service;
        }

    }

    static class NotificationHandler extends Handler {
        final ReserveService service;

        NotificationHandler(ReserveService service) {
            super();
            this.service = service;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only what 0 produces a notification; OrderChecker sends it with the epg and channel
            // fields in its data. Any other code is ignored.
            switch (message.what) {
                case 0:
                    Bundle epgBundle = message.getData();
                    String epgId = epgBundle.getString("epgId");
                    String epgName = epgBundle.getString("epgName");
                    String channelId = epgBundle.getString("channelId");
                    String channelName = epgBundle.getString("channelName");
                    String channelImg = epgBundle.getString("channelImg");

                    // 发通知提醒
                    String ticker = String.format(
                            service.getApplicationContext().getResources().getString(R.string.reserve_remind), epgName);

                    NotificationManager notificationManager =
                            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The channel id reserve must match the id given to the builder below.
                    // Creating a channel that already exists does not make a second one.
                    notificationManager.createNotificationChannel(new NotificationChannel("reserve", "乐享电视通知",
                            NotificationManager.IMPORTANCE_DEFAULT));
                    Notification.Builder notification =
                            new Notification.Builder(service.getApplicationContext(), "reserve").setSmallIcon(R.drawable.ic_reserve_notify)
                                    .setTicker("乐享电视通知").setWhen(System.currentTimeMillis());
                    notification.setAutoCancel(true);

                    Intent i =
                            new Intent(service.getApplicationContext(),
                                    LiveEpgActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // A fresh bundle is built for the activity and holds only the channel fields;
                    // the epg fields received are not passed on.
                    epgBundle = new Bundle();
                    epgBundle.putString("channelId", channelId);
                    epgBundle.putString("channelname", channelName);
                    epgBundle.putString("channelImg", channelImg);

                    i.putExtra("epgBundle", epgBundle);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
                    // new reminder replaces the extras of the previous one.
                    PendingIntent intent =
                            PendingIntent.getActivity(
                                    service.getApplicationContext(), 0, i,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


                    // Set Sound and Vibrate on Notification
                    notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                    // The text is the reserve_remind string with the programme name filled in.
                    // Every reminder is posted with id 1, so a later reminder replaces one still
                    // shown.
                    notification.setContentTitle("乐享电视").setContentText(ticker).setContentIntent(intent);

                    // Send the Notification
                    notificationManager.notify(1, notification.build());
                default:
                    break;
            }
        }
    }

    /**
     * Polls the reservation table at the start of every clock minute and posts a reminder for each
     * order whose remind time is the current minute.
     */
    static class OrderChecker implements Runnable {
        final ReserveService service;

        OrderChecker(ReserveService service) {
            this.service = service;
        }

        @Override
        public void run() {
            while (!service.destroyed) {
                // For example, at 10:03:20.500 the remainder is 20500 ms, so the thread sleeps
                // 39500 ms and wakes at 10:04:00.
                try {
                    // Waits until the next clock minute begins, so no minute is skipped. An
                    // interrupt only cuts the wait short; destroyed and the helper are still
                    // checked before querying.
                    Thread.sleep(60000 - System.currentTimeMillis() % 60000);
                } catch (InterruptedException e) {
                }
                // Read once into a local so that the null check and the query below use the same
                // reference, even if onDestroy clears the field in between.
                DatabaseHelper helper = service.databaseHelper;
                if (helper == null) {
                    // 服务已在等待期间销毁
                    break;
                }
                try {
                    Dao<VideoOrderDao, Integer> videoOrderDao = helper.getVideoOrderDao();
                    List<VideoOrderDao> orders = videoOrderDao.queryForAll();
                    if (orders != null && !orders.isEmpty()) {
                        for (int i = 0; i < orders.size(); i++) {
                            VideoOrderDao order = orders.get(i);
                            String remindTime = TimeUtil.minusFiveMinutes(order.getEpgTime());
                            // Only hour and minute are compared, both as HH:mm text in the default
                            // time zone, so the date of the order plays no part. Waking at the
                            // start of each minute gives every minute one pass to match.
                            if (new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())).equals(remindTime)) {
                                String epgId = order.getEpgId();
                                String epgTitle = order.getEpgTitle();
                                String channelId = order.getChannelId();
                                String channelName = order.getChannelName();
                                String channelImg = order.getChannelImg();
                                // The order is deleted before the message is sent, so a matched
                                // reservation fires once and is not found again by the next
                                // minute's query.
                                videoOrderDao.delete(order);
                                Message message = new Message();
                                message.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("epgId", epgId);
                                bundle.putString("epgName", epgTitle);
                                bundle.putString("channelId", channelId);
                                bundle.putString("channelName", channelName);
                                bundle.putString("channelImg", channelImg);
                                message.setData(bundle);
                                // sendMessage queues the bundle for the main-thread handler, so no
                                // notification work runs on this thread.
                                service.handler.sendMessage(message);
                            }
                        }
                    }
                    Log.d("ReserveService", "Count is1");
                } catch (SQLException e) {
                    // A failed query or delete is only logged, and the loop goes on to the next
                    // minute.
                    e.printStackTrace();
                }
            }
        }
    }
}
