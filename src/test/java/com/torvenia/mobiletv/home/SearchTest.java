/*
 * Exercises SearchNewActivity's search-as-you-type list against the local backend. Some tests
 * replace the "queryvideo" route and always restore the "HomeApi" routes in a finally block.
 * Setting text on the input sends searches, a pull at the end asks for the next page, a pull from
 * the start reloads the first page, and a tap on a row starts the player with that row's ids.
 * Loading dialogs are counted across all shown dialogs to check that two quick searches show at
 * most one.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.pull;
import static com.torvenia.mobiletv.TestUtil.toastAfter;
import static com.torvenia.mobiletv.home.HomeSupport.bundle;
import static com.torvenia.mobiletv.home.HomeSupport.rowView;
import static com.torvenia.mobiletv.home.HomeSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import backend.Backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoNewData;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.home.page.SearchNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Search as typed: results paged both ways, a tap plays, one loading dialog at a time. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * Counts progress dialogs still on screen; dialogs that were dismissed stay in the shown list
	 * but fail isShowing.
	 */
	private static int loadingDialogsShowing() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof ProgressDialog && d.isShowing() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void morePulledBeforeAnySearchIsListedAndOnlyTheLatestKeywordsAnswerShows() throws Exception {
		// each keyword answers as many hits as it has characters; the first keystroke's answer comes last
		Backend.on("column", "queryvideo", r -> {
			String keyword = r.get("videotitle");
			if ("晨".equals(keyword)) Thread.sleep(1000);
			JsonArray hits = new JsonArray();
			for (int i = 0; i < keyword.length(); i++) {
				JsonObject v = new JsonObject();
				v.addProperty("videoid", keyword + i);
				v.addProperty("videotitle", keyword);
				hits.add(v);
			}
			return Backend.ok(hits);
		});
		try {
			SearchNewActivity activity = Robolectric.buildActivity(SearchNewActivity.class, new Intent()).setup().get();
			View ptr = activity.findViewById(R.id.column_scroll_view);
			// A pull for more before anything is typed still lists rows, 4 of them.
			pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
			assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 4));

			EditText input = (EditText) activity.findViewById(R.id.search_input);
			input.setText("晨");
			input.setText("晨间新闻");
			// Sleeping 1.5 s covers the 1 s delay. If there are still 4 rows with the latest title
			// after idling, the late one-hit answer was dropped.
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper();
			assertEquals(4, rows(ptr).getCount());
			assertEquals("晨间新闻", ((DemandColumnVideoNewData) rows(ptr).getItem(0)).getVideotitle());
		} finally {
			TestUtil.restoreRoutes("HomeApi");
		}
	}

	@Test
	public void typedKeywordSearchesAndPages() throws Exception {
		SearchNewActivity activity = Robolectric.buildActivity(SearchNewActivity.class, new Intent()).setup().get();
		EditText input = (EditText) activity.findViewById(R.id.search_input);
		View ptr = activity.findViewById(R.id.column_scroll_view);
		// typing sends a search per keystroke, under one loading dialog
		input.setText("晨");
		input.setText("晨间新闻");
		// Two keystrokes in a row show at most one loading dialog.
		assertTrue(loadingDialogsShowing() <= 1);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 10 && TestUtil.requests("queryvideo") >= 2));
		assertTrue(TestUtil.waitFor(() -> loadingDialogsShowing() == 0));

		// a pull for more that the server fails leaves the next pull asking for the same page
		Backend.on("column", "queryvideo", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
			assertTrue(TestUtil.waitFor(() -> loadingDialogsShowing() == 0 && !((PullToRefreshBase<?>) ptr).isRefreshing()));
		} finally {
			TestUtil.restoreRoutes("HomeApi");
		}
		// With the routes restored, pages go from 10 to 20 rows, so the failed pull did not move
		// the page on. A short last page then brings the total to 23, and a further pull only
		// shows a toast.
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 20));
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 23));
		assertEquals("已经是最后一页了", toastAfter(() -> pull(ptr, PullToRefreshBase.Mode.PULL_FROM_END)));
		assertEquals(23, rows(ptr).getCount());
		// A pull from the start goes back to the first page of 10 rows.
		pull(ptr, PullToRefreshBase.Mode.PULL_FROM_START);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 10));
		assertTrue(TestUtil.waitFor(() -> loadingDialogsShowing() == 0));

		rowView(ptr, 0).performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		// The first hit plays as video type 0 with subtype -1.
		assertEquals("v10101", bundle(play).getString("videoId"));
		assertEquals(0, bundle(play).getInt("videoType"));
		assertEquals(-1, bundle(play).getInt("videoSubType"));

		// a programme plays by its kind
		input.setText("夏夜");
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 1));
		rowView(ptr, 0).performClick();
		play = nextStarted();
		assertEquals("20102", bundle(play).getString("videoId"));
		assertEquals(-1, bundle(play).getInt("videoType"));
		assertEquals(VEDIO_TYPE.MOVIE, bundle(play).getInt("videoSubType"));
	}
}
