/*
 * One programme-guide entry. As a Parcelable it can go into an Intent. EpgReq wraps the reply's
 * code, error message and entries.
 */
package com.torvenia.mobiletv.http.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 频道节目单(EPG)条目, passed to the player in an Intent.
 */
public class EpgData implements Parcelable {

	private String epgid; /* 节目ID */
	private String epgname; /* 节目名称 */
	private String epgtime; /* 开始时间 HH:mm */
	private String epgdata; /* 日期 yyyy-MM-dd */
	private String channelid; /* 频道ID */
	private String channelname; /* 频道名 */

	/**
	 * createFromParcel uses this no-argument constructor, then fills each field.
	 */
	public EpgData() {
	}

	public String getEpgid() {
		return epgid;
	}

	public String getEpgname() {
		return epgname;
	}

	public String getEpgtime() {
		return epgtime;
	}

	public String getEpgdata() {
		return epgdata;
	}

	public String getChannelid() {
		return channelid;
	}

	public String getChannelname() {
		return channelname;
	}

	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors, only strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format: createFromParcel reads the same six strings in the
		// same order, so a new field must be added at the same position in both places.
		dest.writeString(epgid);
		dest.writeString(epgname);
		dest.writeString(epgtime);
		dest.writeString(epgdata);
		dest.writeString(channelid);
		dest.writeString(channelname);
	}

	public static final Parcelable.Creator<EpgData> CREATOR = new Parcelable.Creator<EpgData>() {
		@Override
		public EpgData createFromParcel(Parcel in) {
			// Fields are set directly because the class has no setters; a null written by
			// writeString is read back as null.
			EpgData data = new EpgData();
			data.epgid = in.readString();
			data.epgname = in.readString();
			data.epgtime = in.readString();
			data.epgdata = in.readString();
			data.channelid = in.readString();
			data.channelname = in.readString();
			return data;
		}

		@Override
		public EpgData[] newArray(int size) {
			return new EpgData[size];
		}
	};

	/**
	 * 节目单请求类
	 */
	public static class EpgReq {

		private String code;

		private String errmsg;

		private List<EpgData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<EpgData> getData() {
			return data;
		}
	}
}
