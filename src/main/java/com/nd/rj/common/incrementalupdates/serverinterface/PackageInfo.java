/*
 * Describes one downloadable package by its URL, md5 and size in bytes. The copy constructor is
 * used by the upgrade info to keep private copies, and the Parcelable members write and read the
 * three fields in a fixed order so the object can pass through an Android Parcel.
 */
package com.nd.rj.common.incrementalupdates.serverinterface;

import com.nd.rj.common.interfaces.VerifyObject;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 升级信息中的升级包信息
 */
public class PackageInfo implements VerifyObject, Parcelable
{
	private String mPackageUrl;			// 升级包url
	private String mPackageMd5;			// 升级包md5
	private int mPackageSize;			// 升级包大小
	
	/**
	 * 构造函数
	 */
	public PackageInfo()
	{
		
	}
	
	/**
	 * copy构造函数
	 * @param original 被copy的来源对象
	 */
	public PackageInfo(PackageInfo original)
	{
		// A null original leaves the URL and md5 null and the size 0, which makes the copy fail
		// isObjectValid.
		if(original != null)
		{
			mPackageUrl = original.getPackageUrl();
			mPackageMd5 = original.getPackageMd5();
			mPackageSize = original.getPackageSize(); 
		}
	}
	
	public void setPackageUrl(String packageUrl)
	{
		mPackageUrl = packageUrl;
	}
	
	public String getPackageUrl()
	{
		return mPackageUrl;
	}
	
	public void setPackageMd5(String packageMd5)
	{
		mPackageMd5 = packageMd5;
	}
	
	public String getPackageMd5()
	{
		return mPackageMd5;
	}
	
	public void setPackageSize(int packageSize)
	{
		mPackageSize = packageSize;
	}
	
	public int getPackageSize()
	{
		return mPackageSize;
	}

	@Override
	public boolean isObjectValid()
	{
		// A size of 0 or below is invalid, so a package reported with size 0 is rejected.
		return (!TextUtils.isEmpty(mPackageUrl) && !TextUtils.isEmpty(mPackageMd5) && (mPackageSize >= 1));
	}
	
//============================================ 实现Parcelable的interface ====================================================
    public static final Parcelable.Creator<PackageInfo> CREATOR = new Parcelable.Creator<PackageInfo>()
    {
        @Override
        public PackageInfo createFromParcel(Parcel in)
        {
            return new PackageInfo(in);
        }

        @Override
        public PackageInfo[] newArray(int size)
        {
            return new PackageInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order URL, md5, size must match the read order in the Parcel constructor.
        dest.writeString(mPackageUrl);
        dest.writeString(mPackageMd5);
        dest.writeInt(mPackageSize);
    }
    
    private PackageInfo(Parcel in)
    {
    	mPackageUrl = in.readString();
    	mPackageMd5 = in.readString();
    	mPackageSize = in.readInt();
    }
//==========================================================================================================================    
}
