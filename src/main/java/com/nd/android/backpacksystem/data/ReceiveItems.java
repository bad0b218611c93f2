/*
 * One received gift, read from a server response and passed between screens as a Parcelable.
 * getKey gives a gift its identity, and compareTo orders gifts by mUpdateTime. formatTime turns
 * the server's times into display text. isObjectValid rejects a record that still has a -1 default
 * or an unknown item type.
 */
package com.nd.android.backpacksystem.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.rj.common.interfaces.VerifyObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * One gift received in the gift box: sender, item type, count, message, voice and time. Times come
 * from the server like MyItems', divided by 1000 for milliseconds. The newest gift sorts first.
 */
public class ReceiveItems implements VerifyObject, Parcelable, Comparable<ReceiveItems> {
	/**
	 * Every field starts at -1, so a record that was never filled fails isObjectValid.
	 */
	public long mFromUid = -1;
	public long mItemType = -1;
	public int mAmount = -1;
	public String mMessage;
	public String mVoiceUrl;
	public long mUpdateTime = -1;
	public long mServerTime = -1;

	public ReceiveItems() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every value.
	 */
	private ReceiveItems(Parcel src) {
		mFromUid = src.readLong();
		mItemType = src.readLong();
		mAmount = src.readInt();
		mMessage = src.readString();
		mVoiceUrl = src.readString();
		mUpdateTime = src.readLong();
		mServerTime = src.readLong();
	}

	public static final Creator<ReceiveItems> CREATOR = new Creator<ReceiveItems>() {
		@Override
		public ReceiveItems createFromParcel(Parcel source) {
			return new ReceiveItems(source);
		}

		@Override
		public ReceiveItems[] newArray(int size) {
			return new ReceiveItems[size];
		}
	};

	/** One gift is one sender's item type at one time, so two gifts never share a key. */
	public String getKey() {
		// For example sender 5, type 2 and time 1000 give "5_2_1000".
		return mFromUid + "_" + mItemType + "_" + mUpdateTime;
	}

	/** The receiving time to the minute, with the year only when it is not the server's year. */
	public String formatTime() {
		// A missing or zero time gives an empty string.
		if (mUpdateTime <= 0) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		// The year comes from the server's time, not the device clock, so a wrong phone date does
		// not change which gifts show a year.
		calendar.setTimeInMillis(mServerTime / 1000);
		int curYear = calendar.get(Calendar.YEAR);
		calendar.setTimeInMillis(mUpdateTime / 1000);
		// Month, day, hour and minute are padded to two digits and read in the default time zone;
		// a gift from another year gets its year and a dash in front.
		String time = String.format(Locale.getDefault(), "%02d-%02d %02d:%02d",
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		int year = calendar.get(Calendar.YEAR);
		return year == curYear ? time : year + "-" + time;
	}

	@Override
	public boolean isObjectValid() {
		// mItemType is cast to int before the lookup, and a type that valueToType does not know
		// makes the gift invalid.
		return mFromUid > -1 && ItemType.valueToType((int) mItemType) != null && mAmount >= 0
				&& mUpdateTime >= 0 && mServerTime >= 0;
	}

	@Override
	public int compareTo(ReceiveItems another) {
		// Reversed order: a gift at 2000 against one at 1000 gives -1, so the later one sorts
		// first; equal times give 0.
		return mUpdateTime == another.mUpdateTime ? 0 : (mUpdateTime > another.mUpdateTime ? -1 : 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mFromUid);
		dest.writeLong(mItemType);
		dest.writeInt(mAmount);
		dest.writeString(mMessage);
		dest.writeString(mVoiceUrl);
		dest.writeLong(mUpdateTime);
		dest.writeLong(mServerTime);
	}
}
