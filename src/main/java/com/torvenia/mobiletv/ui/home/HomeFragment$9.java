package com.torvenia.mobiletv.ui.home;

import android.view.View;

import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.home.HomeContentData;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;

import org.apache.http.Header;

class HomeFragment$9 implements AsyncHttpClientUtil.OnAsyncHttpResponse {
	final HomeFragment fragment;
	private final HomeGridAdapter adapter;

	HomeFragment$9(HomeFragment fragment, HomeGridAdapter homegridadapter)
	{
		this.fragment = fragment;
		this.adapter = homegridadapter;
	}

	@Override
	public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfByte, Throwable paramThrowable)
	{
		// Only the spinner is hidden, so the grid keeps its current data.
		fragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(String paramString)
	{
		fragment.progressBar.setVisibility(View.GONE);
		HomeContentData tmpData = (HomeContentData)new GsonParser<HomeContentData>(HomeContentData.class).parse(paramString);
		HomeContentData item = tmpData.getData().get(0);
		// The type is set from the name the same way as on the initial load.
		HomeFragment.callSetContentType(fragment, item);
		// The list and its type both come from the first element of data.
		this.adapter.setData(item.getList(), item.getType());
		this.adapter.notifyDataSetChanged();
	}
}
