/*
 * Hosts DemandVedioFragment under the same title bar as the all-channel screen. The fragment is
 * built from the intent's "bundle" extra: its "modelname" becomes the title and its "vediotype"
 * int goes to the fragment's constructor.
 */
package com.torvenia.mobiletv.ui.demand.column;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.demand.filter.DemandVedioFragment;
import com.torvenia.mobiletv.ui.home.page.HistoryActivity;
import com.torvenia.mobiletv.ui.home.page.SearchNewActivity;

public class DemandVedioColumnActivity extends BaseActivity {
	private ImageView historyButton;
	private ImageView searchButton;

	@Override
	protected int getStubIndex() {
		return 3;
	}
	
	@Override
	protected void initTitleBar(String title) {
		super.initTitleBar(title);
		historyButton = (ImageView) findViewById(R.id.setting);
		searchButton = (ImageView) findViewById(R.id.search);
		historyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandVedioColumnActivity.this, HistoryActivity.class);
				startActivity(intent);
			}

		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DemandVedioColumnActivity.this, SearchNewActivity.class);
				startActivity(intent);

			}

		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent inIntent = getIntent();
		// As in the all-channel screen, a missing "bundle" extra leaves bundle null and makes the
		// next line throw NullPointerException.
		Bundle bundle = inIntent.getBundleExtra("bundle");
		initTitleBar(bundle.getString("modelname"));
		// Bundle.getInt returns 0 when "vediotype" is absent; the same bundle is also attached as
		// the fragment's arguments.
		DemandVedioFragment jschannel = new DemandVedioFragment(bundle.getInt("vediotype"));
		jschannel.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.one, jschannel);
		transaction.commit();
	}

}
