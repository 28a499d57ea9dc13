package com.torvenia.mobiletv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keyword cloud: the added keywords are shown as TextViews at random places, one row each, and
 * fly in from the side a direction names (1 from the right, 2 from the left). A click listener
 * goes to the keyword TextViews, not to the cloud.
 */
public class KeywordsView extends ViewGroup {

	private final List<String> keywords = new ArrayList<String>();
	/** Horizontal place of each shown keyword, 0..1 of the free width. */
	private final List<Float> places = new ArrayList<Float>();
	private final Random random = new Random();
	private long duration;
	private OnClickListener listener;

	public KeywordsView(Context context) {
		super(context);
	}

	public KeywordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void reset() {
		keywords.clear();
		places.clear();
		removeAllViews();
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void show(int direction) {
		removeAllViews();
		places.clear();
		for (String keyword : keywords) {
			TextView text = new TextView(getContext());
			text.setText(keyword);
			text.setTextSize(14 + random.nextInt(8));
			text.setOnClickListener(listener);
			Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, direction == 1 ? 1f : -1f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			in.setDuration(duration);
			text.setAnimation(in);
			places.add(random.nextFloat());
			addView(text);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(l);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = (int) (places.get(i) * Math.max(0, r - l - w));
			int y = (b - t) * i / count;
			child.layout(x, y, x + w, y + h);
		}
	}
}
