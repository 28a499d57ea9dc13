/*
 * Runs the registration screen: the activity sets its title and shows a RegisterFragment holding
 * phone, code, password and nickname fields. Tapping the code button validates the phone number,
 * starts a 60-second countdown that locks the button, and launches CheckCodeTask, which fills
 * verifyCode. Tapping register runs validateForm and then RegisterTask, which finishes the
 * activity on success. CheckCodeTask, RegisterTask and TimeCount read the fragment's
 * package-private fields directly, so those fields must be set by initViews before any click can
 * start them.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

public class RegisterActivity extends BaseActivity {

    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar("注册");

        replaceFragment(new RegisterFragment());
    }

    public static class RegisterFragment extends BaseFragment implements View.OnClickListener {

        /**
         * Package-private because CheckCodeTask and RegisterTask read these inputs directly.
         */
        EditText phoneInput;
        EditText passwordInput;
        EditText nicknameInput;

        Button codeButton;
        private EditText codeInput;

        private ImageView clearPhoneIcon;
        private ImageView clearPasswordIcon;

        /**
         * Null until CheckCodeTask gets a successful reply, so until then any code the user enters
         * fails the comparison in validateForm.
         */
        String verifyCode;

        private TextView submitButton;
        private TimeCount timer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.activity_register, null);
            initViews(view);
            return view;
        }

        private void initViews(View view) {

            // Runs 60000 ms in total and ticks every 1000 ms, so the button counts down whole
            // seconds for one minute and is enabled again in onFinish.
            timer = new TimeCount(this, 60000, 1000);

            phoneInput = (EditText) view.findViewById(R.id.phone_input);
            clearPhoneIcon = (ImageView) view.findViewById(R.id.clear_phone_icon);
            codeInput = (EditText) view.findViewById(R.id.code_input);
            codeButton = (Button) view.findViewById(R.id.code_button);

            passwordInput = (EditText) view.findViewById(R.id.password_input);
            clearPasswordIcon = (ImageView) view.findViewById(R.id.clear_password_icon);

            nicknameInput = (EditText) view.findViewById(R.id.nickname_input);

            submitButton = (TextView) view.findViewById(R.id.register_now_button);

            clearPhoneIcon.setOnClickListener(this);
            clearPasswordIcon.setOnClickListener(this);
            codeButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clear_phone_icon:
                    phoneInput.setText("");
                    break;
                case R.id.clear_password_icon:
                    passwordInput.setText("");
                    break;
                case R.id.code_button:
                    // The countdown starts before the request is sent, so the button stays locked
                    // for the minute even if the request fails.
                    if (validatePhone()) {
                        timer.start();
                        requestVerifyCode();
                    }
                    break;
                case R.id.register_now_button:
                    if (validateForm()) {
                        submitRegister();
                    }
                    break;
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void submitRegister() {
            RegisterTask task = new RegisterTask(this);
            // Up to API 12 plain execute() is used. Newer versions pass the thread pool explicitly
            // so the task runs in parallel instead of on the default serial executor.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        private boolean validatePhone() {
            boolean flag   = false;
            String  phone = phoneInput.getText().toString();

            // The empty check runs first, so isPhoneNumber only sees non-empty text. The text is
            // not trimmed, so surrounding spaces reach the format check.
            if (TextUtils.isEmpty(phone)) {
                FunctionUtil.showToast(activity, "手机号不能为空");
            } else if (!FunctionUtil.isPhoneNumber(phone)) {
                FunctionUtil.showToast(activity, "请输入正确的手机号码");
            } else {
                flag = true;
            }

            return flag;
        }

        private boolean validateForm() {
            boolean flag   = false;

            // Checks run in a fixed order and stop at the first failure, so each tap shows at most
            // one toast. For example, an empty code stops before the password is read.
            if (validatePhone()) {

                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    FunctionUtil.showToast(activity, "验证码不能为空");
                } else if(!code.equals(verifyCode)) {
                    FunctionUtil.showToast(activity, "验证码输入不正确");
                } else {

                    String password = passwordInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        FunctionUtil.showToast(activity, "密码不能为空");
                    } else if (password.length() < 6) {
                        FunctionUtil.showToast(activity, "密码长度6位以上");
                    } else {
                        String nickname = nicknameInput.getText().toString();
                        if (TextUtils.isEmpty(nickname)) {
                            FunctionUtil.showToast(activity, "昵称不能为空");
                        } else {
                            flag = true;
                        }
                    }
                }
            }

            return flag;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void requestVerifyCode() {
            CheckCodeTask task = new CheckCodeTask(this);
            // Same executor choice by API level as submitRegister.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                task.execute();
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Static, and holds an explicit fragment reference. It drives the code button's label and
         * whether the button can be clicked.
         */
        static class TimeCount extends CountDownTimer {

            final RegisterFragment fragment;

            public TimeCount(RegisterFragment fragment, long millisInFuture, long interval){
                super(millisInFuture, interval);
                this.fragment = fragment;
            }

            @Override
            public void onFinish() {
                fragment.codeButton.setText("重新获取验证");
                fragment.codeButton.setClickable(true);
            }
            @Override
            public void onTick(long millisUntilFinished) {
                // Set on every tick, not only the first, so the button stays unclickable for the
                // whole countdown.
                fragment.codeButton.setClickable(false);
                // Integer division truncates the remaining time: 45999 ms left shows as (45)秒.
                fragment.codeButton.setText("(" + millisUntilFinished / 1000	+ ")秒");
            }
        }

    }
}
