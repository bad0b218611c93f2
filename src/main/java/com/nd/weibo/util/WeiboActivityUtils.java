/*
 * Opens the profile and comment screens by choosing the activity and packing the extras. Both
 * paths go through start, which adds the new-task flag when the context is not an Activity.
 */
package com.nd.weibo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.common.ApplicationVariable;
import com.ixvatra.activity.XYTweetProfileMyActivity;
import com.ixvatra.activity.XYTweetProfileOtherActivity;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.ui.CommentListActivity;

import org.json.JSONException;

/**
 * 打开微博的个人主页与微博正文页。
 */
public class WeiboActivityUtils
{
    /**
     * 自己的 uid 打开"我的主页"，其他人打开他人主页（extra uid）。
     */
    public static void toTweetProfileActivity(Context context, long uid)
    {
        Intent intent;
        // A uid equal to the one from ApplicationVariable opens the own-profile screen, which
        // takes no uid extra.
        if (uid == ApplicationVariable.INSTANCE.getOapUid())
        {
            intent = new Intent(context, XYTweetProfileMyActivity.class);
        }
        else
        {
            intent = new Intent(context, XYTweetProfileOtherActivity.class);
            intent.putExtra("uid", uid);
        }
        start(context, intent);
    }

    public static void toCommentListActivity(Context context, TopicInfo topicInfo)
    {
        toCommentListActivity(context, new Intent(), topicInfo);
    }

    /**
     * extras 中已有的附加项（isScroll、from_msg_praiselist 等）一并带上，微博以 JSON 放在 extra tweet。
     */
    public static void toCommentListActivity(Context context, Intent extras, TopicInfo topicInfo)
    {
        if (topicInfo == null)
        {
            return;
        }
        // Copying the given intent keeps its extras, while setClass replaces any component it
        // named.
        Intent intent = new Intent(extras);
        intent.setClass(context, CommentListActivity.class);
        try
        {
            // If the topic cannot be turned into JSON, nothing is opened.
            intent.putExtra("tweet", new TopicInfoParser().toJSONObject(topicInfo).toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent)
    {
        if (!(context instanceof Activity))
        {
            // Starting an activity from a context that is not an Activity, such as an application
            // or service context, requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
