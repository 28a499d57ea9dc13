package com.torvenia.mobiletv.ui.home;

import android.content.DialogInterface;

class HomeFragment$5 implements DialogInterface.OnClickListener
{
	final HomeFragment fragment;

	HomeFragment$5(HomeFragment paramHomeFragment)
	{
		fragment = paramHomeFragment;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// Cancel only closes the prompt. It shows again on the next render while the conditions
		// still hold.
		paramDialogInterface.dismiss();
	}
}
