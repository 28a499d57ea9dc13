/*
 * A PopupWindow base that routes a share choice to a ShareSDK platform and opens ShareEditActivity
 * with the picture path, platform name and text. shareValid first stores the text and picture,
 * then matches the id against localized string resources for WeChat, WeChat Moments and Sina
 * Weibo. An id that matches none of these does nothing. The WeChat targets open the edit page at
 * once. Weibo opens it only when already valid; otherwise it requests user info, and the shared
 * listener opens the page when that action completes.
 */
package cn.sharesdk.customshare.view;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import java.util.HashMap;

import cn.sharesdk.customshare.R;
import cn.sharesdk.customshare.activity.ShareEditActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class SharePopupwindow extends PopupWindow {

	protected Context context;

	protected String shareContent;

	protected String picPath;

	public SharePopupwindow(Context context) {
		this.context = context;

		// The SDK is initialized here, before any getPlatform lookup.
		ShareSDK.initSDK(context);
	}

	protected void shareValid(String id,String shareContent,String picPath) {

		// These are stored first because toShareEditPage reads them, possibly later from the
		// listener callback.
		this.shareContent = shareContent;
		this.picPath = picPath;

		if (id.equals(context.getString(R.string.share_via_wechat))) {
			getPlatform(Wechat.NAME, false);

		} else if (id.equals(context.getString(R.string.share_via_wechat_mom))) {
			getPlatform(WechatMoments.NAME, false);

		} else if (id.equals(context.getString(R.string.share_via_weibo))) {
			getPlatform(SinaWeibo.NAME, true);

		}
	}

	protected void toShareEditPage(Platform platform) {
		Intent intent=new Intent(context, ShareEditActivity.class);
		intent.putExtra("picPath",picPath);
		intent.putExtra("platformName",platform.getName());
		// Concatenating with "" turns a null text into the string "null" rather than omitting the
		// extra.
		intent.putExtra("shareContent",shareContent+"");
		context.startActivity(intent);
	}

	/**
	 * When valid is true, the edit page waits for the platform to be valid; a null platform does
	 * nothing.
	 */
	private void getPlatform(String name, boolean valid) {
		Platform platform = ShareSDK.getPlatform(context, name);
		if (platform != null) {
			platform.setPlatformActionListener(actionListener);
			if (valid) {
				if (platform.isValid()) {
					toShareEditPage(platform);
				} else {
					// The edit page does not open here; it opens from onComplete once the
					// user-info action finishes.
					platform.showUser(null);
				}
			} else {
				toShareEditPage(platform);
			}
		}
	}

	/**
	 * One listener is attached to every platform this window looks up.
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

}
