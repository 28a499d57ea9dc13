package com.torvenia.mobiletv.ui.demand.play;

import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.dao.VideoHistoryDao;

import java.sql.SQLException;
import java.util.List;

class DemandPlayFragment$1 extends AsyncTask {
    final DemandPlayFragment outerFragment;
    private final String image;
    private final String actor;
    private final String type;
    private final String year;
    private final String region;

    DemandPlayFragment$1(DemandPlayFragment fragment, String image, String actor, String type, String year, String region) {
        this.outerFragment = fragment;
        this.image = image;
        this.actor = actor;
        this.type = type;
        this.year = year;
        this.region = region;
    }

    protected Void saveHistoryInBackground(Void[] args) {

        try {
            Dao dao = this.outerFragment.databaseHelper.getVideoHistoryDao();
            List<VideoHistoryDao> items = dao.queryForMatchingArgs(new VideoHistoryDao(this.outerFragment.videoId, null, null, null,
                    Integer.valueOf(this.outerFragment.videoType), Integer.valueOf(this.outerFragment.videoSubType), null, null, null, null));
            VideoHistoryDao newsdao;
            if (items == null || items.isEmpty()) {
                newsdao = new VideoHistoryDao(this.outerFragment.videoId, this.outerFragment.videoDetail.getAdder(), this.outerFragment.videoTitle, this.image, Integer.valueOf(this.outerFragment.videoType),
                        Integer.valueOf(this.outerFragment.videoSubType), this.actor, this.type, this.year, this.region);
                dao.create(newsdao);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] objs) {
        return this.saveHistoryInBackground((Void[]) objs);
    }
}
