/*
 * Video controller overlay that adds gesture, volume, brightness, quality, share and program-list
 * controls on top of the player library's MediaController. After setAnchorView looks up the
 * overlay's views, taps and swipes go through a CommonGestures listener that changes volume,
 * brightness or the seek target while the finger is down, and applies the seek when it lifts.
 * Screen switching, going back and mode changes are not done here; they are sent as Handler
 * messages to the host. One popover is shown at a time through the shared popover field, and the
 * show/hide animation callbacks pick which panels appear for the current orientation.
 */
package com.torvenia.mobiletv.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.customshare.util.PictrueUtils;
import cn.sharesdk.customshare.view.ShareUtils;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.util.DateTimeUtil;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.view.CustomPopoverView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.VitamioTimeUtils;
import io.vov.vitamio.widget.MediaController;

import java.util.ArrayList;

public class MyMediaController extends MediaController implements View.OnClickListener {

    Activity activity;

    private RelativeLayout videoContainer;
    private ImageButton switchScreenButton;
    private ImageButton fullscreenButton;
    RelativeLayout controlsPanel;
    RelativeLayout bottomBar;
    RelativeLayout epgPanel;
    private ImageView backButton;
    private TextView shareAnchor;
    private TextView timeShiftText;
    private TextView replayButton;
    private TextView qualityButton;
    TextView titleText;
    TextView liveLabel;
    ImageView volumeIcon;
    private TextView shareButton;
    private TextView epgButton;

    private CommonGestures gestures;

    /**
     * Selected quality: 0 auto, 1 smooth, 2 standard, 3 super, as set by parseQualityLevel.
     * getQualityUrl maps it to a playUrls slot and updateQualityColors to a highlighted label.
     */
    private int qualityIndex = 0;
    /**
     * Transport mode sent to the host in message 2. It starts at 0, and onLiveModeChanged moves it
     * between 1 and 2.
     */
    private int qualityMode;

    MediaPlayer mediaPlayer;
    MediaPlayerControl playerControl;

    /**
     * Position in epgList of the program being played. It drives row highlighting, the list's
     * first visible row and the program name used in live shares.
     */
    int epgIndex = 0;
    String channelName;

    int maxVolume;

    private boolean fullscreen = false;
    int currentVolume = 0;

    /**
     * Brightness captured at the start of a scroll; each brightness step is applied as an offset
     * from it, not from the previous step.
     */
    float initialBrightness = 0.01f;

    /**
     * The popover now on screen, or null. Each show*Popover method replaces it, and the hide
     * animation or a selection dismisses it and clears it.
     */
    CustomPopoverView popover;

    /**
     * Play URLs by quality slot. Index 0 is the default, and getQualityUrl reads indices up to 3,
     * so a quality other than auto needs four entries.
     */
    private ArrayList<String> playUrls;
    AudioManager audioManager;
    private MyApplication app;
    private int screenHeight;
    private int screenWidth;

    private int portraitHeight;
    private SeekBar progressBar;
    private TextView programTimeText;
    private TextView gestureText;
    View gestureOverlay;
    private ImageView gestureIcon;
    private ImageView gestureBarFill;
    public boolean isLive;
    private Handler eventHandler;
    ArrayList<EpgData> epgList;

    /**
     * Seek target in milliseconds for an on-demand swipe. It is captured once per gesture and
     * applied in onTouchUp, which then resets it to 0.
     */
    long seekPosition;
    long mediaDuration;
    /**
     * Net live time-shift gathered from swipes in steps of 5 and applied on touch up.
     */
    int seekDelta;
    /**
     * True between gestures. The first horizontal swipe event clears it so that the current
     * position and duration are read only once per drag.
     */
    boolean gestureReady = true;
    ShareUtils shareUtils;
    /**
     * The context is cast to Activity and its application to MyApplication, so any other context
     * fails here with a ClassCastException.
     */
    public MyMediaController(Context context, boolean isLive, String channelName, boolean istoday) {
        super(context, isLive);
        activity = (Activity) context;
        app = (MyApplication) activity.getApplication();
        this.isLive = isLive;
        this.channelName = channelName;
        this.istoday = istoday;
        shareUtils = new ShareUtils(activity);
        initSettings();
    }

    /**
     * Same setup as the first constructor, and it also stores the clicked date and the playback
     * time that were passed in.
     */
    public MyMediaController(Context context, boolean isLive, String channelName,
                             boolean istoday, String clickDate, String backplaytime) {
        super(context, isLive);
        activity = (Activity) context;
        app = (MyApplication) activity.getApplication();
        this.isLive = isLive;
        this.channelName = channelName;
        this.istoday = istoday;
        this.backplaytime = backplaytime;
        this.clickDate = clickDate;
        shareUtils = new ShareUtils(activity);
        initSettings();
    }

    /**
     * Shared constructor setup. It wires the gesture listener and the animation and live-state
     * callbacks, and reads the music stream's maximum volume. The callbacks use view fields that
     * stay null until setAnchorView has run, so they must not fire before it.
     */
    private void initSettings() {
        this.screenHeight = app.getScreenWidth();
        this.screenWidth = app.getScreenHeight();
        this.portraitHeight = FunctionUtil.getDimension(activity, R.dimen.video_portrait_height);
        this.gestures = new CommonGestures(activity);
        this.gestures.setTouchListener(touchListener, true);

        setOnAnimShowListener(new OnAnimShowListener() {
            @Override
            public void onAnimShow() {
                // In any orientation other than portrait the top controls and bottom bar appear.
                // In portrait only the program-list panel is shown.
                if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    controlsPanel.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    epgPanel.setVisibility(View.VISIBLE);
                }
            }

        });
        setOnAnimHideListener(new OnAnimHideListener() {
            @Override
            public void onAnimHide() {
                controlsPanel.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                epgPanel.setVisibility(View.GONE);
                // Hiding the overlay also closes any open popover, so a popover never outlives the
                // controls it was opened from.
                if (popover != null) {
                    popover.dismiss(true);
                    popover = null;
                }
            }
        });
        setOnLiveStateChangeListener(new OnLiveStateChangeListener() {
            @Override
            public void onLiveChange(boolean isLiving) {
                // The live label takes the theme color only when the stream is live and the day
                // shown is today. A past day, or a stream that is not live, shows it in gray.
                if (isLiving) {
                    if (istoday) {
                        liveLabel.setTextColor(getResources().getColor(R.color.CTheme));
                    } else {
                        liveLabel.setTextColor(getResources().getColor(R.color.CTextGray));
                    }
                } else {
                    liveLabel.setTextColor(getResources().getColor(R.color.CTextGray));
                }
            }
        });
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Kept as the upper bound for volume clamping and for scaling swipe deltas and the seek
        // bar.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected View makeControllerView() {
        return super.makeControllerView();
    }

    /**
     * Runs the base anchoring first and only then looks up child views, so every view field below
     * stays null until this call. The player handles are read last, so playerControl and
     * mediaPlayer are also unset before this.
     */
    @Override
    public void setAnchorView(View anchorView) {
        super.setAnchorView(anchorView);
        videoContainer = (RelativeLayout) findViewById(R.id.media_controller_anchor);
        controlsPanel = (RelativeLayout) findViewById(R.id.media_controller_controls);
        backButton = (ImageView) findViewById(R.id.media_controller_back_button);
        titleText = (TextView) findViewById(R.id.media_controller_channeltitle);
        if (!TextUtils.isEmpty(channelName)) {
            titleText.setText(channelName);
        }
        epgButton = (TextView) findViewById(R.id.media_controller_epglist_button);
        liveLabel = (TextView) findViewById(R.id.mediacontroller_live_label);
        qualityButton = (TextView) findViewById(R.id.media_controller_quality_button);
        shareButton = (TextView) findViewById(R.id.media_controller_share_button);

        volumeIcon = (ImageView) findViewById(R.id.media_controller_volume_icon);
        progressBar = (SeekBar) findViewById(R.id.mediacontroller_progress);

        timeShiftText = (TextView) findViewById(R.id.media_controller_timeshift);
        replayButton = (TextView) findViewById(R.id.media_controller_replay_button);
        shareAnchor = (TextView) findViewById(R.id.media_controller_share);
        epgPanel = (RelativeLayout) findViewById(R.id.media_controller_epglist);
        switchScreenButton = (ImageButton) findViewById(R.id.media_controller_switchscreen);
        bottomBar = (RelativeLayout) findViewById(R.id.media_controller_bottombar);
        fullscreenButton = (ImageButton) findViewById(R.id.media_controller_fullscreen_button);
        // The fullscreen toggle is made visible only for on-demand playback.
        if (!isLive) {
            fullscreenButton.setVisibility(View.VISIBLE);
        }
        liveLabel.setClickable(true);

        gestureText = (TextView) findViewById(R.id.media_controller_gesuredis);
        gestureOverlay = findViewById(R.id.media_controller_gesuresettling);
        gestureIcon = (ImageView) findViewById(R.id.media_controller_gesuredis_icon);
        gestureBarFill = (ImageView) findViewById(R.id.media_controller_gesuredis_bar_front);
        programTimeText = (TextView) findViewById(R.id.media_controller_programtime);

        hideLiveViews();
        bindClickListeners();

        // On-demand playback that starts in portrait goes straight to the inline, non-fullscreen
        // layout.
        if (!isLive && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setFullscreenLayout(false);
        }

        playerControl = getMediaPlayer();
        mediaPlayer = getVideoViewMediaPlayer();

    }

    /**
     * On-demand playback has no time shift, replay, live label, quality choice or program list, so
     * those views are hidden.
     */
    private void hideLiveViews() {
        if (!isLive) {
            timeShiftText.setVisibility(View.GONE);
            replayButton.setVisibility(View.GONE);
            liveLabel.setVisibility(View.GONE);
            qualityButton.setVisibility(View.GONE);
            epgButton.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        switchScreenButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        liveLabel.setOnClickListener(this);
        qualityButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        volumeIcon.setOnClickListener(this);
    }

    public void setEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    String programId;
    int liveType;

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setLiveType(int liveType) {
        this.liveType = liveType;
    }

    /**
     * Resizes the video container and swaps panels. Fullscreen shows the controls and bottom bar
     * at the full screenWidth by screenHeight size. Inline shows only the program-list panel at
     * the stored portrait height. The container's layout params must be FrameLayout.LayoutParams
     * or the cast throws.
     */
    public void setFullscreenLayout(boolean isFullscreen) {
        if (isFullscreen) {
            controlsPanel.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            epgPanel.setVisibility(View.GONE);
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
            lParams.width = screenWidth;
            lParams.height = screenHeight;
            videoContainer.setLayoutParams(lParams);
            fullscreen = true;
        } else {
            controlsPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            epgPanel.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
            lParams.width = screenHeight;
            lParams.height = portraitHeight;
            videoContainer.setLayoutParams(lParams);
            fullscreen = false;
        }
    }

    /**
     * Clicks are forwarded to the host as message codes: 1 for back or a tap on the title, 0 for
     * either screen-switch button. The live label, quality, share, volume and program-list buttons
     * are handled here. Each send is skipped when no handler has been set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.media_controller_back_button:
                if (eventHandler != null) {
                    eventHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.media_controller_channeltitle:
                if (eventHandler != null) {
                    eventHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.media_controller_epglist_button:
                showEpgPopover(epgButton);
                break;
            case R.id.media_controller_switchscreen:
                FunctionUtil.showToast(activity, "切换屏幕");
                if (eventHandler != null) {
                    eventHandler.sendEmptyMessage(0);
                }
                break;

            case R.id.media_controller_fullscreen_button:
                FunctionUtil.showToast(activity, "切换屏幕");
                if (eventHandler != null) {
                    eventHandler.sendEmptyMessage(0);
                }
                break;

            case R.id.mediacontroller_live_label:
                // The live label jumps back to the live edge, marks the day as today and reloads
                // the program list and selected index from the live fragment's static fields, if
                // they are set. It then seeks to the program that matches the current time.
                progressToLive(true);
                istoday = true;
                if (LiveEpgActivity.LiveProFragment.epgList != null) {
                    ArrayList<EpgData> epgDatas = (ArrayList<EpgData>) LiveEpgActivity.LiveProFragment.epgList;
                    setEpgList(LiveEpgActivity.LiveProFragment.selectedEpgIndex, epgDatas);
                }
                String currentTime = VitamioTimeUtils.getCurrentTime();
                progressToPrograme(currentTime);
                break;

            case R.id.media_controller_quality_button:
                showQualityPopover(qualityButton);
                break;

            case R.id.media_controller_share_button:
                showSharePopover(shareButton);
                break;

            case R.id.media_controller_volume_icon:
                showVolumePopover(volumeIcon);
                break;

            default:
                break;
        }
    }

    /**
     * Clamps the level to 0..maxVolume before applying it. The overlay bar shows level/maxVolume,
     * and the icon switches to mute at 0. Example: maxVolume 15 and level 18 give 15 and a full
     * bar, while level -2 gives 0 and the mute icon.
     */
    private void setVolumeLevel(int level) {
        if (level > maxVolume) {
            level = maxVolume;
        } else if (level < 0) {
            level = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        showVolumeGesture((float) level / maxVolume);
        if (level == 0) {
            volumeIcon.setImageResource(R.drawable.mute);
        } else {
            volumeIcon.setImageResource(R.drawable.volume);
        }
    }

    /**
     * Values are clamped to 0.01..1.0 before the window is updated, so a swipe can never make the
     * screen fully dark.
     */
    private void setScreenBrightness(float level) {
        WindowManager.LayoutParams windowLayout = activity.getWindow().getAttributes();
        windowLayout.screenBrightness = level;
        if (windowLayout.screenBrightness > 1.0f) {
            windowLayout.screenBrightness = 1.0f;
        } else if (windowLayout.screenBrightness < 0.01f) {
            windowLayout.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(windowLayout);
    }

    private void showBrightnessGesture(float fraction) {
        updateGestureOverlay(R.drawable.iconfont_light, fraction);
    }

    private void showVolumeGesture(float fraction) {
        updateGestureOverlay(R.drawable.iconfont_shengyin, fraction);
    }

    /**
     * The fill bar width is the background bar's layout width times the fraction. Example: a 200
     * px background and fraction 0.4 give an 80 px fill. This needs a fixed pixel width on the
     * background bar, not a wrap or match constant.
     */
    private void updateGestureOverlay(int iconRes, float fraction) {
        gestureIcon.setImageResource(iconRes);
        // The text hint is hidden while the icon-and-bar overlay is shown.
        gestureText.setVisibility(View.GONE);
        gestureOverlay.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams barParams = gestureBarFill.getLayoutParams();
        View backgroundBar = findViewById(R.id.media_controller_gesuredis_bar_back);
        barParams.width = (int) (backgroundBar.getLayoutParams().width * fraction);
        gestureBarFill.setLayoutParams(barParams);
    }

    /**
     * Each call moves qualityMode between two values. From 1 it goes to 2 when fullscreen or live,
     * and otherwise stays 1; any other value goes to 1. So calls run 0→1→2→1 while fullscreen or
     * live. A toast names the new mode and message 2 carries it in arg1. eventHandler must have
     * been set, because this send has no null check.
     */
    private void onLiveModeChanged(boolean isLiving, boolean needToast) {
        if (this.qualityMode == 1) {
            if (fullscreen) {
                this.qualityMode = 2;
            }
            if (isLive) {
                this.qualityMode = 2;
            }
        } else {
            this.qualityMode = 1;
        }
        switch (this.qualityMode) {
            case 0:
                showToast(activity.getString(R.string.tvchannel_mode_direct), 500L);
                break;
            case 1:
                showToast(activity.getString(R.string.tvchannel_mode_rtp), 500L);
                break;
            case 2:
                showToast(activity.getString(R.string.tvchannel_mode_rtsp), 500L);
                break;
            case 3:
                showToast(activity.getString(R.string.tvchannel_mode_http), 500L);
                break;
        }
        Message msg = new Message();
        msg.arg1 = this.qualityMode;
        msg.what = 2;
        eventHandler.sendMessage(msg);
    }

    private void showToast(String message, long duration) {
        // Mode toasts appear only in fullscreen or live playback. The duration argument is not
        // used.
        if (fullscreen || isLive) {
            FunctionUtil.showToast(activity, message);
        }
    }

    private CommonGestures.TouchListener touchListener = new CommonGestures.TouchListener() {
        @Override
        public void onSingleTap() {
            // A single tap shows or hides the controller.
            if (isShowing()) {
                hide();
            } else {
                show();
            }
        }

        @Override
        public void onDoubleTap() {
            onLiveModeChanged(true, true);
        }

        @Override
        public void onScaleChange(float scaleFactor, int type) {

        }

        @Override
        public void onLongPress() {
        }

        // The delta is a fraction of the full range, added to the volume read at scroll start.
        // Example: maxVolume 15, delta 0.2 and currentVolume 5 give 3 + 5 = 8.
        @Override
        public void onVolumeChange(float delta) {
            int level = (int) (maxVolume * delta) + currentVolume;
            setVolumeLevel(level);
        }

        @Override
        public void onHorizontalSwipe(boolean forward) {
            // Nothing happens before setAnchorView has supplied playerControl. Because
            // seekPosition is set only inside this check, onTouchUp cannot seek with a null
            // control.
            if (playerControl != null) {
                MyMediaController.this.show();
                if (gestureReady) {
                    seekPosition = playerControl.getCurrentPosition();
                    mediaDuration = playerControl.getDuration();
                    gestureReady = false;
                }

                // On demand, each forward event adds 3 s. Within 16 s of the end the target jumps
                // to 10 s before the end. Example: duration 60000, then 40000 → 43000, but 45000 →
                // 50000. Live playback only adds 5 to seekDelta.
                if (forward) {
                    if (!isLive) {
                        if (seekPosition < mediaDuration - 16000) {
                            seekPosition += 3000;
                        } else {
                            seekPosition = mediaDuration - 10000;
                        }
                    } else {
                        seekDelta += 5;
                    }
                } else {
                    // Backward events take away 3 s but never go below 3000 ms. Example: 4000 →
                    // 1000 is blocked, giving 3000.
                    if (!isLive) {
                        if (seekPosition > 3000) {
                            seekPosition -= 3000;
                        } else {
                            seekPosition = 3000;
                        }
                    } else {
                        seekDelta -= 5;
                    }
                }
            }
        }

        @Override
        public void onBrightnessChange(float delta) {
            // The offset is added to the brightness captured at scroll start, and the overlay
            // shows the value after clamping, read back from the window.
            setScreenBrightness(initialBrightness + delta);
            showBrightnessGesture(activity.getWindow().getAttributes().screenBrightness);
        }

        @Override
        public void onScrollStart() {
            // 获取播放器当前亮度
            initialBrightness = activity.getWindow().getAttributes().screenBrightness;
            // 获取系统当前音量
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A screen brightness of zero or less, including the window's "use system setting"
            // value of -1, is treated as 0.5 so that swipes start from the middle. The second
            // check then raises small positive values to the minimum.
            if (initialBrightness <= 0) {
                initialBrightness = 0.5f;
            }
            if (initialBrightness < 0.01f) {
                initialBrightness = 0.01f;
            }
            if (currentVolume < 0) {
                currentVolume = 0;
            }
        }

        // Lifting the finger hides the gesture overlay and commits the gathered seek: an absolute
        // seekTo for on-demand playback, or a time-shift by seekDelta for live. Both values then
        // reset and gestureReady is restored for the next drag.
        @Override
        public void onTouchUp() {
            gestureOverlay.setVisibility(View.GONE);
            if (!isLive) {
                if (seekPosition != 0) {
                    playerControl.seekTo(seekPosition);
                    seekPosition = 0;
                }
            } else if (seekDelta != 0) {
                progressToGestureDelay(seekDelta, istoday, true);
                seekDelta = 0;
            }
            gestureReady = true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // All touches on the controller go to CommonGestures, which calls touchListener.
        return gestures.handleTouchEvent(ev);
    }

    /**
     * Converts dp to px with rounding to nearest. Example: 150 dp at density 1.33 is 199.5, plus
     * 0.5 gives 200.
     */
    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The volume icon keeps a selected background while the popover is open, and the dismiss
     * callback clears it. The vertical seek bar runs 0..maxVolume and starts at the current stream
     * volume.
     */
    private void showVolumePopover(View view) {
        volumeIcon.setBackgroundResource(R.drawable.image_item_selected);
        popover = FunctionUtil.createPopoverView(activity);
        int width = FunctionUtil.getDimension(activity, R.dimen.media_controller_sharePopoverWidth);
        popover.setContentSize(new Point(width, dpToPx(activity, 150)));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.custompopup_vertical_seekbar, null);
        popover.setContentView(contentView);
        popover.showInView(videoContainer, CustomPopoverView.getViewFrame(view), 2, true);
        popover.updateLayout();

        final SeekBar bar = (SeekBar) popover.findViewById(R.id.volume_seekbar_vertical);
        ViewGroup.LayoutParams lParams = bar.getLayoutParams();
        lParams.height = dpToPx(activity, 150);
        bar.setLayoutParams(lParams);
        bar.setMax(maxVolume);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        bar.setProgress(currentVolume);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar is set to the volume the system reports after the change, not to the raw
                // progress, so it reflects what was really applied.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                bar.setProgress(currentVolume);
                if (currentVolume == 0) {
                    volumeIcon.setImageResource(R.drawable.mute);
                } else {
                    volumeIcon.setImageResource(R.drawable.volume);
                }
            }
        });

        CustomPopoverView.PopoverViewListener popoverViewListener = new CustomPopoverView.PopoverViewListener() {
            @Override
            public void onPopoverWillDismiss(CustomPopoverView customPopoverView) {
            }

            @Override
            public void onPopoverDidShow(CustomPopoverView customPopoverView) {
            }

            @Override
            public void onPopoverDidDismiss(CustomPopoverView customPopoverView) {
                volumeIcon.setBackgroundResource(0);
            }

            @Override
            public void onPopoverWillShow(CustomPopoverView customPopoverView) {
            }
        };
        popover.setPopoverViewListener(popoverViewListener);

    }

    /**
     * The popover is four rows tall and is anchored to the replay button's frame, not to the view
     * passed in. getQualityUrl is called here only to color the labels for the current selection;
     * its URL is ignored.
     */
    private void showQualityPopover(View view) {
        popover = FunctionUtil.createPopoverView(activity);
        // 设置宽度
        int width = FunctionUtil.getDimension(activity, R.dimen.media_controller_qualityPopWindowWidth);
        int height = FunctionUtil.getDimension(activity, R.dimen.media_controller_sharePopWindowHeight) * 4;
        popover.setContentSize(new Point(width, height));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.jstv_custompopup_quality, null);
        popover.setContentView(contentView);
        popover.showInView(videoContainer, CustomPopoverView.getViewFrame(findViewById(R.id.media_controller_replay_button)),
                2, true);
        popover.updateLayout();

        // Set content
        final TextView autoText = (TextView) popover.findViewById(R.id.custompopup_quality_auto);
        final TextView superText = (TextView) popover.findViewById(R.id.custompopup_quality_HD2);
        final TextView smoothText = (TextView) popover.findViewById(R.id.custompopup_quality_smooth);
        final TextView standardText = (TextView) popover.findViewById(R.id.custompopup_quality_standard);

        getQualityUrl(autoText, superText, standardText, smoothText);
        autoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQualitySelected(v, autoText, superText, standardText, smoothText);
            }
        });
        superText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQualitySelected(v, autoText, superText, standardText, smoothText);
            }
        });
        smoothText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQualitySelected(v, autoText, superText, standardText, smoothText);
            }
        });
        standardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQualitySelected(v, autoText, superText, standardText, smoothText);
            }
        });

        CustomPopoverView.PopoverViewListener popoverViewListener = new CustomPopoverView.PopoverViewListener() {
            @Override
            public void onPopoverWillDismiss(CustomPopoverView customPopoverView) {
            }

            @Override
            public void onPopoverDidShow(CustomPopoverView customPopoverView) {
            }

            @Override
            public void onPopoverDidDismiss(CustomPopoverView customPopoverView) {
            }

            @Override
            public void onPopoverWillShow(CustomPopoverView customPopoverView) {
            }
        };
        popover.setPopoverViewListener(popoverViewListener);
    }

    /**
     * Flow for a quality choice: the tapped label's text sets qualityIndex, getQualityUrl recolors
     * the labels and picks the URL, and playback switches to it before the popover closes. A label
     * that matches none of the four texts leaves qualityIndex unchanged. With no URLs an empty
     * string is played.
     */
    public void onQualitySelected(View v, TextView autoText, TextView superText, TextView standardText, TextView smoothText) {
        String quality = ((TextView) v).getText().toString();
        qualityButton.setText(quality);
        parseQualityLevel(quality);
        String url = getQualityUrl(autoText, superText, standardText, smoothText);
        setCurrentPlayUrl(url);
        mediaqualityPlay(url);
        if (popover != null) {
            popover.dismiss(true);
            popover = null;
        }
    }

    /**
     * Needs setAnchorView to have run first, because progressBar and playerControl are set there.
     */
    public void resetProgress() {
        progressBar.setProgress(0);
        playerControl.seekTo(0);
    }


    /**
     * Every share option builds a text, grabs the current video frame, saves it to a file and
     * passes both to the share helper. Live shares name the program at epgIndex, so epgList must
     * be set with a valid index. On-demand shares carry a link built from programId instead.
     */
    private void showSharePopover(View view) {
        // 设置PopupView宽度
        popover = FunctionUtil.createPopoverView(activity);
        int width = FunctionUtil.dip2px(activity, 110.0F);
        int height = FunctionUtil.dip2px(activity, 130.0F);
        popover.setContentSize(new Point(width, height));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.jstv_custompopup_share, null);
        popover.setContentView(contentView);

        if (!isLive) {
            popover.showInView(videoContainer, CustomPopoverView.getViewFrame(findViewById(R.id.media_controller_share)), 2, true);
        } else {
            popover.showInView(videoContainer, CustomPopoverView.getViewFrame(findViewById(R.id.media_controller_share)),
                    2, true);
        }
        popover.updateLayout();
        final TextView idShareWx = ((TextView) popover.findViewById(R.id.custompopup_share_wx));
        final TextView idShareWx2 = ((TextView) popover.findViewById(R.id.custompopup_share_wx2));
        final TextView idShareSina = ((TextView) popover.findViewById(R.id.custompopup_share_sina));
        // 分享
        idShareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareContent;
                if (isLive) { // 直播
                    String epgname = epgList.get(epgIndex).getChannelname();
                    shareContent = String.format(getResources().getString(R.string.share_live_tvchanel_content), epgname, channelName);
                } else {
                    // liveType 2 selects the link variant with type=1, and any other value selects
                    // type=0.
                    if (liveType == 2) {
                        String shareUrl = "http://video-share.example/index.php?r=public/info&type=1&id=" + programId;
                        shareContent = String.format(getResources().getString(R.string.share_tvchannel_content),
                                channelName);
                        shareUtils.setWeixinUrl(shareUrl);
                    } else {
                        String shareUrl = "http://video-share.example/index.php?r=public/info&type=0&id=" + programId;
                        shareContent = String.format(getResources().getString(R.string.share_tvchannel_content),
                                channelName);
                        shareUtils.setWeixinUrl(shareUrl);
                    }
                }
                Bitmap bitmap = mediaPlayer.getCurrentFrame();
                shareUtils.shareValid(Wechat.NAME, shareContent, PictrueUtils.createFile(bitmap, PictrueUtils.FOLDER, null));
            }
        });
        idShareWx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareContent;
                if (isLive) { // 直播
                    String epgname = epgList.get(epgIndex).getChannelname();
                    shareContent = String.format(getResources().getString(R.string.share_live_tvchanel_content), epgname, channelName);
                } else {
                    if (liveType == 2) {
                        String shareUrl = "http://video-share.example/index.php?r=public/info&type=1&id=" + programId;
                        shareContent = String.format(getResources().getString(R.string.share_tvchannel_content),
                                channelName);
                        shareUtils.setWeixinUrl(shareUrl);
                    } else {
                        String shareUrl = "http://video-share.example/index.php?r=public/info&type=0&id=" + programId;
                        shareContent = String.format(getResources().getString(R.string.share_tvchannel_content),
                                channelName);
                        shareUtils.setWeixinUrl(shareUrl);
                    }
                }
                Bitmap bitmap = mediaPlayer.getCurrentFrame();
                shareUtils.shareValid(WechatMoments.NAME, shareContent, PictrueUtils.createFile(bitmap, PictrueUtils.FOLDER, null));
            }
        });

        idShareSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareContent;
                if (isLive) { // 直播
                    String epgname = epgList.get(epgIndex).getChannelname();
                    shareContent = String.format(getResources().getString(R.string.share_live_shi_weixing), epgname,
                            channelName);
                } else { // 视频
                    String shareUrl = "http://clip-share.example/index.php?r=share/info&id=" + programId;
                    shareContent = String.format(getResources().getString(R.string.share_vod_shi_weixing),
                            channelName, shareUrl);
                }
                Bitmap bitmap = mediaPlayer.getCurrentFrame();
                shareUtils.shareValid(SinaWeibo.NAME, shareContent, PictrueUtils.createFile(bitmap, PictrueUtils.FOLDER, null));
            }
        });

        CustomPopoverView.PopoverViewListener popListener = new CustomPopoverView.PopoverViewListener() {

            @Override
            public void onPopoverDidDismiss(CustomPopoverView customPopoverView) {

            }

            @Override
            public void onPopoverWillDismiss(CustomPopoverView customPopoverView) {

            }

            @Override
            public void onPopoverDidShow(CustomPopoverView customPopoverView) {

            }

            @Override
            public void onPopoverWillShow(CustomPopoverView customPopoverView) {

            }
        };
        popover.setPopoverViewListener(popListener);
    }

    /**
     * An empty or missing program list shows a toast and opens nothing. Otherwise the popover
     * fills the screen width value minus the title bar height, and auto-hiding is turned off until
     * the popover is dismissed. The bottom bar is hidden while the popover closes and comes back
     * only if the controls are still visible.
     */
    private void showEpgPopover(View view) {
        if (epgList == null || epgList.isEmpty()) {
            FunctionUtil.showToast(activity, "节目列表为空");
            return;
        }
        popover = FunctionUtil.createPopoverView(activity);
        int wheight = FunctionUtil.getDimension(activity, R.dimen.media_controller_title_height);
        int popoverHeight = app.getScreenWidth() - wheight;
        int width = FunctionUtil.dip2px(activity, 180.0F);
        popover.setContentSize(new Point(width, popoverHeight));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.custompopup_epglist, null);
        popover.setContentView(contentView);

        popover.showInView(videoContainer, CustomPopoverView.getViewFrame(view), 1, true);
        popover.updateLayout();
        setIsAutoFade(false);
        // 累界面设置和数据加载
        final ListView epglistView = (ListView) popover.findViewById(R.id.custompopup_epg_list);
        EPGAdapter epgAdapter = new EPGAdapter(this);
        epglistView.setAdapter(epgAdapter);
        // Scrolls so the current program is the third visible row. Example: epgIndex 7 selects row
        // 5 as the first one. Indexes 0 to 2 are already in view.
        if (epgIndex > 2) {
            epglistView.setSelection(epgIndex - 2);
        }
        epgAdapter.notifyDataSetChanged();

        CustomPopoverView.PopoverViewListener popoverViewListener = new CustomPopoverView.PopoverViewListener() {
            @Override
            public void onPopoverWillDismiss(CustomPopoverView customPopoverView) {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onPopoverDidShow(CustomPopoverView customPopoverView) {
            }

            @Override
            public void onPopoverDidDismiss(CustomPopoverView customPopoverView) {
                if (controlsPanel.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                setIsAutoFade(true);
            }

            @Override
            public void onPopoverWillShow(CustomPopoverView customPopoverView) {
            }
        };
        popover.setPopoverViewListener(popoverViewListener);

    }

    /**
     * Returns "" when there are no URLs, and in that case the labels are not recolored. The
     * mapping is 0→slot 0, 1 (smooth)→slot 3, 2 (standard)→slot 2, 3 (super)→slot 1, and any other
     * index falls back to slot 0.
     */
    private String getQualityUrl(TextView autoText, TextView superText, TextView standardText, TextView smoothText) {
        String url = "";
        if (playUrls != null && !playUrls.isEmpty()) {
            // 设置字体颜色。
            updateQualityColors(autoText, superText, standardText, smoothText);

            switch (qualityIndex) {
                case 0:
                    url = playUrls.get(0);
                    break;
                case 1:
                    url = playUrls.get(3);
                    break;
                case 2:
                    url = playUrls.get(2);
                    break;
                case 3:
                    url = playUrls.get(1);
                    break;
                default:
                    url = playUrls.get(0);
                    break;
            }
        }
        return url;
    }

    // 设置画质选择按钮文字颜色
    private void updateQualityColors(TextView autoText, TextView superText, TextView standardText, TextView smoothText) {
        // Highlights the label that matches qualityIndex with the theme color, using the same
        // index-to-label pairing as parseQualityLevel, and sets the other three to white.
        autoText.setTextColor(qualityIndex == 0 ? getResources().getColor(R.color.CTheme) : Color.WHITE);
        superText.setTextColor(qualityIndex == 3 ? getResources().getColor(R.color.CTheme) : Color.WHITE);
        standardText.setTextColor(qualityIndex == 2 ? getResources().getColor(R.color.CTheme) : Color.WHITE);
        smoothText.setTextColor(qualityIndex == 1 ? getResources().getColor(R.color.CTheme) : Color.WHITE);
    }

    private void parseQualityLevel(String quality) {
        if ("自动".equals(quality)) {
            qualityIndex = 0; // 自动

        } else if ("流畅".equals(quality)) {
            qualityIndex = 1; // 流畅

        } else if ("标清".equals(quality)) {
            qualityIndex = 2; // 标清

        } else if ("超清".equals(quality)) {
            qualityIndex = 3; // 超清

        }
    }


    /**
     * 设置播放的Url,高清.流畅,普清等
     *
     * @param playUrls
     */
    public void setPlayUrls(ArrayList<String> playUrls) {
        // Makes the first URL current but leaves qualityIndex as it is, so a later quality change
        // reads slots from this new list.
        this.playUrls = playUrls;
        if (playUrls != null && !playUrls.isEmpty()) {
            setCurrentPlayUrl(playUrls.get(0));
        }
    }

    /**
     * 设置EPG列表
     */
    public void setEpgList(int selIndex, ArrayList<EpgData> epgList) {
        // The field is stored as passed, so it can be null. The adapter and showEpgPopover both
        // check for null.
        this.epgList = epgList;
        this.epgIndex = selIndex;
        if (epgList == null) {
            epgList = new ArrayList<EpgData>();
        }

    }


    /**
     * Feeds the program-list popover straight from the controller's epgList and epgIndex, so
     * changes to them appear on the next refresh.
     */
    class EPGAdapter extends BaseAdapter {

        private final MyMediaController controller;

        EPGAdapter(MyMediaController controller) {
            this.controller = controller;
        }

        @Override
        public int getCount() {
            return controller.epgList == null ? 0
                    : controller.epgList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the Integer 0, not an EpgData, when the list is missing or empty.
            return controller.epgList == null ? 0
                    : controller.epgList.isEmpty() ? 0 : controller.epgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(controller.activity).inflate(
                        R.layout.fragment_me_epg_item, null);
                holder = new ViewHolder(this, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final EpgData data = controller.epgList.get(position);
            String name = data.getEpgname();
            String time;
            // Rows without a time show the current time in the DateTimeUtil pattern. The time text
            // is also what a click seeks to.
            if (TextUtils.isEmpty(data.getEpgtime())) {
                time = DateTimeUtil.getInstance().formatNow(DateTimeUtil.TIME_PATTERN);
            } else {
                time = data.getEpgtime();
            }

            holder.timeText.setText(time);
            holder.nameText.setText(name);

            String currentTime = VitamioTimeUtils.getCurrentTime();
            // EPG时间节目时间少于当前时间
            boolean istime = VitamioTimeUtils.isTimeLessonThanNow(time + ":00", currentTime);
            // For today the row at epgIndex is highlighted. Later rows whose time has not yet come
            // are disabled and dimmed. All other rows, earlier or already started, stay enabled in
            // gray. For other days every row is enabled, and only epgIndex is highlighted.
            if (controller.istoday) {
                if (position == controller.epgIndex) {
                    // 若为当前播放，则高亮显示
                    convertView.setEnabled(true);
                    holder.timeText.setTextColor(controller.activity.getResources().getColor(R.color.Whitesmoke));
                    holder.nameText.setTextColor(controller.activity.getResources()
                            .getColor(R.color.Whitesmoke));
                } else if (position > controller.epgIndex && !istime) {
                    // 大于当前播放就是未回看
                    convertView.setEnabled(false);
                    holder.timeText.setTextColor(controller.activity.getResources().getColor(R.color.CTextGray4));
                    holder.nameText
                            .setTextColor(controller.activity.getResources().getColor(R.color.CTextGray4));
                } else {
                    // 小于当前播放是已经回看或正在播放
                    convertView.setEnabled(true);
                    holder.timeText.setTextColor(controller.activity.getResources().getColor(R.color.CTextGray));
                    holder.nameText.setTextColor(controller.activity.getResources()
                            .getColor(R.color.CTextGray));
                }
            } else {
                if (position == controller.epgIndex) {
                    convertView.setEnabled(true);
                    holder.timeText.setTextColor(controller.activity.getResources().getColor(R.color.Whitesmoke));
                    holder.nameText.setTextColor(controller.activity.getResources()
                            .getColor(R.color.Whitesmoke));
                } else {
                    convertView.setEnabled(true);
                    holder.timeText.setTextColor(controller.activity.getResources().getColor(R.color.CTextGray));
                    holder.nameText.setTextColor(controller.activity.getResources()
                            .getColor(R.color.CTextGray));
                }
            }

            final ViewHolder clickedHolder = holder;
            convertView.setOnClickListener(new OnClickListener() {

                // A tap makes this row current, shows its program name as the title, closes the
                // popover and seeks playback to the row's displayed time.
                @Override
                public void onClick(View v) {
                    // 当前播放节目为当前选择点击节目
                    controller.epgIndex = position;
                    controller.channelName = data.getEpgname();
                    controller.titleText.setText(controller.channelName);
                    // 关闭Popupview
                    if (popover != null) {
                        popover.dismiss(true);
                        popover = null;
                    }

                    String currentTime = clickedHolder.timeText.getText().toString();
                    controller.progressToPrograme(currentTime);

                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView timeText;
            TextView nameText;
            EPGAdapter adapter;

            @SuppressWarnings("unused")
            public ViewHolder(EPGAdapter yourAdapter, View view) {
                adapter = yourAdapter;
                timeText = (TextView) view.findViewById(R.id.fragment_me_epg_item_time);
                nameText = (TextView) view.findViewById(R.id.fragment_me_epg_item_name);
            }
        }
    }
}
