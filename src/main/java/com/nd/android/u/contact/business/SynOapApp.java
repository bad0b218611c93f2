/*
 * Keeps the OAP app list and app-type list in step between the server, the local database and the
 * shared lists held by ContactGlobalVariable, and opens those apps. initAppInfo fetches the server
 * list, deletes local rows the server no longer returns (found by compare) and stores the rest. It
 * then fetches version info and refreshes the shared lists on a background thread, while
 * getAppInfoByDB refills the shared lists from the database alone. Lookups such as getOapApp,
 * isExist and getApplistById read the in-memory list first and fall back to the database.
 * jumpActivity tries a business URL, then an open URL, then a native package named in packet_name,
 * and showLoadDialog offers a download when that package is not installed.
 */
package com.nd.android.u.contact.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.DownloadModule;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dao.OapAppDao;
import com.nd.android.u.contact.dao.OapAppTypeDao;
import com.nd.android.u.contact.dataStructure.OapAppType;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.PackUtils;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class SynOapApp
{
	private static final String TAG = "SynOapApp";
	/**
	 * Private constructor: every member is static, so instances are never needed.
	 */
	private SynOapApp()
	{

	}
	/**
	 * Passes type 0, so the stored apps land in the main app list rather than the common list.
	 */
	public static void getAppInfoByDB()
	{
		getAppInfoByDB(0);
	}
	/**
	 * Type 0 fills the main app list and any other value fills the common list; both paths also
	 * feed setAppAndTypeList. A null DAO result is swapped for an empty vector, so the setters
	 * never receive null.
	 */
	public static void getAppInfoByDB(int type)
	{
		Vector<OapApp> unitAppList = ContactDaoFactory.getImpl(OapAppDao.class).searchOapApps();
		if(unitAppList == null) {
			unitAppList = new Vector<OapApp>();
		}
		if(type == 0) {
			ContactGlobalVariable.getInstance().setAppList(unitAppList);
		} else {
			ContactGlobalVariable.getInstance().setCommonAppList(unitAppList); 
		}
		
		ContactGlobalVariable.getInstance().setAppAndTypeList(unitAppList);
	}	
	/**
	 * Returns true only when the server returns at least one app. A null or empty server list
	 * leaves the database untouched and returns false, and an HttpException from getApplist
	 * escapes before any database change.
	 */
	public static boolean initAppInfo(final long uid) throws HttpException
	{
		final Vector<OapApp> unitAppList = ContactOapComFactory.getInstance().getOapAppCom().getApplist(uid);
		if(unitAppList != null && unitAppList.size() > 0) {
			Vector<OapApp> localAppList = ContactDaoFactory.getImpl(OapAppDao.class).searchOapApps();
			if(localAppList!=null && localAppList.size()>0){
				// compare yields the local apps whose appid and code pair is absent from the
				// server list. For example, local {(1,"a"),(2,"b")} against server {(1,"a")}
				// deletes only (2,"b").
				Vector<OapApp> del = compare(localAppList, unitAppList);
				for(OapApp app: del){
					ContactDaoFactory.getImpl(OapAppDao.class).deleteOapApp(app.appid, app.code);
				}
			}
			// Every server app is written, including ones already stored locally.
			for(OapApp app: unitAppList){
				ContactDaoFactory.getImpl(OapAppDao.class).insertOapApp(app);
			}
			
			// The caller gets true before this thread runs, so version info and the shared lists
			// are updated later. The same vector is handed to the thread, which is why it is
			// final. The common list is left alone when the product is PRODUCT_91UND.
			new Thread(){
				@Override
				public void run() {
					ContactOapComFactory.getInstance().getOapAppCom().getAppVerInfo(unitAppList);
					if (Configuration.PRODUCT != ProductTypeDef.Product.PRODUCT_91UND) {
						ContactGlobalVariable.getInstance().setCommonAppList(unitAppList); 
					}
					ContactGlobalVariable.getInstance().setAppAndTypeList(unitAppList);
				}
			}.start();
			return true;
		}
		return false;
	}
	/**
	 * Nested scan costing l1 × l2 comparisons; a match needs equal appid and equal code, so every
	 * code in l1 must be non-null. When a matched pair has a different updatetime, the cached f64
	 * menu icon is dropped so it reloads from the server.
	 */
	private static Vector<OapApp> compare(Vector<OapApp> l1,Vector<OapApp> l2){
		 Vector<OapApp> list = new Vector<OapApp>();
		 
		 for(OapApp a: l1){
			 boolean oneExistTwo = false;
			 for(OapApp b: l2){
				 if(a.appid == b.appid && a.code.equals(b.code)){
					 oneExistTwo = true;
					 if(a.updatetime != b.updatetime){
						 //清除缓存的icon
						 HeadImageLoader.removeFaceCache(getMenuIconUrl(a.appid, a.code, "f64"));
					 }
					 break;
				 }
			 }
			 if(!oneExistTwo){
				 list.add(a);
			 }
		 }
		 return list;
	}
	/**
	 * The table is wiped and refilled only when the server returns a non-null list; an empty list
	 * therefore clears all stored types. The method returns false in every case.
	 */
	public static boolean initAppType()
	{
		List<OapAppType> list = ContactOapComFactory.getInstance().getOapAppCom().getMenuTypeList();
		if(list!=null){
			// 删除所有应用分类列表
			ContactDaoFactory.getImpl(OapAppTypeDao.class).deleteOapAppType();
			// 插入所有应用分类
			for(OapAppType o: list){
				ContactDaoFactory.getImpl(OapAppTypeDao.class).insertOapAppType(o);
			}
		}
		return false;
	}
	
	/**
	 * Searches the in-memory list first, then the database. The list from getAppList is iterated
	 * without a null check, so it must already be set, and code must be non-null.
	 */
	public static OapApp getOapApp(int appid, String code){
		Vector<OapApp> unitAppList = ContactGlobalVariable.getInstance().getAppList();
		
		for (OapApp a : unitAppList) {
			if(appid == a.appid && code.equals(a.code)) {
	    		return a;
	    	}
		}
		return ContactDaoFactory.getImpl(OapAppDao.class).findOapApp(appid, code);
	}
	/**
	 * unit_id is appended only while a user is logged in, and size only when it is non-empty. For
	 * example, appid 5, code "x" and size "f64" yield the service URL plus
	 * "app/menuicon?appid=5&code=x&unit_id=<unit>&size=f64".
	 */
	public static String getMenuIconUrl(int appid, String code, String size)
	{
		String url = Configuration.getOAPServiceUrl()+"app/menuicon?appid="+appid+"&code="+code;
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url +="&unit_id="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId();
		}
		if(size != null && !"".equals(size)) {
			url += "&size="+size;
		}
		return url;
	}
	/**
	 * 应用类型图标
	 * @param code
	 * @param size
	 * @return
	 */
	public static String getMenuTypeIconUrl( String code, String size)
	{
		// Same pattern as getMenuIconUrl, but with no appid and no unit_id.
		String url = Configuration.getOAPServiceUrl()+"app/typeicon?code="+code;
		if(size != null && !"".equals(size)) {
			url += "&size="+size;
		}
		return  url;
	}
	
	/**
	 * Keeps entries with the given appid that have a package name or an open URL, which are the
	 * forms jumpActivity can launch. A synthetic notification entry with appid -1 is always
	 * appended, so the result is never empty; jumpActivity returns at once for appid -1.
	 */
	public static ArrayList<OapApp> getApplistById(int appid){
		Vector<OapApp> unitAppList = ContactGlobalVariable.getInstance().getAppList();
		ArrayList<OapApp> mylist = new ArrayList<OapApp>();
		// Only a null list triggers the database fallback here; an empty list yields no matches.
		// isExist, by contrast, also falls back on empty.
		if(unitAppList==null){
			unitAppList = ContactDaoFactory.getImpl(OapAppDao.class).searchOapApps();
		}
		if(unitAppList!=null){
			for (OapApp a : unitAppList) {
				if (appid == a.appid
						&& (!TextHelper.isEmpty(a.packet_name) || !TextHelper.isEmpty(a.open_url))) {
					mylist.add(a);
				}
			}
		}
		//追加一个appid为-1的消息通知项
		OapApp  delapp = new OapApp();
		delapp.setName(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.new_msg_notification));
		delapp.setAppid(-1);
		mylist.add(delapp);
		return mylist;
	}
	public static boolean isExist(int appid, String code) {
		// && binds tighter than ||, so the test reads (TASKAPPID with LOTTERYCODE) or
		// SECRETLOVEAPPID, and applies only on PRODUCT_5IUP. Because it runs first,
		// SECRETLOVEAPPID is reported absent on that product even though the next check would
		// accept it.
		if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP && (appid == Configuration.TASKAPPID && code.equals(Configuration.LOTTERYCODE) || appid == Configuration.SECRETLOVEAPPID)) {
			return false;
		}
		// These built-in ids count as present whatever the lists hold; PMSAPPID counts only
		// together with PMSAPPCODE.
		if (appid == Configuration.MYAPPID || appid == Configuration.SECRETLOVEAPPID ||
				appid == Configuration.TASKAPPID || appid == Configuration.CHINAPARTNERID ||
				appid == Configuration.PMSAPPID && code.equals(Configuration.PMSAPPCODE))
			return true;
		Vector<OapApp> unitAppList = ContactGlobalVariable.getInstance().getAppList();
		if(unitAppList==null || unitAppList.isEmpty()){
			unitAppList = ContactDaoFactory.getImpl(OapAppDao.class).searchOapApps();
			if(unitAppList==null){
				return false;
			}
		}
		
		for (OapApp a : unitAppList) {
			if(appid == a.appid && code.equals(a.code)) {
	    		return true;
	    	}
		}
		return false;
	}
	
	/**
	 * 判断应用是否已经安装（根据有无open_url、有无app包、然后根据该包的包名判断有无安装到手机）
	 * @param app 应用
	 * @return 是否已安装
	 */
	public static boolean isInstallApp(OapApp app) {
		// An app with an open URL counts as installed without any check of the device.
		if (null != app) {
			if (!TextUtils.isEmpty(app.getOpen_url())) {
				return true;
			}
		} else {
			return false;
		}
		
		String packet_name = app.getPacket_name();
		if (TextUtils.isEmpty(packet_name)) return false;
		String pkg = "";
		// packet_name is an &-separated list of key=value pairs. For example,
		// "pkg=a.b&view=a.b.Main" gives pkg "a.b", and if pkg appears twice the last value wins.
		String[] params = packet_name.split("&");
		for(int i = 0; i < params.length; i++) {
			String param = params[i];
			if("".equals(param) || param == null)
				continue;
			String[] keyValue = param.split("=");
			if (keyValue[0].equals("pkg"))
				pkg = keyValue[1];
		}
		if (PackUtils.hasPackageName(ApplicationVariable.INSTANCE.applicationContext, pkg)) {
			return true;
		}
		return false;
	}
	/**
	 * Passes bottomHide false; the full overload may still force it on.
	 */
	public static void jumpActivity(int appid, String permcode, String bussid, Context ctx, boolean returndesk) {
		jumpActivity(appid, permcode, bussid, ctx, returndesk, false);
	}
	/**
	 * Silently does nothing for appid -1 or an empty permcode. It tries the business URL first,
	 * then the open URL, then the native package in packet_name.
	 */
	public static void jumpActivity(int appid, String permcode, String bussid, Context ctx, boolean returndesk, boolean bottomHide) {
		if(appid == -1 || permcode == null || "".equals(permcode)){
			return;
		}
		// 该应用不显示底部
		if (appid == 15 && "2011".equals(permcode)) {
			bottomHide = true;
		}
		// Looks only in the database, not the in-memory list. A missing row ends the call, except
		// for appid 100003, which gets a blank OapApp filled with fixed values below.
		OapApp app = ContactDaoFactory.getImpl(OapAppDao.class).findOapApp(appid, permcode);
		if (app == null) {
			if (appid != 100003) {
				return;
			}
			app = new OapApp();
		}
		// These fixed values overwrite the fields even when the database did return a row.
		if(appid == 100003){
			app.appid 		    = Configuration.CHINAPARTNERID;
			app.code   		    = Configuration.CHINAPARTNERCODE;
			app.name  			= "中国合伙人";
			app.display 		= 0;
			app.packet_name 	= "pkg=com.nd.crowdfunding";
			app.product_code	= "chinese_partner";
			app.down_url		= "http://partner.99.com/upload/package/chinesepartner.apk";
		}
		// The business URL is used only when the caller passed a bussid and the URL is neither
		// empty nor the literal "null". {SID}, {UID} and {BUSSID} are replaced with the session
		// id, OAP uid and bussid, so a current user must be logged in.
		String buss_url = app.getBuss_url();
		if (bussid != null && buss_url != null
				&& !"".equals(buss_url) && !buss_url.equals("null")) {
			buss_url = buss_url.replaceAll("\\{SID\\}", ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			buss_url = buss_url.replaceAll("\\{UID\\}", ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid()+"");
			buss_url = buss_url.replaceAll("\\{BUSSID\\}", bussid+"");
			Intent intent = new Intent(ctx, WebViewActivity.class);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, returndesk);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_HASCOOKIE, true);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, buss_url);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, app.name);
			intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, bottomHide);
			ctx.startActivity(intent);
		}else{
			// Only {SID} and {UID} are substituted on this path; bussid is not used.
			String openurl = app.getOpen_url();
			if(openurl != null && !"".equals(openurl)){
				openurl = openurl.replaceAll("\\{SID\\}", ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
				openurl = openurl.replaceAll("\\{UID\\}", ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid()+"");
				Intent intent = new Intent(ctx, WebViewActivity.class);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, returndesk);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, openurl);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, app.name);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, bottomHide);
				intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_HASCOOKIE, true);
				ctx.startActivity(intent);
			}else{
				String packet_name = app.getPacket_name();
				if(TextUtils.isEmpty(packet_name))
					return;
				JSONObject json = new JSONObject();
				String pkg = "";
				String view = "";
				String func = "";
				String params[] = packet_name.split("&");
				for(int i = 0; i < params.length; i++) {
					String param = params[i];
					if("".equals(param) || param == null)
						continue;
					String keyValue[] = param.split("=");
					if (keyValue[0].equals("pkg"))
						pkg = keyValue[1];

					if (keyValue[0].equals("view"))
						view = keyValue[1];
					
					if (keyValue[0].equals("func"))
						func = keyValue[1];
				}
				// "SELF" names an activity class resolved against ctx itself. It is started with
				// no extras, and nothing happens when no view was given.
				if (pkg.equals("SELF")) {
					if (view != null && !"".equals(view)) {
						Intent intent = new Intent();
						intent.setClassName(ctx, view);
						ctx.startActivity(intent);
					}
					return;
				}
				// For an installed package, the session details are packed into JSON for the
				// target app; otherwise the download dialog is shown.
				if(PackUtils.hasPackageName(ctx, pkg)){
					try {
						json.put("comm_src", R.string.app_name);
						json.put("func", func);
						json.put("username", ApplicationVariable.INSTANCE.getCurrentUserInfo().getUserName());
						json.put("sid", ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
						json.put("oap_uid", ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid());
						json.put("uap_uid", ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid());
						if(bussid!=null){
							json.put("bussid", bussid);
						}
						// Only this package also gets mobile fields: the user name with
						// mobile_is_valid "1" when is_phone is 1, otherwise the current user's
						// mobile phone with "0".
						if (pkg.equals("com.momo.market")) {
							int isPhone = ApplicationVariable.INSTANCE.getCurrentUserInfo().getIs_phone();
							if (isPhone == 1) {
								json.put("mobile", ApplicationVariable.INSTANCE.getCurrentUserInfo()
										.getUserName());
								json.put("mobile_is_valid", "1");
							} else {
								json.put("mobile", ApplicationVariable.INSTANCE.getCurrentUser().getMobilephone());
								json.put("mobile_is_valid", "0");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With a view, the activity is first checked through getActivityInfo. If it
					// exists it is launched explicitly; otherwise the package's first launcher
					// activity is used instead.
					Intent intent = new Intent();
					if (view != null && !"".equals(view)) {
						intent.setAction("android.intent.action.MAIN");
						PackageManager pm = ApplicationVariable.INSTANCE.applicationContext.getPackageManager();
						ComponentName cn = new ComponentName(pkg, view);
						try {
							pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
							intent.setClassName(pkg, view);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							intent.setPackage(pkg);
				    		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
				    		if (apps != null) {
				    			ResolveInfo ri = apps.iterator().next();
				    			if (ri != null) {
				    				String packageName = ri.activityInfo.packageName;
				    				String className = ri.activityInfo.name;
				    				ComponentName componentName = new ComponentName(packageName, className);
				    				intent.setComponent(componentName);
				    			}
				    		}
						}
					}else{
						// Without a view, the intent is narrowed to the package's launcher
						// activities and pointed at the first one resolved.
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
				    	intent.setPackage(pkg);
				    	PackageManager pm = ApplicationVariable.INSTANCE.applicationContext.getPackageManager();
			    		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			    		if (apps != null) {
			    			ResolveInfo ri = apps.iterator().next();
			    			if (ri != null) {
			    				String packageName = ri.activityInfo.packageName;
			    				String className = ri.activityInfo.name;
			    				ComponentName cn = new ComponentName(packageName, className);
			    				intent.setComponent(cn);
			    			}
			    		}
					}
					// The target app receives the JSON as one string extra under the key
					// "callFrom91U".
					Bundle bundle = new Bundle();
					bundle.putString("callFrom91U", json.toString());
					intent.putExtras(bundle);
					ctx.startActivity(intent);
					return;
				}else{
					showLoadDialog(app, ctx);
				}
			}
		}
	}
	
	/**
	 * Uses the same native-launch steps as the package branch of the other overload, but without
	 * SELF handling, bussid or mobile fields. It requires an Activity, and returns early on null
	 * arguments or an empty packet_name.
	 */
	public static void jumpActivity(final OapApp app, final Activity ctx) {
		if(app == null || ctx == null){
			return;
		}
		String packet_name = app.getPacket_name();
		if ("".equals(packet_name) || packet_name == null) {
			return;
		}
		JSONObject json = new JSONObject();
		String pkg = "";
		String view = "";
		String func = "";
		String params[] = packet_name.split("&");
		for(int i = 0; i < params.length; i++) {
			String param = params[i];
			if("".equals(param) || param == null)
				continue;
			String keyValue[] = param.split("=");
			if (keyValue[0].equals("pkg"))
				pkg = keyValue[1];

			if (keyValue[0].equals("view"))
				view = keyValue[1];
			
			if (keyValue[0].equals("func"))
				func = keyValue[1];
		}
		if(PackUtils.hasPackageName(ctx, pkg)){
			try {
				json.put("comm_src", R.string.app_name);
				json.put("func", func);
				json.put("username", ApplicationVariable.INSTANCE.getCurrentUserInfo().getUserName());
				json.put("sid", ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
				json.put("oap_uid", ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUid());
				json.put("uap_uid", ApplicationVariable.INSTANCE.getCurrentUserInfo().getUapUid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent();
			if (view != null && !"".equals(view)) {
				intent.setAction("android.intent.action.MAIN");
				PackageManager pm = ApplicationVariable.INSTANCE.applicationContext.getPackageManager();
				ComponentName cn = new ComponentName(pkg, view);
				try {
					pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
					intent.setClassName(pkg, view);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setPackage(pkg);
		    		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		    		if (apps != null) {
		    			ResolveInfo ri = apps.iterator().next();
		    			if (ri != null) {
		    				String packageName = ri.activityInfo.packageName;
		    				String className = ri.activityInfo.name;
		    				ComponentName componentName = new ComponentName(packageName, className);
		    				intent.setComponent(componentName);
		    			}
		    		}
				}
			}else{
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    	intent.setPackage(pkg);
		    	PackageManager pm = ApplicationVariable.INSTANCE.applicationContext.getPackageManager();
	    		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
	    		if (apps != null) {
	    			ResolveInfo ri = apps.iterator().next();
	    			if (ri != null) {
	    				String packageName = ri.activityInfo.packageName;
	    				String className = ri.activityInfo.name;
	    				ComponentName cn = new ComponentName(packageName, className);
	    				intent.setComponent(cn);
	    			}
	    		}
			}
			Bundle bundle = new Bundle();
			bundle.putString("callFrom91U", json.toString());
			intent.putExtras(bundle);
			ctx.startActivity(intent);
			return;
		}else{
			showLoadDialog(app, ctx);
		}
	}
	
	/**
	 * Offers to download an app whose package is missing. Cancel only dismisses the dialog, and
	 * nothing is shown when app or ctx is null.
	 */
	public static void showLoadDialog(final OapApp app, final Context ctx) {
		if (app == null || ctx == null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(app.getName());
		builder.setMessage(String.format(ctx.getResources().getString(R.string.uninstall_app_download_now),app.getName()));
		builder.setNeutralButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				HashMap<Integer, DownloadModule> downTaskMap = DownloadModule.getDownTaskMap();
				// The shared task map is keyed by appid, so a repeated tap while that app is
				// downloading only shows a toast instead of starting a second download.
				if (downTaskMap.containsKey(app.appid)) {
					ToastUtils.display(ctx, app.name+ctx.getResources().getString(R.string.downloading));
				} else {
					DownloadModule downloadMdl = new DownloadModule(ctx);
					downloadMdl.setSoftName(app.getName());
					downloadMdl.setAppId(app.appid);
					// 设置下载目录
					downloadMdl.setDownloadDirPath(Configuration.DOWNLOAD_PATH);
					// 设置下载文件名
					downloadMdl.setDownloadFileName(app.getName());
					// 设置安装完毕要打开的页面类名
					downloadMdl.setIntentClassName(null);
					// 设置下载地址
					downloadMdl.setSoftUrl(app.down_url);
					downloadMdl.setDownloadIco(R.drawable.icon_sys_bar_download);
					downloadMdl.setSoftUid(10001);
					// The download runs with the name, URL, directory, icon and uid set above.
					downloadMdl.Start();
				}
			}
		});
		builder.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
