/*
 * Flips a view about its vertical axis while pushing it away from the camera, giving an 800 ms
 * card-turn effect. Each frame first passes the interpolated time to an optional listener, so a
 * caller can act at a chosen point of the turn.
 */
package com.torvenia.mobiletv.ui.interactive.watch;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MyRotateAnimation extends Animation {
	private final float pivotX, pivotY;
	private final boolean reverse;
	private Camera camera;
	private InterpolatedTimeListener listener;

	/**
	 * Pivot coordinates arrive as decimal strings and are parsed here; an unparsable string throws
	 * NumberFormatException.
	 */
	public MyRotateAnimation(String pivotX, String pivotY, boolean reverse) {
		this.pivotX = Float.parseFloat(pivotX);
		this.pivotY = Float.parseFloat(pivotY);
		this.reverse = reverse;

		setDuration(800);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera exists only after initialize, which therefore has to run before any
		// applyTransformation call.
		camera = new Camera();
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		if (listener != null) {
			listener.onInterpolatedTime(interpolatedTime);
		}
		float fromDegrees = 0, toDegrees = 0;
		if (reverse) {// pre
			fromDegrees = 0;
			toDegrees = 180;
		} else if (reverse == false) {// post
			fromDegrees = 360;
			toDegrees = 180;
		} else {// just
			fromDegrees = 0;
			toDegrees = 0;
		}
		// For example, with reverse true at time 0.25 this gives 45 degrees; with reverse false it
		// gives 360 - 180 * 0.25 = 315.
		float degrees = fromDegrees
				+ (toDegrees - fromDegrees) * interpolatedTime;
		// past the half-way point the view is turned back by 180 degrees so its front faces the viewer
		degrees = interpolatedTime > 0.5f ? degrees - 180 : degrees;

		// pushes the view away from the camera, deepest at the middle of the animation
		float depthZ = (0.5f - Math.abs(interpolatedTime - 0.5f)) * 310;
		Matrix matrix = t.getMatrix();

		camera.save();
		camera.translate(0, 0, depthZ);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Shifting by minus the pivot before the camera matrix and back after it makes the turn
		// and depth act about the pivot instead of the view's top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);

	}

	public interface InterpolatedTimeListener {
		public void onInterpolatedTime(float interpolatedTime);
	}

}
