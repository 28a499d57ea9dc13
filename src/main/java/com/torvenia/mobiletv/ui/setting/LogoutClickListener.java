/*
 * Confirm-button handler for the logout dialog that logs the user out by storing empty uid and
 * uname values, then hides the logout entry and shows a success toast.
 */
package com.torvenia.mobiletv.ui.setting;

import android.content.DialogInterface;
import android.view.View;

import com.torvenia.mobiletv.ui.setting.SettingActivity.SettingFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final SettingFragment fragment;

    LogoutClickListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Storing empty strings works because bindViews treats an empty uid as logged out.
        SharedPreferencesUtil.put(fragment.activity, "uid", "");
        SharedPreferencesUtil.put(fragment.activity, "uname", "");
        dialogInterface.dismiss();
        fragment.logoutText.setVisibility(View.GONE);
        FunctionUtil.showToast(fragment.activity, "注销成功");
    }
}
