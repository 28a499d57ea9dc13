package com.torvenia.mobiletv.ui.home;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the same placeholder drawable while loading, on failure, and when loading returns no
 * bitmap. A cancelled load leaves the view as it is.
 */
class HomeListAdapter$1 implements ImageLoadingListener {
	final HomeListAdapter adapter;

	HomeListAdapter$1(HomeListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((ImageView) view).setImageResource(2130837626);
	}

	@Override
	public void onLoadingFailed(String imageUri,
			View view, FailReason failReason) {
		((ImageView) view).setImageResource(2130837626);
	}

	@Override
	public void onLoadingComplete(String imageUri,
			View view, Bitmap loadedImage) {
		if (loadedImage == null)
			((ImageView) view).setImageResource(2130837626);
	}

	@Override
	public void onLoadingCancelled(String imageUri,
			View view) {
	}
}
