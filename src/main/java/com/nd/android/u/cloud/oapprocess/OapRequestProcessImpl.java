/*
 * A singleton front for account, organization, messaging and app-lookup calls that forwards each
 * request to a component and returns its result unchanged. Most methods fetch the passport,
 * organization or send component from OapComFactory on every call. checkSession is the only method
 * that uses the passport component cached in the constructor, and getAppByAppid goes through
 * ContactOapComFactory instead. Auth, server, HTTP, response and JSON exceptions from the
 * components pass straight to the caller. Apart from the session-id lookup in checkSession and the
 * fixed true returned by the email and IM sends, these methods add no logic.
 */
package com.nd.android.u.cloud.oapprocess;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.Passport;
import com.nd.android.u.cloud.bean.SmsReplyBean;
import com.nd.android.u.cloud.business.OapComFactory;
import com.nd.android.u.cloud.com.OapPassportCom;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.dataStructure.SmsQueryDetailBean;

import java.util.List;

import org.json.JSONException;

public class OapRequestProcessImpl {
	/**
	 * Created eagerly when the class loads, so getInstance hands back this object.
	 */
	private static OapRequestProcessImpl instance = new OapRequestProcessImpl();
	public static OapRequestProcessImpl getInstance() {
		if(instance == null){
			instance = new OapRequestProcessImpl();
		}
		
		return instance;
	}
	/**
	 * Caches the passport component, which only checkSession reads; the other passport methods
	 * fetch it from the factory on each call.
	 */
	private OapRequestProcessImpl(){
		oapPassportCom = OapComFactory.getInstance().getOapPassportCom();
	}
	private OapPassportCom oapPassportCom;
	/**
	 * Password login that passes username, password, unitid and uid to the passport component's
	 * doLogin and returns the Passport it builds.
	 */
	public Passport sendDoLoginCodeByPawssWord(String username, String password,int unitid,long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
	
		return OapComFactory.getInstance().getOapPassportCom().doLogin(username, password,unitid,uid);
	}	
	
	/**
	 * Ticket-based login: the same flow as the password variant, but it calls doLoginByTicket with
	 * the blowfish and ticket strings.
	 */
	public Passport sendDoLoginCodeByTicket(String blowfish, String ticket,int unitid,long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
	
		return OapComFactory.getInstance().getOapPassportCom().doLoginByTicket(blowfish, ticket,unitid,uid);
	}	
	
	
	/**
	 * Returns the session string that the passport component derives from the same blowfish and
	 * ticket arguments the ticket login takes.
	 */
	public String getUap_sid(String blowfish, String ticket,int unitid,long uid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
	
		return OapComFactory.getInstance().getOapPassportCom().getUap_sid(blowfish, ticket,unitid,uid);
	}	
	
	/**
	 * Here unitid is a String, unlike the int taken by the login methods, and it is passed through
	 * as given.
	 */
	public void doChangeUser(String unitid,long uid) throws HttpAuthException, ResponseException, HttpServerException, JSONException, HttpException  {
		OapComFactory.getInstance().getOapPassportCom().doChangeUser( unitid, uid);
	}
	
	
	/**
	 * Passes the caller's BindUser to the component and returns the BindUser it gives back.
	 */
	public BindUser queryCurrentUserIsAdmin(BindUser user) throws HttpAuthException, ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapPassportCom().QueryCurrentUserIsAdmin(user);
	}
	
	
	/**
	 * Reads the session id from the current user and falls back to an empty id when there is no
	 * current user. It then asks the cached passport component to check that id, with a fixed 1
	 * and the global client info.
	 */
	public boolean checkSession() throws JSONException, HttpAuthException, HttpServerException, HttpException {
		String sessionid ="";
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo()!=null) {
			sessionid = ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId();
		}
		return oapPassportCom.doCheck(sessionid, 1, GlobalVariable.getInstance().mClientInfo);
	}	
	
	/**
	 * The return type is Object, so the concrete result depends on what the organization component
	 * returns for the given query value.
	 */
	public Object doUserBind(String authcode, int query) throws HttpAuthException, ResponseException, HttpServerException, JSONException, HttpException {
		 return OapComFactory.getInstance().getOapOrganizationCom().doUserBind(authcode,query);
	}	
	
	/**
	 * 申请加入学校，该协议是插入一条学校申请记录。
	 * @param unitid
	 * @param classid
	 * @param username
	 * @param mobilephone
	 * @param applydesc
	 * @return
	 * @throws JSONException
	 * @throws HttpAuthException
	 * @throws ResponseException
	 * @throws HttpServerException
	 * @throws HttpException
	 */
	public boolean doUserBindApply(int unitid,int classid,String username,String mobilephone,String applydesc) throws JSONException, HttpAuthException, ResponseException, HttpServerException, HttpException {
		return OapComFactory.getInstance().getOapOrganizationCom().doUserBindApply(unitid,classid,username,mobilephone,applydesc);
	}	
	
	
	/**
	 * Takes receiver ids as long values and returns the id string from the send component.
	 */
	public String getSmsid(int receiver_type, long[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		return OapComFactory.getInstance().getOapSendCom().getSmsid(receiver_type, receiver_ids, receiver_admit, smsbody);
	}
	
	/**
	 * Calls the same method name as getSmsid, but with String[] ids, so the send component's
	 * String[] overload is the one used.
	 */
	public String sendsms(int receiver_type, String[] receiver_ids, int receiver_admit, String smsbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		return OapComFactory.getInstance().getOapSendCom().getSmsid(receiver_type, receiver_ids, receiver_admit, smsbody);
	}
	
	public MessageInfo getQuerysms(MessageInfo messageinfo,String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		return OapComFactory.getInstance().getOapSendCom().getQuerysms(messageinfo,smsid);
	}	
	
	/**
	 * start and size page through the detail list and are passed through unchanged.
	 */
	public List<SmsQueryDetailBean> getQuerysmsdetail(String smsid, int start,int size) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		return OapComFactory.getInstance().getOapSendCom().getQuerysmsdetail(smsid,start,size);
	}
	
	public List<SmsReplyBean>getQuerysmsreplys(String smsid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		return OapComFactory.getInstance().getOapSendCom().getQuerysmsreplys(smsid);
	}	
	
	public SmsReplyBean getQueryreplysms(SmsReplyBean replybean,String replyid) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		return OapComFactory.getInstance().getOapSendCom().getQueryreplysms(replybean,replyid);
	}	
	
	/**
	 * Any result from sendemail is discarded, so true only means that no exception was thrown.
	 */
	public boolean sendemail(int receiver_type, long[] receiver_ids, int receiver_admit, String mailtitle,String mailbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {

		OapComFactory.getInstance().getOapSendCom().sendemail(receiver_type,receiver_ids,receiver_admit,mailtitle,mailbody);
		return true;
	}	
	
	/**
	 * Like sendemail, it reports true whenever the send call returns without throwing.
	 */
	public boolean sendim(int receiver_type, long[] receiver_ids, int receiver_admit, int type,String msgbody) throws HttpAuthException, ResponseException, HttpServerException, HttpException, JSONException {
		 OapComFactory.getInstance().getOapSendCom().sendim(receiver_type,receiver_ids,receiver_admit,type,msgbody);
		return true;
	}	
	
	/**
	 * Declares only HttpException, unlike the other methods.
	 */
	public OapApp getAppByAppid(int appid,String product) throws HttpException {
		return ContactOapComFactory.getInstance().getOapAppCom().getOapApp(appid, product);
	}
	
}
