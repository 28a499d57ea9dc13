/*
 * Checks the topic screen against the local Backend server: its header text, the paging of its
 * comment list and the rules for sending a comment. Login state is set by writing "uid" (and
 * "uname") into shared preferences, and an empty uid counts as logged out. Requests are checked by
 * scanning Backend.log() for the flag and parameters that went out. The second test forces the
 * topic detail request to fail, so that a comment sent before the header loads still goes under
 * the topic id taken from the intent.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.comment.CommentList;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J4: a topic's header and comments; sending a comment. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	/**
	 * Wraps the topic id in a Bundle stored under the "bundle" extra, so the screen must read
	 * talkId from that bundle and not from a plain extra.
	 */
	private static TopicActivity open(String talkId) {
		Bundle b = new Bundle();
		b.putString("talkId", talkId);
		Intent i = new Intent(app(), TopicActivity.class).putExtra("bundle", b);
		return Robolectric.buildActivity(TopicActivity.class, i).setup().get();
	}

	@Test
	public void topicShowsItsHeaderAndTheCommentSentUnderIt() throws Exception {
		// Starts logged out, so the first send must be refused.
		SharedPreferencesUtil.put(app(), "uid", "");
		TopicActivity a = open("30002");
		final TextView title = (TextView) a.findViewById(R.id.head_title);
		assertTrue(waitFor(() -> "周末带孩子看什么节目".contentEquals(title.getText())));
		assertEquals("推荐适合全家一起看的节目。", ((TextView) a.findViewById(R.id.head_summary)).getText().toString());
		// The comment list is asked for with the topic id as oid, so the header and the list are
		// tied to the same topic.
		assertTrue(waitFor(() -> Backend.log().stream().anyMatch(l -> l.contains("getcommentlist") && l.contains("oid=30002"))));
		// Comments page by ten: a pull from the bottom asks for page 2, one from the top for all loaded pages again.
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.list_view);
		pull(ptr, Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> Backend.log().stream().anyMatch(l -> l.contains("oid=30002") && l.contains("pageIndex=2") && l.contains("kPageSize=10"))));
		pull(ptr, Mode.PULL_FROM_START);
		// After pages 1 and 2 are loaded, the refresh from the top reloads everything in one
		// request: pageIndex 1 with kPageSize 20, which is two pages of ten.
		assertTrue(waitFor(() -> Backend.log().stream().anyMatch(l -> l.contains("oid=30002") && l.contains("pageIndex=1") && l.contains("kPageSize=20"))));

		// Sending needs a login first.
		clearStarted();
		TextView send = (TextView) a.findViewById(R.id.send_button);
		send.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is told, through the "loginBundle" extra with type 1, which kind of
		// caller opened it.
		assertEquals(1, login.getBundleExtra("loginBundle").getInt("type"));

		SharedPreferencesUtil.put(app(), "uid", "u300");
		SharedPreferencesUtil.put(app(), "uname", "话题测试");
		EditText input = (EditText) a.findViewById(R.id.comment_input);
		// Text of spaces only must be rejected the same way as empty text, so the input is trimmed
		// before it is checked.
		input.setText("   ");
		send.performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		input.setText("动画片也不错");
		send.performClick();
		assertTrue(waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		// On success the input box is cleared.
		assertEquals("", input.getText().toString());
		// Sent under this topic, where the list reads it back.
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("pushcomment") && l.contains("\"oid\":\"30002\",\"sid\":\"30002\"")));
		// The new comment may be shown at either end of the list, so both the first and the last
		// row are accepted.
		final ListAdapter rows = rows(ptr.getRefreshableView());
		assertTrue(waitFor(() -> rows.getCount() > 0 && "动画片也不错".equals(((CommentList) rows.getItem(0)).getComment())
				|| rows.getCount() > 0 && "动画片也不错".equals(((CommentList) rows.getItem(rows.getCount() - 1)).getComment())));
	}

	@Test
	public void aCommentSentBeforeTheTopicLoadedGoesUnderThatTopic() throws Exception {
		SharedPreferencesUtil.put(app(), "uid", "u301");
		// Every detailstalk request now fails, so the header never loads and the screen has only
		// the topic id from its intent.
		Backend.on("each", "detailstalk", r -> {
			throw new IllegalStateException("busy");
		});
		TopicActivity a;
		try {
			a = open("30002");
			assertTrue(waitFor(() -> lastRequest("detailstalk") != null));
		} finally {
			// The default routes are put back in finally, so a failing assertion here cannot leave
			// the broken route in place for later tests.
			restoreRoutes("InteractiveApi");
		}
		((EditText) a.findViewById(R.id.comment_input)).setText("先说一句");
		a.findViewById(R.id.send_button).performClick();
		assertTrue(waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast())));
		// The comment must still carry the intent's topic id as oid, even though the topic data
		// never arrived.
		assertTrue(Backend.log().stream().anyMatch(l -> l.contains("先说一句") && l.contains("\"oid\":\"30002\"")));
	}
}
