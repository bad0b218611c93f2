package com.nd.android.u.task;

/***********************************************
 * 任务执行结果
 ***********************************************/
public enum TaskResult
{
    /** 全部操作成功 **/
    OK,

    /** 部分操作成功，部分失败 **/
    HALF,

    /** 操作失败，非网络IO异常问题 **/
    FAILED,

    /** 取消 **/
    CANCELLED,

    /** 网络IO异常 **/
    IO_ERROR,

    /** 登录授权失败 **/
    AUTH_ERROR,


    /** 远程图片地址失败 **/
    IMAGEURL_ERROR,

    /**
     * Kept separate from AUTH_ERROR; listeners compare results with ==, so each constant needs its
     * own branch.
     */
    TICKET_AUTH_ERROR,

    /**没有获取到接口数据**/
    No_RESULT,
    /**等待**/
    WAIT
}
