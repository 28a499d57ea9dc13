/*
 * A LinearLayout whose background switches between two GradientDrawables by touch and focus state.
 * Call setDefaultBgStype and setPressedBgStype, which return this for chaining, to style each
 * drawable. Then call setStateDrawable once to build the StateListDrawable and install it as the
 * background.
 */
package cn.sharesdk.customshare.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 		<cn.sharesdk.customshare.view.StatelistLinearlayout
 *         xmlns:android="http://schemas.android.com/apk/res/android"
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         android:gravity="center"
 *         android:orientation="horizontal" >
 *     
 *     	<TextView
 *             android:id="@+id/txt"
 *             android:layout_width="wrap_content"
 *             android:layout_height="wrap_content"
 *             android:text="确定" />
 *     
 *     </cn.sharesdk.customshare.view.StatelistLinearlayout>
 * 
 * */
public class StatelistLinearlayout extends LinearLayout {

	/**
	 * Starts empty and is filled only by setStateDrawable.
	 */
	private StateListDrawable listDrawable = new StateListDrawable();
	/**
	 * Public, and the same object sits in the state list, so later changes show in the background.
	 */
	public GradientDrawable defaultDrawable = new GradientDrawable();
	public GradientDrawable pressedDrawable = new GradientDrawable();

	public StatelistLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable lets the view enter the pressed state without a click listener.
		setClickable(true);
	}

	/**
	 * 设置StateListDrawable背景
	 * 
	 * @param solidColor
	 *            背景颜色
	 * @param radius
	 *            圆角弧度
	 * @param strokeWide
	 *            边框宽度
	 * @param strokeColor
	 *            边框颜色
	 */
	public StatelistLinearlayout setDefaultBgStype(int solidColor, float radius, int strokeWide, int strokeColor) {
		defaultDrawable.setColor(solidColor);
		defaultDrawable.setCornerRadius(radius);
		defaultDrawable.setStroke(strokeWide, strokeColor);
		return this;
	}

	/**
	 * Same parameters as the default style; applies to the pressed and focused states.
	 */
	public StatelistLinearlayout setPressedBgStype(int solidColor, float radius, int strokeWide, int strokeColor) {
		pressedDrawable.setColor(solidColor);
		pressedDrawable.setCornerRadius(radius);
		pressedDrawable.setStroke(strokeWide, strokeColor);
		return this;
	}

	/**
	 * StateListDrawable uses the first entry whose states all match, so the pressed and focused
	 * entries come before the enabled-only entry, and the empty set last matches everything. For
	 * example, an enabled, pressed view skips the first entry, which needs focus, and matches the
	 * second to get the pressed look. An enabled, idle view reaches the fifth entry and gets the
	 * default. Calling this again appends duplicate entries behind the earlier ones.
	 */
	public void setStateDrawable() {
		listDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		listDrawable.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
		listDrawable.addState(new int[] {}, defaultDrawable);
		this.setBackgroundDrawable(listDrawable);
	}
}
