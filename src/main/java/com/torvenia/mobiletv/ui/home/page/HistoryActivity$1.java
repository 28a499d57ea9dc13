package com.torvenia.mobiletv.ui.home.page;

import android.view.View;
import android.widget.TextView;

import com.torvenia.mobiletv.util.FunctionUtil;

/**
 * The button's text is the state. If it reads the edit string, it switches to cancel and enables
 * edit mode; any other text switches back and disables it.
 */
class HistoryActivity$1 implements View.OnClickListener {
	final HistoryActivity activity;
	private final TextView editButton;

	HistoryActivity$1(HistoryActivity activity, TextView editButton) {
		this.activity = activity;
		this.editButton = editButton;
	}

	@Override
	public void onClick(View view) {
		String editText = FunctionUtil.getString(this.activity.getBaseContext(), 2131492949);
		String cancelText = FunctionUtil.getString(this.activity.getBaseContext(), 2131492950);
		if (editText.equals(this.editButton.getText().toString())) {
			this.editButton.setText(cancelText);
			this.activity.fragment.setEditMode(true);
		} else {
			this.editButton.setText(editText);
			this.activity.fragment.setEditMode(false);
		}
	}
}
