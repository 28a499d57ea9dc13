package io.vov.vitamio.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for the Vitamio video player library (not served): the video view. There is no decoder
 * or renderer, so it is a black view that keeps the playing state: a new URI is "prepared" on the
 * main looper, then plays (onPrepared, buffering 100%, buffering end); nothing ever ends or fails
 * on its own.
 */
public class VideoView extends View implements MediaController.MediaPlayerControl {
    final MediaPlayer player = new MediaPlayer(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private boolean playing;
    private long position;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            playing = true;
            if (preparedListener != null) preparedListener.onPrepared(player);
            if (bufferingListener != null) bufferingListener.onBufferingUpdate(player, 100);
            if (infoListener != null) infoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    };

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Hands this view to the controller and lays the controller over it, in its parent. */
    public void setMediaController(MediaController controller) {
        controller.videoView = this;
        controller.setMediaPlayer(this);
        controller.setAnchorView((View) getParent());
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        playing = false;
        position = 0;
        handler.removeCallbacks(prepare);
        handler.post(prepare);
    }

    public void setBufferSize(int bufSize) {
        // No stream is read, so there is nothing to buffer.
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        // No picture is drawn, so there is nothing to scale.
    }

    public void start() {
        playing = uri != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Length unknown: nothing is decoded. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, msec);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // Playback never ends on its own here.
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        // Nothing is decoded, so nothing fails.
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(prepare);
        playing = false;
    }
}
