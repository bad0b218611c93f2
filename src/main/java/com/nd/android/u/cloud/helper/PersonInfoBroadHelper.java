/*
 * A singleton that sends in-process LocalBroadcastManager broadcasts on ACTION_HOMEPAGE_UPDATE
 * when profile data changes. Each intent carries an int under ParamKey.PARAM_KEY_CODE holding a
 * ParamCode value, which tells receivers which other extras to read. The album and tag senders
 * first compare the given id with the logged-in user's id from ApplicationVariable and send
 * nothing for other users. The other senders always send.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.common.ApplicationVariable;
import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TagInfo;

import java.util.ArrayList;

public enum PersonInfoBroadHelper {
	INSTANCE;
	
	/**
	 * @return true:如果参数的oapuid与当前用户的oapuid一致时
	 */
	public boolean isNeedSendBroadByOapuid(long paramOapuid) {
		// Compares against the id that ApplicationVariable holds at call time, so a switch of
		// logged-in user changes the result.
		return paramOapuid == ApplicationVariable.INSTANCE.getOapUid();
	}
	
	/**
	 * @return true:如果参数的uapuid与当前用户的uapuid一致时
	 */
	public boolean isNeedSendBroadByUapuid(long uapuid) {
		return uapuid == ApplicationVariable.INSTANCE.getUapUid();
	}
	
	/**
	 * @Fields ACTION_HOMEPAGE_UPDATE : Action String
	 */
	public static String ACTION_HOMEPAGE_UPDATE = "com.nd.android.u.cloud.homepageupdate";

	/**
	 * @ClassName: ParamKey
	 * 
	 */
	public static class ParamKey{
		/**
		 * Extra keys. Receivers must read each one with the getter that matches how it was put:
		 * getIntExtra for code and getLongExtra for oapuid and uapuid.
		 */
		public static final String PARAM_KEY_CODE = "code";

		public static final String PARAM_KEY_HEADURI = "headUri";

		public static final String PARAM_KEY_SHOWURI = "showUriStr";
		
		public static final String PARAM_KEY_OAPUID = "oapuid";
		
		public static final String PARAM_KEY_OAPUSER = "oapuser";

		public static final String PARAM_KEY_TAGLIST = "taglist";

		public static final String PARAM_KEY_BINDUSER = "binduser";

		public static final String PARAM_KEY_ALBUMLIST = "albumlist";
		
		public  static final String PARAM_KEY_UAPUID="uapuid";

		public static final String PARAM_KEY_BLACKLIST = "blacklist";
	}
	
	/**
	 * @ClassName: ParamCode
	 */
	public static class ParamCode{

		/**
		 * Values of the code extra, one per sender method. 1000 carries new avatar Uris, while
		 * 1006 carries only the oapuid of the user whose avatar changed.
		 */
		public static final int PARAM_MODIFY_AVARTAR = 1000;
		
		public static final int PARAM_PERSONALITYTAG = 1001;
		
		public static final int PARAM_ALBUM = 1002;
		
		public static final int PARAM_BLACKLIST = 1003;
		
		public static final int PARAM_MODIFY_MY_INFO = 1004;
		
		public static final int PARAM_MODIFY_OTHER_INFO = 1005;
		
		public static final int PARAM_UPDATE_AVARTAR = 1006;
		
	}
	
	public void sendModifyAvaBroadCast(Context mcontext,Uri headUri, Uri showUri) {
		
		Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);
		
		message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_MODIFY_AVARTAR);
		
		// Uri is Parcelable, so both Uris are read back with getParcelableExtra; the showUriStr
		// key holds the Uri object, not a String.
		message.putExtra(ParamKey.PARAM_KEY_HEADURI, headUri);
		
		message.putExtra(ParamKey.PARAM_KEY_SHOWURI, showUri);
		
		LocalBroadcastManager.getInstance(mcontext).sendBroadcast(message);
	}
	
	public void sendModifyMyInfoBroadCast(Context mcontext,BindUser bindUser) {
		
		Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);
		
		message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_MODIFY_MY_INFO);
		
		message.putExtra(ParamKey.PARAM_KEY_BINDUSER, bindUser);
		
		LocalBroadcastManager.getInstance(mcontext).sendBroadcast(message);
	}
	
	/**
	 * 发送修改他人资料的广播
	 * @param mcontext
	 * @param oapuid
	 * @param oapUser
	 */
	public void sendModifyOtherInfoBroadCast(Context mcontext,long oapuid,OapUser oapUser) {
		
		Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);
		
		message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_MODIFY_OTHER_INFO);
		
		message.putExtra(ParamKey.PARAM_KEY_OAPUID, oapuid);
		
		message.putExtra(ParamKey.PARAM_KEY_OAPUSER, oapUser);
		
		LocalBroadcastManager.getInstance(mcontext).sendBroadcast(message);
	}
	
	/**
	 * 发送修改相册集合的广播
	 * @param mcontext
	 * @param uapuid
	 * @param albumlist
	 */
	public void sendModifyAlbumBroadCast(Context mcontext,long uapuid,ArrayList<Image> albumlist) {
		
		// Album changes are broadcast only for the current user, matched by uapuid; changes to
		// other users' albums send nothing.
		if(isNeedSendBroadByUapuid(uapuid)){
			Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);

			message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_ALBUM);
			
			message.putExtra(ParamKey.PARAM_KEY_UAPUID, uapuid);

			// An ArrayList goes through the Serializable overload of putExtra, so receivers read
			// it with getSerializableExtra; the same holds for the tag list and the blacklist.
			message.putExtra(ParamKey.PARAM_KEY_ALBUMLIST, albumlist);

			LocalBroadcastManager.getInstance(mcontext).sendBroadcast(message);
		}
	}
	
	public void sendPersonalTagBroadCast(Context mcontext,long oapuid,ArrayList<TagInfo> tagInfoList) {
		// Tags are filtered by oapuid, whereas albums are filtered by uapuid.
		if(isNeedSendBroadByOapuid(oapuid)){
			Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);
			
			message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_PERSONALITYTAG);
			
			message.putExtra(ParamKey.PARAM_KEY_OAPUID, oapuid);
			
			message.putExtra(ParamKey.PARAM_KEY_TAGLIST, tagInfoList);
			
			LocalBroadcastManager.getInstance(mcontext).sendBroadcast(message);
		}
	}
	
	/**
	 * 发送修改黑名单广播
	 * @param mcontext
	 * @param blacklist
	 */
	public void sendBlackListBroadCast(Context mcontext, ArrayList<BlackListPerson> blacklist) {
		
		// Sent with no user check and with no id extra.
		Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);
		
		message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_BLACKLIST);
		
		message.putExtra(ParamKey.PARAM_KEY_BLACKLIST, blacklist);
		
		LocalBroadcastManager.getInstance(mcontext).sendBroadcast(message);
	}
	
	/**
	 * 发送更新头像的广播
	 */
	public void sendUpdateAvaBroadCast(long oapuid) {
		
		Intent message = new Intent(ACTION_HOMEPAGE_UPDATE);
		
		message.putExtra(ParamKey.PARAM_KEY_CODE, ParamCode.PARAM_UPDATE_AVARTAR);
		
		message.putExtra(ParamKey.PARAM_KEY_OAPUID, oapuid);
		
		// Takes no Context parameter and uses the application context held by ApplicationVariable,
		// so that field must be set before this is called.
		LocalBroadcastManager.getInstance(ApplicationVariable.INSTANCE.applicationContext).sendBroadcast(message);
	}
}
