package com.torvenia.mobiletv.ui.home;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomeMoreData;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Handles a list response for the mode that sent the request. A pull from the start replaces the
 * items, and a pull from the end appends the returned page.
 */
class HomeListActivity$HomeListFragment$2 extends AsyncHttpResponseHandler {
    final HomeListActivity$HomeListFragment fragment;
    private final PullToRefreshBase.Mode mode;

    HomeListActivity$HomeListFragment$2(HomeListActivity$HomeListFragment fragment, PullToRefreshBase.Mode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The loading UI is closed first, so it ends even if parsing below throws.
        this.fragment.finishLoading();
        String content = new String(responseBody);
        GsonParser parser = new GsonParser(HomeMoreData.HomeMoreReq.class);
        HomeMoreData.HomeMoreReq moreReq = (HomeMoreData.HomeMoreReq) parser.parse(content);
        // Only the first data entry is read; its list holds the returned page.
        HomeMoreData data = (HomeMoreData) moreReq.getData().get(0);
        if (PullToRefreshBase.Mode.PULL_FROM_START == this.mode) {
            // The field gets a new list here, so the adapter must be pointed at it again below.
            // A page with no list empties the rows rather than leaving the adapter a null list.
            this.fragment.items = data.getList() != null ? data.getList() : new ArrayList<HomeMoreList>();
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == this.mode && data.getList() != null) {
            this.fragment.pageIndex++;
            this.fragment.items.addAll(data.getList());
        }
        this.fragment.adapter.setItems(this.fragment.items);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.fragment.finishLoading();
        FunctionUtil.showMessage(this.fragment.activity, this.fragment.activity.getResources().getString(2131492982));
    }
}
