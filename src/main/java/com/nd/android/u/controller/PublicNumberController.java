/*
 * Loads, syncs and deletes public-number (psp) data between the server and the local database.
 * getMyFocusPublicNumberFromServer pages through the subscription list with getData and parseData,
 * reconciles it against stored rows in syncData, then subscribes to the default numbers.
 * getPublicNumberInfoFromServer fetches one number's details and logo on a shared ten-thread pool,
 * then passes the result to PortraitManager, RequestResultNotifier and group login.
 * deletePublicNumber removes a number's stored info, menu, messages, recent contact and cached
 * portrait. Most server calls log HTTP and response errors rather than throwing them.
 */
package com.nd.android.u.controller;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.bean.PublicNumberMenuInfo;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.message.PublicNumberMessageList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.PublicNumberInfoDao;
import com.nd.android.u.chat.db.dao.PublicNumberMenuDao;
import com.nd.android.u.chat.db.dao.PublicNumberMessageDao;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.controller.observer.RequestResultNotifier;
import com.nd.android.u.ims.GroupConfiguration;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicNumberController {
	private static final int MAX_THREAD_COUNT = 10;
	private static ExecutorService mExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
	
	/**
	 * 与加载到本地的公共号数据进行同步
	 * @param oldInfos
	 * @param newInfos
	 */
	private static void syncData(ArrayList<PublicNumberInfo> oldInfos, ArrayList<PublicNumberInfo> newInfos) {
		// An old row is deleted only if the server list no longer holds it (by PublicNumberInfo's
		// equals) and it isn't marked dismissed, so dismissed numbers stay local.
		ArrayList<PublicNumberInfo> toDel = new ArrayList<PublicNumberInfo>();
		
		//查找需要删除的公共号
		for (PublicNumberInfo oldInfo : oldInfos) {
			if (!newInfos.contains(oldInfo) && oldInfo.status != PublicNumberInfo.STATUS_DISMISSED) {
				toDel.add(oldInfo);
			}
		}
		
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberInfoDao dao = factory.getPublicNumberInfoDao();
		
		//删除不再关注的公共号数据
		for (PublicNumberInfo publicNumberInfo : toDel) {
			deletePublicNumber(publicNumberInfo.pspid);
		}
		
		//合并更新，新增数据
		for (PublicNumberInfo newInfo : newInfos) {
			// Numbers already stored get updateValues filled just for this replace call and reset
			// to null after it; status, logo and data_complete are not among the columns put. New
			// numbers are inserted whole.
			if (oldInfos.contains(newInfo)) {
				newInfo.updateValues = new ContentValues();
				newInfo.updateValues.put("name", newInfo.name);
				newInfo.updateValues.put("type", newInfo.type);
				newInfo.updateValues.put("description", newInfo.description);
				newInfo.updateValues.put("sub_time", newInfo.sub_time);
				newInfo.updateValues.put("unsub_time", newInfo.unsub_time);
				newInfo.updateValues.put("description", newInfo.description);
				newInfo.updateValues.put("subway", newInfo.subway);
				newInfo.updateValues.put("subcount", newInfo.subcount);
				
				dao.replace(newInfo);
				newInfo.updateValues = null;
			} else {
				dao.insert(newInfo);
			}
		}
	}
	
	/**
	 * 读取本地数据库的公共号信息
	 * @return
	 */
	public static ArrayList<PublicNumberInfo> getMyFocusPublicNumberFromDb() {
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberInfoDao dao = factory.getPublicNumberInfoDao();
		return dao.getPublicNumberInfos();
	}
	
	/**
	 * 从服务器读取用户关注的公共号的信息
	 * @return
	 */
	public static ArrayList<PublicNumberInfo> getMyFocusPublicNumberFromServer() {
		// The stored list is read first so it is returned unchanged when there is no session id or
		// any page fails.
		ArrayList<PublicNumberInfo> oldInfos = getMyFocusPublicNumberFromDb();
		String sid = ApplicationVariable.INSTANCE.getSid();
		
		if (!TextUtils.isEmpty(sid)) {
			ArrayList<PublicNumberInfo> newInfos = new ArrayList<PublicNumberInfo>();
			// Paging starts at offset 0, and newInfos collects every page.
			boolean getdata = getData(0, sid, newInfos);
			
			if (getdata) {
				// Sync runs only after every page loaded, so a partial list can't cause stored
				// numbers to be deleted.
				syncData(oldInfos, newInfos);
				
				getDefaultFocusPublicNumber(sid);
				
				//重新读取一下
				oldInfos = getMyFocusPublicNumberFromDb();
			}
		}
		
		return oldInfos;
	}
	
	/**
	 * 从服务器读取默认公共号的信息
	 * @param sid
	 */
	public static void getDefaultFocusPublicNumber(String sid) {
		Log.d("public", "getDefaultFocusPublicNumber");
		
		ArrayList<PublicNumberInfo> newInfos = new ArrayList<PublicNumberInfo>();
		// Only the first 100 default numbers are requested, and parseData's more-pages result is
		// ignored here.
		String url = ChatConfiguration.PSP_URL + "/91u/psp/defaultlist?sid=%s&size=100&start=0";
		url = String.format(url, sid);
		HttpComExt http = new HttpComExt();
				
		try {
			JSONObject jsObject = http.get(url).asJSONObject();
			
			if (jsObject != null) {
				parseData(jsObject, newInfos);
				
				for (PublicNumberInfo publicNumberInfo : newInfos) {
					Log.d("public", "focus psp:" + publicNumberInfo.pspid);
					
					// Each default number is subscribed by its id string with the psp group type;
					// nothing is written to the database here.
					ImsSendGroupCommand.getInstance().pspSubscribe("" + publicNumberInfo.pspid, GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue());
				}
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从服务器分页读取关注的公共号数据
	 * @param start
	 * @param sid
	 * @param infos
	 */
	private static boolean getData(int start, String sid, ArrayList<PublicNumberInfo> infos) {
		// Pages are requested 100 at a time with status 1 from offset start, and any exception
		// marks the whole load failed.
		boolean getDataSuccess = true;
		int size = 100;
		String url = ChatConfiguration.PSP_URL + "/91u/psp/sublist?sid=%s&status=%d&start=%d&size=%d";
		url = String.format(url, sid, 1, start, size);
		HttpComExt http = new HttpComExt();
		
		try {
			JSONObject jsObject = http.get(url).asJSONObject();
			
			if (parseData(jsObject, infos)) {
				// infos holds every page read so far, so this compares the running count. Trace
				// with total 250: start 0 brings 100 (250>100 and 100>=100, so recurse), start 100
				// reaches 200 (recurse), start 200 adds 50 more, 250 is not below the total, so it
				// stops and returns true.
				if (infos.size() >= size) {
					// The nested call's result is kept, so a failure on a later page reports
					// failure for the whole list.
					getDataSuccess = getData(start + size, sid, infos);
				}
			}
		} catch (ResponseException e) {
			e.printStackTrace();
			getDataSuccess = false;
		} catch (HttpException e) {
			e.printStackTrace();
			getDataSuccess = false;
		} catch (JSONException e) {
			e.printStackTrace();
			getDataSuccess = false;
		}
		
		return getDataSuccess;
	}

	/**
	 * 解析服务器返回的json数据
	 * @param jsObject
	 * @param infos
	 * @return
	 * @throws JSONException
	 */
	private static boolean parseData(JSONObject jsObject, ArrayList<PublicNumberInfo> infos) throws JSONException {
		// A missing "psp" array throws JSONException to the caller; the other fields fall back to
		// opt defaults of 0 or an empty string.
		JSONArray jsArray =  jsObject.getJSONArray("psp");
		int count = jsArray.length();
		JSONObject infoJson;
		PublicNumberInfo info;
		
		for (int i = 0; i < count; i++) {
			infoJson = jsArray.getJSONObject(i);
			info = new PublicNumberInfo(0);
			info.status = infoJson.optInt("status");
			info.pspid = infoJson.optLong("pspid");
			info.name = infoJson.optString("name");
			info.type = infoJson.optInt("type");
			info.sub_time = infoJson.optString("sub_time");
			info.unsub_time = infoJson.optString("unsub_time");
			// sub_status and status both read the same "status" key.
			info.sub_status = infoJson.optInt("status");
			info.description = infoJson.optString("description");
			info.subway = infoJson.optInt("subway");
			info.subcount = infoJson.optLong("subcount");
			info.auth = infoJson.optInt("auth");
			
			infos.add(info);
		}
		
		int total = jsObject.optInt("total");
		
		// Returns whether more entries remain by comparing the server's total with the whole list,
		// not just this page; a missing total reads as 0 and gives false.
		return total > infos.size();
	}

	/**
	 * 从数据库读取公共号的名称
	 * @param pspid
	 * @return
	 */
	private static String getPublicNumberNameFromDb(long pspid) {
		PublicNumberInfo info = new PublicNumberInfo(pspid);
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberInfoDao dao = factory.getPublicNumberInfoDao();
		// Returns null when no row exists for the id, which getPublicNumberName treats as the cue
		// to fetch from the server.
		return dao.getByPrimary(info) ? info.name : null;
	}
	
	/**
	 * Clears, in order, the number's stored info, its group message receive type, menu, messages
	 * and recent-contact entry, then drops its cached portrait and notifies listeners with an
	 * UNSUB_PSP state on a message carrying only the id. A failed row delete is logged and the
	 * remaining steps still run.
	 */
	public static void deletePublicNumber(long pspId) {
		PublicNumberInfo info = new PublicNumberInfo(pspId);
		info.pspid = pspId;
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberInfoDao dao = factory.getPublicNumberInfoDao();
		
		if (!dao.delete(info)) {
			Log.e("public", "delete info fail");
		}
		
		ChatCallOtherModel.OrganizationEntry.clearFixGroupMsgReceiveType("" + pspId);
		
		PublicNumberMenuInfo menuInfo = getMenuFromDb(pspId);
		// getMenuFromDb returns an object even when nothing is stored, so hasMenu decides whether
		// there is a row to delete.
		if (menuInfo.hasMenu()) {
			PublicNumberMenuDao menudao = factory.getPublicNumberMenuDao();
			if (!menudao.delete(menuInfo)) {
				Log.e("public", "delete menuinfo fail");
			}
		}
		
		deletePublicNumebrMessage(pspId);
		deletePublicNumberContact(pspId);
		
		PublicNumberMessage message = new PublicNumberMessage();
		
		if (!TextUtils.isEmpty(info.logo_url)) {
			HeadImageLoader.removePspCache(info.logo_url);
		}
		
		PortraitManager.INSTANCE.remove(5, pspId);
		message.pspId = pspId;
		MessageDispatcherNew.getInstance().notifyMessageStateChanged(message, MessageConst.MessageState.UNSUB_PSP);
	}
	
	/**
	 * 删除联系人中的公共号记录
	 * @param pspId
	 */
	public static void deletePublicNumberContact(long pspId) {
		// The recent-contact item is matched by the public-number type and the id as a string.
		RecentContactItem item = RecentContactItem.getSpecificItem(RecentContactItem.MessageType.PUBLIC_NUMBER);
		item.setId("" + pspId);
		RecentContactRecords.INSTANCE.deleteItem(item);
	}
	/**
	 * 删除公共号消息
	 * @param pspId
	 */
	public static void deletePublicNumebrMessage(long pspId) {
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberMessageDao dao = factory.getPublicNumberMessageDao();
		
		// The earlier-messages query serves as an existence check: deleteAll runs, and can log a
		// failure, only when the query returns a message.
		PublicNumberMessageList list = dao.getEarlierMessages("" + pspId, -1L, 1);
		
		if (!list.isEmpty()) {
			if (!dao.deleteAll(pspId)) {
				Log.e("public", "delete message fail");
			}
		} 
	}
	
	/**
	 * 读取公共号最后一条未确认的消息
	 * @return
	 */
	public static PublicNumberMessage getLastNotAckMessage(long pspId) {
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberMessageDao dao = factory.getPublicNumberMessageDao();
		return dao.getLastNotAckMessage(pspId);
	}
	
	/**
	 * 设置公共号所有未确认的消息为已读
	 * @param pspId
	 */
	public static void setAllMessageAck(long pspId) {
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberMessageDao dao = factory.getPublicNumberMessageDao();
		dao.ackAllMessage(pspId);
	}
	
	/**
	 * 获取本地最大的消息id号
	 * @return
	 */
	public static long getMaxMsgId(String pspId) {
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberMessageDao dao = factory.getPublicNumberMessageDao();
		return dao.getLastMaxMsgId(pspId);
	}
	
	/**
	 * 读取公共号菜单信息
	 * @param pspid
	 * @return
	 */
	public static PublicNumberMenuInfo getMenuFromDb(long pspid) {
		Log.d("public", "getMenuFromDb");
		PublicNumberMenuInfo info = new PublicNumberMenuInfo(pspid);
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberMenuDao dao = factory.getPublicNumberMenuDao();
		// The lookup result is ignored, so callers get the object either way and must check
		// hasMenu.
		dao.getByPrimary(info);
		return info;
	}
	
	/**
	 * 从服务器加载公共号菜单信息
	 * @param info
	 */
	public static boolean getMenuFromServer(PublicNumberMenuInfo info) {
		boolean success = false;
		com.nd.android.u.utils.Log.d("public", "getMenuFromServer");
		// Returns true only when the network is up, the server answers code 0 with a non-empty
		// "menu", and the row is saved; a menu that fails to parse is logged but still saved.
		if (IMSStateManager.getInstance().isNetworkAvailable()) {
			long pspid = info.pspid;
			String url = ChatConfiguration.PSP_URL + "/91u/menu/get?sid=%s&pspid=%d";
			url = String.format(url, ApplicationVariable.INSTANCE.getSid(), pspid);
			HttpComExt http = new HttpComExt();
			
			try {
				JSONObject backObject = http.get(url).asJSONObject();
				
				if (backObject != null && backObject.has("code")) {
					int code = backObject.optInt("code");
					if (code != 0) {
						com.nd.android.u.utils.Log.e("public", "error return code:" + code + "," + backObject.optString("msg"));
					} else {
						String data = backObject.optString("menu");
						
						if (!TextUtils.isEmpty(data)) {
							info.data = data;
							// time records the local fetch moment in milliseconds.
							info.time = System.currentTimeMillis();
							
							if (!info.parseMenuData()) {
								com.nd.android.u.utils.Log.e("public", "error parseMenuData:" + backObject.toString());
							}

							ChatDaoFactory factory = ChatDaoFactory.getInstance();
							PublicNumberMenuDao dao = factory.getPublicNumberMenuDao();
							
							if (!dao.replace(info)) {
								com.nd.android.u.utils.Log.e("public", "error save data:" + backObject.toString());
							} else {
								success = true;
							}
						} else  {
							com.nd.android.u.utils.Log.e("public", "error return data:" + backObject.toString());
						}
					}
				} else {
					com.nd.android.u.utils.Log.e("public", "error json data");
				}
			} catch (ResponseException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	public static PublicNumberInfo getPublicNumberInfo(long pspId) {
		PublicNumberInfo info = new PublicNumberInfo(pspId);
		info.pspid = pspId;
		ChatDaoFactory factory = ChatDaoFactory.getInstance();
		PublicNumberInfoDao dao = factory.getPublicNumberInfoDao();
		// Returns null when the id has no stored row.
		return dao.getByPrimary(info) ? info : null;
	}
	
	/**
	 * 判断公共号是否已解散
	 * @param pspId
	 * @return
	 */
	public static boolean isDimissed(long pspId) {
		PublicNumberInfo info = getPublicNumberInfo(pspId);
		// Unknown ids count as not dismissed.
		return (info != null) && info.status == PublicNumberInfo.STATUS_DISMISSED;
	}
	
	/**
	 * 从服务器获取公共号信息
	 * @param pspid
	 */
	public static void getPublicNumberInfoFromServer(final long pspid) {
		// Runs on the shared pool, so callers such as PortraitManager and getPublicNumberName
		// return at once; the result arrives through RequestResultNotifier.
		mExecutorService.submit(new Runnable() {

			@Override
			public void run() {
				String sid = ApplicationVariable.INSTANCE.getSid();
				
				if (TextUtils.isEmpty(sid)) {
					com.nd.android.u.utils.Log.e("public", "getPublicNumberInfoFromServer error：null sid");
				} else {
					String url = ChatConfiguration.PSP_URL + "/91u/psp/info?sid=%s&pspid=%d";
					url = String.format(url, sid, pspid);
					HttpComExt http = new HttpComExt();
					
					try {
						JSONObject backObject = http.get(url).asJSONObject();
						
						if (backObject != null && backObject.has("code")) {
							int code = backObject.optInt("code");
							if (code != 0) {
								com.nd.android.u.utils.Log.e("public", "error return code:" + code + "," + backObject.optString("msg"));
							} else {
								PublicNumberInfo info = new PublicNumberInfo(pspid);
								info.logo_url = backObject.optString("logo");
								info.name = backObject.optString("name");
								info.type = backObject.optInt("type");
								info.qu_url = backObject.optString("qrurl");
								info.mode = backObject.optInt("mode");
								info.description = backObject.optString("description");
								info.auth = backObject.optInt("auth");
								info.subcount = backObject.optLong("subcount");
								info.status = backObject.optInt("status");
								// The logo call runs on this same thread before the row is
								// written. On success it replaces the "logo" value with the logo
								// service's URL and sets logo_update_time; otherwise those values
								// stay as they are.
								PublicNumberController.getLogoFromServer(pspid, info);
								info.data_complete = 1;
								
								// All fetched columns, data_complete included, go into
								// updateValues for this replace and are cleared after it.
								info.updateValues = new ContentValues();
								info.updateValues.put("logo_url", info.logo_url);
								info.updateValues.put("name", info.name);
								info.updateValues.put("type", info.type);
								info.updateValues.put("qu_url", info.qu_url);
								info.updateValues.put("mode", info.mode);
								info.updateValues.put("description", info.description);
								info.updateValues.put("auth", info.auth);
								info.updateValues.put("subcount", info.subcount);
								info.updateValues.put("status", info.status);
								info.updateValues.put("logo_update_time", info.logo_update_time);
								info.updateValues.put("data_complete", info.data_complete);
								ChatDaoFactory factory = ChatDaoFactory.getInstance();
								PublicNumberInfoDao dao = factory.getPublicNumberInfoDao();
								dao.replace(info);
								info.updateValues = null;
								
								// Clears the requesting mark that
								// PortraitManager.checkRequestAvaiable set and caches the logo
								// URL; on an error code or exception this line is not reached and
								// the mark stays until PortraitManager.clear.
								PortraitManager.INSTANCE.removeRequestingAndPut(5, pspid, info.logo_url);
								RequestResultNotifier.INSTANCE.notifyRequestResult(5, pspid, info.name, info.logo_url);
								GroupLoginManager.getInstance().loginFixPspGroup(
										pspid + "", GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue());
							}
						} else {
							com.nd.android.u.utils.Log.e("public", "error json data");
						}
					} catch (ResponseException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 从服务器读取公共号头像信息
	 * @param pspid
	 * @param info
	 */
	public static void getLogoFromServer(long pspid, PublicNumberInfo info) {
		String sid = ApplicationVariable.INSTANCE.getSid();
		String url = ChatConfiguration.PSP_URL + "/91u/media/logo?sid=%s&pspid=%d&size=%d";
		// 100 is the size argument sent to the logo service.
		url = String.format(url, sid, pspid, 100);
		HttpComExt http = new HttpComExt();
		
		try {
			JSONObject backObject = http.get(url).asJSONObject();
			
			// Fields of info change only on code 0; errors are logged and leave it as it was.
			if (backObject != null && backObject.has("code")) {
				int code = backObject.optInt("code");
				if (code != 0) {
					com.nd.android.u.utils.Log.e("public", "error return code:" + code + "," + backObject.optString("msg"));
				} else {
					info.logo_url = backObject.optString("url");
					info.logo_update_time = backObject.optLong("updatetime");
					info.data_complete = 1;
				}
			} else {
				com.nd.android.u.utils.Log.e("public", "error json data");
			}
		} catch (ResponseException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取公共号名称
	 * @param pspId
	 * @return
	 */
	public static String getPublicNumberName(long pspId) {
		String name = getPublicNumberNameFromDb(pspId);
		
		if (name == null) {
			getPublicNumberInfoFromServer(pspId);
			// While the fetch runs, the decimal id is returned as the name: pspId 1234 gives
			// "1234".
			name = "" + pspId;
		}
		
		return name;
	}
	
	/**
	 * Replaces every "{sid}", "{uid}" and "{cid}" placeholder, the last with
	 * Configuration.CLOUNDID; for example "page?s={sid}&u={uid}" with sid "a" and uid "b" becomes
	 * "page?s=a&u=b". A null url is returned as null.
	 */
	public static String appendSidUidToUrl(String url, String sid, String uid) {
		if (url != null) {
			if (url.contains("{sid}")) {
				url = url.replace("{sid}", sid);
			}
			
			if (url.contains("{uid}")) {
				url = url.replace("{uid}", uid);
			}
			
			if (url.contains("{cid}")) {
				url = url.replace("{cid}", Configuration.CLOUNDID);
			}
			
		}
		
		return url;
	}
	
}
