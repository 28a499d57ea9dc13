package cn.sharesdk.wechat.moments;

/**
 * Stand-in for the ShareSDK social share service (not served): the WeChat moments platform's name.
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
