package com.torvenia.mobiletv.setting;

import static com.torvenia.mobiletv.TestUtil.app;
import static com.torvenia.mobiletv.TestUtil.toastAfter;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Small shared steps of the setting area's tests. */
final class SettingTestSupport {

	/** Presses a button of the dialog shown last. */
	static AlertDialog press(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
		return dialog;
	}

	/** Logs in on a fresh login screen opened as the My tab opens it; returns the toast. */
	static String login(String account, String password) throws InterruptedException {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.accountInput)).setText(account);
		((EditText) login.findViewById(R.id.passwordInput)).setText(password);
		return toastAfter(() -> login.findViewById(R.id.loginButton).performClick());
	}

	/** The installer requests the app has made so far (other started services are dropped). */
	static Intent nextInstall() {
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			if (i.hasExtra("filePath")) {
				return i;
			}
		}
		return null;
	}
}
