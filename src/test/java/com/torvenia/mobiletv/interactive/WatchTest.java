/*
 * Exercises the watch mosaic against the local Backend server: twelve video cells filled from one
 * data set, a rotate button that flips every cell and then shows the next twelve, and a tap that
 * starts playback. The rotate helper runs the flip animation by hand, because under Robolectric
 * nothing draws the frames that would end it. The second test overrides the video route to return
 * only five items, so that cells left empty start nothing when tapped.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import backend.Backend;
import com.google.gson.JsonArray;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.watch.WatchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9: the watch mosaic: twelve videos, the rotate button flips to the next twelve, a tap plays. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	@Test
	public void mosaicShowsTwelveRotatesToTheNextPageAndTapPlays() throws Exception {
		WatchActivity a = Robolectric.buildActivity(WatchActivity.class).setup().get();
		final TextView first = (TextView) a.findViewById(R.id.watch_item_title1);
		final TextView last = (TextView) a.findViewById(R.id.watch_item_title12);
		// The first and the twelfth titles must both match, so the whole first page of twelve has
		// been bound.
		assertTrue(waitFor(() -> "山间小路".contentEquals(first.getText()) && "古城墙".contentEquals(last.getText())));
		// the block of the big cell takes that cell's height; the block below keeps its own
		int big = a.findViewById(R.id.watch_thumbnail7).getLayoutParams().height;
		// Cell 7 is the big cell; the header block is sized to it and the block below is not,
		// which fixes how the two blocks are laid out.
		assertEquals(big, a.findViewById(R.id.watch_grid_header_container).getLayoutParams().height);
		assertNotEquals(big, a.findViewById(R.id.watch_grid_container).getLayoutParams().height);

		clearStarted();
		a.findViewById(R.id.watch_thumbnail1).performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		Bundle b = play.getBundleExtra("bundle");
		assertEquals("40001", b.getString("videoId"));
		assertEquals("山间小路", b.getString("videoTitle"));
		assertEquals(0, b.getInt("videoType"));
		// played() reads the media address from the play intent; it must be this video's file.
		assertEquals("http://media.example/vod/w40001.mp4", played(play));

		rotate(a);
		// Each cell gets its own animation object, so every cell can turn about its own centre
		// instead of sharing one pivot.
		assertNotSame("each cell turns about its own centre", a.findViewById(R.id.watch_thumbnail1).getAnimation(),
				a.findViewById(R.id.watch_thumbnail7).getAnimation());
		assertTrue(waitFor(() -> "夏日冰淇淋".contentEquals(first.getText())));
		assertEquals("平湖秋月", last.getText().toString());
		// the data holds three pages: the fourth carries on from the start
		rotate(a);
		// The second rotation only has to change the first title, since the test does not fix the
		// content of page three.
		assertTrue(waitFor(() -> !"夏日冰淇淋".contentEquals(first.getText())));
		rotate(a);
		// With three pages of data, the third rotation wraps back to page one, with the same first
		// and last titles as at the start.
		assertTrue(waitFor(() -> "山间小路".contentEquals(first.getText()) && "古城墙".contentEquals(last.getText())));
	}

	@Test
	public void aShortPageFillsWhatItHasAndItsEmptyCellsOpenNothing() throws Exception {
		// The getVideos route now returns only the first five items of the usual data set, so
		// cells 6 to 12 have no video.
		Backend.on("video", "getVideos", r -> {
			JsonArray five = new JsonArray();
			for (int i = 0; i < 5; i++) five.add(Backend.data("interactive-videos").get(i));
			return Backend.ok(five);
		});
		try {
			WatchActivity a = Robolectric.buildActivity(WatchActivity.class).setup().get();
			final TextView first = (TextView) a.findViewById(R.id.watch_item_title1);
			assertTrue(waitFor(() -> "山间小路".contentEquals(first.getText())));
			clearStarted();
			// Cell 12 has no video, so a tap must start no activity; getNextStartedActivity also
			// takes from the queue, so the next check only sees what the following tap starts.
			a.findViewById(R.id.watch_thumbnail12).performClick();
			assertNull(shadowOf(app()).getNextStartedActivity());
			a.findViewById(R.id.watch_thumbnail1).performClick();
			assertNotNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			restoreRoutes("InteractiveApi");
		}
	}

	/** Taps the rotate button and runs the frames of the flip, as drawing them would: near its end the next page is asked for. */
	private static void rotate(WatchActivity a) {
		// The click sets the flip animation on the cells; cell 1's animation stands in for the
		// timing of all of them.
		a.findViewById(R.id.watch_rotate_button).performClick();
		View thumb = a.findViewById(R.id.watch_thumbnail1);
		Animation flip = thumb.getAnimation();
		assertNotNull(flip);
		// The animation must be initialised with the view's size before getTransformation can
		// compute frames.
		flip.initialize(thumb.getWidth(), thumb.getHeight(), 0, 0);
		long now = AnimationUtils.currentAnimationTimeMillis();
		flip.getTransformation(now, new Transformation());
		// Asking for a frame 760 ms after the first moves the flip past the point where the next
		// page is requested; the test relies on that gap being long enough.
		flip.getTransformation(now + 760, new Transformation());
	}
}
