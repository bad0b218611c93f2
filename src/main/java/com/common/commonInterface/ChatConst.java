/*
 * Plain int codes for avatar kinds and chat session kinds; the session kinds run from 0, a person
 * chat, to 4, a class chat.
 */
package com.common.commonInterface;

public class ChatConst {

	//系统头像
	public static final int AVATA_SYSTEM=0;
	//肖像头像
	public static final int AVATA_PORTRAIT=0;
	//自定义头像
	public static final int AVATA_HEAD=1;
	
	//个人会话
	public static final int CHAT_TYPE_PERSON = 0;
	//普通群会话
	public static final int CHAT_TYPE_NORMAL_GROUP = 1;
	//讨论组会话
	public static final int CHAT_TYPE_DISCUSSION = 2;
	//部门会话
	public static final int CHAT_TYPE_DEPARTMENT = 3;
	//班级会话
	public static final int CHAT_TYPE_CLASS = 4;
	
	
}
