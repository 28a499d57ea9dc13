/*
 * Starts EventActivity the way its callers do: the event id, and optionally a URL, go in a bundle
 * under "bundle". The tests then check which page the web view loads and where the back button
 * leads.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import backend.Backend;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the event page, as the list and the home header open it. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	/**
	 * The "url" key is left out entirely when no URL is given.
	 */
	private static EventActivity open(String eventId, String url) {
		Bundle b = new Bundle();
		b.putString("eventId", eventId);
		if (url != null) b.putString("url", url);
		Intent i = new Intent(app(), EventActivity.class).putExtra("bundle", b);
		return Robolectric.buildActivity(EventActivity.class, i).setup().get();
	}

	@Test
	public void eventWithoutUrlFetchesItsPageAndBackReturnsHome() throws Exception {
		EventActivity a = open("32002", null);
		final WebView web = (WebView) a.findViewById(R.id.activityDetailWebView);
		// Without a URL, the page loaded is the event's own page, named by its id 32002.
		assertTrue(waitFor(() -> "http://event.example/each/32002.html".equals(shadowOf(web).getLastLoadedUrl())));

		clearStarted();
		// The back button starts the main screen and finishes the event screen.
		a.getBackButton().performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void eventWithUrlLoadsItWithoutAsking() throws Exception {
		EventActivity a = open("32003", "http://event.example/each/special.html");
		final WebView web = (WebView) a.findViewById(R.id.activityDetailWebView);
		assertTrue(waitFor(() -> "http://event.example/each/special.html".equals(shadowOf(web).getLastLoadedUrl())));
		// A URL that is given is loaded as is, and no detailsweb request for this event reaches
		// the backend.
		assertFalse(Backend.log().stream().anyMatch(l -> l.contains("detailsweb") && l.contains("32003")));
	}
}
