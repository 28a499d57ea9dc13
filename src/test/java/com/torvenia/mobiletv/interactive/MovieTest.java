/*
 * Covers the movie list grid and a movie's detail screen against the backend. The list grid pages
 * from 10 to 12 movies, and a tap opens the detail screen with the movie id. The detail screen's
 * adapter, read by reflection from its "adapter" field, pages from 12 to 14 videos in a staggered
 * grid, and a tap starts the player. The last test makes getMovieContents answer with HTML and
 * restores the "InteractiveApi" routes afterwards.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import backend.Backend;

import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.StaggeredPullGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.movie.MovieDetailActivity;
import com.torvenia.mobiletv.ui.interactive.movie.MovieFilmActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J6 and J7: the movie list, and a movie's videos in the staggered grid. */
@RunWith(RobolectricTestRunner.class)
public class MovieTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	@Test
	public void movieListPagesAndACardOpensTheMovie() throws Exception {
		MovieFilmActivity a = Robolectric.buildActivity(MovieFilmActivity.class).setup().get();
		PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.movie_film_list);
		final GridView grid = ptr.getRefreshableView();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 10));
		pull(ptr, Mode.PULL_FROM_END);
		// A pull for more adds the last 2 movies.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 12));

		assertEquals("战火青春", ((TextView) grid.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		clearStarted();
		// A click at position 0 with no view is enough to open the first movie.
		grid.performItemClick(null, 0, 0);
		Intent detail = nextStarted();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("50001", detail.getStringExtra("id"));
	}

	@Test
	public void movieDetailShowsItsVideosPagedAndATapPlaysOne() throws Exception {
		Intent i = new Intent(app(), MovieDetailActivity.class).putExtra("id", "50001");
		MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class, i).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.component_nav_title);
		final ListAdapter videos = ReflectionHelpers.getField(a, "adapter");
		// The wait needs both the 12 videos and the movie's title in the navigation bar.
		assertTrue(waitFor(() -> videos.getCount() == 12 && "战火青春".contentEquals(title.getText())));
		StaggeredPullGridView ptr = (StaggeredPullGridView) a.findViewById(R.id.pull_refresh_staggered_grid_view);
		pull(ptr, Mode.PULL_FROM_END);
		assertTrue(waitFor(() -> videos.getCount() == 14));

		StaggeredGridView grid = ptr.getRefreshableView();
		// A fresh cell is built from the adapter and clicked, so no laid-out child is needed.
		ViewGroup cell = (ViewGroup) videos.getView(0, null, grid);
		assertEquals("山间小路", ((TextView) cell.findViewById(R.id.titleItem)).getText().toString());
		clearStarted();
		cell.performClick();
		Intent play = nextStarted();
		assertEquals(DemandPlayActivity.class.getName(), play.getComponent().getClassName());
		Bundle b = play.getBundleExtra("bundle");
		assertEquals("40001", b.getString("videoId"));
		assertEquals("山间小路", b.getString("videoTitle"));
		// The player gets type 2, and its video address is read through the played helper.
		assertEquals(2, b.getInt("videoType"));
		assertEquals("http://media.example/vod/w40001.mp4", played(play));
	}

	@Test
	public void aMovieAnswerThatDoesNotParseKeepsTheScreen() throws Exception {
		Backend.on("video", "getMovieContents", r -> "<html>busy</html>");
		try {
			Intent i = new Intent(app(), MovieDetailActivity.class).putExtra("id", "50001");
			MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class, i).setup().get();
			final ListAdapter videos = ReflectionHelpers.getField(a, "adapter");
			// Once the request has been seen, 500 ms and an idle main looper let the unparsable
			// answer be handled. The list stays empty, and the test goes on without an exception.
			assertTrue(waitFor(() -> lastRequest("getMovieContents") != null));
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			assertEquals(0, videos.getCount());
		} finally {
			restoreRoutes("InteractiveApi");
		}
	}
}
