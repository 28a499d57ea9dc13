/*
 * Lets the user edit text and preview an image before sharing them to one social platform, which
 * is named in the launching intent. onCreate builds the views, then the listeners, then loads the
 * intent data; the image loads on a background thread, and a remote picture is first copied to a
 * local file. The share button shows a progress dialog, and an AsyncTask posts code -1 to the
 * handler, which calls share. Platform callbacks post codes 1, 0 or 2 back to the same handler,
 * which closes the shared dialog and shows toasts. isShareToWx makes onResume close the dialog
 * after a WeChat share.
 */
package cn.sharesdk.customshare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.customshare.util.ImageUtils;
import cn.sharesdk.customshare.util.PictrueUtils;
import cn.sharesdk.customshare.util.Utils;
import cn.sharesdk.customshare.view.StatelistLinearlayout;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 分享界面
 */
public class ShareEditActivity extends Activity implements View.OnClickListener{
	
	ImageView shareimageview;
	EditText sharecontent_edittext;
	TextView mostnum_textview;
	/**
	 * Resolved from platformName in initDatas; while it is null the share button does nothing.
	 */
	Platform platform;
	Bitmap bitmap;
	private String shareContent, weixinUrl = "http://share.example";
	/**
	 * picPath may start as a remote URL; the loader thread replaces it with the local file path,
	 * and sharing uses whatever value it holds then.
	 */
	String picPath, platformName;
	private LinearLayout toggle_layout;
	private StatelistLinearlayout share_layout;
	private TextView title_textview;
	/**
	 * Set by share for the two WeChat targets so that onResume dismisses the progress dialog.
	 */
	private boolean isShareToWx;
	private MyApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lxtv_activity_shareedit);
		// The SDK is initialised before initDatas calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		mApplication = (MyApplication) getApplication();
		// initListener must run before initDatas, so the TextWatcher is already attached when
		// initDatas puts the initial text in the field.
		initViews();
		initListener();
		initDatas();
	}

	protected void initViews(){
		toggle_layout = (LinearLayout) findViewById(R.id.iv_toggle_layout);
		title_textview = (TextView) findViewById(R.id.tv_title);
		share_layout = (StatelistLinearlayout) findViewById(R.id.layout_share);
		// White background by default and common_blue when pressed; setStateDrawable applies both
		// states.
		share_layout.setDefaultBgStype(Color.WHITE, 0, 0, 0).setPressedBgStype(getResources().getColor(R.color.common_blue), 0, 0, 0).setStateDrawable();
		shareimageview = (ImageView) findViewById(R.id.shareimageview);
		sharecontent_edittext = (EditText) findViewById(R.id.sharecontent_edittext);
		// Lets text longer than the field scroll inside it.
		sharecontent_edittext.setMovementMethod(ScrollingMovementMethod.getInstance());
		mostnum_textview = (TextView) findViewById(R.id.mostnum_textview);
	}
	
	protected void initListener(){
		toggle_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		share_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != platform){
					Utils.hideSoftKeyboard(ShareEditActivity.this);
					getSharePic();
				}
			}
		});
		sharecontent_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 剩余可输入字数
				String weiboContent = sharecontent_edittext.getText().toString();
				// Remaining count is 140 minus the current length; 25 characters show 115, and 150
				// characters show -10 because nothing clamps the value.
				int counter = 140 - weiboContent.length();
				mostnum_textview.setText(counter + "");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		sharecontent_edittext.setOnClickListener(this);
		
	}
	protected void initDatas(){
		Intent intent  = getIntent();
		// Overwrites the field's initial value; a missing extra leaves it null.
		weixinUrl = getIntent().getStringExtra("weixinUrl");
		platformName = getIntent().getStringExtra("platformName");
		// A name that matches none of the three platforms is shown as it is.
		String platformChinese = platformName;
		if(Wechat.NAME.equals(platformName)){
			platformChinese = getString(R.string.title_wechat);
		}else if(WechatMoments.NAME.equals(platformName)) {
			platformChinese = getString(R.string.title_wechat_moments);
		}else if(SinaWeibo.NAME.equals(platformName)){
			platformChinese = getString(R.string.title_sina_weibo);
		}
		title_textview.setText(getString(R.string.platform_title) + platformChinese);
		picPath = intent.getStringExtra("picPath");
		shareContent = intent.getStringExtra("shareContent");
		// setText fires the TextWatcher, so the counter is set from the starting text.
		sharecontent_edittext.setText(shareContent);
		initImageView();
		platform = ShareSDK.getPlatform(ShareEditActivity.this, platformName);
	}
	ProgressDialog dialog;
	/**
	 * Description:获取要分享的图片
	 */
	private void initImageView(){
		// The loader thread closes this dialog when it finishes.
		initDialog(getString(R.string.pic_loading));
		new Thread(){
			public void run() {
				if(picPath != null){
					// The prefix test covers both http and https URLs.
					if(picPath.startsWith("http")){
						File file = saveImageToSDCard(picPath);
						picPath = file.getPath();
					}
				}
				// Decodes twice: the first result is discarded, ImageUtils.resetOptions adjusts
				// the options using 384000, and only the second decode's bitmap is kept.
				BitmapFactory.Options opt = ImageUtils.getOptions();
				BitmapFactory.decodeFile(picPath, opt);
				ImageUtils.resetOptions(opt, 384000);
				bitmap = BitmapFactory.decodeFile(picPath, opt);
				// The ImageView must be updated on the UI thread.
				runOnUiThread(new Runnable() { public void run() { shareimageview.setImageBitmap(bitmap); } });
				close(dialog);
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Codes: 1 is success, 0 is error, 2 is cancel with the text in obj, and -1 starts the
		// share with the image path in obj.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				close(dialog);
				// Success on WeChat or WeChat Moments shows no toast.
				if(!Wechat.NAME.equals(platformName)
						&& !WechatMoments.NAME.equals(platformName))
					Toast.makeText(ShareEditActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				close(dialog);
				Toast.makeText(ShareEditActivity.this, R.string.share_fail, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// Posted by getSharePic, so share runs on the main thread.
				share((String) msg.obj);
				break;
			case 2:
				close(dialog);
				Toast.makeText(ShareEditActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Description:获取分享所需图片
	 */
	final void getSharePic() {
		// The dialog stays up until the handler or onResume closes it.
		initDialog(getString(R.string.share_loading));
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// The background step returns the current picPath without changing it.
				return picPath;
			}

			@Override
			protected void onPostExecute(String result) {
				// Routes through the handler rather than calling share directly.
				handler.obtainMessage(-1, result).sendToTarget();
				super.onPostExecute(result);
			}

		}.execute("");
	}

	/**
	 * 
	 * Description:分享回调和分享
	 */
	final void share(String imagePath) {
		// The text as edited on this page is what is shared.
		shareContent = sharecontent_edittext.getText().toString();
		// 分享监听设置
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// Each callback only posts a code to the handler, so all dialog and toast work
				// happens in handleMessage.
				handler.obtainMessage(0, "\u5206\u4eab\u5931\u8d25").sendToTarget();
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				handler.obtainMessage(1, "\u5206\u4eab\u6210\u529f").sendToTarget();
			}

			@Override
			public void onCancel(Platform plat, int action) {
				handler.obtainMessage(2, "\u53d6\u6d88\u5206\u4eab").sendToTarget();
			}
		});

		// WeChat sends a webpage share with the edited text as its title; Moments also sets text;
		// other platforms get plain text plus an image.
		if (Wechat.NAME.equals(platform.getName())) {
			isShareToWx = true;
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.url = weixinUrl;
			sp.title = shareContent;
			sp.imagePath = imagePath;
			platform.share(sp);
		} else if (WechatMoments.NAME.equals(platform.getName())) {
			isShareToWx = true;
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.url = weixinUrl;
			sp.title = shareContent;
            sp.text = shareContent;
			sp.imagePath = imagePath;
			platform.share(sp);
		} else {
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.text = shareContent;
			sp.imagePath = imagePath;
			platform.share(sp);
			isShareToWx = false;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// Returning from WeChat closes the share dialog here.
		if(isShareToWx){
			close(dialog);
		}
		super.onResume();
	}

	private void initDialog(String msg) {
		// Any earlier dialog is dismissed first, so only one is ever referenced.
		close(dialog);
		dialog = ProgressDialog.show(this, null, msg);
		// The back key can cancel the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}

	final void close(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	// 将图片作为文件保存
 	public File saveImageToSDCard(String url) {
 		String imgPath = PictrueUtils.FOLDER;
		File folder = new File(imgPath);
		if (!folder.exists()) {
			// Creates the folder and any missing parents before the file is written.
			folder.mkdirs();
		}
		// The timestamped name gives every call a new file.
		File image = new File(imgPath +"/"+ "thumb_" + System.currentTimeMillis() + ".jpg");
 		// 从缓存文件中获取
 		File cacheFile = ImageLoader.getInstance().getDiscCache().get(url);
		InputStream inputStream = null;
		try {
			if (cacheFile != null && cacheFile.exists()) {
				inputStream = new FileInputStream(cacheFile);
			} else {
				inputStream = new BaseImageDownloader(this).getStream(url, null);
			}
		} catch (Exception e) {
			// If opening the stream fails, nothing is copied, but the File is still returned.
			e.printStackTrace();
		}
		if (inputStream != null) {
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(image);
				IoUtils.copyStream(inputStream, outputStream, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed in finally, whether or not the copy succeeds.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return image;
	}

 	
}
