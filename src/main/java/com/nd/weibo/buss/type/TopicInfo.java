/*
 * Data model for one posted topic: ids, scope, category and type strings, counts, author, images,
 * attachments, root topic, replies, praisors, schedule and display-only state. The praise flag is
 * held as a boolean but passed in and out as 1 or 0 through setPraised and isPraised. For the
 * u_rank category, extra_id holds comma-separated ids that getUidsForRank turns into a list of
 * longs.
 */
package com.nd.weibo.buss.type;

import android.text.SpannableString;
import android.text.TextUtils;

import java.util.ArrayList;

/**   
 * Topic class.   
 * 定义了用户在服务器上生成的一条微博并保存的相关信息类型。  
 */
public class TopicInfo implements BaseType
{
	/**
	 * 图片类别
	 */
	public static final String CATEGORY_IMAGE = "image";
	/**
	 * 普通文本类别
	 */
	public static final String CATEGORY_TEXT = "text";
	/**
	 * 附件
	 */
	public static final String CATEGORY_ATTACH = "attach";
	/**
	 * 长文
	 */
	public static final String CATEGORY_LONGTEXT = "longtext";
	
	public static final String CATEGORY_RANK = "u_rank";
	
	/**
	 * 转发类别
	 */
	public static final String TYPE_FORWARD = "forward";
	
	/**
	 * These match the 1 and 0 codes that setPraised reads and isPraised returns.
	 */
	public static final int HAS_PRAISED = 1;
	public static final int NOT_PRAISED = 0;
	
	public long weibo_tid;
	public long group_id;
	public long request_id;
	public long root_tid;
	public long tid;
	public String from_string;
	/**
	 * The default 1 equals ScopeType.JUST_FRIEND; ScopeType.ALL is 0.
	 */
	public int scope = 1; //默认仅限好友
	public String type;
	public long unit_id;
	public String extra_id;  //逗号分隔的id列表，rank类别中为uid
	public int forwards;
	public int praises;
	/**
	 * 当前用户是否已赞过该微博, 1已赞过, 0未赞过
	 */
	public boolean praised;
	public int glances;
	public int replys;
	public long post_time;
	public String category;
	public String content;
	public UserInfo user;
	public ImageList image;
	public AttachList attach;
	public RootTopic root_topic;
	public ReplyInfoList replyList;
	public String article;
	public PraisorList praisorList;
	public String showTime;
	
	public UserInfoList rankingUserList;
	public UserInfoList atUserList;
	
	public boolean favorited;
	public boolean stamped;
	/**
	 * 鲜花数量
	 */
	public int flower_count;
	public boolean picked; //true=已推荐字样
	public ScheduleInfo schedule;
	public boolean isOnlySina = false;
	
	//是否是发送失败的微博
	public boolean isFailToSend = false;

	//从新浪评论和转发过来的微博，存在本地
	public String location; 
	public long localCreateAt;
	

	public boolean isShowAll = false;	//用于好友动态是否显示详细内容判定
	
	/**
	 * Groups the scope constants only; its private constructor keeps it from being instantiated.
	 */
	public class ScopeType
	{
		public static final int ALL = 0;
		public static final int JUST_FRIEND = 1;//仅限好友

		private ScopeType()
		{
		}
	}
	
	public SpannableString contentSS; //在好友列表显示时的高亮显示
	
	public void setPraised(int praised4Server) 
	{
		// Any value other than 1 counts as not praised, so a value such as 2 comes back from
		// isPraised as 0.
		if(praised4Server == 1)
			praised = true;
		else
		    praised = false;
	}
	
	public int isPraised()
	{
		return praised == true ? 1 : 0;
	}

	// 由用于rank模块功能，extra_id为uid，用于填充listView数据
	public ArrayList<Long> getUidsForRank() {
		ArrayList<Long> uids = new ArrayList<Long>();
		// A null or empty extra_id gives an empty list.
		if (!TextUtils.isEmpty(extra_id)) {
			String[] strs = extra_id.split(",");
			if (strs != null) {
				// The try wraps the whole loop, so a bad entry ends parsing: ids before it are
				// kept and later ones are dropped, e.g. "5,x,7" yields [5].
				try {
					for (String uid : strs) {
						uids.add(Long.parseLong(uid));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		return uids;
	}
	
}
