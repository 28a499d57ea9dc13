/*
 * Posts the registration form in the background and reports the result on the UI thread. register
 * reads phone, password and nickname from the fragment, adds fixed fields, and returns the raw
 * response text, or null if the request throws. handleRegisterResult parses that text, shows a
 * toast and finishes the activity when the returned code is 200.
 */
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

class RegisterTask extends AsyncTask<Void, Void, String> {

    final RegisterActivity.RegisterFragment fragment;

    RegisterTask(RegisterActivity.RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected String doInBackground(Void... params) {
        return register(params);
    }

    protected String register(Void... params) {
        String phone = fragment.phoneInput.getText().toString();
        String password = fragment.passwordInput.getText().toString();
        String nickname = fragment.nicknameInput.getText().toString();

        String url = "http://webservice.example/Transfer/TransferRegister.aspx";
        // The capacity of 10 only preallocates space; seven pairs are added.
        List<NameValuePair> list = new ArrayList<NameValuePair>(10);
        list.add(new BasicNameValuePair("phone", phone));
        list.add(new BasicNameValuePair("password", password));
        list.add(new BasicNameValuePair("name", nickname));
        // The nickname is sent under both the name and truename keys.
        list.add(new BasicNameValuePair("truename", nickname));
        list.add(new BasicNameValuePair("is_you", "1"));
        list.add(new BasicNameValuePair("type", "1"));
        list.add(new BasicNameValuePair("sourcid", "52"));

        // Stays null when the request throws, and handleRegisterResult turns that into the failure
        // toast.
        String result = null;

        try {
            result = JSONProvider.getJSONDataHttp(url, list);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        handleRegisterResult(result);
    }

    protected void handleRegisterResult(String result) {
        // Null and empty responses both go to the failure branch at the end.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                if (code == 200) {
                    FunctionUtil.showToast(fragment.activity, "注册成功");
                    fragment.activity.finish();
                } else {
                    // Any code other than 200 shows the user-exists toast. If the msg field is
                    // missing, getString throws first and no toast appears.
                    String text = json.getString("msg");
                    FunctionUtil.showToast(fragment.activity, "用户已存在");
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing code field ends here without any toast.
                e.printStackTrace();
            }
        } else {
            FunctionUtil.showToast(fragment.activity, "注册失败");
        }
    }

}
