package com.torvenia.mobiletv.ui.setting.login;

import android.os.AsyncTask;

import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.util.FunctionUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ModPwdActivity$ModPwdFragment$4 extends AsyncTask<Void, Void, JSONObject> {

    final private ModPwdActivity$ModPwdFragment fragment;


    ModPwdActivity$ModPwdFragment$4(ModPwdActivity$ModPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        String phoneNumber = this.fragment.phoneInput.getText().toString().trim();
        String checkCodeUrl = "http://sms-api.example/SMSSend/SendCheckCode?phone=" + phoneNumber + "&type=2&platform=1&val=" + FunctionUtil.encrypt(phoneNumber + "SIGN_KEY_PLACEHOLDER" + "1" + "SIGN_SECRET_PLACEHOLDER" + "2" + "2013");
        JSONObject result = null;
        try {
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
