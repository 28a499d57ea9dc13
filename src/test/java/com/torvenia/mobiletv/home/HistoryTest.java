/*
 * Robolectric tests cover the viewing-history screen backed by a local ORMLite database. Before
 * each test the history table is emptied and refilled with one news episode, one movie and one
 * music programme, and after each test the helper is released. One test checks newest-first order,
 * the row layout for each type, that a tapped row starts playback with the stored type, and that a
 * pull picks up a row added to the database. The other walks edit mode through select all, single
 * selection, deletion from both the list and the table, and leaving edit mode.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.toastAfter;
import static com.torvenia.mobiletv.home.HomeSupport.bundle;
import static com.torvenia.mobiletv.home.HomeSupport.rowView;
import static com.torvenia.mobiletv.home.HomeSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.home.page.HistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Viewing history: newest first, tap plays, edit mode with select all and delete, pull reloads. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * DAO for the history table, opened through the same DatabaseHelper class the screen is built
	 * against, so rows written here are the rows the activity lists.
	 */
	private Dao<VideoHistoryDao, Integer> history;

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void fillHistory() throws Exception {
		// Clearing the table first means every test starts from the same three rows, and the row
		// the pull test adds never leaks into another test; the creation order matters because the
		// last row created, the music programme, must be listed first.
		history = OpenHelperManager.getHelper(TestUtil.app(), DatabaseHelper.class).getVideoHistoryDao();
		history.delete(history.queryForAll());
		// The news row uses the shorter constructor ending in type 0; the movie and music rows
		// pass -1 and a VEDIO_TYPE subtype, which the play intent later reports as videoType and
		// videoSubType.
		history.create(new VideoHistoryDao("v10101", "http://media.example/vod/v10101.mp4", "晨间新闻 第1期",
				"http://media.example/shot/v10101.jpg", "10:00", "晨间新闻", 0));
		history.create(new VideoHistoryDao("20101", "", "远行", "http://media.example/img/p20101.jpg", -1, VEDIO_TYPE.MOVIE,
				"陈东", "剧情", "2013", "香港"));
		history.create(new VideoHistoryDao("20501", "", "春日音乐会", "http://media.example/img/p20501.jpg", -1, VEDIO_TYPE.MUSIC,
				"群星", "演唱会", "2015", "内地"));
	}

	@After
	public void release() {
		// OpenHelperManager counts each getHelper against a releaseHelper, so one release per test
		// pairs with the getHelper in fillHistory.
		OpenHelperManager.releaseHelper();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsNewestFirstAndPlaysATappedRow() throws Exception {
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		View ptr = activity.findViewById(R.id.history_list);
		// Rows load asynchronously, so the test waits for all 3; row 0 is the music programme
		// added last, row 1 the movie with its region, and row 2 the news episode, whose subtitle
		// joins column name and time.
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 3));
		assertEquals("春日音乐会", text(rowView(ptr, 0), R.id.title));
		// A music entry must use the row layout that has no video_type view, so findViewById
		// returns null for it.
		assertNull("a music programme has the video row", rowView(ptr, 0).findViewById(R.id.video_type));
		assertEquals("香港", text(rowView(ptr, 1), R.id.video_region));
		assertEquals("《晨间新闻》  （10:00）", text(rowView(ptr, 2), R.id.subtitle));

		rowView(ptr, 0).performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("20501", bundle(play).getString("videoId"));
		// A tapped history row passes its stored values through: videoType -1 and videoSubType
		// VEDIO_TYPE.MUSIC for the music programme.
		assertEquals(-1, bundle(play).getInt("videoType"));
		assertEquals(VEDIO_TYPE.MUSIC, bundle(play).getInt("videoSubType"));

		// a pull reloads from the database and ends
		history.create(new VideoHistoryDao("v10102", "", "晨间新闻 第2期", "", "11:07", "晨间新闻", 0));
		// The fourth row was written straight to the table before this pull; afterwards it must be
		// listed first, and the refresh indicator must stop.
		TestUtil.pull(ptr, PullToRefreshBase.Mode.PULL_FROM_START);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 4));
		assertTrue(TestUtil.waitFor(() -> !((PullToRefreshBase<?>) ptr).isRefreshing()));
		assertEquals("晨间新闻 第2期", text(rowView(ptr, 0), R.id.title));
	}

	@Test
	public void editModeSelectsAndDeletes() throws Exception {
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		View ptr = activity.findViewById(R.id.history_list);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 3));
		TextView edit = (TextView) activity.findViewById(R.id.btn_title_edit);
		TextView selectAll = (TextView) activity.findViewById(R.id.history_select_all);
		TextView delete = (TextView) activity.findViewById(R.id.history_delete);

		// Edit mode relabels the button to 取消 and shows the edit bar; delete with nothing selected
		// must only raise the 请选中删除的记录 toast.
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history_edit_bar).getVisibility());
		assertEquals("请选中删除的记录", toastAfter(() -> delete.performClick()));

		// Select all toggles: the first tap selects all 3 rows and relabels itself, and the second
		// tap clears the selection so the delete label falls back to 删除(0).
		selectAll.performClick();
		assertEquals("删除(3)", delete.getText().toString());
		assertEquals("取消全选", selectAll.getText().toString());
		selectAll.performClick();
		assertEquals("删除(0)", delete.getText().toString());

		View row = rowView(ptr, 1);
		// In edit mode a row tap checks the row's box instead of starting playback, and the delete
		// label counts the 1 selected row.
		row.performClick();
		assertTrue(((CheckBox) row.findViewById(R.id.check_box)).isChecked());
		assertEquals("删除(1)", delete.getText().toString());
		// Deleting the selected movie (row 1) removes it from both the adapter and the table, then
		// resets the count to 0.
		assertEquals("删除成功", toastAfter(() -> delete.performClick()));
		assertEquals(2, rows(ptr).getCount());
		assertEquals(2, history.queryForAll().size());
		// queryForEq returns an empty list once the movie row is gone; mapping empty to null turns
		// that check into an assertNull.
		assertNull(history.queryForEq("videoId", "20101").isEmpty() ? null : "still there");
		assertEquals("删除(0)", delete.getText().toString());

		// Leaving edit mode restores the 编辑 label and hides the bar, and a row tap then starts an
		// activity again.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.history_edit_bar).getVisibility());
		rowView(ptr, 0).performClick();
		assertNotNull(nextStarted());
	}
}
