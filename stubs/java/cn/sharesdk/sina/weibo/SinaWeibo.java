package cn.sharesdk.sina.weibo;

/**
 * Stand-in for the ShareSDK social share service (not served): the Sina Weibo platform's name.
 */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
