/*
 * Mutable record of a Sina friend group with id, name, mode, visibility, counts, description,
 * image URL, creation time and owner. The constructor sets the strings to empty and the counts to
 * 0, so a read before any setter gets no null string; mId and mUser keep Java defaults.
 * setCreateString stores the raw date text and derives the numeric mCreateAt from it.
 */
package com.nd.weibo.buss.type;

import com.nd.weibo.buss.sina.Utils;

public class SinaGroup implements BaseType {
	public String mIdString;  
	public long mId;
	public String mName;
	public String mMode;
	public int mVisible;
	public int mLikeCount;

	public int mMemberCount; //初始化为0，从groups/show中得到。userinfo中没有此数据
	public String mDescription;
	public String mProfileImgUrl;
	public String mCreateAtString;
	public long  mCreateAt;

	public UserInfo mUser;
	
	
	public SinaGroup()
	{
		mIdString="";
		mName="";
		mMode="";	
	    mVisible=0;
	    mLikeCount=0;
	    mMemberCount=0;
	    mDescription="";
	    mProfileImgUrl="";
	    mCreateAtString="";
	    mCreateAt=0;
	}

	public void setId(long id)
	{
		mId=id;
	}
	
	public void setIdString(String id)
	{
		mIdString=id;
	}
	
	public void setName(String name)
	{
		mName=name;
	}
	
	public void setMode(String mode)
	{
		mMode=mode;
	}
	
	public void setVisible(int visible)
	{
		mVisible=visible;
	}
	
	public void setLikeCount(int likecount)
	{
		mLikeCount=likecount;
	}
	
	public void setMemberCount(int membercount)
	{
		mMemberCount=membercount;
	}
	
	public void setDescription(String description)
	{
		mDescription=description;
	}
	
	public void setProfileImgUrl(String url)
	{
		mProfileImgUrl=url;
	}
	
	public void setCreateString(String createstring)
	{
		mCreateAtString=createstring;
		// Parses with a weekday, month, day, time, zone, year pattern through Utils.sinaDate2Long,
		// which decides the result for text that doesn't match; among the setters only this one
		// updates mCreateAt.
		mCreateAt=Utils.sinaDate2Long(mCreateAtString, "EEE MMM dd HH:mm:ss z yyyy");
	}
	
	public void setUser(UserInfo user)
	{
		mUser=user;
	}
	
	
}
