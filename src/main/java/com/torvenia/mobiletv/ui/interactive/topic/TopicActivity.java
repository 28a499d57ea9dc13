/*
 * Shows one discussion topic and its comment list, and lets a logged-in user post a comment. The
 * activity only sets up the title bar and back handling, then hosts TopicFragment with the
 * arguments from its launching intent. The fragment chains three network steps. First a data task
 * starts the topic detail request. When that succeeds it fills the list header, and only then are
 * comments requested. The comment list and the page counter are shared by pull-to-refresh, the
 * adapter and the post-submit reload.
 */
package com.torvenia.mobiletv.ui.interactive.topic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.comment.CommentAddData;
import com.torvenia.mobiletv.http.comment.CommentData;
import com.torvenia.mobiletv.http.comment.CommentList;
import com.torvenia.mobiletv.http.interactive.EachTalkData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.torvenia.mobiletv.util.TimeUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 话题详情
 */

public class TopicActivity extends BaseActivity {
    @Override
    protected int getStubIndex() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("话题");
        // The title-bar back button and the hardware back key both go through returnToMain, so
        // leaving this screen always opens MainActivity.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View viewc) {
              returnToMain();
            }
        });

        // The launching intent must carry a "bundle" extra holding "talkId", because
        // TopicFragment.onCreate reads it from getArguments without a null check.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false, so no key event is reported as consumed. Back additionally
        // opens the main screen and finishes this one.
        switch (keyCode) {
            default:
                return false;
            case KeyEvent.KEYCODE_BACK:
                returnToMain();
                return false;
        }
    }

    // 返回主界面并关闭当前页
    final void returnToMain() {
        // Starts MainActivity explicitly instead of relying on the back stack, so the main screen
        // appears even if this activity was opened without it underneath.
        startActivity(new Intent(TopicActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Holds all state for the topic screen: the id from the arguments, the loaded detail, the
     * comment list the adapter reads and the pull-up page counter.
     */
    public static class TopicFragment extends BaseFragment implements DoPostExecute {

        private TextView sendButton;
        EditText commentInput;
        LayoutInflater layoutInflater;
        PullToRefreshListView pullRefreshList;
        private ListView refreshableListView;
        private ImageView headerPicture;

        private ImageView headerIcon;
        private TextView headerTitle;
        private TextView headerSummary;

        EachTalkData talkData;
        private String talkId;
        MyAdapter adapter;
        /**
         * Starts empty so the adapter can be attached before any response arrives. A
         * pull-from-start load replaces the whole reference, and the adapter always reads this
         * field, so it sees the new list.
         */
        List<CommentList> comments = new ArrayList<CommentList>();


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle data = getArguments();
            // The topic id is read once here and reused as the detail id and as both "oid" and
            // "sid" for comment paging.
            talkId = data.getString("talkId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layoutInflater = inflater;
            View view = inflater.inflate(R.layout.fragment_topic, container, false);
            initViews(view);
            initListeners();
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Loading starts here rather than in onCreateView, so it begins only once the host
            // activity exists, after the views have been built.
            executeDataTask();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void executeDataTask() {
            // The data task receives this fragment as its DoPostExecute, whose execute() below
            // starts the detail request.
            ApplicationDataTask dataTask = new ApplicationDataTask(activity, this);
            // From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
            // executor. The thread pool is chosen there so this task is not queued behind other
            // AsyncTasks.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                dataTask.execute();
            } else {
                dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void execute() {
            loadTalkDetail();
        }

        private void loadTalkDetail() {
            // The id is inserted into the JSON text without escaping, so it is sent exactly as it
            // was passed in.
            String reqData = String.format("{\"flag\":\"detailstalk\",\"id\":\"%1$s\"}", talkId);
            postRequest("http://api.videoportal.example/new/api/each", reqData, new BaseActivity.OnRequestComplete() {
                @Override
                public void onSuccess(String respData) {
                    GsonParser<EachTalkData.EachTalkReq> parser = new GsonParser<EachTalkData.EachTalkReq>(EachTalkData.EachTalkReq.class);
                    EachTalkData.EachTalkReq result = parser.parse(respData);
                    // Only the first element of the returned data list is used as the topic.
                    talkData = result.getData().get(0);
                    fillTalkHeader();
                    // Comments are requested only after the detail succeeds. If the detail fails,
                    // only the error message is shown, and comments appear only after a manual
                    // pull.
                    loadComments(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                @Override
                public void onFailure(String errorStr) {
                    FunctionUtil.showMessage(activity, getResources().getString(R.string.network_error));
                }
            });
        }

        /**
         * Counts pages fetched by pulling up. It starts at 1 for the first page, and a
         * pull-from-start uses it to size its single request.
         */
        private int pageNumber = 1;

        private void loadComments(final PullToRefreshBase.Mode mode) {
            String reqPageIndex = "1";
            String reqPageSize = "10";
            // With pageNumber 3, a pull-from-start sends pageIndex "1" and kPageSize "30". A
            // pull-from-end raises pageNumber to 4 and sends pageIndex "4" with size "10".
            if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {
                // 下拉刷新时从第一页起重新取回已加载的全部评论
                reqPageSize = String.valueOf(pageNumber * Integer.parseInt(reqPageSize));
            } else if (PullToRefreshBase.Mode.PULL_FROM_END == mode) {
                pageNumber++;
                reqPageIndex = String.valueOf(pageNumber);
            }

            // An empty uid means no user is stored, and then the "uid" parameter is left out
            // entirely.
            String userId = (String) SharedPreferencesUtil.get(activity, "uid", "");
            String oid = talkId;
            RequestParams params = new RequestParams();
            params.add("oid", oid);
            if (!TextUtils.isEmpty(userId))
                params.add("uid", userId);
            params.add("appid", 4 + "");
            params.add("type", "1");
            params.add("sid", talkId);
            params.add("pageIndex", reqPageIndex);
            params.add("kPageSize", reqPageSize);
            httpClient.get(HttpUrls.REVIEW_GETSUBMIT, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The refresh indicator is stopped in both callbacks, so a failed request does
                    // not leave the list stuck in its refreshing state.
                    pullRefreshList.onRefreshComplete();
                    // Decodes with the platform default charset.
                    String responseStr = new String(responseBody);
                    GsonParser<CommentData.CommentReq> parser = new GsonParser<CommentData.CommentReq>(CommentData.CommentReq.class);
                    CommentData.CommentReq result = parser.parse(responseStr);
                    CommentData data = result.getData();
                    if (PullToRefreshBase.Mode.PULL_FROM_START == mode) {
                        comments = data.getList();
                    } else if (PullToRefreshBase.Mode.PULL_FROM_END == mode) {
                        List<CommentList> morelist = data.getList();
                        // A full page of 10 is always appended. A shorter page is appended only
                        // while the current count is a multiple of 10. With 20 loaded, a page of 4
                        // is added and the count becomes 24, so a later short page is not added.
                        if (morelist.size() == 10 || (morelist.size() != 10 && comments.size() % 10 == 0)) {
                            comments.addAll(morelist);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    pullRefreshList.onRefreshComplete();
                    FunctionUtil.showMessage(activity, getResources().getString(R.string.network_error));
                }
            });
        }

        /**
         * Requires talkData to be set, so it is called only from the detail success path.
         */
        final void fillTalkHeader() {
            headerIcon.setImageResource(R.drawable.interactive_icon_topic);
            headerTitle.setText(talkData.getTitle());
            headerSummary.setText(talkData.getSummary());
            imageLoader.displayImage(talkData.getPicture(), headerPicture);
        }

        private void initViews(View rootView) {
            pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
            // BOTH enables pulling down to refresh and pulling up to load more. onRefresh passes
            // whichever side fired on to loadComments.
            pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
            // The (false, true) proxy selects only the end-side loading layout, so these labels
            // change the pull-up indicator and leave the pull-down labels as they are.
            pullRefreshList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
            pullRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
            pullRefreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
            refreshableListView = pullRefreshList.getRefreshableView();

            View headerView = layoutInflater.inflate(R.layout.topic_header, null);
            headerPicture = (ImageView) headerView.findViewById(R.id.head_picture);
            headerIcon = (ImageView) headerView.findViewById(R.id.head_icon);
            headerTitle = (TextView) headerView.findViewById(R.id.head_title);
            headerSummary = (TextView) headerView.findViewById(R.id.head_summary);
            // The header is added before setAdapter. Older ListView versions reject header views
            // added after an adapter is set. The header sits above the adapter's rows and is not
            // counted in getCount.
            refreshableListView.addHeaderView(headerView);
            adapter = new MyAdapter();
            refreshableListView.setAdapter(adapter);
            sendButton = (TextView) rootView.findViewById(R.id.send_button);
            commentInput = (EditText) rootView.findViewById(R.id.comment_input);

            pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadComments(refreshView.getCurrentMode());
                }
            });
        }

        private void initListeners() {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored uid decides whether the user is logged in. Without one, nothing is
                    // sent and the login screen opens instead.
                    String userId = (String) SharedPreferencesUtil.get(activity, "uid", "");
                    if (!TextUtils.isEmpty(userId)) {
                        // The text is trimmed first, so input made only of whitespace counts as
                        // empty and is rejected.
                        String inputStr = commentInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(inputStr)) {
                            hideKeyboard();
                            submitComment(userId, inputStr);
                        } else {
                            FunctionUtil.showMessage(activity, "评论不能为空");
                        }
                    } else {
                        FunctionUtil.showMessage(activity, "请先登录");
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        Bundle loginBun = new Bundle();
                        // The login screen is given type 1 inside "loginBundle".
                        loginBun.putInt("type", 1);
                        loginIntent.putExtra("loginBundle", loginBun);
                        activity.startActivity(loginIntent);
                    }
                }
            });
        }

        private void submitComment(String userId, String content) {
            // Before the detail has loaded, the topic id the comments are loaded by is sent.
            String oid = talkData == null ? talkId : talkData.getId();
            String userName = (String) SharedPreferencesUtil.get(activity, "uname", "");
            String userImg = (String) SharedPreferencesUtil.get(activity, "headpic", "");
            try {
                // JSONStringer escapes every value, unlike the String.format request above. The
                // user name and avatar come from preferences and are sent empty when absent.
                String jsonData = new JSONStringer().object().key("oid").value(oid).key("sid").value(talkId)
                        .key("content").value(content).key("uname").value(userName).key("uid").value(userId)
                        .key("uimg").value(userImg).key("uaddr").value("").key("type").value("1").endObject().toString();

                ByteArrayEntity jsonEntity = null;
                try {
                    // UTF-8 is supported on every Java platform, so in practice the entity is
                    // always built before posting.
                    byte[] jsonBytes = jsonData.getBytes("utf-8");
                    jsonEntity = new ByteArrayEntity(jsonBytes);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                httpClient.post(activity, HttpUrls.REVIEW_SUBMIT, jsonEntity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseStr = new String(responseBody);
                        GsonParser<CommentAddData> parser = new GsonParser<CommentAddData>(CommentAddData.class);
                        CommentAddData result = parser.parse(responseStr);
                        // On success the input is cleared and the list is reloaded from the start,
                        // using the pageNumber-based size, so the new comment shows up with all
                        // the pages already loaded.
                        if (result.isSuccess()) {
                            commentInput.setText("");
                            loadComments(PullToRefreshBase.Mode.PULL_FROM_START);
                            FunctionUtil.showMessage(activity, "评论成功");
                        } else {
                            FunctionUtil.showMessage(activity, "评论失败");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        FunctionUtil.showMessage(activity, getResources().getString(R.string.network_error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 隐藏软键盘
         */
        public void hideKeyboard() {
            // Uses the send button's window token because the button and the input share the
            // fragment's window.
            InputMethodManager imm = (InputMethodManager) sendButton.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
        }

        /**
         * Reads the fragment's comments field on every call, so it follows both a replaced list
         * and appended rows after notifyDataSetChanged.
         */
        class MyAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int position) {
                return comments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position serves as the id, because comments have no stable id here.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Recycled rows keep their ViewHolder in the tag, so the four findViewById lookups
                // happen only when a row is first inflated.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.topic_comment_item, null);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                CommentList comment = comments.get(position);
                holder.nameView.setText(comment.getUser_name());
                // The time is shown relative to the moment the row is bound. It is not refreshed
                // until the row is bound again.
                String relativeTime = TimeUtil.getRelativeTime(TimeUtil.getCurrentDateTime(), comment.getSubtime());
                holder.timeView.setText(relativeTime);
                holder.contentView.setText(comment.getComment());
                imageLoader.displayImage(comment.getUser_img(), holder.avatarView);
                return convertView;
            }
        }

        /**
         * Caches the four child views of a comment row so that recycled rows can be rebound
         * without searching the layout again.
         */
        class ViewHolder {
            ImageView avatarView;
            TextView nameView;
            TextView timeView;
            TextView contentView;

            public ViewHolder(View itemView) {
                avatarView = (ImageView) itemView.findViewById(R.id.avatar);
                nameView = (TextView) itemView.findViewById(R.id.name);
                timeView = (TextView) itemView.findViewById(R.id.time);
                contentView = (TextView) itemView.findViewById(R.id.content);
            }
        }
    }
}
