package com.torvenia.mobiletv.http.demand;

import java.util.List;

/**
 * 分集信息: one dated episode of a variety or documentary programme
 */
public class DemandEpisodeInfoData {

	private String url; /* 播放地址 */
	private String name; /* 标题 */
	private String date; /* 日期 */
	private String image; /* 封面 */

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}

	/**
	 * 分集列表请求类
	 */
	public static class DemandEpisodeInfoReq {

		private String code;

		private List<DemandEpisodeInfoData> data;

		public String getCode() {
			return code;
		}

		public List<DemandEpisodeInfoData> getData() {
			return data;
		}
	}
}
