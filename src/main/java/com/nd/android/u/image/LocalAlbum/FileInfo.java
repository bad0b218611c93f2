/*
 * Parcelable holder for one album entry, sorted by lastModifiedCmp.
 */
package com.nd.android.u.image.LocalAlbum;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local picture or folder: its path (or name), when it last changed, and its media id.
 */
public class FileInfo implements Parcelable {
	public String mFilePathOrName;
	public long mLastModified;
	public long mID;

	public FileInfo() {
	}

	/** Orders the newest first. */
	public int lastModifiedCmp(FileInfo other) {
		if (mLastModified == other.mLastModified) {
			return 0;
		}
		// Compares rather than subtracting, so long values cannot overflow an int; for example,
		// 200 against 100 gives -1, placing the newer entry first.
		return mLastModified > other.mLastModified ? -1 : 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFilePathOrName);
		dest.writeLong(mLastModified);
		dest.writeLong(mID);
	}

	/**
	 * Reads in the same order writeToParcel writes: the string, then the two longs.
	 */
	private FileInfo(Parcel in) {
		mFilePathOrName = in.readString();
		mLastModified = in.readLong();
		mID = in.readLong();
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		public FileInfo createFromParcel(Parcel in) {
			return new FileInfo(in);
		}

		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
