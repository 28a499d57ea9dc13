/*
 * Drives the on-demand category screen against Backend. Each test opens a category from the main
 * screen's on-demand tab, finds a tab page by its filtertype argument, and waits for that page's
 * grid to load. It then pulls the grid to page or refresh it, and checks row counts, request
 * parameters and toasts. A test that changes a Backend route puts it back in a finally block. The
 * last test checks the play-rights step: a title not bought opens the purchase screen, and once
 * bought the same tap opens the play screen.
 */
package com.torvenia.mobiletv.dcol;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandVedioColumnActivity;
import com.torvenia.mobiletv.ui.demand.filter.DemandFilterColumnFragment;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: the category browser's latest / hottest / filter tabs, and the play-rights check before play. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBrowserTest {

	/**
	 * Runs once, before any test of this class.
	 */
	@BeforeClass
	public static void server() {
		Backend.start();
	}

	/** Taps a category on the on-demand tab and opens the screen it asks for. */
	static DemandVedioColumnActivity category(int position) throws Exception {
		// Uses DemandChannelsTest's helpers to tap the cell at this position and take the intent
		// it starts, then builds the screen from that intent; position 1 and 5 are the categories
		// the tests name.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = DemandChannelsTest.tapCell(DemandChannelsTest.demandTab(main), position);
		return Robolectric.buildActivity(DemandVedioColumnActivity.class, intent).setup().get();
	}

	/**
	 * Pages are child fragments of the fragment in R.id.one. One counts as found only once its
	 * view exists, so the wait also covers a pager that builds the page later. The one-slot array
	 * carries the result out of the lambda, which can only capture effectively final locals.
	 */
	static DemandFilterColumnFragment page(DemandVedioColumnActivity activity, int filterType) throws Exception {
		Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.one);
		DemandFilterColumnFragment[] found = new DemandFilterColumnFragment[1];
		assertTrue(waitFor(() -> {
			// The fragment list can hold null slots, hence the null check before reading
			// arguments.
			for (Fragment f : host.getChildFragmentManager().getFragments())
				if (f != null && f.getArguments().getInt("filtertype") == filterType && f.getView() != null) found[0] = (DemandFilterColumnFragment) f;
			return found[0] != null;
		}));
		return found[0];
	}

	static PullToRefreshGridView grid(DemandFilterColumnFragment page) {
		return (PullToRefreshGridView) page.getView().findViewById(R.id.demand_filter_column_gridview);
	}

	/**
	 * Builds a fresh cell through the adapter, with no view to reuse, and reads its card name.
	 */
	static String name(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.demand_card_name)).getText().toString();
	}

	/**
	 * Not refreshing any more means the answer has been handled. The grid's adapter is read
	 * directly, with no header wrapper to strip as for a list.
	 */
	static void pullAndWait(PullToRefreshGridView view, Mode mode, int count) throws Exception {
		pull(view, mode);
		assertTrue(waitFor(() -> !view.isRefreshing()));
		assertEquals(count, view.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void latestHottestAndFilteredTabsArePaged() throws Exception {
		// Latest tab: 12 titles in 3 columns, newest first, asked for with order "2".
		DemandVedioColumnActivity activity = category(1); // 电视剧
		GridView latest = grid(page(activity, 0)).getRefreshableView();
		assertTrue(waitFor(() -> latest.getAdapter().getCount() == 12));
		assertEquals(3, latest.getNumColumns());
		assertEquals("示例剧12", name(latest, 0));
		assertTrue(Backend.log().stream().anyMatch(line -> line.contains("getTVList") && line.contains("\"order\":\"2\"")));
		GridView hottest = grid(page(activity, 1)).getRefreshableView();
		assertTrue(waitFor(() -> hottest.getAdapter().getCount() == 12));
		assertEquals("示例剧9", name(hottest, 0));

		// One pull from the end adds the 2 titles of page two (12 to 14). A second pull finds no
		// page three: the count stays at 14 and the toast says so.
		pullAndWait(grid(page(activity, 0)), Mode.PULL_FROM_END, 14);
		pullAndWait(grid(page(activity, 0)), Mode.PULL_FROM_END, 14);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		// A refresh reloads every page held in one request: 2 pages of 12 give pageindex 1 and
		// pagesize 24.
		pullAndWait(grid(page(activity, 0)), Mode.PULL_FROM_START, 14);
		assertTrue(lastRequest("getTVList").contains("\"pageindex\":\"1\",\"pagesize\":\"24\""));

		// The filter tab moves the pager to its third page (index 2) and opens the filter panel
		// there.
		activity.findViewById(R.id.demand_filter_filter).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.demand_filter_viewpager);
		assertEquals(2, pager.getCurrentItem());
		DemandFilterColumnFragment filtered = page(activity, 2);
		View panel = filtered.getView().findViewById(R.id.demand_filter_column_filter_view);
		assertTrue(waitFor(() -> panel.isShown() && grid(filtered).getRefreshableView().getAdapter().getCount() == 12));
		GridView regions = (GridView) panel.findViewById(R.id.region_filter_grid);
		// A fresh cell from getView is clicked, so only a click handler set on the cell itself
		// sees the tap. The cell is the one named 香港.
		for (int i = 0; i < regions.getAdapter().getCount(); i++) {
			View cell = regions.getAdapter().getView(i, null, regions);
			if ("香港".equals(((TextView) cell.findViewById(R.id.filter_name)).getText().toString())) cell.performClick();
		}
		assertTrue(waitFor(() -> grid(filtered).getRefreshableView().getAdapter().getCount() == 5));
		// Only the region is set; type and year go out empty.
		assertTrue(lastRequest("getTVList").contains("\"type\":\"\",\"region\":\"香港\",\"year\":\"\""));
		// a second tap on the filter tab folds the panel away
		activity.findViewById(R.id.demand_filter_filter).performClick();
		assertFalse(panel.isShown());
	}

	/**
	 * Checks the page count after a refresh that brings back no data. The grid first empties, then
	 * the next pull from the end shows just the 2 titles of page two, so the count of one page
	 * survived the empty answer.
	 */
	@Test
	public void aPageFromTheEndAfterARefreshWithNoDataIsShown() throws Exception {
		PullToRefreshGridView latest = grid(page(category(1), 0));
		assertTrue(waitFor(() -> latest.getRefreshableView().getAdapter().getCount() == 12));
		// Swaps the latest-list route for an ok answer with null data. The finally block puts the
		// DemandApi routes back even if an assertion fails.
		Backend.on("newvideo", "getTVList", r -> Backend.ok(null));
		try {
			pullAndWait(latest, Mode.PULL_FROM_START, 0);
		} finally {
			restoreRoutes("DemandApi");
		}
		pullAndWait(latest, Mode.PULL_FROM_END, 2);
	}

	/**
	 * Category 5 hides the filter tab, leaving 2 pages, and lays its 5 titles out in 2 columns.
	 */
	@Test
	public void documentaryHasNoFilterTabAndTwoColumns() throws Exception {
		DemandVedioColumnActivity activity = category(5); // 纪录片
		assertEquals(View.GONE, activity.findViewById(R.id.demand_filter_filter).getVisibility());
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.demand_filter_viewpager)).getAdapter().getCount());
		GridView latest = grid(page(activity, 0)).getRefreshableView();
		assertTrue(waitFor(() -> latest.getAdapter().getCount() == 5));
		assertEquals(2, latest.getNumColumns());
	}

	/**
	 * Reads the intents started by this screen itself, waiting because the start only follows the
	 * rights answer.
	 */
	static Intent nextStarted(DemandVedioColumnActivity activity) throws Exception {
		assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Before purchase, the tap opens PlayerAuthActivity with the content id, video type 100 and
	 * the title. After Backend.buy, the same tap opens DemandPlayActivity with videoType -1 and
	 * videoSubType 1 in its bundle.
	 */
	@Test
	public void unpaidTitleOpensThePurchaseScreenABoughtOnePlays() throws Exception {
		DemandVedioColumnActivity activity = category(1);
		GridView latest = grid(page(activity, 0)).getRefreshableView();
		assertTrue(waitFor(() -> latest.getAdapter().getCount() == 12));
		latest.getAdapter().getView(0, null, latest).performClick();
		Intent auth = nextStarted(activity);
		assertEquals(PlayerAuthActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("tv12", auth.getStringExtra("contentid"));
		assertEquals(100, auth.getIntExtra("videotype", 0));
		assertEquals("示例剧12", auth.getStringExtra("mFromChannelname"));

		Backend.buy("tv12");
		latest.getAdapter().getView(0, null, latest).performClick();
		Intent play = nextStarted(activity);
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		Bundle bundle = play.getBundleExtra("bundle");
		assertEquals("tv12", bundle.getString("videoId"));
		assertEquals(-1, bundle.getInt("videoType"));
		assertEquals(1, bundle.getInt("videoSubType"));
	}
}
