/*
 * Plays an on-demand video in a Vitamio VideoView and drives the rest of the play screen. Once the
 * Vitamio library check passes, it posts a JSON detail request whose endpoint and body depend on
 * whether videoType is negative (single video) or not (column video). DetailResponseHandler parses
 * the reply, stores videoDetail, starts playback and fills a nested DemandPlayChildFragment with
 * summary, episodes, related videos and comments. Episode position is held in memory as a
 * zero-based episodeIndex and in the ORMLite video history table as a one-based episode number.
 * Fullscreen switching resizes the container and changes orientation, then applies the video
 * layout through the weakly referenced MyHandler after a delay.
 */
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoHistoryDao;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.HttpUrls;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoDetailData;
import com.torvenia.mobiletv.player.MyMediaController;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayBottomBarView.CommentClickEvent;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayBottomBarView;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class DemandPlayFragment extends BaseFragment implements
        DoPostExecute,
        CommentClickEvent,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener {

    /**
     * Cast from the attaching activity in onAttach, so this fragment can only be hosted by
     * DemandPlayActivity.
     */
    private DemandPlayActivity playActivity;

    private MyApplication application;

    private RelativeLayout videoContainer;

    /**
     * Package-private, like several fields below, because the static nested listener, handler and
     * task classes read and write it through their outerFragment reference.
     */
    VideoView videoView;

    private ProgressBar loadingBar;

    private TextView speedText;

    private TextView bufferText;

    private MyMediaController mediaController;

    /**
     * Null until a detail response succeeds; completion, episode clicks and refreshChildVideo read
     * it, so they depend on the request having returned first.
     */
    DemandColumnVideoDetailData videoDetail;

    String videoId;

    String videoTitle;

    String videoImage;

    /**
     * A negative value marks a single video and selects the single-video endpoint, request body,
     * parser and history record layout; zero or more selects the column path.
     */
    int videoType;

    int videoSubType;

    DemandPlayBottomBarView bottomBar;

    boolean isSingleVideo;

    private boolean isFullscreen = false;

    /**
     * Screen width and height are read once in onCreate and not re-read on rotation. Fullscreen
     * uses the long edge as width and the short edge as height, and portrait uses the opposite
     * arrangement.
     */
    private int screenShortEdge;

    private int screenLongEdge;

    private int portraitHeight;

    private boolean isEpisodic;

    private boolean isVarietyOrDocumentary;

    /**
     * Zero-based index into videoDetail.getUrl(), while the child fragment and the history table
     * use the one-based episode number, for example index 2 for episode 3. It is -1 for
     * non-episodic subtypes.
     */
    int episodeIndex;

    DemandPlayChildFragment childFragment;

    /**
     * Created in onAttach, before onCreateView hands it to the media controller, so the controller
     * never receives a null handler.
     */
    private Handler handler;

    private ProgressDialog progressDialog;

    private String playEventKey = "playId";

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreate, which reads application, so both fields must be set here.
        super.onAttach(activity);
        playActivity = (DemandPlayActivity) activity;
        application = (MyApplication) playActivity.getApplication();
        handler = new MyHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were supplied; the same keys are copied into the child fragment's
        // arguments in bindViews.
        Bundle bundle = getArguments();

        videoId = bundle.getString("videoId");
        videoTitle = bundle.getString("videoTitle");
        videoType = bundle.getInt("videoType");
        videoSubType = bundle.getInt("videoSubType");
        videoImage = bundle.getString("videoImg");

        screenShortEdge = application.getScreenWidth();
        screenLongEdge = application.getScreenHeight();
        portraitHeight = FunctionUtil.getDimension(playActivity,
                R.dimen.demand_play_video_portrait_layout_height);

        isSingleVideo = videoType < 0;

        // Only TV, variety, animation and documentary subtypes are episodic. Variety and
        // documentary are also flagged separately because the detail response does not auto-play
        // them.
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
            // Non-episodic videos get -1 so that onCompletion and the history logic never treat
            // them as having a current episode. Episodic videos keep the default 0 until the
            // detail response sets it.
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

    /**
     * Saves a history record for a single video off the main thread; the task inserts only when no
     * matching record exists.
     */
    final void saveHistory(String image, String actor, String type, String year, String region) {
        new SaveHistoryTask(this, image, actor, type, year, region).execute(new Void[0]);
    }

    /**
     * Column-video counterpart of saveHistory, which uses the shorter record layout keyed by
     * videoId and videoType.
     */
    void saveSimpleHistory(String image, String duration, String column) {
        new SaveSimpleHistoryTask(this, image, duration, column).execute(new Void[0]);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading stops here if the Vitamio libraries are unavailable, so no detail request is
        // made and videoDetail stays null.
        if (!LibsChecker.checkVitamioLibs(getActivity())) {
            return;
        } else {
            loadDetail();
        }
    }

    /**
     * This fragment is passed as the task's DoPostExecute callback, and its execute() method is
     * what posts the detail request.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadDetail() {
        ApplicationDataTask task = new ApplicationDataTask(this.activity, this);
        // On newer versions the thread pool executor is named explicitly, so this task runs
        // alongside other AsyncTasks instead of queuing behind them on the default serial
        // executor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            task.execute();
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void execute() {
        postDetailRequest();
    }

    /**
     * If the body cannot be wrapped in a StringEntity, the exception is only printed and no
     * request is sent, so nothing is shown to the user.
     */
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
            // The response is handled by DetailResponseHandler, which must parse with the same
            // single-video or column rule used by buildRequestBody and getRequestUrl.
            httpClient.post(activity, url, entity, "application/json",
                    new DetailResponseHandler(this));
        }

    }

    /**
     * Picks the request flag from videoType and videoSubType, and videoId is inserted as-is into
     * the JSON text. For example, videoType -1 with the VARIETY subtype yields the getVariety flag
     * with an id key, while videoType 0 or 1 yields querycolumnvideodetail with a videoId key.
     */
    private String buildRequestBody() {
        String requestJson = "";
        // Column videos with videoType 0 or 1 share one query, and any other non-negative type is
        // requested with the getMovie flag.
        if (!isSingleVideo) {
            if (videoType == 0) {
                requestJson = String.format("{\"flag\":\"querycolumnvideodetail\",\"videoId\":\"%1$s\"}", videoId);
            } else if (1 == videoType) {
                requestJson = String.format("{\"flag\":\"querycolumnvideodetail\",\"videoId\":\"%1$s\"}", videoId);
            } else requestJson = String.format("{\"flag\":\"getMovie\",\"id\":\"%1$s\"}", videoId);
        } else {
            if (VEDIO_TYPE.TV == videoSubType)
                requestJson = String.format("{\"flag\":\"getTV\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.MOVIE == videoSubType)
                requestJson = String.format("{\"flag\":\"getMovie\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.VARIETY == videoSubType)
                requestJson = String.format("{\"flag\":\"getVariety\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.ANIMATION == videoSubType)
                requestJson = String.format("{\"flag\":\"getAnimation\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.DOCUMENTARY == videoSubType)
                requestJson = String.format("{\"flag\":\"getDocumentary\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.MUSIC == videoSubType)
                requestJson = String.format("{\"flag\":\"getMusic\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.SPORT == videoSubType)
                requestJson = String.format("{\"flag\":\"getSport\",\"id\":\"%1$s\"}", videoId);
            else if (VEDIO_TYPE.ENTERTAINMENT == videoSubType)
                requestJson = String.format("{\"flag\":\"getEntertainment\",\"id\":\"%1$s\"}", videoId);
            else requestJson = String.format("{\"flag\":\"getTV\",\"id\":\"%1$s\"}", videoId);
        }

        return requestJson;
    }

    /**
     * The column endpoint returns a list of details and the single-video endpoint returns one
     * object, matching the two parsers in DetailResponseHandler.
     */
    private String getRequestUrl() {
        String url = "";
        if (!isSingleVideo)
            url = "http://prog.tv.example/new/api/column";
        else {
            url = "http://prog.tv.example/new/api/newvideo";
        }
        return url;
    }

    /**
     * Reloads the child's comments using videoId for single videos and the id from the loaded
     * detail for column videos. The column case needs videoDetail, so this is called only after
     * the response has set it.
     */
    public void refreshChildVideo() {
        if (childFragment != null)
            if (isSingleVideo)
                childFragment.loadComments(videoId);
            else
                childFragment.loadComments(videoDetail.getVideoid());
    }

    final void dismissProgressDialog() {
        // Clearing the reference after dismissal makes repeated calls, from both success and
        // failure paths, harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void bindViews(View rootView) {
        videoContainer = ((RelativeLayout) rootView.findViewById(R.id.vitamio_videoview_container));

        videoView = ((VideoView) rootView.findViewById(R.id.vitamio_videoview));

        // The controller gets the event handler, so messages it posts are dispatched by MyHandler,
        // which can toggle fullscreen, press back or schedule a layout update.
        mediaController = new MyMediaController(playActivity, false, videoTitle, true);
        mediaController.setEventHandler(handler);
        mediaController.setProgramId(videoId);
        mediaController.setLiveType(videoType);
        videoView.setMediaController(mediaController);
        videoView.setBufferSize(10240);

        loadingBar = ((ProgressBar) rootView.findViewById(R.id.buffer_progress_bar));

        speedText = ((TextView) rootView.findViewById(R.id.speed_text));

        bufferText = ((TextView) rootView.findViewById(R.id.buffer_value_text));

        bottomBar = ((DemandPlayBottomBarView) rootView.findViewById(R.id.demand_play_bottom_bar));
        // contentType is a static field, so it is shared by every bottom bar instance and holds
        // the type of the last opened video.
        DemandPlayBottomBarView.contentType = String.valueOf(videoType);

        bottomBar.setCommentClickListener(this);

        // The child fragment is created fresh each time the view is built, receives the same
        // identifying arguments, and reports episode choices back through EpisodeChangeCallBack.
        FragmentManager fm = getChildFragmentManager();
        childFragment = new DemandPlayChildFragment();
        childFragment
                .setChangeCallBack(new EpisodeChangeCallBack(this));

        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoId);
        bundle.putString("videoTitle", videoTitle);
        bundle.putInt("videoType", videoType);
        bundle.putInt("videoSubType", videoSubType);
        childFragment.setArguments(bundle);
        
        fm.beginTransaction().add(R.id.demand_play_child_container, childFragment).commit();
    }

    /**
     * Null or empty URLs are ignored, so playback simply does not start when a detail has no
     * usable address.
     */
    public void playVideo(String url) {
        if ((url != null) && (url.length() > 0)) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.requestFocus();
        }
    }

    private void setPlayerListeners() {
        // Info, buffering and completion events are handled by this fragment itself, while error
        // and prepared events go to the small nested listeners.
        videoView
                .setOnErrorListener(new PlayerErrorListener(this));
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(new PlayerPreparedListener(this));

    }

    /**
     * The branch is chosen from the activity's requested orientation rather than from
     * isFullscreen. Each branch sets orientation, window flags, container size and bottom bar
     * visibility together, then schedules the video layout to be reapplied once the rotation has
     * settled.
     */
    public void toggleFullscreen() {
        if (isLandscape()) {
            playActivity.onExitFullscreen();
            bottomBar.setVisibility(View.VISIBLE);
            playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            playActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyLayout(false);
            isFullscreen = false;
            scheduleLayoutUpdate(1);
        } else {
            playActivity.onEnterFullscreen();
            bottomBar.setVisibility(View.GONE);
            playActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            playActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            applyLayout(true);
            isFullscreen = true;
            scheduleLayoutUpdate(1);
        }
    }

    /**
     * Removing pending message 11 first means rapid repeated toggles apply only the last request,
     * 500 ms after it was made.
     */
    final void scheduleLayoutUpdate(int layoutType) {
        handler.removeMessages(11);
        Message msg = new Message();
        msg.arg1 = layoutType;
        msg.what = 11;
        handler.sendMessageDelayed(msg, 500L);
    }

    /**
     * Changes the container's existing layout params and reassigns them, and also switches the
     * controller between its fullscreen and portrait layouts.
     */
    private void applyLayout(boolean fullscreen) {
        ViewGroup.LayoutParams layout = videoContainer.getLayoutParams();
        if (fullscreen) {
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
        return playActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void releaseMediaController() {
        if (mediaController != null)
            mediaController.release();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent value is shown as is, for example 45 becomes "45%".
        bufferText.setText(percent + "%");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning true marks every info event as handled, including those ignored by this
        // switch.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Playback is paused and the buffering indicators are shown only when the player
                // is playing; their text is cleared so old speed and percent values do not flash.
                if (videoView.isPlaying()) {
                    videoView.pause();

                    loadingBar.setVisibility(View.VISIBLE);

                    speedText.setText("");
                    bufferText.setText("");

                    speedText.setVisibility(View.VISIBLE);
                    bufferText.setVisibility(View.VISIBLE);
                }

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Playback restarts whenever buffering ends, even if the start event came while
                // the video was not playing and so did not pause it.
                videoView.start();

                loadingBar.setVisibility(View.GONE);

                speedText.setVisibility(View.GONE);
                bufferText.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // The extra value of the rate event is displayed with a kb/s suffix and trailing
                // spaces as spacing before the buffer percent.
                speedText.setText(extra + "kb/s" + "  ");
                break;
        }

        return true;
    }

    @Override
    public void onCommentClick() {
        // Forwards the bottom bar's comment button to the child fragment so it switches to its
        // comment page.
        childFragment.selectCommentPage();
    }

    public void showBottomBar(int position) {
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.switchPanel(position);
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Episodic videos move on to the next URL, and anything else stops with the progress reset.
     * With 5 URLs and episodeIndex 3, the check 4 > 3 passes, so index 4 plays and episode 5 is
     * selected and saved. At index 4 the check fails and playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isEpisodic) {
            List<String> urls = videoDetail.getUrl();

            if (urls.size() - 1 > episodeIndex) {
                episodeIndex++;
                playVideo(urls.get(episodeIndex));

                // The child fragment and history table use one-based numbers, hence episodeIndex +
                // 1.
                childFragment.selectEpisode(episodeIndex + 1);
                saveEpisodeNum(episodeIndex + 1);
            } else if (handler != null) {
                mediaController.resetProgress();
                videoView.pause();

                // Message 0 makes MyHandler call toggleFullscreen, so finishing the last item in
                // fullscreen returns the screen to portrait.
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
        // Page end and page start for the same page name pair up across pause and resume for
        // analytics duration tracking.
        MobclickAgent.onPageEnd("点播视频");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("点播视频");
        // The play event is counted on every resume, not only on the first display.
        MobclickAgent.onEvent(getActivity(), playEventKey);
    }

    /**
     * Stores the one-based episode number on the first matching history record. ORMLite's
     * queryForMatchingArgs matches on the fields set in the template, and the template layout
     * depends on whether videoType is negative, mirroring the two history tasks. If no record
     * exists yet, nothing is written.
     */
    final void saveEpisodeNum(int num) {
        try {
            Dao dao;
            VideoHistoryDao match;
            dao = databaseHelper.getVideoHistoryDao();
            List<VideoHistoryDao> items;

            if (videoType >= 0) {
                match = new VideoHistoryDao(videoId, null, null, null, null,
                        null, videoType);
                items = dao.queryForMatchingArgs(match);
            } else {
                match = new VideoHistoryDao(videoId, null, null, null,
                        videoType, videoSubType, null, null, null, null);
                items = dao.queryForMatchingArgs(match);
            }

            if ((items != null) && (items.size() > 0)) {
                VideoHistoryDao history = items.get(0);
                history.setEpisodeNum(num);

                dao.update(history);
            }
        } catch (SQLException e) {
            // Database errors are only printed, so a failed save leaves the previous episode
            // number in place without telling the user.
            System.out.print("SQLException err code:" + e.getErrorCode()
                    + "err meg:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Returns the saved one-based episode number, or 0 when there is no record, the stored value
     * is not positive, or the query fails. Callers treat 0 as meaning that no episode has been
     * saved.
     */
    final int getSavedEpisodeNum() {
        try {
            Dao dao = databaseHelper.getVideoHistoryDao();
            List<VideoHistoryDao> items;
            VideoHistoryDao match;

            if (videoType >= 0) {
                match = new VideoHistoryDao(videoId, null, null, null, null,
                        null, videoType);
                items = dao.queryForMatchingArgs(match);
            } else {
                match = new VideoHistoryDao(videoId, null, null, null,
                        videoType, videoSubType, null, null, null, null);
                items = dao.queryForMatchingArgs(match);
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

    /**
     * Returns false without acting on the error, leaving it unhandled by this fragment.
     */
    static class PlayerErrorListener implements OnErrorListener {
        final DemandPlayFragment outerFragment;

        PlayerErrorListener(DemandPlayFragment fragment) {
            this.outerFragment = fragment;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }
    }

    static class PlayerPreparedListener implements OnPreparedListener {
        final DemandPlayFragment outerFragment;

        PlayerPreparedListener(DemandPlayFragment fragment) {
            this.outerFragment = fragment;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback speed is reset to normal each time a new URL is prepared.
            mp.setPlaybackSpeed(1.0F);
        }
    }

    static class EpisodeChangeCallBack implements DemandPlayChildFragment.IChildFragmentChangeCallBack {
        final DemandPlayFragment outerFragment;

        EpisodeChangeCallBack(DemandPlayFragment fragment) {
            this.outerFragment = fragment;
        }

        /**
         * Receives a one-based episode number and resolves its URL from the loaded detail. For
         * example, number 4 sets episodeIndex 3, plays urls.get(3) and saves 4; zero or negative
         * numbers are ignored.
         */
        @Override
        public void onClick(int number) {
            if (number > 0) {
                this.outerFragment.episodeIndex = (number - 1);
                List<String> urls = this.outerFragment.videoDetail.getUrl();
                this.outerFragment.playVideo(urls.get(this.outerFragment.episodeIndex));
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

    static class SaveHistoryTask extends AsyncTask {
        final DemandPlayFragment outerFragment;
        private final String image;
        private final String actor;
        private final String type;
        private final String year;
        private final String region;

        SaveHistoryTask(DemandPlayFragment fragment, String image, String actor, String type, String year, String region) {
            this.outerFragment = fragment;
            this.image = image;
            this.actor = actor;
            this.type = type;
            this.year = year;
            this.region = region;
        }

        /**
         * Inserts a record only when none matches videoId, videoType and videoSubType, so an
         * existing record, including its saved episode number, is never overwritten.
         */
        protected Void saveHistoryInBackground(Void[] args) {

            try {
                Dao dao = this.outerFragment.databaseHelper.getVideoHistoryDao();
                List<VideoHistoryDao> items = dao.queryForMatchingArgs(new VideoHistoryDao(this.outerFragment.videoId, null, null, null,
                        this.outerFragment.videoType, this.outerFragment.videoSubType, null, null, null, null));
                VideoHistoryDao history;
                if (items == null || items.isEmpty()) {
                    history = new VideoHistoryDao(this.outerFragment.videoId, this.outerFragment.videoDetail.getAdder(), this.outerFragment.videoTitle, this.image, this.outerFragment.videoType,
                            this.outerFragment.videoSubType, this.actor, this.type, this.year, this.region);
                    dao.create(history);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            // The raw AsyncTask passes its arguments as Object[]; saveHistory passes a Void[]
            // array, so the cast holds.
            return this.saveHistoryInBackground((Void[]) objs);
        }
    }

    /**
     * Holds the fragment weakly, so delayed messages such as the 500 ms layout update do not keep
     * a destroyed fragment alive; messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<DemandPlayFragment> fragmentRef;

        public MyHandler(DemandPlayFragment fragment) {
            this.fragmentRef = new WeakReference<DemandPlayFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DemandPlayFragment fragment = this.fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        fragment.toggleFullscreen();
                        break;
                    case 1:
                        fragment.getActivity().onBackPressed();
                        break;
                    case 2:
                        // Message 2 carries the layout type in arg1 and is routed through
                        // scheduleLayoutUpdate, so it is debounced like the fullscreen toggle.
                        fragment.scheduleLayoutUpdate(msg.arg1);
                        break;
                    case 11:
                        int layoutType = msg.arg1;
                        // Message 11 is sent only by scheduleLayoutUpdate, and arg1 is passed
                        // unchanged as the video layout type.
                        fragment.videoView.setVideoLayout(layoutType, 0);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    static class DetailResponseHandler extends AsyncHttpResponseHandler {
        final DemandPlayFragment outerFragment;

        DetailResponseHandler(DemandPlayFragment fragment) {
            this.outerFragment = fragment;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            this.outerFragment.dismissProgressDialog();

            // The body is decoded with the platform default charset before Gson parsing.
            String result = new String(responseBody);

            // Single videos come back as one detail object, column videos as a list of which only
            // the first element is used.
            if (this.outerFragment.isSingleVideo) {
                DemandColumnVideoDetailData.DemandColumnVideoDetailOnlyOneReq req = new GsonParser<DemandColumnVideoDetailData.DemandColumnVideoDetailOnlyOneReq>(DemandColumnVideoDetailData.DemandColumnVideoDetailOnlyOneReq.class).parse(result);
                if (HttpUrls.RETURN_CODE.equals(req.getCode())) {
                    if (req.getData() != null) {
                        this.outerFragment.videoDetail = req.getData();

                        this.outerFragment.childFragment.showRelatedVideos(this.outerFragment.videoDetail.getRelation());

                        // Variety and documentary go to the else branch. TV and animation restore
                        // the saved episode and fill the episode list, and every other subtype
                        // just plays its first URL.
                        if ((VEDIO_TYPE.VARIETY != this.outerFragment.videoSubType) && (VEDIO_TYPE.DOCUMENTARY != this.outerFragment.videoSubType)) {
                            if ((VEDIO_TYPE.TV == this.outerFragment.videoSubType) || (VEDIO_TYPE.ANIMATION == this.outerFragment.videoSubType)) {
                                if (this.outerFragment.videoDetail.getUrl().size() > 0) {
                                    this.outerFragment.episodeIndex = 0;

                                    // A saved episode overrides the default first episode, for
                                    // example saved number 3 plays index 2.
                                    int episodeNum = this.outerFragment.getSavedEpisodeNum();
                                    if (episodeNum > 0) {
                                        outerFragment.episodeIndex = (episodeNum - 1);
                                    }

                                    this.outerFragment.playVideo(this.outerFragment.videoDetail.getUrl().get(this.outerFragment.episodeIndex));
                                }

                                // The episode list is updated even when the URL list is empty,
                                // with the one-based number of the episode being played.
                                this.outerFragment.childFragment.updateEpisodeList(this.outerFragment.videoDetail.getUrl(), this.outerFragment.episodeIndex + 1, true);

                            } else if (this.outerFragment.videoDetail.getUrl().size() > 0) {
                                this.outerFragment.episodeIndex = 0;

                                this.outerFragment.playVideo(this.outerFragment.videoDetail.getUrl().get(this.outerFragment.episodeIndex));
                            }

                        } else {
                            // No URL is played in this branch; the saved number, 0 when none
                            // exists, is handed to the child fragment for selection instead.
                            int episodeNum = this.outerFragment.getSavedEpisodeNum();

                            if (episodeNum > 0)
                                this.outerFragment.episodeIndex = (episodeNum - 1);

                            this.outerFragment.childFragment.setEpisodeSelected(this.outerFragment.videoId, episodeNum);
                        }

                        // Summary, comments, collect state and history are updated for every
                        // single-video subtype once the detail is stored.
                        this.outerFragment.childFragment.updateSummary(this.outerFragment.videoDetail.getName(), this.outerFragment.videoDetail.getActor(), this.outerFragment.videoDetail.getType(), this.outerFragment.videoDetail.getYear(),
                                this.outerFragment.videoDetail.getRegion(), this.outerFragment.videoDetail.getSummary());
                        this.outerFragment.refreshChildVideo();
                        this.outerFragment.bottomBar.loadCollectState(this.outerFragment.videoId, this.outerFragment.videoDetail.getName(), this.outerFragment.videoImage);

                        this.outerFragment.saveHistory(this.outerFragment.videoImage, this.outerFragment.videoDetail.getActor(), this.outerFragment.videoDetail.getType(), this.outerFragment.videoDetail.getYear(), this.outerFragment.videoDetail.getRegion());
                    } else {
                        FunctionUtil.showToast(this.outerFragment.activity, req.getErrmsg());
                    }
                } else {
                    FunctionUtil.showToast(this.outerFragment.activity, req.getErrmsg());
                }

            } else {
                DemandColumnVideoDetailData.DemandColumnVideoDetailReq req = new GsonParser<DemandColumnVideoDetailData.DemandColumnVideoDetailReq>(DemandColumnVideoDetailData.DemandColumnVideoDetailReq.class).parse(result);

                if ((HttpUrls.RETURN_CODE.equals(req.getCode())) && (req.getData() != null) && !req.getData().isEmpty()) {
                    this.outerFragment.videoDetail = req.getData().get(0);
                    // Column videos play the single address returned by getAdder rather than an
                    // episode list.
                    this.outerFragment.playVideo(this.outerFragment.videoDetail.getAdder());

                    this.outerFragment.childFragment.loadRelatedVideos(this.outerFragment.videoDetail.getColumned(), this.outerFragment.videoDetail.getKeyword());

                    this.outerFragment.refreshChildVideo();

                    if ("2".equals(String.valueOf(this.outerFragment.videoType))) {
                        this.outerFragment.bottomBar.loadCollectState(this.outerFragment.videoId, this.outerFragment.videoDetail.getVideotitle(), this.outerFragment.videoDetail.getScreenshot());
                    } else {
                        this.outerFragment.bottomBar.loadCollectState(this.outerFragment.videoId, this.outerFragment.videoDetail.getVideotitle(), this.outerFragment.videoDetail.getScreenshot());
                    }

                    // The column path stores the shorter history record with screenshot, duration
                    // and column name.
                    this.outerFragment.saveSimpleHistory(this.outerFragment.videoDetail.getScreenshot(), this.outerFragment.videoDetail.getPlayduration(), this.outerFragment.videoDetail.getColumn_name());
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Any HTTP failure dismisses the dialog and shows the no-network message, whatever the
            // status code.
            this.outerFragment.dismissProgressDialog();
            FunctionUtil.showToast(this.outerFragment.activity, this.outerFragment.activity.getResources().getString(R.string.loading_tip_no_network));
        }
    }

    static class SaveSimpleHistoryTask extends AsyncTask {
        final DemandPlayFragment outerFragment;
        private final String image;
        private final String duration;
        private final String column;

        SaveSimpleHistoryTask(DemandPlayFragment fragment, String image, String duration, String column) {
            this.outerFragment = fragment;
            this.image = image;
            this.duration = duration;
            this.column = column;
        }

        /**
         * Inserts a column-video record only when none matches videoId and videoType, so repeat
         * plays do not add duplicate rows or replace the existing one.
         */
        protected Void saveHistoryInBackground(Void[] args) {

            try {
                Dao dao = this.outerFragment.databaseHelper.getVideoHistoryDao();
                List<VideoHistoryDao> items = dao.queryForMatchingArgs(new VideoHistoryDao(this.outerFragment.videoId, null, null, null, null,
                        null, this.outerFragment.videoType));
                VideoHistoryDao history;
                if (items == null || items.isEmpty()) {
                    history = new VideoHistoryDao(this.outerFragment.videoId, this.outerFragment.videoDetail.getAdder(), this.outerFragment.videoTitle, this.image, this.duration,
                            this.column, this.outerFragment.videoType);
                    dao.create(history);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            // Bridges the raw doInBackground signature to the typed method, the same as
            // SaveHistoryTask.
            return this.saveHistoryInBackground((Void[]) objs);
        }
    }
}
