/*
 * Describes one video as serializable string fields and converts its type_name text into a
 * VEDIO_TYPE int through getTypeNum. DemandColumnVideoNewReq wraps a list of these with a code and
 * errmsg. picture is the only field with a setter.
 */
package com.torvenia.mobiletv.http.demand;

import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;

import java.io.Serializable;
import java.util.List;

/**
 * 视频信息
 *
 */
public class DemandColumnVideoNewData implements Serializable {

    /**
     * The explicit serialVersionUID keeps serialized instances readable while it stays unchanged.
     * Java serialization matches fields by name, so renaming a field such as type_name or
     * play_date loses its value when older serialized data is read, even though their getters use
     * other names.
     */
    private static final long serialVersionUID = 5455768772400121589L;

    private String id; /* 视频ID */
    private String columned; /* 栏目ID */
    private String videotitle; /* 标题 */
    private String summary; /* 内容简介 */
    private String picture; /* 图片 */
    private String playdata; /* 发布时间 */
    private String keyword; /* 关键字 */
    private String screenshot; /* 截图 */
    private String playduration; /* 播放时长 */
    private String playperiods; /* 集数 */
    private String columnname; /* 栏目名称 */
    private String cate; /* 分类 */
    private String channelid; /* 频道id */
    private String number;
    private String num;
    private String truenum; /* 是否真正播放次数 */
    private String fromto;
    private String name;
    private String type;
    private String year;
    private String type_name;
    private String actor;
    private String region;
    private String adder;
    private String play_date;
    private String videoid;

    public String getId() {
        return id;
    }

    public String getCate() {
        return cate;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    /**
     * Replaces picture in place; no other field here has a setter.
     */
    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getActor() {
        return actor;
    }

    public String getRegion() {
        return region;
    }

    public String getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    /**
     * Returns the raw type text; getTypeNum below maps this same text to a number.
     */
    public String getTypeName() {
        return type_name;
    }

    /**
     * @return 类型名对应的 VEDIO_TYPE 值，无匹配时为 -1
     */
    public int getTypeNum() {
        // This local num shadows the field of the same name, so getTypeNum neither reads nor
        // changes the value returned by getNum.
        int num = -1;
        // The null check stops type_name.equals from throwing NullPointerException, and an empty
        // name skips the comparisons. For example, "综艺" passes this check, fails the first two
        // equals calls and matches the third, giving VEDIO_TYPE.VARIETY.
        if (type_name != null && type_name.length() != 0) {
            // Matching is exact with no trimming. For example "电影" yields VEDIO_TYPE.MOVIE, but "电影 "
            // with a trailing space yields -1. Since the names are distinct, the order of the
            // checks does not change the result.
            if (type_name.equals("电视剧")) {
                num = VEDIO_TYPE.TV;
            }else if (type_name.equals("电影")) {
                num = VEDIO_TYPE.MOVIE;
            }else if (type_name.equals("综艺")) {
                num = VEDIO_TYPE.VARIETY;
            }else if (type_name.equals("动漫")) {
                num = VEDIO_TYPE.ANIMATION;
            }else if (type_name.equals("纪录片")) {
                num = VEDIO_TYPE.DOCUMENTARY;
            }else if (type_name.equals("音乐")) {
                num = VEDIO_TYPE.MUSIC;
            }else if (type_name.equals("体育")) {
                num = VEDIO_TYPE.SPORT;
            }else if (type_name.equals("娱乐")) {
                num = VEDIO_TYPE.ENTERTAINMENT;
            }
        }
        return num;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getPlayDate() {
        return play_date;
    }

    public String getColumned() {
        return columned;
    }

    public String getVideotitle() {
        return videotitle;
    }

    public String getSummary() {
        return summary;
    }

    public String getPlaydata() {
        return playdata;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getAdder() {
        return adder;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getPlayduration() {
        return playduration;
    }

    public String getPlayperiods() {
        return playperiods;
    }

    public String getColumnname() {
        return columnname;
    }

    public String getChannelid() {
        return channelid;
    }

    public String getNumber() {
        return number;
    }

    public String getTruenum() {
        return truenum;
    }

    public String getNum() {
        return num;
    }

    public String getFromto() {
        return fromto;
    }

    /**
     * 点播新视频栏目视频请求类
     *
     */
    public static class DemandColumnVideoNewReq implements Serializable {

        /**
         * The wrapper has its own serialVersionUID, separate from the element class's.
         */
        private static final long serialVersionUID = -2390951014283348430L;

        private String code;

        private String errmsg;

        /**
         * Serializing the wrapper writes this list and each element in it, which works because
         * DemandColumnVideoNewData is Serializable; the list is null when absent.
         */
        private List<DemandColumnVideoNewData> data;

        public String getCode()
        {
            return code;
        }

        public String getErrmsg()
        {
            return errmsg;
        }

        public List<DemandColumnVideoNewData> getData()
        {
            return data;
        }
    }

}
