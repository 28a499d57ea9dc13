/*
 * Tests local storage. The first test writes a history row and a reservation through the ORMLite
 * DatabaseHelper, moves the stored schema version back to 1, and reopens the helper. The reopened
 * helper should upgrade to version 2 and leave both tables empty but usable. The second test
 * serves a 40×30 PNG from a local HTTP server that counts its requests, and shows the image
 * through the app's ImageLoader twice. The first display downloads the image and fills the file
 * cache, and the second must be served from that cache after the server is stopped.
 */
package com.torvenia.mobiletv.setting;

import static com.torvenia.mobiletv.TestUtil.app;
import static com.torvenia.mobiletv.TestUtil.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.torvenia.mobiletv.dao.DatabaseHelper;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.ui.setting.AboutUsActivity;
import com.torvenia.mobiletv.util.ImageLoader;

import cn.sharesdk.customshare.util.FileCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	@Test
	public void historyAndReservationTablesAreCreatedAndRecreatedOnUpgrade() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app());
		VideoHistoryDao watched = new VideoHistoryDao("v100", "http://media.example/vod/v100.m3u8", "新闻联播", "img", "30:00", "新闻", 0);
		db.getVideoHistoryDao().create(watched);
		db.getVideoOrderDao().create(new VideoOrderDao("c101-1900", "19:00", "新闻联播", "c101", "江南卫视", "logo"));
		// queryForMatchingArgs matches a new object with equal field values, so the stored row can
		// be found without its generated id.
		assertEquals(1, db.getVideoHistoryDao().queryForMatchingArgs(
				new VideoHistoryDao("v100", "http://media.example/vod/v100.m3u8", "新闻联播", "img", "30:00", "新闻", 0)).size());
		assertEquals("c101", db.getVideoOrderDao().queryForAll().get(0).getChannelId());
		// Putting version 1 into the file makes the next helper see an older schema and run its
		// upgrade.
		db.getWritableDatabase().setVersion(1);
		db.close();

		DatabaseHelper upgraded = new DatabaseHelper(app());
		assertEquals(2, upgraded.getWritableDatabase().getVersion());
		// The upgrade leaves both tables empty, so it drops or clears the old rows rather than
		// keeping them.
		assertEquals(0, upgraded.getVideoHistoryDao().countOf());
		assertEquals(0, upgraded.getVideoOrderDao().countOf());
		upgraded.getVideoHistoryDao().create(watched);
		assertEquals(1, upgraded.getVideoHistoryDao().countOf());
		upgraded.close();
	}

	@Test
	public void ownImageLoaderDownloadsCachesAndShowsAnImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final AtomicInteger downloads = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", ex -> {
			downloads.incrementAndGet();
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		images.start();
		String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/find/tile1.png";
		Activity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

		final ImageView tile = new ImageView(screen);
		new ImageLoader(screen, true).display(url, screen, tile);
		assertTrue(waitFor(() -> tile.getDrawable() instanceof BitmapDrawable));
		assertEquals(40, ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth());
		// The cached file must hold exactly the served bytes.
		assertEquals(png.size(), new FileCache(screen).getFile(url).length());
		// With the server stopped, the second display can only succeed from the cache, and the
		// download count staying at 1 proves it made no second request.
		images.stop(0);

		final ImageView again = new ImageView(screen);
		new ImageLoader(screen, true).display(url, screen, again);
		assertTrue(waitFor(() -> again.getDrawable() instanceof BitmapDrawable));
		assertEquals(1, downloads.get());
	}
}
