package com.torvenia.mobiletv.ui.setting.login;

import android.os.Bundle;

import com.torvenia.mobiletv.ui.BaseActivity;

public class ModPwdActivity extends BaseActivity {
    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("找回密码");
        replaceFragment(new ModPwdActivity$ModPwdFragment());
    }
}
