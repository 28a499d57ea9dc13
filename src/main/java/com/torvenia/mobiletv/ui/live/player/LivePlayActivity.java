/*
 * Full-screen live player screen built on Vitamio's VideoView. onCreate reads the launch extras
 * and quits early if the Vitamio libraries are not ready. It then builds the views, starts
 * playback and registers the player listeners, in that order because playback setup uses the
 * controller and the video view. A single URL is played directly; with a playlist, the URL and EPG
 * lists go to MyMediaController and the stream address is resolved in the background through
 * NetUtils. The controller reports back through MyHandler messages, and buffering events toggle an
 * overlay showing download rate and buffer percentage.
 */
package com.torvenia.mobiletv.ui.live.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.player.MyMediaController;
import com.model.BasePlayBean;
import com.net.NetUtils;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.widget.VideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 直播播放页面
 *
 */
public class LivePlayActivity extends Activity implements
        OnBufferingUpdateListener, OnInfoListener {
    VideoView videoView;
    private Handler handler;
    /**
     * Used unchanged as the analytics event id sent in onResume.
     */
    private String liveId = "liveId";
    private Context context;
    private MyMediaController mediaController;
    private ProgressBar progressBar;
    private TextView infoText, bufferText;
    String playUrl = "";
    /**
     * When true, playback takes the playlist path and the URL is resolved asynchronously instead
     * of being played directly.
     */
    private boolean hasPlaylist;
    private Intent intent;
    NetUtils netUtils;
    private String channelName;
    /**
     * The initial true is always overwritten in onCreate by the istoday extra, which defaults to
     * false when absent.
     */
    private boolean isToday = true;
    /**
     * The controller gets the date and time arguments only when both clickDate and backPlayTime
     * are non-null; otherwise the shorter constructor is used.
     */
    private String clickDate = null;
    private String backPlayTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_liveplay);
        handler = new MyHandler(this);
        netUtils = new NetUtils();
        intent = getIntent();
        // These keys come from string resources, so the sender must use the same resources, as
        // VideoPlayTask does.
        hasPlaylist = intent.getBooleanExtra(getResources().getString(R.string.key_hasplaylist), false);
        playUrl = intent.getStringExtra(getResources().getString(R.string.key_playurl));
        isToday = intent.getBooleanExtra("istoday", false);
        backPlayTime = intent.getStringExtra("backplaytime");
        clickDate = intent.getStringExtra("clickDate");
        channelName = intent.getStringExtra(getResources().getString(R.string.key_channelname));

        // Nothing is built if the Vitamio libraries are not ready; finish plus return keeps
        // initViews and initPlayback from touching an unprepared player.
        if (!LibsChecker.checkVitamioLibs(this)) {
            finish();
            return;
        }
        initViews();
        initPlayback();
        initListeners();
    }

    private void initViews() {
        videoView = (VideoView) findViewById(R.id.videoView);
        if (clickDate != null && backPlayTime != null) {
            mediaController = new MyMediaController(this, hasPlaylist, channelName, isToday, clickDate, backPlayTime);
        } else {
            mediaController = new MyMediaController(this, hasPlaylist, channelName, isToday);
        }
        // The controller gets the activity's handler, so messages it posts are dispatched by
        // MyHandler.handleMessage.
        mediaController.setEventHandler(handler);
        videoView.setMediaController(mediaController);
        videoView.setBufferSize(10240);
        progressBar = (ProgressBar) findViewById(R.id.probar);
        infoText = (TextView) findViewById(R.id.buffer_info);
        bufferText = (TextView) findViewById(R.id.buffer_buffer);
    }

    // 初始化视频播放
    private void initPlayback() {
        if (!hasPlaylist) {
            startPlayUrl();
            return;
        } else {
            ArrayList<String> playurls = intent.getStringArrayListExtra(getResources().getString(R.string.key_urlslist));
            ArrayList<EpgData> epgDatas = intent.getParcelableArrayListExtra(getResources().getString(R.string.key_epglist));
            // A missing index defaults to 0, selecting the first EPG entry.
            int currentIndex = intent.getIntExtra(getResources().getString(R.string.key_currentindex), 0);
            mediaController.setPlayUrls(playurls);
            mediaController.setEpgList(currentIndex, epgDatas);

            // Playback starts only after the background lookup; until then the video view has no
            // URI.
            loadPlayUrlAsync();
        }
    }

    private void initListeners() {
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused here, and onResume has no matching start call.
        videoView.pause();
        // The page-end and pause calls pair with the page-start and resume calls in onResume under
        // the same page name.
        MobclickAgent.onPageEnd("直播页面");
        MobclickAgent.onPause(LivePlayActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the user confirms exit in the back dialog, the controller release has already run
        // once and runs again here.
        releasePlayer();
    }

    final void releasePlayer() {
        if (mediaController != null) {
            mediaController.release();
        }
    }

    /**
     * Back never closes the screen directly: super is not called, and only the dialog's positive
     * button releases the controller and finishes. Message 1 from the controller also routes here.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_replay).setMessage(R.string.dialog_clear)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                releasePlayer();
                LivePlayActivity.this.finish();
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    private void startPlayUrl() {
        // Setting the URI starts Vitamio's preparation of the stream; the view then takes input
        // focus.
        videoView.setVideoURI(Uri.parse(playUrl));
        videoView.requestFocus();
    }

    /**
     * 异步获取播放信息后开始播放
     */
    private void loadPlayUrlAsync() {
        // fetchPlayInfo runs off the UI thread and stores the bean in the task's field, and
        // showPlayResult reads it on the UI thread. The returned string is always null and the ""
        // argument is never read.
        new AsyncTask<String, Void, String>() {
            BasePlayBean playInfo;

            @Override
            protected String doInBackground(String... params) {
                return fetchPlayInfo(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showPlayResult(result);
            }

            protected String fetchPlayInfo(String... params) {
                playInfo = netUtils.getPlayBean(playUrl);
                return null;
            }

            protected void showPlayResult(String result) {
                // A code of -1 shows the server message, and a non-null url still starts playback,
                // so one response can do both. A null bean does neither.
                if (playInfo != null && -1 == playInfo.code) {
                    Toast.makeText(LivePlayActivity.this, playInfo.message, Toast.LENGTH_SHORT)
                            .show();

                }
                if (playInfo != null && playInfo.url != null) {
                    videoView.setVideoURI(Uri.parse(playInfo.url));
                    videoView.requestFocus();
                }
                super.onPostExecute(result);
            }
        }.execute("");
    }

    /**
     * Static with a weak reference so queued delayed messages do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<LivePlayActivity> activityRef;

        public MyHandler(LivePlayActivity activity) {
            activityRef = new WeakReference<LivePlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LivePlayActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.onBackPressed();
                        break;
                    case 2:
                        // Code 2 goes through scheduleVideoLayout, which reposts it as code 11
                        // after a delay; code 11 applies the mode carried in arg1.
                        activity.scheduleVideoLayout(msg.arg1);
                        break;
                    case 11:
                        int mode = msg.arg1;
                        activity.videoView.setVideoLayout(mode, 0);
                        break;
                }
            }
        }
    }

    final void scheduleVideoLayout(int mode) {
        // Removing pending 11 messages first debounces the requests: modes 0, 1 and 2 sent within
        // 500 ms leave only mode 2, applied 500 ms after the last request.
        handler.removeMessages(11);
        Message msg = new Message();
        msg.arg1 = mode;
        msg.what = 11;
        handler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Shows the value as text such as "45%"; it is visible only while the buffering overlay is
        // shown.
        bufferText.setText(percent + "%");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // The overlay appears only if the player was actually playing, so buffering before
                // the first start leaves it hidden.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                    infoText.setText("");
                    bufferText.setText("");
                    infoText.setVisibility(View.VISIBLE);
                    bufferText.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Resumes unconditionally, even if buffering began while playback was not running.
                videoView.start();
                progressBar.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                bufferText.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // The rate from extra gets a kb/s suffix, so 512 becomes "512kb/s  ".
                infoText.setText(extra + "kb/s" + "  ");
                break;
        }
        // Returning true marks every info event as handled, including codes not listed in the
        // switch.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("直播页面");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, liveId);
    }

}
