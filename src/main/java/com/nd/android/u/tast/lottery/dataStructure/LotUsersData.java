/*
 * Holds up to two winner records as one pair. The adapter fills lotUser1 first and leaves lotUser2
 * null when a prize has an odd number of winners.
 */
package com.nd.android.u.tast.lottery.dataStructure;

import java.io.Serializable;

import org.json.JSONObject;

public class LotUsersData implements Serializable{

	private static final long serialVersionUID = 1L;
	private LotUserData lotUser1;
	private LotUserData lotUser2;
	
	public LotUsersData() {
		lotUser1=null;
		lotUser2=null;
	}
	
	/**
	 * The slot is created only when it is empty, so a later call refills the same LotUserData in
	 * place.
	 */
	public void initLotUser1(JSONObject jsonObject) {
		if(null==lotUser1) {
			lotUser1 = new LotUserData();
		}
		lotUser1.initLotUser(jsonObject);
	}
	
	public void initLotUser2(JSONObject jsonObject) {
		if(null==lotUser2) {
			lotUser2 = new LotUserData();
		}
		lotUser2.initLotUser(jsonObject);
	}
	
	public LotUserData getLotUser1() {
		return lotUser1;
	}
	public void setLotUser1(LotUserData lotUser1) {
		this.lotUser1 = lotUser1;
	}
	public LotUserData getLotUser2() {
		return lotUser2;
	}
	public void setLotUser2(LotUserData lotUser2) {
		this.lotUser2 = lotUser2;
	}
	
	
}
