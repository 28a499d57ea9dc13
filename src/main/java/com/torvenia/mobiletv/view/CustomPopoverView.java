package com.torvenia.mobiletv.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popover laid over a parent view: its content, of a set size, sits beside the frame of the view
 * that opened it (arrow direction 1 = below that view, 2 = above it). A touch outside the content
 * dismisses it.
 */
public class CustomPopoverView extends FrameLayout implements View.OnClickListener {

	public interface PopoverViewListener {
		void onPopoverWillShow(CustomPopoverView view);

		void onPopoverDidShow(CustomPopoverView view);

		void onPopoverWillDismiss(CustomPopoverView view);

		void onPopoverDidDismiss(CustomPopoverView view);
	}

	private Point contentSize = new Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private View contentView;
	private Rect originFrame = new Rect();
	private int arrowDirection;
	private PopoverViewListener listener;

	public CustomPopoverView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public void setContentSize(Point contentSize) {
		this.contentSize = contentSize;
	}

	public void setContentView(View contentView) {
		if (this.contentView != null) {
			removeView(this.contentView);
		}
		this.contentView = contentView;
		contentView.setClickable(true);
		addView(contentView, new LayoutParams(contentSize.x, contentSize.y));
	}

	public void setPopoverViewListener(PopoverViewListener listener) {
		this.listener = listener;
	}

	/** The view's frame in window coordinates. */
	public static Rect getViewFrame(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public void showInView(ViewGroup parent, Rect originFrame, int arrowDirection, boolean animated) {
		this.originFrame = originFrame;
		this.arrowDirection = arrowDirection;
		if (listener != null) {
			listener.onPopoverWillShow(this);
		}
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		updateLayout();
		if (listener != null) {
			listener.onPopoverDidShow(this);
		}
	}

	/** Places the content beside the origin frame, kept inside the parent. */
	public void updateLayout() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null || contentView == null) {
			return;
		}
		Rect parentFrame = getViewFrame(parent);
		LayoutParams params = new LayoutParams(contentSize.x, contentSize.y);
		int left = originFrame.centerX() - parentFrame.left - contentSize.x / 2;
		int top = arrowDirection == 2 ? originFrame.top - parentFrame.top - contentSize.y
				: originFrame.bottom - parentFrame.top;
		params.leftMargin = Math.max(0, Math.min(left, parent.getWidth() - contentSize.x));
		params.topMargin = Math.max(0, top);
		contentView.setLayoutParams(params);
	}

	public void dismiss(boolean animated) {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) {
			return;
		}
		if (listener != null) {
			listener.onPopoverWillDismiss(this);
		}
		parent.removeView(this);
		if (listener != null) {
			listener.onPopoverDidDismiss(this);
		}
	}

	/** A touch on the area around the content. */
	@Override
	public void onClick(View v) {
		dismiss(true);
	}
}
