/*
 * Covers the vote screen against the local Backend server. Options are loaded into a
 * pull-to-refresh list, and each row has a vote button, or a result block once the user has voted.
 * Voting while logged out shows a toast and starts the login screen. Logged in, a vote posts an
 * addvote request and the rows switch to results. A user who has already voted sees results as
 * soon as the page loads again. A route override shows that a vote with no options still shows its
 * title with an empty list.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;
import com.torvenia.mobiletv.ui.setting.login.LoginActivity;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5: a vote's options; voting needs a login and then shows the results. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	/**
	 * Like the topic screen, the vote id travels inside a Bundle under the "bundle" extra.
	 */
	private static VoteActivity open(String voteId) {
		Bundle b = new Bundle();
		b.putString("voteId", voteId);
		Intent i = new Intent(app(), VoteActivity.class).putExtra("bundle", b);
		return Robolectric.buildActivity(VoteActivity.class, i).setup().get();
	}

	@Test
	public void votingNeedsLoginThenRowsShowResults() throws Exception {
		// An empty uid means logged out, so the first click on a vote button is refused.
		SharedPreferencesUtil.put(app(), "uid", "");
		VoteActivity a = open("31002");
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_listview);
		final ListView list = ptr.getRefreshableView();
		// Four option rows are expected for vote 31002 once loading has finished.
		final ListAdapter rows = rows(list);
		assertTrue(waitFor(() -> rows.getCount() == 4));
		assertEquals("你最常在什么时间看电视", ((TextView) a.findViewById(R.id.vote_title)).getText().toString());
		// Loaded, the list is no longer held in its refreshing state, so it scrolls.
		assertFalse(ptr.isRefreshing());

		// getView with a null convertView builds a fresh row, so each check reads what the adapter
		// renders now and not a view that may be out of date.
		View row = rows.getView(2, null, list);
		assertEquals("晚上", ((TextView) row.findViewById(R.id.vote_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.vote_option_vote).getVisibility());
		clearStarted();
		row.findViewById(R.id.vote_option_vote).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		SharedPreferencesUtil.put(app(), "uid", "u310");
		// The same row view is clicked again; its listener checks the uid at click time, so
		// logging in afterwards is enough.
		row.findViewById(R.id.vote_option_vote).performClick();
		assertTrue(waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast())));
		// The request body is matched exactly as text, so the key order and the values must stay
		// as written here.
		assertTrue(Backend.log().contains("/new/api/each {\"flag\":\"addvote\",\"id\":\"323\",\"uid\":\"u310\"}"));
		// The row is built again after the vote, because only a new getView reflects the voted
		// state: the button is hidden but keeps its space, and the result block is shown.
		View after = rows.getView(2, null, list);
		assertEquals(View.INVISIBLE, after.findViewById(R.id.vote_option_vote).getVisibility());
		assertEquals(View.VISIBLE, after.findViewById(R.id.vote_option_result).getVisibility());
		// The counts shown are the ones loaded with the page: 40 of 80.
		assertEquals("50%", ((TextView) after.findViewById(R.id.vote_percent_text)).getText().toString());
	}

	/**
	 * The vote cast by u311 is kept by the server, so the second screen must show results at once,
	 * without a click.
	 */
	@Test
	public void aUserWhoVotedSeesResultsStraightAway() throws Exception {
		SharedPreferencesUtil.put(app(), "uid", "u311");
		VoteActivity first = open("31003");
		final ListView list = ((PullToRefreshListView) first.findViewById(R.id.pull_listview)).getRefreshableView();
		final ListAdapter rows = rows(list);
		assertTrue(waitFor(() -> rows.getCount() == 2));
		// This first vote is a precondition for the reopen below, not what the test checks.
		rows.getView(0, null, list).findViewById(R.id.vote_option_vote).performClick();
		assertTrue(waitFor(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast())));

		// A second screen for the same vote makes a new request, and the voted state must come
		// from that reply.
		VoteActivity again = open("31003");
		final ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.pull_listview)).getRefreshableView();
		final ListAdapter rows2 = rows(list2);
		assertTrue(waitFor(() -> rows2.getCount() == 2));
		View row = rows2.getView(0, null, list2);
		assertEquals(View.VISIBLE, row.findViewById(R.id.vote_option_result).getVisibility());
		// 20 of 40 votes now.
		assertEquals("50%", ((TextView) row.findViewById(R.id.vote_percent_text)).getText().toString());
	}

	@Test
	public void aVoteWithNoOptionsShowsItsTitleAndNoRows() throws Exception {
		// The detail reply is a one-element array holding a title and an allow flag with no option
		// list, so the screen has to cope with the options being absent.
		Backend.on("each", "detailsvote", r -> {
			JsonObject v = new JsonObject();
			v.addProperty("title", "还没有选项的投票");
			v.addProperty("allow", "1");
			JsonArray all = new JsonArray();
			all.add(v);
			return Backend.ok(all);
		});
		try {
			VoteActivity a = open("31002");
			final TextView title = (TextView) a.findViewById(R.id.vote_title);
			assertTrue(waitFor(() -> "还没有选项的投票".contentEquals(title.getText())));
			// No options means an empty list, not an error, while the title is still set.
			assertEquals(0, rows(((PullToRefreshListView) a.findViewById(R.id.pull_listview)).getRefreshableView()).getCount());
		} finally {
			// The default routes are restored in finally so that other tests get the normal vote
			// data.
			restoreRoutes("InteractiveApi");
		}
	}
}
