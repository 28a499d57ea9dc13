/*
 * Checks that the plain player activity puts the "videourl" extra into its video view, a
 * MyVideoView, and starts playback. The checks read the URI and the playback state from
 * Robolectric's VideoView shadow.
 */
package com.torvenia.mobiletv.live;

import static com.torvenia.mobiletv.TestUtil.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.util.MyVideoView;
import com.torvenia.mobiletv.util.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlainPlayerTest {

	@Test
	public void plainPlayerPlaysTheGivenUrl() {
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(app(), PlayerActivity.class).putExtra("videourl", "http://prog.tv-service.example/hls/c101/suit.m3u8")).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.demo_video);
		assertTrue(video instanceof MyVideoView);
		assertEquals("http://prog.tv-service.example/hls/c101/suit.m3u8", shadowOf(video).getVideoURIString());
		// START is the state the shadow records once start() has been called on the view.
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
