/*
 * Covers the live side of the app against the local Backend server. The app's LoadingService
 * fetches the channel categories into MyApplication. The main screen's live tab shows one pager
 * page per category, each with a pull-to-refresh channel list. Tapping a channel goes to the
 * rights screen or, once the channel is bought, to the player. Static MyApplication state is reset
 * before each test, and the Backend route overrides are put back in finally blocks.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.*;
import static com.torvenia.mobiletv.live.LiveTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.ChannelClassifyData;
import com.torvenia.mobiletv.http.live.ChannelData;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;
import com.torvenia.mobiletv.ui.live.player.LivePlayActivity;
import com.torvenia.mobiletv.ui.service.LoadingService;

import backend.Backend;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * The tests wait on these static fields, so they are reset first: otherwise a value left by an
	 * earlier test would satisfy a wait before any loading has happened.
	 */
	@Before
	public void freshStart() {
		MyApplication.isLoggedIn = false;
		MyApplication.channelClassifies = new ArrayList<ChannelClassifyData>();
	}

	@Test
	public void appStartsLoadingServiceWhichLoadsTheChannelCategories() throws Exception {
		Intent load = null;
		// Drains every service start the app has queued and keeps the last one aimed at
		// LoadingService.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			if (LoadingService.class.getName().equals(i.getComponent().getClassName())) load = i;
		}
		assertNotNull("the app starts LoadingService", load);
		// The service is built from the very intent the app sent and given one start command, as
		// the system would do.
		final ServiceController<LoadingService> service = Robolectric.buildService(LoadingService.class, load).create().startCommand(0, 1);
		// Done means logged in and the service stopped itself; the categories are read only after
		// that.
		assertTrue(waitFor(() -> MyApplication.isLoggedIn && shadowOf(service.get()).isStoppedBySelf()));
		assertEquals(3, MyApplication.channelClassifies.size());
		assertEquals("央视", MyApplication.channelClassifies.get(0).getClassifyname());
	}

	@Test
	public void aServerTimeAnswerOfAnotherFormStillLetsTheCategoriesLoad() throws Exception {
		// The preset 5 and the non-numeric "busy" reply to the time request together show the time
		// falls back to 0 and loading carries on.
		MyApplication.timestamp = 5;
		Backend.on("GetSrvTime.aspx", null, r -> "busy");
		try {
			Robolectric.buildService(LoadingService.class).create().startCommand(0, 1);
			assertTrue(waitFor(() -> MyApplication.isLoggedIn));
			assertEquals(3, MyApplication.channelClassifies.size());
			assertEquals(0, MyApplication.timestamp);
		} finally {
			restoreRoutes("StartApi");
		}
	}

	@Test
	public void liveTabListsEachCategorysChannelsAndReloadReplacesTheList() throws Exception {
		// One pager page per category: three pages, with the second titled by its category name.
		MainActivity main = openLiveTab();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("卫视", pager.getAdapter().getPageTitle(1));
		Fragment first = page(inContainer(main, R.id.main_layout_content), R.id.pager, 0);
		final ListAdapter rows = rows(first.getView(), R.id.pull_refresh_list);
		assertTrue(waitFor(() -> rows.getCount() == 3));
		assertEquals("c102", ((ChannelData) rows.getItem(1)).getChannelid());
		View row = rows.getView(0, null, listView(first.getView(), R.id.pull_refresh_list));
		assertEquals("中央一台 综合", ((TextView) row.findViewById(R.id.livechannel_name)).getText().toString());
		// The row's now-playing text must not be empty, without fixing which programme it shows.
		assertFalse(((TextView) row.findViewById(R.id.livenow_name)).getText().toString().isEmpty());

		pager.setCurrentItem(1);
		Fragment second = page(inContainer(main, R.id.main_layout_content), R.id.pager, 1);
		final ListAdapter satellite = rows(second.getView(), R.id.pull_refresh_list);
		assertTrue(waitFor(() -> satellite.getCount() == 2));
		assertEquals("江南卫视", ((ChannelData) satellite.getItem(0)).getChannelname());

		// Counts the channel requests for category 1 before the pull, so the check below can
		// require exactly one more.
		final int asked = channelQueries("1");
		final PullToRefreshListView refresh = (PullToRefreshListView) first.getView().findViewById(R.id.pull_refresh_list);
		pullDown(refresh);
		// The pull from the top must send one new request and end the refreshing state.
		assertTrue(waitFor(() -> channelQueries("1") == asked + 1 && !refresh.isRefreshing()));
		// Still three rows after the reload shows the list was replaced, not appended to.
		assertEquals(3, rows.getCount());
	}

	@Test
	public void watchingAChannelAsksPlayRightsThenPlaysOnceBought() throws Exception {
		MainActivity main = openLiveTab();
		Fragment first = page(inContainer(main, R.id.main_layout_content), R.id.pager, 0);
		final ListAdapter rows = rows(first.getView(), R.id.pull_refresh_list);
		assertTrue(waitFor(() -> rows.getCount() == 3));
		clearStarted();

		// Channel c101 is not bought, so tapping its screenshot must open the rights screen with
		// c101 as the content id.
		rows.getView(0, null, null).findViewById(R.id.livescreenshot).performClick();
		Intent auth = nextStarted();
		assertEquals(PlayerAuthActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("c101", auth.getStringExtra("contentid"));

		// Once c102 is bought, tapping its guide area must open the player directly, and the
		// player must ask for the play address of c102.
		Backend.buy("c102");
		rows.getView(1, null, null).findViewById(R.id.liveepg_layout).performClick();
		Intent play = nextStarted();
		assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
		LivePlayActivity player = Robolectric.buildActivity(LivePlayActivity.class, play).setup().get();
		final VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertTrue(waitFor(video::isPlaying));
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("/live/playurl") && l.contains("channelid=c102")));
	}

	@Test
	public void aRecreatedLiveTabsPagesKeepTheirCategory() throws Exception {
		ActivityController<MainActivity> screen = liveTab();
		// Recreation rebuilds the activity and its fragments; page 0 must come back on its own
		// category, whose first channel is c101.
		final MainActivity again = screen.recreate().get();
		assertTrue(waitFor(() -> page(inContainer(again, R.id.main_layout_content), R.id.pager, 0) != null));
		final ListAdapter rows = rows(page(inContainer(again, R.id.main_layout_content), R.id.pager, 0).getView(), R.id.pull_refresh_list);
		assertTrue(waitFor(() -> rows.getCount() == 3));
		assertEquals("c101", ((ChannelData) rows.getItem(0)).getChannelid());
	}

	@Test
	public void aChannelReloadFailingAfterTheScreenIsGoneOnlyShowsItsMessage() throws Exception {
		ActivityController<MainActivity> screen = liveTab();
		Fragment first = page(inContainer(screen.get(), R.id.main_layout_content), R.id.pager, 0);
		assertTrue(waitFor(() -> rows(first.getView(), R.id.pull_refresh_list).getCount() == 3));
		// From here on every channel request fails, so the reload triggered below can only end in
		// failure.
		Backend.on("channel", "querychannel", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			// toastAfterLeaving gets the screen, the route to wait for and the action that sends
			// the request; the toast it returns must be the failure message.
			assertEquals(app().getString(R.string.channel_load_failed), toastAfterLeaving(screen, "querychannel",
					() -> pull(first.getView().findViewById(R.id.pull_refresh_list), Mode.PULL_FROM_START)));
		} finally {
			restoreRoutes("LiveApi");
		}
	}

	/**
	 * The extra "type" 1 opens MainActivity on the live tab; the wait holds until the pager has
	 * three pages and page 0's fragment exists.
	 */
	private ActivityController<MainActivity> liveTab() throws InterruptedException {
		final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
				new Intent(app(), MainActivity.class).putExtra("type", 1)).setup();
		final ViewPager pager = (ViewPager) screen.get().findViewById(R.id.pager);
		assertTrue(waitFor(() -> pager.getAdapter().getCount() == 3
				&& page(inContainer(screen.get(), R.id.main_layout_content), R.id.pager, 0) != null));
		return screen;
	}

	private MainActivity openLiveTab() throws InterruptedException {
		return liveTab().get();
	}

	/**
	 * Both the key and the value are matched with their quotes, so category "1" does not also
	 * count requests for "10".
	 */
	private static int channelQueries(String classifyId) {
		int n = 0;
		for (String l : Backend.log()) {
			if (l.contains("\"querychannel\"") && l.contains("\"classifyid\":\"" + classifyId + "\"")) n++;
		}
		return n;
	}
}
