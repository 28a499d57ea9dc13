package com.torvenia.mobiletv.ui.demand.play;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;

class DemandPlayFragment$6 implements OnPreparedListener {
    final DemandPlayFragment outerFragment;

    DemandPlayFragment$6(DemandPlayFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setPlaybackSpeed(1.0F);
    }
}
