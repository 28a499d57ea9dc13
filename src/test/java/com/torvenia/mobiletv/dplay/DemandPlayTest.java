/*
 * Robolectric tests of DemandPlayActivity and its DemandPlayFragment as other screens start them,
 * run against the Backend stub. open builds the shared "bundle" extra and first closes any
 * previous screen, so only one play screen lives at a time. Because the fragment's history
 * database outlives a closed screen, reopening the same video can resume it. Playback is read
 * through TestUtil.playing and polled by plays. history, find and page read the fragment's
 * database and walk the view tree, and tests that replace a route restore the PlayApi routes in
 * finally.
 */
package com.torvenia.mobiletv.dplay;

import static com.torvenia.mobiletv.TestUtil.app;
import static com.torvenia.mobiletv.TestUtil.playing;
import static com.torvenia.mobiletv.TestUtil.waitFor;
import static com.torvenia.mobiletv.TestUtil.lastRequest;
import static com.torvenia.mobiletv.TestUtil.restoreRoutes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.Backend;

import cn.sharesdk.customshare.activity.ShareEditActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayFragment;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayCommentView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayEpisodeNumListView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayRelationGridView;
import com.torvenia.mobiletv.ui.my.CollectMyFragment;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The play screen as the other screens open it: "bundle" = {videoId, videoTitle, videoType, videoSubType, videoImg}. */
@RunWith(RobolectricTestRunner.class)
public class DemandPlayTest {

	/**
	 * Stub address prefix. Programme episodes are asserted at VOD + id + "/" + episode + ".mp4";
	 * for example, episode 5 of 20001 is VOD + "20001/5.mp4".
	 */
	private static final String VOD = "http://media.example/vod/";
	private ActivityController<DemandPlayActivity> controller;

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	@After
	public void close() {
		// Drives the screen through pause, stop and destroy in lifecycle order, so its teardown
		// runs before the next test.
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}

	private DemandPlayActivity open(String id, String title, int type, int subType, String img) {
		// A second open in the same test closes the first screen. What that screen saved stays in
		// the database for the new one.
		if (controller != null) close();
		Bundle b = new Bundle();
		b.putString("videoId", id);
		b.putString("videoTitle", title);
		b.putInt("videoType", type);
		b.putInt("videoSubType", subType);
		b.putString("videoImg", img);
		// The intent names the activity explicitly and carries the same "bundle" keys the class
		// comment lists.
		Intent intent = new Intent(app(), DemandPlayActivity.class).putExtra("bundle", b);
		controller = Robolectric.buildActivity(DemandPlayActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * This is true once the player's current address equals url, and false if waitFor gives up
	 * first.
	 */
	private static boolean plays(Activity a, String url) throws InterruptedException {
		return waitFor(() -> url.equals(playing(a)));
	}

	private static DemandPlayFragment fragment(DemandPlayActivity a) {
		return (DemandPlayFragment) a.getSupportFragmentManager().findFragmentById(R.id.base_panel);
	}

	private static List<VideoHistoryDao> history(DemandPlayActivity a, String id) throws Exception {
		List<VideoHistoryDao> out = new ArrayList<VideoHistoryDao>();
		// The whole history table is read and filtered in memory. Returning every row for the id
		// lets tests assert that exactly one exists.
		for (VideoHistoryDao h : fragment(a).databaseHelper.getVideoHistoryDao().queryForAll())
			if (id.equals(h.getVideoId())) out.add(h);
		return out;
	}

	/**
	 * Depth-first and pre-order: the root itself may match, the first match wins, and null means
	 * no view of that type exists yet.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = find(((ViewGroup) root).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}

	private static <T extends View> T find(Activity a, Class<T> type) {
		return find(a.getWindow().getDecorView(), type);
	}

	/** Opens a tab, so that its page is put in the pager. */
	private static <T extends View> T page(Activity a, int tab, Class<T> type) throws InterruptedException {
		// Pager pages are built only when their tab is opened, so find would return null before
		// this click.
		a.findViewById(tab).performClick();
		assertTrue(waitFor(() -> find(a, type) != null));
		return find(a, type);
	}

	/** Rows of a pull-to-refresh list, without its loading header and footer. */
	private static int items(ListView list) {
		// For example, an adapter count of 12 with one header and one footer gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Writes the three preference keys the play screen reads for the current user.
	 */
	private static void login(String uid) {
		SharedPreferencesUtil.put(app(), "uid", uid);
		SharedPreferencesUtil.put(app(), "uname", "测试用户");
		SharedPreferencesUtil.put(app(), "headpic", "");
	}

	private static String toast() {
		// Returns null when no toast has been shown yet, otherwise the latest toast's text as a
		// String.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private static JsonObject columnVideo(int i) {
		return Backend.data("demand-videos").get(i).getAsJsonObject();
	}

	private static String adder(JsonObject v) {
		// A detail entry may carry its address under "adder" or only under "url", and the first
		// one present is what should play.
		return (v.has("adder") ? v.get("adder") : v.get("url")).getAsString();
	}

	/** J1: a column video's detail gives the player its address; another video opened from the screen plays in place. */
	@Test
	public void playsColumnVideoAndSwitchesInPlace() throws Exception {
		JsonObject first = columnVideo(0), second = columnVideo(1);
		// Type 0 with subtype -1 is how a column video is opened.
		DemandPlayActivity a = open(first.get("videoid").getAsString(), "v1", 0, -1, null);
		assertTrue(plays(a, adder(first)));

		// Switching in place must keep a single fragment in base_panel, change the title and leave
		// the screen open.
		a.playVideo(second.get("videoid").getAsString(), second.get("videotitle").getAsString());
		assertTrue(plays(a, adder(second)));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.base_panel)).getChildCount());
		assertEquals(second.get("videotitle").getAsString(), a.getTitleText().getText().toString());
		assertFalse(a.isFinishing());

		// while it buffers, the rate and the buffered share are shown; afterwards they are hidden
		fragment(a).onInfo(null, 701, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.speed_text).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.buffer_value_text).getVisibility());
		fragment(a).onInfo(null, 702, 0);
		assertEquals(View.GONE, a.findViewById(R.id.speed_text).getVisibility());
	}

	@Test
	public void aColumnVideoWithAnEmptyDetailPlaysNothing() throws Exception {
		// The detail request answers successfully but with an empty list.
		Backend.on("column", "querycolumnvideodetail", r -> Backend.ok(new ArrayList<Object>()));
		try {
			DemandPlayActivity a = open(columnVideo(0).get("videoid").getAsString(), "v1", 0, -1, null);
			// The test waits for the request to be served and the fragment to exist. It then
			// sleeps and drains the main looper so a late response is handled before checking that
			// nothing plays.
			assertTrue(waitFor(() -> lastRequest("querycolumnvideodetail") != null && fragment(a).getView() != null));
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			assertNull(playing(a));
		} finally {
			restoreRoutes("PlayApi");
		}
	}

	/** J2: the next episode plays on completion and is saved; opening the programme again resumes it. */
	@Test
	public void resumesSavedEpisodeAndPlaysNext() throws Exception {
		DemandPlayActivity a = open("20001", "山海长歌", -1, VEDIO_TYPE.TV, "http://media.example/img/p20001.jpg");
		assertTrue(plays(a, VOD + "20001/1.mp4"));
		// The history row is written asynchronously. The lambda swallows the query's checked
		// exception and keeps polling.
		assertTrue(waitFor(() -> { try { return history(a, "20001").size() == 1; } catch (Exception e) { return false; } }));

		// A completion with no player stands for the end of episode 1. The next episode starts at
		// once, and the same single row now holds episode 2.
		fragment(a).onCompletion(null);
		assertEquals(VOD + "20001/2.mp4", playing(a));
		assertEquals(2, history(a, "20001").get(0).getEpisodeNum());

		// The reopened screen resumes from the saved row instead of starting at episode 1.
		DemandPlayActivity again = open("20001", "山海长歌", -1, VEDIO_TYPE.TV, "http://media.example/img/p20001.jpg");
		assertTrue(plays(again, VOD + "20001/2.mp4"));
	}

	/** J3: one history row per video, with its image, also for a video switched to in place. */
	@Test
	public void writesHistoryOncePerVideoWithImage() throws Exception {
		String img = "http://media.example/img/p20101.jpg";
		DemandPlayActivity a = open("20101", "远行", -1, VEDIO_TYPE.MOVIE, img);
		assertTrue(plays(a, VOD + "20101/1.mp4"));
		assertTrue(waitFor(() -> { try { return history(a, "20101").size() == 1; } catch (Exception e) { return false; } }));
		assertEquals(img, history(a, "20101").get(0).getVideoImg());

		// Reopening the same movie must reuse its row, and the video switched to in place gets a
		// row of its own with an image.
		DemandPlayActivity again = open("20101", "远行", -1, VEDIO_TYPE.MOVIE, img);
		assertTrue(plays(again, VOD + "20101/1.mp4"));
		again.playVideo("20102", "夏夜");
		assertTrue(plays(again, VOD + "20102/1.mp4"));
		assertTrue(waitFor(() -> { try { return history(again, "20102").size() == 1; } catch (Exception e) { return false; } }));
		assertNotNull(history(again, "20102").get(0).getVideoImg());
		assertEquals(1, history(again, "20101").size());
	}

	/** J4: the controller's fullscreen button turns to landscape; back first leaves fullscreen, then the screen. */
	@Test
	public void fullscreenAndBack() throws Exception {
		DemandPlayActivity a = open("20101", "远行", -1, VEDIO_TYPE.MOVIE, null);
		assertTrue(plays(a, VOD + "20101/1.mp4"));
		// The fullscreen button requests landscape and hides the bottom bar.
		a.findViewById(R.id.media_controller_fullscreen_button).performClick();
		assertTrue(waitFor(() -> a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		assertEquals(View.GONE, a.findViewById(R.id.demand_play_bottom_bar).getVisibility());

		// The first back press only returns to portrait; the second one finishes the screen.
		a.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	/** J5: a series picks from the number grid; a variety show from its dated list (a tapped row plays its url). */
	@Test
	public void episodesByNumberAndByDate() throws Exception {
		DemandPlayActivity a = open("20001", "山海长歌", -1, VEDIO_TYPE.TV, null);
		assertTrue(plays(a, VOD + "20001/1.mp4"));
		ListView rows = (ListView) find(a, DemandPlayEpisodeNumListView.class).findViewById(R.id.listView);
		assertEquals(2, rows.getAdapter().getCount()); // 18 episodes: 15 + 3
		View row = rows.getAdapter().getView(0, null, rows);
		GridView numbers = (GridView) row.findViewById(R.id.episode_num_view_gridview);
		// Cell 4 is the fifth number in the first grid row, so episode 5 plays.
		numbers.getAdapter().getView(4, null, numbers).performClick();
		assertEquals(VOD + "20001/5.mp4", playing(a));

		DemandPlayActivity v = open("20201", "周末大聚会", -1, VEDIO_TYPE.VARIETY, null);
		// A variety show starts with its first dated episode, and its ten rows are dates. Row 2's
		// tap plays the address named by that row's date.
		assertTrue(plays(v, VOD + "20201/20150103.mp4"));
		ListView dated = (ListView) find(v, DemandPlayEpisodeNumListView.class).findViewById(R.id.listView);
		assertEquals(10, dated.getAdapter().getCount());
		dated.getAdapter().getView(2, null, dated).performClick();
		assertEquals(VOD + "20201/20150117.mp4", playing(v));

		// a row reused for an episode without a name or date shows nothing of the episode before
		View reused = dated.getAdapter().getView(0, null, dated);
		Object bare = dated.getAdapter().getItem(1);
		// The adapter's own item object is changed, so getView reads the nulls when it rebinds the
		// reused row.
		ReflectionHelpers.setField(bare, "name", null);
		ReflectionHelpers.setField(bare, "date", null);
		dated.getAdapter().getView(1, reused, dated);
		assertEquals("", ((TextView) reused.findViewById(R.id.monthly_name)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.monthly_date)).getText().toString());
	}

	/** J6: the summary takes missing fields and shows each value by its label; related: grid for programmes, list for columns. */
	@Test
	public void summaryAndRelatedVideos() throws Exception {
		// A sport programme has no second field, so row_2 is hidden while the name still fills in.
		DemandPlayActivity s = open("20601", "足球周刊", -1, VEDIO_TYPE.SPORT, null);
		assertTrue(plays(s, VOD + "20601/1.mp4"));
		assertTrue(waitFor(() -> "足球周刊".equals(((TextView) s.findViewById(R.id.play_vedio_name)).getText().toString())));
		assertEquals(View.GONE, s.findViewById(R.id.row_2).getVisibility());

		DemandPlayActivity a = open("20001", "山海长歌", -1, VEDIO_TYPE.TV, null);
		// For a series the summary puts each value under its label, for example the cast under
		// row_2_label.
		assertTrue(waitFor(() -> "李明，王芳".equals(((TextView) a.findViewById(R.id.play_vedio_subtitle)).getText().toString())));
		assertEquals("主演：", ((TextView) a.findViewById(R.id.row_2_label)).getText().toString());
		assertEquals("古装", ((TextView) a.findViewById(R.id.play_vedio_actor)).getText().toString());
		assertEquals("类型：", ((TextView) a.findViewById(R.id.row_3_label)).getText().toString());
		PullToRefreshGridView grid = (PullToRefreshGridView) page(a, R.id.relation_text, DemandPlayRelationGridView.class)
				.findViewById(R.id.pullToRefreshGridView);
		assertTrue(grid.getRefreshableView().isShown());
		assertTrue(grid.getRefreshableView().getAdapter().getCount() > 0);
		// The column count is read from the GridView's private field, and three columns are
		// expected for programmes.
		assertEquals(3, (int) ReflectionHelpers.getField(grid.getRefreshableView(), "mRequestedNumColumns"));

		JsonObject v = columnVideo(0);
		DemandPlayActivity c = open(v.get("videoid").getAsString(), "v", 0, -1, null);
		// For a column video the same related view switches to its list, which must become visible
		// with at least one item.
		PullToRefreshListView list = (PullToRefreshListView) find(c, DemandPlayRelationGridView.class).findViewById(R.id.pullToRefreshListView);
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE && list.getRefreshableView().getAdapter() != null
				&& items(list.getRefreshableView()) > 0));
	}

	/** J7: comments come newest first, 10 a page; pulling up loads the rest. */
	@Test
	public void readsCommentsPaged() throws Exception {
		DemandPlayActivity a = open("20001", "山海长歌", -1, VEDIO_TYPE.TV, null);
		DemandPlayCommentView comments = page(a, R.id.review_text, DemandPlayCommentView.class);
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listView)).getRefreshableView();
		// The first page must hold exactly ten comments, and the request log must show it was
		// asked for this programme's id.
		assertTrue(waitFor(() -> items(list) == 10));
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("getcommentlist") && l.contains("oid=20001")));

		// Loading from the end fetches the next page directly. 13 in all means that page added 3.
		comments.loadComments("20001", PullToRefreshBase.Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> items(list) == 13));
	}

	/** J7: posting needs a login and text; a programme's posted comment is stored under its id and shows in the list. */
	@Test
	public void postsComment() throws Exception {
		// Without a user id, sending shows the login prompt and starts LoginActivity.
		login("");
		DemandPlayActivity a = open("20101", "远行", -1, VEDIO_TYPE.MOVIE, null);
		assertTrue(plays(a, VOD + "20101/1.mp4"));
		a.findViewById(R.id.review_text).performClick();
		// Tapping the review tab must show both the input layout and the bottom bar before text is
		// typed.
		assertTrue(waitFor(() -> a.findViewById(R.id.input_layout).getVisibility() == View.VISIBLE
				&& a.findViewById(R.id.demand_play_bottom_bar).getVisibility() == View.VISIBLE));
		TextView edit = (TextView) a.findViewById(R.id.demand_play_comment_edit);
		edit.setText("路况真好");
		a.findViewById(R.id.demand_play_bottom_bar_send).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("u-comment");
		edit.setText("");
		a.findViewById(R.id.demand_play_bottom_bar_send).performClick();
		// An empty text is refused by a message that begins with this text.
		assertTrue(toast().startsWith("评论内容不能为空"));

		edit.setText("路况真好");
		a.findViewById(R.id.demand_play_bottom_bar_send).performClick();
		assertTrue(waitFor(() -> "评论成功".equals(toast())));
		ListView list = ((PullToRefreshListView) find(a, DemandPlayCommentView.class).findViewById(R.id.listView)).getRefreshableView();
		// After a successful post the list reloads to two comments. The logged body carries the
		// programme id as oid.
		assertTrue(waitFor(() -> items(list) == 2));
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("pushcomment") && l.contains("\"oid\":\"20101\"")));
	}

	/** J8: the collect state shows on load; add/remove need a login; the My tab is told after the server's answer. */
	@Test
	public void collectsAndUncollects() throws Exception {
		final List<Integer> told = new ArrayList<Integer>();
		// The static handler is replaced by a recorder, so the test sees each message code the
		// play screen sends to the My tab. It is cleared at the end.
		CollectMyFragment.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		login("");
		DemandPlayActivity a = open("20102", "夏夜", 2, -1, null);
		assertTrue(plays(a, VOD + "20102/1.mp4"));
		a.findViewById(R.id.demand_play_collect_btn).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		login("u-fav");
		a = open("20102", "夏夜", 2, -1, null);
		assertTrue(plays(a, VOD + "20102/1.mp4"));
		// The favourite is added on the server behind the screen's back, so the screen still
		// offers "add". The server's refusal must show the already-collected toast and send
		// nothing to the My tab.
		collect("addCollectInfo", "20102", "u-fav"); // collected meanwhile elsewhere: the server refuses a second add
		a.findViewById(R.id.demand_play_collect_btn).performClick();
		assertTrue(waitFor(() -> "已收藏".equals(toast())));
		assertTrue(told.isEmpty());

		final DemandPlayActivity b = open("20102", "夏夜", 2, -1, null);
		TextView button = (TextView) b.findViewById(R.id.demand_play_collect_btn);
		// A new screen loads the collected state. Index 1 of the compound drawables is the top
		// one, and it must come from collect_active.
		assertTrue(waitFor(() -> shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId() == R.drawable.collect_active));
		button.performClick();
		assertTrue(waitFor(() -> "取消收藏".equals(toast())));
		// Removing sends code 4 to the My tab, and adding again sends code 3, each only after the
		// server answers.
		assertTrue(waitFor(() -> told.contains(4)));
		button.performClick();
		assertTrue(waitFor(() -> "收藏成功".equals(toast())));
		assertTrue(waitFor(() -> told.contains(3)));
		CollectMyFragment.handler = null;
	}

	/** J9: Weibo (after its sign-in), WeChat and Moments lead to the share page with the video's link and picture. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharesLink() throws Exception {
		DemandPlayActivity a = open("20101", "远行", 2, -1, null);
		assertTrue(plays(a, VOD + "20101/1.mp4"));
		String link = "http://portal.media.example/share/index.php?r=public/info&type=1&id=20101";
		Intent share = null;
		// Each pass reopens the share popup, because choosing a target closes it.
		for (int button : new int[] {R.id.relative_weibo, R.id.relative_weixin, R.id.relative_pengyouquan}) {
			a.findViewById(R.id.demand_play_share_btn).performClick();
			PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(button).performClick();
			// The main looper is drained so the posted start of the share page runs before it is
			// read.
			ShadowLooper.idleMainLooper();
			share = shadowOf(a).getNextStartedActivity();
			assertEquals("cn.sharesdk.customshare.activity.ShareEditActivity", share.getComponent().getClassName());
			assertFalse(popup.isShowing());
			// For Weibo the link is embedded in shareContent. WeChat and Moments instead get it as
			// weixinUrl plus a fixed text.
			if (button == R.id.relative_weibo) {
				assertTrue(share.getStringExtra("shareContent").contains(link));
				continue;
			}
			assertEquals(link, share.getStringExtra("weixinUrl"));
			assertEquals("我正在看《远行》", share.getStringExtra("shareContent"));
		}
		// the share page shows the video's picture and closes its loading dialog
		Activity page = Robolectric.buildActivity(ShareEditActivity.class, share).setup().get();
		ImageView preview = (ImageView) page.findViewById(R.id.shareimageview);
		// The loading dialog is a private field, so it is read by reflection.
		assertTrue(waitFor(() -> preview.getDrawable() != null && !((Dialog) ReflectionHelpers.getField(page, "dialog")).isShowing()));
	}

	private static void collect(String flag, String id, String uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://portal.media.example/new/api/collect").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			// The JSON is built by String.format, so the ids must not contain quotes or
			// backslashes.
			out.write(String.format("{\"flag\":\"%s\",\"contentid\":\"%s\",\"passuserid\":\"%s\",\"type\":\"2\"}", flag, id, uid)
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		// Closing the response stream releases the connection once the 200 has been checked.
		c.getInputStream().close();
	}
}
