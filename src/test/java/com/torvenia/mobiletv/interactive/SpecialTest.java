/*
 * Drives the specials screen under Robolectric against the local Backend server, which is started
 * once for the class. The grid's first load must show ten cards, and a pull from the end must add
 * one more. Tapping the first card must start the detail screen with that special's id, and
 * building the detail screen from that very intent must fill its video list and title from its own
 * request.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.interactive.special.SpecialActivity;
import com.torvenia.mobiletv.ui.interactive.special.SpecialDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J8: the specials list; a card opens the special's detail page. */
@RunWith(RobolectricTestRunner.class)
public class SpecialTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	@Test
	public void specialsPageAndACardOpensTheSpecialsVideos() throws Exception {
		SpecialActivity a = Robolectric.buildActivity(SpecialActivity.class).setup().get();
		PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.story_list_list);
		final GridView grid = ptr.getRefreshableView();
		// Ten cards on the first load and eleven after the pull from the end show that the pull
		// appends a page rather than replacing the list.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 10));
		pull(ptr, Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 11));

		assertEquals("春节特别节目", ((TextView) grid.getChildAt(0).findViewById(R.id.vod_specail_title)).getText().toString());
		clearStarted();
		// A null view, position 0 and id 0 are enough to fire the grid's item listener for the
		// first card; the started intent is then read from the queue that clearStarted emptied
		// just before.
		grid.performItemClick(null, 0, 0);
		Intent detail = nextStarted();
		assertEquals(SpecialDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("51001", detail.getStringExtra("id"));

		SpecialDetailActivity d = Robolectric.buildActivity(SpecialDetailActivity.class, detail).setup().get();
		final TextView title = (TextView) d.findViewById(R.id.component_nav_title);
		// The detail screen's adapter is private, so it is read by field name; renaming that field
		// breaks this test.
		final ListAdapter videos = ReflectionHelpers.getField(d, "adapter");
		assertTrue(waitFor(() -> videos.getCount() == 4 && "春节特别节目".contentEquals(title.getText())));
	}
}
