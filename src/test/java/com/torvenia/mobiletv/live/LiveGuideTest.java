/*
 * Tests the live programme guide for one channel against the local Backend server. The guide is
 * opened with a fixed current time, shows a strip of eleven dates and lists the chosen day's
 * programmes, each with a button whose tag gives its state. The tests show tag 0 on past rows, 1
 * on the row on air, 2 on upcoming rows and 3 once reserved. Past rows lead to catch-up playback
 * through the same rights check as live, and upcoming rows are reserved and cancelled in the app's
 * database. The helpers open the guide, pick a date and read buttons from freshly built rows.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.*;
import static com.torvenia.mobiletv.live.LiveTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.ui.live.player.LivePlayActivity;

import backend.Backend;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveGuideTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * At 14:30 rows 3, 4 and 5 carry tags 0, 1 and 2: the last past programme, the one on air and
	 * the next one.
	 */
	@Test
	public void guideShowsElevenDaysWithTodayPickedAndTheProgrammeOnAirMarked() throws Exception {
		LiveEpgActivity guide = openGuide("c201", "14:30");
		assertEquals(11, ((ViewGroup) guide.findViewById(R.id.epg_container)).getChildCount());
		// The bundle's channelname is the id "c201", so the displayed title must come from the
		// loaded guide data.
		assertEquals("江南卫视", guide.getTitleText().getText().toString());
		ListAdapter rows = rows(guide.findViewById(android.R.id.content), R.id.live_episode_list);
		assertEquals(8, rows.getCount());
		assertEquals(day(0), ((EpgData) rows.getItem(0)).getEpgdata());
		assertEquals(0, buttonTag(rows, 3));
		assertEquals(1, buttonTag(rows, 4));
		assertEquals(2, buttonTag(rows, 5));

		// Strip index 6 is one day before today, because today sits at index 7: day(6 - 7) =
		// day(-1).
		final ListAdapter before = pickDate(guide, 6);
		assertEquals(day(-1), ((EpgData) before.getItem(0)).getEpgdata());
		// On a past day even the last row is tagged 0, since nothing is on air.
		assertEquals(0, buttonTag(before, 7));
	}

	@Test
	public void lastProgrammeOfTheDayIsOnAirLateInTheEvening() throws Exception {
		// At 23:30 the last row, 7, is on air and the first is already past.
		ListAdapter rows = rows(openGuide("c201", "23:30").findViewById(android.R.id.content), R.id.live_episode_list);
		assertEquals(1, buttonTag(rows, 7));
		assertEquals(0, buttonTag(rows, 0));
	}

	@Test
	public void recycledRowShowsItsButtonAgainWhenGoingBackFromAComingDayToToday() throws Exception {
		LiveEpgActivity guide = openGuide("c201", "14:30");
		// Index 9 is two days ahead, where row 5's button is hidden but keeps its space.
		View row = pickDate(guide, 9).getView(5, null, null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.reserve_btn).getVisibility());
		// The same row view is passed back as convertView when returning to today (index 7), so
		// the adapter must set the button visible again rather than keep the old state.
		row = pickDate(guide, 7).getView(5, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.reserve_btn).getVisibility());
	}

	@Test
	public void guideStateDoesNotLeakIntoAnotherChannel() throws Exception {
		pickDate(openGuide("c201", "14:30"), 6);
		// The picked date and the guide list are static on the fragment, so opening another
		// channel must reset both.
		assertEquals(day(-1), LiveEpgActivity.LiveProFragment.lastSelectedDate);
		openGuide("c202", "14:30");
		assertNull(LiveEpgActivity.LiveProFragment.lastSelectedDate);
		assertEquals("c202", LiveEpgActivity.LiveProFragment.epgList.get(0).getChannelid());
	}

	@Test
	public void catchUpFromTheGuideIsGatedThenPlaysWithTheExtrasThePlayerReads() throws Exception {
		// c301 is not bought, so catch-up on a past row must go to the rights screen first.
		ListAdapter unpaid = rows(openGuide("c301", "12:30").findViewById(android.R.id.content), R.id.live_episode_list);
		clearStarted();
		button(unpaid, 3).performClick();
		Intent auth = nextStarted();
		assertEquals(PlayerAuthActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("c301", auth.getStringExtra("contentid"));

		Backend.buy("c202");
		ListAdapter yesterday = pickDate(openGuide("c202", "14:30"), 6);
		button(yesterday, 2).performClick();
		Intent play = nextStarted();
		Resources res = app().getResources();
		assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra(res.getString(R.string.key_hasplaylist), false));
		// A catch-up play address carries a delay parameter, which the player request must then
		// send to the server.
		assertTrue(play.getStringExtra(res.getString(R.string.key_playurl)).contains("&delay="));
		assertEquals("美食之旅", play.getStringExtra(res.getString(R.string.key_channelname)));
		// The current index is the position of the clicked row, so the player starts on that
		// programme of the list.
		assertEquals(2, play.getIntExtra(res.getString(R.string.key_currentindex), -1));
		assertEquals(8, play.getParcelableArrayListExtra(res.getString(R.string.key_epglist)).size());
		assertEquals(4, play.getStringArrayListExtra(res.getString(R.string.key_urlslist)).size());
		// The picked day is passed on as clickDate in yyyy-MM-dd form.
		assertEquals(day(-1), play.getStringExtra("clickDate"));

		LivePlayActivity player = Robolectric.buildActivity(LivePlayActivity.class, play).setup().get();
		final VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertTrue(waitFor(video::isPlaying));
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("channelid=c202") && l.contains("delay=")));
	}

	@Test
	public void upcomingProgrammeIsReservedAndCancelledInTheDatabase() throws Exception {
		// At 00:00 row 1 is upcoming, so its button starts with tag 2.
		final ListAdapter rows = rows(openGuide("c105", "00:00").findViewById(android.R.id.content), R.id.live_episode_list);
		final String epgId = ((EpgData) rows.getItem(1)).getEpgid();
		assertEquals(2, buttonTag(rows, 1));
		button(rows, 1).performClick();
		// Reserving turns the tag to 3 and stores the programme's epg id in the order table.
		assertTrue(waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()) && buttonTag(rows, 1) == 3));
		assertTrue(reservedIds().contains(epgId));

		button(rows, 1).performClick();
		// A second click cancels: the tag goes back to 2 and the row is removed from the table.
		assertTrue(waitFor(() -> "取消预约".equals(ShadowToast.getTextOfLatestToast()) && buttonTag(rows, 1) == 2));
		assertFalse(reservedIds().contains(epgId));
	}

	/**
	 * The channel id is also used as the channel name; nowepgtime sets the time the guide treats
	 * as now, which the tests vary to move the on-air row.
	 */
	static LiveEpgActivity openGuide(String channelId, String nowTime) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putString("channelId", channelId);
		bundle.putString("channelname", channelId);
		bundle.putString("nowepgtime", nowTime);
		bundle.putString("channelImg", "http://prog.tv.example/images/logo/" + channelId + ".png");
		final LiveEpgActivity guide = Robolectric.buildActivity(LiveEpgActivity.class,
				new Intent(app(), LiveEpgActivity.class).putExtra("epgBundle", bundle)).setup().get();
		// The wait needs both the list view and at least one loaded row before the tests read
		// rows.
		assertTrue(waitFor(() -> guide.findViewById(R.id.live_episode_list) != null
				&& rows(guide.findViewById(android.R.id.content), R.id.live_episode_list).getCount() > 0));
		return guide;
	}

	/** Clicks the date at this index of the strip and waits for that day's programmes. */
	static ListAdapter pickDate(LiveEpgActivity guide, int index) throws InterruptedException {
		ViewGroup dates = (ViewGroup) guide.findViewById(R.id.epg_container);
		// The date for strip index i is i - 7 days from today.
		final String date = day(index - 7);
		// The label is built from the yyyy-MM-dd string: the month from characters 5 and 6 and the
		// day from character 8 on, each followed by its unit.
		assertEquals(date.substring(5, 7) + "月" + date.substring(8) + "日",
				((TextView) dates.getChildAt(index).findViewById(R.id.live_epg_day_date)).getText().toString());
		dates.getChildAt(index).performClick();
		final ListAdapter rows = rows(guide.findViewById(android.R.id.content), R.id.live_episode_list);
		// The wait ends only when the first row belongs to the picked day, so rows from the day
		// shown before are not read by mistake.
		assertTrue(waitFor(() -> date.equals(((EpgData) rows.getItem(0)).getEpgdata())));
		return rows;
	}

	/**
	 * A null convertView makes each call build a new row, so a clicked button is always the one
	 * bound to the current data.
	 */
	static View button(ListAdapter rows, int position) {
		return rows.getView(position, null, null).findViewById(R.id.reserve_btn);
	}

	static int buttonTag(ListAdapter rows, int position) {
		// The tag must be an Integer; a row with no tag would throw when it is unboxed.
		return (Integer) button(rows, position).getTag();
	}

	static String day(int offset) {
		// The date comes from the device's clock and default time zone at call time, the same
		// source the guide reads.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Reads every saved order and returns their epg ids; the helper is released in finally, which
	 * pairs with the getHelper call.
	 */
	private static List<String> reservedIds() throws Exception {
		DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
		try {
			List<String> ids = new ArrayList<String>();
			for (VideoOrderDao order : helper.getVideoOrderDao().queryForAll()) {
				ids.add(order.getEpgId());
			}
			return ids;
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}
}
