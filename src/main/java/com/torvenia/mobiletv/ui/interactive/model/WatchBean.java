package com.torvenia.mobiletv.ui.interactive.model;

/**
 * One video of the watch mosaic (getVideos), filled by WatchUtil.
 */
public class WatchBean {
    public String id;
    public String name;
    public String isSystem;
    public String playDuration;
    public String createTime;
    public String adder;
    public String picture;
    public String number;
    public String columnName;
    /** Sent to the play screen as "videoUrl"; getVideos carries no address, so it stays null. */
    public String url;
}
