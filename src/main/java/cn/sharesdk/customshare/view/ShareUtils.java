/*
 * Performs the same platform routing as the share popup, but without a window and with an extra
 * link value. shareValid compares the id directly with the ShareSDK NAME constants for WeChat,
 * WeChat Moments and Sina Weibo; other ids do nothing. The edit page receives the picture path,
 * platform name, text and weixinUrl. Weibo opens the page only when valid, otherwise it goes
 * through a user-info request and the listener.
 */
package cn.sharesdk.customshare.view;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.sharesdk.customshare.activity.ShareEditActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareUtils {

	protected Context context;
	protected String shareContent;
	protected String picPath;

	//微信朋友圈链接
	private  String weixinUrl="http://share.example";

	public ShareUtils(Context context) {
		this.context = context;

		// Initializing in the constructor makes the SDK ready before shareValid calls getPlatform.
		ShareSDK.initSDK(context);
	}

	public void shareValid(String id,String shareContent,String picPath) {

		this.shareContent = shareContent;
		this.picPath = picPath;

		// The id must be a platform NAME constant, not a localized label.
		if (id.equals(Wechat.NAME)) {
			getPlatform(Wechat.NAME, false);

		} else if (id.equals(WechatMoments.NAME)) {
			getPlatform(WechatMoments.NAME, false);

		} else if (id.equals(SinaWeibo.NAME)) {
			getPlatform(SinaWeibo.NAME, true);

		}
	}

	protected void toShareEditPage(Platform platform) {
		Intent intent=new Intent(context, ShareEditActivity.class);
        intent.putExtra("picPath",picPath);
        intent.putExtra("platformName",platform.getName());
        intent.putExtra("shareContent",shareContent+"");
		// Read when the page opens, so on the Weibo user-info path it holds the value current at
		// callback time.
		intent.putExtra("weixinUrl",weixinUrl);
        context.startActivity(intent);
	}

	private void getPlatform(String name, boolean valid) {
		Platform platform = ShareSDK.getPlatform(context, name);
		if (platform != null) {
			platform.setPlatformActionListener(actionListener);
			if (valid) {
				if (platform.isValid()) {
					toShareEditPage(platform);
				} else {
					// The edit page opens later from onComplete after the user-info action.
					platform.showUser(null);
				}
			} else {
				toShareEditPage(platform);
			}
		}
	}

	/**
	 * Shared by every platform looked up here; only the user-info completion has an effect.
	 */
	private PlatformActionListener actionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// Only the user-info action opens the edit page. All other actions, errors and
			// cancels are ignored.
			if (Platform.ACTION_SHARE == action) {

			} else if (Platform.ACTION_USER_INFOR == action) {
				toShareEditPage(platform);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {

		}
	};

	/**
	 * Must be called before shareValid for the new link to reach a page that opens directly.
	 */
	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}
}
