/*
 * Static bridges from this module to the task and main modules over CommonInterfaceManager. Each
 * method fills a BaseCommonStruct and sends it through call under a fixed module id and request
 * id. The two score getters read the answer back from obj2 once the synchronous call returns. The
 * navigation calls use the return code only for the log.
 */
package com.ixvatra.android.u.ixvatraInterfaceImpl;

import android.app.Activity;
import android.content.Context;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.cloud.bean.OapScore;
import com.nd.android.u.utils.Log;

/**
 * 个人主页调用其他模块：任务模块的签到、抽签、成长经验与积分，主模块的联系人资料页。
 * Like WeiboCallOtherModel, each call packs a BaseCommonStruct and logs a non-zero return code.
 */
public class IxvatraCallOtherModel
{
    private static final String TAG = "IxvatraCallOtherModel";

    private static int call(int module, int id, BaseCommonStruct param)
    {
        // The handler runs on the calling thread, so the score getters below wait for the task
        // module's work.
        int iret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(module, id, param);
        if (iret != 0)
        {
            Log.e(TAG, "ret:" + iret + "  --id:" + id);
        }
        return iret;
    }

    private static void toTask(Activity activity, int id)
    {
        BaseCommonStruct param = new BaseCommonStruct();
        // The activity travels in obj1, and the request id picks which task screen opens.
        param.obj1 = activity;
        call(CIConst.TASK_MODELID, id, param);
    }

    /** 签到日历 */
    public static void doSign(Activity activity)
    {
        toTask(activity, CIConst.TASK_TO_DATA_WIDGET_80007);
    }

    /** 抽签主界面 */
    public static void doLotMain(Activity activity)
    {
        toTask(activity, CIConst.TASK_TO_LOT_MAIN_80002);
    }

    /** 用户成长页面 */
    public static void doMoreExperience(Activity activity)
    {
        toTask(activity, CIConst.TASK_TO_MORE_EXPERIENCE_80008);
    }

    /** 从服务器取 uid 的积分，失败返回 null */
    public static OapScore getOapScoreFromNet(long uid)
    {
        BaseCommonStruct param = new BaseCommonStruct();
        param.lPara = uid;
        // A score is returned only when the code is 0 and obj2 holds an OapScore; any other code,
        // or an obj2 of another type, gives null.
        if (call(CIConst.TASK_MODELID, CIConst.TASK_GET_SCORE_INFO_81004, param) == 0 && param.obj2 instanceof OapScore)
        {
            return (OapScore) param.obj2;
        }
        return null;
    }

    /** 本地保存的自己的积分与抽奖点数，没有时返回 null */
    public static OapScore getMyOapScoreFromLocal()
    {
        BaseCommonStruct param = new BaseCommonStruct();
        if (call(CIConst.TASK_MODELID, CIConst.TASK_GET_SCORE_DATA_80009, param) == 0 && param.obj2 instanceof OapScore)
        {
            return (OapScore) param.obj2;
        }
        return null;
    }

    /** 查看 uid 的联系人资料 */
    public static void gotoJMContactAcitvity(Context context, long uid)
    {
        BaseCommonStruct param = new BaseCommonStruct();
        param.obj1 = context;
        // The main module gets both the context and the uid whose details it shows.
        param.lPara = uid;
        call(CIConst.MAIN_MODELID, CIConst.MAIN_ACTIVITY_TO_OTHERCONTACTINFO_ACTIVITY_92008, param);
    }
}
