package com.torvenia.mobiletv.ui.interactive.movie;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.torvenia.mobiletv.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Keeps the placeholder showing while loading, after a failure, and when a load completes without
 * a bitmap.
 */
class MovieFilmActivity$NewMovieFilmAdapter$1 implements
		ImageLoadingListener {
	final MovieFilmActivity$NewMovieFilmAdapter adapter;

	MovieFilmActivity$NewMovieFilmAdapter$1(MovieFilmActivity$NewMovieFilmAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		((ImageView) view).setImageResource(R.drawable.default_focus_16_16);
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
	 * A cancelled load leaves whatever the view already shows.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
