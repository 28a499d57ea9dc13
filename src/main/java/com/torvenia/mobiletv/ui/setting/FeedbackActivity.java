package com.torvenia.mobiletv.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;

/**
 * 用户意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shows FeedbackFragment in base_panel below a titled bar; replace leaves only one
		// fragment there.
		super.onCreate(savedInstanceState);
		initTitleBar("意见反馈");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FeedbackActivity$FeedbackFragment feedbackFragment = new FeedbackActivity$FeedbackFragment();
		transaction.replace(R.id.base_panel, feedbackFragment);
		transaction.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

}
