/*
 * Shared constants: a friend detail page URL template, intent and bundle extra keys, an activity
 * result code, load states, group operation names, broadcast keys for finished flower and blessing
 * tasks, and backpack event keys.
 */
package com.common;

public class Const {
    /**
     * String.format fills the placeholders in order: a session id string, then two integers.
     */
    public static final String URL_FRIEND_DETAIL = "http://staff.example/PersonShow/default.html?sid=%s&uid=%d&luid=%d";
    public static final String STRING_EVENTBUS_ERP_NOTIFY_LOTTERY_CLOSE = "string_eventbus_erp_notify_lottery_close";
    
    //Bundle key
    public static class BUNDLE_KEY {
        public static final String URL_LIST = "urlList";
        public static final String THUMB_LIST = "THUMB_LIST";
    }
    
    public static class INTENT_KEY{
    	public static final String IMAGE_LIST = "image_list";
    	public static final String IMAGE_POSTION = "position";
        public static final String IS_LOCAL_IMAGE = "is_local_image";//是否是本地图片
        public static final String IS_SHOW_DEL_BTN = "is_show_del_btn";//是否显示删除按钮
        public static final String IS_SHOW_PRAISE_BTN ="is_show_praise_btn";//是否显示点赞按钮
        public static final String PRAISE_NUM = "praise_num";
        /**
         * Unlike its neighbours this key is not final, so it can be reassigned at run time.
         */
        public static String IS_SHOW_SAVE_BTN = "is_show_save_btn"; //是否显示保存按钮
        public static final String IS_SHOW_IMG_INDEX = "is_show_img_index";
    }
    
    public static class ACTIVITY_RESULT_CODE {
        public static final int ALLOCATE_TASK = 1000;
    }
    
    /**
     * An inner class rather than a static one, yet its constants are still read as
     * Const.LoadState.NORMAL without an instance.
     */
    public class LoadState {
        /**
         * Codes 100 to 103 step through normal, loading, success and error.
         */
        public static final int NORMAL = 100;
        public static final int LOADING = 101;
        public static final int LOADED_SUCCESS = 102;
        public static final int LOADED_ERR = 103;
    }
    
    // 群组操作类型
    public static class GROUP_OP {
        /**
         * Each value equals its constant name; these strings can serve as the operation part of
         * CommonUtils.getGroupOperationKey.
         */
        public static final String FOLLOW = "FOLLOW";//关注群
        public static final String UNFOLLOW = "UNFOLLOW";//取消关注
        public static final String DISMISS_GROUP = "DISMISS_GROUP";//解散群
        public static final String QUIT_GROUP = "QUIT_GROUP";//退出群
        public static final String ADD_MEMBER = "ADD_MEMBER";//加成员
        public static final String DEL_MEMBER = "DEL_MEMBER";//删除成员
        public static final String MODIFY_NOTICE = "MODIFY_NOTICE";//修改群公告
        public static final String TRANSFER = "TRANSFER";//转让群主
    }
    /**
     * 送花、祝福任务结束时的广播相关常量
     */
    public static class WBFLOW_TASK_OVERVIEW {
        public static final String ACTIVITY_CONTEXT = "activity_context";
        public static final String TASK_OVER_TYPE = "task_over_type";
        public static final String STRING_FLOWER_TASK_OVER_MSG = "flower_task_over_msg";
        /**
         * Broadcast action; receivers must register for this exact text.
         */
        public static final String ACTION_FLOWER_TASK_OVER_PROC = "com.nd.android.u.chat.flowertaskover";
        /**
         * Task-type codes: 0 marks a finished blessing task, 1 a finished flower-sending task.
         */
        public static final int TYPE_BLESS_TASK_OVER = 0;
        public static final int TYPE_SEND_FLOWER_TASK_OVER = 1;
    }

    public static class BACKPACK_KEY {
        /**
         * Each backpack key carries the same prefix, keeping them apart from other extras in one
         * bundle.
         */
        public static final String BACKPACK_EVENT_ITEM_ID = "string_backpack_event_item_id";// BAG_REQ_CMD_CONSUME_ITEM和BAG_REQ_CMD_DEL_ITEM中都有

        public static final String BACKPACK_EVENT_ITEM_IDS = "string_backpack_event_item_ids";
        public static final String BACKPACK_EVENT_TYPE = "string_backpack_event_type"; // 是背包事件的类型(获取背包列表，删除..）

        public static final String BACKPACK_EVENT_AMOUNT = "string_backpack_event_amount"; // 在使用礼物时有用
        
        public static final String BACKPACK_EVENT_DEL_TIME = "string_backpack_event_del_time"; // 处理完删除礼物后的时间

        public static final String BACKPACK_EVENT_SERVER_TIME = "string_backpack_event_server_time"; // 请求背包时进入接口的时间，用于判断背包是否需要重新需要列表

        public static final String BACKPACK_EVENT_ITEM_TYPE = "string_backpack_event_item_type";// 请求类型
                                                                                                 // 道具类型(1:礼物
                                                                                                 // 2:随机红包
                                                                                                 // 3送花)
        
        public static final String BACKPACK_EVENT_LOTNUM = "string_backpack_event_lotnum";// 抽奖信息
        public static final String STRING_BACKPACK_SENDFLOWER_RETURN = "string_backpack_sendflower_return"; // 送花创建子任务信息
        public static final String STRING_BACKPACK_LOTTER_RETURN = "string_backpack_lotter_return"; // 抽奖信息
    }
}
