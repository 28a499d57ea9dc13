/*
 * Does startup loading only while MyApplication.isLoggedIn is false. The background step records
 * the server time offset and resolves the user's phone number into MyApplication.userId. Then, on
 * the UI thread, a channel-classification request is posted. A successful reply stores the
 * categories, sets isLoggedIn to true and runs the DoPostExecute callback. If the flag is already
 * true, no request is made and the callback runs at once. A failure shows a toast and leaves the
 * flag false, so a later run repeats the work.
 */
package com.torvenia.mobiletv.http;

import android.content.Context;
import android.os.AsyncTask;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.ChannelClassifyData.ChannelClassifyReq;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.TimeUtil;
import com.torvenia.mobiletv.util.md5.CryptoTools;
import com.torvenia.mobiletv.util.md5.MD5;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/*
 * 异步查询时间、用户手机号和直播频道分类
 */
public class ApplicationDataTask extends AsyncTask<Void, Void, Void> {

	/*
	 * 执行完查询线程后执行的方法
	 */
	public interface DoPostExecute {
		/**
		 * Runs only once categories are available: directly when already logged in, or after a
		 * successful reply, never after a failed one.
		 */
		void execute();
	}

	Context mContext;
	DoPostExecute execute;
	public ApplicationDataTask(Context c, DoPostExecute e) {
		this.mContext = c;
		this.execute = e;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!MyApplication.isLoggedIn) {
			MyApplication.timestamp = TimeUtil.getServerTimeOffset();
			// getUserPhone performs a synchronous GET, so it has to stay on this worker thread.
			getUserPhone();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Read again after the background step; only the success handler in queryLiveData sets it
		// to true.
		if (!MyApplication.isLoggedIn) {
			queryLiveData();
		} else {
			if(execute != null) {
				execute.execute();
			}
		}
	}
	
	/*
	 * 查询直播数据
	 */
	private void queryLiveData() {
		StringEntity params = null;
		try {
			params = new StringEntity("{\"flag\":\"querychannelclassify\",\"clientflag\":\"0\"}");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// If the entity could not be built, no request is sent and the callback never runs.
		if (params != null) {
			AsyncHttpClient client = new AsyncHttpClient();
			String url = "http://api.mobiletv.example/new/api/channel";
			client.post(mContext, url, params, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// The body is decoded with the platform default charset.
							String json = new String(responseBody);
							GsonParser<ChannelClassifyReq> gsonParser = new GsonParser<ChannelClassifyReq>(
									ChannelClassifyReq.class);
							ChannelClassifyReq mChannelReq = gsonParser
									.parse(json);
							// Any code other than HttpUrls.RETURN_CODE shows the server's errmsg
							// and leaves isLoggedIn unchanged.
							if (HttpUrls.RETURN_CODE.equals(mChannelReq.getCode())) {
								MyApplication.channelClassifies = mChannelReq.getData();
								MyApplication.isLoggedIn = true;
								if(execute != null) {
									execute.execute();
								}
							} else {
								String errMsg = mChannelReq.getErrmsg();
								FunctionUtil.showToast(mContext, errMsg);
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							String errMsg = mContext.getResources().getString(
									R.string.network_error);
							FunctionUtil.showToast(mContext, errMsg);
						}
					});
		}
	}

	/*
	 * 获取用户手机号
	 */
	private void getUserPhone() {

		// Seconds since the epoch; for example, 12,345,678 ms gives 12345. The same string goes
		// into both the query and the hashed text, so they match.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		// A new random uppercase UUID for each call, sent as Axon_key.
		String sessionId = UUID.randomUUID().toString().toUpperCase();

		StringBuffer sBuffer = new StringBuffer("http://msisdn.example/GetMsisdn")
				.append("?Axon_key=").append(sessionId);

		// response is the lowercase MD5 hex of the sp id, the timestamp and a fixed key, joined in
		// that order.
		String s = "YOUR_SPID" + time + "YOUR_SECRET";
		String response = MD5.md5(s).toLowerCase();

		sBuffer.append("&spid=YOUR_SPID")
				.append("&timestamp=").append(time).append("&response=")
				.append(response);

		queryUserPhone(sBuffer.toString());
	}

	/*
	 * 查询手机号数据请求
	 */
	private void queryUserPhone(String url) {

		try {
			NetGet netGet = new NetGet(url);
			// A failure here, in JSON parsing or in decryption, falls to the catch and leaves
			// userId empty.
			String s = netGet.doGetNoPass();
			JSONObject json = new JSONObject(s);

			if (json.has("retCode")
					&& json.getString("retCode").equals("0")) {

				CryptoTools cryptoTools = new CryptoTools();
				MyApplication.userId = cryptoTools.decrypt(json.getString("mob"));

				// Drops a leading 86, so 86 followed by eleven digits becomes just the eleven
				// digits.
				if (MyApplication.userId.startsWith("86")) {
					MyApplication.userId = MyApplication.userId.substring(2);
				}
			} else {
				// A missing retCode, or any value other than "0", also leaves userId empty.
				MyApplication.userId = "";
			}
		} catch (Exception ex) {
			MyApplication.userId = "";
		}
	}
}
