/*
 * Drives one column's video screen against Backend, opened with a bundle of column id and name.
 * The tests check list paging and the switch to a grid. They check which ids a tap hands to the
 * play screen and that the title bar's search is scoped to the column. They also cover how a
 * failed answer is shown, and the bottom bar's date picker, whose pick is written into the bar.
 * The last test rebuilds the screen after a recreate.
 */
package com.torvenia.mobiletv.dcol;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CalendarView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.home.page.SearchActivity;
import com.torvenia.mobiletv.view.CalendarSelDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 4: one column's videos, list and grid, paged, with the bottom bar's date picker. */
@RunWith(RobolectricTestRunner.class)
public class ColumnVideosTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	/**
	 * The screen reads both values from a Bundle under the extra "bundle". The controller is
	 * returned, not the activity, so a test can recreate the screen.
	 */
	static ActivityController<DemandColumnActivity> open(String columnId, String columnName) {
		Bundle bundle = new Bundle();
		bundle.putString("columnId", columnId);
		bundle.putString("columnName", columnName);
		return Robolectric.buildActivity(DemandColumnActivity.class, new Intent().putExtra("bundle", bundle)).setup();
	}

	/**
	 * The list's adapter is wrapped for the pull-to-refresh header and footer, so rows() strips
	 * the wrapper before counting.
	 */
	static void pullAndWait(PullToRefreshListView view, Mode mode, int count) throws Exception {
		pull(view, mode);
		assertTrue(waitFor(() -> !view.isRefreshing()));
		assertEquals(count, rows(view.getRefreshableView()).getCount());
	}

	@Test
	public void videosArePagedInListAndGridAndATapPlays() throws Exception {
		// Column c101 holds 23 videos in pages of 10; rows read "<name> 第n期" with the column and
		// time in the info line.
		DemandColumnActivity activity = open("c101", "晨间新闻").get();
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.listview);
		ListView list = refresh.getRefreshableView();
		assertTrue(waitFor(() -> rows(list).getCount() == 10));
		View row = rows(list).getView(0, null, list);
		assertEquals("晨间新闻 第1期", ((TextView) row.findViewById(R.id.column_video_title)).getText().toString());
		assertEquals("《晨间新闻》  （10:00）", ((TextView) row.findViewById(R.id.column_video_info)).getText().toString());

		// Paging goes 10, 20, 23. A fourth pull gets an empty page and adds nothing. The refresh
		// then asks for all 3 held pages at once: pageindex 1, pagesize 3 x 10 = 30.
		pullAndWait(refresh, Mode.PULL_FROM_END, 20);
		pullAndWait(refresh, Mode.PULL_FROM_END, 23);
		pullAndWait(refresh, Mode.PULL_FROM_END, 23); // page 4 is empty: the page count stays at 3
		pullAndWait(refresh, Mode.PULL_FROM_START, 23);
		// The request itself is the assertion message, so a failure shows what was sent.
		assertTrue(lastRequest("querycolumnvideo"), lastRequest("querycolumnvideo").contains("\"pageindex\":\"1\",\"pagesize\":\"30\""));

		((CheckBox) activity.findViewById(R.id.iv_titlecheckbox)).setChecked(true);
		// The grid view only exists once the checkbox is checked, so the test waits for it. It
		// shows the same 23 rows and hides the list.
		assertTrue(waitFor(() -> activity.findViewById(R.id.gridview) != null));
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.gridview)).getRefreshableView();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 23 && grid.isShown()));
		assertFalse(list.isShown());
		// The last cell, from page three, plays v10123 with videoSubType -1; a tap in the list
		// below hands videoSubType 0. The start happens on the tap itself, so no wait is needed.
		grid.getAdapter().getView(22, null, grid).performClick();
		Bundle played = shadowOf(activity).getNextStartedActivity().getBundleExtra("bundle");
		assertEquals("v10123", played.getString("videoId"));
		assertEquals(-1, played.getInt("videoSubType"));

		((CheckBox) activity.findViewById(R.id.iv_titlecheckbox)).setChecked(false);
		assertTrue(waitFor(() -> list.isShown() && !grid.isShown()));
		rows(list).getView(1, null, list).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v10102", play.getBundleExtra("bundle").getString("videoId"));
		assertEquals("晨间新闻 第2期", play.getBundleExtra("bundle").getString("videoTitle"));
		assertEquals(0, play.getBundleExtra("bundle").getInt("videoSubType"));

		// the title bar's search is scoped to this column
		activity.findViewById(R.id.iv_titlesearch).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("c101", search.getStringExtra("columnId"));
	}

	/**
	 * Column c102 holds 6 videos, one page. While the route throws, a pull from the end keeps the
	 * 6 rows and shows the network error. The refresh after the route is restored asks for
	 * pagesize 10, 1 page x 10, so the failed page was not counted.
	 */
	@Test
	public void aFailedAnswerShowsTheNetworkErrorAndKeepsThePageCount() throws Exception {
		DemandColumnActivity activity = open("c102", "今日关注").get();
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.listview);
		assertTrue(waitFor(() -> rows(refresh.getRefreshableView()).getCount() == 6));
		Backend.on("column", "querycolumnvideo", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			pullAndWait(refresh, Mode.PULL_FROM_END, 6);
			assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			restoreRoutes("DemandApi");
		}
		pullAndWait(refresh, Mode.PULL_FROM_START, 6);
		assertTrue(lastRequest("querycolumnvideo").contains("\"pageindex\":\"1\",\"pagesize\":\"10\""));
	}

	/**
	 * Runs with Robolectric's native graphics mode, so the calendar's own week rows are laid out
	 * and take real touches.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void datePickerWritesThePickedDayIntoTheBottomBar() throws Exception {
		DemandColumnActivity activity = open("c102", "今日关注").get();
		TextView today = (TextView) activity.findViewById(R.id.col_bottombar_onceday);
		// The once-day tab turns white when picked.
		today.performClick();
		assertEquals(Color.WHITE, today.getCurrentTextColor());
		activity.findViewById(R.id.col_bottombar_datesel_layout).performClick();
		CalendarView calendar = calendar();
		// The day the calendar starts on, before anything is picked.
		String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(calendar.getDate()));
		// moved three weeks back, one tap on a day of that month is the pick
		ListView weeks = (ListView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(3);
		// Child 3 of the calendar's first child is the week list. Moving its selection three rows
		// up shows earlier weeks. The dialog gets the already-picked day again from that move and
		// ignores it, so it must stay open.
		weeks.setSelection(weeks.getFirstVisiblePosition() - 3);
		ShadowLooper.idleMainLooper();
		assertTrue("moving to another month picks nothing", ShadowDialog.getLatestDialog().isShowing());
		View week = weeks.getChildAt(1);
		// Touches the middle of the fourth of eight equal slots in the second visible week row;
		// for a row 800 px wide x is 350.
		float x = week.getWidth() * 3.5f / 8;
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		String picked = new SimpleDateFormat("yyyy-MM-dd").format(new Date(calendar.getDate()));
		// The first seven characters are "yyyy-MM", so the picked day lies in another month than
		// the start day.
		assertNotEquals(now.substring(0, 7), picked.substring(0, 7));
		TextView date = (TextView) activity.findViewById(R.id.col_bottombar_datetxt);
		// The picked date lands in the bar's text. The once-day tab drops back to black, and the
		// dialog is dismissed.
		assertEquals(picked, date.getText().toString());
		assertEquals("a picked date leaves neither tab highlighted", Color.BLACK, today.getCurrentTextColor());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// opened again, the dialog starts on the date shown
		activity.findViewById(R.id.col_bottombar_datesel_layout).performClick();
		// calendar() reads the newest dialog, the one this second tap opened.
		assertEquals(picked, new SimpleDateFormat("yyyy-MM-dd").format(new Date(calendar().getDate())));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The dialog must be the calendar dialog and showing. Idling the looper runs any posted work
	 * before the view is read. The CalendarView is read as the first child of the content frame,
	 * where the dialog set it as its content view.
	 */
	private static CalendarView calendar() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CalendarSelDialog && dialog.isShowing());
		ShadowLooper.idleMainLooper();
		return (CalendarView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * recreate destroys the screen and builds a new one from the saved state; the new one must
	 * load the column's 6 rows again.
	 */
	@Test
	public void columnScreenIsRebuiltAfterARestore() throws Exception {
		ActivityController<DemandColumnActivity> controller = open("c102", "今日关注");
		controller.recreate();
		DemandColumnActivity activity = controller.get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
		assertTrue(waitFor(() -> rows(list).getCount() == 6));
	}
}
