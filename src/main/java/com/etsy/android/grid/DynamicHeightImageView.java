package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A simple extension of {@link ImageView} that adjusts its height so that it
 * preserves a certain aspect ratio given a desired width.
 */
public class DynamicHeightImageView extends ImageView {

	private double aspectRatio;

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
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
