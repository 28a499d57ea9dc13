package com.torvenia.mobiletv.ui.live.util;

import android.annotation.SuppressLint;

import com.torvenia.mobiletv.http.live.EpgData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveUtil {
    static final String[] weekDayNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
            "星期六"};

    /**
     * Returns the index of the last entry at or before the "HH:mm" time. It relies on zero-padded
     * times comparing as strings and on entries sorted by time. Entries 08:00, 09:30, 11:00 with
     * time 10:15 give 1. Times before the first entry give 0, times after the last start give the
     * last index.
     */
    public static int findEpgIndex(String time, List<EpgData> epgs) {
        if (time == null || "".equals(time)) {//没有传时间，需要本地取当前时间
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            time = format.format(new Date());
        }
        for (int i = 0; i < epgs.size(); i++) {
            EpgData epg = epgs.get(i);
            if (time.compareTo(epg.getEpgtime()) < 0) {
                return i > 0 ? i - 1 : i;
            } else if (time.compareTo(epg.getEpgtime()) == 0) {
                return i;
            }
        }
        return epgs.isEmpty() ? 0 : epgs.size() - 1;
    }

    /**
     * Seconds from the start time to now. The result is negative for a future start and 0 when the
     * text does not parse as "yyyy-MM-dd HH:mm".
     */
    public static long getSecondsSince(String starttime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        try {
            date = df.parse(starttime);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        long nowtime = System.currentTimeMillis();
        return (nowtime - date.getTime()) / 1000;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatNow(String format) {
        Date curDate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(curDate);
    }
}
