/*
 * Maps a praise count to a level. The level is used both to style a post's praise background and
 * icon, and to show a toast when a new praise crosses into a higher level.
 */
package com.ixvatra.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nd.weibo.R;

/**
 * 点赞框：微博按被赞的次数分级显示底色与图标，升级时提示一下。
 */
public class PraiseUtils
{
    /** 各级的最少赞数：0 级无框，1 级起有框，7 个赞起换成高一级的图标 */
    private static final int[] LEVELS = {1, 7};

    private static int level(int praiseCount)
    {
        // Counts the thresholds reached: 0 gives level 0, 1 to 6 give 1, and 7 or more give 2.
        int level = 0;
        for (int min : LEVELS)
        {
            if (praiseCount >= min)
            {
                level++;
            }
        }
        return level;
    }

    public static void setTwBgAndIconByPraiseCount(int praiseCount, View bg, ImageView icon)
    {
        int level = level(praiseCount);
        // Either view may be null and is then skipped; at level 0 both are hidden.
        if (bg != null)
        {
            bg.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
            if (level > 0)
            {
                bg.setBackgroundResource(R.drawable.praise_press);
            }
        }
        if (icon != null)
        {
            icon.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
            if (level > 0)
            {
                icon.setImageResource(level == 1 ? R.drawable.btn_like_1 : R.drawable.btn_like_7);
            }
        }
    }

    /**
     * 赞数从 oldCount 变为 newCount 后升了一级时提示新的赞数。
     */
    public static void showToastAfterPraise(Context context, int oldCount, int newCount)
    {
        // Only a rise across a threshold shows a toast: 0→1 and 6→7 do, while 7→8 and any drop do
        // not.
        if (level(newCount) > level(oldCount))
        {
            Toast.makeText(context, String.format(context.getString(R.string.num_like), newCount),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
