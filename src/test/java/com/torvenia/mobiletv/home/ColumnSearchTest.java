/*
 * Robolectric tests drive the search flow that starts from a column screen. openFromColumn builds
 * DemandColumnActivity for column c101, taps its title search icon, checks the intent that tap
 * starts and builds SearchActivity from it. One test taps a hot word, follows the result into
 * SearchResultActivity, switches between list and grid and taps a row into playback. Another makes
 * the hot-word call throw and checks that a forced keyword refresh adds no views. The third
 * switches to the all tab and checks that the query drops its column scope.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.lastRequest;
import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.toastAfter;
import static com.torvenia.mobiletv.home.HomeSupport.bundle;
import static com.torvenia.mobiletv.home.HomeSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.home.page.SearchActivity;
import com.torvenia.mobiletv.ui.home.page.SearchResultActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Search from a column: the hot-word screen scoped to the column, its results as a list or a grid. */
@RunWith(RobolectricTestRunner.class)
public class ColumnSearchTest {

	/**
	 * Starts the in-process Backend once before any test of the class; the hot words, query
	 * results and request log checked below all come from it.
	 */
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** The search screen as the column screen's search button opens it. */
	private static SearchActivity openFromColumn() throws Exception {
		// The column id and name travel inside a Bundle stored under the extra "bundle", the same
		// form HomeSupport.bundle reads back from play intents.
		Intent column = new Intent(TestUtil.app(), DemandColumnActivity.class);
		Bundle b = new Bundle();
		b.putString("columnId", "c101");
		b.putString("columnName", "晨间新闻");
		column.putExtra("bundle", b);
		DemandColumnActivity activity = Robolectric.buildActivity(DemandColumnActivity.class, column).setup().get();
		// Clears the record of started activities so that nextStarted returns the intent from the
		// search tap, not anything started while the column screen was set up.
		TestUtil.clearStarted();
		activity.findViewById(R.id.iv_titlesearch).performClick();
		Intent search = nextStarted();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen receives the column id as a top-level extra, not bundled, and the
		// hot-word test relies on it to scope the query to c101.
		assertEquals("c101", search.getStringExtra("columnId"));
		return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
	}

	/**
	 * Scans only the cloud's direct children and casts each to TextView, so any other child type
	 * throws ClassCastException; the first child whose text equals word wins, and a missing word
	 * fails the test.
	 */
	private static TextView keyword(ViewGroup cloud, String word) {
		for (int i = 0; i < cloud.getChildCount(); i++) {
			if (word.equals(((TextView) cloud.getChildAt(i)).getText().toString())) {
				return (TextView) cloud.getChildAt(i);
			}
		}
		throw new AssertionError("no keyword " + word);
	}

	@Test
	public void hotWordSearchesTheColumnAndShowsResults() throws Exception {
		SearchActivity search = openFromColumn();
		ViewGroup cloud = (ViewGroup) search.findViewById(R.id.keywords_view);
		// Hot words arrive asynchronously, so the test waits for exactly 8 cloud children; for a
		// search opened with a columnId the column tab must be enabled.
		assertTrue("hot words shown", TestUtil.waitFor(() -> cloud.getChildCount() == 8));
		assertTrue(search.findViewById(R.id.tab_column).isEnabled());

		keyword(cloud, "新闻").performClick();
		Intent result = nextStarted();
		assertNotNull(result);
		// The JSON request must carry "columnid":"c101", which proves the hot word searched only
		// that column; the tapped word comes back as the result intent's columnName extra.
		assertTrue("scoped to the column", lastRequest("querycolumnvideo").contains("\"columnid\":\"c101\""));
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("新闻", result.getStringExtra("columnName"));

		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
		assertEquals("搜索结果", ((TextView) results.findViewById(R.id.title_text)).getText().toString());
		// The results screen holds both a list and a grid; at the start the list is visible with
		// 10 rows and the grid is gone.
		View list = results.findViewById(R.id.column_list_view), grid = results.findViewById(R.id.column_gridView);
		assertEquals(10, rows(list).getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		((CheckBox) results.findViewById(R.id.switch_check_box)).setChecked(true);
		// Checking the switch box swaps the two views, and the wait covers posted layout work; the
		// grid must show its inner cells, not only the pull wrapper, and hold the same 10 results.
		assertTrue(TestUtil.waitFor(() -> grid.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE));
		assertTrue("the grid's cells show", ((PullToRefreshGridView) grid).getRefreshableView().isShown());
		assertEquals(10, rows(grid).getCount());
		((CheckBox) results.findViewById(R.id.switch_check_box)).setChecked(false);
		assertTrue(TestUtil.waitFor(() -> list.getVisibility() == View.VISIBLE));

		// The first list row maps to video v10101, which the play bundle carries with videoType 0.
		View row = HomeSupport.rowView(list, 0);
		row.performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v10101", bundle(play).getString("videoId"));
		assertEquals(0, bundle(play).getInt("videoType"));
	}

	@Test
	public void aFlingBeforeAnyHotWordCameShowsNoBlankWords() throws Exception {
		// Makes every queryHotKeyWords call of the system service throw, so the screen never
		// receives hot words; the finally block restores the HomeApi routes for the tests that
		// follow.
		Backend.on("system", "queryHotKeyWords", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			SearchActivity search = openFromColumn();
			// Waits until the request has at least been sent, then sleeps 500 ms and drains the
			// main looper so that the failed response is handled before the refresh is forced.
			assertTrue(TestUtil.waitFor(() -> TestUtil.count("queryHotKeyWords") > 0));
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			ViewGroup cloud = (ViewGroup) search.findViewById(R.id.keywords_view);
			// Finds the fragment whose view owns this keyword cloud and calls its refreshKeywords
			// with 1 by reflection; with no words loaded, the cloud must stay at 0 children rather
			// than fill with blank ones.
			for (android.support.v4.app.Fragment f : search.getSupportFragmentManager().getFragments()) {
				if (f != null && f.getView() != null && f.getView().findViewById(R.id.keywords_view) == cloud) {
					ReflectionHelpers.callInstanceMethod(f, "refreshKeywords", ReflectionHelpers.ClassParameter.from(int.class, 1));
				}
			}
			assertEquals(0, cloud.getChildCount());
		} finally {
			TestUtil.restoreRoutes("HomeApi");
		}
	}

	@Test
	public void allTabSearchesEveryColumn() throws Exception {
		SearchActivity search = openFromColumn();
		// The input is still empty at this point, so tapping search must only raise the 请输入关键字
		// toast; the all tab is chosen before 动画 is typed.
		assertEquals("请输入关键字", toastAfter(() -> search.findViewById(R.id.search_button).performClick()));
		search.findViewById(R.id.tab_all).performClick();
		((EditText) search.findViewById(R.id.search_input)).setText("动画");
		search.findViewById(R.id.search_button).performClick();
		Intent result = nextStarted();
		assertNotNull(result);
		// An all-tab search sends no columnid field at all, and the result intent carries the 4
		// matches as a serializable List under data.
		assertFalse(lastRequest("querycolumnvideo").contains("columnid"));
		assertEquals(4, ((java.util.List<?>) result.getSerializableExtra("data")).size());
	}
}
