package com.torvenia.mobiletv.ui.setting.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class LoginActivity$LoginFragment$1 extends AsyncTask<Void, Void, Void> {

    final private LoginActivity$LoginFragment fragment;
    private final String account;
    private final String password;
    private String responseJson;
    private ProgressDialog progressDialog;

    LoginActivity$LoginFragment$1(LoginActivity$LoginFragment fragment, String str, String str2) {
        this.fragment = fragment;
        account = str;
        password = str2;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(this.fragment.activity, null, "正在登录");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(10);
        String urlString = "http://webservice.example/Transfer/TransferUserLogin.aspx";
        if (this.account.contains("@")) {
            params.add(new BasicNameValuePair("email", this.account));
        } else {
            params.add(new BasicNameValuePair("phone", this.account));
        }

        params.add(new BasicNameValuePair("password", this.password));

        try {
            responseJson = JSONProvider.getJSONDataHttp(urlString, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject responJO = new JSONObject(responseJson);
                String code = responJO.getString("code");
                if (code.equals("200")) {
                    JSONObject data = responJO.getJSONObject("data");
                    String uid = data.getString("uid");
                    String truename = data.getString("truename");
                    String email = data.getString("email");
                    String truenameAgain = data.getString("truename");
                    String phone = data.getString("phone");
                    String member = data.getString("member");
                    String address = data.getString("address");
                    String gender = data.getString("gender");
                    String head_pic = data.getString("head_pic");
                    String sourceId = data.getString("sourcid");
                    String createDate = data.getString("createdate");
                    String birthday = data.getString("birthday");
                    String signature = data.getString("signature");
                    String thumbnail = data.getString("thumbnail");
                    String identity = data.getString("identity");

                    SharedPreferencesUtil.put(this.fragment.activity, "uid", uid);
                    SharedPreferencesUtil.put(this.fragment.activity, "uname", truename);
                    SharedPreferencesUtil.put(this.fragment.activity, "headpic", head_pic);

                    FunctionUtil.showToast(this.fragment.activity, "登录成功");
                    if (this.fragment.loginType == 0) {
                        this.fragment.activity.setResult(Activity.RESULT_OK);
                    }
                    this.fragment.activity.finish();

                } else {
                    FunctionUtil.showToast(this.fragment.activity, "登录失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            FunctionUtil.showToast(this.fragment.activity, "登录失败");
        }
    }
}
