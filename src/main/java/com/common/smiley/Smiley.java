/*
 * Holds one smiley's display and storage data, plus the markers that wrap smiley codes in chat
 * text or weibo text, which getStartString and getEndString choose by type.
 */
package com.common.smiley;

/**
 * 笑脸表情
 */
public class Smiley
{
    public static final String WEIBO_IMGSTART = "[";

    public static final String WEIBO_IMGEND = "]";

    public static final int TYPE_WEIBO = 1;

    public static final String IMGSTART = "&<img>";

    public static final String IMGEND = "<img>&";

    public static final int TYPE_CHAT = 0;

    //聊天表情的尺寸
    public static final int SIZE_ORI = 0;

    public static final int SIZE_TEXT = 16;

    public static final int SIZE_STANDARD = 32;

    public static final int SIZE_CAT = 84;

    public static int MAX_SMILE_STR_LENGTH = 4;
    
    public static int MAX_SMILE_LENGTH = 16;

    public static int MAX_SEND_MSG_LENGTH = 592; //148 * 4

    public static final int ADDLEN = 5;

    public String name;

    public String path;

    public String shortCut;

    public String tip;

    public int id;

    public String utf8Code;

    public int unicode;
    
    public int rid; //资源ID
    
    public String gifName; //GIF表情页中的名称
    
    /**
     * Stored in the history table's time column; the history list is ordered by it, newest first.
     */
    public long lastUsedTime;

    /**
     * Any type other than TYPE_CHAT, not only TYPE_WEIBO, gets the square-bracket marker.
     */
    public static String getStartString(int type)
    {
        if (type == TYPE_CHAT)
        {
            return IMGSTART;
        }

        return WEIBO_IMGSTART;
    }

    public static String getEndString(int type)
    {
        if (type == TYPE_CHAT)
        {
            return IMGEND;
        }

        return WEIBO_IMGEND;
    }
}
