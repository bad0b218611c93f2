/*
 * Wraps the task module's score, medal and sign-in endpoints on the OA service. Each method joins
 * the configured service base URL with a fixed path, sends the request through one shared
 * HttpComExtOA, and returns the parsed JSON body. Most methods also check the body for a code of
 * 401. When a non-empty session id comes back from relogin, they store it in mSid, push it into
 * the HTTP client and send the identical request once more. The sign-in and initial-wizard calls
 * skip that body check and return the first reply as is.
 */
package com.nd.android.u.tast.com;

import android.util.Log;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.common.http.Response;
import com.nd.android.u.Configuration;
import com.nd.android.u.tast.buss.TaskPubFunction;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.Locale;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/** 网络交互 数据对象转换 */
public class AjaxCom {

    /**
     * One client is shared by every method, so a session id installed by any relogin path below is
     * used by all later calls on this object.
     */
    private HttpComExtOA oaApi = new HttpComExtOA();
    /**
     * Session id last given to oaApi: it starts as the application's id and is replaced after each
     * successful relogin in this class.
     */
    private String mSid;

    public AjaxCom() {
        super();
        mSid = ApplicationVariable.INSTANCE.getSid();
    }

    // 获取所有积分获取列表
    private static final String GETITEMLIST = "/ajax/score/getitemlist";

    // 获取所有勋章获取列表
    private static final String SCOTRGETACTIONLIST = "/ajax/score/getactionlist";

    public static final String LOGINCHECKSID = "/login/checksid";

    // 用户签到
    private static final String SCOTRGETSCORT = "/ajax/sign/usersign";

    // 签到列表
    private static final String SCOTRGETSIGNLIST = "/ajax/sign/getsignlist";

    // 获取用户所有积分和勋章
    private static final String SCOTRUSERSCORT = "/ajax/score/info";

    // 领取积分
    private static final String SCOTRRECEIVESCORE = "/ajax/score/receivescore";

    // 一次性领取积分
    private static final String INITWIZARDRECEIVESCORE = "/ajax/score/initwizard";

    // 获取今日签到信息
    private static final String GETTODAYSTATUS = "/ajax/sign/gettodaystatus";

    /**
     * 获取用户所有积分和勋章
     * 
     * @param uid
     *            查询参数：查询的用户id，空则查询自己
     * @return
     * @throws HttpException
     */
    public JSONObject getUserscore(long uid) throws HttpException {
        StringBuffer builder = new StringBuffer();
        builder.append(Configuration.getOAServiceUrl());
        builder.append(SCOTRUSERSCORT);
        // A uid of 0 or less adds no query parameter, so the server answers for the signed-in
        // user; uid 25 gives the base URL plus /ajax/score/info?uid=25.
        if (uid > 0) {
            builder.append("?").append("uid=").append(uid);
        }

        Response resposeRet = oaApi.get(builder.toString());
        JSONObject retJson = resposeRet.asJSONObject();

        // A 401 can arrive as the code field inside a normal reply body; HttpComExtOA only reacts
        // to a thrown 401 status, so this check covers the body case.
        if (retJson != null && JSONObjecthelper.getInt(retJson, "code") == HttpStatus.SC_UNAUTHORIZED) {
            Log.e("DYF", "个人主页 getUserscore 401重登陆");
            String newUapSid = TaskPubFunction.reLoginGetSid();
            // The retry is skipped when relogin returns an empty id, and the 401 body is then
            // returned to the caller. The retry runs only once, and its body is returned even if
            // it holds 401 again.
            if (newUapSid != null && !"".equals(newUapSid)) {
                mSid = newUapSid;
                oaApi.setSid(mSid);
                resposeRet = oaApi.get(builder.toString());
                retJson = resposeRet.asJSONObject();
            }
        }
        return retJson;
    }

    /**
     * 用户签到
     * 
     * @return 如果已签到返回403，否则返回签到成功后的json
     * @throws HttpException
     */
    public JSONObject getscore() throws HttpException {
        // An empty POST with no 401 body check or retry; per the doc comment above, a 403 code in
        // the body means the user already signed in today.
        String url = Configuration.getOAServiceUrl() + SCOTRGETSCORT;
        Response response = oaApi.post(url, null);
        return response.asJSONObject();
    }

    /**
     * 用户签到，并获取总积分
     * 
     * @return 失败返回-1
     * @throws HttpException
     */
    public int getscoreTotalscore() throws HttpException {
        // Three failures collapse into -1: no body, a 403 code, or a body without
        // score.totalscore. For example, a body holding code 200 and a score object with
        // totalscore 120 gives 120.
        JSONObject json = getscore();
        if (json == null) {
            return -1;
        } else if (JSONObjecthelper.getInt(json, "code") == 403) {
            return -1;
        } else {
            try {
                return json.getJSONObject("score").getInt("totalscore");
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 获取某月签到记录
     * 
     * @param year
     *            年份
     * @param month
     *            月份
     */
    public JSONObject getSignlist(int year, int month) throws HttpException {
        String url = Configuration.getOAServiceUrl() + SCOTRGETSIGNLIST;
        // The month is zero-padded to two digits, so month 3 gives a value ending in -03 and month
        // 12 one ending in -12.
        String signmonth = String.format(Locale.getDefault(), "%d-%02d", year, month);
        JSONObject paramjson = new JSONObject();
        // A failed put is only printed, and the request is still sent without the month field.
        try {
            paramjson.put("signmonth", signmonth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same paramjson is reused by the retry below, so both requests carry identical
        // parameters.
        Response r = oaApi.post(url, paramjson);
        JSONObject retJson = r.asJSONObject();
        if (retJson != null && JSONObjecthelper.getInt(retJson, "code") == HttpStatus.SC_UNAUTHORIZED) {
            Log.e("DYF", " getSignlist 401重登陆");
            String newUapSid = TaskPubFunction.reLoginGetSid();
            if (newUapSid != null && !"".equals(newUapSid)) {
                mSid = newUapSid;
                oaApi.setSid(mSid);
                r = oaApi.post(url, paramjson);
                retJson = r.asJSONObject();
            }
        }
        return retJson;
    }

    /**
     * 获取所有勋章获取列表
     * 
     * @return
     * @throws HttpException
     */
    public JSONObject getActionlist() throws HttpException {
        String url = Configuration.getOAServiceUrl() + SCOTRGETACTIONLIST;
        Response r = oaApi.get(url);
        JSONObject retJson = r.asJSONObject();
        if (retJson != null && JSONObjecthelper.getInt(retJson, "code") == HttpStatus.SC_UNAUTHORIZED) {
            Log.e("DYF", " getActionlist 401重登陆");
            String newUapSid = TaskPubFunction.reLoginGetSid();
            if (newUapSid != null && !"".equals(newUapSid)) {
                mSid = newUapSid;
                oaApi.setSid(mSid);
                r = oaApi.get(url);
                retJson = r.asJSONObject();
            }
        }
        return retJson;
    }

    /**
     * 领取积分
     * 
     * @param itemcode
     *            [必填]规则code
     * @param actionid
     *            [可选]勋章ID，为0时不传
     */
    public JSONObject getReceivescore(String itemcode, int actionid) throws HttpException {
        String url = Configuration.getOAServiceUrl() + SCOTRRECEIVESCORE;
        JSONObject paramjson = new JSONObject();
        try {
            paramjson.put("itemcode", itemcode);
            // An actionid of 0 means no medal, so the key is left out instead of being sent as 0.
            if (actionid != 0) {
                paramjson.put("actionid", actionid);
            }
        } catch (JSONException e) {
            Log.e("AjaxCom", e.getMessage());
        }
        // The POST body holds itemcode and, when given, actionid; the 401 retry resends this same
        // object.
        Response r = oaApi.post(url, paramjson);
        JSONObject retJson = r.asJSONObject();
        if (retJson != null && JSONObjecthelper.getInt(retJson, "code") == HttpStatus.SC_UNAUTHORIZED) {
            Log.e("DYF", " getReceivescore 401重登陆");
            String newUapSid = TaskPubFunction.reLoginGetSid();
            if (newUapSid != null && !"".equals(newUapSid)) {
                mSid = newUapSid;
                oaApi.setSid(mSid);
                r = oaApi.post(url, paramjson);
                retJson = r.asJSONObject();
            }
        }
        return retJson;
    }

    /**
     * 初始化引导页积分
     */
    public JSONObject getInitwizardScore() throws HttpException {
        String url = Configuration.getOAServiceUrl() + INITWIZARDRECEIVESCORE;
        // Like getscore, there is no 401 body check here: the first reply is returned unchanged.
        Response r = oaApi.post(url, null);
        return r.asJSONObject();
    }

    /**
     * 获取任务列表
     */
    public JSONObject getGetItemList() throws HttpException {
        StringBuffer builder = new StringBuffer();
        builder.append(Configuration.getOAServiceUrl());
        builder.append(GETITEMLIST);
        // The task list is fetched with a GET, and its 401 handling matches getUserscore,
        // including the single retry on the same URL.
        Response r = oaApi.get(builder.toString());
        JSONObject retJson = r.asJSONObject();

        if (retJson != null && JSONObjecthelper.getInt(retJson, "code") == HttpStatus.SC_UNAUTHORIZED) {
            Log.e("DYF", "getGetItemList 401重登陆");
            String newUapSid = TaskPubFunction.reLoginGetSid();
            if (newUapSid != null && !"".equals(newUapSid)) {
                mSid = newUapSid;
                oaApi.setSid(mSid);
                r = oaApi.get(builder.toString());
                retJson = r.asJSONObject();
            }
        }
        return retJson;
    }

    /**
     * 获取当日签到是否已签到,获得当月连续签到天数
     */
    public JSONObject getTodayStatus() throws HttpException {
        String url = Configuration.getOAServiceUrl() + GETTODAYSTATUS;
        // Sent as a POST with no body; the 401 retry below repeats this empty POST.
        Response r = oaApi.post(url, null);

        JSONObject retJson = r.asJSONObject();
        if (retJson != null && JSONObjecthelper.getInt(retJson, "code") == HttpStatus.SC_UNAUTHORIZED) {
            Log.e("DYF", "个人主页 getTodayStatus 401重登陆");
            String newUapSid = TaskPubFunction.reLoginGetSid();
            if (newUapSid != null && !"".equals(newUapSid)) {
                mSid = newUapSid;
                oaApi.setSid(mSid);
                r = oaApi.post(url, null);
                retJson = r.asJSONObject();
            }
        }

        return retJson;
    }
}
