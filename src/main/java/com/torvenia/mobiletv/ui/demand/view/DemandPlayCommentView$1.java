package com.torvenia.mobiletv.ui.demand.view;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DemandPlayCommentView$1 implements PullToRefreshBase.OnRefreshListener<ListView> {
	final DemandPlayCommentView commentView;

	DemandPlayCommentView$1(DemandPlayCommentView demandPlayCommentView) {
		super();

		commentView = demandPlayCommentView;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) 
	{
		// Reuses the stored oid, so loadComments must have run at least once before a pull.
		this.commentView.loadComments(this.commentView.oid, refreshView.getCurrentMode());
	}
}
