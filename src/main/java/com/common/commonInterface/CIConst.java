/*
 * Holds the integer codes of the common interface: result codes, module IDs and the request IDs of
 * each module. Result codes are zero for success and negative otherwise, so they never overlap the
 * positive request IDs. Module IDs run from 1 to 12, each used once, and every request ID divided
 * by 10000 gives its module's ID, as with 20001 for CHAT_MODELID 2 or 102001 for MARKET_MODELID
 * 10. The value decides the block, not where it is declared: 90006 and 81001 sit among the HRSR
 * constants yet divide to 9 (MAIN) and 8 (TASK). All fields are static final ints, which Java
 * inlines into the code that reads them, so changing a value means recompiling every user.
 */
package com.common.commonInterface;

/**
 * Only static final int fields are declared, so no instance is needed; each value is read as
 * CIConst.NAME.
 */
public class CIConst {
	/**
	 * Zero is the one success value; every other result code below is negative, so a caller can
	 * test against 0 alone.
	 */
	public static final int COM_RET_OK=0;//处理结果正常
	public static final int COM_RET_PARA_ERROR=-1;//传入参数错误
	public static final int COM_RET_ERROR=-2;//处理结果错误
	/**
	 * Negative like the codes above, so it can never be mistaken for a positive request ID.
	 */
	public static final int COM_RET_NO_NETWORK=-3;
	public static final int COM_RET_IMS_OFFLINE=-4;
	/**
	 * The -1000 block is kept apart from the -1 to -4 results; -1000 and -1001 both concern
	 * resolving the requested module or ID.
	 */
	public static final int COM_RET_NO_MODEL_REGISTER=-1000;//请求的模块缺失
	public static final int COM_RET_NO_ID_DIFINE=-1001;//请求的模块ID没有被定义
	
	//IM模块
	public static final int CHAT_MODELID=2;
	//权限逻辑绑定好友
	public static final int CHAT_ACCEPT_TASK_20001=20001;
	/**
	 * Chat request IDs start at 20001 and keep CHAT_MODELID as the ten-thousands digit: 20002 /
	 * 10000 = 2.
	 */
	public static final int CHAT_FINISH_TASK_20002=20002;
	//拉取群
	public static final int CHAT_GROUP_TRANSFER_20003=20003;
	/**
	 * Each group request is a distinct int; no other constant in the class reuses 20004, 20005 or
	 * 20006.
	 */
	public static final int CHAT_GROUP_REQUEST_JOIN_20004=20004;
	public static final int CHAT_GROUP_DELETE_HISTORY_20005=20005;
	public static final int CHAT_GROUP_ADD_MEMBER_20006=20006;
	//删除群成员
	public static final int CHAT_GROUP_DELETE_MEMBER_20007=20007;
	//退群
	public static final int CHAT_GROUP_QUIT_20008=20008;
	//解散群
	public static final int CHAT_GROUP_DISMISS_20009=20009;
	//groutInfo 整形转化
	public static final int CHAT_GROUP_LOGIN_20010=20010;
	//获取所有组信息
	public static final int CHAT_GROUP_LOGIN_ALL_20011=20011;
	/**
	 * From here to 20018 the constants carry no comment of their own; the suffix of each name
	 * repeats its value.
	 */
	public static final int CHAT_GROUP_LOGOUT_FIX_20012=20012;
	public static final int CHAT_GROUP_MODIFY_PERMISSION_20013=20013;
	public static final int CHAT_GROUP_MODIFY_INTRODUCE_20014=20014;
	public static final int CHAT_GROUP_MODIFY_NOTICE_20015=20015;
	/**
	 * The run goes from 20015 straight to 20017; 20016 is the only number from 20001 to 20018 with
	 * no constant.
	 */
	public static final int CHAT_GROUP_MASK_TO_RECEIVE_20017=20017;
	public static final int CHAT_GROUP_REMOVE_FEEDBACK_KEY_20018=20018;
	//头像更换广播图片名称
	public static final int CHAT_CHANGE_IMAGE_20059=20059;
	//重新连接
	public static final int CHAT_RECONNECT_20061=20061;
	//添加好友
	public static final int CHAT_ADD_FRIEND_20062=20062;
	//imservice
	public static final int CHAT_IMS_START_SERVICE_20063=20063;
	//停止服务
	public static final int CHAT_IMS_STOP_SERVICE_20064=20064;
	//停止保活
	public static final int CHAT_IMS_STOP_KEEP_ALIVE_20065=20065;
	/**
	 * 发送消息已经到达给发送者（发送者的最近会话列表的时间需要更新）
	 */
	public static final int CHAT_ACK_MESSAGE_20066=20066;
	//发送生日提醒消息
	public static final int CHAT_SEND_BIRTHDAY_REMAIN_MESSAGE_20067=20067;
	//post到最近联系人列表
	public static final int CHAT_RECENTLY_LIST_20068=20068;
	//GIF更换图标
	public static final int CHAT_GIF_DECODE_FINISH_20069=20069;
	
	//清除未读应用消息
	public static final int CHAT_CLEAR_UNREAD_APP_MESSAGE_20070=20070;
	/**
	 * 20070 to 20075 continue the chat run, except the PSP getter below, which sits at 21073.
	 */
	public static final int CHAT_GET_UNREAD_APP_MESSAGE_20071=20071;
	public static final int CHAT_GET_PSP_VIEW_20072=20072;
	/**
	 * The only chat ID in the 21xxx range; 21073 / 10000 is still 2, inside the 20000-22999 range
	 * given further down.
	 */
	public static final int CHAT_GET_PSP_21073=21073;
	public static final int CHAT_PSP_SHOW_NEW_20074=20074;
	public static final int CHAT_PSP_HIDE_DEL_20075=20075;
	
	/**
	 * 20000-22999
	 */
	public static final int CHAT_GROUP_SHARE_22016=22016;

	/**
	 * 22060 lies inside the 20000-22999 range named in the comment above, like 22016.
	 */
	public static final int CHAT_TO_CHAT_ACTIVITY_22060=22060;
	/**
	 *29000-29999
	 */
	public static final int CHAT_INIT_29999=29999;
	
	
	//LSP模块
	public static final int ERP_MODELID=5;
	//权限逻辑绑定检查任务权限
	public static final int ERP_ALLOCATE_TASK_50001=50001;
	/**
	 * ERP request IDs use ERP_MODELID 5 as the leading digit: 50002 / 10000 = 5.
	 */
	public static final int ERP_ACCEPT_TASK_50002=50002;	
	//权限逻辑绑定完成任务
	public static final int ERP_FINISH_TASK_50003=50003;
	//我的任务查看详细
	public static final int ERP_VIEW_DETAIL_50004=50004;
	//积分兑换转接到领取积分页面
	public static final int ERP_GOTO_RECEIVEPOINTS_50005=50005;
	//获取个人的成长数据
	public static final int ERP_GET_GROWUPINFO_50006=50006;
	//转接到签到页面
	public static final int ERP_GOTO_SIGNIN_50007=50007;
	//转接到签退页面
	public static final int ERP_GOTO_SIGNOUT_50008=50008;
	

	//核心层模块
	public static final int NDCOMMON_MODELID=4;
	//tel不一致，保存tel
	public static final int NDCOMMON_SAVE_USERINFO_40001=40001;
	//获取上次登录的用户
	public static final int NDCOMMON_GET_LAST_LOGIN_USER_40002=40002;
	
	
	//相册模块
	public static final int ALBUM_MODELID=7;
	/**
	 * Album IDs split by the thousands digit: 70001 in 70xxx, 71001 in 71xxx, and 72001 and 72002
	 * in 72xxx; all of them divide by 10000 to 7.
	 */
	public static final int ALBUM_GET_IMAGE_DATA_71001=71001;
	public static final int ALBUM_ACTIVITY_TO_GROUPBROWSER_72001=72001;
	public static final int ALBUM_ACTIVITY_TO_PERBROWSER_72002=72002;
	/**
	 * Declared after the 71xxx and 72xxx IDs, though 70001 is the lowest album value; declaration
	 * order carries no meaning for the values.
	 */
	public static final int ALBUM_SHOW_SMALLIMAGE_70001=70001;

	
	//任务模块
	public static final int TASK_MODELID=8;
	/**
	 * 生日礼物界面
	 */
	public static final int TASK_TO_BIRGHTDAY_GIFT_80001=80001;
	/**
	 * 抽签主界面
	 */
	public static final int TASK_TO_LOT_MAIN_80002=80002;
	/**
	 *  待开奖奖项查询
	 */
	public static final int TASK_TO_RAFFLESSLIST_80003=80003;
	/**
	 * 已开奖奖项查询
	 */
	public static final int TASK_TO_RAFFLESSLIST_PUBLIC_80004=80004;
	
	/**
	 * 生日列表界面
	 */
	public static final int TASK_TO_BIRGHTDAY_80005=80005;
	/**
	 * 获取用户成长的经验值
	 */
	public static final int TASK_TO_RECEIVE_EXPERIENCE_80006=80006;

	/**
	 * 数据小部件
	 */
	public static final int TASK_TO_DATA_WIDGET_80007=80007;
	/**
	 * 前往用户成长的页面
	 */
	public static final int TASK_TO_MORE_EXPERIENCE_80008=80008;
	/**
	 * 获取抽奖点数
	 */
	public static final int TASK_GET_SCORE_DATA_80009=80009;
	/**
	 * HRSR模块
	 */
	public static final int HRSR_MODELID=6;
	//获取题目范围 
	public static final int HRSR_GET_TEST_SCEOPE_60001=60001;
	//转到鲜花任务
	public static final int MAIN_TO_FLOWER_TASK_90006=90006;
	
	//获取生日用户
	public static final int TASK_GET_BIRTH_USER_81001=81001;
	//获得祝福词Json
	public static final int TASK_POST_BLESS_GET_JSON_81002=81002;
	//获得抽奖记录
	public static final int TASK_GET_RAFFLES_RECORD_81003=81003;
	//获得抽奖消息
	public static final int TASK_GET_SCORE_INFO_81004=81004;

	//跳转到HR主界面
	public static final int HRSR_GOTO_HR_MAINFRAME_62001=62001;
	
	
	/**
	 * MAIN模块：
	 */
	public static final int MAIN_MODELID=9;
	//跳转登录
	public static final int MAIN_ACTIVITY_TO_LOGIN_92001=92001;
	//重新打开登陆
	public static final int MAIN_ACTIVITY_TO_MAIN_92002=92002;
	//跳转积分兑换界面
	public static final int MAIN_ACTIVITY_TO_RECEIVEPOINT_92003=92003;	
	//跳转建议与反馈
	public static final int MAIN_ACTIVITY_TO_SUGGEST_SUBITOPINION_92004=92004;
	//打开话题相关页面
	public static final int MAIN_ACTIVITY_TO_UPHASHTAGS_ACTIVITY_92005=92005;
	//打开上传微博页面
	public static final int MAIN_ACTIVITY_TO_UPTWEET_COMPOSE_ACTIVITY_92006=92006;
	//打开圈子
	public static final int MAIN_ACTIVITY_TO_PERSONCIRCLE_ACTIVITY_92007=92007;
	
	//转去打开他人个人信息
	public static final int MAIN_ACTIVITY_TO_OTHERCONTACTINFO_ACTIVITY_92008=92008;
	
	//转去打开好友推荐
	public static final int MAIN_ACTIVITY_TO_FRIENDRECOMMEND_ACTIVITY_92009=92009;
	//跳转至搜索联系人
	public static final int MAIN_ACTIVITY_TO_SEARCHFRIEND_ACTIVITY_92010=92010;
	//同步状态下的弱登录
	public static final int MAIN_GET_CURRENT_USER_91001=91001;
	//弱登录从意外状态获取到了SID
	public static final int MAIN_ON_GET_RELOGINSID_91002=91002;
	//无SID直接提交openIM
	public static final int MAIN_IMS_NO_SID_LOGIN_91003=91003;
	//从弱登录转入的登录
	public static final int MAIN_DO_USERLOGIN_91004=91004;
	
	//触发测试界面
	public static final int MAIN_ACTIVITY_TO_TESTING_92101=92101;
	
	
	//获取首页业务模块的信息
	public static final int MAIN_GET_CURR_USER_BUSINESS_INFO_90005=90005;
	//记录应用管理是否已经获取
	public static final int MAIN_HAS_SHOW_UPDATE_90003=90003;
	//显示应用图片
	public static final int MAIN_SHOW_APP_IMAGE_90002=90002;
	//初始化ERP模块
	public static final int MAIN_INIT_ERP_90004=90004;
	//从首页获取跳转类
	public static final int MAIN_GET_APPITEM_JUMP_CLASS_90007=90007;	
	
	
	/**
	 * 联系人模块：
	 */
	public static final int CONTACT_MODELID=1;
	//获取常用联系人信息
	public static final int CONTACT_GET_USERNAME_10006=10006;
	//获取用户个性签名
	public static final int CONTACT_GET_USERSIGNATURE_10007=10007;
	//获取用户备注
	public static final int CONTACT_GET_USERCOMMENT_10008=10008;
	//查询群组是否存在
	public static final int CONTACT_CHECK_GROUP_EXIST_10009=10009;
	//更新数据库中的用户信息
	public static final int CONTACT_UPDATE_USERINFO_IN_DATABASE_10010=10010;
	//按关键字搜索联系人
	public static final int CONTACT_SEARCH_CONTACT_BY_KEY_10011=10011;
	//按关键字搜索用户列表
	public static final int CONTACT_SEARCH_USERLIST_BY_KEY_10012=10012;
	//清空标签绑定用户列表
	public static final int CONTACT_CLEAR_BINDUSER_LIST_10101=10101;
	//获取标签绑定用户
	public static final int CONTACT_GET_BINDUSER_10024=10024;
	//跳转至标签详细信息页
	public static final int CONTACT_TO_TAGDETAILACTIVITY_10102=10102;
	//跳转至黑名单
	public static final int CONTACT_TO_BLACKLISTACTIVITY_10103=10103;
	//查询用户是否存在于黑名元素
	public static final int CONTACT_IS_IN_BLACKLIST_10104=10104;
	//跳转至悄悄关注人动态页
	public static final int CONTACT_TO_HIDDENLOVEMANAGE_10105=10105;
	//跳转至	顶人榜页顶人榜页
	public static final int CONTACT_TO_TOPRANKACTIVITY_10106=10106;
	//获取上百个用户名
	public static final int CONTACT_GET_HUNDRED_USERNAMES_10107=10107;
	//获取本地黑名单列表
	public static final int CONTACT_GET_LOCAL_BLACKLIST_10108=10108;
	//根据uid获取用户人信息 
	public static final int CONTACT_GET_OAPUSER_FROM_LOCAL_10001=10001;
	//获取系统头像id
	public static final int CONTACT_GET_SYSAVATAR_ID_10002=10002;
	//修改用户个性签名
	public static final int CONTACT_MODIFY_SIGNATURE_10003=10003;
	//修改用户头像
	public static final int CONTACT_MODIFY_AVATAR_10004=10004;
	//设置下载失败头像状态
	public static final int CONTACT_SET_FRIEND_STATUS_10005=10005;
	//查询是否在我的好友组中
	public static final int CONTACT_IS_IN_MY_FRIENDGROUP_10016=10016;
	//获取后台用户信息
	public static final int CONTACT_GET_USER_FROMSERVER_10017=10017;
	//获取部门信息
	public static final int CONTACT_GET_UNIT_USERS_10302=10302;
	//前往添加好友
	public static final int CONTACT_TO_ADD_FRIEND_DIALOG_10014=10014;
	//前往添加关注
	public static final int CONTACT_TO_ADD_FRIEND_FOLLOW_DIALOG_10015=10015;
	//获取父类部门名称
	public static final int CONTACT_GET_PARENTS_DEPART_NAME_10018=10018;
	//更新OAPuserinfo
	public static final int CONTACT_UPDATE_OAP_USERINFO_10019=10019;
	//获取没uid列表获取成员
	public static final int CONTACT_GET_UID_BY_NAME_10020=10020;

	//获取用户名+签名
	public static final int CONTACT_GET_USERS_NAME_SIGN_10021=10021;
	//前往搜索部门成员
	public static final int CONTACT_TO_SEARCH_UNITMEMBER_10022=10022;
	//获取用户关注列表
	public static final int CONTACT_GET_USER_FRIEND_LIST_10023=10023;
	//更新用户标签
	public static final int CONTACT_UPDATE_USERINFO_UAPUID_10025=10025;
	//清空固定群消息接收类型
	public static final int CONTACT_CLEAR_FIX_GROUP_RCVMSG_TYPE_10321=10321;
	
	//根据uid获取用户人信息 
	public static final int CONTACT_GET_OAPUSER_FROM_SERVER_11003=11003;
	//根据uid获取用户人信息 （自己的标签）
	public static final int CONTACT_GET_USER_TAGINFO_FROM_SERVER_11004=11004;
	//批量添加好友
	public static final int CONTACT_BATCH_ADD_FRIENDS_11016=11016;
	//我的悄悄关注
	public static final int CONTACT_GET_MYHIDDEN_LOVE_INFO_11010=11010;
	

	/**
	 * 新增联系人API
	 */
	public static final int CONTACT_ADD_FOLLOW_11002=11002;
	/**
	 * Contact IDs 11001 to 11016 form the 110xx sub-block and still give 1 when divided by 10000,
	 * matching CONTACT_MODELID.
	 */
	public static final int CONTACT_DELETE_FRIEND_11001=11001;
	public static final int CONTACT_DELETE_FROM_BLACKLIST_11007=11007;
	public static final int CONTACT_ADD_TO_BLACKLIST_11006=11006;
	public static final int CONTACT_AGREE_ADD_FRIEND_11008=11008;
	public static final int CONTACT_GET_OAPUSER_DIRECT_FROM_SERVER_11012=11012;
	public static final int CONTACT_ADD_HIDDEN_LOVE_11011=11011;
	public static final int CONTACT_UPDATE_OAPUSER_INFO_11013=11013;
	public static final int CONTACT_NET_SEARCH_FRIEND_11014=11014;
	public static final int CONTACT_SAVE_NET_SEARCH_FRIEND_11015=11015;
	/**
	 * 11009 comes last in this list but fills the gap between 11008 and 11010; 11005 is the only
	 * number from 11001 to 11016 left unassigned.
	 */
	public static final int CONTACT_INIT_ALL_GROUP_11009=11009;


	/**
	 * 新增群组API
	 */
	public static final int CONTACT_GET_GROUP_PROCESS_END_10399=10399;
	/**
	 * 10099 is higher than every 100xx contact ID in the class, the highest of which is 10025.
	 */
	public static final int CONTACT_PERSON_INFO_PROCESS_END_10099=10099;
	/**
	 * 10299 is higher than every 102xx ID, the highest being 10219.
	 */
	public static final int CONTACT_GROUP_PROCESS_END_10299=10299;
	/**
	 * 10199 is higher than every 101xx ID, the highest being 10115.
	 */
	public static final int CONTACT_OTHER_PROCESS_END_10199=10199;
	/**
	 * 11099 is higher than every 110xx ID, the highest being 11016; 10399 above plays the same
	 * part for the 103xx IDs, which top out at 10324.
	 */
	public static final int CONTACT_NEED_TIME_PROCESS_11099=11099;

	/**
	 * The 103xx group IDs cover 10301 to 10324 with no gaps, spread over several declaration
	 * blocks, including 10302 and 10321 earlier in the contact section.
	 */
	public static final int CONTACT_GET_DEPT_NAME_10301=10301;
	public static final int CONTACT_GET_DEPART_USERS2_10319=10319;
	public static final int CONTACT_GET_COMMON_GROUP_RCVMSG_TYPE_10304=10304;
	public static final int CONTACT_GET_PSP_GROUP_RCVMSG_TYPE_10322=10322;
	public static final int CONTACT_GET_SPECIFY_GROUP_RCVMSG_TYPE_10305=10305;
	public static final int CONTACT_GET_CLASS_STUDENTS_10324=10324;
	public static final int CONTACT_GET_GROUPNAME_BY_GUID_10303=10303;
	public static final int CONTACT_IS_EXIT_GROUPLIST_10306=10306;
	
	/**
	 * These run from 10318 down to 10312 in declaration order; only the values, not their order,
	 * identify each request.
	 */
	public static final int CONTACT_GET_GROUP_SETTYPE_NAME_10318=10318;
	public static final int CONTACT_GET_LOCALGROUPNAME_BY_GID_10316=10316;
	public static final int CONTACT_GET_OAP_GROUP_NAME_10317=10317;
	public static final int CONTACT_UPDATE_GROUP_RCVMSG_TYPE_10315=10315;
	public static final int CONTACT_IS_GROUPMANAGER_10313=10313;
	public static final int CONTACT_GET_GROUPMANAGER_LIST_10314=10314;
	public static final int CONTACT_GET_GROUPNOTICE_10312=10312;
	
	/**
	 * 群组 
	 */
	public static final int CONTACT_GET_GROUPNAME_BY_GID_10309=10309;
	/**
	 * The GID, DEPTID and CLASSID lookups take the consecutive values 10309, 10310 and 10311.
	 */
	public static final int CONTACT_GET_GROUPNAME_BY_DEPTID_10310=10310;
	public static final int CONTACT_GET_GROUPNAME_BY_CLASSID_10311=10311;
	public static final int CONTACT_GET_GROUPCREATOR_ID_10307=10307;
	public static final int CONTACT_GET_ALL_GROUPLIST_10308=10308;
	/**
	 * The 102xx IDs start here at 10201 and cover 10201 to 10219 with no gaps; 10219 is declared
	 * out of order, straight after 10211.
	 */
	public static final int CONTACT_TRANS_GROUP_RESULT_10201=10201;
	public static final int CONTACT_MODIFY_GROUPINFO_10202=10202;
	public static final int CONTACT_UPDATE_GROUPAUTH_10203=10203;
	public static final int CONTACT_UPDATE_GROUPMEMBER_10204=10204;
	public static final int CONTACT_QUIT_GROUP_NOTSELF_10205=10205;
	public static final int CONTACT_QUIT_GROUP_BYSELF_10206=10206;
	public static final int CONTACT_JOIN_GROUP_10207=10207;
	public static final int CONTACT_AGREE_ADD_GROUP_10208=10208;
	public static final int CONTACT_DELETE_GROUPMEMBER_10209=10209;
	public static final int CONTACT_ADD_GROUPMEMBER_10210=10210;
	public static final int CONTACT_DISMISS_GROUP_10211=10211;
	public static final int CONTACT_DISMISS_GROUP_RESULT_10219=10219;
	public static final int CONTACT_DEPARTMENT_MEMBER_UPDATE_10212=10212;
	public static final int CONTACT_MOD_GROUPINFO_10213=10213;	
	public static final int CONTACT_MOD_GROUPINTRODUCTION_10214=10214;	
	public static final int CONTACT_TO_DISCUSSION_MANAGER_ACTIVITY_10215=10215;	
	public static final int CONTACT_TO_GROUP_MANAGER_ACTIVITY_10216=10216;	
	public static final int CONTACT_TO_SELECT_USER_ACTIVITY_10217=10217;	
	public static final int CONTACT_SHOW_SETTING_DIALOG_10218=10218;	
	/**
	 * 10320 pairs by number with 10321 and 10322, which are declared elsewhere in the contact
	 * section.
	 */
	public static final int CONTACT_SAVE_FIX_GROUP_RCVMSG_TYPE_10320=10320;
	public static final int CONTACT_GET_CATEGORY_BYGID_10323=10323;	

	/**
	 * 联系人-新
	 * 	获取个人版，办公版APPID
	 */
	public static final int CONTACT_GET_IS_EXIST_APP_10109=10109;
	/**
	 * 10109 to 10115 continue the 10101 to 10108 run declared earlier, giving 10101 to 10115 with
	 * no gaps.
	 */
	public static final int CONTACT_GET_IS_INATALL_APP_10110=10110;
	public static final int CONTACT_JUMP_TO_OTHER_APP_10111=10111;
	public static final int CONTACT_SHOW_LOAD_DIALOG_10112=10112;
	public static final int CONTACT_GET_APP_LIST_BY_ID_10113=10113;
	public static final int CONTACT_GET_MENU_ICON_URL_10114=10114;
	/**
	 * 10115 is the highest 101xx value, still below the 10199 constant.
	 */
	public static final int CONTACT_GET_OAP_APP_NAME_10115=10115;
	
	/**
	 * 微博模块
	 */
	public static final int WEIBO_MODELID=3;
	//发布微博
	public static final int WEIBO_WEIBO_POST_WEIBO_30001=30001;
	//修改鲜花数量
	public static final int WEIBO_FLOWER_MODIFY_FLOWER_NUM_30002=30002;
	//发送按钮设置数字回调函数
	public static final int WEIBO_FLOWER_SET_FLOWER_NUM_30003=30003;
	//按类型获取鲜花数量
	public static final int WEIBO_FLOWER_GET_COUNT_BY_TYPE_30004=30004;
	
	
	
	//弱关注模块
	//添加关注
	public static final int WEIBO_REL_ADD_FOLLOW_31001=31001;
	//取消关注
	public static final int WEIBO_REL_DEL_FOLLOW_31002=31002;
	//共同关注的人
	public static final int WEIBO_REL_GET_COMMONFRIEND_31003=31003;
	//是否关注
	public static final int WEIBO_REL_CHECK_IS_FOLLOWING_31004=31004;
	//取消关注，发出接口获得cmiid，从本地删除数据
	public static final int WEIBO_REL_DEL_LOCAL_FOLLOW_31005=31005;
	//获取关注列表
	public static final int WEIBO_REL_GET_FOLLOWINGLIST_31006=31006;
	//批量添加关注
	public static final int WEIBO_REL_ADD_BATCH_FOLLOW_31007=31007;

	//获取鲜花榜信息
	public static final int WEIBO_FLOWER_GET_FLOWERRANK_31101=31101;
	//获取收到的感谢
	public static final int WEIBO_FLOWER_GET_MYTHANK_MSG_31102=31102;
	/**
	 * Weibo IDs divide by 10000 to WEIBO_MODELID 3; the 311xx flower IDs here run from 31101 to
	 * 31105.
	 */
	public static final int WEIBO_FLOWER_GET_REQUEST_MSG_31103=31103;
	/**
	 * Sits between 31103 and 31105 and completes the 311xx run with no gaps.
	 */
	public static final int WEIBO_FLOWER_GET_ADRANK_31104=31104;
	//获取原文
	public static final int WEIBO_FLOWER_GET_THANK_TEXT_MESSAGE_31105=31105;

	
	//发送鲜花
	public static final int WEIBO_FLOWER_SENDFLOWER_DIALOG_30201=30201;
	
	//个个人信息
	public static final int WEIBO_ACTIVITY_TO_PROFILE_32101=32101;
	//修改头像跳转剪切图片
	public static final int WEIBO_ACTIVITY_TO_CROPIMAGE_32102=32102;
	//跳转到通知消息页
	public static final int WEIBO_ACTIVITY_TO_SENDFLOWERMANAGER_32103=32103;
	
	/**
	 * 小U精灵模块
	 */
	//设置爱情积分刷新标记位
	public static final int WEIBO_IXVATRA_SET_SCORE_REFRESH_30100=30100;
	
	/**
	 * 市场模块
	 */
	public static final int MARKET_MODELID=10;
	//进入增加商品页面
	public static final int MARKET_GOTO_ADD_GOODS_ACTIVITY_102001=102001;
	
	/**
	 * 背包模块
	 */
	public static final int BACKPACK_MODELID=11;
	//进入背包界面
	public static final int BACKPACK_GOTO_BACKPACK_MAIN_ACTIVITY_112001=112001;
	//进入界面封装发空间消息
	public static final int BACKPACK_GIFT_APP_MSG_112002=112002;
	//进入我的礼物界面
	public static final int BACKPACK_GOTO_GIFT_BOX_ACTIVITY_112003=112003;
	//弹出框发送礼物
	public static final int BACKPACK_OPEN_DLG_SEND_GIFT_WITH_MSG_112004=112004;
	//其他模块调用背包时，设置当前不同实现，以让背包正确处理。
	public static final int BACKPACK_SET_DIFF_IMPL_112005=112005;
	/**
	 * 小U部落
	 */
	public static final int STARAPP_MODELID=12;		
}
