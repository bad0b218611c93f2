/*
 * Wraps the OapPassportSupportCom login calls into Passport results. Password login first makes a
 * random blowfish string and passes it along. Ticket login and the uap_sid lookup use the overload
 * without it. Each login reads client info from the GlobalVariable singleton at call time. A
 * separate call refreshes the admin flag on an existing BindUser.
 */
package com.nd.android.u.cloud.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.Passport;
import com.nd.android.u.cloud.com.base.OapPassportSupportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.utils.BlowfishUtils;
import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OapPassportCom extends OapPassportSupportCom{
	private final static String TAG = "OapPassportCom";
	/**
	 * 登陆处理时的通信结构
	 * 
	 * @param account
	 *            登陆名
	 * @param pass
	 *            登陆口令
	 * @param LicenseId
	 *            LicenseId
	 * @return 返回带有登录结果的 Passport
	 */
	public Passport doLogin(String account, String pass,
			int LicenseId,long opvid) throws HttpException,JSONException{
		Passport passport = new Passport(account, pass);
		// 获取随机的 blowfish 串，用与后续的用户密码blowfish加密
		String blowfish = BlowfishUtils.getBlowFishBylen(16, 64);		
		// The same string is stored on the passport and passed to doLogin, so later password
		// encryption uses the value the server received with this login.
		passport.setBlowfish(blowfish);
		JSONObject json=doLogin(account, pass, blowfish, -1, LicenseId,opvid, GlobalVariable.getInstance().mClientInfo);
		passport.setLoginJson(json);	
		return passport;
	}
	
	public String getUap_sid(String account,String tokenticket,int LicenseId,long opvid)throws HttpException,JSONException{
		String uap_sid=null;
		JSONObject json=doLogin(account, tokenticket, -1, LicenseId,opvid, GlobalVariable.getInstance().mClientInfo);
		// Returns null when the login reply is null.
		if(json!=null)
			uap_sid=JSONObjecthelper.getString(json, "uap_sid");
		return uap_sid;
	}
	
	public Passport doLoginByTicket(String account, String tokenticket,
			int LicenseId,long opvid) throws HttpException,JSONException{
		// The no-argument constructor is used, so no password is kept; the ticket is stored
		// instead.
		Passport passport = new Passport();		
		passport.setBlowfish(account);
		passport.setTicket(tokenticket);
		JSONObject json=doLogin(account, tokenticket, -1, LicenseId,opvid, GlobalVariable.getInstance().mClientInfo);
		passport.setLoginJson(json);	
		return passport;
	}
	
	
	/**
	 * 该方法刷新用户是否是机构管理员
	 * @param user 当前用户对象
	 * @return
	 * @throws HttpException
	 */
	public BindUser QueryCurrentUserIsAdmin(BindUser user)throws HttpException
	{
		// A null user returns at once without making a request.
		if(user==null)return null;
		JSONObject json = doQueryCurrentUser();
		// The same user instance is changed and returned, and it comes back unchanged when the
		// query reply is null.
		if(json!=null)
		{
	        int isadmin = JSONObjecthelper.getInt(json,"isadmin");
		    user.setIsadmin(isadmin);
		}
		return user;
	}
}
