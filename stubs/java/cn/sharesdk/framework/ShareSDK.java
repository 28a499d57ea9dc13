package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social share and sign-in service (not served): entry point. Nothing to
 * set up; every platform is offline (see Platform).
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return name == null ? null : new Platform(name);
    }
}
