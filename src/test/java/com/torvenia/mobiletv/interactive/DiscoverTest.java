/*
 * Opens the main screen on the Discover tab and checks the four tiles built from the getFindImg
 * answer. The test finds the fragment once it has a view and reads the tiles from its
 * pull-to-refresh list. It compares the first tile's picture with the bytes the backend served and
 * the app's file cache holds, then matches each tile's tap to the activity it starts.
 */
package com.torvenia.mobiletv.interactive;

import static com.torvenia.mobiletv.TestUtil.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import backend.Backend;

import cn.sharesdk.customshare.util.FileCache;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.InterActiveActivity;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.interactive.DiscoverFragment;
import com.torvenia.mobiletv.ui.interactive.movie.MovieFilmActivity;
import com.torvenia.mobiletv.ui.interactive.special.SpecialActivity;
import com.torvenia.mobiletv.ui.interactive.watch.WatchActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J1: the Discover tab's four tiles from getFindImg, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	@BeforeClass
	public static void server() {
		Backend.start();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void discoverTabShowsFourTilesThatOpenTheirScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.main_tab_discover)).performClick();
		// A one-slot array lets the waiting lambda pass out the fragment it finds.
		final DiscoverFragment[] found = new DiscoverFragment[1];
		assertTrue(waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof DiscoverFragment && f.getView() != null) found[0] = (DiscoverFragment) f;
			return found[0] != null;
		}));
		DiscoverFragment discover = found[0];
		final ListView list = ((PullToRefreshListView) discover.getView().findViewById(R.id.ptr_listview)).getRefreshableView();
		final ListAdapter tiles = rows(list);
		assertTrue(waitFor(() -> tiles.getCount() == 4));
		// The tiles come from a request whose body is the getFindImg flag.
		assertTrue(Backend.log().stream().anyMatch(l -> l.endsWith("/new/api/video {\"flag\":\"getFindImg\"}")));
		// the tiles show their pictures, and the app's own loader keeps the bytes the server sent in its file cache
		ImageView picture = (ImageView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.discover_picture);
		assertTrue(waitFor(() -> showsPicture(picture, "/img/find-each.jpg")));
		File cached = new FileCache(app()).getFile("http://media.example/img/find-each.jpg");
		byte[] sent = Backend.picture("/img/find-each.jpg");
		// The test waits for the full length first, so the file is complete before its bytes are
		// compared.
		assertTrue(waitFor(() -> cached.length() == sent.length));
		assertArrayEquals(sent, Files.readAllBytes(cached.toPath()));

		clearStarted();
		// In order, the tiles open the interactive list, movies, watch and special screens; each
		// tap is made on a fresh view built for that position.
		Class<?>[] opens = { InterActiveActivity.class, MovieFilmActivity.class, WatchActivity.class, SpecialActivity.class };
		for (int i = 0; i < 4; i++) {
			tiles.getView(i, null, list).performClick();
			assertEquals(opens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}
}
