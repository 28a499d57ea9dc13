package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A simple extension of {@link TextView} that adjusts its height so that it
 * preserves a certain aspect ratio given a desired width.
 */
public class DynamicHeightTextView extends TextView {

	private double aspectRatio;

	public DynamicHeightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is width times aspectRatio, truncated. For example, width 400 at 0.75 gives
		// height 300. A ratio of zero or less falls back to normal measuring.
		if (aspectRatio > 0) {
			final int width = View.MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width * aspectRatio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
