package com.torvenia.mobiletv.ui.interactive.model;

/**
 * One video of a movie's detail grid (getMovieContents), filled by MovieDetailUtil.
 */
public class MovieDetailBean {
    public String name;
    public String type;
    public String isMovie;
    public String id;
    public String picture;
    public String createTime;
    public String playDuration;
    public String isSystem;
    public String columnName;
    public String adder;
}
