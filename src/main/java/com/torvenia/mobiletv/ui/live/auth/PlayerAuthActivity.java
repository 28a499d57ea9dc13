/*
 * Shows ordering information for a content item. The video type, content id and channel name come
 * from the intent. loadData fetches ordering text in the background through LiveJsonUtil, fills
 * two lists with it and keeps the first web, SMS and phone entries for the order buttons. Tapping
 * the verify layout opens CheckPhoneActivity with request code 1111; a successful result hides the
 * verify layout and shows the login prompt. SMS and phone orders open the system messaging and
 * dialer apps.
 */
package com.torvenia.mobiletv.ui.live.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.live.util.LiveJsonUrl;
import com.torvenia.mobiletv.ui.live.util.LiveJsonUtil;
import com.torvenia.mobiletv.view.MyListView;

public class PlayerAuthActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teletext);
		// videotype is 1 when the extra is absent; the type and contentId both go into the request
		// body.
		videoType = getIntent().getIntExtra("videotype", 1);
		contentId = getIntent().getStringExtra("contentid");
		channelName = getIntent().getStringExtra("mFromChannelname");
		// initViews has to run first, because bindListeners and setupViews use the views it finds.
		// setupViews also starts the load.
		initViews();
		bindListeners();
		setupViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.imageView_back);
		titleView = (TextView) findViewById(R.id.textView_title);
		verifyLayout = (LinearLayout) findViewById(R.id.layout_verify);
		loginPromptLayout = (LinearLayout) findViewById(R.id.layout_prompt);
		primaryList = (MyListView) findViewById(R.id.listView_primary);
		primaryList.setDividerHeight(0);
		secondaryList = (MyListView) findViewById(R.id.listView_secondary);
		secondaryList.setDividerHeight(0);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private ImageView backButton;
	private MyListView primaryList;
	private MyListView secondaryList;
	PlayerAuthAdapter primaryAdapter;
	PlayerAuthAdapter secondaryAdapter;
	ProgressBar loadingBar;

	private TextView titleView;
	private LinearLayout loginPromptLayout;
	private LinearLayout verifyLayout;
	private String channelName;
	int videoType;
	String contentId;
	/**
	 * Set on the worker thread and read on the UI thread after onPostExecute. It stays null until
	 * then, and also when fetchPlayerAuth returns null.
	 */
	PlayerAuthModel authData;
	/**
	 * Content of the first play item, passed to OnlineBookActivity. While it is null the web order
	 * button does nothing.
	 */
	String bookUrl = null;

	private void setupViews() {
		titleView.setText(channelName);
		primaryAdapter = new PlayerAuthAdapter(this);
		primaryList.setAdapter(primaryAdapter);
		secondaryAdapter = new PlayerAuthAdapter(this);
		secondaryList.setAdapter(secondaryAdapter);
		loadingBar.setVisibility(View.VISIBLE);
		loadData();
	}

	/**
	 * 获取运营文案信息
	 */
	private void loadData() {
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... params) {
				// The body is the LiveJsonUrl prefix, then the type and contentId, then the
				// suffix. With type 2 and id c1, the middle reads ,"type":"2","contentId":"c1 and
				// jsonSuffix follows.
				String strBuilder = LiveJsonUrl.orderQueryPrefix + ","
						+ "\"type\":\"" + videoType + "\",\"contentId\":\""
						+ contentId + LiveJsonUrl.jsonSuffix;
				authData = LiveJsonUtil.getInstance().fetchPlayerAuth(
						"http://prog.tv-service.example/portal/new/api/system", strBuilder);
				// The returned string is null; the outcome reaches onPostExecute through the
				// authData field.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingBar.setVisibility(View.GONE);
				// A null model leaves both lists empty and bookUrl null, so the web, SMS and phone
				// order buttons do nothing.
				if (authData != null) {
					primaryAdapter.setModels(authData.primaryItems);
					primaryAdapter.notifyDataSetChanged();
					secondaryAdapter.setModels(authData.secondaryItems);
					secondaryAdapter.notifyDataSetChanged();
					if(authData.playItems!=null && !authData.playItems.isEmpty()){
						bookUrl = authData.playItems.get(0).getContent();
					}
				}
				super.onPostExecute(result);
			}

		}.execute("");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Tapping the login prompt also closes the screen, as the back arrow does.
		case R.id.layout_prompt:
		case R.id.imageView_back:
			finish();
			break;
		case R.id.layout_verify:
			intent = new Intent(this, CheckPhoneActivity.class);
			// 1111 has to match the case in onActivityResult.
			startActivityForResult(intent, 1111);
			break;
		case R.id.button_teletext:// 图文订购
			if(bookUrl!=null){
				intent = new Intent(this, OnlineBookActivity.class);
				intent.putExtra("url", bookUrl);
				startActivity(intent);
			}
			break;
		case R.id.button_sms:					// 短信订购
			if (authData != null) {
				if (authData.smsItems != null && !authData.smsItems.isEmpty()) {
					String sontent = authData.smsItems.get(0).getContent();
					if (sontent != null) {
						// The first SMS item's content holds a number and a message separated by
						// "|". For example, 123|ABC gives the number 123 and the body ABC. Content
						// without "|" is ignored, and so is anything after the second part.
						String[] sontents = sontent.split("\\|");
						if (1 < sontents.length) {
							sendSms(sontents[0], sontents[1]);
						}
					}
				}
			}
			break;
		case R.id.button_phone:					// 人工 电话订购
			if (authData != null) {
				if (authData.phoneItems != null && !authData.phoneItems.isEmpty()) {
					String content = authData.phoneItems.get(0).getContent();
					if(content!=null){
						// The phone item's content is used as the number exactly as it is.
						dialPhone(content);
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; if the check is cancelled, the layouts stay as they are.
		if (resultCode == Activity.RESULT_OK) {
			
			switch (requestCode) {
			case 1111:
				if (data != null) {
					int result = data.getIntExtra("checkresult", 0);
					if (1 == result) {
						loginPromptLayout.setVisibility(View.VISIBLE);
						verifyLayout.setVisibility(View.GONE);
					}
				}
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 发送短信
	 */
	private void sendSms(String phoneNum, String content) {
		// smsto: with ACTION_SENDTO opens a messaging app with the number and sms_body filled in;
		// the user still has to send it.
		Uri uri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	private void dialPhone(String phoneNum) {
		Intent intent = new Intent();
		// ACTION_DIAL only fills in the dialer; the user places the call.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		startActivity(intent);
	}

}
