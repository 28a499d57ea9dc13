package com.torvenia.mobiletv.ui.demand.play;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoDetailData;
import com.torvenia.mobiletv.player.MyMediaController;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayBottomBarView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayBottomBarView.CommentClickEvent;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DemandPlayFragment extends BaseFragment implements
        DoPostExecute,
        CommentClickEvent,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener {

    private DemandPlayActivity activity2;

    private MyApplication application;

    private RelativeLayout videoContainer;

    VideoView videoView;

    private ProgressBar loadingBar;

    private TextView speedText;

    private TextView bufferText;

    private MyMediaController mediaController;

    DemandColumnVideoDetailData videoDetail;

    String videoId;

    String videoTitle;

    String videoImage;

    int videoType;

    int videoSubType;

    DemandPlayBottomBarView bottomBar;

    boolean isSingleVideo;

    private boolean isFullscreen = false;

    private int screenShortEdge;

    private int screenLongEdge;

    private int portraitHeight;

    private boolean isEpisodic;

    private boolean isVarietyOrDocumentary;

    int episodeIndex;

    DemandPlayChildFragment childFragment;

    private Handler handler;

    private ProgressDialog progressDialog;

    private String playEventKey = "playId";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity2 = (DemandPlayActivity) activity;
        application = (MyApplication) activity2.getApplication();
        handler = new DemandPlayFragment$MyHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        videoId = bundle.getString("videoId");
        videoTitle = bundle.getString("videoTitle");
        videoType = bundle.getInt("videoType");
        videoSubType = bundle.getInt("videoSubType");
        videoImage = bundle.getString("videoImg");

        screenShortEdge = application.getScreenWidth();
        screenLongEdge = application.getScreenHeight();
        portraitHeight = FunctionUtil.getDimension(activity2,
                com.torvenia.mobiletv.R.dimen.demand_play_video_portrait_layout_height);

        isSingleVideo = videoType >= 0 ? false : true;

        if ((videoSubType == VEDIO_TYPE.TV)
                || (videoSubType == VEDIO_TYPE.VARIETY)
                || (videoSubType == VEDIO_TYPE.ANIMATION)
                || (videoSubType == VEDIO_TYPE.DOCUMENTARY)) {
            isEpisodic = true;
            if ((videoSubType == VEDIO_TYPE.VARIETY)
                    || (videoSubType == VEDIO_TYPE.DOCUMENTARY))
                isVarietyOrDocumentary = true;
            else
                isVarietyOrDocumentary = false;
        } else {
            isEpisodic = false;
            isVarietyOrDocumentary = false;
            episodeIndex = -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_screen_player, null);

        bindViews(rootView);

        setPlayerListeners();

        return rootView;
    }

    final void saveHistory(String pic, String change, String OnVideoDetailRefresh, String url, String urls) {
        new DemandPlayFragment$1(this, pic, change, OnVideoDetailRefresh, url, urls).execute(new Void[0]);
    }

    void saveSimpleHistory(String pic, String change, String OnVideoDetailRefresh) {
        new DemandPlayFragment$2(this, pic, change, OnVideoDetailRefresh).execute(new Void[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!LibsChecker.checkVitamioLibs(getActivity())) {
            return;
        } else {
            loadDetail();
        }
    }

    @TargetApi(11)
    private void loadDetail() {
        ApplicationDataTask task = new ApplicationDataTask(this.activity, this);
        if (Build.VERSION.SDK_INT <= 12) {
            task.execute(new Void[0]);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void execute() {
        postDetailRequest();
    }

    private void postDetailRequest() {
        StringEntity entity = null;
        String json;

        try {
            json = buildRequestBody();
            entity = new StringEntity(json);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (entity != null) {
            String url = getRequestUrl();
            httpClient.post(activity, url, entity, "application/json",
                    new DemandPlayFragment$3(this));
        }

    }

    private String buildRequestBody() {
        String requestJson = "";
        if (!isSingleVideo) {
            if (videoType == 0) {
                requestJson = String.format("{\"flag\":\"querycolumnvideodetail\",\"videoId\":\"%1$s\"}", new Object[]{videoId});
            } else if (1 == videoType) {
                requestJson = String.format("{\"flag\":\"querycolumnvideodetail\",\"videoId\":\"%1$s\"}", new Object[]{videoId});
            } else requestJson = String.format("{\"flag\":\"getMovie\",\"id\":\"%1$s\"}", new Object[]{videoId});
        } else {
            if (VEDIO_TYPE.TV == videoSubType)
                requestJson = String.format("{\"flag\":\"getTV\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.MOVIE == videoSubType)
                requestJson = String.format("{\"flag\":\"getMovie\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.VARIETY == videoSubType)
                requestJson = String.format("{\"flag\":\"getVariety\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.ANIMATION == videoSubType)
                requestJson = String.format("{\"flag\":\"getAnimation\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.DOCUMENTARY == videoSubType)
                requestJson = String.format("{\"flag\":\"getDocumentary\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.MUSIC == videoSubType)
                requestJson = String.format("{\"flag\":\"getMusic\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.SPORT == videoSubType)
                requestJson = String.format("{\"flag\":\"getSport\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else if (VEDIO_TYPE.ENTERTAINMENT == videoSubType)
                requestJson = String.format("{\"flag\":\"getEntertainment\",\"id\":\"%1$s\"}", new Object[]{videoId});
            else requestJson = String.format("{\"flag\":\"getTV\",\"id\":\"%1$s\"}", new Object[]{videoId});
        }

        return requestJson;
    }

    private String getRequestUrl() {
        String url = "";
        if (!isSingleVideo)
            url = "http://prog.tv.example/new/api/column";
        else {
            url = "http://prog.tv.example/new/api/newvideo";
        }
        return url;
    }

    public void refreshChildVideo() {
        if (childFragment != null)
            if (isSingleVideo)
                childFragment.loadComments(videoId);
            else
                childFragment.loadComments(videoDetail.getVideoid());
    }

    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void bindViews(View rootView) {
        videoContainer = ((RelativeLayout) rootView.findViewById(R.id.vitamio_videoview_container));

        videoView = ((VideoView) rootView.findViewById(R.id.vitamio_videoview));

        mediaController = new MyMediaController(activity2, false, videoTitle, true);
        mediaController.setEventHandler(handler);
        mediaController.setProgramId(videoId);
        mediaController.setLiveType(videoType);
        videoView.setMediaController(mediaController);
        videoView.setBufferSize(10240);

        loadingBar = ((ProgressBar) rootView.findViewById(R.id.buffer_progress_bar));

        speedText = ((TextView) rootView.findViewById(R.id.speed_text));

        bufferText = ((TextView) rootView.findViewById(R.id.buffer_value_text));

        bottomBar = ((DemandPlayBottomBarView) rootView.findViewById(R.id.demand_play_bottom_bar));
        DemandPlayBottomBarView.contentType = new StringBuilder(String.valueOf(videoType)).toString();

        bottomBar.setCommentClickListener(this);

        FragmentManager fm = getChildFragmentManager();
        childFragment = new DemandPlayChildFragment();
        childFragment
                .setChangeCallBack(new DemandPlayFragment$4(this));

        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("videoTitle", videoTitle);
        bundle.putInt("videoType", videoType);
        bundle.putInt("videoSubType", videoSubType);
        childFragment.setArguments(bundle);
        
        fm.beginTransaction().add(R.id.demand_play_child_container, childFragment).commit();
    }

    public void playVideo(String url) {
        if ((url != null) && (url.length() > 0)) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.requestFocus();
        }
    }

    private void setPlayerListeners() {
        videoView
                .setOnErrorListener(new DemandPlayFragment$5(this));
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(new DemandPlayFragment$6(this));

    }

    public void toggleFullscreen() {
        if (isLandscape()) {
            activity2.onExitFullscreen();
            bottomBar.setVisibility(View.VISIBLE);
            activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyLayout(false);
            isFullscreen = false;
            scheduleLayoutUpdate(1);
        } else {
            activity2.onEnterFullscreen();
            bottomBar.setVisibility(View.GONE);
            activity2.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity2.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyLayout(true);
            isFullscreen = true;
            scheduleLayoutUpdate(1);
        }
    }

    final void scheduleLayoutUpdate(int layoutType) {
        handler.removeMessages(11);
        Message msg = new Message();
        msg.arg1 = layoutType;
        msg.what = 11;
        handler.sendMessageDelayed(msg, 500L);
    }

    private void applyLayout(boolean variable) {
        ViewGroup.LayoutParams layout = videoContainer.getLayoutParams();
        if (variable) {
            layout.width = screenLongEdge;
            layout.height = screenShortEdge;
            mediaController.setFullscreenLayout(true);
        } else {
            layout.width = screenShortEdge;
            layout.height = portraitHeight;
            mediaController.setFullscreenLayout(false);
        }
        videoContainer.setLayoutParams(layout);
    }

    public boolean isLandscape() {
        return activity2.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void releaseMediaController() {
        if (mediaController != null)
            mediaController.release();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferText.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // 701: buffering started, 702: buffering ended, 901: download rate update
        switch (what) {
            case 701:
                if (videoView.isPlaying()) {
                    videoView.pause();

                    loadingBar.setVisibility(View.VISIBLE);

                    speedText.setText("");
                    bufferText.setText("");

                    speedText.setVisibility(View.VISIBLE);
                    bufferText.setVisibility(View.VISIBLE);
                }

                break;
            case 702:
                videoView.start();

                loadingBar.setVisibility(View.GONE);

                speedText.setVisibility(View.GONE);
                bufferText.setVisibility(View.GONE);
                break;
            case 901:
                speedText.setText(extra + "kb/s" + "  ");
                break;
        }

        return true;
    }

    @Override
    public void onCommentClick() {
        childFragment.selectCommentPage();
    }

    public void showBottomBar(int position) {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.switchPanel(position);
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isEpisodic) {
            List<String> urls = videoDetail.getUrl();

            if (urls.size() - 1 > episodeIndex) {
                episodeIndex++;
                playVideo(urls.get(episodeIndex));

                childFragment.selectEpisode(episodeIndex + 1);
                saveEpisodeNum(episodeIndex + 1);
            } else if (handler != null) {
                mediaController.resetProgress();
                videoView.pause();

                if (isFullscreen)
                    handler.sendEmptyMessage(0);
            }

        } else if (handler != null) {
            mediaController.resetProgress();
            videoView.pause();

            if (isFullscreen)
                handler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("点播视频");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("点播视频");
        MobclickAgent.onEvent(getActivity(), playEventKey);
    }

    final void saveEpisodeNum(int num) {
        try {
            Dao dao;
            VideoHistoryDao newsdao;
            dao = databaseHelper.getVideoHistoryDao();
            List<VideoHistoryDao> items;

            if (videoType >= 0) {
                newsdao = new VideoHistoryDao(videoId, null, null, null, null,
                        null, videoType);
                items = dao.queryForMatchingArgs(newsdao);
            } else {
                newsdao = new VideoHistoryDao(videoId, null, null, null,
                        videoType, videoSubType, null, null, null, null);
                items = dao.queryForMatchingArgs(newsdao);
            }

            if ((items != null) && (items.size() > 0)) {
                VideoHistoryDao history = items.get(0);
                history.setEpisodeNum(num);

                dao.update(history);
            }
        } catch (SQLException e) {
            System.out.print("SQLException err code:" + e.getErrorCode()
                    + "err meg:" + e.getMessage());
            e.printStackTrace();
        }

    }

    final int getSavedEpisodeNum() {
        try {
            Dao dao = databaseHelper.getVideoHistoryDao();
            List<VideoHistoryDao> items;
            VideoHistoryDao newsdao;

            if (videoType >= 0) {
                newsdao = new VideoHistoryDao(videoId, null, null, null, null,
                        null, videoType);
                items = dao.queryForMatchingArgs(newsdao);
            } else {
                newsdao = new VideoHistoryDao(videoId, null, null, null,
                        videoType, videoSubType, null, null, null, null);
                items = dao.queryForMatchingArgs(newsdao);
            }

            if ((items != null) && (items.size() > 0)) {
                VideoHistoryDao history = items.get(0);

                return history.getEpisodeNum() > 0 ? history.getEpisodeNum() : 0;
            }

            return 0;
        } catch (SQLException e) {
            System.out.print("SQLException err code:" + e.getErrorCode()
                    + "err meg:" + e.getMessage());
            e.printStackTrace();
        }

        return 0;
    }
}
