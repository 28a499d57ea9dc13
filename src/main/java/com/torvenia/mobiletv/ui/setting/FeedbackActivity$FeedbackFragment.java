package com.torvenia.mobiletv.ui.setting;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseFragment;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Collects feedback text together with device model, OS release and network type, and posts them
 * as a JSON body.
 */
public class FeedbackActivity$FeedbackFragment extends BaseFragment{
    EditText feedbackInput;
    private TextView modelText, systemText, networkText;
    private Button submitButton;
    ProgressDialog progressDialog;
    /**
     * Called to have the fragment instantiate its user interface view. This
     * is optional, and non-graphical fragments can return null (which is the
     * default implementation). This will be called between
     * onCreate(Bundle) and onActivityCreated(Bundle).
     * 
     * <p>
     * If you return a View from here, you will later be called in
     * onDestroyView() when the view is being released.
     * 
     * @param inflater The LayoutInflater object that can be used to inflate
     * any views in the fragment,
     * @param container If non-null, this is the parent view that the
     * fragment's UI should be attached to. The fragment should not add the
     * view itself, but this can be used to generate the LayoutParams of the
     * view.
     * @param savedInstanceState If non-null, this fragment is being
     * re-constructed from a previous saved state as given here.
     * 
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(2130903099, container, false);
        this.initViews(contentView);
        return contentView;
    }
    private void initViews(View contentView) {
        this.feedbackInput =
                (EditText)contentView.findViewById(2131099846);
        this.modelText =
                (TextView)contentView.findViewById(2131099847);
        this.systemText =
                (TextView)contentView.findViewById(2131099848);
        this.networkText =
                (TextView)contentView.findViewById(2131099849);
        this.submitButton =
                (Button)contentView.findViewById(2131099850);
        // These lines are formatted once. submitFeedback reads back the displayed text, so the
        // posted fields include whatever label text these format strings add.
        String model =
                String.format(this.getResources().getString(
                        R.string.feedback_model), Build.MODEL);
        String system =
                String.format(this.getResources().getString(
                        R.string.feedback_system),
                        android.os.Build.VERSION.RELEASE);
        String network =
                String.format(this.getResources().getString(
                        R.string.feedback_network), this.getNetworkType());
        this.modelText.setText(model);
        this.systemText.setText(system);
        this.networkText.setText(network);

        this.submitButton.setOnClickListener(new FeedbackActivity$FeedbackFragment$SubmitClickListener(
                this));
    }

    /**
     * The caller must have shown progressDialog first; the response handler dismisses it.
     */
    void submitFeedback(String userId, String problem) {
        String model = this.modelText.getText().toString();
        String system = this.systemText.getText().toString();
        String network = this.networkText.getText().toString();
        ByteArrayEntity byteArrayEntity = null;
        try {
            // Each value is escaped before it is placed in the template, so quotes or backslashes
            // in the input do not end the JSON string. For example, He said "hi" is sent as He
            // said \"hi\".
            String problemInfo =
                    "{\"flag\":\"addUserProblem\",\"userId\":\"%1$s\",\"type\":\"1\",\"content\":\"%2$s\",\"model\":\"%3$s\",\"system\":\"%4$s\",\"network\":\"%5$s\"}";
            String problemData =
                    String.format(problemInfo, escapeJson(userId), escapeJson(problem),
                            escapeJson(model), escapeJson(system), escapeJson(network));
            // Encoded as UTF-8 so Chinese feedback text is sent as multibyte UTF-8; Java always
            // supports this charset.
            byte[] postData = problemData.getBytes("utf-8");
            byteArrayEntity = new ByteArrayEntity(postData);
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String urlPath = "http://api.mobiletv.example/new/api/userproblem";
        this.httpClient.post(
                this.activity,
                urlPath,
                byteArrayEntity,
                "application/json",
                new FeedbackActivity$FeedbackFragment$SubmitResponseHandler(this));
    }

    // 转义后可安全放入JSON字符串值中
    private static String escapeJson(String value) {
        // quote() escapes the value and wraps it in quotes, and the substring drops those two
        // quotes. For example, a"b becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    final void dismissProgress() {
        // The null check and reset make repeated calls harmless.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Returns "WIFI" for type 1 (TYPE_WIFI) and a carrier label chosen by subtype for type 0
     * (TYPE_MOBILE). Any other type, or no active network, gives an empty string.
     */
    private String getNetworkType() {
        String networkType = "";
        ConnectivityManager manager =
                (ConnectivityManager)this.activity.getSystemService("connectivity");
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (null != info) {
            int type = info.getType();
            if (type == 1) {
                networkType = "WIFI";
            } else {
                if (type != 0) return networkType;
                // Subtypes 5 and 6 both give 电信3G, and 8 to 10 give 联通3G. Subtype 7 and any
                // unlisted subtype leave the string empty.
                switch (info.getSubtype()) {
                    case 1: {
                        networkType = "移动2G";
                        break;
                    }
                    case 2: {
                        networkType = "联通2G";
                        break;
                    }
                    case 3: {
                        networkType = "联通3G";
                        break;
                    }
                    case 4: {
                        networkType = "电信2G";
                        break;
                    }
                    case 5: {
                        networkType = "电信3G";
                        break;
                    }
                    case 6: {
                        networkType = "电信3G";
                        break;
                    }
                    case 7: {
                        break;
                    }
                    case 8: {
                        networkType = "联通3G";
                        break;
                    }
                    case 9: {
                        networkType = "联通3G";
                        break;
                    }
                    case 10: {
                        networkType = "联通3G";
                    }
                }
            }
        }
        return networkType;
    }

}
