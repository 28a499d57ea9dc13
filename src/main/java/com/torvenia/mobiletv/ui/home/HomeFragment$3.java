package com.torvenia.mobiletv.ui.home;

import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomeContentData;
import com.torvenia.mobiletv.http.home.HomeContentData.HomeContentReq;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

class HomeFragment$3 extends AsyncHttpResponseHandler
{
	final HomeFragment fragment;

	HomeFragment$3(HomeFragment paramHomeFragment)
	{
		fragment = paramHomeFragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		// Hiding first closes the dialog whatever code comes back.
		fragment.hideLoading();
		String resp = new String(responseBody);
		GsonParser<HomeContentData.HomeContentReq> parser = new GsonParser<HomeContentData.HomeContentReq>(
				HomeContentData.HomeContentReq.class);
		HomeContentData.HomeContentReq result = (HomeContentData.HomeContentReq)parser.parse(resp);
		// On "200" the first element of data becomes the category list, and then the page is
		// rendered.
		if ("200".equals(result.getCode()))
		{
			fragment.contents = ((List<HomeContentData>)result.getData().get(0));
			fragment.renderContents();
			return;
		}
		fragment.hideLoading();
		String errmsg = result.getErrmsg();
		FunctionUtil.showToast(fragment.activity, errmsg);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		fragment.hideLoading();
		FunctionUtil.showToast(fragment.activity, fragment.activity.getResources().getString(2131492982));
	}
}
