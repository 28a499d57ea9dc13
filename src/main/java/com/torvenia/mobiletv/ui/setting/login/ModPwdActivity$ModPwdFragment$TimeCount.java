package com.torvenia.mobiletv.ui.setting.login;

import android.os.CountDownTimer;

class ModPwdActivity$ModPwdFragment$TimeCount extends CountDownTimer {

    final private ModPwdActivity$ModPwdFragment fragment;


    public ModPwdActivity$ModPwdFragment$TimeCount(ModPwdActivity$ModPwdFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        this.fragment.getCodeButton.setText("重新获取验证");
        this.fragment.getCodeButton.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.fragment.getCodeButton.setClickable(false);
        this.fragment.getCodeButton.setText("(" + millisUntilFinished / 1000 + ")秒");
    }

}
