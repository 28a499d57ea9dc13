package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.comment.CommentList;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list under the player. Its Context must be a DemandPlayActivity, because both
 * constructors cast it and any other Context throws ClassCastException.
 */
public class DemandPlayCommentView extends LinearLayout {
	PullToRefreshListView refreshListView;// 评论列表

	private LinearLayout emptyView;
	private ListView listView;

	DemandPlayActivity activity;
	MyApplication app;
	DemandPlayCommentView$MyAdapter adapter;
	/**
	 * Number of pages loaded so far by pulling up. It starts at 1 and is only ever increased.
	 */
	private int pageIndex = 1;
	List<CommentList> commentList = new ArrayList<CommentList>();
	/**
	 * Kept so that a pull refresh can reload the same item without the caller passing oid again.
	 */
	String oid;

	public DemandPlayCommentView(Context context) {
		super(context);
		activity = (DemandPlayActivity) context;
		app = (MyApplication) activity.getApplication();
		LayoutInflater.from(context).inflate(R.layout.view_demand_play_comment,
				this, true);
		initViews();
	}

	public DemandPlayCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (DemandPlayActivity) context;
		app = (MyApplication) activity.getApplication();
		LayoutInflater.from(context).inflate(R.layout.view_demand_play_comment,
				this, true);
		initViews();
	}

	private void initViews() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		// BOTH lets a pull at either end start a refresh. The labels below change only the bottom,
		// load-more indicator.
		refreshListView.setMode(Mode.BOTH);
		refreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");// 上拉大于一定距离后，显示的提示
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");// 刷新时

		emptyView = (LinearLayout) findViewById(R.id.emptyView);
		refreshListView.setEmptyView(emptyView);
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		adapter = new DemandPlayCommentView$MyAdapter(this);
		listView.setAdapter(adapter);

		refreshListView.setOnRefreshListener(new DemandPlayCommentView$1(this));
	}

	public void loadComments(final String oid, final Mode mode) {
		this.oid = oid;
		String pageIndex;
		String pageSize;
		// A pull down reloads everything loaded so far in one page. For example, after 3 pages it
		// asks for pageIndex "1" with pageSize "30".
		if (Mode.PULL_FROM_START == mode) {// 下拉获取最近的
			pageSize = String.valueOf(Integer
					.parseInt("10") * this.pageIndex);
			pageIndex = "1";
		} else if (Mode.PULL_FROM_END == mode) {// 上拉获取更多的
			// The page counter advances as the request is sent.
			this.pageIndex = this.pageIndex + 1;
			pageIndex = String.valueOf(this.pageIndex);
			pageSize = "10";
		} else {// 默认
			pageIndex = "1";
			pageSize = "10";
		}

		// A uid is sent only when one is stored, so an empty value is never sent.
		String username = (String) SharedPreferencesUtil.get(activity,
				"uid", "");
		RequestParams params = new RequestParams();
		params.add("oid", oid);
		if (!TextUtils.isEmpty(username)) {
			params.add("uid", username);
		}
		params.add("appid", 1 + "");
		params.add("type", "1");
		// sid carries the same value as oid.
		params.add("sid", oid);
		params.add("pageIndex", pageIndex);
		params.add("kPageSize", pageSize);
		activity.getHttpClient().get(HttpUrls.REVIEW_GETSUBMIT, params,
				new DemandPlayCommentView$2(this, mode));
	}

}
