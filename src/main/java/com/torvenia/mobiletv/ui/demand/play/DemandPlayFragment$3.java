package com.torvenia.mobiletv.ui.demand.play;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoDetailData;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class DemandPlayFragment$3 extends AsyncHttpResponseHandler {
    final DemandPlayFragment outerFragment;

    DemandPlayFragment$3(DemandPlayFragment fragment) {
        this.outerFragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        this.outerFragment.dismissProgressDialog();

        String result = new String(responseBody);

        if (this.outerFragment.isSingleVideo) {
            DemandColumnVideoDetailData.DemandColumnVideoDetailOnlyOneReq req = (DemandColumnVideoDetailData.DemandColumnVideoDetailOnlyOneReq) new GsonParser(DemandColumnVideoDetailData.DemandColumnVideoDetailOnlyOneReq.class).parse(result);
            if ("200".equals(req.getCode())) {
                if (req.getData() != null) {
                    this.outerFragment.videoDetail = req.getData();

                    this.outerFragment.childFragment.showRelatedVideos(this.outerFragment.videoDetail.getRelation());

                    if ((VEDIO_TYPE.VARIETY != this.outerFragment.videoSubType) && (VEDIO_TYPE.DOCUMENTARY != this.outerFragment.videoSubType)) {
                        if ((VEDIO_TYPE.TV == this.outerFragment.videoSubType) || (VEDIO_TYPE.ANIMATION == this.outerFragment.videoSubType)) {
                            if (this.outerFragment.videoDetail.getUrl().size() > 0) {
                                this.outerFragment.episodeIndex = 0;

                                int episodeNum = this.outerFragment.getSavedEpisodeNum();
                                if (episodeNum > 0) {
                                    outerFragment.episodeIndex = (episodeNum - 1);
                                }

                                this.outerFragment.playVideo((String) this.outerFragment.videoDetail.getUrl().get(this.outerFragment.episodeIndex));
                            }

                            this.outerFragment.childFragment.updateEpisodeList(this.outerFragment.videoDetail.getUrl(), this.outerFragment.episodeIndex + 1, true);

                        } else if (this.outerFragment.videoDetail.getUrl().size() > 0) {
                            this.outerFragment.episodeIndex = 0;

                            this.outerFragment.playVideo((String) this.outerFragment.videoDetail.getUrl().get(this.outerFragment.episodeIndex));
                        }

                    } else {
                        int episodeNum = this.outerFragment.getSavedEpisodeNum();

                        if (episodeNum > 0)
                            this.outerFragment.episodeIndex = (episodeNum - 1);

                        this.outerFragment.childFragment.setEpisodeSelected(this.outerFragment.videoId, episodeNum);
                    }

                    this.outerFragment.childFragment.updateSummary(this.outerFragment.videoDetail.getName(), this.outerFragment.videoDetail.getActor(), this.outerFragment.videoDetail.getType(), this.outerFragment.videoDetail.getYear(),
                            this.outerFragment.videoDetail.getRegion(), this.outerFragment.videoDetail.getSummary());
                    this.outerFragment.refreshChildVideo();
                    this.outerFragment.bottomBar.loadCollectState(this.outerFragment.videoId, this.outerFragment.videoDetail.getName(), this.outerFragment.videoImage);

                    this.outerFragment.saveHistory(this.outerFragment.videoImage, this.outerFragment.videoDetail.getActor(), this.outerFragment.videoDetail.getType(), this.outerFragment.videoDetail.getYear(), this.outerFragment.videoDetail.getRegion());
                } else {
                    String message = req.getErrmsg();
                    FunctionUtil.showToast(this.outerFragment.activity, message);
                }
            } else {
                String message = req.getErrmsg();
                FunctionUtil.showToast(this.outerFragment.activity, message);
            }

        } else {
            DemandColumnVideoDetailData.DemandColumnVideoDetailReq req = (DemandColumnVideoDetailData.DemandColumnVideoDetailReq) new GsonParser(DemandColumnVideoDetailData.DemandColumnVideoDetailReq.class).parse(result);

            if (("200".equals(req.getCode())) && (req.getData() != null) && !req.getData().isEmpty()) {
                this.outerFragment.videoDetail = ((DemandColumnVideoDetailData) req.getData().get(0));
                this.outerFragment.playVideo(this.outerFragment.videoDetail.getAdder());

                this.outerFragment.childFragment.loadRelatedVideos(this.outerFragment.videoDetail.getColumned(), this.outerFragment.videoDetail.getKeyword());

                this.outerFragment.refreshChildVideo();

                if (("2").equals(new StringBuilder(String.valueOf(this.outerFragment.videoType)).toString())) {
                    this.outerFragment.bottomBar.loadCollectState(this.outerFragment.videoId, this.outerFragment.videoDetail.getVideotitle(), this.outerFragment.videoDetail.getScreenshot());
                } else {
                    this.outerFragment.bottomBar.loadCollectState(this.outerFragment.videoId, this.outerFragment.videoDetail.getVideotitle(), this.outerFragment.videoDetail.getScreenshot());
                }

                this.outerFragment.saveSimpleHistory(this.outerFragment.videoDetail.getScreenshot(), this.outerFragment.videoDetail.getPlayduration(), this.outerFragment.videoDetail.getColumn_name());
            }
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.outerFragment.dismissProgressDialog();
        FunctionUtil.showToast(this.outerFragment.activity, this.outerFragment.activity.getResources().getString(R.string.loading_tip_no_network));
    }
}
