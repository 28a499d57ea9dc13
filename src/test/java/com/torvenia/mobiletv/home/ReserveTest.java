/*
 * Checks the reservation list of the "my" tab against orders stored through ORMLite. Before each
 * test the table is reset to two orders: one whose time of day has passed and one still to come.
 * The helper taken for this is released after the test. Each test opens the tab, switches it to
 * reservations and waits for rows. It then drives the list through ReserveMyFragment's static
 * refreshHandler, the long-press listener and the buttons of the shown dialog, and checks both the
 * rows and what is left in the table.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.toastAfter;
import static com.torvenia.mobiletv.home.HomeSupport.openMyTab;
import static com.torvenia.mobiletv.home.HomeSupport.rowView;
import static com.torvenia.mobiletv.home.HomeSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.ui.my.ReserveMyFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My reservations: rows from the database with past ones purged, cancel after a confirm, a tap opens the guide. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {

	/** Times of day before and after now (the list compares the time of day only). */
	private static final String PAST = "00:00", LATER = "23:59";

	private Dao<VideoOrderDao, Integer> orders;

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void fillOrders() throws Exception {
		// Orders keep only "HH:mm", and zero-padded strings compare in time order. At exactly
		// 00:00 or 23:59 one order would be neither past nor later, so the test is skipped there
		// rather than failed.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		org.junit.Assume.assumeTrue(PAST.compareTo(now) < 0 && LATER.compareTo(now) > 0);
		orders = OpenHelperManager.getHelper(TestUtil.app(), DatabaseHelper.class).getVideoOrderDao();
		orders.delete(orders.queryForAll());
		orders.create(new VideoOrderDao("e1", PAST, "午夜新闻", "c101", "中央一台 综合", "http://prog.tv.example/images/logo/c101.png"));
		orders.create(new VideoOrderDao("e2", LATER, "夜宵剧场", "c101", "中央一台 综合", "http://prog.tv.example/images/logo/c101.png"));
	}

	@After
	public void release() {
		// The helper is taken only after the assumption holds, so a skipped test has nothing to
		// release.
		if (orders != null) {
			OpenHelperManager.releaseHelper();
		}
	}

	private static View openReservations(MainActivity main) {
		main.findViewById(R.id.my_reserve).performClick();
		// Running the queued main-thread work lets the fragment switch finish before the list view
		// is looked up.
		ShadowLooper.idleMainLooper();
		return main.findViewById(R.id.pull_to_refresh);
	}

	@Test
	public void listsComingOrdersAndOpensTheGuide() throws Exception {
		MainActivity main = openMyTab();
		View ptr = openReservations(main);
		// Only the later order shows, because the order at 00:00 is dropped.
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 1));
		// The purge removes the past order from the table as well, not only from the rows.
		assertEquals("past orders are purged", 1, orders.queryForAll().size());
		assertEquals("夜宵剧场", ((TextView) rowView(ptr, 0).findViewById(R.id.title)).getText().toString());

		TestUtil.clearStarted();
		rowView(ptr, 0).performClick();
		Intent epg = nextStarted();
		assertEquals(LiveEpgActivity.class.getName(), epg.getComponent().getClassName());
		assertEquals("c101", epg.getBundleExtra("epgBundle").getString("channelId"));
		assertEquals("中央一台 综合", epg.getBundleExtra("epgBundle").getString("channelname"));

		// when the last order has passed, the list empties
		VideoOrderDao last = orders.queryForAll().get(0);
		last.setEpgTime(PAST);
		orders.update(last);
		ReserveMyFragment.refreshHandler.sendEmptyMessage(1);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 0));
	}

	@Test
	public void cancelsAnOrderAfterAConfirm() throws Exception {
		MainActivity main = openMyTab();
		View ptr = openReservations(main);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 1));
		ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
		// ListView positions count header views, so the first order sits at the header count; with
		// one order, the position after it is the footer.
		int position = list.getHeaderViewsCount();
		// the footer is no order: a long press on it asks nothing
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A long press on the footer returns false and leaves the latest dialog unchanged.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, position + 1, 0));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue("the long press is consumed, so no click opens the channel",
				list.getOnItemLongClickListener().onItemLongClick(list, rowView(ptr, 0), position, 0));
		// The negative button only shows a toast and keeps the order, so the row count stays 1.
		assertEquals("不取消预约", toastAfter(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertEquals(1, rows(ptr).getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(ptr, 0), position, 0);
		// The positive button deletes the order from both the rows and the table.
		assertEquals("删除成功", toastAfter(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertEquals(0, rows(ptr).getCount());
		assertEquals(0, orders.queryForAll().size());
	}

	@Test
	public void aGuideChangeAfterTheListWasLeftStillReachesIt() throws Exception {
		MainActivity main = openMyTab();
		View ptr = openReservations(main);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 1));
		// The history tab replaces the reservation list, so message 2 below reaches that list
		// while it is not shown.
		main.findViewById(R.id.my_history).performClick();
		ShadowLooper.idleMainLooper();
		// the guide tells the list it left behind that an order was cancelled
		orders.delete(orders.queryForAll());
		// Message 2 is sent after the table is emptied, and reopening the reservations must then
		// show zero rows.
		ReserveMyFragment.refreshHandler.sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		View again = openReservations(main);
		assertTrue(TestUtil.waitFor(() -> rows(again).getCount() == 0));
	}
}
