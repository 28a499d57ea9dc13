/*
 * Robolectric tests of the My tab's favourites list, run against the Backend stub through
 * HomeSupport helpers. listsPlaysAndDeletes seeds two favourites for a fresh user id by posting to
 * the stub's collect API, then opens the list. It checks each row's play intent and the
 * confirm-then-delete flow of a long press. The other tests cover the login prompt and a list
 * request that fails after the screen has gone.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.toastAfter;
import static com.torvenia.mobiletv.home.HomeSupport.bundle;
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
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** My favourites: login needed, the list, a tap plays the right item, long press deletes after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** A favourite added as the play screen adds it. */
	private static void collect(String uid, String contentId, String type) throws Exception {
		// The body has the same shape the play screen sends. type is written as a quoted string,
		// and values go in unescaped.
		HttpURLConnection c = (HttpURLConnection) new URL("http://collect.example/app/new/api/collect").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(String.format("{\"flag\":\"addCollectInfo\",\"contentid\":\"%s\",\"passuserid\":\"%s\",\"type\":\"%s\"}",
					contentId, uid, type).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	private static View openCollects(MainActivity main) {
		// The main looper is drained so the click's fragment work finishes before the list view is
		// looked up.
		main.findViewById(R.id.my_collect).performClick();
		ShadowLooper.idleMainLooper();
		return main.findViewById(R.id.pullToRefreshLayout);
	}

	@Test
	public void needsLogin() throws Exception {
		MainActivity main = openMyTab();
		assertEquals("请先登录", toastAfter(() -> openCollects(main)));
	}

	@Test
	public void listsPlaysAndDeletes() throws Exception {
		// A uid from nanoTime starts with an empty list on the shared stub, so exactly the two
		// seeded favourites show.
		String uid = "u" + System.nanoTime();
		collect(uid, "v10101", "1");
		collect(uid, "20101", "2");
		SharedPreferencesUtil.put(TestUtil.app(), "uid", uid);
		MainActivity main = openMyTab();
		View ptr = openCollects(main);
		assertTrue(TestUtil.waitFor(() -> rows(ptr).getCount() == 2));
		assertEquals("晨间新闻 第1期", ((TextView) rowView(ptr, 0).findViewById(R.id.video_collect_title)).getText().toString());

		// Earlier starts are cleared, so nextStarted returns only what these taps start.
		TestUtil.clearStarted();
		rowView(ptr, 0).performClick();
		Intent video = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("v10101", bundle(video).getString("videoId"));
		// The column favourite plays as type 1 with no subtype. The movie passes its id, title and
		// type 2.
		assertEquals(1, bundle(video).getInt("videoType"));
		assertEquals("no subtype for a column video", -1, bundle(video).getInt("videoSubType"));
		rowView(ptr, 1).performClick();
		Intent movie = nextStarted();
		assertEquals("20101", bundle(movie).getString("videoId"));
		assertEquals("远行", bundle(movie).getString("videoTitle"));
		assertEquals(2, bundle(movie).getInt("videoType"));

		ListView list = ((PullToRefreshListView) ptr).getRefreshableView();
		// the second row, at its list position (after the pull header)
		int position = 1 + list.getHeaderViewsCount();
		// the footer is no record: a long press on it asks nothing
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// false means the press was not handled, and an unchanged latest dialog proves no confirm
		// was shown.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, position + 1, 0));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue("the long press is consumed, so no click plays the row",
				list.getOnItemLongClickListener().onItemLongClick(list, rowView(ptr, 1), position, 0));
		// The negative button only toasts, so both rows stay.
		assertEquals("取消删除", toastAfter(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertEquals(2, rows(ptr).getCount());
		// The second long press is confirmed. One row is left, and the logged delete names the
		// movie's id and type 2.
		list.getOnItemLongClickListener().onItemLongClick(list, rowView(ptr, 1), position, 0);
		assertEquals("取消收藏", toastAfter(() -> ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertEquals(1, rows(ptr).getCount());
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("deleteCollectInfo") && l.contains("\"contentid\":\"20101\"")
				&& l.contains("\"type\":\"2\"")));
	}

	@Test
	public void aListFailingAfterTheScreenIsGoneOnlyShowsItsMessage() throws Exception {
		// A fresh user id means the tab will request its list.
		SharedPreferencesUtil.put(TestUtil.app(), "uid", "u" + System.nanoTime());
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioButton) screen.get().findViewById(R.id.main_tab_my)).setChecked(true);
		ShadowLooper.idleMainLooper();
		// The route is replaced only after the tab is open, so just the list request fails.
		Backend.on("collect", "queryCollectInfo", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			// A failed list must end in the socket_timeout toast even though the screen is gone.
			assertEquals(TestUtil.app().getString(R.string.socket_timeout), TestUtil.toastAfterLeaving(screen, "queryCollectInfo", () -> {
				screen.get().findViewById(R.id.my_collect).performClick();
				// The child transactions of the "my" fragment are flushed, so the list request
				// goes out before the screen is left.
				screen.get().getSupportFragmentManager().findFragmentByTag("my").getChildFragmentManager().executePendingTransactions();
			}));
		} finally {
			TestUtil.restoreRoutes("PlayApi");
		}
	}
}
