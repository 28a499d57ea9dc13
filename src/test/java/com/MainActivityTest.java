/*
 * Starts MainActivity under Robolectric and checks three things: that the library's layout id is
 * the app's main layout, that the shown content holds the play text view, and that the options
 * menu gets one item.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.playlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsItsLayoutAndMenu() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// The library's layout id must name the app's activity_play_main resource; getResourceName
		// throws on an id the resources do not know.
		assertEquals("com.torvenia.mobiletv:layout/activity_play_main", activity.getResources().getResourceName(R.layout.mainLayout));
		View content = activity.findViewById(android.R.id.content);
		assertNotNull(content.findViewById(com.torvenia.mobiletv.R.id.play_text));
		// RoboMenu is an in-memory menu, so the item count shows what onCreateOptionsMenu put in.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		assertEquals("com.torvenia.mobiletv:menu/play_main", activity.getResources().getResourceName(R.menu.mainMenu));
	}
}
