/*
 * Password-recovery screen in which the user enters a phone number, requests an SMS code, then
 * types the code and a new password. Requesting a code validates the phone, starts a 60-second
 * countdown on the button and runs GetCodeTask, which stores the code from the JSON reply in the
 * fragment's verificationCode. Submitting runs validateResetForm, which compares the typed code
 * with that stored value and requires at least six password characters. ResetTask then posts the
 * phone and new password and finishes the activity on a success code. The tasks, timer and
 * listeners are static nested classes that keep a fragment reference and read or write its fields
 * through it.
 */
package com.torvenia.mobiletv.ui.setting.login;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModPwdActivity extends BaseActivity {
    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("找回密码");
        replaceFragment(new ModPwdFragment());
    }

    public static class ModPwdFragment extends BaseFragment {

        EditText phoneInput;
        Button getCodeButton;
        EditText newPasswordInput;
        private TextView submitButton;
        private EditText codeInput;
        /**
         * Null until a GetCodeTask succeeds. String.equals(null) is false, so before then no typed
         * code can pass validateResetForm.
         */
        String verificationCode;
        TimeCount countDownTimer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_forgot_passwordd, null);
            initViews(view);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Attached here, after onCreateView has run initViews, so both buttons are already
            // assigned.
            getCodeButton.setOnClickListener(new GetCodeClickListener(this));

            submitButton.setOnClickListener(new SubmitClickListener(this));
        }

        final void submit() {
            AsyncTask<Void, Void, String> resetTask = new ResetTask(this);
            resetTask.execute();
        }

        /**
         * Checks run in a fixed order and stop at the first failure, each with its own toast:
         * valid phone, code present, code matches, password present, length at least 6. For
         * example, "12345" fails on length and "123456" passes.
         */
        final boolean validateResetForm() {
            boolean flag = false;
            if (validatePhone()) {
                // The code is not trimmed, so a trailing space makes it differ from
                // verificationCode.
                String codeString = codeInput.getText().toString();

                if (TextUtils.isEmpty(codeString)) {
                    FunctionUtil.showToast(activity, "验证码不能为空");
                } else {
                    if (!codeString.equals(verificationCode)) {
                        FunctionUtil.showToast(activity, "验证码输入不正确");
                    } else {
                        String newPasswordStr = newPasswordInput.getText().toString();
                        if (TextUtils.isEmpty(newPasswordStr)) {
                            FunctionUtil.showToast(activity, "密码不能为空");
                        } else if (newPasswordStr.length() < 6) {
                            FunctionUtil.showToast(activity, "密码长度6位以上");
                        } else {
                            //检查通过
                            flag = true;
                        }
                    }
                }
            }
            return flag;
        }

        /**
         * Rejects empty text first, then anything FunctionUtil.isMobileNumber rejects. This check
         * reads the untrimmed text, while the tasks send the trimmed value.
         */
        final boolean validatePhone() {
            boolean flag = false;
            String phoneString = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phoneString)) {
                FunctionUtil.showToast(activity, "手机号不能为空");
            } else if (!FunctionUtil.isMobileNumber(phoneString)) {
                FunctionUtil.showToast(activity, "请输入正确的手机号码");
            } else {
                flag = true;
            }
            return flag;
        }

        private void initViews(View view) {
            // 60 * 1000 ms in total with 1000 ms ticks gives a 60-second countdown. One timer is
            // created per view and is reused by every code request.
            countDownTimer = new TimeCount(this, 60 * 1000, 1000);
            phoneInput = (EditText) view.findViewById(R.id.phoneInput);
            codeInput = (EditText) view.findViewById(R.id.codeInput);
            getCodeButton = (Button) view.findViewById(R.id.getCodeButton);
            newPasswordInput = (EditText) view.findViewById(R.id.newPasswordInput);
            submitButton = (TextView) view.findViewById(R.id.submitButton);
        }



        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        final void sendCheckCode() {
            AsyncTask<Void, Void, JSONObject> checkCodeTask = new GetCodeTask(this);

            // At or below HONEYCOMB_MR1 plain execute() is called. Above it, THREAD_POOL_EXECUTOR
            // is used so the request does not wait behind other AsyncTasks on the default serial
            // executor.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                checkCodeTask.execute();
            } else {
                checkCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        static class ResetTask extends AsyncTask<Void, Void, String> {

            final private ModPwdFragment fragment;


            ResetTask(ModPwdFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            protected String doInBackground(Void... voids) {
                // The capacity is only an initial size; the list grows to hold both parameters.
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("phone", this.fragment.phoneInput.getText().toString().trim()));
                params.add(new BasicNameValuePair("newpassword", this.fragment.newPasswordInput.getText().toString().trim()));
                // Stays null if the request throws, and onPostExecute treats null as a failure.
                String responseString = null;
                try {
                    responseString = JSONProvider.getJSONDataHttp("http://webservice.example/Transfer/TransferForgotPass.aspx", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseString;
            }

            @Override
            protected void onPostExecute(String responseJson) {
                // A null or empty reply, unparseable JSON, or a code other than RETURN_CODE all
                // show the same failure toast; only a matching code finishes the activity.
                if (!TextUtils.isEmpty(responseJson)) {
                    try {
                        JSONObject responseJO = new JSONObject(responseJson);
                        String code = responseJO.getString("code");
                        if (code.equals(HttpUrls.RETURN_CODE)) {
                            FunctionUtil.showToast(this.fragment.activity, "修改成功,请使用新密码重新登录");
                            this.fragment.activity.finish();
                        } else {
                            FunctionUtil.showToast(this.fragment.activity, "修改失败");
                        }

                    } catch (JSONException e) {
                        FunctionUtil.showToast(this.fragment.activity, "修改失败");
                        e.printStackTrace();
                    }
                } else {
                    FunctionUtil.showToast(this.fragment.activity, "修改失败");
                }
            }
        }

        static class GetCodeTask extends AsyncTask<Void, Void, JSONObject> {

            final private ModPwdFragment fragment;


            GetCodeTask(ModPwdFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                String phoneNumber = this.fragment.phoneInput.getText().toString().trim();
                // Sends the trimmed phone with fixed type=2 and platform=1. The val value is
                // FunctionUtil.encrypt applied to the phone joined with fixed strings, so it
                // changes with the number.
                String checkCodeUrl = "http://sms-api.example/SMSSend/SendCheckCode?phone=" + phoneNumber + "&type=2&platform=1&val=" + FunctionUtil.encrypt(phoneNumber + "SIGN_KEY_PLACEHOLDER" + "1" + "SIGN_SECRET_PLACEHOLDER" + "2" + "2013");
                JSONObject result = null;
                try {
                    // Any exception, whether from the network or from JSON parsing, leaves result
                    // null, and onPostExecute then shows no message.
                    result = new JSONObject(JSONProvider.getJSONData(checkCodeUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    try {
                        // "success" must be a boolean key; if it is missing the JSONException is
                        // only logged. On success the code is kept in the fragment for
                        // validateResetForm to compare against.
                        if (result.getBoolean("success")) {
                            this.fragment.verificationCode = result.getString("code");
                            FunctionUtil.showToast(this.fragment.activity, "请填写您刚收到的验证码");
                        } else {
                            FunctionUtil.showToast(this.fragment.activity, "获取验证码失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        static class GetCodeClickListener implements View.OnClickListener {

            final private ModPwdFragment fragment;


            GetCodeClickListener(ModPwdFragment fragment) {
                this.fragment = fragment;
            }


            @Override
            public void onClick(View view) {
                // The countdown starts before the request is sent and keeps running whether or not
                // the code arrives.
                if (this.fragment.validatePhone()) {
                    this.fragment.countDownTimer.start();
                    this.fragment.sendCheckCode();
                }
            }
        }

        static class TimeCount extends CountDownTimer {

            final private ModPwdFragment fragment;


            public TimeCount(ModPwdFragment fragment, long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
                this.fragment = fragment;
            }

            @Override
            public void onFinish() {
                // Re-enables the button once the 60 seconds run out, so a new code can be
                // requested.
                this.fragment.getCodeButton.setText("重新获取验证");
                this.fragment.getCodeButton.setClickable(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // On each tick, about once a second, the button is disabled and shows the whole
                // seconds left. Integer division floors the value, so 59400 ms shows "(59)秒".
                this.fragment.getCodeButton.setClickable(false);
                this.fragment.getCodeButton.setText("(" + millisUntilFinished / 1000 + ")秒");
            }

        }

        static class SubmitClickListener implements View.OnClickListener {

            final private ModPwdFragment fragment;


            SubmitClickListener(ModPwdFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onClick(View view) {
                // The reset request is sent only when every check in validateResetForm passes;
                // otherwise its toast explains the first failed check.
                if (this.fragment.validateResetForm()) {
                    this.fragment.submit();
                }
            }
        }
    }
}
