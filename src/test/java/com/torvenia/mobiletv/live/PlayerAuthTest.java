/*
 * Drives the purchase screen for content c201 against the test backend. Once the backend's
 * packages arrive, the primary list should hold two packages and the secondary list three rows.
 * The test then clicks each order button and checks the intent it fires: SMS, dial, the online
 * order page, and the phone check, which returns a result that switches the screen to its prompt.
 * clearStarted() runs before the first click so that each nextStarted() call returns the intent of
 * the click just made.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.*;
import static com.torvenia.mobiletv.live.LiveTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.live.auth.CheckPhoneActivity;
import com.torvenia.mobiletv.ui.live.auth.OnlineBookActivity;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayerAuthTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Test
	public void purchaseScreenListsThePackagesAndItsButtonsWork() throws Exception {
		// videotype 1 together with contentid c201 picks the packages the backend returns;
		// mFromChannelname is only shown as the title.
		Intent intent = new Intent(app(), PlayerAuthActivity.class).putExtra("videotype", 1)
				.putExtra("contentid", "c201").putExtra("mFromChannelname", "江南卫视");
		PlayerAuthActivity auth = Robolectric.buildActivity(PlayerAuthActivity.class, intent).setup().get();
		assertEquals("江南卫视", ((TextView) auth.findViewById(R.id.textView_title)).getText().toString());
		final ListAdapter packages = ((ListView) auth.findViewById(R.id.listView_primary)).getAdapter();
		// The packages load asynchronously, so the test polls until the adapter holds two rows.
		assertTrue(waitFor(() -> packages.getCount() == 2));
		View first = packages.getView(0, null, null);
		// Rows are numbered from 1 on screen, while adapter position 0 holds the first package.
		assertEquals("1", ((TextView) first.findViewById(R.id.textView_index)).getText().toString());
		assertEquals("卫视直播包 10元/月", ((TextView) first.findViewById(R.id.textView_content)).getText().toString());
		assertEquals(3, ((ListView) auth.findViewById(R.id.listView_secondary)).getAdapter().getCount());
		clearStarted();

		auth.findViewById(R.id.button_sms).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10658888", sms.getDataString());
		assertEquals("KTWS", sms.getStringExtra("sms_body"));

		auth.findViewById(R.id.button_phone).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008100100", dial.getDataString());

		auth.findViewById(R.id.button_teletext).performClick();
		Intent book = nextStarted();
		assertEquals(OnlineBookActivity.class.getName(), book.getComponent().getClassName());
		// The order page gets its URL with a package parameter and the content id appended.
		assertEquals("http://prog.example/order.html?package=p2&contentId=c201", book.getStringExtra("url"));

		auth.findViewById(R.id.layout_verify).performClick();
		// The verify layout uses startActivityForResult, so its intent comes from the result queue
		// and not from nextStarted().
		ShadowActivity.IntentForResult check = shadowOf(auth).getNextStartedActivityForResult();
		assertEquals(CheckPhoneActivity.class.getName(), check.intent.getComponent().getClassName());
		// A checkresult of 1 with RESULT_OK counts as a passed phone check: the verify layout is
		// hidden and the prompt is shown, and clicking the prompt finishes the screen.
		shadowOf(auth).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("checkresult", 1));
		assertEquals(View.VISIBLE, auth.findViewById(R.id.layout_prompt).getVisibility());
		assertEquals(View.GONE, auth.findViewById(R.id.layout_verify).getVisibility());

		auth.findViewById(R.id.layout_prompt).performClick();
		assertTrue(auth.isFinishing());
	}
}
