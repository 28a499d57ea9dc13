package com.torvenia.mobiletv.ui.demand.play;

import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.dao.VideoHistoryDao;

import java.sql.SQLException;
import java.util.List;

class DemandPlayFragment$2 extends AsyncTask {
    final DemandPlayFragment outerFragment;
    private final String image;
    private final String duration;
    private final String column;

    DemandPlayFragment$2(DemandPlayFragment fragment, String image, String duration, String column) {
        this.outerFragment = fragment;
        this.image = image;
        this.duration = duration;
        this.column = column;
    }

    protected Void saveHistoryInBackground(Void[] args) {

        try {
            Dao dao = this.outerFragment.databaseHelper.getVideoHistoryDao();
            List<VideoHistoryDao> items = dao.queryForMatchingArgs(new VideoHistoryDao(this.outerFragment.videoId, null, null, null, null,
                    null, Integer.valueOf(this.outerFragment.videoType)));
            VideoHistoryDao newsdao;
            if (items == null || items.isEmpty()) {
                newsdao = new VideoHistoryDao(this.outerFragment.videoId, this.outerFragment.videoDetail.getAdder(), this.outerFragment.videoTitle, this.image, this.duration,
                        this.column, Integer.valueOf(this.outerFragment.videoType));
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
