/*
 * Process-wide IM session state held in one eagerly created singleton: login and reconnect flags,
 * heartbeat counters, the multipoint id set at login, and the server clock offset. setCwrokTime()
 * records a server time together with the local wall clock. computeServertime() extrapolates from
 * that pair, and createLocalMsgid() stamps new local ids with the result. Fields are plain and
 * unsynchronized.
 */
package com.nd.android.u.ims;

import com.nd.android.u.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMSGlobalVariable {
	private static IMSGlobalVariable instance = new IMSGlobalVariable();
	public long loacl_multi_id = 0;
	private long  mServerTime =0;
	private long  mStartUpdatetime;
	private int  mGetServerTimeErrorCount =0;
	private List<String> fackBackList;

	private int loseheartreplycount = 0;
	private boolean isLoginingFlag = false;
	private boolean isDealMsglist = false;
	private boolean isForceOffline=false;
	private boolean isIdentityExpired=false;
	private boolean isheatbeatTimeoutFlag;
	private long uid;
	/**
	 * The null check never fires, because the field is initialised at class load; the method is
	 * not synchronized.
	 */
	public static IMSGlobalVariable getInstance() {
		if (instance == null) {
			instance = new IMSGlobalVariable();
		}
		return instance;
	}
	public boolean isLoginingFlag() {
		return isLoginingFlag;
	}
	public void setLoginingFlag(boolean isLoginingFlag) {
		this.isLoginingFlag = isLoginingFlag;
	}
	/**
	 * Created on the first call as Collections.synchronizedList, so single add and remove calls
	 * are serialized. Iterating still needs a synchronized block on the list.
	 */
	public List<String> getFackBackList() {
		if(fackBackList==null){
			fackBackList = Collections.synchronizedList(new ArrayList<String>());
		}
		return fackBackList;
	}
	public int getLoseheartreplycount() {
		return loseheartreplycount;
	}
	public void setLoseheartreplycount(int loseheartreplycount) {
		this.loseheartreplycount = loseheartreplycount;
	}
	public boolean isheatbeatTimeoutFlag() {
		return isheatbeatTimeoutFlag;
	}
	public void setIsheatbeatTimeoutFlag(boolean isheatbeatTimeoutFlag) {
		this.isheatbeatTimeoutFlag = isheatbeatTimeoutFlag;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public boolean isDealMsglist() {
		return isDealMsglist;
	}
	public void setDealMsglist(boolean isDealMsglist) {
		this.isDealMsglist = isDealMsglist;
	}
	public boolean isForceOffline() {
		return isForceOffline;
	}
	public void setForceOffline(boolean isForceOffline) {
		this.isForceOffline = isForceOffline;
	}
	public boolean isIdentityExpired() {
		return isIdentityExpired;
	}
	public void setIdentityExpired(boolean isIdentityExpired) {
		this.isIdentityExpired = isIdentityExpired;
	}
	public long getCwrokTime() {
		return mServerTime;
	}
	/**
	 * The stored server time is in seconds, because computeServertime adds elapsed seconds to it.
	 * The local timestamp taken here is the base for that elapsed time.
	 */
	public void setCwrokTime(long Cwrok) {
		this.mServerTime = Cwrok;
		this.mStartUpdatetime=System.currentTimeMillis();
		Log.d("IM","setCwrokTime："+this.mServerTime);
	}
	public int getGetCwrokTimeErrorCount() {
		return mGetServerTimeErrorCount;
	}
	public void setGetCwrokTimeErrorCount(int getCwrokTimeErrorCount) {
		this.mGetServerTimeErrorCount = getCwrokTimeErrorCount;
	}
	/**
	 * Server seconds go in the high 32 bits and the sequence number is added below them. For
	 * example, time 1000 and wseq 7 give (1000<<32) + 7 = 4294967296007.
	 */
	public long createLocalMsgid(){
		long time=computeServertime();
		long msgid=time<<32;
		msgid+=SynWseq.getWseq();
		return msgid;
	}
	/**
	 * With no server time yet (0), falls back to local seconds and resets the base to now, so the
	 * result is simply local time. Otherwise it returns server time plus whole seconds since
	 * setCwrokTime; for example, 5000 read 90.4 s later gives 5090.
	 */
	public long computeServertime(){
		long serverTime=mServerTime;
		if(0==mServerTime){
			serverTime=System.currentTimeMillis()/1000;
			this.mStartUpdatetime=System.currentTimeMillis();
		}
		long diff =(System.currentTimeMillis()-this.mStartUpdatetime)/1000;
		return  serverTime + diff;
	}
}
