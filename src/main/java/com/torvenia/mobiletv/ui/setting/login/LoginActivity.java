/*
 * Hosts a login form inside a fragment. The activity hands its intent's "loginBundle" extra to
 * LoginFragment as arguments, and the fragment reads an int "type" from them. The login button
 * trims both fields, checks that neither is empty, then runs LoginTask. LoginTask shows a progress
 * dialog, posts the account as an email or phone parameter with the password, and parses the JSON
 * reply on the UI thread. On a success code it stores the user id, name and head picture in shared
 * preferences and finishes the activity, setting RESULT_OK only when the type is 0.
 */
package com.torvenia.mobiletv.ui.setting.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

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

        // getBundleExtra returns null when the extra is absent, so the fragment's onCreate checks
        // the arguments for null before reading them.
        Bundle bundle = getIntent().getBundleExtra("loginBundle");

        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);


        replaceFragment(loginFragment);
    }

    public static class LoginFragment extends BaseFragment implements View.OnClickListener {
        private EditText accountInput;
        private EditText passwordInput;
        private ImageView clearAccountButton;
        private TextView registerText;
        private TextView forgotPasswordText;
        private TextView loginButton;
        private ImageView clearPasswordButton;
        /**
         * Stays 0 unless the arguments carry a "type" value; only 0 makes a successful login
         * report RESULT_OK to the caller.
         */
        int loginType;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing key falls back to 0, so a caller that passes no "type" gets the
                // RESULT_OK path.
                loginType = bundle.getInt("type", 0);
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.activity_login, null);
            initViews(rootView);
            // Must run after initViews, because the listeners are attached to the views it looks
            // up.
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
            // Dispatches on view id, since one listener is shared by the clear buttons, the two
            // text links and the login button.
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
                    // Both fields are trimmed first, so input of only spaces counts as empty in
                    // validateInput.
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

        /**
         * Returns true only when both values are non-empty. The account is checked first, so with
         * both empty only the empty-username toast is shown.
         */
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
            // Each valid click builds a new task instance, because an AsyncTask can be executed
            // only once.
            new LoginTask(this, account, password).execute();
        }

        /**
         * Runs the request off the UI thread. responseJson carries the reply from doInBackground
         * to onPostExecute, which the framework calls in that order on the same instance.
         */
        static class LoginTask extends AsyncTask<Void, Void, Void> {

            final private LoginFragment fragment;
            private final String account;
            private final String password;
            private String responseJson;
            private ProgressDialog progressDialog;

            LoginTask(LoginFragment fragment, String account, String password) {
                this.fragment = fragment;
                this.account = account;
                this.password = password;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog belongs to the fragment's activity and is dismissed at the start of
                // onPostExecute, whatever the outcome.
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

                // If the request throws, responseJson stays null, and onPostExecute treats that as
                // a failed login.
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

                // A null or empty reply shows the failure toast. A reply that does not parse, or
                // that lacks a key read below, throws JSONException, which is only logged, so no
                // toast appears in that case.
                if (!TextUtils.isEmpty(responseJson)) {
                    try {
                        JSONObject responJO = new JSONObject(responseJson);
                        String code = responJO.getString("code");
                        // Success depends only on "code" equalling HttpUrls.RETURN_CODE; any other
                        // code shows the failure toast.
                        if (code.equals(HttpUrls.RETURN_CODE)) {
                            JSONObject data = responJO.getJSONObject("data");
                            // getString throws on a missing key, so every key read here must be
                            // present in "data", or nothing is saved and the activity stays open.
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

                            // Only these three values are persisted: truename is stored under
                            // "uname" and head_pic under "headpic".
                            SharedPreferencesUtil.put(this.fragment.activity, "uid", uid);
                            SharedPreferencesUtil.put(this.fragment.activity, "uname", truename);
                            SharedPreferencesUtil.put(this.fragment.activity, "headpic", head_pic);

                            FunctionUtil.showToast(this.fragment.activity, "登录成功");
                            // Type-0 callers receive RESULT_OK; other types finish without a
                            // result being set here.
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
    }
}
