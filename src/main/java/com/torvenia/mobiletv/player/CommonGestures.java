/*
 * Feeds each touch event to a scale detector and a gesture detector and turns their results into
 * TouchListener calls. Events are ignored until setTouchListener supplies a listener with enabled
 * set to true. Each touch-down resets the swipe mode, and an up or cancel ends with onTouchUp.
 */
package com.torvenia.mobiletv.player;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns the player's touches into taps and swipes: a vertical swipe on the right half changes the
 * volume, on the left half the brightness (delta = share of the screen height moved up since the
 * touch began); a horizontal swipe steps forward or back once per move.
 */
public class CommonGestures {

	public interface TouchListener {
		void onSingleTap();

		void onDoubleTap();

		void onScaleChange(float scaleFactor, int type);

		void onLongPress();

		void onVolumeChange(float delta);

		void onHorizontalSwipe(boolean forward);

		void onBrightnessChange(float delta);

		void onScrollStart();

		void onTouchUp();
	}

	/**
	 * Swipe modes; NONE means the current gesture has not scrolled yet.
	 */
	private static final int NONE = 0, HORIZONTAL = 1, VOLUME = 2, BRIGHTNESS = 3;

	private final Activity activity;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private TouchListener listener;
	private boolean enabled;
	/**
	 * Reset on each touch-down and fixed by the first scroll, so a swipe keeps the meaning of its
	 * first direction.
	 */
	private int mode = NONE;

	public CommonGestures(Activity activity) {
		this.activity = activity;
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mode = NONE;
				listener.onScrollStart();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				listener.onSingleTap();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				listener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				listener.onLongPress();
			}

			@Override
			public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
				if (down == null) {
					return false;
				}
				int width = CommonGestures.this.activity.getWindow().getDecorView().getWidth();
				int height = CommonGestures.this.activity.getWindow().getDecorView().getHeight();
				if (mode == NONE) {
					// Uses the offset since touch-down: 30 px across and 10 down gives HORIZONTAL,
					// and equal offsets fall to the vertical branch.
					if (Math.abs(move.getX() - down.getX()) > Math.abs(move.getY() - down.getY())) {
						mode = HORIZONTAL;
					} else {
						// A touch exactly on the middle counts as the left half, so it picks
						// brightness.
						mode = down.getX() > width / 2 ? VOLUME : BRIGHTNESS;
					}
				}
				// Up is positive: moving from y=800 to y=560 on a 1200 px window gives 240/1200 =
				// 0.2, and a zero height gives 0.
				float delta = height > 0 ? (down.getY() - move.getY()) / height : 0;
				if (mode == HORIZONTAL) {
					// distanceX is the old x minus the new x for the last step, so a negative
					// value means the finger moved right, which is reported as forward.
					listener.onHorizontalSwipe(distanceX < 0);
				} else if (mode == VOLUME) {
					listener.onVolumeChange(delta);
				} else {
					listener.onBrightnessChange(delta);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				listener.onScaleChange(detector.getScaleFactor(), 0);
				return true;
			}
		});
	}

	public void setTouchListener(TouchListener listener, boolean enabled) {
		this.listener = listener;
		this.enabled = enabled;
	}

	public boolean handleTouchEvent(MotionEvent event) {
		if (listener == null || !enabled) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			listener.onTouchUp();
		}
		// An up is reported as consumed even when neither detector claimed it.
		return handled || action == MotionEvent.ACTION_UP;
	}
}
