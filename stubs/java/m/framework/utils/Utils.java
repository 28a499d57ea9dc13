package m.framework.utils;

import android.content.Context;

/**
 * Stand-in for the ShareSDK framework utilities (not served): dp to pixel conversion.
 */
public class Utils {

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
