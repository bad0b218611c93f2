/*
 * A recommended friend parsed from JSON, with a localized relationship label and an avatar id
 * looked up from the user cache.
 */
package com.nd.android.u.cloud.bean.friendRcmmnd;

import com.common.ApplicationVariable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.oap.xy.R;

import org.json.JSONObject;

public class FriendRecommend {
	public long uid;

	public String userName;

	public String relationShip;
	
	public int sysAvatarId;
	
	final public int Natives = 1;
	
	final public int ClassMates = 2;
	
	public void LoadFromJson(JSONObject json) {
		if (json == null)
			return;
		
		uid = json.optLong("rfid");
		userName = json.optString("username");
		// optInt gives 0 when "flag" is absent, so any flag other than 1, including a missing one,
		// is labelled as classmates.
		int relation = json.optInt("flag");
		if (relation == Natives) {
			relationShip = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.fr_natives);
		} else {
			relationShip = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.fr_classmates);
		}
		sysAvatarId = UserCacheManager.getSysAvatarId(uid);
	}
}
