/*
 * Parcelable value object for a high school's name and code, with a check that both are present.
 */
package com.nd.android.u.cloud.readschoolinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 高中信息
 *
 */
public class HighSchoolInfo implements Parcelable{
	/**
	 * Creates instances through the Parcel constructor, so writing and reading must keep the same
	 * field order.
	 */
	public static final Parcelable.Creator<HighSchoolInfo> CREATOR=new Parcelable.Creator<HighSchoolInfo>() {

		public HighSchoolInfo createFromParcel(Parcel source) {
			return new HighSchoolInfo(source);
		}

		public HighSchoolInfo[] newArray(int size) {
			return new HighSchoolInfo[size];
		}
	};
	private String mSchoolName;//高中名称
	private String mSchoolCode;//高中代码
	public HighSchoolInfo() {
		super();
	}
	/**
	 * Expects the array written by writeToParcel: code at index 0 and name at index 1.
	 */
	public HighSchoolInfo(Parcel source) {
		String schoolInfo[]=new String[2];
		source.readStringArray(schoolInfo);
		mSchoolCode=schoolInfo[0];
		mSchoolName=schoolInfo[1];
	}
	/**
	 * The name comes first here, but the code is stored first when parcelled.
	 */
	public HighSchoolInfo(String schoolName, String schoolCode) {
		super();
		this.mSchoolCode = schoolCode;
		this.mSchoolName = schoolName;
	}
	public String getSchoolName() {
		return mSchoolName;
	}
	public String getSchoolCode() {
		return mSchoolCode;
	}
	public void setSchoolName(String schoolName) {
		this.mSchoolName = schoolName;
	}
	public void setSchoolCode(String schoolCode) {
		this.mSchoolCode = schoolCode;
	}
	

	/**
	 * Returns false if either the code or the name is null or empty. Blank instances returned on a
	 * failed lookup therefore count as invalid.
	 */
	public boolean isObjectValid(){
		if(	TextUtils.isEmpty(mSchoolCode) ||
			TextUtils.isEmpty(mSchoolName)
		) return false;
		return true;
	}
	
	public String toString(){
		return "name:"+mSchoolName+",code:"+mSchoolCode;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{
				mSchoolCode,
				mSchoolName});
	}
	
}
