package com.torvenia.mobiletv.ui.demand.play;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnErrorListener;

class DemandPlayFragment$5 implements OnErrorListener {
    final DemandPlayFragment outerFragment;

    DemandPlayFragment$5(DemandPlayFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
