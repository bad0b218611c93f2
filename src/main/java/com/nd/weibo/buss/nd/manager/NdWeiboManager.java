/*
 * Sits between the screens and two back ends: the Nd*Sdk network calls and the per-user
 * NdWeiboDatabase cache. Most list reads come in pairs. A "new" call fetches the first page with
 * cursor 0 and writes it to the matching cache table; an "old" call pages back from a given id and
 * leaves the cache alone. Some "new" calls first return the cached list when it is non-empty and
 * no refresh is forced. Writes go to the server first and are mirrored locally only after the
 * server call returns a result.
 */
package com.nd.weibo.buss.nd.manager;

import android.content.Context;

import com.common.commonInterface.weibo.CommonFriendInfo;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.sdk.NdCommentSdk;
import com.nd.weibo.buss.nd.sdk.NdFlowerSdk;
import com.nd.weibo.buss.nd.sdk.NdHttpToolkit;
import com.nd.weibo.buss.nd.sdk.NdPraiseSdk;
import com.nd.weibo.buss.nd.sdk.NdRelationSdk;
import com.nd.weibo.buss.nd.sdk.NdTagSdk;
import com.nd.weibo.buss.nd.sdk.NdTweetSdk;
import com.nd.weibo.buss.nd.sdk.RequireUrl;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.buss.type.IdolList;
import com.nd.weibo.buss.type.Oauth2AccessTokenEx;
import com.nd.weibo.buss.type.PraiseList;
import com.nd.weibo.buss.type.Praisor;
import com.nd.weibo.buss.type.PraisorList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.ReplyInfoList;
import com.nd.weibo.buss.type.Tally;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.UserPageInfo;
import com.nd.weibo.buss.type.WbUnreadMsgInfo;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 微博业务层：界面与 Nd*Sdk 网络接口、NdWeiboDatabase 本地缓存之间的一层。
 * 列表接口失败时返回 null；写操作把网络与解析错误包成 WeiBoException 抛出。
 */
public class NdWeiboManager
{
    /**
     * Key under which the last idol-list sync point is stored in the time_stamp table.
     */
    private static final String TS_IDOL_LIST = "idol_list";

    /**
     * Process-wide instance, created lazily by getInstance and guarded only by that method's
     * synchronized lock.
     */
    private static NdWeiboManager _instance;

    /**
     * Holds the application context when one exists, so the singleton does not keep the first
     * caller's Activity alive.
     */
    private final Context mContext;
    /**
     * One SDK object per area, created together with the manager and reused for every call.
     */
    private final NdTweetSdk mTweetSdk = new NdTweetSdk();
    private final NdCommentSdk mCommentSdk = new NdCommentSdk();
    private final NdPraiseSdk mPraiseSdk = new NdPraiseSdk();
    private final NdRelationSdk mRelationSdk = new NdRelationSdk();
    private final NdTagSdk mTagSdk = new NdTagSdk();

    private NdWeiboManager(Context context)
    {
        // Falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized NdWeiboManager getInstance(Context context)
    {
        // Only the context passed on the very first call is used; contexts passed later are
        // ignored.
        if (_instance == null)
        {
            _instance = new NdWeiboManager(context);
        }
        return _instance;
    }

    /**
     * The database is looked up on every use rather than held in a field.
     */
    private NdWeiboDatabase db()
    {
        return NdWeiboDatabase.getInstance(mContext);
    }

    private static WeiBoException wrap(Exception e)
    {
        // Passes a WeiBoException through unchanged, so callers never receive one wrapped inside
        // another; any other exception, such as a JSON or IO error, is wrapped in a new
        // WeiBoException.
        return e instanceof WeiBoException ? (WeiBoException) e : new WeiBoException(e);
    }

    // ---------------- 微博列表 ----------------

    public TopicInfoList getNewPublicTopicInfoList()
    {
        try
        {
            // Cursor 0 asks for the newest page, and the result replaces the cached public
            // timeline before it is returned.
            TopicInfoList list = mTweetSdk.getPublicTopicInfoList(mContext, 0);
            // The catch covers both the fetch and the cache write, so if caching throws, the list
            // already fetched is dropped and null is returned.
            db().setPublicTopicInfoList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getOldPublicTopicInfoList(long maxId)
    {
        try
        {
            // maxId pages back from an older topic. These pages are not written to the cache, so a
            // later cached read shows only what the "new" call stored.
            return mTweetSdk.getPublicTopicInfoList(mContext, maxId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Without force the cached timeline is returned when it holds any topic.
     */
    public TopicInfoList getNewFriendsTopicInfoList(boolean force)
    {
        // A cached read that finds an empty list falls through to the network, so on first use
        // both steps run.
        if (!force)
        {
            TopicInfoList cached = db().getFriendsTopicInfoList();
            // Expects getFriendsTopicInfoList to return a list, possibly empty, rather than null.
            if (!cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            TopicInfoList list = mTweetSdk.getFriendTopicInfoList(mContext, 0);
            db().setFriendTopicInfoList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getOldFriendsTopicInfoList(long tid)
    {
        try
        {
            // tid is the paging cursor for older friend topics; the result is not cached.
            return mTweetSdk.getFriendTopicInfoList(mContext, tid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getNewUserTopicInfoList(long uid)
    {
        try
        {
            TopicInfoList list = mTweetSdk.getUserTopicInfoList(mContext, uid, 0);
            // User timelines are cached per uid, matching the UNIQUE(id, uid) key of user_topic.
            db().setUserTopicInfoList(uid, list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getOldUserTopicInfoList(long uid, long tid)
    {
        try
        {
            return mTweetSdk.getUserTopicInfoList(mContext, uid, tid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other timeline reads, the tag reads pass failures on as WeiBoException instead of
     * returning null.
     */
    public TopicInfoList getNewHashtagsList(boolean force, String keyword) throws WeiBoException
    {
        if (!force)
        {
            TopicInfoList cached = db().getTagTopicInfoList(keyword);
            if (cached != null && !cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            TopicInfoList list = mTagSdk.getTagTopicInfoList(mContext, keyword, 0);
            // Cached under the keyword, so each hashtag keeps its own first page.
            db().setTagTopicInfoList(keyword, list);
            return list;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public TopicInfoList getOldHashtagsList(String keyword, long maxId) throws WeiBoException
    {
        try
        {
            return mTagSdk.getTagTopicInfoList(mContext, keyword, maxId);
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    // ---------------- 评论、转发、赞的人 ----------------

    public ReplyInfoList getNewCommentList(long tid)
    {
        try
        {
            // Comments are cached per topic id. In getOldCommentList, rid serves as the reply
            // cursor.
            ReplyInfoList list = mCommentSdk.getReplyInfoList(mContext, tid, 0);
            db().setReplyInfoList(list, tid);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public ReplyInfoList getOldCommentList(long tid, long rid)
    {
        try
        {
            return mCommentSdk.getReplyInfoList(mContext, tid, rid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getNewRetweetList(long tid)
    {
        try
        {
            TopicInfoList list = mTweetSdk.getRepostList(mContext, tid, 0);
            // Reposts are cached through setReTopicInfoList, which is not given the tid.
            db().setReTopicInfoList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getOldRetweetList(long tid, long maxId)
    {
        try
        {
            return mTweetSdk.getRepostList(mContext, tid, maxId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public PraisorList getNewPraiseUserList(long tid, boolean force)
    {
        if (!force)
        {
            // The cached praiser list for this topic is returned unless force is set or the list
            // is null or empty.
            PraisorList cached = db().getPraisorList(tid);
            if (cached != null && !cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            PraisorList list = mPraiseSdk.getPraisorList(mContext, tid, 0);
            if (list != null)
            {
                for (Praisor p : list)
                {
                    // Each praiser record is stamped with the topic id before caching, so rows
                    // line up with praise_user's UNIQUE(id, tid) key. A null list skips both
                    // stamping and caching and is returned as null.
                    p.tid = tid;
                }
                db().setPraisorList(list, tid);
            }
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public PraisorList getOldPraiseUserList(long tid, long maxId)
    {
        try
        {
            PraisorList list = mPraiseSdk.getPraisorList(mContext, tid, maxId);
            if (list != null)
            {
                for (Praisor p : list)
                {
                    // Older pages get the same tid stamping, so callers see uniform records, but
                    // they are not cached.
                    p.tid = tid;
                }
            }
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------- 消息中心 ----------------

    public TopicInfoList getNewMcAtTopicInfoList(boolean refresh)
    {
        // refresh plays the part that force plays elsewhere: false lets a non-empty cache answer.
        if (!refresh)
        {
            TopicInfoList cached = db().getAtTopicInfoList();
            if (cached != null && !cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            // Cursor 0 fetches the newest mentions, which then replace the cached at_topic list.
            TopicInfoList list = mTweetSdk.getAtTopicInfoList(mContext, 0);
            db().setAtTopicInfoList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public TopicInfoList getOldMcAtTopicInfoList(long maxId)
    {
        try
        {
            return mTweetSdk.getAtTopicInfoList(mContext, maxId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public ReplyInfoList getNewMcAtReplyInfoList(boolean refresh)
    {
        if (!refresh)
        {
            ReplyInfoList cached = db().getAtReplyInfoList();
            if (cached != null && !cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            // Same first-page-and-cache pattern for replies that mention the user.
            ReplyInfoList list = mCommentSdk.getAtReplyInfoList(mContext, 0);
            db().setAtReplyInfoList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public ReplyInfoList getOldMcAtReplyInfoList(long maxId)
    {
        try
        {
            return mCommentSdk.getAtReplyInfoList(mContext, maxId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public ReplyInfoList getNewMcReplyList(boolean refresh)
    {
        if (!refresh)
        {
            ReplyInfoList cached = db().getReplyMeList();
            if (cached != null && !cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            ReplyInfoList list = mCommentSdk.getReplyMeInfoList(mContext, 0);
            db().setReplyMeList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public ReplyInfoList getOldMcReplyList(long maxId)
    {
        try
        {
            return mCommentSdk.getReplyMeInfoList(mContext, maxId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public PraiseList getNewMcPraiseList(boolean refresh)
    {
        if (!refresh)
        {
            PraiseList cached = db().getPraiseList();
            // Expects getPraiseList to return a list, possibly empty, rather than null.
            if (!cached.isEmpty())
            {
                return cached;
            }
        }
        try
        {
            PraiseList list = mPraiseSdk.getPraiseList(mContext, 0);
            db().setPraiseList(list);
            return list;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public PraiseList getOldMcPraiseList(long maxId)
    {
        try
        {
            return mPraiseSdk.getPraiseList(mContext, maxId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------- 发布、转发、评论、删除 ----------------

    public TopicInfo postTopicInfo(String category, String content, long groupId, long unitId,
            ArrayList<String> files, long weiboTid) throws WeiBoException
    {
        try
        {
            // groupId is passed to the SDK. On success, the new topic is added to the current
            // user's cached timeline, keyed by GlobalSetting.getUid().
            TopicInfo ti = mTweetSdk.postTopicInfo(mContext, category, content, files, weiboTid, groupId);
            if (ti != null)
            {
                db().setUserTopicInfo(GlobalSetting.getUid(), ti);
            }
            return ti;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public TopicInfo retweet(long tid, String content, int replyFlag, long weiboTid) throws WeiBoException
    {
        try
        {
            // The SDK takes content before tid and replyFlag last, which differs from this
            // method's parameter order.
            TopicInfo ti = mTweetSdk.repostTopicInfo(mContext, content, tid, weiboTid, replyFlag);
            if (ti != null)
            {
                // A successful repost goes into the repost cache; a null result is returned
                // without caching.
                db().setReTopicInfo(ti);
            }
            return ti;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public ReplyInfo postComment(long tid, String content, int relay, int reflag) throws WeiBoException
    {
        try
        {
            // The SDK takes content before tid. A null reply is returned without touching the
            // cache.
            ReplyInfo ri = mCommentSdk.postReplyInfo(mContext, content, tid, relay, reflag);
            if (ri != null)
            {
                db().setReplyInfo(ri);
            }
            return ri;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public ReplyInfo replyComment(long tid, long rid, String content, int relay, int reflag, int withoutMention)
            throws WeiBoException
    {
        try
        {
            // withoutMention is passed straight through; the new reply is cached the same way as a
            // top-level comment.
            ReplyInfo ri = mCommentSdk.replyReplyInfo(mContext, content, tid, rid, relay, reflag, withoutMention);
            if (ri != null)
            {
                db().setReplyInfo(ri);
            }
            return ri;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public boolean deleteTopicInfo(long tid)
    {
        try
        {
            // The SDK signals success with 0. Any other code leaves the cache untouched and falls
            // through to return false.
            if (mTweetSdk.deleteTopicInfo(mContext, tid) == 0)
            {
                // Removes the cached topic and then the replies cached under its tid.
                db().deleteTopicInfo(tid);
                db().deleteReplysByTid(tid);
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteComment(long tid, long rid)
    {
        try
        {
            // Success here only means deleteReply did not throw; no return value from it is
            // checked before the local reply is removed.
            mCommentSdk.deleteReply(mContext, tid, rid);
            db().deleteReplyByRid(rid);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // ---------------- 赞、计数 ----------------

    public boolean likeWeibo(long tid) throws WeiBoException
    {
        try
        {
            // The cached like state changes only when the server reports true; false is returned
            // with the cache unchanged.
            boolean ret = mPraiseSdk.praiseTopic(mContext, tid);
            if (ret)
            {
                db().setLikeAttitudeInfo(tid, true);
            }
            return ret;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public boolean notlikeWeibo(long tid) throws WeiBoException
    {
        try
        {
            boolean ret = mPraiseSdk.unpraiseTopic(mContext, tid);
            if (ret)
            {
                db().setLikeAttitudeInfo(tid, false);
            }
            return ret;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public HashMap<Long, Tally> getTallys(ArrayList<Long> tids)
    {
        try
        {
            // Batch counters keyed by topic id, fetched live and never cached.
            return mTweetSdk.getTallys(mContext, tids);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public boolean addGlanceCount(Set<Long> tids) throws WeiBoException
    {
        try
        {
            // Errors are rethrown rather than returned as false, so false here comes only from the
            // SDK itself.
            return mTweetSdk.addGlanceCount(mContext, tids);
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    // ---------------- 用户与关系 ----------------

    /**
     * 个人主页信息：GET GET_USER_PAGE_INFO + uid，返回 {uid, nickname, fans, idols, topics, is_following,
     * weibo_uid, latest_tid, latest_topic}；失败返回 null。
     */
    public UserPageInfo getUserPageInfo(long uid)
    {
        try
        {
            // The URL is built by appending the uid to the endpoint constant; for example, uid 42
            // gives GET_USER_PAGE_INFO followed by 42.
            NdHttpToolkit toolkit = new NdHttpToolkit(mContext, RequireUrl.GET_USER_PAGE_INFO + uid);
            int retCode = toolkit.DoGet();
            // Any status other than 200 yields null without reading the body.
            if (retCode != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            JSONObject jo = new JSONObject(toolkit.getResponse());
            UserPageInfo info = new UserPageInfo();
            // Uses the requested uid when the response omits it. Missing numbers read as 0 and
            // missing strings as empty, following org.json's opt* defaults.
            info.uid = jo.optLong("uid", uid);
            info.nickName = jo.optString("nickname");
            info.fans = jo.optInt("fans");
            info.idols = jo.optInt("idols");
            info.topics = jo.optInt("topics");
            info.setFollowing(jo.optInt("is_following"));
            info.weibo_uid = jo.optLong("weibo_uid");
            info.latest_tid = jo.optLong("latest_tid");
            info.latest_topic = jo.optString("latest_topic");
            return info;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 未读消息数：GET GET_UNREAD_MSG，返回 {uid, unread_t, fans, cmt, t_at, cmt_at, t_praise}；失败返回 null。
     */
    public WbUnreadMsgInfo getUnreadMsgInfo()
    {
        try
        {
            // No query parameters are added, so the result is whatever the endpoint reports for
            // the current session.
            NdHttpToolkit toolkit = new NdHttpToolkit(mContext, RequireUrl.GET_UNREAD_MSG);
            if (toolkit.DoGet() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            JSONObject jo = new JSONObject(toolkit.getResponse());
            WbUnreadMsgInfo info = new WbUnreadMsgInfo();
            // Every counter defaults to 0 when absent, so a partial response still produces an
            // object.
            info.uid = jo.optInt("uid");
            info.unread_t = jo.optInt("unread_t");
            info.fans = jo.optInt("fans");
            info.cmt = jo.optInt("cmt");
            info.t_at = jo.optInt("t_at");
            info.cmt_at = jo.optInt("cmt_at");
            info.t_praise = jo.optInt("t_praise");
            return info;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 告诉服务器当前用户绑定的新浪 uid，0 为解除绑定：POST SET_SINA_UID {weibo_uid}。
     */
    public boolean setSinaUid(long sinaUid)
    {
        try
        {
            NdHttpToolkit toolkit = new NdHttpToolkit(mContext, RequireUrl.SET_SINA_UID);
            JSONObject jo = new JSONObject();
            jo.put("weibo_uid", sinaUid);
            // Only a 200 reply counts as success; JSON and network errors return false through the
            // catch.
            return toolkit.DoPost(jo) == HttpURLConnection.HTTP_OK;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public ArrayList<Idol> followNd(long uid) throws WeiBoException
    {
        try
        {
            IdolList list = mRelationSdk.addIdol(mContext, uid);
            if (list != null)
            {
                // The idols returned by the server are written to idol_list, with false passed to
                // setIdolList as is.
                db().setIdolList(list, false);
            }
            // IdolList is usable as an ArrayList<Idol>, so the SDK result is returned directly.
            return list;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public ArrayList<Idol> followNd(List<Long> uids) throws WeiBoException
    {
        try
        {
            IdolList list = mRelationSdk.addIdols(mContext, uids);
            if (list != null)
            {
                db().setIdolList(list, false);
            }
            return list;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public ArrayList<Idol> unFollowNd(long uid) throws WeiBoException
    {
        try
        {
            IdolList list = mRelationSdk.delIdol(mContext, uid);
            // The local row is removed whenever delIdol does not throw, even if it returns null.
            db().delIdol(uid);
            return list;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public ArrayList<Idol> unFollowNd(List<Long> uids) throws WeiBoException
    {
        // Unfollows one uid at a time with separate requests, collecting the non-null lists
        // returned. The first failure throws and ends the loop. For example, with uids [1, 2, 3]
        // where 2 fails, 1 is already unfollowed and its cached row removed, and 3 is never tried.
        ArrayList<Idol> result = new ArrayList<Idol>();
        for (Long uid : uids)
        {
            ArrayList<Idol> list = unFollowNd(uid.longValue());
            if (list != null)
            {
                result.addAll(list);
            }
        }
        return result;
    }

    public int getRelationWithOther(long uid) throws WeiBoException
    {
        try
        {
            // Passes the SDK's int code through unchanged; any failure becomes a WeiBoException.
            return mRelationSdk.getRelationWithOther(mContext, uid);
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public ArrayList<CommonFriendInfo> getCommonFriend(int page, int size)
    {
        try
        {
            // The last two SDK arguments are always 0 here.
            return mRelationSdk.getRecommend(mContext, page, size, 0, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public boolean checkUidIsMyFolling(long uid)
    {
        // Answered from the local idol_list only, so it reflects the last sync rather than the
        // server.
        return db().checkUidIsInAttention(uid);
    }

    public ArrayList<Idol> getFollowingList()
    {
        return db().getAttentionUserList(false, 0, 0);
    }

    public ArrayList<Idol> getAtListByRand(int count)
    {
        // Same cache query as getFollowingList, but passes true and count instead of false and 0.
        return db().getAttentionUserList(true, count, 0);
    }

    /**
     * @param type 0 关注（订阅），1 粉丝
     */
    public ArrayList<Idol> getAttentionListFromNet(int type, long uid, int count, long idMax, long idMin)
    {
        try
        {
            // Any type other than 0 takes the fans request, so 1 and every other value behave the
            // same. Both requests pass a fixed 1 before count.
            if (type == 0)
            {
                return mRelationSdk.getIdols(mContext, uid, idMax, idMin, 1, count);
            }
            return mRelationSdk.getFans(mContext, uid, idMax, idMin, 1, count);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 增量同步关注列表：取上次同步时间之后的变化写入 idol_list，并记下新的时间。
     */
    public void updateIdolList(long uid)
    {
        try
        {
            // Time of the last sync, sent with the change request; if nothing has been stored yet,
            // the value comes from whatever getTSFromTimeStampTable returns.
            long ts = db().getTSFromTimeStampTable(TS_IDOL_LIST);
            IdolList changes = mRelationSdk.getIdolsChange(mContext, uid, ts, 0, 0, 0, 0);
            // When no changes arrive, the timestamp stays as it is, and the next call asks from
            // the same point again.
            if (changes != null && !changes.isEmpty())
            {
                // incrUpdateIdolList runs first and its return value becomes the stored timestamp,
                // so the sync point only advances after the changes have been written.
                db().setTimeStampTable(TS_IDOL_LIST, db().incrUpdateIdolList(changes));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ---------------- 新浪绑定 ----------------

    public Oauth2AccessTokenEx getSinaBind()
    {
        // The Sina token is read from the local sina_bind table, with no network call.
        return db().getSinaBind();
    }

    public void setSinaBind(Oauth2AccessTokenEx token)
    {
        db().setSinaBind(token);
    }

    public void deleteSinaToken(Oauth2AccessTokenEx token)
    {
        db().deleteSinaToken(token);
    }

    // ---------------- 鲜花 ----------------

    public FlowerMessageInfo getUserFlowerInfo(long uid) throws WeiBoException
    {
        try
        {
            // Passes 0 as the last argument, where getUserReceiveFlower passes 1.
            return NdFlowerSdk.getUserFlowerInfo(mContext, uid, 0);
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    /**
     * 用户收到的鲜花数（简略信息）。
     */
    public int getUserReceiveFlower(long uid) throws WeiBoException
    {
        try
        {
            FlowerMessageInfo info = NdFlowerSdk.getUserFlowerInfo(mContext, uid, 1);
            // A null info counts as 0 flowers received.
            return info == null ? 0 : info.receiveFlowerNum;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    /**
     * 取鲜花留言并存入 flower_msg，服务器没有留言时删去本地那条。
     */
    public FlowerMessageInfo getFlowerMessage(long uid, int type) throws WeiBoException
    {
        try
        {
            FlowerMessageInfo info = NdFlowerSdk.getFlowerMessage(mContext, uid, type);
            if (info != null)
            {
                // Stored rows follow flower_msg's UNIQUE(uid, msg_type) key, so each uid and type
                // pair keeps one message.
                db().setFlowerMessageInfo(info);
            }
            else
            {
                db().delFlowerMessageInfo(uid, type);
            }
            return info;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public FlowerMessageInfo setFlowerMessage(FlowerMessageInfo info) throws WeiBoException
    {
        try
        {
            // Only the server's returned version is cached, not the argument passed in.
            FlowerMessageInfo result = NdFlowerSdk.setFlowerMesasge(mContext, info);
            if (result != null)
            {
                db().setFlowerMessageInfo(result);
            }
            return result;
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    /**
     * 删除鲜花留言；未上传成功的录音只在本地。返回 0 表示成功，-1 失败。
     */
    public int delFlowerMessage(int type, int contentType, int state)
    {
        int ret = 0;
        // A recording in the upload-error state skips the network call, and ret stays 0, so the
        // local delete below still runs.
        if (!(contentType == FlowerMessageInfo.FlowerMsgContentType.MSG_RECORD
                && state == FlowerMessageInfo.FlowerMsgRecordState.UPLOAD_ERR))
        {
            ret = NdFlowerSdk.delFlowerMessage(mContext, type, contentType);
        }
        // The local row is deleted only when ret is 0. The method takes no uid, so the row is
        // keyed by the current user from GlobalSetting.
        if (ret == 0)
        {
            db().delFlowerMessageInfo(GlobalSetting.getUid(), type);
        }
        return ret;
    }

    /**
     * 剩余鲜花数，失败时返回 -1。
     */
    public int getFlowerLeft()
    {
        // The flower count is the backpack count for the flower item type, so it also returns -1
        // on failure.
        return getItemCountInBacksystem(NdFlowerSdk.FLOWER_ITEM_TYPE);
    }

    /**
     * 背包中某类物品的数量，失败时返回 -1。
     */
    public int getItemCountInBacksystem(int itemType)
    {
        try
        {
            // The SDK's result passes through unchanged; -1 here stands for an exception.
            return NdFlowerSdk.getFlowerLeft(mContext, itemType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public int getFlowerInfoRecv(long tuid, long fuid, int pos, int size, String order, ArrayList<RankInfo> list)
    {
        try
        {
            // The caller's list is handed to the SDK and the int result passes through; -1 here
            // means an exception was caught.
            return NdFlowerSdk.getFlowerInfoRecv(mContext, tuid, fuid, pos, size, order, list);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public int getFlowerInfoSend(long tuid, int pos, int size, String order, ArrayList<RankInfo> list)
    {
        try
        {
            return NdFlowerSdk.getFlowerInfoSend(mContext, tuid, pos, size, order, list);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public ArrayList<RankInfo> getFlowerRank(int history, long deptId, int gender, int size, int rankMin)
            throws WeiBoException
    {
        try
        {
            // The last SDK argument is always 0; failures are rethrown as WeiBoException.
            return NdFlowerSdk.getUserFlowersRank(mContext, history, deptId, gender, size, rankMin, 0);
        }
        catch (Exception e)
        {
            throw wrap(e);
        }
    }

    public List<List<Long>> getRankAdData()
    {
        try
        {
            // Returns null on any exception.
            return NdFlowerSdk.getRankAdData(mContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
