/*
 * A mutable bean shared by the parsers and the list adapter: FileInfoParser fills the server
 * fields and sets state 1, and FileListAdapter toggles downloading and sets localCachePath when a
 * download ends. All fields are primitives or strings, so the marker interface is enough for
 * serialization. Only isDownloaded does any work, and it checks the disk on every call.
 */
package com.nd.teamfile.sdk.type;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One group file: the server's fields, plus the local row key, the local cache path and the
 * upload state (0 = waiting for upload, 1 = on the server).
 */
public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Local row key, separate from the server's string id; FileListAdapter.deleteItem matches on
	 * it.
	 */
	private int keyId;
	/**
	 * The server's "fid"; FileListAdapter matches download progress against it.
	 */
	private String id;
	private String name;
	private long gid;
	private long size;
	private long createrUid;
	private String createUsername;
	/**
	 * Milliseconds; FileInfoParser multiplies the server's seconds by 1000.
	 */
	private long createTime;
	/**
	 * FileListAdapter shows the waiting-for-upload text instead of a time when this is 0.
	 */
	private int state;
	private String md5;
	private String sha1;
	private String localCachePath;
	private String filepath;
	/**
	 * UI state set by FileListAdapter while a download runs; it is never read from the server.
	 */
	private boolean downloading;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getGid() {
		return gid;
	}

	public void setGid(long gid) {
		this.gid = gid;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCreaterUid() {
		return createrUid;
	}

	public void setCreaterUid(long createrUid) {
		this.createrUid = createrUid;
	}

	public String getCreateUsername() {
		return createUsername;
	}

	public void setCreateUsername(String createUsername) {
		this.createUsername = createUsername;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	public String getLocalCachePath() {
		return localCachePath;
	}

	public void setLocalCachePath(String localCachePath) {
		this.localCachePath = localCachePath;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	/** Downloaded means the cached copy is still on the disk. */
	public boolean isDownloaded() {
		// A cached file deleted outside the app therefore turns the row's icon back into the
		// download button.
		return !TextUtils.isEmpty(localCachePath) && new File(localCachePath).exists();
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
}
