/*
 * Wraps the lottery HTTP API. Each query builds a URL from LOT_NEW_SERVER_URL plus an endpoint
 * path, fetches it through the one shared HttpComExt, and maps the JSON reply into Raffles,
 * LotPrise or LotUserData objects. Records from the user and marquee endpoints pass through
 * InitPrize, which drops entries without a nonzero id and prize_id and turns the epoch-seconds
 * create_dt into text with TimeStampToDate. The draw and delete calls catch errors and report them
 * as status codes or messages, while the list queries pass HttpException to the caller.
 */
package com.nd.android.u.tast.com;

import android.util.Log;

import com.common.commonInterface.task.Raffles;
import com.common.commonInterface.task.RafflesList;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.tast.lottery.dataStructure.LotPrise;
import com.nd.android.u.tast.lottery.dataStructure.LotUserData;
import com.nd.android.u.tast.lottery.dataStructure.RafflesListPublic;
import com.nd.android.u.tast.lottery.dataStructure.RafflesListPublicDetail;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.JSONObjecthelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapLotteryCom {
	/**
	 * Created in the constructor and reused for every request this instance makes.
	 */
	private HttpComExt oapApi;
	
	/** 获取抽奖记录的接口*/
	private static final String LOG_LIST = "log/list";
	
	/** 抽奖接口 */ 
	private static final String LOTTERY = "lottery";
	
	/** 按小类获取任务数量的接口 */
	private static final String LOTTERY_GET_ITEM_BY_TYPE = "mission/count";

	/** 抽奖获取奖池的接口 */
	private static final String LOT_LIST = "jackpot/list";
	
	/** 获取奖品列表的接口 */
	private static final String PRIZE_LIST = "prize/list";
	
	/** 删除某条抽奖历史记录 */
	private static final String LOTTERY_LOGDEL = "log/del";
	
	/** 查询用户抽奖记录 */
	private static final String RECORD_RAFFLES = "log/user?";
	
	/** 查询用户抽奖记录排位奖 */
	private static final String RECORD_RANK_RAFFLES = "log/rank";
	
	/** 查询记录跑马灯 */
	private static final String RECORD_MARQUEE_RAFFLES = "log/marquee";
	
	/** 抽奖URL头部 */
	public static final String LOT_NEW_SERVER_URL = Configuration.OASERVICEURL + "/v2/point/api/";
	
	/** 活动类型定义 */
	public static final int
		LOT_COMMON_TYPE  = 10000,
		LOT_NEWYEAR_TYPE = 10001,
		LOT_NEWYEAR_2_TYPE = 10002,
		LOT_ZHENGFU_TYPE = 10003;
	
	public OapLotteryCom() {
		super();
		oapApi = new HttpComExt();
	}
	
	/**
	 * 获取所有抽奖记录
	 * @throws HttpException 
	 */
	public  List<RafflesListPublic> getLoglist() throws HttpException {
		List<RafflesListPublic> rpList = new ArrayList<RafflesListPublic>();
		JSONObject json = getLoglistJson();
		if(json != null ){
			// The reply is an object keyed by the strings "1", "2", and so on, so keys 1 through
			// 99 are probed in order; absent keys are skipped, and a key of 100 or more is never
			// read.
			for (int i = 1; i < 100; i++) {
				JSONObject jsontemp = JSONObjecthelper.getJSONObject(json,i+"");
				if(jsontemp!=null){
					RafflesListPublic rp = new RafflesListPublic();
					List<LotUserData> lotUserDatalist = new ArrayList<LotUserData>();
					// A missing or non-integer alltotal, total or rank throws JSONException before
					// rp is added, so only that entry is dropped and the loop goes on with the
					// next key.
					try {
						int alltotal = jsontemp.getInt("alltotal");
						int total = jsontemp.getInt("total");
						int rank = jsontemp.getInt("rank");
						JSONArray jsonarray = JSONObjecthelper.getJSONArray(jsontemp, "prize");
						if(jsonarray != null){
							for (int j = 0; j < jsonarray.length(); j++) {
								JSONObject jsonprize = JSONObjecthelper.getJSONObject(jsonarray, j);
								
								LotUserData ld =  new LotUserData();
								ld.initLotUser(jsonprize);
								lotUserDatalist.add(ld);
							}
						}
						rp.setAllTotal(alltotal);
						rp.setTotal(total);
						rp.setRank(rank);
						rp.setLotUserData(lotUserDatalist);
						rpList.add(rp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return rpList;
		}
		return rpList;
	}
	
	
	private JSONObject getLoglistJson() throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		strBuf.append(LOG_LIST);
		// The response must be a JSON object: a reply of another JSON type fails in asJSONObject
		// with ResponseException.
		return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	
	/**
	 * 查询用户抽奖记录
	 */
	public RafflesList getRecordRafflesList(int start, int size, int time) throws HttpException {
		RafflesList list = new RafflesList();
		
		JSONObject json = getRecordRafflesJson(start, size, time);
		if(json != null){
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "prize");//抽奖的json数组
			if(jsonarray != null)
			{				
				int length = jsonarray.length();
				
				// Entries that InitPrize rejects are skipped, so the list can be shorter than the
				// array; false asks for the full yyyy-MM-dd HH:mm:ss date.
				for (int i = 0; i < length; i++) {
					JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
					Raffles ra = InitPrize(jsontemp, false);
					if(ra != null)
						list.add(ra);
				}
				return list;
			}
		}
		return list;
	}
	
	/**
	 * RECORD_RAFFLES already ends with '?'. For example, start=0, size=20, time=0 gives
	 * "log/user?start=0&size=20", because time is appended only when it is positive.
	 */
	public JSONObject getRecordRafflesJson(int start, int size, int time) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		String urlString = RECORD_RAFFLES;
		urlString += "start=" + start;
		urlString += "&size=" + size;
		if (time > 0) {
			urlString += "&time=" + time;
		}
		strBuf.append(urlString);
		return oapApi.get(strBuf.toString()).asJSONObject();
	}

	/**
	 * 查询用户抽奖记录的排位奖
	 * @param rank	排位奖的档次（ 1 为最高档，依次类推）
	 * @param start	记录开始的条数
	 * @param size	每页包含的记录数
	 * @return 以奖品ID分组的记录
	 * @throws HttpException 
	 */
	public HashMap<Integer, List<LotUserData> > getRecordRankRaffles(int rank, int start, int size) throws HttpException{
		JSONObject json = getRecordRankRafflesJson(rank, start, size);
		RafflesListPublicDetail rpd = new RafflesListPublicDetail();
		int total = JSONObjecthelper.getInt(json, "total");
		rpd.setTotal(total);
		HashMap<Integer, List<LotUserData> > temMap = new HashMap<Integer, List<LotUserData> >();
	
		JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "prize");
		if(jsonarray != null){
			for (int j = 0; j < jsonarray.length(); j++) {
				JSONObject jsonprize = JSONObjecthelper.getJSONObject(jsonarray, j);
				LotUserData ld =  new LotUserData();
				ld.initLotUser(jsonprize);
				//如果不存在这个key
				if (!temMap.containsKey((int)ld.getPrize_id())) {
					List<LotUserData> lotUserDataList = new ArrayList<LotUserData>();
					lotUserDataList.add(ld);
					temMap.put((int)ld.getPrize_id(), lotUserDataList);
				}else {
					temMap.get((int)ld.getPrize_id()).add(ld);
				}
			}
		return temMap;
		}
		return temMap;
	}
	
	/**
	 * For example, rank=1, start=0, size=10 appends "log/rank?rank=1&start=0&size=10" to the base
	 * URL.
	 */
	public JSONObject getRecordRankRafflesJson(int rank, int start, int size) throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		String urlString = RECORD_RANK_RAFFLES;
		urlString += "?rank=" + rank;
		urlString += "&start=" + start;
		urlString += "&size=" + size;
		strBuf.append(urlString);
		return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	/**
	 * 查询所有的抽奖记录（跑马灯）
	 */
	public RafflesList getRecordMarqueeRaffles() throws HttpException {
		RafflesList list = new RafflesList();
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		strBuf.append(RECORD_MARQUEE_RAFFLES);
		JSONObject json = oapApi.get(strBuf.toString()).asJSONObject();
		if(json != null ){
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "prize");//抽奖的json数组
			if(jsonarray != null)
			{				
				int length = jsonarray.length();
				
				for (int i = 0; i < length; i++) {
					JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
					// true gives create_dt the short MM-dd form instead of the full timestamp.
					Raffles ra = InitPrize(jsontemp, true);
					if(ra != null)
						list.add(ra);
				}
				return list;
			}
			
		}
		return list;
	}


	/**
	 * 通过取到的返回值初始化对应的列表（返回数据格式为数组时使用）
	 * @param list
	 * @return 返回该奖池对应的轮次 turnid
	 */
	public  int getLotList(List<LotPrise> list) throws HttpException, JSONException{
		// Stays 0 when list is null (no request is made) or the reply is null; otherwise it holds
		// the reply's turnid.
		int iRet = 0;
		if(list!= null){
			JSONObject json = getLotListJson();
			if(json != null ){
				// getInt throws JSONException when turnid is missing, before any category reaches
				// list.
				iRet = json.getInt("turnid");
				
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "categories");
				if(jsonarray != null)
				{				
					int length = jsonarray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsontemp = JSONObjecthelper.getJSONObject(jsonarray, i);
						if(jsontemp!= null){
							LotPrise priseInfo = new LotPrise();
							priseInfo.parseJson(jsontemp);
							// Categories whose parsed cate_id is zero or negative are left out;
							// the rest are appended to the caller's list, which is not cleared
							// first.
							if(priseInfo.getCate_id() > 0)
							{
								list.add(priseInfo);
							}
						}
					}
				}
			}
		}
		return iRet;
	}
	
	private JSONObject  getLotListJson() throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		strBuf.append(LOT_LIST);
		return oapApi.get(strBuf.toString()).asJSONObject();
	}
	
	public  List<LotPrise> getPrizeList() throws HttpException{
		List<LotPrise> list = new ArrayList<LotPrise>();
		JSONObject json = getPrizeListJson();
		if(json != null ){
			// Uses the same probing of keys 1 to 99 as getLoglist; each key holds a prize array,
			// and the entries of all of them are flattened into one list.
			for (int i = 1; i < 100; i++) {
				JSONObject jsontemp = JSONObjecthelper.getJSONObject(json,i+"");
				if(jsontemp!= null){
					JSONArray jsonarray = JSONObjecthelper.getJSONArray(jsontemp, "prize");
					if(jsonarray != null)
					{				
						int length = jsonarray.length();
						for (int j = 0; j < length; j++) {
							// Reusing jsontemp does not disturb the outer loop, because the outer
							// object was already consumed by getJSONArray above.
							jsontemp = JSONObjecthelper.getJSONObject(jsonarray, j);
							if(jsontemp!= null){
								LotPrise priseInfo = new LotPrise();
								priseInfo.parseJson(jsontemp);
								if(priseInfo.getCate_id() > 0)
								{
									list.add(priseInfo);
								}
							}
						}
					}
				}
			}
			return list;
		}
		return list;
	}
	
	
	private JSONObject  getPrizeListJson() throws HttpException{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		strBuf.append(PRIZE_LIST);
		return oapApi.get(strBuf.toString()).asJSONObject();
	}


	private Raffles InitPrize(JSONObject jsontemp, boolean isAll) {
		Raffles prize = new Raffles();
		long prize_id = JSONObjecthelper.getLong(jsontemp, "prize_id");
		long id = JSONObjecthelper.getLong(jsontemp, "id");
		
		// Returns null when either prize_id or id reads as 0, and the callers use that to skip the
		// entry.
		if(prize_id != 0 && id != 0)
		{
			prize.setPrize_id(prize_id);
			prize.setId(id);
			prize.setPrize_name(JSONObjecthelper.getString(jsontemp, "prize_name"));
			prize.setUId(JSONObjecthelper.getLong(jsontemp, "uid"));
			prize.setUserName(JSONObjecthelper.getString(jsontemp, "user_name"));
			prize.setRank(JSONObjecthelper.getInt(jsontemp, "rank"));
			prize.setFlag(JSONObjecthelper.getInt(jsontemp, "flag"));
			String create_dt = JSONObjecthelper.getString(jsontemp, "create_dt");
			if(isAll)
			{
				prize.setCreate_dt(TimeStampToDate(create_dt, "MM-dd"));
			}
			else
			{
				prize.setCreate_dt(TimeStampToDate(create_dt, "yyyy-MM-dd HH:mm:ss"));
			}
			prize.setPrize_status(JSONObjecthelper.getInt(jsontemp, "status"));
			prize.setComment(JSONObjecthelper.getString(jsontemp, "comment"));
		}
		else
		{
			prize = null;
		}
		
		return prize;
	}
	
	private String TimeStampToDate (String timestampString, String formats) {
        String date = "";
        
        try {
			// create_dt is in seconds, so it is scaled to the milliseconds Date expects, for
			// example "1400000000" becomes 1400000000000. Formatting uses the default time zone,
			// and a null or non-numeric string is logged and yields "".
			Long timestamp = Long.parseLong(timestampString) * 1000;
	        date =  new SimpleDateFormat(formats).format(new Date(timestamp));
		} catch (NumberFormatException e) {
			Log.e("OapLotteryCom", "TimeStampToDate NumberFormatException");
		}
        
        return date;
	}

	/**
	 * 抽奖
	 * @param itemtype	活动类型（为 LOT_COMMON_TYPE 或 0 时不上传该字段）
	 * @param turnid 轮次ID
	 * @return 抽奖结果，出错时带错误码和错误描述
	 */
	public LotUserData getLotResult(int itemtype, int turnid) {
		
		// Returned in every case: a failure sets errorcode and puts a message in prize_name
		// instead of throwing.
		LotUserData lotResult = new LotUserData();
		
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		
		String urlString = LOTTERY;
		strBuf.append(urlString);
		
		JSONObject object = null;
		try {
			JSONObject request = new JSONObject();
			request.put("turnid", turnid);
			// For the common type or 0 the request carries only turnid.
			if(itemtype != LOT_COMMON_TYPE && itemtype != 0)
			{
				request.put("itemtype", itemtype);
			}
			object = oapApi.post(strBuf.toString(), request).asJSONObject();
		} catch (ResponseException e) {
			e.printStackTrace();
			lotResult.setErrorcode(e.getStatusCode());
			lotResult.setPrize_name("抽奖异常错误");
		} catch (HttpException e) {
			e.printStackTrace();
			
			lotResult.setErrorcode(e.getStatusCode());
			// Maps the HTTP status to a user message; for example, 403 means no draws are left,
			// and 409 means the pool should be reloaded to get a fresh turnid.
			switch (e.getStatusCode()) {
			case 200:
				lotResult.setPrize_name("中奖");
				break;
			case 401:
				lotResult.setPrize_name("未登录或会话过期");
				break;
			case 403:
				lotResult.setPrize_name("抽奖次数已用完");
				break;
			case 405:
				lotResult.setPrize_name("抽奖参数错误");
				break;
			case 406:
				lotResult.setPrize_name("用户被限制禁止抽奖");
				break;
			case 407:
				lotResult.setPrize_name("未中奖（奖品已经被抽完）");
				break;
			case 409:
				lotResult.setPrize_name("奖池（编号）已过期或不存在，请重新加载奖池");
				break;
			case 500:
				lotResult.setPrize_name("服务器错误");
				break;
			default:
				lotResult.setPrize_name("抽奖异常错误");
				break;
			}
		} catch (Exception e) {
			// Other exceptions leave lotResult as it was constructed, with no error code set.
			e.printStackTrace();
		}
		
		// 返回值不为空时，用其初始化抽奖结果
		  if(null != object)
			  lotResult.initLotUser(object);
		return lotResult;
	}
	
	
	/**
	 * 删除某条抽奖历史记录
	 * @param id
	 * @return 返回状态码 200 为删除成功 
	 */
	public int delLotHis(long id){
		// Stays 200 unless the request fails; then it becomes the exception's status code, or -1
		// for any other exception. The reply body is ignored.
		int ret = HttpStatus.SC_OK;
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(LOT_NEW_SERVER_URL);
		String urlString = LOTTERY_LOGDEL;
		urlString += "?id=" + id;
		strBuf.append(urlString);
		try {
			oapApi.get(strBuf.toString()).asJSONObject();
		} catch (ResponseException e ) {
			e.printStackTrace();
			ret = e.getStatusCode();
		} catch ( HttpException e ) {
			e.printStackTrace();
			ret = e.getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	/*
	 * 获取指定类型的抽奖次数
	 */
	public int getItemByType(int type) throws HttpException
	{
		// Delegates to TaskCallOtherModel; no request goes through oapApi here.
		return TaskCallOtherModel.getLotteryCount(type);
	}

}
