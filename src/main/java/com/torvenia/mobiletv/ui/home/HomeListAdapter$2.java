package com.torvenia.mobiletv.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

/**
 * Opens playback of the clicked item by cid and title, with video type 0 and subtype -1.
 */
class HomeListAdapter$2 implements View.OnClickListener {
	final HomeListAdapter adapter;
	private final HomeMoreList item;

	HomeListAdapter$2(HomeListAdapter adapter, HomeMoreList item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this.adapter.context, DemandPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoTitle", this.item.getTitle());
		bundle.putString("videoId", this.item.getCid());
		bundle.putInt("videoType", 0);
		bundle.putInt("videoSubType", -1);
		intent.putExtra("bundle", bundle);
		intent.setFlags(268435456);
		this.adapter.context.startActivity(intent);
		// When this list is shown inside the player activity, that activity is also told to play
		// the new item directly. The context must be an Activity for this cast.
		Activity activity = (Activity) this.adapter.context;
		if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity"))
			((DemandPlayActivity) activity).playVideo(this.item.getCid(), this.item.getTitle());
	}
}
