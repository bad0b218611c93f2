/*
 * Holds one owned item (id, type id, amount, deletion time and the server time of the fetch),
 * parsed from server JSON by Json2MyItem and passed between components as a Parcel. Expiry is
 * judged against the stored server time rather than the device clock, and a deletion time of 0
 * means the item has no deadline. The server time is not written to the Parcel, so an unparcelled
 * copy holds -1 there. compareTo orders items by descending id for the sorted lists in
 * BackpackSystemData.
 */
package com.nd.android.backpacksystem.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.rj.common.interfaces.VerifyObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存放用户可用物品和不可用物品的相关信息的容器<br>
 * 
 * 重写,{@code Parcelable.Creator<MyItems> }，写入和读出顺序、类型也要对应<br>
 */
public class MyItems implements VerifyObject, Comparable<MyItems>, Parcelable
{
	/**
	 * 物品的id
	 */
	private long mItemId = -1;
	
	/**
	 * 物品的类型
	 */
	private int mItemTypeId = -1;
	
	/**
	 * 物品的数量
	 */
	private int mAmount = -1;
	
	/**
	 * 物品的过期时间
	 */
	private long mDelTime = -1;
	
	/**
	 * 从server返回物品列表时带回的服务器时间，不写入Parcel
	 */
	private long mServerTime = -1;
	
	/**
	 * 24 × 60 × 60 × 1000 = 86400000.
	 */
	private static final int _24_HOUR_IN_MILLIS = 86400000;
	
	/**
	 * 构造函数
	 */
	public MyItems()
	{
		
	}
	
	/**
	 * 重写,{@code Parcelable.Creator<MyItems> }，写入和读出顺序、类型也要对应
	 */
	public static final Creator<MyItems> CREATOR = new Creator<MyItems>()
	{
		@Override
		public MyItems createFromParcel(Parcel source)
		{
			return new MyItems(source);
		}
		
		@Override
		public MyItems[] newArray(int size)
		{
			return new MyItems[size];
		}
	};
	
	private MyItems(Parcel src)
	{
		mItemId = src.readLong();
		mItemTypeId = src.readInt();
		mAmount = src.readInt();
		// The read order must match writeToParcel; mServerTime stays at its -1 default.
		mDelTime = src.readLong();
	}
	
	/**
	 * 设置物品的id
	 * 
	 * @param itemId
	 *            物品的id
	 */
	public void setItemId(long itemId)
	{
		mItemId = itemId;
	}
	
	/**
	 * 返回物品的id
	 * 
	 * @return 物品的id
	 */
	public long getItemId()
	{
		return mItemId;
	}
	
	/**
	 * 设置物品的类型
	 * 
	 * @param itemTypeId
	 *            物品的类型
	 */
	public void setItemTypeId(int itemTypeId)
	{
		mItemTypeId = itemTypeId;
	}
	
	/**
	 * 返回物品的类型
	 * 
	 * @return 物品的类型
	 */
	public int getItemTypeId()
	{
		return mItemTypeId;
	}
	
	/**
	 * 设置物品的数量
	 * 
	 * @param amount
	 *            物品的数量
	 */
	public void setAmount(int amount)
	{
		mAmount = amount;
	}
	
	/**
	 * 返回物品的数量
	 * 
	 * @return 物品的数量
	 */
	public int getAmount()
	{
		return mAmount;
	}
	
	/**
	 * 设置物品过期的时间
	 * 
	 * @param delTime
	 *            物品过期的时间
	 */
	public void setDelTime(long delTime)
	{
		mDelTime = delTime;
	}
	
	/**
	 * 返回物品的过期时间，能够精确到分钟
	 * 
	 * @return 物品的过期时间
	 */
	public String formatDelTime()
	{
		String time;
		// A value of 0 marks an item with no deadline, which is shown as an empty string.
		if (mDelTime == 0)
		{
			time = "";
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			// Both timestamps are divided by 1000 before going into the Calendar, which uses the
			// default time zone; the year of the server time decides whether a year is printed.
			calendar.setTimeInMillis(mServerTime / 1000);
			int curYear = calendar.get(Calendar.YEAR);
			
			calendar.setTimeInMillis(mDelTime / 1000);
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, hence the +1.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			
			StringBuilder builder = new StringBuilder("至");
			if (year != curYear)
			{
				String yearStr = String.valueOf(year);
				int length = yearStr.length();
				if (length < 2)
				{
					builder.append(yearStr);
				}
				else
				{
					// The substring starts at length - 1, so only the last digit of the year is
					// kept.
					builder.append(yearStr.substring(length - 2 + 1, length));
				}
				builder.append('/');
			}
			builder.append(month).append('/').append(day);
			// The time of day is appended only when it is not exactly midnight; for example, month
			// 3, day 7 at 09:05 in the current year gives "至3/7-09:05", while midnight gives
			// "至3/7".
			if (hour != 0 || minute != 0)
			{
				builder.append('-').append(String.format(Locale.getDefault(), "%02d", hour)).append(':').append(String.format(Locale.getDefault(), "%02d", minute));
			}
			time = builder.toString();
		}
		return time;
	}
	
	/**
	 * 判断物品是否在一天之内即将过期
	 * 
	 * @return true 如果在即将过期；否则，即将不过期
	 */
	public boolean isWithIn24Hours()
	{
		if (mDelTime != 0)
		{
			long serverTimeInMillis = mServerTime / 1000;
			long delTImeInMillis = mDelTime / 1000;
			// Both values are divided by 1000 and their difference is compared with 86400000; a
			// deadline that has already passed gives a negative difference and so also returns
			// true.
			return (delTImeInMillis - serverTimeInMillis) < _24_HOUR_IN_MILLIS;
		}
		return false;
	}
	
	/**
	 * 判断是否已经过期
	 * 
	 * @return 是否已经过期
	 */
	public boolean hasExpire()
	{
		// Compares the raw values. With no deadline (0) the result is false, and after
		// unparcelling the -1 server time makes it false for any non-negative deadline.
		return mDelTime != 0 && mServerTime > mDelTime;
	}
	
	/**
	 * 设置服务器的时间
	 * 
	 * @param time
	 *            时间
	 */
	public void setServerTime(long time)
	{
		mServerTime = time;
	}
	
	/**
	 * 返回服务器的时间
	 * 
	 * @return 服务器的时间
	 */
	public long getServerTime()
	{
		return mServerTime;
	}
	
	@Override
	public boolean isObjectValid()
	{
		// The type id must fall in one of the ItemType ranges between 10000 and 39999; a type such
		// as 10 makes valueToType return null, so the item is invalid.
		return mItemId > -1 && ItemType.valueToType(mItemTypeId) != null && mAmount >= 0 && //
				mDelTime >= 0 && mServerTime >= 0;
	}
	
	@Override
	public int compareTo(MyItems another)
	{
		// Higher ids sort first, so 9 comes before 5; equal ids compare as 0.
		return mItemId == another.mItemId ? 0 : (mItemId > another.mItemId ? -1 : 1);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * 写入顺序、类型一定要与构造方法一致
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(mItemId);
		dest.writeInt(mItemTypeId);
		dest.writeInt(mAmount);
		dest.writeLong(mDelTime);
	}
	
	/**
	 * 将按这个结构定义的json串中的每个正确的item域转换为MyItems对象，保存到List中并返回。
	 * {
	 *   "itemtype":"10",
	 *   "itemids":[//物品实例id
	 *   {
	 *     "itemid":"10012",
	 *     "amount":"1",//当前数量
	 *     "del_time":"1323129730"
	 *   }],
	 *   "servertime":"1323646442"
	 * } 
	 * 
	 * @param info 包含此类型的所有物品数据的json数据
	 * @return 保存此类型所有物品的List，如果结构有错，返回空List（必然无null值）。
	 */
	public static List<MyItems> Json2MyItem(JSONObject info)
	{
		List<MyItems> dataList = new ArrayList<>();
		if (info != null)
		{
			// JSON numbers and numeric strings are both accepted; a missing or unparsable type or
			// server time stops parsing and returns an empty list.
			int itemtype = info.optInt("itemtype", -1);
			if (itemtype != -1)
			{
				long servertime = info.optLong("servertime", -1);
				if (servertime != -1)
				{
					JSONArray items = info.optJSONArray("itemids");
					if (items != null)
					{
						int length = items.length();
						for (int i = 0; i < length; i++)
						{
							JSONObject item = null;
							try
							{
								item = items.getJSONObject(i);
							}
							catch (JSONException e)
							{
								// A malformed array element is logged and skipped, and later
								// elements are still parsed.
								e.printStackTrace();
							}
							if (item != null)
							{
								MyItems myItem = new MyItems();
								myItem.mItemTypeId = itemtype;
								myItem.mItemId = item.optLong("itemid", -1);
								myItem.mAmount = item.optInt("amount", -1);
								myItem.mDelTime = item.optLong("del_time", -1);
								myItem.mServerTime = servertime;
								// Items with missing fields keep their -1 defaults and fail
								// validation, so they are dropped rather than added.
								if (myItem.isObjectValid())
								{
									dataList.add(myItem);
								}
							}
						}
					}
				}
			}
		}
		return dataList;
	}
}
