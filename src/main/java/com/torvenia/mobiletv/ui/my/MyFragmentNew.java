/*
 * Runs the "My" tab: it shows the stored user's name and avatar, swaps the history, reserve and
 * collect lists into the my_list container, and lets a logged-in user replace the avatar. Login
 * state is read from SharedPreferences under "uid", "uname" and "headpic", and an empty uid means
 * logged out. Changing the avatar goes through startActivityForResult with request codes 1 for
 * login, 2 for the gallery crop, 3 for the camera and 4 for the crop of the camera photo. Every
 * image step reads or writes the one temp file that both photoUri and tempImagePath point to.
 * uploadAvatar posts that file, then fetchUserInfo reloads the avatar URL, stores it and displays
 * it, with one progress dialog open across both steps.
 */
package com.torvenia.mobiletv.ui.my;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.JSONProvider;
import com.torvenia.mobiletv.http.setting.UploadData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.home.page.HistoryActivity.HistoryFragment;
import com.torvenia.mobiletv.ui.live.auth.OnlineBookActivity;
import com.torvenia.mobiletv.ui.setting.SettingActivity;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyFragmentNew extends BaseFragment implements View.OnClickListener {

    public static MyFragmentNew newInstance() {
        return new MyFragmentNew();
    }

    ImageView avatarImage;
    private ImageView introView;
    private TextView usernameText;
    private TextView settingText;
    private RelativeLayout historyTab, reserveTab, collectTab;
    /**
     * Set to whichever list fragment was last put into my_list.
     */
    private BaseFragment currentFragment;
    private HistoryFragment historyFragment;
    private CollectMyFragment collectFragment;
    private ReserveMyFragment reserveFragment;
    private FragmentManager fragmentManager;
    /**
     * Reassigned on each tab switch; each switch begins and commits its own transaction.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Shared by uploadAvatar and fetchUserInfo; dismissProgress closes it and resets it to null.
     */
    private ProgressDialog progressDialog;
    private Uri photoUri;

    /**
     * A fixed file on external storage, computed once when the class loads; every new photo or
     * crop overwrites it.
     */
    private static final String tempImagePath = Environment.getExternalStorageDirectory() + "/temp.jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child manager nests the list fragments inside this fragment, so they belong to it
        // rather than to the activity.
        fragmentManager = this.getChildFragmentManager();

        photoUri = Uri.parse("file://" + tempImagePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.m_fragment_my, null);

        introView = (ImageView) view.findViewById(R.id.my_intro);
        avatarImage = (ImageView) view.findViewById(R.id.my_avatar);
        usernameText = (TextView) view.findViewById(R.id.my_username);

        settingText = (TextView) view.findViewById(R.id.my_setting);

        //选项卡
        historyTab = (RelativeLayout) view.findViewById(R.id.my_history);
        reserveTab = (RelativeLayout) view.findViewById(R.id.my_reserve);
        collectTab = (RelativeLayout) view.findViewById(R.id.my_collect);

        //默认选项卡
        selectTab(R.id.my_history);

        //历史记录Fragment
        fragmentTransaction = fragmentManager.beginTransaction();
        // Shows history by default, the same way the my_history case of onClick does, and records
        // it as current; selectTab has already highlighted its tab.
        historyFragment = new HistoryFragment();
        fragmentTransaction.replace(R.id.my_list, historyFragment);
        fragmentTransaction.commit();
        currentFragment = historyFragment;

        // Listeners are attached only after every view is found, because onClick reaches the tabs
        // through selectTab.
        bindClickListeners();


        return view;
    }

    private void bindClickListeners() {
        settingText.setOnClickListener(this);

        historyTab.setOnClickListener(this);
        reserveTab.setOnClickListener(this);
        collectTab.setOnClickListener(this);

        avatarImage.setOnClickListener(this);
        introView.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so a login or logout made on another screen shows up here.
        onRefresh();
    }

    /**
     * Shows the stored user; also run when the tab is shown again, which fires no onResume.
     */
    public void onRefresh() {
        // A non-empty stored uid is taken as logged in; the name and the avatar URL come from the
        // same preferences.
        if (!TextUtils.isEmpty((String) SharedPreferencesUtil.get(activity, "uid", ""))) {
            String username = (String) SharedPreferencesUtil.get(activity, "uname", "");
            String avatar = (String) SharedPreferencesUtil.get(activity, "headpic", "");

            usernameText.setText(username);
            // The listener sets the loading and error drawables itself, and a load that completes
            // without a bitmap is treated as an error.
            imageLoader.displayImage(avatar, avatarImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // 加载中显示占位图片
                    ((ImageView) view).setImageResource(R.drawable.ic_avatar_loading);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // 加载失败显示默认图片
                    ((ImageView) view).setImageResource(R.drawable.ic_avatar_error);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap == null) {
                        ((ImageView) view).setImageResource(R.drawable.ic_avatar_error);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // Logged out: the prompt text and the error avatar replace any earlier user's name and
            // picture.
            usernameText.setText("点击登录");
            avatarImage.setImageResource(R.drawable.ic_avatar_error);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so backing out of login, camera, picker or crop
        // changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Login: only the name is set here; the avatar follows from onRefresh when the
            // fragment resumes after the login screen closes.
            case 1:
                //login
                String username = (String) SharedPreferencesUtil.get(activity, "uname", "");
                usernameText.setText(username);
                break;
            case 2:
                //gallery
                //send to server
                if (data != null) {
                    // The picker was asked for return-data, so the cropped bitmap comes back in
                    // the "data" extra. It is written where uploadAvatar sends from, so it is what
                    // is sent.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    // The bitmap is written as a JPEG at quality 100; a failed write is only
                    // printed, and uploadAvatar still checks that the file exists.
                    if (bitmap != null) {
                        try {
                            FileOutputStream out = new FileOutputStream(tempImagePath);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    uploadAvatar(bitmap);
                }
                break;
            // Camera: the photo was written to photoUri, so it is cropped in place; the crop
            // writes back to the same URI and answers with request 4.
            case 3:
                //photo
                cropImage(photoUri, 200, 200, 4);
                break;
            case 4:
                //crop
                Bitmap bitmap = decodeUri(photoUri);
                uploadAvatar(bitmap);
                break;
        }


    }

    /**
     * Opens the URI through the content resolver; a missing file is printed and yields null
     * instead of throwing.
     */
    private Bitmap decodeUri(Uri selectedImage) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(selectedImage));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Posts the file at tempImagePath as "headpic" together with the stored uid and groupid 1; a
     * missing file ends with a toast before any dialog opens.
     */
    private void uploadAvatar(Bitmap avatarBitmap) {
        File file = new File(tempImagePath);
        if (!file.exists()) {
            FunctionUtil.showToast(activity, "图片不存在");
            return;
        }

        // Indeterminate and cancelable by the user; on success it stays open through
        // fetchUserInfo.
        progressDialog = ProgressDialog.show(activity, null, "正在上传头像", true, true);
        RequestParams params = new RequestParams();
        // put throws FileNotFoundException if the file has gone; the exception is printed and the
        // post still goes out with the params added before it.
        try {
            params.add("uid", (String) SharedPreferencesUtil.get(activity, "uid", ""));
            params.put("headpic", file);
            params.put("groupid", "1");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        httpClient.post("http://api.example/Transfer/TransferAvatar.aspx", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform's default charset before Gson parses it.
                String s = new String(responseBody);
                UploadData data = new GsonParser<UploadData>(UploadData.class).parse(s);
                // Success chains into fetchUserInfo, which closes the dialog later; on any other
                // code the dialog closes here and the server's msg is toasted.
                if (HttpUrls.RETURN_CODE.equals(data.getCode())) {
                    fetchUserInfo();
                } else {
                    dismissProgress();
                    String message = data.getMsg();
                    FunctionUtil.showToast(activity, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP error: close the dialog and show the generic server error
                // string.
                dismissProgress();
                FunctionUtil.showToast(activity, activity.getResources().getString(R.string.server_api_error));
            }
        });
    }

    /**
     * Fetches the current user's profile off the main thread and applies it on the main thread:
     * doInBackground hands off to requestUserInfo, and onPostExecute hands off to handleUserInfo.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void fetchUserInfo() {
        @SuppressWarnings("unchecked")
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return requestUserInfo((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleUserInfo((String) o);
            }

            protected String requestUserInfo(Void... params) {
                // The uid is sent as both uid and fid, asking for the logged-in user's own
                // profile.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String uid = (String) SharedPreferencesUtil.get(activity, "uid", "");
                nameValuePairs.add(new BasicNameValuePair("uid", uid));
                nameValuePairs.add(new BasicNameValuePair("fid", uid));
                // Stays null if the request throws, which handleUserInfo treats as nothing to
                // show.
                String response = null;
                try {
                    response = JSONProvider.getJSONDataHttp("http://api.example/Transfer/TransferUserInfo.aspx",
                            nameValuePairs);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return response;
            }

            protected void handleUserInfo(String response) {
                super.onPostExecute(response);

                // Closed first, so the upload's dialog goes away whether the response is empty,
                // malformed or good.
                dismissProgress();

                if (!TextUtils.isEmpty(response)) {
                    try {
                        // Expects an object whose "data" object holds head_pic; the URL is saved
                        // as "headpic" so that later onRefresh calls show the new avatar too.
                        JSONObject jsonObject = (JSONObject) new JSONTokener(
                                response).nextValue();
                        jsonObject = jsonObject.getJSONObject("data");

                        String avatar = jsonObject.getString("head_pic");
                        SharedPreferencesUtil.put(activity, "headpic", avatar);
                        imageLoader.displayImage(avatar, avatarImage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                // 加载中显示占位图片
                                ((ImageView) view).setImageResource(R.drawable.ic_avatar_loading);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // 加载失败显示默认图片
                                ((ImageView) view).setImageResource(R.drawable.ic_avatar_error);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (bitmap == null) {
                                    ((ImageView) view).setImageResource(R.drawable.ic_avatar_error);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } catch (JSONException e) {
                        // A missing data or head_pic key, or other malformed JSON, only shows a
                        // toast, and the stored avatar stays as it was.
                        FunctionUtil.showToast(activity, "错误类型:返回数据");
                    }
                }
            }
        };
        // Up to API 12 plain execute is used; newer versions run on the thread pool so the task
        // does not wait behind other AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1)
            asyncTask.execute();
        else
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nulls the field, so a second call does nothing.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        // selectTab ignores any id other than the three tabs, so the other buttons leave the
        // current highlight as it is.
        int id = view.getId();

        //选项卡状态
        selectTab(id);
        switch (id) {
            case R.id.my_intro:
                Intent intent = new Intent(getActivity(), OnlineBookActivity.class);
                intent.putExtra("url", "http://prog.example/intro.html");

                startActivity(intent);
                break;
            // The avatar doubles as the login button: when logged out it opens login for request
            // 1, and when logged in it offers a new picture.
            case R.id.my_avatar:
                //未登录时登录，否则更换头像
                if (TextUtils.isEmpty((String) SharedPreferencesUtil.get(activity, "uid", ""))) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    showPhotoPicker();
                }
                break;
            case R.id.my_setting:
                //设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            // Each tab click builds a fresh fragment and replaces whatever is in my_list, even
            // when that tab is already showing.
            case R.id.my_history:
                fragmentTransaction = fragmentManager.beginTransaction();
                historyFragment = new HistoryFragment();
                fragmentTransaction.replace(R.id.my_list, historyFragment);
                fragmentTransaction.commit();
                currentFragment = historyFragment;
                break;
            case R.id.my_reserve:
                fragmentTransaction = fragmentManager.beginTransaction();
                reserveFragment = ReserveMyFragment.newInstance();
                fragmentTransaction.replace(R.id.my_list, reserveFragment);
                fragmentTransaction.commit();
                currentFragment = reserveFragment;
                break;
            case R.id.my_collect:
                fragmentTransaction = fragmentManager.beginTransaction();
                collectFragment = CollectMyFragment.newInstance();
                fragmentTransaction.replace(R.id.my_list, collectFragment);
                fragmentTransaction.commit();
                currentFragment = collectFragment;
                break;
        }
    }

    private void showPhotoPicker() {
        // The temp file lives on external storage, so both choices need the SD card.
        if (!FunctionUtil.isSdCardAvailable()) {
            Toast.makeText(getActivity(), "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] items = new String[]{"拍照", "从相册选择"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Positions follow the items array: 0 is the camera and 1 is the gallery.
                switch (id) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        pickFromGallery();
                        break;
                }
            }
        }).show();
    }

    /**
     * The camera writes the full photo to photoUri; its result arrives as request 3 and goes on to
     * cropImage.
     */
    final void takePhoto() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 3);
    }

    /**
     * Asks the picker for a square 70x70 crop returned inline as the "data" extra and handled as
     * request 2.
     */
    final void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 70);
        intent.putExtra("outputY", 70);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Crops the image at photoUri in place to a square 70x70 JPEG; the result is written back to
     * the URI instead of being returned, and it answers with requestCode.
     */
    private void cropImage(Uri photoUri, int x, int y, final int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 70);
        intent.putExtra("outputY", 70);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Highlights the tab for resId and clears the other two backgrounds; ids of other views match
     * no case and change nothing.
     */
    private void selectTab(int resId) {
        switch (resId) {
            case R.id.my_history:
                historyTab.setBackgroundResource(R.drawable.tab_selected);
                reserveTab.setBackgroundResource(0);
                collectTab.setBackgroundResource(0);

                break;
            case R.id.my_reserve:
                reserveTab.setBackgroundResource(R.drawable.tab_selected);
                historyTab.setBackgroundResource(0);
                collectTab.setBackgroundResource(0);

                break;
            case R.id.my_collect:
                collectTab.setBackgroundResource(R.drawable.tab_selected);
                reserveTab.setBackgroundResource(0);
                historyTab.setBackgroundResource(0);

                break;
        }
    }
}
