/*
 * Models a first-level column with its id, name and logo, plus a list of DemandColumnInfoChild
 * second-level columns. The nested DemandColumnInfoReq wraps a list of these columns with a code
 * and errmsg.
 */
package com.torvenia.mobiletv.http.demand;

import java.util.List;

/**
 * 
 * <li>类描述：一级栏目
 */
public class DemandColumnInfoData {

	/**
	 * 栏目ID
	 */
	private String channelid;
	/**
	 * 栏目名称
	 */
	private String channelname;
	/**
	 * 栏目图标
	 */
	private String channellogo;

	/**
	 * 二级栏目信息
	 */
	private List<DemandColumnInfoChild> data;

	public String getChannelid() {
		return channelid;
	}

	public String getChannelname() {
		return channelname;
	}

	public String getChannellogo() {
		return channellogo;
	}

	/**
	 * Returns the list as stored, which is null when none was filled in; unlike
	 * CommentData.getList, it does not create an empty list.
	 */
	public List<DemandColumnInfoChild> getData() {
		return data;
	} 	

	/**
	 * 
	 * <li>类描述：点播栏目信息请求类
	 */
	public static class DemandColumnInfoReq {

		private String code;

		private String errmsg;

		private List<DemandColumnInfoData> data;

		public String getCode()
		{
			return code;
		}

		public String getErrmsg()
		{
			return errmsg;
		}

		public List<DemandColumnInfoData> getData()
		{
			return data;
		}

		
	}
	
}
