/*
 * IntentService that carries out one weibo action per queued intent: post, repost, comment or
 * reply to a comment, chosen by the WEIBO_ACTION_TYPE extra. onHandleIntent reads the extras,
 * notes a start time and passes the work to Manager along with a listener for that action. Each
 * listener reports the elapsed time to Flurry when it exceeds 5 seconds, then tells the rest of
 * the app the outcome through notifications and local broadcasts. Results go out as JSON strings
 * built by TopicInfoParser or ReplyInfoParser, and local drafts are matched by localCreateAt.
 */
package com.nd.weibo.buss;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.utils.Log;
import com.nd.weibo.IntentActionConst;
import com.nd.weibo.IntentExtraKeyConst;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.parser.json.ReplyInfoParser;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.sina.NdPostOrReTweetListener;
import com.nd.weibo.buss.sina.NdWeiboException;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.Utils;
import com.weibo.sdk.android.api.WeiboAPI;

import java.util.ArrayList;

import org.json.JSONException;

public class PostTweetService extends IntentService{
    private static final String TAG = "PostTweetService";
    /**
     * Obtained once per service object, with the service itself as the Context.
     */
    private Manager manager = null;
    /**
     * These are the values of the WEIBO_ACTION_TYPE extra; an intent without that extra defaults
     * to 0, which is POST.
     */
    public class WeiboActionType{
        public static final int POST=0;
        public static final int REPOST=1;
        public static final int POST_COMMENT=2;
        public static final int REPLY_COMMENT=3;
    }
    
    public PostTweetService() {
        super("PostTweetService");
        manager = Manager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if(intent != null)
        {
            int type = intent.getIntExtra(IntentExtraKeyConst.WEIBO_ACTION_TYPE, 0);
            
            // Defaults to 0. It is the reposted tweet for REPOST and the tweet being commented on
            // for POST_COMMENT, and it is passed next to cid for REPLY_COMMENT.
            long id = intent.getLongExtra(IntentExtraKeyConst.RETWEET_ID, 0);
            String content =  intent.getStringExtra(IntentExtraKeyConst.CONTENT);
            ArrayList<String> substrings = intent.getStringArrayListExtra(IntentExtraKeyConst.IMG_PATHS);
            boolean isOnlySina =  intent.getBooleanExtra(IntentExtraKeyConst.IS_ONLY_SINA, false);
            boolean isComposeMore =  intent.getBooleanExtra(IntentExtraKeyConst.COMPOSE_MORE, false);
            long localCreateAt = intent.getLongExtra(IntentExtraKeyConst.LOCAL_CREATE_AT, 0);
            boolean mIsFromOutside = intent.getBooleanExtra(IntentExtraKeyConst.IS_FROM_OUTSIDE, false);
            
            long startTime = System.currentTimeMillis();
            // A type outside 0 to 3 matches no branch, so nothing is sent.
            if(type == WeiboActionType.POST)
            {
                String category = intent.getStringExtra(IntentExtraKeyConst.CATEGORY);
                manager.postTweet(category, content, substrings, null, null, isOnlySina, localCreateAt, new NdPostListener(startTime));
            }else if(type == WeiboActionType.REPOST)
            {
                // Only repost shows a notification before the request; post shows its notification
                // later through sendMessage.
                NotificationMng.showNotifyOnBar(this, getResources().getString(R.string.transpond_weibo), null);
                // COMPOSE_MORE selects COMMENTS_TYPE.BOTH here, and for comments and replies the
                // same flag becomes 1, otherwise 0.
                WeiboAPI.COMMENTS_TYPE flag = isComposeMore? WeiboAPI.COMMENTS_TYPE.BOTH : WeiboAPI.COMMENTS_TYPE.NONE;
                manager.repostTweet(id, content, isOnlySina, flag, new NdRepostListener(startTime, id, isComposeMore));
            }else if(type == WeiboActionType.POST_COMMENT)
            {
                manager.postComment(content, id, isOnlySina, isComposeMore?1:0, localCreateAt, new NdCommentListener(startTime, mIsFromOutside, isComposeMore));
            }else if(type == WeiboActionType.REPLY_COMMENT)
            {
                long cid = intent.getLongExtra(IntentExtraKeyConst.RID, 0);
                manager.replyComment(cid, id, isOnlySina, content, isComposeMore?1:0, localCreateAt, new NdCommentListener(startTime, mIsFromOutside, isComposeMore));
            }
        }
    }
    
    /**
     * Handles results of a new post; both outcomes end in sendMessage.
     */
    private class NdPostListener extends NdPostOrReTweetListener{

        private long startTime = 0;
        
        public NdPostListener(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void onError(int BusinessID, NdWeiboException e, long localCreateAt) {
            // countTime truncates to whole seconds, so 5.9 s gives 5 and is not logged, while 6.2
            // s gives 6 and is.
            int time = countTime(this.startTime);
            if(time > 5)
                FlurryAgent.onEvent(ApplicationVariable.INSTANCE.getOapUid()+ "失败发微博消耗时间：" + time+ ",error:"+e.getMessage());
            // Failure also goes through sendMessage, with null content, so a draft broadcast with
            // no TOPIC_INFO is still sent when localCreateAt is nonzero.
            sendMessage(null, getString(R.string.send_weibo_fail), localCreateAt);
        }

        @Override
        public void onComplete(int BusinessID, Object Content, String msg, long localCreateAt) {
            int time = countTime(this.startTime);
            if(time > 5)
                FlurryAgent.onEvent(ApplicationVariable.INSTANCE.getOapUid()+ "成功发微博消耗时间：" + time);
            // A message from the server is shown in place of the default success text.
            if(!TextUtils.isEmpty(msg))
            {
                sendMessage(Content, msg, localCreateAt);
            }else
            {
                sendMessage(Content, getString(R.string.send_weibo_success), localCreateAt);
            }
        }
        
    }
    
    private class NdRepostListener extends NdPostOrReTweetListener{

        private long startTime = 0;
        private long retweetId;
        private boolean mComposeMore;
        public NdRepostListener(long startTime, long retweetId, boolean isComposeMore) {
            this.startTime = startTime;
            this.retweetId = retweetId;
            mComposeMore = isComposeMore;
        }


        @Override
        public void onError(int BusinessID, NdWeiboException e, long localCreateAt) {  
            // A null exception or message is replaced with the repost-failed text, so the log and
            // the Flurry string both have content.
            if(e ==  null || e.getMessage() == null)
            {
                e =  new NdWeiboException(getResources().getString(R.string.transpond_weibo_fail));
            }
            Log.e(TAG, e.getMessage());
            int time = countTime(startTime);
            if(time > 5)
                FlurryAgent.onEvent(ApplicationVariable.INSTANCE.getOapUid()+ "失败转发微博消耗时间：" + time+"s，error："+e.getMessage());
            // A failed repost only shows and cancels a notification; no broadcast is sent.
            NotificationMng.showNotifyOnBar(PostTweetService.this,getResources().getString(R.string.transpond_weibo_fail), null);
            NotificationMng.clearNotify(PostTweetService.this);
        }

        @Override
        public void onComplete(int BusinessID, Object Content, String msg, long localCreateAt) {
            int time = countTime(this.startTime);
            if(time > 5)
                FlurryAgent.onEvent(ApplicationVariable.INSTANCE.getOapUid()+ "成功转发微博消耗时间：" + time+"s");
            // Only a TopicInfo result leads to a notification and broadcasts; any other content
            // gets the Flurry event alone.
            if(Content instanceof TopicInfo)
            {
                NotificationMng.showNotifyOnBar(PostTweetService.this, getResources().getString(R.string.transpond_weibo_success), null);
                NotificationMng.clearNotify(PostTweetService.this);
                Intent i = new Intent(IntentActionConst.BROADCAST_REFRESH_FORWARD);
                
                // If serialization throws, result stays "" and the broadcast still goes out with
                // an empty RETWEET extra.
                String result = "";
                    try {
                        result = new TopicInfoParser().toJSONObject((TopicInfo)Content).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                i.putExtra(IntentExtraKeyConst.RETWEET, result);
                LocalBroadcastManager.getInstance(PostTweetService.this).sendBroadcast(i);
                //广播刷新其他页面数据
                Utils.sendRefreshDataBroadCast(PostTweetService.this, retweetId, -1, mComposeMore? -1:-2, -2, -2, false, null);
            }
        }
        
    }
    
    
    private class NdCommentListener extends NdPostOrReTweetListener{

        private long startTime = 0;
        private boolean mIsFromOutside;
        private boolean mComposeMore;
        
        public NdCommentListener(long startTime, boolean isFromOutside, boolean isComposeMore) {
            this.startTime = startTime;
            mIsFromOutside = isFromOutside;
            mComposeMore = isComposeMore;
        }

        @Override
        public void onError(int BusinessID, NdWeiboException e, long localCreateAt) {
            if(e ==  null || e.getMessage() == null)
            {
                e =  new NdWeiboException(getResources().getString(R.string.transpond_weibo_fail));
            }
            Log.e(TAG, e.getMessage());
            int time = countTime(startTime);
            if(time > 5)
                FlurryAgent.onEvent(ApplicationVariable.INSTANCE.getOapUid()+ "失败转发微博消耗时间：" + time+"s，error："+e.getMessage());
            
            // From outside, a refresh broadcast carries the error text with tweet id 0; otherwise
            // sendCommentBroadcast with a null reply marks the local draft with CREATE_AT -1.
            if(mIsFromOutside)
                Utils.sendRefreshDataBroadCast(PostTweetService.this, 0, -2, -2, -2, -2, false, getResources().getString(R.string.post_comment_err));
            else
                sendCommentBroadcast(localCreateAt, null);
        }

        @Override
        public void onComplete(int BusinessID, Object Content, String msg, long localCreateAt) {
            int time = countTime(this.startTime);
            if(time > 5)
                FlurryAgent.onEvent(ApplicationVariable.INSTANCE.getOapUid()+ "成功转发微博消耗时间：" + time+"s");
            // Non-ReplyInfo content produces no broadcast at all, so a draft waiting on
            // localCreateAt gets no update.
            if(Content instanceof ReplyInfo)
            {
                // The local comment broadcast is skipped for outside callers, but the refresh
                // broadcast keyed by to_tid is sent in both cases.
                if(!mIsFromOutside)
                    sendCommentBroadcast(localCreateAt, (ReplyInfo)Content);
                //广播刷新其他页面数据
                Utils.sendRefreshDataBroadCast(PostTweetService.this, ((ReplyInfo)Content).to_tid, mComposeMore? -1:-2, -1, -2, -2, false, null);
            }
        }
        
    }
    
    private int countTime(long startTime){
        return (int)((System.currentTimeMillis() - startTime) / 1000);
    }
    private void sendCommentBroadcast(long localCreateAt, ReplyInfo reply)
    {
        // LOCAL_CREATE_AT is always included here, even when 0, unlike in sendMessage.
        Intent i = new Intent(IntentActionConst.BROADCAST_REFRESH_LOCAL_COMMENT);
        i.putExtra(IntentExtraKeyConst.LOCAL_CREATE_AT, localCreateAt);
        if(reply == null)
        {
            // Stored as an int extra, so receivers have to read CREATE_AT with getIntExtra.
            i.putExtra(IntentExtraKeyConst.CREATE_AT, -1);
        }else
        {
            String result = "";
                try {
                    // If serialization throws, COMMENT is sent as "".
                    result = new ReplyInfoParser().toJSONObject(reply).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            i.putExtra(IntentExtraKeyConst.COMMENT,result);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
    
    
    /**
     * Notifies and cancels right away, then broadcasts only when localCreateAt is nonzero, since
     * receivers match the local draft by that time. The service is not stopped here: IntentService
     * stops itself once no intent is queued.
     */
    private void sendMessage(Object Content, String msg, long localCreateAt){
        NotificationMng.showNotifyOnBar(this, msg, null);
        NotificationMng.clearNotify(this);
        Intent i = new Intent(IntentActionConst.BROADCAST_REFRESH_LOCAL_TWEET);
        // Only TopicInfo content is serialized; the failure path passes null, so TOPIC_INFO is
        // then missing.
        if(Content!=null&&Content instanceof TopicInfo)
        {
                String result = "";
                try {
                    result = new TopicInfoParser().toJSONObject((TopicInfo)Content).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            i.putExtra(IntentExtraKeyConst.TOPIC_INFO, result);
        }
        // For example, an intent sent without LOCAL_CREATE_AT yields 0, so the user sees the
        // notification but no screen gets the broadcast.
        if(localCreateAt != 0)
        {
            i.putExtra(IntentExtraKeyConst.LOCAL_CREATE_AT, localCreateAt);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i );
        }
    }
}
