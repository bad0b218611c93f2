/*
 * Holds one region entry for the selector list: its display text, code, level and a selected flag.
 * It is Parcelable, but only the text and the code are written to the parcel.
 */
package com.nd.address.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.rj.common.administrativeregions.lib.Level;

public class Address implements Parcelable {
	
	private String mContent;
	private String mCode;
	/**
	 * Toggled by the selector when a row is clicked; true marks a row that is expanded or chosen.
	 */
	private boolean mIsSelected;
	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public Level getLevel() {
		return mLevel;
	}

	public void setLevel(Level level) {
		this.mLevel = level;
	}

	private Level mLevel;
	
	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

	public Address(String mContent, String mCode, Level mLevel){
		this.mContent = mContent;
		this.mCode = mCode;
		this.mLevel = mLevel;
	}
	
	public Address(){
		
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (content, then code) must match the read order in createFromParcel;
		// level and the selected flag are not written.
		dest.writeString(mContent);
		dest.writeString(mCode);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<Address> CREATOR = new Creator<Address>() {
		
		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
		
		@Override
		public Address createFromParcel(Parcel source) {
			// An Address rebuilt from a parcel has a null level and selected false, since neither
			// of them travels in the parcel.
			Address addr = new Address();
			addr.setContent(source.readString());
			addr.setCode(source.readString());
			return addr;
		}
	};

	@Override
	public String toString() {
		return "Address [mContent=" + mContent + ", mCode=" + mCode + "]";
	}
	
	
}
