/*
 * Shows a feedback screen in the activity's base panel and posts the user's text, with device
 * details, to a feedback endpoint. When its view is created, FeedbackFragment fills three labels
 * with the model, the OS release and the network type. A tap on submit checks the input, opens a
 * progress dialog and calls submitFeedback, which builds a JSON body from the labels' displayed
 * text. SubmitResponseHandler closes that dialog on success or failure, then shows a thanks
 * message, the server's error text or a network error. The progressDialog field links the click to
 * the response.
 */
package com.torvenia.mobiletv.ui.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.setting.FeedbackData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * 用户意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar("意见反馈");
		// fragmentManager and base_panel come from BaseActivity. replace puts a new fragment into
		// that panel each time onCreate runs.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FeedbackFragment feedbackFragment = new FeedbackFragment();
		transaction.replace(R.id.base_panel, feedbackFragment);
		transaction.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	public static class FeedbackFragment extends BaseFragment{
	    EditText feedbackInput;
	    private TextView modelText, systemText, networkText;
	    private Button submitButton;
	    /**
	     * Set by SubmitClickListener and cleared by dismissProgress, so it is non-null only while
	     * a submission waits for its response.
	     */
	    ProgressDialog progressDialog;
	    /**
	     * Called to have the fragment instantiate its user interface view. This
	     * is optional, and non-graphical fragments can return null (which is the
	     * default implementation). This will be called between
	     * onCreate(Bundle) and onActivityCreated(Bundle).
	     * 
	     * <p>
	     * If you return a View from here, you will later be called in
	     * onDestroyView() when the view is being released.
	     * 
	     * @param inflater The LayoutInflater object that can be used to inflate
	     * any views in the fragment,
	     * @param container If non-null, this is the parent view that the
	     * fragment's UI should be attached to. The fragment should not add the
	     * view itself, but this can be used to generate the LayoutParams of the
	     * view.
	     * @param savedInstanceState If non-null, this fragment is being
	     * re-constructed from a previous saved state as given here.
	     * 
	     * @return Return the View for the fragment's UI, or null.
	     */
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Inflated with attachToRoot false, so the fragment manager adds the view to the
	        // container, not this call.
	        View contentView = inflater.inflate(R.layout.fragment_feedback, container, false);
	        this.initViews(contentView);
	        return contentView;
	    }
	    private void initViews(View contentView) {
	        this.feedbackInput =
	                (EditText)contentView.findViewById(R.id.feedback_input);
	        this.modelText =
	                (TextView)contentView.findViewById(R.id.feedback_model_text);
	        this.systemText =
	                (TextView)contentView.findViewById(R.id.feedback_system_text);
	        this.networkText =
	                (TextView)contentView.findViewById(R.id.feedback_network_text);
	        this.submitButton =
	                (Button)contentView.findViewById(R.id.feedback_submit);
	        // Each label is a resource format string with one value filled in, such as Build.MODEL
	        // for the model label.
	        String model =
	                String.format(this.getResources().getString(
	                        R.string.feedback_model), Build.MODEL);
	        String system =
	                String.format(this.getResources().getString(
	                        R.string.feedback_system),
	                        android.os.Build.VERSION.RELEASE);
	        String network =
	                String.format(this.getResources().getString(
	                        R.string.feedback_network), this.getNetworkType());
	        this.modelText.setText(model);
	        this.systemText.setText(system);
	        this.networkText.setText(network);

	        this.submitButton.setOnClickListener(new SubmitClickListener(
	                this));
	    }

	    void submitFeedback(String userId, String problem) {
	        // The labels' text is read back exactly as shown, so any wording from the format
	        // strings becomes part of the model, system and network fields.
	        String model = this.modelText.getText().toString();
	        String system = this.systemText.getText().toString();
	        String network = this.networkText.getText().toString();
	        ByteArrayEntity byteArrayEntity = null;
	        try {
	            // The template has the fixed flag addUserProblem and type 1. Its five %n$s slots
	            // are filled in order with user id, problem text, model, system and network.
	            String problemInfo =
	                    "{\"flag\":\"addUserProblem\",\"userId\":\"%1$s\",\"type\":\"1\",\"content\":\"%2$s\",\"model\":\"%3$s\",\"system\":\"%4$s\",\"network\":\"%5$s\"}";
	            // Each value goes through escapeJson first, so quotes, backslashes or newlines in
	            // the user's text cannot end a JSON string early.
	            String problemData =
	                    String.format(problemInfo, escapeJson(userId), escapeJson(problem),
	                            escapeJson(model), escapeJson(system), escapeJson(network));
	            // Every Java platform must support UTF-8, so the catch below is not expected to
	            // run.
	            byte[] postData = problemData.getBytes("utf-8");
	            byteArrayEntity = new ByteArrayEntity(postData);
	        }
	        catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        String urlPath = "http://api.mobiletv.example/new/api/userproblem";
	        // The request runs asynchronously. Its result arrives only through
	        // SubmitResponseHandler, which also closes the progress dialog.
	        this.httpClient.post(
	                this.activity,
	                urlPath,
	                byteArrayEntity,
	                "application/json",
	                new SubmitResponseHandler(this));
	    }

	    // 转义后可安全放入JSON字符串值中
	    private static String escapeJson(String value) {
	        // quote wraps the value in double quotes and escapes special characters, and the
	        // substring drops the first and last character. For example, say "hi" is quoted as
	        // "say \"hi\"" and becomes say \"hi\", ready to sit inside the template's own quotes.
	        String quoted = JSONObject.quote(value);
	        return quoted.substring(1, quoted.length() - 1);
	    }

	    final void dismissProgress() {
	        // The null check and the reset to null make any second call do nothing, so both
	        // response callbacks can call it without tracking state.
	        if (this.progressDialog != null) {
	            this.progressDialog.dismiss();
	            this.progressDialog = null;
	        }
	    }

	    /**
	     * Returns "WIFI" for TYPE_WIFI and a carrier label chosen by subtype for TYPE_MOBILE. Any other type, or no active network, gives an empty string.
	     */
	    private String getNetworkType() {
	        String networkType = "";
	        ConnectivityManager manager =
	                (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo info = manager.getActiveNetworkInfo();
	        if (null != info) {
	            int type = info.getType();
	            if (type == ConnectivityManager.TYPE_WIFI) {
	                networkType = "WIFI";
	            } else {
	                if (type != ConnectivityManager.TYPE_MOBILE) return networkType;
	                // EVDO_0 and EVDO_A both give 电信3G, and HSDPA to HSPA give 联通3G. 1xRTT and any
	                // unlisted subtype leave the string empty.
	                switch (info.getSubtype()) {
	                    case TelephonyManager.NETWORK_TYPE_GPRS: {
	                        networkType = "移动2G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_EDGE: {
	                        networkType = "联通2G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_UMTS: {
	                        networkType = "联通3G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_CDMA: {
	                        networkType = "电信2G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_EVDO_0: {
	                        networkType = "电信3G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_EVDO_A: {
	                        networkType = "电信3G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_1xRTT: {
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_HSDPA: {
	                        networkType = "联通3G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_HSUPA: {
	                        networkType = "联通3G";
	                        break;
	                    }
	                    case TelephonyManager.NETWORK_TYPE_HSPA: {
	                        networkType = "联通3G";
	                    }
	                }
	            }
	        }
	        return networkType;
	    }

	    static class SubmitResponseHandler extends AsyncHttpResponseHandler {
	        final FeedbackFragment fragment;

	        SubmitResponseHandler(FeedbackFragment fragment) {
	            super();
	            this.fragment = fragment;
	        }

	        @Override
	        public void onSuccess(int statusCode, Header[] headers,
	                byte[] body) {
	            // Dismissed first, so the dialog closes even if parsing the body below throws.
	            fragment.dismissProgress();
	            // new String(body) decodes the body with the platform's default charset.
	            String result = new String(body);
	            GsonParser<FeedbackData> gsonParser =
	                    new GsonParser<FeedbackData>(FeedbackData.class);
	            FeedbackData feedbackData = gsonParser.parse(result);
	            String code = feedbackData.getCode();
	            // The constant is on the left, so a null code goes to the else branch and shows
	            // the server's errmsg.
	            if (HttpUrls.RETURN_CODE.equals(code)) {
	                FunctionUtil.showMessage(fragment.activity, "谢谢你的宝贵意见");
	            } else {
	                FunctionUtil.showMessage(fragment.activity, feedbackData.getErrmsg());
	            }
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers,
	                byte[] response, Throwable throwable) {
	            // Any failed request, such as a non-2xx status or no connection, only closes the
	            // dialog and shows the generic network error hint.
	            fragment.dismissProgress();
	            FunctionUtil.showMessage(fragment.activity,
	                    fragment.activity.getResources().getString(R.string.network_error_hint));
	        }
	    }

	    static class SubmitClickListener implements View.OnClickListener {
	        final FeedbackFragment fragment;

	        SubmitClickListener(FeedbackFragment fragment) {
	            this.fragment = fragment;
	        }

	        @Override
	        public void onClick(View view) {
	            // A missing uid falls back to the empty string, which is still sent as the userId.
	            String userId = (String)SharedPreferencesUtil.get(fragment.activity, "uid", "");
	            String problem =
	                    fragment.feedbackInput.getText().toString();
	            // Empty input only shows a prompt; no dialog opens and no request is sent.
	            if (TextUtils.isEmpty(problem)) {
	                    FunctionUtil.showMessage(fragment.activity, "请填写反馈意见");
	            } else {
	                // The dialog is shown and stored before submitFeedback, so the response
	                // handler has a dialog to dismiss. This form of show makes it non-cancelable,
	                // so it stays until a response arrives.
	                fragment.progressDialog =
	                        ProgressDialog.show(fragment.activity, null, "提交反馈中");
	                fragment.submitFeedback(userId, problem);
	            }
	        }
	    }
	}
}
