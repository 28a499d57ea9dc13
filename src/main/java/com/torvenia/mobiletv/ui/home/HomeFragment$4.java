package com.torvenia.mobiletv.ui.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.torvenia.mobiletv.ui.setting.SettingActivity;

class HomeFragment$4 implements DialogInterface.OnClickListener
{
	final HomeFragment fragment;

	HomeFragment$4(HomeFragment paramHomeFragment)
	{
		fragment = paramHomeFragment;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// Confirm opens the settings screen and then closes the prompt.
		Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
		fragment.startActivity(intent);
		paramDialogInterface.dismiss();
	}
}
