/*
 * Lightweight user view with public fields. Its equality covers fid, sysavatar, username and
 * signature, and hashCode is built from the same four fields so that equal objects hash alike.
 */
package com.nd.android.u.cloud.bean;

public class OapUserSimple {
	public long fid;
	public int type;
	public String username;
	public int sysavatar;
	public String signature;
	
	/**
	 *  设计一个相等比较，用于判断两个OapUserSimple是否表示同一个用户，一共比较四个属性的值是否完全一致
	 */
	@Override
	public boolean equals(Object o){
		if(o instanceof OapUserSimple){
			OapUserSimple oapSimp = (OapUserSimple) o;
			// type is not compared, so two entries that differ only in type are equal; a null
			// username or signature equals only null.
			if(fid == oapSimp.fid && sysavatar == oapSimp.sysavatar && (username == null ? oapSimp.username == null : username.equals(oapSimp.username)) && (signature == null ? oapSimp.signature == null : signature.equals(oapSimp.signature))){
				return true;
			}
			return false;
		}
		return super.equals(o);
	}
	
	/**
	 * 设计了equals,必须设计它的hashCode
	 */
	@Override
	public int hashCode(){
		int result = (int) (fid ^ (fid >>> 32));
		result = 31 * result + sysavatar;
		result = 31 * result + (username != null ? username.hashCode() : 0);
		result = 31 * result + (signature != null ? signature.hashCode() : 0);
		return result;
	}
}
