/*
 * Holds a randomcode, a chargeFlag and an address, plus a list of further entries of this same
 * type. DemandColumnUserpowerReq wraps a single instance with a code and errmsg.
 */
package com.torvenia.mobiletv.http.demand;

import java.util.List;

public class DemandColumnUserpower {
	/**
	 * 加密播放地址
	 */
	private String randomcode;
	/**
	 * 是否需要缴费观看
	 */
	private String chargeFlag;
	private String address;

	/**
	 * Because data holds this same type, entries can nest inside one another; getData returns null
	 * when no list was set.
	 */
	private List<DemandColumnUserpower> data;

	public String getRandomcode()
	{
		return randomcode;
	}

	public String getChargeFlag()
	{
		return chargeFlag;
	}

	public String getAddress() {
		return address;
	}

	public List<DemandColumnUserpower> getData() {
		return data;
	}

	public static class DemandColumnUserpowerReq {

		private String code;

		private String errmsg;

		private DemandColumnUserpower data;

		public String getCode()
		{
			return code;
		}

		public String getErrmsg()
		{
			return errmsg;
		}

		public DemandColumnUserpower getData()
		{
			return data;
		}
	}
}
