/*
 * Holds the counts and latest-post summary for a user's page, plus whether the current user
 * follows them.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

public class UserPageInfo implements BaseType, Serializable{
	private static final long serialVersionUID = -6039636992522135663L;

	public long uid;
	public int fans;        //粉丝数
	public int idols;       //关注数
	public int topics;      //微博数
	public boolean is_following; //是否已关注
	public String nickName; //用户昵称
	public long weibo_uid;  //用户对应的微博id
	public long latest_tid; //最新微博id
	public String latest_topic; //最新微博内容
	
	public void setFollowing(int isFollowing){
		// Only 1 counts as following. 0, 2 or any other value sets is_following to false.
		if(isFollowing == 1){
			is_following = true;
		}else{
			is_following = false;
		}
	}
}
