package com.torvenia.mobiletv.ui.setting.login;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

import org.json.JSONObject;

public class ModPwdActivity$ModPwdFragment extends BaseFragment {

    EditText phoneInput;
    Button getCodeButton;
    EditText newPasswordInput;
    private TextView submitButton;
    private EditText codeInput;
    String verificationCode;
    ModPwdActivity$ModPwdFragment$TimeCount countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_forgot_passwordd, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getCodeButton.setOnClickListener(new ModPwdActivity$ModPwdFragment$1(this));

        submitButton.setOnClickListener(new ModPwdActivity$ModPwdFragment$2(this));
    }

    final void submit() {
        AsyncTask<Void, Void, String> resetTask = new ModPwdActivity$ModPwdFragment$3(this);
        resetTask.execute();
    }

    final boolean validateResetForm() {
        boolean flag = false;
        if (validatePhone()) {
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
        countDownTimer = new ModPwdActivity$ModPwdFragment$TimeCount(this, 60 * 1000, 1000);
        phoneInput = (EditText) view.findViewById(R.id.phoneInput);
        codeInput = (EditText) view.findViewById(R.id.codeInput);
        getCodeButton = (Button) view.findViewById(R.id.getCodeButton);
        newPasswordInput = (EditText) view.findViewById(R.id.newPasswordInput);
        submitButton = (TextView) view.findViewById(R.id.submitButton);
    }



    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void sendCheckCode() {
        AsyncTask<Void, Void, JSONObject> checkCodeTask = new ModPwdActivity$ModPwdFragment$4(this);

        if (Build.VERSION.SDK_INT <= 12) {
            checkCodeTask.execute();
        } else {
            checkCodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
