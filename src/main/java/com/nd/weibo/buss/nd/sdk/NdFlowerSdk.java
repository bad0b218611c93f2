/*
 * Static calls that send flowers, read flower rankings and counts, and set, fetch or delete a
 * user's flower message over HTTP. Each method builds a RequireUrl address, either as a JSON body
 * for DoPost or with query parameters for DoGet, and passes it through addSidAndUid. It then
 * creates its own NdHttpToolkit and reads getResponse only after the request returns. On HTTP 200
 * the JSON reply is parsed into beans or numbers; any other code becomes a WeiBoException carrying
 * the code and raw body, except in delFlowerMessage, which returns -1. Three methods first check
 * ApplicationVariable's current user and, if there is none, return null or -1 without making a
 * request.
 */
package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.cloud.parser.RankInfoListParser;
import com.nd.android.u.utils.FileHelper;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.parser.json.FlowerMessageInfoParse;
import com.nd.weibo.buss.type.wbflow.SendFlowerReturnInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdFlowerSdk extends NdBaseSdk {
    /**
     * Default item type sent by sendBatchFlower when the caller gives neither an item id nor an
     * item type.
     */
    public static final int FLOWER_ITEM_TYPE = 20000;

    /**
     * Posts amount and a nested sendflower object holding tuid, both as strings, plus one item
     * selector. The result is null when a 200 reply has no "sendflower" key. Backpack entries are
     * added only when the reply also has "servertime" and a non-empty "itemids" array.
     */
    public static SendFlowerReturnInfo sendBatchFlower(Context context, long tuid, int number, long itemid, int itemtype) throws JSONException, WeiBoException {
        JSONObject post = new JSONObject();
        post.put("amount", String.valueOf(number));
        JSONObject sendflower = new JSONObject();
        sendflower.put("tuid", String.valueOf(tuid));
        // Selector precedence: a non-zero itemid is sent alone, otherwise a non-zero itemtype,
        // otherwise FLOWER_ITEM_TYPE. For example, itemid=0 and itemtype=0 send itemtype 20000,
        // while itemid=7 with itemtype=3 sends only itemid 7.
        if (itemid != 0) {
            post.put("itemid", itemid);

        } else {
            if (itemtype != 0) {
                post.put("itemtype", itemtype);
            } else {
                post.put("itemtype", FLOWER_ITEM_TYPE);
            }
        }
        // The sendflower object is attached to the body here, after tuid has been put into it.
        post.put("sendflower", sendflower);
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.SEND_BATCH_FLOWER));
        int responseCode = httpToolkit.DoPost(post);
        String responseJson = httpToolkit.getResponse();
        if (responseCode == HttpURLConnection.HTTP_OK) {
            JSONObject parse = new JSONObject(responseJson);
            SendFlowerReturnInfo info = null;
            if (parse.has("sendflower")) {
                info = new SendFlowerReturnInfo();
                info.loadFromJson(parse.optJSONObject("sendflower"));

                // getLong throws JSONException if servertime is present but not numeric, so the
                // whole call fails rather than returning partial info.
                if (parse.has("servertime")) {
                    long servertime = parse.getLong("servertime");
                    if (parse.has("itemids")) {
                        JSONArray mJSONArray = parse.optJSONArray("itemids");
                        if (mJSONArray != null && mJSONArray.length() > 0) {
                            // Appends to any backPackList already on info and creates one only
                            // when it is null.
                            if (info.backPackList == null) {
                                info.backPackList = new ArrayList<BackPackItem>();
                            }
                            for (int i = 0; i < mJSONArray.length(); i++) {
                                JSONObject mJSONObject = mJSONArray.optJSONObject(i);
                                BackPackItem mBackPackItem = new BackPackItem();
                                // The opt getters yield 0 for missing keys, so an entry without
                                // del_time gets del_time 0.
                                mBackPackItem.itemid = mJSONObject.optLong("itemid");
                                mBackPackItem.amount = mJSONObject.optInt("amount");
                                mBackPackItem.itemtype = mJSONObject.optInt("itemtype");
                                mBackPackItem.del_time = mJSONObject.optLong("del_time");
                                // Every entry gets the same reply-level servertime, not a per-item
                                // time.
                                mBackPackItem.server_time = servertime;
                                info.backPackList.add(mBackPackItem);
                            }
                        }
                    }
                }
            }
            return info;
        } else {
            throw new WeiBoException(responseCode, responseJson);
        }
    }

    /**
     * Pages the flower ranking with history, deptid, gender and count, all sent as strings. Only
     * one paging bound is sent: rank_min when non-zero, otherwise rank_max. For example,
     * rank_min=0 and rank_max=50 sends "rank_max":"50" and no rank_min. On success the result is
     * never null, and an absent or empty "data" array gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<RankInfo> getUserFlowersRank(Context context, int history, long departid, int gender, int pageSize,
                                                         long rank_min, long rank_max) throws JSONException, WeiBoException {
        NdHttpToolkit mNdHttpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.USER_FLOWERS_RANK));
        JSONObject postObj = new JSONObject();
        postObj.put("history", String.valueOf(history));
        postObj.put("deptid", String.valueOf(departid));
        postObj.put("gender", String.valueOf(gender));
        postObj.put("count", String.valueOf(pageSize));
        if (rank_min != 0) {
            postObj.put("rank_min", String.valueOf(rank_min));
        } else {
            postObj.put("rank_max", String.valueOf(rank_max));
        }

        int responseCode = mNdHttpToolkit.DoPost(postObj);
        String responseJson = mNdHttpToolkit.getResponse();
        if (HttpURLConnection.HTTP_OK == responseCode) {
            List<RankInfo> rankInfos = null;
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                rankInfos = new RankInfoListParser().parse(jsonArray);
            } else {
                rankInfos = new ArrayList<RankInfo>();
            }
            // Unchecked cast, hence the suppression on the method; the empty-list branch always
            // yields an ArrayList.
            return (ArrayList<RankInfo>) rankInfos;
        } else {
            throw new WeiBoException(responseCode, responseJson);
        }
    }

    /**
     * Uploads the caller's flower message of type info.type and returns the server's copy. Voice
     * content (contentType 1) is read from the local file, Base64-encoded and sent with its
     * extension; any other contentType sends msg_text as "message".
     */
    public static FlowerMessageInfo setFlowerMesasge(Context context, FlowerMessageInfo info) throws JSONException, WeiBoException {
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.SET_FLOWER_MESSAGE));
        JSONObject parms = new JSONObject();
        parms.put("mtype", String.valueOf(info.type));
        if (info.contentType == 1) {
            File voiceFile = new File(info.getMsgVoiceLocal());
            byte[] voiceData = FileHelper.tansferToByteArrayBASE64Encode(voiceFile);
            // Base64 output is ASCII, so decoding the bytes with the default charset keeps the
            // encoded text intact.
            parms.put("voicedata", new String(voiceData));
            String ext = FileHelper.getExtensionName(info.getMsgVoiceLocal());
            // A path with no extension falls back to "amr".
            if (TextUtils.isEmpty(ext)) {
                ext = "amr";
            }
            parms.put("voiceext", ext);
        } else {
            parms.put("message", info.msg_text);
        }
        int responseCode = httpToolkit.DoPost(parms);
        String respResult = httpToolkit.getResponse();
        FlowerMessageInfo mFlowerMessageInfo = null;
        if (HttpURLConnection.HTTP_OK == responseCode) {
            JSONObject jsonObject = new JSONObject(respResult);
            // An empty JSON object reply leaves the result null; otherwise the parsed message is
            // stamped with the logged-in uid from GlobalSetting and the requested type.
            if (jsonObject.length() != 0) {
                FlowerMessageInfoParse parse = new FlowerMessageInfoParse();
                mFlowerMessageInfo = parse.parse(jsonObject);
                mFlowerMessageInfo.setUid(GlobalSetting.getUid()); // 拥有者Uid
                mFlowerMessageInfo.setType(info.type);
            }
        } else {
            throw new WeiBoException(responseCode, respResult);
        }
        return mFlowerMessageInfo;
    }

    /**
     * Fetches the message of the given type owned by uid, passing both as query parameters. As in
     * setFlowerMesasge, an empty object reply returns null, and a non-empty one is stamped with
     * the requested owner uid and type.
     */
    public static FlowerMessageInfo getFlowerMessage(Context context, long uid, int type) throws JSONException, WeiBoException {
        StringBuilder url = new StringBuilder();
        url.append(RequireUrl.GET_FLOWER_MESSAGE);
        url.append("?mtype=" + type);
        url.append("&fuid=" + uid);

        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, url));
        int responseCode = httpToolkit.DoGet();
        String jsonResult = httpToolkit.getResponse();
        FlowerMessageInfo mFlowerMessageInfo = null;
        if (HttpURLConnection.HTTP_OK == responseCode) {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (jsonObject.length() != 0) {
                FlowerMessageInfoParse parse = new FlowerMessageInfoParse();
                mFlowerMessageInfo = parse.parse(jsonObject);
                mFlowerMessageInfo.setUid(uid); // 拥有者Uid
                mFlowerMessageInfo.setType(type);
            }
        } else {
            throw new WeiBoException(responseCode, jsonResult);
        }
        return mFlowerMessageInfo;
    }

    /**
     * Deletes a message by type and dtype and reports the outcome as a code instead of throwing.
     * It returns 0 on HTTP 200 and -1 otherwise, and logs the failing body under the tag
     * "delFollowMessage".
     */
    public static int delFlowerMessage(Context context, int type, int delType) {
        StringBuilder url = new StringBuilder();
        url.append(RequireUrl.DELETE_FLOWER_MESSAGE);
        url.append("?mtype=" + type);
        url.append("&dtype=" + delType);

        int iResult = 0;
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, url));
        int responseCode = httpToolkit.DoGet();
        String jsonResult = httpToolkit.getResponse();
        if (HttpURLConnection.HTTP_OK != responseCode) {
            iResult = -1;
            Log.e("delFollowMessage", jsonResult);
        }
        return iResult;
    }

    /**
     * 广告数据
     */
    public static List<List<Long>> getRankAdData(Context context) throws JSONException, WeiBoException {
        // Stays null when there is no current user, because no request is made, and also when the
        // reply has no "data" array. An empty "data" array gives an empty list. Otherwise each
        // inner array becomes a list of longs, for example data [[1,2],[3]] gives [[1,2],[3]].
        List<List<Long>> data = null;
        /* 获取广告数据 */
        if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
            NdHttpToolkit mNdHttpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.RANK_AD));
            int responseCode = mNdHttpToolkit.DoGet();
            String responseJson = mNdHttpToolkit.getResponse();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                JSONObject jsonObject = new JSONObject(responseJson);
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (null != jsonArray) {
                        data = new ArrayList<List<Long>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned to text and re-parsed, which accepts both a
                            // nested JSON array and a string holding JSON array text; getLong then
                            // throws JSONException on any non-numeric value.
                            JSONArray jsonTemp = new JSONArray(String.valueOf(jsonArray.get(i)));
                            List<Long> list = new ArrayList<Long>();
                            for (int j = 0; j < jsonTemp.length(); j++) {
                                list.add(jsonTemp.getLong(j));
                            }
                            data.add(list);
                        }
                    }
                }
            } else {
                throw new WeiBoException(responseCode, responseJson);
            }
        }
        return data;
    }


    /**
     * Uses the same one-bound paging rule as getUserFlowersRank, with gender and count as strings.
     * Unlike that method, it reads the "result" key and returns null instead of an empty list when
     * that array is absent.
     */
    public static ArrayList<RankInfo> getFriendFlowersDesc(Context context, int gender, int count, int rank_min, int rank_max) throws JSONException, WeiBoException {
        NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.FRIEND_FLOWER_DESC));
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("gender", String.valueOf(gender));
        jsonObject.put("count", String.valueOf(count));
        if (rank_min != 0) {
            jsonObject.put("rank_min", String.valueOf(rank_min));
        } else {
            jsonObject.put("rank_max", String.valueOf(rank_max));
        }

        int responseCode = httpToolkit.DoPost(jsonObject);
        String responseJson = httpToolkit.getResponse();
        if (HttpURLConnection.HTTP_OK == responseCode) {
            JSONObject obj = new JSONObject(responseJson);
            JSONArray jsonArray = obj.optJSONArray("result");
            return jsonArray != null ? new RankInfoListParser().parse(jsonArray) : null;
        } else {
            throw new WeiBoException(responseCode, responseJson);
        }
    }

    /**
     * 获取鲜花的剩余数量
     */
    public static int getFlowerLeft(Context context, int item_type) throws JSONException, WeiBoException {
        // -1 means no request was made because there is no current user. A successful reply
        // without "item_sum" yields 0 through optInt, so 0 and -1 must be told apart by callers.
        StringBuilder url = new StringBuilder();
        url.append(RequireUrl.FLOWERLEFT);
        int item_sum = -1;

        if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
            // The type query parameter is only appended once a request will actually be sent.
            url.append("?type=" + item_type);
            NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, url));
            int responseCode = httpToolkit.DoGet();
            String responseJson = httpToolkit.getResponse();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                JSONObject jsonObject = new JSONObject(responseJson);
                item_sum = jsonObject.optInt("item_sum");
            } else {
                throw new WeiBoException(responseCode, responseJson);
            }
        }
        return item_sum;
    }

    /**
     * Fills listUser with one RankInfo per sender, count plus fuid, and returns the reply's
     * "flowertotal". Entries are appended to the list the caller passes in, so a caller must
     * supply a non-null list to receive them.
     */
    public static int getFlowerInfoRecv(Context context, long tuid, long fuid, int pos, int size, String order, ArrayList<RankInfo> listUser) throws JSONException, WeiBoException {
        NdHttpToolkit mNdHttpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.FLOWER_INFO_RECV));
        JSONObject jsonObject = new JSONObject();
        // Zero tuid, fuid and size are left out of the body, and an order of "0" is left out too;
        // order itself must be non-null. For example, tuid=5, fuid=0, size=0 and order "0" send
        // {"tuid":"5","total":"1","pos":pos}. total is always "1", and pos goes as a number, not a
        // string.
        if (tuid != 0) {
            jsonObject.put("tuid", String.valueOf(tuid));
        }
        if (fuid != 0) {
            jsonObject.put("fuid", String.valueOf(fuid));
        }
        jsonObject.put("total", "1");
        jsonObject.put("pos", pos);
        if (size != 0) {
            jsonObject.put("size", String.valueOf(size));
        }
        if (!order.equals("0")) {
            jsonObject.put("order", order);
        }

        int responseCode = mNdHttpToolkit.DoPost(jsonObject);
        String responseJson = mNdHttpToolkit.getResponse();
        if (HttpURLConnection.HTTP_OK == responseCode) {
            JSONObject obj = new JSONObject(responseJson);
            int zhonghua = obj.optInt("flowertotal");
            JSONArray jsonArray = obj.optJSONArray("data");
            if (null != jsonArray) {
                if (listUser == null) {
                    listUser = new ArrayList<RankInfo>();
                }
                RankInfo item = null;
                int l = jsonArray.length();
                for (int i = 0; i < l; i++) {
                    // The request object is no longer needed after DoPost, so the variable is
                    // reused for each reply element. getJSONObject throws JSONException if an
                    // element is not an object.
                    jsonObject = jsonArray.getJSONObject(i);
                    item = new RankInfo();
                    item.setTotal(jsonObject.optInt("count"));
                    // Uids are read with optLong, so a sender uid outside the int range is
                    // kept whole.
                    item.setUid(jsonObject.optLong("fuid"));
                    listUser.add(item);
                }
            }

            return zhonghua; // 返回总共收到了多少朵鲜花;
        } else {
            throw new WeiBoException(responseCode, responseJson);
        }
    }

    /**
     * Mirrors getFlowerInfoRecv for flowers sent. There is no fuid and no total flag, the returned
     * count comes from "number", and each entry's uid is the recipient "tuid". The same
     * caller-supplied-list rule applies.
     */
    public static int getFlowerInfoSend(Context context, long tuid, int pos, int size, String order, ArrayList<RankInfo> listUser) throws JSONException, WeiBoException {
        NdHttpToolkit mNdHttpToolkit = new NdHttpToolkit(context, addSidAndUid(context, RequireUrl.FLOWER_INFO_SEND));
        JSONObject jsonObject = new JSONObject();
        if (tuid != 0) {
            jsonObject.put("tuid", String.valueOf(tuid));
        }
        if (size != 0) {
            jsonObject.put("size", String.valueOf(size));
        }
        jsonObject.put("pos", pos);
        if (!order.equals("0")) {
            jsonObject.put("order", order);
        }
        int responseCode = mNdHttpToolkit.DoPost(jsonObject);
        String responseJson = mNdHttpToolkit.getResponse();
        if (HttpURLConnection.HTTP_OK == responseCode) {
            JSONObject obj = new JSONObject(responseJson);
            int zhonghua = obj.optInt("number");
            JSONArray jsonArray = obj.optJSONArray("data");
            if (null != jsonArray) {
                if (listUser == null) {
                    listUser = new ArrayList<RankInfo>();
                }
                RankInfo item = null;
                int l = jsonArray.length();
                for (int i = 0; i < l; i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    item = new RankInfo();
                    item.setTotal(jsonObject.optInt("count"));
                    item.setUid(jsonObject.optLong("tuid"));
                    listUser.add(item);
                }
            }

            return zhonghua;
        } else {
            throw new WeiBoException(responseCode, responseJson);
        }
    }

    /**
     * Builds the info by hand rather than through FlowerMessageInfoParse. It returns null without
     * a request when there is no current user.
     */
    public static FlowerMessageInfo getUserFlowerInfo(Context context, long fuid, int tshort) throws JSONException, WeiBoException {
        StringBuilder url = new StringBuilder();
        url.append(RequireUrl.GET_USER_FLOWER_INFO);
        FlowerMessageInfo mFlowerMessageInfo = null;

        if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
            url.append("?fuid=" + fuid);
            url.append("&short=" + tshort);
            NdHttpToolkit httpToolkit = new NdHttpToolkit(context, addSidAndUid(context, url));
            int responseCode = httpToolkit.DoGet();
            String responseJson = httpToolkit.getResponse();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                mFlowerMessageInfo = new FlowerMessageInfo();
                JSONObject obj = new JSONObject(responseJson);
                mFlowerMessageInfo.receiveFlowerNum = obj.optInt("flower");

                if (obj.has("message")) {
                    mFlowerMessageInfo.msg_text = obj.getString("message");
                    mFlowerMessageInfo.contentType = 0;
                }

                // Checked after "message", so a reply carrying both keys ends with contentType 1
                // (voice) while msg_text keeps the text.
                if (obj.has("voiceurl")) {
                    mFlowerMessageInfo.msg_voice = obj.getString("voiceurl");
                    mFlowerMessageInfo.msg_voice_local = mFlowerMessageInfo.getMsgVoiceLocal();
                    mFlowerMessageInfo.contentType = 1;
                }
                mFlowerMessageInfo.isSend = obj.optInt("issend");
                mFlowerMessageInfo.uid = fuid;

                // The type is fixed at 1 whatever message type the server holds; isSend and
                // receiveFlowerNum default to 0 when their keys are missing.
                mFlowerMessageInfo.type = 1;
            } else {
                throw new WeiBoException(responseCode, responseJson);
            }
        }
        return mFlowerMessageInfo;
    }

}
