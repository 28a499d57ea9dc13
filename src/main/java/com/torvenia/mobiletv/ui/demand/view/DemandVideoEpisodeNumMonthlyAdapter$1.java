package com.torvenia.mobiletv.ui.demand.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the same drawable resource when loading starts, when it fails, and when it completes
 * without a bitmap. A cancelled load leaves the view as it is.
 */
class DemandVideoEpisodeNumMonthlyAdapter$1 implements ImageLoadingListener {
	final DemandVideoEpisodeNumMonthlyAdapter adapter;

	DemandVideoEpisodeNumMonthlyAdapter$1(DemandVideoEpisodeNumMonthlyAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onLoadingStarted(String paramString, View paramView)
	{
		((ImageView)paramView).setImageResource(2130837626);
	}

	@Override
	public void onLoadingFailed(String paramString, View paramView, FailReason paramFailReason)
	{
		((ImageView)paramView).setImageResource(2130837626);
	}

	@Override
	public void onLoadingComplete(String paramString, View paramView, Bitmap paramBitmap)
	{
		// Only the null-bitmap case is handled here.
		if (paramBitmap == null)
			((ImageView)paramView).setImageResource(2130837626);
	}

	@Override
	public void onLoadingCancelled(String paramString, View paramView)
	{
	}
}
