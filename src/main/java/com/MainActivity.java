package com;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.android.playlib.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainMenu, menu);
		// Returning true lets the inflated menu be shown; returning false would suppress it.
		return true;
	}

}
