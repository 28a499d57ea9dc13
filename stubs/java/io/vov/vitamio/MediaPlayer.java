package io.vov.vitamio;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the Vitamio video player library (not served): the player a VideoView hands to its
 * listeners. Nothing is decoded here, so the current frame is a black picture of the view's size.
 */
public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** extra = download rate in kb/s. */
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    private final View display;

    public MediaPlayer(View display) {
        this.display = display;
    }

    public void setPlaybackSpeed(float speed) {
        // No decoder: there is nothing to speed up or slow down.
    }

    public Bitmap getCurrentFrame() {
        return Bitmap.createBitmap(Math.max(1, display.getWidth()), Math.max(1, display.getHeight()),
                Bitmap.Config.RGB_565);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
}
