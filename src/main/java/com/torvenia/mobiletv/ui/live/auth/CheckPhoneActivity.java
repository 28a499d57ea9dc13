/*
 * Checks a phone number by text message. requestCode asks the SMS service for a code on a
 * background thread and stores the code from the reply in expectedCode. When the typed code equals
 * it, the number becomes MyApplication.userId and the activity returns RESULT_OK with checkresult
 * 1 to its caller. After each successful send, a countdown that ticks once a second keeps the send
 * button disabled for about 60 seconds.
 */
package com.torvenia.mobiletv.ui.live.auth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.util.FunctionUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CheckPhoneActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkphone);
		initViews();
	}

	protected void initViews() {
		phoneInput = (EditText) findViewById(R.id.editText_phone);
		codeInput = (EditText) findViewById(R.id.edittext_code);
		
		sendCodeButton = (Button) findViewById(R.id.button_code);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;
		case R.id.button_code:
			// Only emptiness is checked here; the number's format is not checked before sending.
			if ("".equals(phoneInput.getText().toString().trim())) {
				Toast.makeText(this, R.string.alertmsg_enterphone, Toast.LENGTH_SHORT).show();
			} else {
				requestCode();
			}
			break;

		case R.id.button_login:
			String checkCode = codeInput.getText().toString();
	
			if ("".equals(checkCode
					.trim())) {
				Toast.makeText(this, R.string.alertmsg_entercode, Toast.LENGTH_SHORT).show();
			} else {
				// A wrong code does nothing and the screen stays open. expectedCode is null until
				// a send succeeds, so no input matches before then.
				if (checkCode.equals(expectedCode)) {
					MyApplication.userId = phone;
					Intent dataIntent = new Intent(this, PlayerAuthActivity.class);
					dataIntent.putExtra("checkresult", 1);
					// The result has to be set before onBackPressed closes the activity, so that
					// PlayerAuthActivity receives it under request code 1111.
					setResult(Activity.RESULT_OK,dataIntent);
					onBackPressed();
				}
			}
			break;
		default:
			break;
		}
	}

	EditText phoneInput;
	private EditText codeInput;
	Button sendCodeButton;
	/**
	 * Set from the input each time a code is requested, and copied to userId when the check
	 * succeeds.
	 */
	String phone;
	String expectedCode;
	Handler handler = new Handler();

	/**
	 * Seconds left before sending is allowed again; set back to 60 once it reaches zero.
	 */
	int countdown = 60;

	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Each run lowers the count, shows it and posts itself again one second later. The run
			// that finds 0 restores the label and enables the button without posting again, which
			// ends the loop.
			if (countdown > 0) {
				countdown--;
				sendCodeButton.setText(countdown + "");
				handler.postDelayed(countdownTask, 1000);
			}else{
				countdown = 60;
				sendCodeButton.setText(R.string.login_sendcode);
				sendCodeButton.setEnabled(true);
			}
		}
	};

	@TargetApi(11)
	private void requestCode() {

		AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject result = null;
				String url;
				phone = phoneInput.getText().toString().trim();
				String phoneTrim = phoneInput.getText().toString().trim();
				// The signing input joins the trimmed number with fixed strings in a set order.
				// The signed token is sent as val, so changing any piece or their order changes
				// the token.
				String val = phoneTrim + "YOUR_SIGN_KEY" + "1" + "YOUR_SIGN_SALT" + "3"
						+ "2013";
				String token = FunctionUtil.sign(val);
				url = "http://interact.tv-service.example/SMSSend/SendCheckCode?phone="
						+ Uri.encode(phoneTrim) + "&type=3&platform=1" + "&val=" + token;
				try {
					// A network or parse failure leaves result null, and showResult then does
					// nothing.
					result = new JSONObject(JSONProvider.getJSONData(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				showResult(result);
			}

			protected void showResult(JSONObject result) {
				if (result != null) {
					try {
						// Success disables the button and starts the countdown at once; failure
						// enables the button again.
						if (result.getBoolean("success")) {
							sendCodeButton.setEnabled(false);
							handler.post(countdownTask);
							expectedCode = result.getString("code");
							Toast.makeText(getApplicationContext(), "请填写您刚收到的验证码", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
							sendCodeButton.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Up to API 12 plain execute is used. Newer versions run the task on the shared thread
		// pool, so it does not wait behind other tasks on the default serial executor.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			task.execute();
		} else {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

}
