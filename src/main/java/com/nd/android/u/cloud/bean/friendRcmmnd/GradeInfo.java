/*
 * Parcelable grade record holding a code and a name. writeToParcel writes code then name, and
 * CREATOR reads them back in that same order, so the two must always change together.
 */
package com.nd.android.u.cloud.bean.friendRcmmnd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 年级：编号与名称
 */
public class GradeInfo implements Parcelable {
	public static final Parcelable.Creator<GradeInfo> CREATOR = new Parcelable.Creator<GradeInfo>() {

		@Override
		public GradeInfo createFromParcel(Parcel source) {
			GradeInfo info = new GradeInfo();
			info.code = source.readString();
			info.name = source.readString();
			return info;
		}

		@Override
		public GradeInfo[] newArray(int size) {
			return new GradeInfo[size];
		}
	};

	public String code;
	public String name;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
	}
}
