package com.torvenia.mobiletv.ui.demand.view;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.comment.CommentData;
import com.torvenia.mobiletv.http.comment.CommentData.CommentReq;
import com.torvenia.mobiletv.http.comment.CommentList;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

class DemandPlayCommentView$2 extends AsyncHttpResponseHandler
{
	final DemandPlayCommentView commentView;
	private final PullToRefreshBase.Mode mode;

	DemandPlayCommentView$2(DemandPlayCommentView demandPlayCommentView, PullToRefreshBase.Mode mode1)
	{
		super();
		commentView = demandPlayCommentView;
		mode = mode1;
	}

	@Override
	public void onSuccess(int statusCode, Header headers[], byte responseBody[])
	{
		CommentData commentdata;
		// The refresh ends before parsing, so the indicator is reset even if parsing throws.
		commentView.refreshListView.onRefreshComplete();
		// Decoded with the platform default charset.
		String json = new String(responseBody);
		commentdata = ((CommentData.CommentReq)(new GsonParser(CommentData.CommentReq.class)).parse(json)).getData();
		// A pull down, or the first load, replaces the whole list with the fresh result.
		if (PullToRefreshBase.Mode.PULL_FROM_END != mode)
			commentView.commentList = commentdata.getList();
		else
		{
			List<CommentList> list = commentdata.getList();
			int dataSize = list.size();
			// A full page of 10 is always appended. A short page is appended only while the list
			// size is a multiple of 10. For example, with 20 loaded, a last page of 4 makes 24;
			// pulling again returns the same 4, 24 % 10 != 0, so they are not added twice.
			if (dataSize == 10)
				commentView.commentList.addAll(commentdata.getList());
			else
			if (dataSize != 10 && commentView.commentList.size() % 10 == 0)
				commentView.commentList.addAll(commentdata.getList());
		}
		commentView.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int statusCode, Header headers[], byte responseBody[], Throwable error)
	{
		commentView.refreshListView.onRefreshComplete();
		FunctionUtil.showMessage(commentView.activity, commentView.getResources().getString(R.string.httpError));
	}
}
