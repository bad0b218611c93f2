/*
 * Fetches birthday data from the OA service: users with birthdays, one user's birthday info,
 * sending a blessing, and the paged list of blessings the user received. Requests go through a
 * plain HttpComExt, and this class adds no 401 body check or retry. getmyblesslistlistAll first
 * requests one item to learn the total. It then asks for pages of 100 and joins the parsed
 * Myblesslist entries, skipping pages that come back null.
 */
package com.nd.android.u.tast.com;

import android.util.Log;

import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.Response;
import com.nd.android.u.Configuration;
import com.nd.android.u.tast.birthday.dataStructure.Myblesslist;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapBirthdayCom {
    /**
     * One client instance serves every request made through this object.
     */
    private HttpComExt oapApi = new HttpComExt();

    // 获取过生日的用户列表
    private static final String BIRTHDAY_BIRTHUSERLIST = "/ajax/birthday/birthuserlist";

    // 获取(我的)生日祝福列表
    private static final String BIRTHDAY_MYBLESSLIST = "/ajax/birthday/myblesslist?";

    // 获取用户的生日信息
    private static final String BIRTHDAY_BIRTHUSER = "/ajax/birthday/birthuser?";

    // 发送生日祝福
    private static final String BIRTHDAY_BLESS = "/ajax/birthday/bless";

    // ************************请求生日列表返回Json**************************//
    public JSONObject getBirthuserlistJson() throws HttpException {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(Configuration.getOAServiceUrl());
        String urlString = BIRTHDAY_BIRTHUSERLIST;
        strBuf.append(urlString);
        Response r = oapApi.get(strBuf.toString());
        return r.asJSONObject();
    }

    // ************************请求返回个人中心生日信息Json
    // **************************//
    private JSONObject getBirthuserJson(long uid) throws HttpException {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(Configuration.getOAServiceUrl());
        String urlString = BIRTHDAY_BIRTHUSER;
        strBuf.append(urlString);
        // The uid goes directly after the '?' already in the path constant, so uid 7 gives the
        // base URL plus /ajax/birthday/birthuser?uid=7.
        strBuf.append("uid=" + uid);
        Response r = oapApi.get(strBuf.toString());
        return r.asJSONObject();
    }

    /**
     * 根据uid获取个人中心生日（生日祝福）信息
     * 
     * @param uid
     *            用户uid
     * 
     * @return 返回个人生日的对象，code不为200或无返回时为null
     **/
    public JSONObject getBirthuser(long uid) throws HttpException {
        JSONObject json = getBirthuserJson(uid);
        if (json != null) {
            // Only code 200 counts as success; any other code and a missing body both return null,
            // each with its own log line.
            if (JSONObjecthelper.getInt(json, "code") == HttpStatus.SC_OK) {
                return json;
            } else {
                Log.e("DYF", "个人主页 getBirthuser 失败");
                return null;
            }
        }
        Log.e("DYF", "个人主页getBirthuser 失败 null");
        return null;
    }

    /**
     * 根据uid给指定用户发送生日祝福
     * 
     * @param uid
     *            指定用户的uid
     * 
     * @return 返回发送结果的json
     **/
    public JSONObject postBlessGetJson(long uid) throws HttpException {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(Configuration.getOAServiceUrl());
        String urlString = BIRTHDAY_BLESS;
        strBuf.append(urlString);

        JSONObject json = new JSONObject();
        try {
            // The uid is sent as a JSON body field here, not as a query parameter as in
            // getBirthuserJson.
            json.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response r = oapApi.post(strBuf.toString(), json);
        return r.asJSONObject();
    }

    // /************************** 我的祝福列表 **************************/
    private JSONObject getmyblesslistJson(int page, int size) throws HttpException {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(Configuration.getOAServiceUrl());
        String urlString = BIRTHDAY_MYBLESSLIST;
        strBuf.append(urlString);
        // Page and size follow the '?' in the constant, so page 2 with size 100 gives
        // ...myblesslist?page=2&size=100.
        strBuf.append("page=" + page);
        strBuf.append("&size=" + size);
        Response r = oapApi.get(strBuf.toString());
        return r.asJSONObject();
    }

    /**
     * 获取(接收)生日祝福的列表
     * 
     * @param page
     *            分页查看时的页数
     * @param size
     *            每页的数据多少
     * 
     * @return 祝福的列表，code为401、405、406、409时返回null
     **/
    public List<Myblesslist> getmyblesslistlist(int page, int size) throws HttpException {
        // The list starts non-null, so a missing body, an unhandled code, or a 200 without
        // bless_users all return an empty list; only codes 401, 405, 406 and 409 return null.
        List<Myblesslist> list = new ArrayList<Myblesslist>();
        JSONObject json = getmyblesslistJson(page, size);
        if (json != null) {
            int result = JSONObjecthelper.getInt(json, "code");
            // total is a top-level field. It is copied into every item.
            int total = JSONObjecthelper.getInt(json, "total");
            if (result == 200) {
                JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "bless_users");
                // 假如jsonarray不为null，就将其中的元素加入到list中
                if (jsonarray != null) {
                    for (int j = 0; j < jsonarray.length(); j++) {
                        // Each array element is wrapped in a new Myblesslist, with its own addtime.
                        // total is taken from the response, not the element.
                        JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, j);
                        Myblesslist ml = new Myblesslist();
                        ml.setJsonObject(jsontemp);
                        ml.setTotal(total);
                        list.add(ml);
                    }
                    return list;
                }
            } else if (result == 401) {
                list = null;
            } else if (result == 405) {
                list = null;
            } else if (result == 406) {
                list = null;
            } else if (result == 409) {
                list = null;
            }
        }
        return list;
    }

    /************************** 我的祝福列表 **************************/
    /**
     * 获取我的祝福列表总数
     * 
     */
    public int getmyblesslistlistTotal() throws HttpException {
        // Page 1 with size 1 is requested only to read the top-level total; -1 means no body or a
        // code other than 200.
        JSONObject json = getmyblesslistJson(1, 1);
        int total = -1;
        if (json != null && JSONObjecthelper.getInt(json, "code") == HttpStatus.SC_OK) {
            total = JSONObjecthelper.getInt(json, "total");
            return total;
        }
        return total;
    }

    /**
     * 获取所有的我的祝福
     */
    public List<Myblesslist> getmyblesslistlistAll() throws HttpException {
        List<Myblesslist> ret = null;
        int total = getmyblesslistlistTotal();
        // A total of 0 or -1 returns null instead of an empty list.
        if (total > 0) {
            // 单次获得的数据
            int size = 100;
            // The page count is total / 100 + 1. Total 250 gives 3 pages with 50 on the last;
            // total 200 also gives 3 pages, but the last one gets 0 from the remainder below.
            int page = total / size + 1;
            // 最后一页的数据
            int lastpagetotal = total;
            if (total > size) {
                lastpagetotal = total % size;
            }
            ret = new ArrayList<Myblesslist>();
            for (int i = 0; i < page; i++) {
                List<Myblesslist> list = new ArrayList<Myblesslist>();
                if (i == page - 1) {
                    // The last page is requested only when its remainder is non-zero; for total
                    // 200 the remainder is 0, so only pages 1 and 2 are fetched.
                    if (lastpagetotal != 0) {
                        // Server pages are 1-based, so loop index i asks for page i + 1.
                        list = getmyblesslistlist(i + 1, size);
                    }
                } else {
                    list = getmyblesslistlist(i + 1, size);
                }
                // 请求出错的页返回null，跳过
                if (list != null) {
                    ret.addAll(list);
                }
            }
            return ret;
        }
        return ret;
    }

}
