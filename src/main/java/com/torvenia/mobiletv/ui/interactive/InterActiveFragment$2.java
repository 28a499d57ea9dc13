package com.torvenia.mobiletv.ui.interactive;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.interactive.EachData;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class InterActiveFragment$2 extends AsyncHttpResponseHandler {
    final InterActiveFragment fragment;
    private final PullToRefreshBase.Mode mode;
	@Override
	public void onSuccess(int i, Header[] headers, byte[] bytes) {
		fragment.onLoadComplete();
		String body = new String(bytes);
		EachData.EachReq eachReq = (EachData.EachReq) new GsonParser<EachData.EachReq>(EachData.EachReq.class).parse(body);
		if("200".equals(eachReq.getCode())) {
			if(PullToRefreshBase.Mode.PULL_FROM_START == mode) {
				fragment.eachList = eachReq.getData();
			}else if(PullToRefreshBase.Mode.PULL_FROM_END == mode) {
				fragment.pageIndex++;
				fragment.eachList.addAll(eachReq.getData());
			}
			fragment.adapter.setItems(fragment.eachList);
		}else {
			String message = eachReq.getErrmsg();
			FunctionUtil.showMessage(fragment.activity, message);
		}
	}

	@Override
	public void onFailure(int arg0, Header[] arg1,
			byte[] arg2, Throwable arg3) {
		fragment.onLoadComplete();
		FunctionUtil.showMessage(fragment.activity, fragment.activity.getResources().getString(2131492982));
	}

	  InterActiveFragment$2(InterActiveFragment interactiveFragment, PullToRefreshBase.Mode mode) {
	        fragment = interactiveFragment;
	        this.mode = mode;
	}
}
