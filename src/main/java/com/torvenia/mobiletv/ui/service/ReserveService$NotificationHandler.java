package com.torvenia.mobiletv.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;

/**
 * Turns what == 0 messages from OrderChecker into a system notification that opens
 * LiveEpgActivity.
 */
class ReserveService$NotificationHandler extends Handler {
    final ReserveService service;

    ReserveService$NotificationHandler(ReserveService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            // Keys must match the ones OrderChecker writes; epgId is read but not passed on.
            case 0:
                Bundle epgBundle = message.getData();
                String epgId = epgBundle.getString("epgId");
                String epgName = epgBundle.getString("epgName");
                String channelId = epgBundle.getString("channelId");
                String channelName = epgBundle.getString("channelName");
                String channelImg = epgBundle.getString("channelImg");

                // 发通知提醒
                String ticker = String.format(
                        service.getApplicationContext().getResources().getString(2131493031), epgName);

                NotificationManager notificationManager =
                        (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification =
                        new Notification(2130837638, "乐享电视通知",
                                System.currentTimeMillis());
                // The notification is removed once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Intent i =
                        new Intent(service.getApplicationContext(),
                                LiveEpgActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                epgBundle = new Bundle();
                epgBundle.putString("channelId", channelId);
                // The forwarded key is spelled channelname in lower case, unlike the incoming
                // channelName.
                epgBundle.putString("channelname", channelName);
                epgBundle.putString("channelImg", channelImg);

                i.putExtra("epgBundle", epgBundle);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every
                // reminder overwrites the extras of the one before.
                PendingIntent intent =
                        PendingIntent.getActivity(
                                service.getApplicationContext(), 0, i,
                                PendingIntent.FLAG_UPDATE_CURRENT);


                // Set Sound and Vibrate on Notification
                notification.defaults = Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_VIBRATE;

                // Every reminder is posted under id 1, so a newer one replaces any earlier
                // reminder still shown.
                notification.setLatestEventInfo(
                        service.getApplicationContext(), "乐享电视", ticker, intent);

                // Send the Notification
                notificationManager.notify(1, notification);
            // Case 0 has no break and ends here.
            default:
                break;
        }
    }
}
