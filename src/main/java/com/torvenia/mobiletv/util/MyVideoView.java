/*
 * A VideoView that sizes itself from the screen's pixel size rather than the video's:
 * getDefaultSize takes the parent's size for AT_MOST or EXACTLY specs and uses the screen size
 * only when the spec is unspecified.
 */
package com.torvenia.mobiletv.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		setMeasuredDimension(getDefaultSize(width, widthMeasureSpec),
				getDefaultSize(height, heightMeasureSpec));
	}
}
