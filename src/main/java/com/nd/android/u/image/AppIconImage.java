/*
 * Holds the identity of an app icon image (uid, appid, url, code) so it can cross Android
 * component boundaries through a Parcel or Java serialization, compare by value and name its
 * cached file. Parcel writing and reading share one fixed field order, and the file name comes
 * from the url when there is one.
 */
package com.nd.android.u.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.u.utils.MD5Arithmetic;

import java.io.Serializable;

public class AppIconImage implements Parcelable, Serializable{
	public final static Parcelable.Creator<AppIconImage> CREATOR=new
	Creator<AppIconImage>() {

		@Override
		public AppIconImage createFromParcel(Parcel source) {
			AppIconImage p = new AppIconImage();
			// same order as writeToParcel
			p.setUid(source.readLong());
			p.setAppid(source.readInt());
			p.setUrl(source.readString());
			p.setCode(source.readString());
			return p;
		}

		@Override
		public AppIconImage[] newArray(int size) {
			return null;
		}
	};
	private static final long serialVersionUID = 1L;
	private long uid;
	private int appid;
	private String url;
	private String code;
	public AppIconImage(){
	}

	public AppIconImage(long id,int appid,String url, String code) {
		this.uid = id;
		this.url = url;
		this.appid = appid;
		this.code = code;
	}
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Without a url, uid and appid are added numerically before the suffix is appended, so uid 100
	 * and appid 5 give 105.png. With a url, the MD5 of the url is returned without any suffix.
	 */
	public String getFileName() {
		String defaultFilename = uid + appid + ".png";
		if (url == null || "".equals(url)) {
			//如果不存在URL，那么使用uid拼文件名
		} else {
			//存在URL，则使用MD5(URL)拼文件名
			defaultFilename = MD5Arithmetic.getMd5(url);
		}
		return defaultFilename;
	}

	/**
	 * Uses only uid, cast down to int. Equal objects always share a uid, so this agrees with
	 * equals.
	 */
	@Override
	public int hashCode() {
		return (int) uid;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		
		if (obj instanceof AppIconImage) {
			AppIconImage image = (AppIconImage) obj;
			// Equal only when uid, appid, url and code all match. Two null codes or urls
			// count as matching.
			if (uid == image.uid && (code == null ? image.getCode() == null : code.equals(image.getCode())) && appid == image.appid && (url == null ? image.getUrl() == null : url.equals(image.getUrl()))) {
				result = true;
			}
		}
		
		return result;
	}

	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("uid=" + uid);
		strbuf.append(",appid=" + appid);
		strbuf.append(",url=" + url);
		strbuf.append(",code=" + code);
		return strbuf.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match createFromParcel: long uid, int appid, then url and code as
	 * strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeLong(uid);
		dest.writeInt(appid);
		dest.writeString(url);
		dest.writeString(code);
	}
}
