/*
 * Drives InterActiveActivity's pull-to-refresh list of topics, votes and events against the
 * backend, and reads the queryeach requests from the backend log. Pages hold 10 rows. A pull at
 * the end asks for the next page index, and a pull from the start reloads every page loaded so far
 * in one request. The failing helpers put in a throwing queryeach route, wait for the network
 * error toast, clear the toasts and restore the routes, so the next step sees a working server.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.InterActiveActivity;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2: the interactive list (topics, votes, events) from the Discover tab's first tile. */
@RunWith(RobolectricTestRunner.class)
public class InterActiveListTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	@Test
	public void listPagesBothWaysAndEachRowOpensItsPage() throws Exception {
		InterActiveActivity a = Robolectric.buildActivity(InterActiveActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptr_listview);
		final ListView list = ptr.getRefreshableView();
		final ListAdapter rows = rows(list);
		// The first page holds 10 rows, and the second page adds the last 3.
		assertTrue(waitFor(() -> rows.getCount() == 10));

		pull(ptr, Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> rows.getCount() == 13));
		assertTrue(Backend.log().contains("/new/api/each {\"flag\":\"queryeach\",\"pageindex\":\"2\",\"pagesize\":\"10\"}"));

		// A pull from the top reloads every page loaded so far in one request.
		pull(ptr, Mode.PULL_FROM_START);
		// Two pages loaded so far give page index 1 with size 20, and the count stays at 13.
		assertTrue(waitFor(() -> Backend.log().contains("/new/api/each {\"flag\":\"queryeach\",\"pageindex\":\"1\",\"pagesize\":\"20\"}")));
		assertTrue(waitFor(() -> !ptr.isRefreshing()));
		assertEquals(13, rows.getCount());

		clearStarted();
		// Rows 0, 1 and 2 are a topic, a vote and an event. Each opens its own screen with its id
		// in the "bundle" extra, and the event also passes its page URL.
		rows.getView(0, null, list).performClick();
		Intent topic = nextStarted();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("30001", topic.getBundleExtra("bundle").getString("talkId"));

		rows.getView(1, null, list).performClick();
		Intent vote = nextStarted();
		assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals("31001", vote.getBundleExtra("bundle").getString("voteId"));

		rows.getView(2, null, list).performClick();
		Intent event = nextStarted();
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		Bundle b = event.getBundleExtra("bundle");
		assertEquals("32001", b.getString("eventId"));
		assertEquals("http://event.example/each/32001.html", b.getString("url"));
	}

	@Test
	public void afterAFailedLoadAPullForMoreListsThePageAndAFailedPullKeepsThePageCount() throws Exception {
		// The first load fails, and the later pull for more then lists 3 rows.
		InterActiveActivity a = failing(() -> Robolectric.buildActivity(InterActiveActivity.class).setup().get());
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.ptr_listview);
		final ListAdapter rows = rows(ptr.getRefreshableView());
		pull(ptr, Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> rows.getCount() == 3));

		// The failed pull adds no page, so the refresh still asks for size 20, two pages of 10
		// rather than three.
		failing(() -> pull(ptr, Mode.PULL_FROM_END));
		pull(ptr, Mode.PULL_FROM_START);
		assertTrue(waitFor(() -> lastRequest("queryeach").contains("\"pageindex\":\"1\",\"pagesize\":\"20\"")));
	}

	/** Runs the step while the list's server fails, until the failure is shown. */
	private static <T> T failing(java.util.concurrent.Callable<T> step) throws Exception {
		Backend.on("each", "queryeach", r -> {
			throw new IllegalStateException("busy");
		});
		try {
			T t = step.call();
			assertTrue(waitFor(() -> app().getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast())));
			// Clearing the toasts keeps this error from satisfying a later wait.
			ShadowToast.reset();
			return t;
		} finally {
			restoreRoutes("InteractiveApi");
		}
	}

	/**
	 * Overload for steps that return nothing: it wraps the step so that it returns null.
	 */
	private static void failing(Runnable step) throws Exception {
		failing(() -> {
			step.run();
			return null;
		});
	}
}
