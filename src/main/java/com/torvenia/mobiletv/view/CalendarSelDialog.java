package com.torvenia.mobiletv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;

import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;

import java.util.Calendar;

/**
 * Date picker opened from the bottom bar of the column screen. The picked day goes back to that
 * screen as "yyyy-MM-dd" through setColumnName, which writes it into the bar and dismisses this
 * dialog, so one tap on a day, in whichever month the calendar is moved to, is the pick.
 */
public class CalendarSelDialog extends Dialog implements CalendarView.OnDateChangeListener {

	private Context context;
	private CalendarView calendarView;
	/** The day the calendar has picked, as "yyyy-MM-dd". */
	private String pickedDate;

	public CalendarSelDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		calendarView = new CalendarView(getContext());
		Calendar today = Calendar.getInstance();
		calendarView.setDate(today.getTimeInMillis());
		onSelectedDayChange(calendarView, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH));
		calendarView.setOnDateChangeListener(this);
		// The calendar has no size of its own: it gets the one the platform's date picker gives it.
		float density = context.getResources().getDisplayMetrics().density;
		setContentView(calendarView, new ViewGroup.LayoutParams((int) (245 * density), (int) (280 * density)));
	}

	/**
	 * Shows the dialog at the bottom of the screen, just above a bar of the given height in px.
	 */
	public void setBarHeight(int barHeight) {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = barHeight;
		window.setAttributes(lp);
	}

	/**
	 * Preselects a date given as "yyyy-MM-dd", the form this dialog hands back.
	 */
	public void setSelectedDate(String date) {
		String[] parts = date.split("-");
		Calendar day = Calendar.getInstance();
		day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
		calendarView.setDate(day.getTimeInMillis());
	}

	/**
	 * Only a new day picked while the dialog shows counts: setting the date beforehand also calls
	 * this, and moving to another month calls it again with the day already picked.
	 */
	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		String date = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
		if (isShowing() && !date.equals(pickedDate)) {
			((DemandColumnActivity) context).setColumnName(date);
		}
		pickedDate = date;
	}
}
