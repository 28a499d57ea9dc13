package com.torvenia.mobiletv.ui.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.util.TimeUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Polls the reservation table about once a minute and posts a reminder for each order whose remind
 * time is the current minute.
 */
class ReserveService$OrderChecker implements Runnable {
    final ReserveService service;

    ReserveService$OrderChecker(ReserveService service) {
        this.service = service;
    }

    @Override
    public void run() {
        while (!service.destroyed) {
            try {
                // An interrupt only cuts the wait short; destroyed and the helper are still
                // checked before querying.
                Thread.sleep(60000);
            } catch (InterruptedException e) {
            }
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
                        // Only hour and minute are compared, so dates play no part; for example,
                        // at 19:55 only orders whose remindTime is "19:55" match.
                        if (new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis())).equals(remindTime)) {
                            String epgId = order.getEpgId();
                            String epgTitle = order.getEpgTitle();
                            String channelId = order.getChannelId();
                            String channelName = order.getChannelName();
                            String channelImg = order.getChannelImg();
                            // The order is deleted before the message is sent, so each reservation
                            // gives at most one reminder.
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
                            // The handler builds the notification on the main thread.
                            service.handler.sendMessage(message);
                        }
                    }
                }
                Log.d("ReserveService", "Count is1");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
