package com.torvenia.mobiletv.ui.interactive;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class DiscoverFragment$MyAdapter$1 implements ImageLoadingListener {

    final DiscoverFragment$MyAdapter adapter;

    DiscoverFragment$MyAdapter$1(DiscoverFragment$MyAdapter myadapter) {
        adapter = myadapter;
    }

	

	@Override
	public void onLoadingStarted(String arg0, View arg1)
	{
		((ImageView) arg1).setImageResource(2130837630);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
	{
		((ImageView) arg1).setImageResource(2130837630);
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap bmp)
	{
		if(bmp == null)
			((ImageView) arg1).setImageResource(2130837630);
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1)
	{
		
	}
}
