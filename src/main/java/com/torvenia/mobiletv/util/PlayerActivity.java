/*
 * A full-screen activity that plays the URL from the "videourl" intent extra in a VideoView with
 * standard media controls.
 */
package com.torvenia.mobiletv.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torvenia.mobiletv.R;

public class PlayerActivity extends Activity {
	private VideoView videoView;
	private String videoUrl;
	private MediaController mediaController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player);

		videoUrl = getIntent().getStringExtra("videourl");
		videoView = (VideoView) findViewById(R.id.demo_video);
		mediaController = new MediaController(this);
		// The controller and the view are linked both ways, so the on-screen buttons drive this
		// view.
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
		// If the extra is absent or empty, no source is set and the player stays idle.
		if (!TextUtils.isEmpty(videoUrl)) {
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.start();
		}
	}
}
