package com.torvenia.mobiletv.ui.demand.column;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

/**
 * Opens the player for one video. Grid items pass videoSubType -1, while list rows pass 0.
 */
class DemandColumnGridFragment$MyAdapter$2
  implements View.OnClickListener
{
  final DemandColumnGridFragment$MyAdapter adapter;
  private final DemandColumnVideoData video;
  
  DemandColumnGridFragment$MyAdapter$2(DemandColumnGridFragment$MyAdapter adapter, DemandColumnVideoData video)
  {
    this.adapter = adapter;
    this.video = video;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.adapter.fragment.getActivity(), DemandPlayActivity.class);
    Bundle bundle = new Bundle();
    bundle.putString("videoTitle", this.video.getVideotitle());
    bundle.putString("videoId", this.video.getVideoid());
    bundle.putInt("videoType", 0);
    bundle.putInt("videoSubType", -1);
    bundle.putString("videoImg", this.video.getScreenshot());
    intent.putExtra("bundle", bundle);
    intent.setFlags(268435456);
    this.adapter.fragment.startActivity(intent);
    // If the host activity is already DemandPlayActivity, the running player is also told to
    // switch videos directly. The match is by exact class name, so subclasses do not count.
    FragmentActivity activity = this.adapter.fragment.getActivity();
    if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
      ((DemandPlayActivity)activity).playVideo(this.video.getVideoid(), this.video.getVideotitle());
    }
  }
}
