package com.torvenia.mobiletv.ui.demand.play;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DemandPlayFragment$MyHandler extends Handler {
    private final WeakReference<DemandPlayFragment> fragmentRef;

    public DemandPlayFragment$MyHandler(DemandPlayFragment fragment) {
        this.fragmentRef = new WeakReference<DemandPlayFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        DemandPlayFragment fragment = (DemandPlayFragment) this.fragmentRef.get();
        if (fragment != null) {
            switch (msg.what) {
                case 0:
                    fragment.toggleFullscreen();
                    break;
                case 1:
                    fragment.getActivity().onBackPressed();
                    break;
                case 2:
                    fragment.scheduleLayoutUpdate(msg.arg1);
                    break;
                case 11:
                    int layoutType = msg.arg1;
                    fragment.videoView.setVideoLayout(layoutType, 0);
                    break;
                default:
                    break;
            }
        }

    }
}
