/*
 * Robolectric tests cover the home tab of MainActivity, fed by the in-process Backend. startHome
 * builds the activity and waits for its five category blocks; helpers then find a block by its
 * title, reach its grid, and read the header carousel's page views by reflection. The tests check
 * the carousel and grids on first load and after a pull reload, and the WiFi prompt raised by the
 * setting_wifi preference. They also check that the hot and new buttons reload one grid without
 * changing its cell layout, and which screen and extras each grid cell and carousel page opens.
 */
package com.torvenia.mobiletv.home;

import static com.torvenia.mobiletv.TestUtil.clearStarted;
import static com.torvenia.mobiletv.TestUtil.nextStarted;
import static com.torvenia.mobiletv.TestUtil.requests;
import static com.torvenia.mobiletv.home.HomeSupport.bundle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.TestUtil;
import com.torvenia.mobiletv.http.home.HomeContentList;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;
import com.torvenia.mobiletv.ui.interactive.movie.MovieDetailActivity;
import com.torvenia.mobiletv.ui.interactive.special.SpecialDetailActivity;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.ui.setting.SettingActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home tab: header carousel, one grid per category, pull-down reload, WiFi prompt, hot/new, the clicks. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * Both fields are set by startHome, which every test calls first, so they are valid only after
	 * that call.
	 */
	private MainActivity activity;
	private ViewGroup contents;

	private void startHome() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		contents = (ViewGroup) activity.findViewById(R.id.contents_container);
		// Categories arrive asynchronously; the wait for exactly 5 children is the precondition
		// that category, grid and tapCell rely on.
		assertTrue("categories shown", TestUtil.waitFor(() -> contents.getChildCount() == 5));
	}

	/**
	 * Matches a block by the text of its content_title_name view; the first match wins, and an
	 * unknown name fails the test with an AssertionError.
	 */
	private View category(String name) {
		for (int i = 0; i < contents.getChildCount(); i++) {
			View v = contents.getChildAt(i);
			if (name.equals(((TextView) v.findViewById(R.id.content_title_name)).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no category " + name);
	}

	private static GridView grid(View category) {
		return (GridView) category.findViewById(R.id.content_gridview);
	}

	/** Taps the picture of a cell as the user does, and returns the screen it opens. */
	private static Intent tapCell(View category, int position) throws Exception {
		// Waits until the grid has laid out a child at position, taps that cell's picture view
		// rather than the cell itself, and returns the intent that nextStarted reports.
		TestUtil.waitFor(() -> grid(category).getChildCount() > position);
		grid(category).getChildAt(position).findViewById(R.id.homecard_picture_image).performClick();
		return nextStarted();
	}

	private List<View> headerPages() {
		// The header view keeps its pages in a field named pageViews; reading it by reflection
		// lets the pull test compare page instances from before and after a reload.
		return ReflectionHelpers.getField(activity.findViewById(R.id.home_header_view), "pageViews");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void showsHeaderAndCategoriesAndReloadsOnPull() throws Exception {
		startHome();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.homeheader_pager);
		// The carousel has 10 pages, and the first must show /home/p1.jpg; that picture check
		// needs the native graphics mode declared on this test.
		assertEquals(10, pager.getAdapter().getCount());
		assertTrue("the carousel shows its pictures", TestUtil.waitFor(() -> TestUtil.showsPicture((ImageView) headerPages().get(0), "/home/p1.jpg")));
		assertEquals("直播：中央一台 综合", ((TextView) activity.findViewById(R.id.titlebar_titleview)).getText().toString());
		// Column counts differ per category: 3 for 电影, whose grid holds 6 items, and 2 for 新闻; the
		// more button is hidden for 直播 and shown for 电影.
		assertEquals(3, grid(category("电影")).getNumColumns());
		assertEquals(6, grid(category("电影")).getAdapter().getCount());
		assertEquals(2, grid(category("新闻")).getNumColumns());
		assertEquals("only type 0 shows more", View.GONE, category("直播").findViewById(R.id.content_title_more).getVisibility());
		assertEquals(View.VISIBLE, category("电影").findViewById(R.id.content_title_more).getVisibility());

		// Keeps the old first page and the queryset count so the wait can tell a finished reload
		// from the first load: it needs exactly one more request and a new first-page instance.
		List<View> oldPages = headerPages();
		View oldFirst = oldPages.get(0);
		int before = requests("queryset");
		TestUtil.pull(activity.findViewById(R.id.pull_to_refresh_scrollview), PullToRefreshBase.Mode.PULL_FROM_START);
		assertTrue(TestUtil.waitFor(() -> requests("queryset") == before + 1 && headerPages().get(0) != oldFirst));
		assertEquals("the reload replaces the categories", 5, contents.getChildCount());
		assertEquals(10, pager.getAdapter().getCount());
		// Every child the pager still holds must come from the new page list, which proves that no
		// pages from the first load stay attached.
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertTrue("only the new header pages are shown", headerPages().contains(pager.getChildAt(i)));
		}
	}

	@Test
	public void promptsForWifiOnlyWhenSetAndNotOnWifi() throws Exception {
		// The preference is stored before the activity is built, so the prompt is checked as part
		// of startup.
		SharedPreferencesUtil.put(TestUtil.app(), "setting_wifi", true);
		startHome();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// AlertDialog has no public message getter, so the message is read through its mAlert and
		// mMessage fields by reflection.
		assertEquals("是否设置仅使用WIFI？", ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mMessage").toString());
		// Clears earlier starts so that the intent from the positive button is the next one; it
		// must open SettingActivity.
		clearStarted();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void hotAndNewReloadAGridAndKeepItsMode() throws Exception {
		startHome();
		View live = category("直播");
		// Records the subtitle of the first live cell in hot order; tapping new must send a
		// changelist request containing "type":"1" and then show a different first cell.
		String firstHot = ((TextView) grid(live).getChildAt(0).findViewById(R.id.homecard_picture_live_subtitle)).getText().toString();
		live.findViewById(R.id.content_title_new).performClick();
		assertTrue(TestUtil.waitFor(() -> TestUtil.lastRequest("changelist") != null
				&& TestUtil.lastRequest("changelist").contains("\"type\":\"1\"")));
		assertTrue("newest order shown", TestUtil.waitFor(() -> grid(live).getChildCount() > 0 && !firstHot.equals(
				((TextView) grid(live).getChildAt(0).findViewById(R.id.homecard_picture_live_subtitle)).getText().toString())));
		// After the reload the progress bar must be gone, and the cells must keep the live layout,
		// so a tap still opens the channel guide with channelId c101 inside the epgBundle extra.
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
		// still a live grid: the cell opens the channel's guide
		assertEquals(View.VISIBLE, grid(live).getChildAt(0).findViewById(R.id.homecard_picture_live_container).getVisibility());
		clearStarted();
		Intent epg = tapCell(live, 0);
		assertEquals(LiveEpgActivity.class.getName(), epg.getComponent().getClassName());
		assertEquals("c101", epg.getBundleExtra("epgBundle").getString("channelId"));

		View interactive = category("互动");
		// Tapping hot on the interactive block must send exactly one more changelist request, and
		// its first cell must still show the typeicon view.
		int n = requests("changelist");
		interactive.findViewById(R.id.content_title_hot).performClick();
		assertTrue(TestUtil.waitFor(() -> requests("changelist") == n + 1));
		assertTrue(TestUtil.waitFor(() -> activity.findViewById(R.id.progressbar).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, grid(interactive).getChildAt(0).findViewById(R.id.homecard_picture_typeicon).getVisibility());
	}

	@Test
	public void gridCellsOpenWhatTheirTypeNames() throws Exception {
		startHome();
		clearStarted();
		// The first movie cell plays v20108 as videoType 1 with subtype -1, while the first news
		// cell plays as videoType 2.
		Intent play = tapCell(category("电影"), 0);
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v20108", bundle(play).getString("videoId"));
		assertEquals(1, bundle(play).getInt("videoType"));
		assertEquals(-1, bundle(play).getInt("videoSubType"));
		play = tapCell(category("新闻"), 0);
		assertEquals("news play as type 2", 2, bundle(play).getInt("videoType"));

		View interactive = category("互动");
		// Each interactive item's type string decides its screen: 投票 opens VoteActivity, 活动 opens
		// EventActivity, and any other kind in the data opens TopicActivity.
		for (int i = 0; i < grid(interactive).getAdapter().getCount(); i++) {
			String kind = ((HomeContentList) grid(interactive).getAdapter().getItem(i)).getType();
			Class<?> want = "投票".equals(kind) ? VoteActivity.class : "活动".equals(kind) ? EventActivity.class : TopicActivity.class;
			assertEquals(kind, want.getName(), tapCell(interactive, i).getComponent().getClassName());
		}
		// a kind none of the three screens shows opens nothing
		shadowOf(TestUtil.app()).checkActivities(true);
		// The adapter item's type is changed in place, so the next tap reads 问答 without a reload;
		// with activity checking switched on just above, no started activity may be recorded.
		ReflectionHelpers.setField(grid(interactive).getAdapter().getItem(0), "type", "问答");
		grid(interactive).getChildAt(0).findViewById(R.id.homecard_picture_image).performClick();
		assertNull(shadowOf(TestUtil.app()).getNextStartedActivity());
	}

	@Test
	public void headerPicturesOpenWhatTheirTypeNames() throws Exception {
		startHome();
		clearStarted();
		List<View> pages = headerPages();
		// Each row lists a carousel page index, the screen that page must open, and the bundle key
		// and id it must carry; pages 1 to 6 cover a column, a topic, a vote, an event and two
		// videos.
		Object[][] want = {
				{ 1, DemandColumnActivity.class, "columnId", "c101" },
				{ 2, TopicActivity.class, "talkId", "30001" },
				{ 3, VoteActivity.class, "voteId", "31001" },
				{ 4, EventActivity.class, "eventId", "32001" },
				{ 5, DemandPlayActivity.class, "videoId", "v10101" },
				{ 6, DemandPlayActivity.class, "videoId", "v20101" } };
		for (Object[] w : want) {
			pages.get((Integer) w[0]).performClick();
			Intent i = nextStarted();
			assertEquals(((Class<?>) w[1]).getName(), i.getComponent().getClassName());
			assertEquals(w[3], bundle(i).getString((String) w[2]));
		}
		// Pages 7 and 8 pass their id as a top-level id extra rather than inside the bundle, and
		// page 9 plays a programme as videoType -1 with subtype 1.
		pages.get(7).performClick();
		Intent movie = nextStarted();
		assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals("50001", movie.getStringExtra("id"));
		pages.get(8).performClick();
		Intent special = nextStarted();
		assertEquals(SpecialDetailActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("51001", special.getStringExtra("id"));
		pages.get(9).performClick();
		Intent programme = nextStarted();
		assertEquals(-1, bundle(programme).getInt("videoType"));
		assertEquals(1, bundle(programme).getInt("videoSubType"));
		// live goes through the play-rights check: unpaid, so the purchase screen
		pages.get(0).performClick();
		Intent auth = nextStarted();
		assertEquals(PlayerAuthActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("c101", auth.getStringExtra("contentid"));
	}
}
