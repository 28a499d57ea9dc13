package com.torvenia.mobiletv.ui.setting;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.setting.FeedbackData;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class FeedbackActivity$FeedbackFragment$SubmitResponseHandler extends AsyncHttpResponseHandler {
    final FeedbackActivity$FeedbackFragment fragment;

    FeedbackActivity$FeedbackFragment$SubmitResponseHandler(FeedbackActivity$FeedbackFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            byte[] body) {
        // The dialog is dismissed first on both paths, so it does not outlive the request.
        fragment.dismissProgress();
        String result = new String(body);
        GsonParser<FeedbackData> gsonParser =
                new GsonParser<FeedbackData>(FeedbackData.class);
        FeedbackData feedbackData = (FeedbackData)gsonParser.parse(result);
        String code = feedbackData.getCode();
        // Success means the string code "200" in the response body, not the HTTP status. Any other
        // code shows the server's errmsg.
        if ("200".equals(code)) {
            String message = "谢谢你的宝贵意见";
            FunctionUtil.showMessage(fragment.activity, message);
        } else {
            String message = feedbackData.getErrmsg();
            FunctionUtil.showMessage(fragment.activity, message);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] response, Throwable throwable) {
        // Network or HTTP failures show a generic hint instead of a server message.
        fragment.dismissProgress();
        String message =
                fragment.activity.getResources().getString(R.string.network_error_hint);
        FunctionUtil.showMessage(fragment.activity, message);
    }
}
