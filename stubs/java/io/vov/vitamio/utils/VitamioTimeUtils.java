package io.vov.vitamio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Vitamio video player library (not served): clock-time helpers of the player's
 * time-shift controls. Times are "HH:mm:ss" of the same day.
 */
public class VitamioTimeUtils {

    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** True if {@code time} is earlier than {@code now} (zero-padded times compare as text). */
    public static boolean isTimeLessonThanNow(String time, String now) {
        return time.compareTo(now) < 0;
    }
}
