/*
 * Hosts a DemandPlayFragment built from the "bundle" extra of the starting intent. playVideo swaps
 * in a fresh fragment for a related video, reusing the type, subtype and image read in onCreate.
 * The isPush flag decides how the user leaves: it either starts MainActivity and finishes, or
 * simply finishes. In landscape, back leaves fullscreen instead of leaving the screen, and
 * onDestroy releases the media controller of whichever fragment is current.
 */
package com.torvenia.mobiletv.ui.demand.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.MainActivity;

/**
 *
 * This activity plays back on-demand videos
 */
public class DemandPlayActivity extends BaseActivity {

	private DemandPlayFragment demandFragment;
	/**
	 * True when the starting bundle set isPush; leaving from portrait then goes through
	 * returnToMain instead of a plain finish.
	 */
	boolean isPush;
	private int videoType = 0;
	private int videoSubType;
	private String videoImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle is used without a null check, so the starting intent must carry a "bundle"
		// extra.
		Bundle bundle = getIntent().getBundleExtra("bundle");

		videoType = bundle.getInt("videoType");
		videoSubType = bundle.getInt("videoSubType");
		videoImg = bundle.getString("videoImg");

		initTitleBar(bundle.getString("videoTitle"));

		isPush = bundle.getBoolean("isPush", false);

		getBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPush) {
					returnToMain();
				} else {
					finish();
				}
			}
		});

		demandFragment = new DemandPlayFragment();
		// The whole incoming bundle, including any videoId and videoTitle, becomes the fragment's
		// arguments.
		demandFragment.setArguments(bundle);
		replaceFragment(demandFragment);
	}

	/**
	 * Plays back the selected related video.
	 */
	public void playVideo(String videoId, String title) {

		initTitleBar(title);

		// Only id and title change; videoType, videoSubType and videoImg come from onCreate, so
		// the related video gets the same tab layout as the first one.
		Bundle bundle = new Bundle();
		bundle.putString("videoId", videoId);
		bundle.putString("videoTitle", title);
		bundle.putInt("videoType", videoType);
		bundle.putInt("videoSubType", videoSubType);
		bundle.putString("videoImg", videoImg);

		demandFragment = new DemandPlayFragment();

		demandFragment.setArguments(bundle);
		replaceFragment(demandFragment);
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	@Override
	protected void onDestroy() {
		// demandFragment always points at the last fragment created, so only that fragment's media
		// controller is released.
		demandFragment.releaseMediaController();
		System.out.print("////playactivity finish");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (demandFragment.isLandscape()) {
			demandFragment.toggleFullscreen();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Refreshes related videos.
	 */
	public void refreshChildVideo() {
		demandFragment.refreshChildVideo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With isPush in portrait, the back key already returns to MainActivity here, and the key
		// still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!DemandPlayActivity.this.demandFragment.isLandscape()) {
				if (isPush) {
					returnToMain();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final void returnToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
