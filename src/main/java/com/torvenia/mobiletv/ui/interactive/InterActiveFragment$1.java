package com.torvenia.mobiletv.ui.interactive;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class InterActiveFragment$1 implements PullToRefreshBase.OnRefreshListener<ListView> {

    final InterActiveFragment fragment;

    InterActiveFragment$1(InterActiveFragment interactiveFragment) {
        fragment = interactiveFragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pulltorefreshbase) {
        fragment.loadData(pulltorefreshbase.getCurrentMode());
    }
}
