/*
 * Pairs a recommended user with an int flag marking common friends.
 */
package com.nd.weibo.buss.type.recommend;

import com.nd.weibo.buss.type.BaseType;
import com.nd.weibo.buss.type.UserInfo;

public class RecommendInfo implements BaseType {
	
	public UserInfo userInfo; 
	
	public int commonFriend; /** 是否有共同好友*/ 
}
