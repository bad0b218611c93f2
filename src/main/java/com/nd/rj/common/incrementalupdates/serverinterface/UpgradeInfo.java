/*
 * Holds the outcome of a version check: newest version code, name and notes, beta and force flags,
 * a required full package and an optional incremental package. Package infos are copied on set and
 * on get, so neither a setter's argument nor a getter's result shares an object with the stored
 * fields. isObjectValid decides whether the check counts as a success, while hasIncrementalInfo
 * decides whether the incremental package is downloaded. The Parcelable members write and read the
 * fields in one fixed order, packages included, so the object can be passed between Android
 * components.
 */
package com.nd.rj.common.incrementalupdates.serverinterface;

import com.nd.rj.common.interfaces.VerifyObject;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 软件更新的信息
 */
public class UpgradeInfo implements VerifyObject, Parcelable
{
	private int mNewestVersionCode;				// 最新可更新版本码
	private String mNewestVersionName;			// 最新可更新版本名称
	private String mNewestVersionHistory;		// 最新可更新版本变更历史
	/**
	 * Beta defaults to true until setBetaFlag is called, and a copy from null keeps that default.
	 */
	private boolean mIsBeta = true;				// 是否为内测版
	private boolean mIsForce = false;			// 是否强制更新
	
	private PackageInfo mFullPackageInfo;		// 完整升级包信息
	private PackageInfo mIncrementalPackageInfo;// 增量包信息，可能为空
	
	
	/**
	 * 构造方法
	 */
	public UpgradeInfo()
	{

	}
	
	/**
	 * copy 构造方法
	 * @param original 被copy的来源对象
	 */
	public UpgradeInfo(UpgradeInfo original)
	{
		// A null original leaves every field at its default, which fails isObjectValid because the
		// version code is 0.
		if(original != null)
		{
			mNewestVersionCode = original.getNewestVersionCode();
			mNewestVersionName = original.getNewestVersionName();
			mNewestVersionHistory = original.getNewestVersionHistory();
			mIsBeta = original.isBeta();
			mIsForce = original.isForce();
			
			// The getters already return fresh copies, so the new object never shares PackageInfo
			// instances with the original; null packages stay null.
			mFullPackageInfo = original.getFullPackageInfo();
			mIncrementalPackageInfo = original.getIncrementalPackageInfo();
		}
	}
	
	public void setNewestVersionCode(int versionCode)
	{
		mNewestVersionCode = versionCode;
	}
	
	public int getNewestVersionCode()
	{
		return mNewestVersionCode;
	}
	
	public void setNewestVersionName(String versionName)
	{
		mNewestVersionName = versionName;
	}
	
	public String getNewestVersionName()
	{
		return mNewestVersionName;
	}
	
	public void setNewestVersionHistory(String versionHistory)
	{
		mNewestVersionHistory = versionHistory;
	}
	
	public String getNewestVersionHistory()
	{
		return mNewestVersionHistory;
	}
	
	public void setBetaFlag(boolean isBeta)
	{
		mIsBeta = isBeta;
	}
	
	public boolean isBeta()
	{
		return mIsBeta;
	}
	
	public void setForceFlag(boolean isForce)
	{
		mIsForce = isForce;
	}
	
	public boolean isForce()
	{
		return mIsForce;
	}
	
	/**
	 * 设置完整包信息
	 * @param fullPackageInfo 外部传来的完整包信息，需要copy这个对象中的信息到内部
	 */
	public void setFullPackageInfo(PackageInfo fullPackageInfo)
	{
		// Passing null stores an empty PackageInfo rather than null, and that empty object fails
		// isObjectValid.
		mFullPackageInfo = new PackageInfo(fullPackageInfo);
	}
	
	/**
	 * 获取完整包信息
	 * @return 返回内部保存的完整包信息
	 */
	public PackageInfo getFullPackageInfo()
	{
		return getPackageInfo(mFullPackageInfo);
	}
	
	/**
	 * 设置增量包信息
	 * @param incrementalPackageInfo 外部传来的增量包信息，需要copy这个对象中的信息到内部
	 */
	public void setIncrementalPackageInfo(PackageInfo incrementalPackageInfo)
	{
		// As with the full package, a null argument stores an empty PackageInfo; an incremental
		// package that was never set stays null and is allowed, but one set to null makes the
		// whole object invalid.
		mIncrementalPackageInfo = new PackageInfo(incrementalPackageInfo);
	}
	
	/**
	 * 获取增量包信息
	 * @return 返回内部保存的增量包信息
	 */
	public PackageInfo getIncrementalPackageInfo()
	{
		return getPackageInfo(mIncrementalPackageInfo);
	}
	
	/**
	 * 获取包信息
	 * @param packageInfo 外部传入的包信息对象
	 * @return 根据外部传入的包信息对象，返回一个新的对象给外部
	 */
	private PackageInfo getPackageInfo(PackageInfo packageInfo)
	{
		if(packageInfo == null)
			return null;
		else
			return new PackageInfo(packageInfo);
	}
	
	/**
	 * 判断当前是否有增量更新信息
	 * @return true为有增量信息，false为无增量信息
	 */
	public boolean hasIncrementalInfo()
	{
		// Unlike isObjectValid, this needs a non-null and valid incremental package, so a missing
		// one means the full package is downloaded.
		return (mIncrementalPackageInfo != null) && mIncrementalPackageInfo.isObjectValid();
	}

	@Override
	public boolean isObjectValid()
	{
		// For example, version code 0, empty notes, or a full package with size 0 each make the
		// object invalid; the incremental package may only be absent or valid.
		return (mNewestVersionCode >= 1) && 
			   !TextUtils.isEmpty(mNewestVersionName) && 
			   !TextUtils.isEmpty(mNewestVersionHistory) &&
			   (mFullPackageInfo != null && mFullPackageInfo.isObjectValid()) && 
			   ( (mIncrementalPackageInfo == null) || mIncrementalPackageInfo.isObjectValid() );
	}
	
//============================================ 实现Parcelable的interface ====================================================
    public static final Parcelable.Creator<UpgradeInfo> CREATOR = new Parcelable.Creator<UpgradeInfo>()
    {
        @Override
        public UpgradeInfo createFromParcel(Parcel in)
        {
            return new UpgradeInfo(in);
        }

        @Override
        public UpgradeInfo[] newArray(int size)
        {
            return new UpgradeInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Fields are written in the same order the Parcel constructor reads them; the booleans go
        // as one byte each, 1 or 0.
        dest.writeInt(mNewestVersionCode);
        dest.writeString(mNewestVersionName);
        dest.writeString(mNewestVersionHistory);
        dest.writeByte((byte) (mIsBeta ? 1 : 0));
        dest.writeByte((byte) (mIsForce ? 1 : 0));
        
        // writeParcelable also accepts null packages, which readParcelable returns as null.
        dest.writeParcelable(mFullPackageInfo, flags);
        dest.writeParcelable(mIncrementalPackageInfo, flags);
    }
    
    private UpgradeInfo(Parcel in)
    {
    	mNewestVersionCode    = in.readInt();
    	mNewestVersionName    = in.readString();
    	mNewestVersionHistory = in.readString();
    	mIsBeta = (in.readByte() != 0);
    	mIsForce = (in.readByte() != 0);
    	
    	// PackageInfo's class loader lets the Parcel find PackageInfo.CREATOR when rebuilding the
    	// nested packages.
    	mFullPackageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    	mIncrementalPackageInfo = in.readParcelable(PackageInfo.class.getClassLoader());
    }
//==========================================================================================================================

}
