package com.torvenia.mobiletv.ui.interactive;

import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.discover.DiscoverData;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class DiscoverFragment$1 extends AsyncHttpResponseHandler {
    final DiscoverFragment fragment;
	@Override
	public void onSuccess(int i, Header[] headers, byte[] bytes) {
		System.out.println(bytes);
		fragment.dismissDialog(fragment.loadingDialog);
		String body = new String(bytes);
		DiscoverData.DiscoverReq discoverReq = (DiscoverData.DiscoverReq)
				new GsonParser<DiscoverData.DiscoverReq>(DiscoverData.DiscoverReq.class).parse(body);
		if("200".equals(discoverReq.getCode())) {
			fragment.discoverList = discoverReq.getData();
			fragment.adapter.items = fragment.discoverList;
			fragment.adapter.notifyDataSetChanged();		
		}else {
			String message = discoverReq.getErrmsg();
			FunctionUtil.showMessage(fragment.activity, message);
		}
	}
	
	@Override
	public void onFailure(int arg0, Header[] arg1,
			byte[] arg2, Throwable arg3) {
		fragment.dismissDialog(fragment.loadingDialog);
	}

	 DiscoverFragment$1(DiscoverFragment discoverfragment) {
		 
	        fragment = discoverfragment;
	   
	}
}
