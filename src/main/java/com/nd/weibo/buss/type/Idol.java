/*
 * One user entry of a follow list with fan and idol counts; the follow flag is stored as a boolean
 * but converted to and from integer codes.
 */
package com.nd.weibo.buss.type;

public class Idol implements BaseType
{

	public UserInfo user;
	public boolean is_following;
	public int fans;
	public int idols;
	public long id;
	public int change_type;
	public long ts;
	public long sinaUid;
	
	//add&del
	public static final int ADD = 1;
	public static final int DEL = 0;

	
	public Idol()
	{
	}
	
	/**   
	 * 设置当前用户与列表用户的关注情况
	 * 1为已经关注，其他值为未关注
	 */
	public void setIsFollowing(int is_following) 
	{
		if(is_following == 1)
			this.is_following = true;
		else
			this.is_following = false;
	}
	
	/**   
	 * 根据布尔类型返回：已经关注1否则2
	 */
	public int getIsFollowing() 
	{
		// False maps to 2, not 0, and setIsFollowing treats 2 as not following, so a round trip
		// keeps the flag.
		return is_following == true ? 1 : 2;
	}
	
	
	
	
}
