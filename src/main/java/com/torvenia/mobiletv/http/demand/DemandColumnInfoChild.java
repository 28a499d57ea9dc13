/*
 * Carries a second-level column's eight string fields between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an object by reading them
 * back in that same order through the setters, so the two sequences must stay aligned.
 */
package com.torvenia.mobiletv.http.demand;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * <li>类描述：二级栏目
 */
public class DemandColumnInfoChild implements Parcelable {

	/**
	 * 栏目ID
	 */
	private String columnid;
	/**
	 * 栏目名称
	 */
	private String columnname;
	/**
	 * 推荐
	 */
	private String recommend;
	/**
	 * 配置排序号
	 */
	private String showorder;
	/**
	 * 创建时间
	 */
	private String createtime;
	/**
	 * 播放列表形式
	 */
	private String playtype;
	/**
	 * 大图
	 */
	private String bigpicture;
	/**
	 * 小图
	 */
	private String picture;

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the reads in createFromParcel one for one, because Parcel strings
		// carry no field names. If picture were written before bigpicture here, the two values
		// would come back swapped. Null fields are written and read back as null.
		dest.writeString(columnid);
		dest.writeString(columnname);
		dest.writeString(recommend);
		dest.writeString(showorder);
		dest.writeString(createtime);
		dest.writeString(playtype);
		dest.writeString(bigpicture);
		dest.writeString(picture);
	}

	// 实例化静态内部对象CREATOR实现接口Parcelable.Creator
	public static final Parcelable.Creator<DemandColumnInfoChild> CREATOR = new Parcelable.Creator<DemandColumnInfoChild>() {
		// 将Parcel对象反序列化为DemandColumnInfoChild
		public DemandColumnInfoChild createFromParcel(Parcel in) {
			// Uses the implicit no-argument constructor, then fills each field in write order.
			DemandColumnInfoChild obj = new DemandColumnInfoChild();
			obj.setColumnid(in.readString());
			obj.setColumnname(in.readString());
			obj.setRecommend(in.readString());
			obj.setShoworder(in.readString());
			obj.setCreatetime(in.readString());
			obj.setPlaytype(in.readString());
			obj.setBigpicture(in.readString());
			obj.setPicture(in.readString());
			return obj;
		}

		// Returns an array of the given size with every slot null, for Parcel code that reads
		// arrays of this type.
		public DemandColumnInfoChild[] newArray(int size) {
			return new DemandColumnInfoChild[size];
		}
	};

	public String getColumnid() {
		return columnid;
	}

	public String getColumnname() {
		return columnname;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getShoworder() {
		return showorder;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getPlaytype() {
		return playtype;
	}

	public String getBigpicture() {
		return bigpicture;
	}

	public String getPicture() {
		return picture;
	}

	/**
	 * These setters are what CREATOR uses to restore each field.
	 */
	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public void setShoworder(String showorder) {
		this.showorder = showorder;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setPlaytype(String playtype) {
		this.playtype = playtype;
	}

	public void setBigpicture(String bigpicture) {
		this.bigpicture = bigpicture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	
}
