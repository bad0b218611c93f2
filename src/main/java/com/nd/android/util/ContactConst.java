/*
 * Holds shared integer and string constants, in nested classes or under grouping comments: app
 * source types, database schema versions, animation and colour values, group member role and grade
 * codes, user selection result codes, a subset of HTTP status codes and EventBus keys. It also
 * provides a factory for a millisecond-precision timestamp format. The primitive and String fields
 * are compile-time constants that javac inlines into callers; only the date format is built at run
 * time, once per call.
 */
package com.nd.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 常量-联系人
 * 
 */
public final class ContactConst {
    /**
     * APP常量
     */
    public static class APP_SHOW_TYPE {
        /** UP应用来源 */
        public static final int APP_SHOW_ND = 0;
        /** UP应用来源-校友 */
        public static final int APP_SHOW_XY = 1;
        /** UP应用来源-5iUP */
        public static final int APP_SHOW_5IUP = 2;
        /** UP应用来源-普通 */
        public static final int APP_SHOW_NORMAL = 9;
    }

    /**
     * 常用的常量
     */
    /** 数据库-版本 */
    public static final int DB_VERSION_1 = 1;
    public static final int DB_VERSION_2 = 2;
    public static final int DB_VERSION_3 = 3;
    public static final int DB_VERSION_4 = 4;
    public static final int DB_VERSION_5 = 5;
    public static final int DB_VERSION_6 = 6;
    public static final int DB_VERSION_7 = 7;
    public static final int DB_VERSION_8 = 8;
    public static final int DB_VERSION_9 = 9;
    public static final int DB_VERSION_10 = 10;
    public static final int DB_VERSION_11 = 11;
    public static final int DB_VERSION_12 = 12;
    public static final int DB_VERSION_13 = 13;
    public static final int DB_VERSION_14 = 14;

    /** 圆周-旋转角度 */
    public static final int DEGREE_90 = 90;

    /** 动画-旋转时间 */
    public static final int ROTATION_DURATION = 500;
    /** 60秒 */
    public static final int SECOND_60 = 60;
    /** RGB颜色-值 */
    public static final int RGB_1 = 255;
    /**
     * Both values lie in the 0 to 255 range of one 8-bit colour channel.
     */
    public static final int RGB_2 = 228;

    /**
     * 角色常量
     * */
    /** 群成员-权限-群主 */
    public static final int ROLE_2 = 2;
    /** 群成员-权限-永久固定成员 */
    public static final int ROLE_8 = 8;
    /** 群成员-权限-临时固定成员 */
    public static final int ROLE_16 = 16;

    /** 群成员-角色-群主 */
    public static final int GROUP_MEMBER_GRADE_2 = 2;
    /** 群成员-角色-普通成员 */
    public static final int GROUP_MEMBER_GRADE_3 = 3;

    /** 人员选择-用户 */
    public static final int SELECT_USER = 50;
    /** 人员选择-取消 */
    public static final int CANCEL_USER = 51;
    /** 人员选择-清空 */
    public static final int SELECT_EMPTY = 52;

    /**
     * Http返回状态<br/>
     * 只列出长用的Http返回状态
     */
    /** Http返回状态-成功 */
    public final static int HTTP_CODE_200 = 200;
    /** Http返回状态-已创建 */
    public final static int HTTP_CODE_201 = 201;
    /** Http返回状态-未授权 */
    public final static int HTTP_CODE_401 = 401;
    /** Http返回状态-被禁止的 */
    public final static int HTTP_CODE_403 = 403;
    /** Http返回状态-没有找到 */
    public final static int HTTP_CODE_404 = 404;
    /** Http返回状态-方法不被允许 */
    public final static int HTTP_CODE_405 = 405;
    /** Http返回状态-无法访问 */
    public final static int HTTP_CODE_406 = 406;
    /** Http返回状态-需要代理授权 */
    public final static int HTTP_CODE_407 = 407;
    /** Http返回状态-请求冲突 */
    public final static int HTTP_CODE_409 = 409;
    /** Http返回状态-不支持的媒体类型 */
    public final static int HTTP_CODE_415 = 415;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private ContactConst() {
    }

    public static DateFormat getDateFormat() {
        // Builds a new SimpleDateFormat on each call because one instance keeps mutable state and
        // gives wrong results when shared across threads. It uses the default locale and time zone
        // and prints year-month-day hour:minute:second followed by three digits of milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * EventBus.key
     */
    public static class EVENT_BUS_KEY {
        /** 单位信息同步-全部同步成功 */
        public static final String SYNC_UNIT_SUCCESS = "SYNC_UNIT_SUCCESS";
        /** 单位信息同步-全部同步失败 */
        public static final String SYNC_UNIT_FAIL = "SYNC_UNIT_FAIL";
    }
}
