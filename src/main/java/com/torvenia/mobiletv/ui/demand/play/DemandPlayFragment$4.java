package com.torvenia.mobiletv.ui.demand.play;

import java.util.List;

class DemandPlayFragment$4 implements DemandPlayChildFragment$IChildFragmentChangeCallBack {
    final DemandPlayFragment outerFragment;

    DemandPlayFragment$4(DemandPlayFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public void onClick(int number) {
        if (number > 0) {
            this.outerFragment.episodeIndex = (number - 1);
            List<String> urls = this.outerFragment.videoDetail.getUrl();
            this.outerFragment.playVideo((String) urls.get(this.outerFragment.episodeIndex));
            this.outerFragment.saveEpisodeNum(number);
        }

    }

    @Override
    public void onEpisodeSelected(String url, int number) {
        if (number > 0) {
            this.outerFragment.episodeIndex = (number - 1);
            this.outerFragment.playVideo(url);
            this.outerFragment.saveEpisodeNum(number);
        }
    }
}
