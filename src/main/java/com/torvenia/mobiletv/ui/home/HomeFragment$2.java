package com.torvenia.mobiletv.ui.home;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomePictureData;
import com.torvenia.mobiletv.http.home.HomePictureData.HomePictureReq;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

class HomeFragment$2 extends AsyncHttpResponseHandler
{
	final HomeFragment fragment;

	HomeFragment$2(HomeFragment paramHomeFragment)
	{
		fragment = paramHomeFragment;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
	{
		// new String without a charset decodes with the platform default.
		String resp = new String(responseBody);
		GsonParser<HomePictureData.HomePictureReq> parser = new GsonParser<HomePictureData.HomePictureReq>(
				HomePictureData.HomePictureReq.class);
		HomePictureData.HomePictureReq result = (HomePictureData.HomePictureReq)parser.parse(resp);
		
		// Only code "200" goes on to the contents request. The dialog stays open here because the
		// content request closes it.
		if ("200".equals(result.getCode()))
		{
			// The picture list is the first element of data.
			fragment.pictures = ((List<HomePictureData>)result.getData().get(0));
			fragment.loadContents();
			return;
		}
		// Any other code ends loading and shows the server's errmsg.
		fragment.hideLoading();
		String errmsg = result.getErrmsg();
		FunctionUtil.showToast(fragment.activity, errmsg);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		fragment.hideLoading();
		FunctionUtil.showToast(fragment.activity, fragment.activity.getResources().getString(R.string.network_error));
	}
}
