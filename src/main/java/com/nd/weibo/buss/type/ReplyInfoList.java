/*
 * List of the replies to one tweet, assumed newest first by post_time, with total and new-reply
 * counts. Lookups scan in list order: getTweetIDByTimestamp finds the first reply at or before a
 * time, and indexOfTweet locates a reply by rid. getAddPosOfItem uses the same position codes as
 * PraisorList. subList returns a new ReplyInfoList copy with its upper bound clamped.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class ReplyInfoList extends ArrayList<ReplyInfo>implements BaseType{
	
	public int mTotal; //当前微博的评论数
	public  static final long serialVersionUID = 1;
	public long TweetID;
	public static final int ADDPOS_LESS = -1;
	public static final int ADDPOS_GREATER = -5;
	public static final int ADDPOS_CONTAINS = -9;
	
	public int mNewCount;
	
	public ReplyInfoList()
	{
		
	}
	
	public void setTweetID(long id)
	{
		TweetID=id;
	}
	
	public long getTweetIDByTimestamp(long timestamp)
	{
		// Gives the rid of the first reply with post_time <= timestamp, which on a newest-first
		// list is the newest such reply, or 0 if there is none.
		long id=0;
		
		for (ReplyInfo comment : this) {
			if (comment.post_time <= timestamp) {
				id=comment.rid;
				break;
			}
		}
		
		return id;
	}


	public int indexOfTweet(long commentID)
	{
		// The result is 0 both for a match at the head and for no match at all.
		int index=0;
		
		for (ReplyInfo comment : this) {
			if (comment.rid == commentID) {
				index=this.indexOf(comment);
				break;
			}
		}
		
		return index;
	}
	
	@Override
	public ReplyInfoList subList(int nFirst,int nLast)
	{
		ReplyInfoList sublist=new ReplyInfoList();
		
		// Only the upper bound is clamped: nLast=10 on a 4-item list copies up to the end, while a
		// negative nFirst or one above nLast still throws from ArrayList.subList.
		if(nLast>size())
			nLast = size();
		
		// addAll copies the view into a new list, so the result doesn't follow later changes to
		// this list.
		sublist.addAll(super.subList(nFirst,nLast));
		return sublist;
	}
	
	public int getAddPosOfItem(ReplyInfo item)
	{		
		int addPos = 0;
		
		int curCount = size();
		
		if(curCount!=0)
		{
			long timestamp_add = item.post_time;
			
			// With times [50,40,30], 60 gives ADDPOS_LESS, 35 gives 2, and 20 or 30 give
			// ADDPOS_GREATER; an empty list gives 0.
			if (timestamp_add > get(0).post_time) //比第一个更大则，放到list的前面
			{
				addPos = ADDPOS_LESS;
			}else if (timestamp_add >= get(this.size()-1).post_time)
			{
					for (int i=0;i<curCount;i++)  
			        {  
						ReplyInfo curComment = get(i);
						
						if (timestamp_add > curComment.post_time)
						{
							addPos = i;
							break;
						}
				    }
					
					if(addPos==0)
					{
						addPos=ADDPOS_GREATER;
					}
			} 
			else
			{
				addPos=ADDPOS_GREATER;
			}
		}
		
		return addPos;
	}
	
	public void deleteById(long sinaID, ReplyInfo orcCommentInNd) {
		for (ReplyInfo replyInfo : this) {
			if(replyInfo.rid == sinaID){
				// The break right after remove stops the for-each before its iterator advances
				// again, which would otherwise throw ConcurrentModificationException; only the
				// first reply with that rid is removed.
				this.remove(replyInfo);
				break;
			}
		}
	}

	/**
	 * @return the mNewCount
	 */
	public int getNewCount() {
		return mNewCount;
	}

	/**
	 * @param mNewCount the mNewCount to set
	 */
	public void setNewCount(int mNewCount) {
		this.mNewCount = mNewCount;
	}
	
}
