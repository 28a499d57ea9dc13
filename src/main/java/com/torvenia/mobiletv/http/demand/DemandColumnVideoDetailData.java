/*
 * Describes the full detail of one video: metadata strings, a list of url strings, a list of
 * related DemandColumnVideoData records and a chargeFlag. Two nested wrappers carry it in
 * responses, each with a code and errmsg: DemandColumnVideoDetailOnlyOneReq holds a single object
 * and DemandColumnVideoDetailReq holds a list. Only url and relation have setters; every other
 * field is read-only once built.
 */
package com.torvenia.mobiletv.http.demand;

import java.util.List;

/**
 * <li>类描述：数据
 */
public class DemandColumnVideoDetailData {

	private String videoid; // 视频ID
	private String columned; // 栏目ID
	private String videotitle; // 标题
	private String summary; // 内容简介
	private String screenshot; // 截图
	private String playdata; // 发布时间
	private String playduration; // 播放时长
	private String keyword; // 关键词
	private String recommend; // 配置排序号
	private String homerecommend; // 首页推荐
	private String createtime; // 创建时间
	private String column_name; // 栏目名字 
	private String name;
	private String role;// 角色
	private String miviename;// 电影名称
	private String classifyid;// 分类ID
	private String movieid;
	private String resourceid;// 资源ID
	private String director;// 导演
	private String picture;// 图片
	private String bigPicture;// 大图
	private String sourcetype;// 来源类型
	private String addres;// 地址
	private String type;
	private String year;
	private String actor;
	private String number; // 已更新集数
	private String region;
	private String adder;
	/**
	 * 视频url
	 */
	private List<String> url;
	/**
	 * relation holds the lighter DemandColumnVideoData type, not this detail type, so related
	 * items have no chargeFlag and hold url as a single string rather than a list.
	 */
	private List<DemandColumnVideoData> relation;
	/**
	 * 是否收费
	 */
	private String chargeFlag;

	public String getVideoid() {
		return videoid;
	}

	public String getColumned() {
		return columned;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public String getPlaydata() {
		return playdata;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public String getPlayduration() {
		return playduration;
	}

	public String getSummary() {
		return summary;
	}

	public String getResourceid() {
		return resourceid;
	}

	public String getBigPicture() {
		return bigPicture;
	}

	public String getChargeFlag() {
		return chargeFlag;
	}

	public String getNumber() {
		return number;
	}

	public String getAdder() {
		return adder;
	}

	public String getColumn_name() {
		return column_name;
	}

	public String getMovieid() {
		return movieid;
	}

	public String getClassifyid() {
		return classifyid;
	}

	public String getMiviename() {
		return miviename;
	}

	public String getDirector() {
		return director;
	}

	public String getRole() {
		return role;
	}

	public String getPicture() {
		return picture;
	}

	public String getSourcetype() {
		return sourcetype;
	}

	public String getAddres() {
		return addres;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getHomerecommend() {
		return homerecommend;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getName() {
		return name;
	}

	public String getActor() {
		return actor;
	}

	public String getType() {
		return type;
	}

	public String getYear() {
		return year;
	}

	public String getRegion() {
		return region;
	}

	/**
	 * Returns null when no url list was set, so callers indexing into it must check first.
	 */
	public List<String> getUrl() {
		return url;
	}

	/**
	 * Stores the caller's list reference directly, so later changes to that list show through
	 * getUrl.
	 */
	public void setUrl(List<String> url) {
		this.url = url;
	}

	public List<DemandColumnVideoData> getRelation() {
		return relation;
	}

	/**
	 * Like setUrl, this keeps the passed reference without copying it.
	 */
	public void setRelation(List<DemandColumnVideoData> relation) {
		this.relation = relation;
	}

	/**
	 * 
	 * <li>类描述：该电视剧列表视频信息
	 */
	public static class DemandColumnVideoDetailOnlyOneReq {

		private String code;

		private String errmsg;

		/**
		 * A single detail object, for responses whose data is one record rather than an array.
		 */
		private DemandColumnVideoDetailData data;

		public String getCode()
		{
			return code;
		}

		public String getErrmsg()
		{
			return errmsg;
		}

		public DemandColumnVideoDetailData getData()
		{
			return data;
		}

	}

	/**
	 * 栏目视频播放详情请求类
	 */
	public static class DemandColumnVideoDetailReq {

		private String code;

		private String errmsg;

		/**
		 * A list of detail objects, for responses whose data is an array; it is null when absent.
		 */
		private List<DemandColumnVideoDetailData> data;

		public String getCode()
		{
			return code;
		}

		public String getErrmsg()
		{
			return errmsg;
		}

		public List<DemandColumnVideoDetailData> getData()
		{
			return data;
		}
	}
}
