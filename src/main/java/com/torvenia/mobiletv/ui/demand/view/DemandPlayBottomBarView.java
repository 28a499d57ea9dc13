/*
 * Bottom bar for the on-demand play screen that switches between a menu row (comment, collect,
 * share) and a comment input row. loadCollectState stores the current item's id, title and image
 * and asks the server whether it is already collected. The collect button then posts an add or
 * delete request; once the server confirms, it flips the collected flag and icon and notifies the
 * collection fragment. Comments are posted as JSON, after which the activity is asked to refresh.
 * Share opens a popup whose three targets build a share link from the content id and contentType.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.customshare.view.ShareUtils;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.collect.CollectAddData;
import com.torvenia.mobiletv.http.collect.CollectDelData;
import com.torvenia.mobiletv.http.collect.CollectValidData;
import com.torvenia.mobiletv.http.comment.CommentAddData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.my.CollectMyFragment;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Needs a DemandPlayActivity as its context, because both constructors cast to it and later use
 * its HTTP client, startActivity and refreshChildVideo.
 */
public class DemandPlayBottomBarView extends LinearLayout implements View.OnClickListener { //评论条

    /**
     * Called when the comment entry is tapped, just before the keyboard is shown for the input
     * field.
     */
    public interface CommentClickEvent {
        void onCommentClick();
    }

    /**
     * Static, so one value is shared by every instance. It is sent as the type field of all three
     * collect requests, and a value of "2" selects the type=1 share link.
     */
    public static String contentType; //点播类型
    /**
     * The constructors throw ClassCastException if the view is inflated inside any context that is
     * not a DemandPlayActivity.
     */
    DemandPlayActivity activity;
    private RelativeLayout inputLayout; //输入框
    private LinearLayout menuLayout; //按钮区域
    Button submitButton;
    EditText commentEdit;
    private TextView commentEntry; //评论按钮
    TextView collectButton; //收藏按钮
    private TextView shareButton; //分享按钮

    private CommentClickEvent commentClickListener;
    String contentId; //内容id
    String title; //内容标题
    String imageUrl; //内容图片地址
    /**
     * Starts false and is changed only after a successful server reply, in loadCollectState,
     * addCollect or removeCollect. onClick reads it to choose between adding and removing.
     */
    boolean collected; //是否被收藏

    ShareUtils shareUtils;
    /**
     * Built on the first share tap and reused afterwards; only its content view is replaced each
     * time.
     */
    PopupWindow sharePopup; //分享面板

    public DemandPlayBottomBarView(Context context) {
        super(context);
        activity = (DemandPlayActivity) context;
        // attachToRoot is true, so the inflated children become children of this layout. initViews
        // must run after this, or every findViewById call would return null.
        LayoutInflater.from(context).inflate(R.layout.demand_play_bottom_bar_view, this, true);
        initViews();
    }

    public DemandPlayBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (DemandPlayActivity) context;
        LayoutInflater.from(context).inflate(R.layout.demand_play_bottom_bar_view, this, true);
        initViews();
    }

    private void initViews() {
        shareUtils = new ShareUtils(this.activity);
        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        submitButton = (Button) findViewById(R.id.demand_play_bottom_bar_send);
        commentEdit = (EditText) findViewById(R.id.demand_play_comment_edit);
        commentEntry = (TextView) findViewById(R.id.demand_play_comment_btn);
        collectButton = (TextView) findViewById(R.id.demand_play_collect_btn);
        shareButton = (TextView) findViewById(R.id.demand_play_share_btn);
        bindListeners();
    }

    private void bindListeners() {
        commentEntry.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public void setCommentClickListener(CommentClickEvent listener) {
        commentClickListener = listener;
    }

    /**
     * 0 shows the menu row and hides the input row, 1 does the opposite, and any other value
     * leaves both rows as they are.
     */
    public void switchPanel(int state) {
        if (state == 0) {
            menuLayout.setVisibility(VISIBLE);
            inputLayout.setVisibility(GONE);
        } else if (state == 1) {
            menuLayout.setVisibility(GONE);
            inputLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Must be called before collect, comment or share is used, because those read the id, title
     * and image stored here. With no saved uid no request is made, so collected keeps its earlier
     * value.
     */
    public void loadCollectState(String cId, String t, String url) {
        this.contentId = cId;
        this.title = t;
        this.imageUrl = url;
        String uid = (String) SharedPreferencesUtil.get(activity, "uid", ""); //获取uid
        if (!TextUtils.isEmpty(uid)) {
            // Placeholders 1 to 3 take contentId, uid and contentType in that order. For example,
            // id "88", uid "5" and type "2" give
            // {"flag":"validationCollectInfo","contentid":"88","passuserid":"5","type":"2"}.
            String jsonStr = String.format("{\"flag\":\"validationCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}",
                    contentId, uid, DemandPlayBottomBarView.contentType);
            StringEntity entity = null;
            try {
                entity = new StringEntity(jsonStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            activity.getHttpClient().post(activity, "http://portal.media.example/new/api/collect", entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String message = new String(responseBody);
                    CollectValidData collectValid = new GsonParser<CollectValidData>(CollectValidData.class).parse(message);
                    // A code equal to HttpUrls.RETURN_CODE means the check ran. The reply's flag
                    // then becomes the new collected value. Any other code shows the server's
                    // errmsg instead.
                    if (HttpUrls.RETURN_CODE.equals(collectValid.getCode())) {
                        collected = collectValid.isFlag();
                        // Only a true flag changes the icon. A false flag leaves whatever drawable
                        // the layout or an earlier call set.
                        if (collected) {
                            collectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_active, 0, 0);
                        }
                    } else {
                        String reason = collectValid.getErrmsg();
                        FunctionUtil.showToast(activity, reason);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A network or HTTP failure leaves collected and the icon unchanged and shows
                    // the disconnect message.
                    FunctionUtil.showToast(activity, getResources().getString(R.string.new_net_disconnect_message));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, covering the four bar controls wired in bindListeners.
        switch (v.getId()) {
            case R.id.demand_play_collect_btn: //收藏/取消收藏按钮点击事件
                String uid = (String) SharedPreferencesUtil.get(activity, "uid", ""); //获取uid
                // When no uid is stored, the login screen opens instead, with a bundle under
                // "loginBundle" that carries type 1.
                if (!TextUtils.isEmpty(uid)) {
                    if (!collected) {
                        addCollect(uid); //添加收藏
                    } else {
                        removeCollect(uid); //取消收藏
                    }
                } else {
                    FunctionUtil.showToast(activity, "请先登录");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    intent.putExtra("loginBundle", bundle);
                    activity.startActivity(intent);
                }
                break;
            case R.id.demand_play_share_btn: //分享按钮点击事件
                showSharePopup();
                break;
            case R.id.demand_play_comment_btn: //评论按钮点击事件
                // The listener is called before the keyboard is shown, so setCommentClickListener
                // must be called before the user can tap this entry.
                commentClickListener.onCommentClick();
                showInput();
                break;
            case R.id.demand_play_bottom_bar_send: //提交按钮点击事件
                String content = commentEdit.getText().toString();
                // An empty field stops here with a toast, and the button stays clickable.
                if (content == null || "".equals(content)) {
                    FunctionUtil.showToast(activity, "评论内容不能为空 <(￣3￣)> !!!");
                    return;
                }
                // Disabled while a request is pending to block double submits. It is re-enabled on
                // the no-login path and in each response callback, whether the reply is success,
                // server rejection or network failure.
                submitButton.setClickable(false);
                String uid1 = (String) SharedPreferencesUtil.get(activity, "uid", ""); //获取uid
                if (!TextUtils.isEmpty(uid1)) {
                    String commentContent = commentEdit.getText().toString();
                    // The keyboard is hidden before the request goes out. The text stays in the
                    // field until the server answers.
                    hideInput();
                    submitComment(commentContent, uid1); //提交评论
                } else {
                    submitButton.setClickable(true);
                    FunctionUtil.showToast(activity, "请先登录");
                    Intent intent = new Intent(activity, LoginActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    intent.putExtra("loginBundle", bundle);
                    activity.startActivity(intent);
                }
                break;

        }
    }

    //软件盘出现
    public void showInput() {
        // Focus is requested first because the input method opens only for the focused view.
        commentEdit.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentEdit, 0);
    }

    public void hideInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding works through the field's window token, so it has an effect only while the field
        // is attached to a window.
        inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    /**
     * Sends one comment for the current contentId, with a fixed sid "11", type "1" and an empty
     * uaddr. The user's name and avatar come from preferences and default to "". Unlike the
     * collect requests, the JSON is built with JSONStringer, so quotes in the comment text are
     * escaped.
     */
    private void submitComment(String content, String uid) {
        final String contentId = DemandPlayBottomBarView.this.contentId;
        String uname = (String) SharedPreferencesUtil.get(activity, "uname", "");
        String headpic = (String) SharedPreferencesUtil.get(activity, "headpic", "");
        try {
            String jsonStr = new JSONStringer().object().key("oid").value(contentId).key("sid").value("11").key("content").
                    value(content).key("uname").value(uname).key("uid").value(uid).key("uimg").value(headpic).key("uaddr").value("").key("type").value("1").endObject().toString();
            ByteArrayEntity entity = null;
            try {
                // The body is encoded as UTF-8 bytes, so non-ASCII comment text reaches the server
                // in that encoding.
                byte[] bytes = jsonStr.getBytes("utf-8");
                entity = new ByteArrayEntity(bytes);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            activity.getHttpClient().post(activity, HttpUrls.REVIEW_SUBMIT, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The field is cleared on any server reply, including a rejected one, but is
                    // kept when the request fails on the network.
                    commentEdit.setText("");
                    String message = new String(responseBody);
                    CommentAddData commentAdd = new GsonParser<CommentAddData>(CommentAddData.class).parse(message);
                    if (commentAdd.isSuccess()) {
                        submitButton.setClickable(true);
                        FunctionUtil.showToast(activity, "评论成功");
                        // After a successful comment, the activity is asked to reload through
                        // refreshChildVideo.
                        activity.refreshChildVideo();
                    } else {
                        String display = "评论失败";
                        FunctionUtil.showToast(activity, display);
                        submitButton.setClickable(true);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    submitButton.setClickable(true);
                    FunctionUtil.showToast(activity, getResources().getString(R.string.new_net_disconnect_message));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same request shape as loadCollectState but with flag addCollectInfo. The flag and
     * icon change only when the server returns RETURN_CODE. A non-success code shows errmsg and
     * leaves the state as it was.
     */
    private void addCollect(String uid) {
        System.out.println(contentType + "?????????????????");
        String jsonStr = String.format("{\"flag\":\"addCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}",
                contentId, uid, DemandPlayBottomBarView.contentType);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        activity.getHttpClient().post(activity, "http://portal.media.example/new/api/collect", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String message = new String(responseBody);
                CollectAddData collectAdd = new GsonParser<CollectAddData>(CollectAddData.class).parse(message);
                String code = collectAdd.getCode();
                String reason = collectAdd.getErrmsg();
                if (HttpUrls.RETURN_CODE.equals(code)) {
                    // Updating the flag here makes the next tap on the button send a delete
                    // request instead.
                    collected = true;
                    collectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect_active, 0, 0);
                    FunctionUtil.showToast(activity, "收藏成功");
                    // The handler is static and can be null when that fragment is not alive;
                    // then no message is sent. what=3 goes with adding and what=4 with removing,
                    // once the server has answered.
                    if (CollectMyFragment.handler != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        CollectMyFragment.handler.sendMessage(msg);
                    }
                } else {
                    FunctionUtil.showToast(activity, reason);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                FunctionUtil.showToast(activity, getResources().getString(R.string.new_net_disconnect_message));
            }
        });
    }

    /**
     * Mirrors addCollect with flag deleteCollectInfo. Success resets the flag and the plain
     * collect icon, and sends what=4 to the collection fragment's handler.
     */
    private void removeCollect(String uid) {
        String jsonStr = String.format("{\"flag\":\"deleteCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}",
                contentId, uid, DemandPlayBottomBarView.contentType);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        activity.getHttpClient().post(activity, "http://portal.media.example/new/api/collect", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String message = new String(responseBody);
                CollectDelData collectDel = new GsonParser<CollectDelData>(CollectDelData.class).parse(message);
                String code = collectDel.getCode();
                String reason = collectDel.getErrmsg();
                if (HttpUrls.RETURN_CODE.equals(code)) {
                    // Resetting the flag makes the next tap send an add request again.
                    collected = false;
                    collectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collect, 0, 0);
                    FunctionUtil.showToast(activity, "取消收藏");
                    if (CollectMyFragment.handler != null) {
                        Message msg = new Message();
                        msg.what = 4;
                        CollectMyFragment.handler.sendMessage(msg);
                    }
                } else {
                    FunctionUtil.showToast(activity, reason);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                FunctionUtil.showToast(activity, getResources().getString(R.string.new_net_disconnect_message));
            }
        });
    }

    //点击分享按钮弹出页面
    private void showSharePopup() {
        // A new popup layout is inflated on every tap, so the row listeners set below always close
        // over the current title, image and contentId.
        View viewPopup = View.inflate(activity, R.layout.share_popup, null);
        RelativeLayout relativeWeibo = (RelativeLayout) viewPopup.findViewById(R.id.relative_weibo);
        RelativeLayout relativeWeixin = (RelativeLayout) viewPopup.findViewById(R.id.relative_weixin);
        RelativeLayout relativePengyouquan = (RelativeLayout) viewPopup.findViewById(R.id.relative_pengyouquan);
        Button cancel = (Button) viewPopup.findViewById(R.id.cancel);
        relativeWeibo.setOnClickListener(this);
        relativeWeixin.setOnClickListener(this);
        relativePengyouquan.setOnClickListener(this);
        cancel.setOnClickListener(this);
        //微博分享
        relativeWeibo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss(); //退出弹出时的popupWindow

                String website;
                // contentType "2" maps to type=1 in the link, and anything else, null included,
                // maps to type=0. For example, type "2" with id "88" yields a link ending in
                // type=1&id=88.
                if ("2".equals(contentType)) {
                    website = "http://portal.media.example/share/index.php?r=public/info&type=1&id=" + contentId;
                } else {
                    website = "http://portal.media.example/share/index.php?r=public/info&type=0&id=" + contentId;
                }
                String icon_url = imageUrl;
                // Weibo gets the title and the link merged into one text through the
                // weibo_share_content format.
                String shareValue = String.format(getResources().getString(R.string.weibo_share_content), title, website);
                shareUtils.shareValid(SinaWeibo.NAME, shareValue, icon_url);
            }
        });
        //微信分享
        relativeWeixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss(); //退出弹出时的popupWindow

                String website;
                if ("2".equals(contentType)) {
                    website = "http://portal.media.example/share/index.php?r=public/info&type=1&id=" + contentId;
                } else {
                    website = "http://portal.media.example/share/index.php?r=public/info&type=0&id=" + contentId;
                }
                String icon_url = imageUrl;
                // WeChat text carries only the title; the link is handed over separately through
                // setWeixinUrl before sharing.
                String shareValue = String.format(getResources().getString(R.string.friend_share_content), title);
                shareUtils.setWeixinUrl(website); //微信分享：需要传入点击进入的网址
                shareUtils.shareValid(Wechat.NAME, shareValue, icon_url);
            }
        });
        //朋友圈分享
        relativePengyouquan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss(); //退出弹出时的popupWindow

                String website;
                if ("2".equals(contentType)) {
                    website = "http://portal.media.example/share/index.php?r=public/info&type=1&id=" + contentId;
                } else {
                    website = "http://portal.media.example/share/index.php?r=public/info&type=0&id=" + contentId;
                }
                String icon_url = imageUrl;
                String shareValue = String.format(getResources().getString(R.string.friend_share_content), title);
                // Same as the WeChat row, except the target is WechatMoments.
                shareUtils.setWeixinUrl(website);
                shareUtils.shareValid(WechatMoments.NAME, shareValue, icon_url);
            }
        });
        //取消分享
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        //添加弹出进入动画
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.push_something_in);
        viewPopup.startAnimation(anim);
        LinearLayout linearPopup = (LinearLayout) viewPopup.findViewById(R.id.popup_share);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in_2);
        linearPopup.startAnimation(animation);
        // A tap on the popup's root view dismisses it.
        viewPopup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        // Size, background and touch flags are set once, on first creation. Setting a background
        // drawable together with focusable and outsideTouchable lets the back key and outside
        // touches dismiss the window.
        if (sharePopup == null) {
            sharePopup = new PopupWindow(DemandPlayBottomBarView.this);
            sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            sharePopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            sharePopup.setBackgroundDrawable(new BitmapDrawable());
            sharePopup.setFocusable(true);
            sharePopup.setOutsideTouchable(true);
        }
        // The freshly inflated view replaces the previous content each time the popup is shown.
        sharePopup.setContentView(viewPopup);
        // shareButton supplies the window token. Because the popup uses MATCH_PARENT in both
        // directions, Gravity.BOTTOM with zero offsets fills the screen.
        sharePopup.showAtLocation(shareButton, Gravity.BOTTOM, 0, 0);
        sharePopup.update();
    }
}
