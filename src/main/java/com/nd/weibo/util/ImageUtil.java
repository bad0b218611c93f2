/*
 * Holds a two-button dialog callback interface and one helper that decodes a drawable resource
 * sized for the current screen.
 */
package com.nd.weibo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 图片工具与对话框按钮回调。
 */
public class ImageUtil
{
    /**
     * 对话框确定、取消按钮的回调。
     */
    public interface DoDialogListener
    {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);
    }

    /**
     * 按屏幕密度解码资源图片（不随资源目录的密度缩放，由屏幕密度决定大小）。
     */
    public static Bitmap getZoomBitmap(Context context, int resId)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = true;
        // Treating the source as 160dpi scales it by the screen dpi divided by 160; on a 320dpi
        // screen, a 100px image decodes at 200px.
        opts.inDensity = DisplayMetrics.DENSITY_MEDIUM;
        opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        return BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }
}
