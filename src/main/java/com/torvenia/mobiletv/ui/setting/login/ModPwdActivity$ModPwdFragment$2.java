package com.torvenia.mobiletv.ui.setting.login;

import android.view.View;

class ModPwdActivity$ModPwdFragment$2 implements View.OnClickListener {

    final private ModPwdActivity$ModPwdFragment fragment;


    ModPwdActivity$ModPwdFragment$2(ModPwdActivity$ModPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.validateResetForm()) {
            this.fragment.submit();
        }
    }
}
