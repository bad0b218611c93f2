/*
 * Extends the Weibo SDK access token with a Sina uid and a nickname, both starting as empty
 * strings; the nickname has a setter but no getter here.
 */
package com.nd.weibo.buss.type;

import com.weibo.sdk.android.Oauth2AccessToken;

public class Oauth2AccessTokenEx extends Oauth2AccessToken{
	public String msinaUid="";
	
	public String mnickName="";

	public String getSinaUid() {
		return msinaUid;
	}

	public void setSinaUid(String sinaUid) {
		msinaUid = sinaUid;
	}

	public void setNickName(String nickName) {
		mnickName = nickName;

	}
}
