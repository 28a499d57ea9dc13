/*
 * Robolectric tests cover a home category's more screen. openMore builds the home tab, taps the
 * title layout of the named category and returns the intent that tap starts. Both tests page
 * through pull gestures and use failedPull to make one getlist call throw, then check that the
 * rows stay and that the same page is asked for next. They then check that a reload asks for every
 * page shown and that a tapped item starts playback. The 电影 case expects HomeGridActivity; the 新闻
 * case expects HomeListActivity and also pulls past the last page.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.lastRequest;
import static com.torvenia.mobiletv.TestUtil.restoreRoutes;
import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.pull;
import static com.torvenia.mobiletv.home.HomeSupport.bundle;
import static com.torvenia.mobiletv.home.HomeSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.home.HomeGridActivity;
import com.torvenia.mobiletv.ui.home.HomeListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A category's "more": the grid screen for 电影, the list screen for the others, each paged both ways. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** Taps the title of the named category on the home tab and returns the screen it opens. */
	private static Intent openMore(String name) throws Exception {
		// Waits for all 5 category blocks, taps the title layout of every block whose name
		// matches, then returns the next started intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup contents = (ViewGroup) main.findViewById(R.id.contents_container);
		assertTrue(TestUtil.waitFor(() -> contents.getChildCount() == 5));
		for (int i = 0; i < contents.getChildCount(); i++) {
			View v = contents.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.content_title_name)).getText().toString())) {
				v.findViewById(R.id.content_title_layout).performClick();
			}
		}
		return nextStarted();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	/**
	 * Pulls in the given direction and waits for the exact row count, then for the refresh
	 * indicator to stop, so that the next pull never starts while one is still running.
	 */
	private static void pullAndWait(View ptr, PullToRefreshBase.Mode mode, int rows) throws Exception {
		pull(ptr, mode);
		assertTrue("rows after pull: " + rows, TestUtil.waitFor(() -> rows(ptr).getCount() == rows));
		assertTrue(TestUtil.waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing()));
	}

	/** A pull from the end that the server fails: the rows stay as they were. */
	private static void failedPull(View ptr, int rows) throws Exception {
		// Only the getlist route of the home service fails; restoreRoutes runs in finally even
		// when the wait fails, so the caller's next pull meets the normal backend.
		Backend.on("home", "getlist", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_END, rows);
		} finally {
			restoreRoutes("HomeApi");
		}
	}

	@Test
	public void moviesOpenThePagedGrid() throws Exception {
		Intent intent = openMore("电影");
		assertEquals(HomeGridActivity.class.getName(), intent.getComponent().getClassName());
		// The grid screen receives the category id h1 in its bundle, and its first page holds 10
		// cells.
		assertEquals("h1", bundle(intent).getString("id"));
		HomeGridActivity grid = Robolectric.buildActivity(HomeGridActivity.class, intent).setup().get();
		assertEquals("电影", title(grid));
		View ptr = grid.findViewById(R.id.ptr_home_grid);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 10));
		failedPull(ptr, 10);
		// After the failed pull, the next pull from the end asks for page 2 with size 10, and that
		// page adds 2 cells for a total of 12.
		pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_END, 12);
		assertTrue("the page that failed is asked for again", lastRequest("getlist").contains("\"pageindex\":\"2\",\"pagesize\":\"10\""));
		// Worked example: 12 rows span 2 pages of 10, so the reload asks for page 1 with size 20
		// and keeps all 12 rows.
		pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_START, 12);
		assertTrue("a reload asks for all pages shown", lastRequest("getlist").contains("\"pageindex\":\"1\",\"pagesize\":\"20\""));

		AdapterView<?> cells = (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView();
		TestUtil.waitFor(() -> cells.getChildCount() > 0);
		// Here the tap is on the grid cell itself, unlike the picture tap on the home grid; the
		// first cell plays v20101 as videoType 2.
		cells.getChildAt(0).performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v20101", bundle(play).getString("videoId"));
		assertEquals(2, bundle(play).getInt("videoType"));
	}

	@Test
	public void otherCategoriesOpenThePagedList() throws Exception {
		Intent intent = openMore("新闻");
		assertEquals(HomeListActivity.class.getName(), intent.getComponent().getClassName());
		HomeListActivity list = Robolectric.buildActivity(HomeListActivity.class, intent).setup().get();
		assertEquals("新闻", title(list));
		PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) list.findViewById(R.id.home_list_view);
		assertEquals("pages both ways", PullToRefreshBase.Mode.BOTH, ptr.getMode());
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 10));
		failedPull(ptr, 10);
		// Page 2 brings the list to 20 rows, and the next pull adds only 9 for a total of 29,
		// which makes page 3 the short last page.
		pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_END, 20);
		assertTrue("the page that failed is asked for again", lastRequest("getlist").contains("\"pageindex\":\"2\",\"pagesize\":\"10\""));
		pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_END, 29);
		// past the last page: nothing more, nothing lost, and a reload asks for the three pages shown
		pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_END, 29);
		// A pull past the last page keeps 29 rows, and the reload covers 3 pages of 10, so it asks
		// for page 1 with size 30.
		pullAndWait(ptr, PullToRefreshBase.Mode.PULL_FROM_START, 29);
		assertTrue(lastRequest("getlist").contains("\"pageindex\":\"1\",\"pagesize\":\"30\""));

		AdapterView<?> rows = (AdapterView<?>) ((PullToRefreshAdapterViewBase<?>) ptr).getRefreshableView();
		TestUtil.waitFor(() -> rows.getChildCount() > 1);
		// Child 0 may lack the subtitle view, so the first data row is whichever of the first two
		// children has it; its subtitle joins the column name and the time.
		View row = rows.getChildAt(0).findViewById(R.id.home_list_subtitle) != null ? rows.getChildAt(0) : rows.getChildAt(1);
		assertEquals("《晨间新闻》  （10:00）", ((TextView) row.findViewById(R.id.home_list_subtitle)).getText().toString());
		row.performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, bundle(play).getInt("videoType"));
	}
}
