/*
 * Robolectric tests that drive the live player opened on channel c105 with a seven-entry programme
 * guide and the programme at index 2 on air. open() builds the launch intent, starts the activity
 * and waits until the Vitamio VideoView reports playing, so each test begins with playback already
 * running. The tests then act through the activity's views and popups, through the media
 * controller found by controller(), and through tap(). They check visibility, text, colour and
 * started intents after each step. The backend is started once for the whole class, and c105 is
 * bought in it before any test opens the player.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.*;
import static com.torvenia.mobiletv.live.LiveTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.player.MyMediaController;
import com.torvenia.mobiletv.ui.live.player.LivePlayActivity;

import backend.Backend;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerControlsTest {

	/**
	 * Start time and name of each guide entry, in order; open() turns every row into one EpgData,
	 * and its length is the guide list's expected row count.
	 */
	private static final String[][] PROGRAMMES = {{"00:00", "体育新闻重播"}, {"07:00", "健身动起来"}, {"10:00", "足球之夜"},
			{"14:00", "篮球赛事直播"}, {"18:00", "体育新闻"}, {"19:30", "网球公开赛"}, {"22:30", "赛事集锦"}};

	@BeforeClass
	public static void startBackend() {
		Backend.start();
		// c105 is the channel every test's open() plays, so the purchase must exist before the
		// first test runs.
		Backend.buy("c105");
	}

	@Test
	public void tapShowsTheControlsAndTheGuideListShiftsToAProgrammeThenBackToLive() throws Exception {
		LivePlayActivity player = open();
		MyMediaController controller = controller(player);
		// One tap on the controller should bring up the controls and the bottom bar.
		tap(controller);
		assertEquals(View.VISIBLE, player.findViewById(R.id.media_controller_controls).getVisibility());
		assertEquals(View.VISIBLE, player.findViewById(R.id.media_controller_bottombar).getVisibility());

		// The guide button opens a popup whose list holds one row per PROGRAMMES entry.
		player.findViewById(R.id.media_controller_epglist_button).performClick();
		ListView guide = (ListView) player.findViewById(R.id.custompopup_epg_list);
		assertEquals(PROGRAMMES.length, guide.getAdapter().getCount());
		// Clicking row 1 (07:00) puts that programme's name in the title and closes the popup, so
		// the list view can no longer be found.
		guide.getAdapter().getView(1, null, guide).performClick();
		assertEquals("健身动起来", ((TextView) player.findViewById(R.id.media_controller_channeltitle)).getText().toString());
		assertNull(player.findViewById(R.id.custompopup_epg_list));
		TextView live = (TextView) player.findViewById(R.id.mediacontroller_live_label);
		// While a past programme plays, the live label shows gray; clicking it brings back the
		// theme colour.
		assertEquals(player.getResources().getColor(R.color.CTextGray), live.getCurrentTextColor());

		live.performClick();
		assertEquals(player.getResources().getColor(R.color.CTheme), live.getCurrentTextColor());

		// A second tap toggles the controls off again.
		tap(controller);
		assertEquals(View.GONE, player.findViewById(R.id.media_controller_controls).getVisibility());
	}

	@Test
	public void qualityShareBufferingAndBackWork() throws Exception {
		LivePlayActivity player = open();
		final VideoView video = (VideoView) player.findViewById(R.id.videoView);
		player.findViewById(R.id.media_controller_quality_button).performClick();
		// Choosing the smooth quality relabels the quality button, closes the popup and restarts
		// playback, which is why the test waits for isPlaying again.
		player.findViewById(R.id.custompopup_quality_smooth).performClick();
		assertEquals("流畅", ((TextView) player.findViewById(R.id.media_controller_quality_button)).getText().toString());
		assertNull(player.findViewById(R.id.custompopup_quality_smooth));
		assertTrue(waitFor(video::isPlaying));

		// Clearing the started intents first makes nextStarted() return the intent that the share
		// click fires, not an earlier one.
		clearStarted();
		player.findViewById(R.id.media_controller_share_button).performClick();
		player.findViewById(R.id.custompopup_share_wx).performClick();
		Intent share = nextStarted();
		// The share text joins the channel name from the guide entries with the programme name
		// passed as key_channelname.
		assertEquals("我正在中央五台 体育看《足球之夜》，一起来看吧！", share.getStringExtra("shareContent"));

		// Buffering start and end are fed straight to the activity's onInfo; playback should pause
		// with the progress bar shown, then resume with it hidden.
		player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.probar).getVisibility());
		player.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, player.findViewById(R.id.probar).getVisibility());

		player.onBackPressed();
		// Back opens a confirmation dialog, and its positive button finishes the activity once the
		// main looper has run the posted work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isFinishing());
	}

	/** The player as VideoPlayTask opens it for channel c105, its programme at index 2 on air. */
	private static LivePlayActivity open() throws InterruptedException {
		// Four stream URLs are built, one per rate, in the order suit, high, standard, easy; the
		// single play URL is the first of them with ".m3u8" removed.
		Resources res = app().getResources();
		ArrayList<String> urls = new ArrayList<String>();
		for (String rate : Arrays.asList("suit", "high", "standard", "easy")) {
			urls.add("http://prog.tv-service.example/live/playurl.m3u8?channelid=c105&rate=" + rate);
		}
		ArrayList<EpgData> epgs = new ArrayList<EpgData>();
		for (String[] p : PROGRAMMES) {
			// Each entry is parsed from JSON so it gets the same fields as a server answer: the id
			// is "c105-" plus the start time, and every entry is dated today through
			// LiveGuideTest.day(0).
			epgs.add(new Gson().fromJson("{\"epgid\":\"c105-" + p[0] + "\",\"epgname\":\"" + p[1] + "\",\"epgtime\":\"" + p[0]
					+ "\",\"epgdata\":\"" + LiveGuideTest.day(0) + "\",\"channelid\":\"c105\",\"channelname\":\"中央五台 体育\"}", EpgData.class));
		}
		Intent intent = new Intent(app(), LivePlayActivity.class)
				.putExtra(res.getString(R.string.key_hasplaylist), true)
				.putExtra(res.getString(R.string.key_playurl), urls.get(0).replace(".m3u8", ""))
				.putExtra(res.getString(R.string.key_channelname), "足球之夜")
				.putStringArrayListExtra(res.getString(R.string.key_urlslist), urls)
				.putExtra("istoday", true)
				.putParcelableArrayListExtra(res.getString(R.string.key_epglist), epgs)
				.putExtra(res.getString(R.string.key_currentindex), 2);
		// setup() carries the activity through create, start and resume; the player counts as open
		// only when the VideoView reports playing.
		LivePlayActivity player = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
		final VideoView video = (VideoView) player.findViewById(R.id.videoView);
		assertTrue(waitFor(video::isPlaying));
		return player;
	}

	private static MyMediaController controller(LivePlayActivity player) {
		View anchor = player.findViewById(R.id.media_controller_anchor);
		// The controller is found through its known anchor child, because the anchor's parent is
		// the MyMediaController instance.
		return (MyMediaController) anchor.getParent();
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a single tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Advancing the main looper by 500 ms lets delayed posts from the tap, such as the
		// controls showing or hiding, run before the test checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
