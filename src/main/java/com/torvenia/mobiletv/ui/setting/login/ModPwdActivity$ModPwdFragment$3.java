package com.torvenia.mobiletv.ui.setting.login;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.util.FunctionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class ModPwdActivity$ModPwdFragment$3 extends AsyncTask<Void, Void, String> {

    final private ModPwdActivity$ModPwdFragment fragment;


    ModPwdActivity$ModPwdFragment$3(ModPwdActivity$ModPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Void... voids) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(1);
        params.add(new BasicNameValuePair("phone", this.fragment.phoneInput.getText().toString().trim()));
        params.add(new BasicNameValuePair("newpassword", this.fragment.newPasswordInput.getText().toString().trim()));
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
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject responseJO = new JSONObject(responseJson);
                String code = responseJO.getString("code");
                if (code.equals("200")) {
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
