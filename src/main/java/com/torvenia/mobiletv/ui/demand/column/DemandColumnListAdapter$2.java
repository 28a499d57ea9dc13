package com.torvenia.mobiletv.ui.demand.column;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

/**
 * Opens the player for one list row, with videoSubType 0.
 */
class DemandColumnListAdapter$2
  implements View.OnClickListener
{
  final DemandColumnListAdapter adapter;
  private final DemandColumnVideoData video;
  
  DemandColumnListAdapter$2(DemandColumnListAdapter adapter, DemandColumnVideoData video)
  {
    this.adapter = adapter;
    this.video = video;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.adapter.context, DemandPlayActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("videoTitle", this.video.getVideotitle());
    bundle.putString("videoId", this.video.getVideoid());
    bundle.putInt("videoType", 0);
    bundle.putInt("videoSubType", 0);
    bundle.putString("videoImg", this.video.getScreenshot());
    intent.putExtra("bundle", bundle);
    intent.setFlags(268435456);
    this.adapter.context.startActivity(intent);
    // The adapter's context must be an Activity, or this cast throws. When that activity is
    // DemandPlayActivity itself, the playing video is also switched in place, matched by exact
    // class name.
    Activity activity = (Activity)this.adapter.context;
    if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
      ((DemandPlayActivity)activity).playVideo(this.video.getVideoid(), this.video.getVideotitle());
    }
  }
}
