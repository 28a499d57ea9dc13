/*
 * Activity with no behaviour of its own beyond MyBaseActivity's onCreate.
 */
package com.torvenia.mobiletv.ui.interactive.interaction;

import android.os.Bundle;

import com.torvenia.mobiletv.ui.MyBaseActivity;

public class InteractionActivity extends MyBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
