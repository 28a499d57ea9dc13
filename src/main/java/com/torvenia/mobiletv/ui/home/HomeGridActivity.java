package com.torvenia.mobiletv.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;

public class HomeGridActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The launching intent must carry a "bundle" extra; its "name" becomes the title and the
		// whole bundle is passed to the fragment as arguments.
		Bundle bundle = intent.getBundleExtra("bundle");
		initTitleBar(bundle.getString("name"));
		HomeGridActivity$HomeGridFragment myFragment = new HomeGridActivity$HomeGridFragment();
		myFragment.setArguments(bundle);
		FragmentManager fm = fragmentManager;
		FragmentTransaction ft = fm.beginTransaction();
		// replace keeps a single grid fragment in the stub frame.
		ft.replace(R.id.stub_frame_home_grid, myFragment);
		ft.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}
}
