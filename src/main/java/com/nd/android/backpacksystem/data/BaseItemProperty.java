/*
 * Describes one item type (name, brief, validity period, icon URL, default and thank-you messages,
 * and an exclusivity flag) and lets it travel through an Android Parcel. The private Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so a field added to one
 * must be added at the same position in the other. isObjectValid checks that every field except
 * the flag has been filled. BackpackSystemData stores these objects keyed by getItemTypeId.
 */
package com.nd.android.backpacksystem.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.rj.common.interfaces.VerifyObject;
import android.text.TextUtils;

/**
 * 物品的具体属性<br>
 * 实现Parcelable接口<br>
 * 一定要重写{@code Parcelable.Creator<BaseItemProperty> }，写入和读出顺序、类型也要对应
 */
public class BaseItemProperty implements VerifyObject, Parcelable
{
	/**
	 * 物品的限制标志
	 */
	public static enum EXCLUSIVE_FLAG
	{
		/**
		 * 没有限制
		 */
		NORMAL(0), /**
		 * 不能赠送
		 */
		CAN_NOT_GIVE(1), /**
		 * 不能种植
		 */
		CAN_NOT_PLANT(2);

		/**
		 * This numeric code, not the enum ordinal, is what the Parcel carries.
		 */
		private int mValue;

		private EXCLUSIVE_FLAG(int v)
		{
			mValue = v;
		}

		/**
		 * 根据value的值，返回相应的枚举
		 * 
		 * @param v
		 *            value
		 * @return 相应的枚举，没有匹配时返回NORMAL
		 */
		public static EXCLUSIVE_FLAG value2Flag(int v)
		{
			EXCLUSIVE_FLAG[] flags = EXCLUSIVE_FLAG.values();
			for (EXCLUSIVE_FLAG flag : flags)
			{
				if (flag.mValue == v)
				{
					return flag;
				}
			}
			// Any unknown code falls back to NORMAL, so value2Flag(5) returns NORMAL and a bad
			// value never yields null.
			return NORMAL;
		}
	}

	/**
	 * 物品的id类型
	 */
	private long mItemTypeId = -1;

	/**
	 * 物品的名字
	 */
	private String mName;

	/**
	 * 物品的简单介绍
	 */
	private String mBrief;

	/**
	 * 物品的有效期
	 */
	private long mPeriodOfValidity = -1;

	/**
	 * 物品的图标的URL
	 */
	private String mIconUrl;

	/**
	 * 收到该类型物品后显示的默认信息
	 */
	private String mDefalutMsg;

	/**
	 * 收到该类型物品后显示的信息模板
	 */
	private String[] mThankMsg;

	/**
	 * 标志是否是可转赠物品或者可栽种物品
	 */
	private EXCLUSIVE_FLAG mExclusiveFlag = EXCLUSIVE_FLAG.NORMAL;

	/**
	 * 构造函数
	 */
	public BaseItemProperty()
	{
	}

	/**
	 * 重写,{@code Parcelable.Creator<BaseItemProperty> }，写入和读出顺序、类型也要对应
	 */
	public static final Creator<BaseItemProperty> CREATOR = new Creator<BaseItemProperty>()
	{
		@Override
		public BaseItemProperty createFromParcel(Parcel source)
		{
			return new BaseItemProperty(source);
		}

		@Override
		public BaseItemProperty[] newArray(int size)
		{
			return new BaseItemProperty[size];
		}
	};

	private BaseItemProperty(Parcel src)
	{
		mItemTypeId = src.readLong();
		mName = src.readString();
		mBrief = src.readString();
		mPeriodOfValidity = src.readLong();
		mIconUrl = src.readString();
		mDefalutMsg = src.readString();
		// The count written ahead of the array tells the reader whether an array follows; a null
		// or empty array is sent as 0 and comes back as null.
		int length = src.readInt();
		if (length > 0)
		{
			mThankMsg = new String[length];
			src.readStringArray(mThankMsg);
		}
		mExclusiveFlag = EXCLUSIVE_FLAG.value2Flag(src.readInt());
	}

	/**
	 * 设置物品类型id
	 * 
	 * @param itemTypeId
	 *            物品类型id
	 */
	public void setItemTypeId(long itemTypeId)
	{
		mItemTypeId = itemTypeId;
	}

	/**
	 * 返回{@code mItemTypeId}的值
	 * 
	 * @return mItemTypeId 物品类型id
	 */
	public long getItemTypeId()
	{
		return mItemTypeId;
	}

	/**
	 * 设置物品的名字
	 * 
	 * @param name
	 *            物品的名字
	 */
	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * 返回物品的显示名称
	 * 
	 * @return 物品的显示名称
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * 设置物品的简单介绍
	 * 
	 * @param brief
	 *            物品的简单介绍
	 */
	public void setBrief(String brief)
	{
		mBrief = brief;
	}

	/**
	 * 返回物品的简单介绍
	 * 
	 * @return 物品的简单介绍
	 */
	public String getBrief()
	{
		return mBrief;
	}

	/**
	 * 设置物品的有效期（持续时间）
	 * 
	 * @param periodOfValidity
	 *            有效期（持续时间）
	 */
	public void setPeriodOfValidity(long periodOfValidity)
	{
		mPeriodOfValidity = periodOfValidity;
	}

	/**
	 * 返回物品的有效期（持续时间）
	 * 
	 * @return 物品的有效期（持续时间）
	 */
	public long getPeriodOfValidity()
	{
		return mPeriodOfValidity;
	}

	/**
	 * 设置物品的图片的URL
	 * 
	 * @param iconUrl
	 *            物品的图片的URL
	 */
	public void setIconUrl(String iconUrl)
	{
		mIconUrl = iconUrl;
	}

	/**
	 * 返回物品图标的路径
	 * 
	 * @return 物品图标的路径
	 */
	public String getIconUrl()
	{
		// Every "ICONSIZE" in the stored URL becomes "1". mIconUrl must be set first, since
		// calling replace on null throws NullPointerException.
		return mIconUrl.replace("ICONSIZE", String.valueOf(1));
	}

	/**
	 * 设置收到该类型物品后，显示的默认信息
	 * 
	 * @param defalutMsg
	 *            默认信息
	 */
	public void setDefalutMsg(String defalutMsg)
	{
		mDefalutMsg = defalutMsg;
	}

	/**
	 * 返回收到该类型物品后，显示的默认信息
	 * 
	 * @return 默认信息
	 */
	public String getDefalutMsg()
	{
		return mDefalutMsg;
	}

	/**
	 * 设置收到该类型物品后，显示的信息模板
	 * 
	 * @param thankMsg
	 *            信息模板
	 */
	public void setThankMsg(String[] thankMsg)
	{
		mThankMsg = thankMsg;
	}

	/**
	 * 返回收到该类型物品后，显示的信息模板
	 * 
	 * @return thankMsg 信息模板
	 */
	public String[] getThankMsg()
	{
		return mThankMsg;
	}

	@Override
	public int describeContents()
	{
		// There are no special contents such as file descriptors, so this returns 0.
		return 0;
	}

	/**
	 * 写入顺序、类型一定要与构造方法一致
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(mItemTypeId);
		dest.writeString(mName);
		dest.writeString(mBrief);
		dest.writeLong(mPeriodOfValidity);
		dest.writeString(mIconUrl);
		dest.writeString(mDefalutMsg);
		// Writing the count first lets the reader skip the array when it is 0; this must stay in
		// step with the read in the Parcel constructor.
		int length = mThankMsg == null ? 0 : mThankMsg.length;
		dest.writeInt(length);
		if (length > 0)
		{
			dest.writeStringArray(mThankMsg);
		}
		// The flag goes last as its numeric code, matching the final readInt and value2Flag in the
		// constructor.
		dest.writeInt(mExclusiveFlag.mValue);
	}

	/**
	 * 判断所有成员变量是否已经初始化
	 * 
	 * @return 是否已经全部初始化
	 */
	@Override
	public boolean isObjectValid()
	{
		// The -1 defaults for type id and validity period make a fresh object fail this check; the
		// exclusivity flag is not checked because it defaults to NORMAL.
		return mItemTypeId > -1 && !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mBrief) && mPeriodOfValidity > -1 && !TextUtils.isEmpty(mIconUrl) && //
				!TextUtils.isEmpty(mDefalutMsg) && mThankMsg != null && mThankMsg.length != 0;
	}

	/**
	 * 设置物品属性
	 * 
	 * @param flag
	 *            {@code EXCLUSIVE_FLAG}
	 */
	public void setExclusiveFlag(EXCLUSIVE_FLAG flag)
	{
		mExclusiveFlag = flag;
	}

	/**
	 * 返回物品属性
	 * 
	 * @return 物品属性
	 */
	public EXCLUSIVE_FLAG getExclusiveFlag()
	{
		return mExclusiveFlag;
	}
}
