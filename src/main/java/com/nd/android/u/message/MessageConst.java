/*
 * Groups the integer and string codes that message entities compare their fields against, each set
 * in its own nested class. AbstractImsMessage stores a MessageContentType in messageContentType
 * and a MessageState in extraflag. It branches on them to choose how to send, upload, size or open
 * a message. Values are matched by equality, so gaps in the numbering carry no meaning. Some
 * values are shared across classes, such as the old audio and file codes.
 */
package com.nd.android.u.message;

public class MessageConst {
	/**
	 *下层发送给应用的一些特殊消息
	 */
	public static class LocalMessageType {
		public static final int PERSON = 0; //个人消息
		public static final int GROUP = 1;  //分组消息
		public static final int SYSTEM = 2; //系统消息
		public static final int APP = 3;    //app消息（三个应用就是IMS之外的应用）
		public static final int PUBLIC_NUMBER =5;
	}
	
	public static class GroupMessageContentType{

		public static final int CHAT = 0;
		public static final int AUDIO = 1;
		
		public static final int FILE = 4;
	}
	
	
	public static class FileMessageType{
		public static final int FILE = 2;
		public static final int AUDIO = 3;
	}
	/**
	 * 群类型
	 *
	 */
	public static class GroupType {
		/**
		 * NORMAL, DEPARTMENT, UNIT, CLASS and DISCUSSION all hold 0, so a group type of 0 matches
		 * every one of them; PUBLIC_NUMBER at 40 is the one distinct value.
		 */
		public static final int NORMAL = 0;
		public static final int DEPARTMENT = 0;
		public static final int UNIT = 0;
		public static final int CLASS = 0;
		public static final int DISCUSSION = 0;
		public static final int PUBLIC_NUMBER = 40;
	}
	
	public static class ServerMessageType {
		public static final int MSG_A2A                                         = 0;   
		public static final int MSG_AUTH_ACCEPTED                               = 1;
		public static final int MSG_AUTH_REJECTED                               = 3;
		public static final int MSG_ADDED                               = 4;
		public static final int MSG_AUTH_REQUEST                                = 65;
		public static final int MSG_APP_JSON                                    = 100;
		public static final int MSG_APP_XML                                     = 101;
                public static final int MSG_200                                       = 200;
		/**
		 * MSG_AUDIO and MSG_FILE share their values with MessageContentType.OLD_AUDIO and
		 * OLD_FILE, which AbstractImsMessage.resetContentType rewrites to AUDIO and FILE.
		 */
		public static final int MSG_AUDIO								   		= 20480;
		public static final int MSG_FILE								   		= 20481;
		public static final int MSG_A2A_INPUT                                         = 193;
		public static final int MSG_A2A_AUTO_REPLY                                         = 195;
		public static final int MSG_A2A_SHAKE_WINDOW                                       = 196;
		public static final int MSG_SEND_PICTURE_RESULT                                             = 197;
		public static final int MSG_VIDEO=564;
		
		//群系统消息
		public static final int GROUP_SYSMSG_FIRST = 10000;
		public static final int GROUP_SYSMSG_LAST = 10010;
		public static final int GROUP_SYSMSG_TYPE_GROUP_DISMISSED = 10001;	//群解散
		public static final int GROUP_SYSMSG_TYPE_GROUP_TRANSFERED = 10002;	//群主转让
		public static final int GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED = 10003;//群信息修改
		public static final int GROUP_SYSMSG_TYPE_USER_QUIT = 10004;		//群成员退群
		public static final int GROUP_SYSMSG_TYPE_USER_ADDED = 10005;		//群成员拉人
		public static final int GROUP_SYSMSG_TYPE_USER_REMOVED = 10006;		//群成员剔人
		public static final int GROUP_SYSMSG_TYPE_TO_APPROVE = 10007;		//群成员申请入群，需要审核
		public static final int GROUP_SYSMSG_TYPE_APPROVED = 10008;	//群主同意后，被群主添加的回调消息
		public static final int GROUP_SYSMSG_TYPE_AUTHORITY_ROLE_UPDATED = 10009; //群主改变管理员角色
	}
	/**
	 * actType
	 *
	 */
	public static class MessageActType {
		public static final int NOACKGROUPMSGTPYE   = -6;   //不需确认的分组消息类型,包括APP消息
		public static final int ACKOUTGROUPMSGTPYE  = -5;   //需要确认的组外消息类型
		public static final int ACKSYSGROUPMSGTPYE   = -4;  //需要确认的组系统消息类型
		public static final int ACKAPPMSGTPYE        = -3;  //需要确认的APP消息
		public static final int ACKOFFLINEMSGTPYE    = -2;  //需要确认的点对点的离线消息
		public static final int ACKPRIVMSGTYPE       = -7;  //需要确认的点对点的消息
		public static final int MYCONTACTNOACKTPTY   =-8;
	}
	
	/**
	 *  本地消息类型
	 *
	 */
	public static class MessageContentType {
		/**
		 * Stored in AbstractImsMessage.messageContentType; sendMessageWithExtraflag sends TEXT
		 * directly, and every other type goes through doUpload first.
		 */
		public static final int TEXT = 0;
		public static final int PSP_TEXT = 1;
		public static final int PICTURE = 2;
		public static final int AUDIO = 3;
		public static final int VIDEO = 4;
		public static final int COMPLEX = 5;
		public static final int EVENT = 6;
		public static final int MULTI_MEDIA = 7;  //富文本
		public static final int MODIFY = 8;
		/**
		 * FLOWER_AUDIO finds its cached file by url alone, while AUDIO appends generateId to the
		 * url; see AbstractImsMessage.getDefaultDownloadFile.
		 */
		public static final int FLOWER_AUDIO = 88;
		public static final int MULTI_PICTURE = 81;
		public static final int FILE = 80;
		public static final int OLD_AUDIO = 20480;
		public static final int OLD_FILE = 20481;
	}

	/**
	 * 蓝色提示，灰色提示类型
	 *
	 */
	public static class MessageCommonState{
		public static final int UNDO = 0;
		public static final int DONE = 1;
	}

	/**
	 * Held in AbstractImsMessage.extraflag, whose default of -1 equals RECEIVED. getFileSize
	 * treats SENDING, SEND_SUCCESS, SEND_FAIL, UPLOADING and UPLOAD_FAIL as outgoing states and
	 * reports the local file size for them; every other state reports totalSize. The codes are not
	 * contiguous.
	 */
	public static class MessageState{
		public static final int SEND_SUCCESS = 0;
		public static final int SENDING =1;
		public static final int SEND_FAIL = 2;
		/**
		 * resend sends again directly only when extraflag is SEND_FAIL; UPLOAD_FAIL and any other
		 * state lead to a fresh doUpload.
		 */
		public static final int UPLOADING = 3;
		public static final int UPLOAD_FAIL = 4;
		public static final int DOWNLOADING = 6;
		public static final int DOWNLOAD_SUCCESS = 7;
		public static final int DOWNLOAD_FAIL = 8;
		public static final int PROGRESSED = 9;
		public static final int DELETED = 10;
		public static final int DELETEDALL = 11;
		public static final int UNSUB_PSP = 18;
		public static final int INIT_PSP = 19;
		public static final int PLAYING = 16;
		public static final int GIF_DECODE_SUCCESS = 15;
		public static final int SUB_PSP = 17;
		public static final int RECEIVED = -1;
	}

	public static class DbOperationType {
		public static final int OP_INSERT = 0;
		public static final int OP_UPDATE = 1;
	}
	
	public static class ValidAppId {
		public static final String CODE_JM = "1301";
		public static final int APP_JM = 35;
	}
}
