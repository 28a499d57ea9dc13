package com.torvenia.mobiletv.ui.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;

/**
 * 关于乐享电视
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shows AboutUsFragment in base_panel below a titled bar; replace leaves only one fragment
		// there.
		super.onCreate(savedInstanceState);
		initTitleBar("关于");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		AboutUsActivity$AboutUsFragment aboutUsFragment = new AboutUsActivity$AboutUsFragment();
		transaction.replace(R.id.base_panel, aboutUsFragment);
		transaction.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

}
