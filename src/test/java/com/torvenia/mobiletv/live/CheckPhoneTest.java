/*
 * Runs the phone check screen through sending an SMS code, the resend countdown and verifying the
 * code, against the local Backend server. Robolectric's main looper clock is moved forward to run
 * out the countdown. The code that was sent is read from a private field, so that a wrong code and
 * then the right one can be tried.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.live.auth.CheckPhoneActivity;

import backend.Backend;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckPhoneTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Test
	public void smsCodeIsSentCountsDownAndOnlyTheRightCodeVerifiesThePhone() throws Exception {
		CheckPhoneActivity check = Robolectric.buildActivity(CheckPhoneActivity.class).setup().get();
		final Button send = (Button) check.findViewById(R.id.button_code);
		// With no phone number typed, sending must be refused with a toast and no request.
		send.performClick();
		assertEquals(check.getString(R.string.alertmsg_enterphone), ShadowToast.getTextOfLatestToast());

		((EditText) check.findViewById(R.id.editText_phone)).setText("13912345678");
		send.performClick();
		assertTrue(waitFor(() -> !send.isEnabled()));
		// While the button is disabled it shows the seconds left; 59 is the value right after
		// sending.
		assertEquals("59", send.getText().toString());
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("SendCheckCode") && l.contains("phone=13912345678")));
		// Moving the main looper 61 seconds ahead runs every pending countdown tick, which
		// re-enables the button and restores its label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals(check.getString(R.string.login_sendcode), send.getText().toString());

		// The expected code is private, so it is read by reflection; renaming the field breaks
		// this test.
		Field field = CheckPhoneActivity.class.getDeclaredField("expectedCode");
		field.setAccessible(true);
		String sent = (String) field.get(check);
		EditText code = (EditText) check.findViewById(R.id.edittext_code);
		// The wrong code is chosen so that it always differs from the one sent: "111111" if the
		// sent code is "000000", otherwise "000000".
		code.setText(sent.equals("000000") ? "111111" : "000000");
		check.findViewById(R.id.button_login).performClick();
		assertFalse(check.isFinishing());

		code.setText(sent);
		check.findViewById(R.id.button_login).performClick();
		// The right code ends the screen with RESULT_OK and checkresult 1, and the verified phone
		// number becomes MyApplication.userId.
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("checkresult", 0));
		assertEquals("13912345678", MyApplication.userId);
	}
}
