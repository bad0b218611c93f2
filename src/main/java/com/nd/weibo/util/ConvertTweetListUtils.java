/*
 * Precomputes display text for weibo lists: each topic, praise entry or reply gets its raw content
 * passed through Utils.resolveAll into its contentSS field. When asked, it also does the same for
 * the forwarded original or the comment target. The list methods only loop and delegate to
 * convertTopic or convertReply, which change the passed objects in place using the
 * application-wide context from ApplicationVariable.
 */
package com.nd.weibo.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.ApplicationVariable;
import com.nd.android.u.widget.WbAtView;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.UserInfo;

public class ConvertTweetListUtils
{

	/**
	 * 
	 * @param bConvertSourceTopic 是否需要转义转发原文
	 */
	public static void convertTopicList(TopicInfoList topicInfoList,boolean bConvertSourceTopic) 
	{
		// A null or empty list returns at once, so callers can pass a fetched result straight in.
		if(topicInfoList == null ||topicInfoList.isEmpty()){
			return;
		}
		
		int iConvertSize = 0;
		iConvertSize = topicInfoList.size();
		for(int i = 0 ; i< iConvertSize;i++){
			convertTopic(topicInfoList.get(i), bConvertSourceTopic);
		}
	}

	/**
	 * 
	 * @param bConvertSource 是否需要转义转发原文
	 */
	public static void convertReplyTopicList(ReplyInfoList replyInfoList,boolean bConvertSource) 
	{
		if(replyInfoList == null ||replyInfoList.isEmpty()){
			return;
		}
		
		int iConvertSize = 0;
		iConvertSize = replyInfoList.size();
		for(int i = 0 ; i< iConvertSize;i++){
			convertReply(replyInfoList.get(i),bConvertSource);
		}

	}

	public static void convertPraiseList(PraiseList praiseList) 
	{
		if(praiseList == null ||praiseList.isEmpty()){
			return;
		}
		
		int iConvertSize = 0;
		iConvertSize = praiseList.size();
		for(int i = 0 ; i< iConvertSize;i++){
			// Praise entries wrap a topic, and the forwarded original is always converted here
			// because the flag is fixed to true.
			convertTopic(praiseList.get(i).mTopic, true);
		}

	}

	public static  void convertTopic(TopicInfo topic,boolean bConvertSourceTopic) 
	{
		if(topic != null){			
			StringBuilder sbContent = new StringBuilder();
			StringBuilder sbArticle = new StringBuilder();
			Context c = ApplicationVariable.INSTANCE.applicationContext;
			
			// The topic's own content is resolved whatever the flag says; the flag only decides
			// whether the forwarded original is handled.
			topic.contentSS = Utils.resolveAll(c,topic.content);
			
			if(bConvertSourceTopic){
				// exists == 1 marks the forwarded original as still available; in any other case
				// its contentSS is left untouched.
				if(topic.root_topic != null && topic.root_topic.exists==1){
					if(topic.root_topic.topic != null)
					{
						sbContent.delete(0, sbContent.length());
						sbArticle.delete(0, sbArticle.length());

						String strUserInfo = null;
						UserInfo user = topic.root_topic.topic.user;
						// A missing user or a uid of 0 or less gives the plain content with no
						// author prefix; otherwise the text becomes the WbAtView tag string, a
						// colon, then the content, so the tag is parsed by resolveAll together
						// with the text.
						if(user == null || user.uid<=0){
							sbContent.append(topic.root_topic.topic.content);
							if(!TextUtils.isEmpty(topic.root_topic.topic.article)){
								sbArticle.append(topic.root_topic.topic.article);
							}
						}else{
							strUserInfo = WbAtView.getMTagString(user.nickname, user.uid);
							sbContent.append(strUserInfo).append(":").append(topic.root_topic.topic.content);
							if(!TextUtils.isEmpty(topic.root_topic.topic.article)){
								sbArticle.append(strUserInfo).append(":").append(topic.root_topic.topic.article);
							}
						}
						
						topic.root_topic.topic.contentSS = Utils.resolveAll(c, sbContent.toString());
					}
				}
			}
		}
	 
	 
	}

	public static  void convertReply(ReplyInfo replyInfo,boolean bConvertSource) 
	{
		if(replyInfo != null ){	
			Context c = ApplicationVariable.INSTANCE.applicationContext;
			// The reply's own content is always resolved, independent of bConvertSource.
			replyInfo.contentSS = Utils.resolveAll(c,replyInfo.content);
			if(bConvertSource){
				String strSource = "";
				// The reply target is checked before the topic target, so when both to_rid and
				// to_tid are nonzero the text describes the reply.
				if(replyInfo.to_rid != 0 && replyInfo.to_reply != null){
					if(replyInfo.to_reply.exists == 1){
						ReplyInfo targetReply = replyInfo.to_reply.reply;
						// targetReply and its user are dereferenced without null checks, so exists == 1
						// must mean both are filled in.
						strSource = String.format(c.getResources().getString(R.string.replydeil_someones_comment),
								targetReply.user.nickname, targetReply.content);
					}else{
						strSource = c.getResources().getString(R.string.reply_has_lost);

					}
				}else if(replyInfo.to_tid != 0 && replyInfo.toTopic != null ){
					if(replyInfo.toTopic.exists == 1){
						TopicInfo targetTopic = replyInfo.toTopic.topic;
						// Same format order as the reply branch: the target's nickname first, then
						// its content.
						strSource = String.format(c.getResources().getString(R.string.comment_someones_weibo), targetTopic.user.nickname, targetTopic.content);
					}else{
						strSource = c.getResources().getString(R.string.weibo_has_lost);
					}
				}else{
					// With neither target set, only a log entry is written, and strSource keeps
					// its initial value, which is what gets resolved into sourceToSS.
					Log.e("MsgCommentListAdapter","异常情况：reply ="+ replyInfo.toString());
				}
				replyInfo.sourceToSS = Utils.resolveAll(c, strSource);
			}
		}
	}
}
