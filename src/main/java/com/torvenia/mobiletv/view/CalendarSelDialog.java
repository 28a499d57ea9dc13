package com.torvenia.mobiletv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;

import java.util.Calendar;

/**
 * Date picker opened from the bottom bar of the column screen. The picked day goes back to that
 * screen as "yyyy-MM-dd" through setColumnName, which writes it into the bar and dismisses this
 * dialog.
 */
public class CalendarSelDialog extends Dialog implements DatePicker.OnDateChangedListener {

	private Context context;
	private DatePicker datePicker;

	public CalendarSelDialog(Context context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		datePicker = new DatePicker(context);
		Calendar today = Calendar.getInstance();
		datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH), this);
		setContentView(datePicker);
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
		datePicker.init(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
				Integer.parseInt(parts[2]), this);
	}

	/**
	 * Only a pick made while the dialog shows counts: setting the date beforehand may also call
	 * this.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (!isShowing()) {
			return;
		}
		((DemandColumnActivity) context).setColumnName(String.format("%04d-%02d-%02d", year,
				monthOfYear + 1, dayOfMonth));
	}
}
