/*
 * Requests an SMS verification code for the phone number typed into the register fragment, then
 * stores the code the server returns in the fragment's verifyCode field. The fragment later
 * compares that field with what the user enters. The request runs in doInBackground, and
 * onPostExecute hands the parsed reply to handleCheckCodeResult on the UI thread.
 */
package com.torvenia.mobiletv.ui.setting.login;

import android.os.AsyncTask;

import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.util.FunctionUtil;

import org.json.JSONException;
import org.json.JSONObject;

class CheckCodeTask extends AsyncTask<Void, Void, JSONObject> {

    final RegisterActivity.RegisterFragment fragment;

    CheckCodeTask(RegisterActivity.RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return requestCheckCode(params);
    }

    protected JSONObject requestCheckCode(Void... params) {

        // The number is trimmed here before it is sent, while validatePhone checks the text as
        // typed.
        String phone = fragment.phoneInput.getText().toString().trim();
        String url = "http://interact-api.example/SMSSend/SendCheckCode?phone="
                + phone
                + "&type=1&platform=1&val="
                + FunctionUtil.encrypt(phone + "<SALT_PART_1>" + 1 + "<SALT_PART_2>" + "1" + "2013");

        // Stays null when the request or the JSON parsing throws, and handleCheckCodeResult then
        // does nothing.
        JSONObject json = null;
        try {
            String result = JSONProvider.getJSONData(url);
            json = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        handleCheckCodeResult(result);
    }

    protected void handleCheckCodeResult(JSONObject json) {
        // A null reply shows no toast. A reply missing "success" or "code" throws JSONException,
        // which is only logged, and verifyCode keeps its old value.
        if (json != null) {
            try {
                boolean success = json.getBoolean("success");
                if (success) {
                    fragment.verifyCode = json.getString("code");
                    FunctionUtil.showToast(fragment.activity, "请填写您刚收到的验证码");
                } else {
                    FunctionUtil.showToast(fragment.activity, "获取验证码失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
