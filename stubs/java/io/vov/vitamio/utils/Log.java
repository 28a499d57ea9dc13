package io.vov.vitamio.utils;

/**
 * Stand-in for the Vitamio video player library (not served): its logger, here Android's.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
