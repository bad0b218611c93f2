/*
 * Holds one album image: ids, owner and uploader, times, two thumbnail URLs, a file digest and its
 * counters. The set*JsonObject methods fill it from album server replies; the personal variants
 * read the URLs from the JSON, while the group variant takes them as arguments. It can travel in a
 * Parcel or be serialized, and fields a given reply does not set keep their previous values.
 */
package com.nd.android.u.cloud.bean;

import com.nd.android.u.Configuration;
import com.nd.android.u.utils.JSONObjecthelper;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 相册中的一张图片：个人相册（uu_album）与群相册共用
 */
public class Image implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	/** 相册请求都带上的应用参数 */
	public static final String APPCODE = "appcode=" + Configuration.ALBUM_APPCODE;

	private long imageId;
	private long gid;
	private long uid;
	private long createUid;
	private String createTime;
	private String updateTime;
	private String url_160;
	private String url_480;
	private String file_dna;
	private int nav_cnt;
	private int praisecnt;
	private int commentcnt;
	private int myPraise;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; adding a field means
	 * changing both in step, or every later value lands in the wrong field.
	 */
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		@Override
		public Image createFromParcel(Parcel in) {
			Image img = new Image();
			img.imageId = in.readLong();
			img.gid = in.readLong();
			img.uid = in.readLong();
			img.createUid = in.readLong();
			img.createTime = in.readString();
			img.updateTime = in.readString();
			img.url_160 = in.readString();
			img.url_480 = in.readString();
			img.file_dna = in.readString();
			img.nav_cnt = in.readInt();
			img.praisecnt = in.readInt();
			img.commentcnt = in.readInt();
			img.myPraise = in.readInt();
			return img;
		}

		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is four longs, five strings, then four ints; createFromParcel depends on
		// this exact order.
		dest.writeLong(imageId);
		dest.writeLong(gid);
		dest.writeLong(uid);
		dest.writeLong(createUid);
		dest.writeString(createTime);
		dest.writeString(updateTime);
		dest.writeString(url_160);
		dest.writeString(url_480);
		dest.writeString(file_dna);
		dest.writeInt(nav_cnt);
		dest.writeInt(praisecnt);
		dest.writeInt(commentcnt);
		dest.writeInt(myPraise);
	}

	/** 相册服务器返回的图片信息 */
	public void setJsonObject(JSONObject json) {
		// Reads keys "pid", "uid", "create_time", "update_time", "url_160", "url_480" and
		// "file_md5", then the counters; gid and createUid are left unchanged.
		imageId = JSONObjecthelper.getLong(json, "pid");
		uid = JSONObjecthelper.getLong(json, "uid");
		createTime = JSONObjecthelper.getString(json, "create_time");
		updateTime = JSONObjecthelper.getString(json, "update_time");
		url_160 = JSONObjecthelper.getString(json, "url_160");
		url_480 = JSONObjecthelper.getString(json, "url_480");
		// The JSON key file_md5 is stored in the field named file_dna.
		file_dna = JSONObjecthelper.getString(json, "file_md5");
		setCounts(json);
	}

	/** 群相册的图片，缩略图地址另外给出 */
	public void setGroupAlbumJsonObject(JSONObject json, String url160, String url480) {
		imageId = JSONObjecthelper.getLong(json, "pid");
		// In group replies the JSON "uid" is the uploader, so it goes to createUid and uid keeps
		// its previous value.
		createUid = JSONObjecthelper.getLong(json, "uid");
		createTime = JSONObjecthelper.getString(json, "create_time");
		updateTime = JSONObjecthelper.getString(json, "update_time");
		file_dna = JSONObjecthelper.getString(json, "file_md5");
		// The thumbnail URLs come from the arguments, not from the JSON.
		url_160 = url160;
		url_480 = url480;
		setCounts(json);
	}

	/** 上传到群相册后服务器的回复 */
	public void setGroupExistAlbumJsonObject(JSONObject json, long createUid, long gid) {
		// Parses the common keys, then records the uploader and group given by the caller; the
		// JSON "uid" still ends up in uid.
		setJsonObject(json);
		this.createUid = createUid;
		this.gid = gid;
	}

	/** 上传到个人相册后服务器的回复 */
	public void setExistJsonObject(JSONObject json, long uid) {
		// Parses the common keys, then the passed uid overrides the JSON "uid" value.
		setJsonObject(json);
		this.uid = uid;
	}

	/** 个人相册中已有的图片 */
	public void setImageInfo(long uid, JSONObject json) {
		// Same steps as setExistJsonObject with the arguments in the other order: the passed uid
		// overrides the JSON one.
		setJsonObject(json);
		this.uid = uid;
	}

	private void setCounts(JSONObject json) {
		// Counter keys are praise_cnt, comment_cnt and my_praise in JSON but praisecnt, commentcnt
		// and myPraise in fields; only nav_cnt matches.
		nav_cnt = JSONObjecthelper.getInt(json, "nav_cnt");
		praisecnt = JSONObjecthelper.getInt(json, "praise_cnt");
		commentcnt = JSONObjecthelper.getInt(json, "comment_cnt");
		myPraise = JSONObjecthelper.getInt(json, "my_praise");
	}

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCreateUid() {
		return createUid;
	}

	public void setCreateUid(long createUid) {
		this.createUid = createUid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUrl_160() {
		return url_160;
	}

	public void setUrl_160(String url_160) {
		this.url_160 = url_160;
	}

	public String getUrl_480() {
		return url_480;
	}

	public void setUrl_480(String url_480) {
		this.url_480 = url_480;
	}

	public String getFile_dna() {
		return file_dna;
	}

	public void setFile_dna(String file_dna) {
		this.file_dna = file_dna;
	}

	public int getNav_cnt() {
		return nav_cnt;
	}

	public void setNav_cnt(int nav_cnt) {
		this.nav_cnt = nav_cnt;
	}

	public int getPraisecnt() {
		return praisecnt;
	}

	public void setPraisecnt(int praisecnt) {
		this.praisecnt = praisecnt;
	}

	public int getCommentcnt() {
		return commentcnt;
	}

	public void setCommentcnt(int commentcnt) {
		this.commentcnt = commentcnt;
	}

	/** 1 表示自己赞过 */
	public int isMyPraise() {
		// Despite the is prefix it returns the raw int read from "my_praise", not a boolean.
		return myPraise;
	}

	public void setMyPraise(int myPraise) {
		this.myPraise = myPraise;
	}
}
