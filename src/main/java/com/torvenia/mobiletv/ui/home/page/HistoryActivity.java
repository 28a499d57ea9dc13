package com.torvenia.mobiletv.ui.home.page;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.BaseActivity;

import java.util.List;

/**
 * Shows the viewing history. The title bar's edit button toggles the fragment's edit mode.
 */
public class HistoryActivity extends BaseActivity {

	HistoryActivity$HistoryFragment fragment;

	@Override
	protected int getStubIndex() {
		return 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar("历史");

		fragment = new HistoryActivity$HistoryFragment();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.fl_container, fragment);
		ft.commit();
	}

	@Override
	protected void initTitleBar(String title) {
		super.initTitleBar(title);

		TextView editButton = (TextView) findViewById(R.id.btn_title_edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setText("编辑");
		editButton.setOnClickListener(new HistoryActivity$1(this, editButton));
	}

	/**
	 * Hands a selection to the fragment, which keeps that list itself and updates the delete count
	 * and select-all label. The fragment's views must exist first.
	 */
	public void setHistoryList(List<VideoHistoryDao> history) {
		fragment.updateSelection(history);
	}

}
