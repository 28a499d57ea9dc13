package com.torvenia.mobiletv.ui.setting.login;

import android.os.Bundle;

import com.torvenia.mobiletv.ui.BaseActivity;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("账号登录");

        Bundle bundle = getIntent().getBundleExtra("loginBundle");

        LoginActivity$LoginFragment loginFragment = new LoginActivity$LoginFragment();
        loginFragment.setArguments(bundle);


        replaceFragment(loginFragment);
    }
}
