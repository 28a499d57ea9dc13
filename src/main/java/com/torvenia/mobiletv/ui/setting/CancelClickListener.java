/*
 * Negative-button handler for the logout confirmation dialog that just closes the dialog and
 * leaves the stored login values untouched.
 */
package com.torvenia.mobiletv.ui.setting;

import android.content.DialogInterface;

import com.torvenia.mobiletv.ui.setting.SettingActivity.SettingFragment;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SettingFragment fragment;

    CancelClickListener(SettingFragment settingFragment) {
        this.fragment = settingFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
