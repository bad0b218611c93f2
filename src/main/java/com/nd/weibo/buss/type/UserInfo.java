/*
 * Carries a user's basic profile as public fields: id, avatar, nickname, gender code and built-in
 * avatar number.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

/**
 * 用户基本信息类
 */
public class UserInfo implements BaseType, Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 用户信息
	 */
	public long uid;					//用户id
	public String avatar;        		//用户头像
	public String nickname;     		//用户昵称
	public int gender;         			//性别
	public int sysAvatarID;				//系统默认头像ID
}
