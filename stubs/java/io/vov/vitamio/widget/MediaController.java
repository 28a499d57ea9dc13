package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvenia.mobiletv.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.VitamioTimeUtils;

/**
 * Stand-in for the Vitamio video player library (not served), as customised for live TV: the
 * controller laid over the VideoView (in the anchor's view group). It inflates R.layout.mediacontroller
 * into itself, shows/hides through the anim listeners (auto-hide after 3 s unless turned off) and keeps
 * the time-shift state: how far playback is behind live (seconds, 0 = live), reported to the live
 * state listener. There is no time-shift server, so a shift plays the current URL again.
 */
public class MediaController extends FrameLayout {
    private static final int FADE_MS = 3000;

    public boolean istoday;
    public String backplaytime;
    public String clickDate;

    VideoView videoView;
    private MediaPlayerControl player;
    private boolean showing;
    private boolean autoFade = true;
    private int delaySeconds;
    private String playUrl;
    private OnAnimShowListener showListener;
    private OnAnimHideListener hideListener;
    private OnLiveStateChangeListener liveListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fade = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context, boolean isLive) {
        super(context);
    }

    protected View makeControllerView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.mediacontroller, this, false);
    }

    public void setAnchorView(View anchor) {
        removeAllViews();
        addView(makeControllerView());
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor instanceof ViewGroup) {
            ((ViewGroup) anchor).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public MediaPlayerControl getMediaPlayer() {
        return player;
    }

    public MediaPlayer getVideoViewMediaPlayer() {
        return videoView == null ? null : videoView.player;
    }

    public void show() {
        showing = true;
        if (showListener != null) showListener.onAnimShow();
        handler.removeCallbacks(fade);
        if (autoFade) handler.postDelayed(fade, FADE_MS);
    }

    public void hide() {
        handler.removeCallbacks(fade);
        showing = false;
        if (hideListener != null) hideListener.onAnimHide();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setIsAutoFade(boolean autoFade) {
        this.autoFade = autoFade;
        handler.removeCallbacks(fade);
        if (autoFade && showing) handler.postDelayed(fade, FADE_MS);
    }

    /** Idempotent: stops the auto-hide and takes the controller off the screen. */
    public void release() {
        handler.removeCallbacks(fade);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setCurrentPlayUrl(String url) {
        playUrl = url;
    }

    /** Plays the given URL (another quality of the current stream). */
    public void mediaqualityPlay(String url) {
        if (videoView != null && url != null) {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    public void progressToLive(boolean toLive) {
        shift(0, true);
    }

    /** Shifts to the programme that starts at {@code time} ("HH:mm" or "HH:mm:ss") of the shown day. */
    public void progressToPrograme(String time) {
        shift(istoday ? seconds(time) - seconds(VitamioTimeUtils.getCurrentTime()) : -86400, istoday);
    }

    /** Moves the live delay by {@code delta} seconds (positive towards live). */
    public void progressToGestureDelay(int delta, boolean istoday, boolean flag) {
        shift(delaySeconds + delta, istoday);
    }

    private void shift(int delay, boolean today) {
        delaySeconds = Math.min(0, delay);
        if (liveListener != null) liveListener.onLiveChange(today && delaySeconds > -60);
        mediaqualityPlay(playUrl);
    }

    private static int seconds(String time) {
        String[] parts = time.split(":");
        int s = 0;
        for (int i = 0; i < 3; i++) {
            s = s * 60 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return s;
    }

    public void setOnAnimShowListener(OnAnimShowListener l) {
        showListener = l;
    }

    public void setOnAnimHideListener(OnAnimHideListener l) {
        hideListener = l;
    }

    public void setOnLiveStateChangeListener(OnLiveStateChangeListener l) {
        liveListener = l;
    }

    public interface MediaPlayerControl {
        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);
    }

    public interface OnAnimShowListener {
        void onAnimShow();
    }

    public interface OnAnimHideListener {
        void onAnimHide();
    }

    public interface OnLiveStateChangeListener {
        void onLiveChange(boolean isLiving);
    }
}
