/*
 * A pull-to-refresh list of comments for the programme playing in DemandPlayActivity. loadComments
 * stores the oid and sends a GET whose page parameters depend on the pull direction.
 * CommentsResponseHandler then replaces or extends commentList and notifies MyAdapter, which reads
 * that field directly on every call. RefreshListener reloads using the oid saved by the last
 * loadComments call, so loadComments must run once before a pull can refer to any programme.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.comment.CommentData.CommentReq;
import com.torvenia.mobiletv.http.comment.CommentData;
import com.torvenia.mobiletv.http.comment.CommentList;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.torvenia.mobiletv.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DemandPlayCommentView extends LinearLayout {
	PullToRefreshListView refreshListView;// 评论列表

	private LinearLayout emptyView;
	private ListView listView;

	DemandPlayActivity activity;
	MyApplication app;
	MyAdapter adapter;
	/**
	 * Counts pages loaded so far. It starts at 1 and only grows on pull-up; pull-down uses it to
	 * refetch every loaded comment in one page.
	 */
	private int pageIndex = 1;
	/**
	 * Shared with MyAdapter. A refresh swaps in a new list object, which works only because the
	 * adapter reads this field each time instead of keeping its own reference.
	 */
	List<CommentList> commentList = new ArrayList<CommentList>();
	String oid;

	public DemandPlayCommentView(Context context) {
		super(context);
		// The context must be a DemandPlayActivity, or this cast throws; the activity supplies the
		// HTTP client and the application object.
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
		refreshListView.setMode(Mode.BOTH);
		// getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
		// these three labels change the footer and leave the header's defaults.
		refreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开以加载");// 上拉大于一定距离后，显示的提示
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");// 刷新时

		emptyView = (LinearLayout) findViewById(R.id.emptyView);
		// While commentList is empty, the list shows this view instead of rows.
		refreshListView.setEmptyView(emptyView);
		listView = refreshListView.getRefreshableView();
		listView.setDividerHeight(0);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);

		refreshListView.setOnRefreshListener(new RefreshListener(this));
	}

	public void loadComments(final String oid, final Mode mode) {
		this.oid = oid;
		String pageIndex;
		String pageSize;
		// Re-requests everything loaded so far as a single first page. For example, with a page
		// size of 10 and pageIndex 3, it asks for page 1 of size 30.
		if (Mode.PULL_FROM_START == mode) {// 下拉获取最近的
			pageSize = String.valueOf(Integer
					.parseInt(HttpUrls.PAGE_SIZE) * this.pageIndex);
			pageIndex = "1";
		} else if (Mode.PULL_FROM_END == mode) {// 上拉获取更多的
			// The counter advances before the request is sent, whatever the response turns out to
			// be.
			this.pageIndex = this.pageIndex + 1;
			pageIndex = String.valueOf(this.pageIndex);
			pageSize = HttpUrls.PAGE_SIZE;
		} else {// 默认
			// Any other mode, such as the first load, fetches page 1 but leaves this.pageIndex as
			// it was.
			pageIndex = "1";
			pageSize = HttpUrls.PAGE_SIZE;
		}

		// The uid comes from shared preferences, defaulting to an empty string, and is sent only
		// when non-empty.
		String uid = (String) SharedPreferencesUtil.get(activity,
				"uid", "");
		RequestParams params = new RequestParams();
		params.add("oid", oid);
		if (!TextUtils.isEmpty(uid)) {
			params.add("uid", uid);
		}
		params.add("appid", 1 + "");
		params.add("type", "1");
		params.add("sid", oid);
		params.add("pageIndex", pageIndex);
		params.add("kPageSize", pageSize);
		// The handler keeps the mode so that it can choose between replacing and appending once
		// the response arrives.
		activity.getHttpClient().get(HttpUrls.REVIEW_GETSUBMIT, params,
				new CommentsResponseHandler(this, mode));
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final DemandPlayCommentView commentView;

		RefreshListener(DemandPlayCommentView demandPlayCommentView) {
			super();

			commentView = demandPlayCommentView;
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) 
		{
			// getCurrentMode reports which end was pulled, which selects the paging branch in
			// loadComments.
			this.commentView.loadComments(this.commentView.oid, refreshView.getCurrentMode());
		}
	}

	static class MyAdapter extends BaseAdapter
	{

		final DemandPlayCommentView commentView;

		MyAdapter(DemandPlayCommentView demandPlayCommentView)
		{
			super();
			commentView = demandPlayCommentView;
		}

		public int getCount() {
			return commentView.commentList.size();
		}

		public Object getItem(int i) {
			return commentView.commentList.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View view, ViewGroup viewgroup) 
		{
			// Reuses the ViewHolder stored in the row's tag, so findViewById runs only when a row
			// is first inflated.
			ViewHolder viewholder = null;
	        String commentTime;
	        if (view == null)
	        {
	            view = LayoutInflater.from(commentView.activity).inflate(R.layout.item_demand_play_comment, null);
	            viewholder = new ViewHolder(this, view);
	            view.setTag(viewholder);
	        } else
	        {
	            viewholder = (ViewHolder)view.getTag();
	        }
	        CommentList comm = commentView.commentList.get(position);
	        viewholder.userName.setText(comm.getUser_name());
	        // Shows the submit time relative to the current time rather than as a raw timestamp.
	        commentTime = TimeUtil.getRelativeTime(TimeUtil.getCurrentDateTime(), comm.getSubtime());
	        viewholder.time.setText(commentTime);
	        viewholder.content.setText(comm.getComment());
	        // The avatar is loaded asynchronously through the application-wide image loader into
	        // the holder's ImageView.
	        commentView.app.imageLoader.displayImage(comm.getUser_img(), viewholder.avatar);
	        return view;
		}

		static class ViewHolder
		{
			final MyAdapter adapter;
			ImageView avatar; // 头像
		    TextView userName; // 用户名
		    TextView time;// 评论时间
		    TextView content;// 评论内容
			public ViewHolder(MyAdapter myAdapter, View v) {
				this.adapter = myAdapter;
				avatar = (ImageView)v.findViewById(R.id.avatar);
				userName = (TextView)v.findViewById(R.id.userName);
				time = (TextView)v.findViewById(R.id.time);
				content = (TextView)v.findViewById(R.id.content);
		    }
		}
	}

	static class CommentsResponseHandler extends AsyncHttpResponseHandler
	{
		final DemandPlayCommentView commentView;
		private final PullToRefreshBase.Mode mode;

		CommentsResponseHandler(DemandPlayCommentView commentView, PullToRefreshBase.Mode mode)
		{
			super();
			this.commentView = commentView;
			this.mode = mode;
		}

		@Override
		public void onSuccess(int statusCode, Header headers[], byte responseBody[])
		{
			CommentData commentdata;
			// Ends the pull animation before the body is parsed, on both the replace and the
			// append path.
			commentView.refreshListView.onRefreshComplete();
			String json = new String(responseBody);
			commentdata = new GsonParser<CommentData.CommentReq>(CommentData.CommentReq.class).parse(json).getData();
			// A pull down, or the first load, replaces the whole list with the fresh result.
			if (PullToRefreshBase.Mode.PULL_FROM_END != mode)
				commentView.commentList = commentdata.getList();
			else
			{
				List<CommentList> list = commentdata.getList();
				int dataSize = list.size();
				// A full page of 10 is always appended. A shorter page is appended only if the
				// current size is a multiple of 10, meaning the previous page was full. For
				// example, 20 loaded plus 4 returned gives 24; a further short page is then
				// dropped because 24 % 10 is 4.
				if (dataSize == 10)
					commentView.commentList.addAll(commentdata.getList());
				else
				if (dataSize != 10 && commentView.commentList.size() % 10 == 0)
					commentView.commentList.addAll(commentdata.getList());
			}
			// Redraws from commentList after it has been replaced or extended.
			commentView.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header headers[], byte responseBody[], Throwable error)
		{
			// On failure the pull animation also ends, and the list keeps its old contents while
			// the shared HTTP error text is shown.
			commentView.refreshListView.onRefreshComplete();
			FunctionUtil.showMessage(commentView.activity, commentView.getResources().getString(R.string.httpError));
		}
	}
}
