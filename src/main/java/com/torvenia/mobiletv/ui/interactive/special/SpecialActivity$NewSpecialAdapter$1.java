package com.torvenia.mobiletv.ui.interactive.special;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.torvenia.mobiletv.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the placeholder while loading, after a failure, and when a load completes without a
 * bitmap.
 */
class SpecialActivity$NewSpecialAdapter$1 implements
		ImageLoadingListener {
	final SpecialActivity$NewSpecialAdapter adapter;

	SpecialActivity$NewSpecialAdapter$1(SpecialActivity$NewSpecialAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((ImageView) view)
				.setImageResource(R.drawable.default_focus_16_16);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageResource(R.drawable.default_focus_16_16);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		if (loadedImage == null)
			((ImageView) view)
					.setImageResource(R.drawable.default_focus_16_16);
	}

	/**
	 * On cancel the placeholder is set as the background, so any image already set on the view
	 * stays in front of it.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		((ImageView) view)
				.setBackgroundResource(R.drawable.default_focus_16_16);
	}
}
