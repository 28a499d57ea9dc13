package com.torvenia.mobiletv.ui.setting.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;

public class LoginActivity$LoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView clearAccountButton;
    private TextView registerText;
    private TextView forgotPasswordText;
    private TextView loginButton;
    private ImageView clearPasswordButton;
    int loginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginType = bundle.getInt("type", 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_login, null);
        initViews(rootView);
        setListeners();
        return rootView;
    }

    private void initViews(View root) {
        accountInput = (EditText) root.findViewById(R.id.accountInput);
        clearAccountButton = (ImageView) root.findViewById(R.id.clearAccountButton);
        passwordInput = (EditText) root.findViewById(R.id.passwordInput);
        clearPasswordButton = (ImageView) root.findViewById(R.id.clearPasswordButton);
        registerText = (TextView) root.findViewById(R.id.registerText);
        forgotPasswordText = (TextView) root.findViewById(R.id.forgotPasswordText);
        loginButton = (TextView) root.findViewById(R.id.loginButton);
    }

    private void setListeners() {
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clearAccountButton:
                accountInput.setText("");
                break;
            case R.id.clearPasswordButton:
                passwordInput.setText("");
                break;
            case R.id.forgotPasswordText:
                FunctionUtil.startActivity(activity, ModPwdActivity.class);
                break;
            case R.id.registerText:
                FunctionUtil.startActivity(activity, RegisterActivity.class);
                break;
            case R.id.loginButton:
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (validateInput(account, password)) {
                    login(account, password);
                }
                break;
            default:
                break;
        }

    }

    private boolean validateInput(String account, String password) {
        boolean flag = false;

        if (TextUtils.isEmpty(account)) {
            FunctionUtil.showToast(activity, "用户名不能为空");
        } else if (TextUtils.isEmpty(password)) {
            FunctionUtil.showToast(activity, "密码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    private void login(String account, String password) {
        new LoginActivity$LoginFragment$1(this, account, password).execute(new Void[0]);
    }
}
