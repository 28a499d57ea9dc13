package com.torvenia.mobiletv.ui.setting;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

class FeedbackActivity$FeedbackFragment$SubmitClickListener implements View.OnClickListener {
    final FeedbackActivity$FeedbackFragment fragment;

    FeedbackActivity$FeedbackFragment$SubmitClickListener(FeedbackActivity$FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // uid falls back to an empty string when none is stored, and feedback is still sent.
        String userId = (String)SharedPreferencesUtil.get(fragment.activity, "uid", "");
        String problem =
                fragment.feedbackInput.getText().toString();
        // Empty input only shows a hint. The dialog is created just before submitting so the
        // response handler has one to dismiss.
        if (TextUtils.isEmpty(problem)) {
                String message = "请填写反馈意见";
                FunctionUtil.showMessage(fragment.activity, message);
        } else {
            fragment.progressDialog =
                    ProgressDialog.show(fragment.activity, null, "提交反馈中");
            fragment.submitFeedback(userId, problem);
        }
    }
}
