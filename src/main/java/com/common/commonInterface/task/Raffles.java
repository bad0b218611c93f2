/*
 * Plain bean for one raffle record: record and prize ids, user id and name, status, rank, prize
 * name, creation time string, flag and comment, each with a getter and setter and no validation.
 */
package com.common.commonInterface.task;

public class Raffles
{
	/**
	 * Fields start at Java defaults, so unset ids read 0 and unset strings read null.
	 */
	private long id ;
	private String user_name;
	private long uid ;
	private int status;
	private long prize_id;
	private int rank;
	private String prize_name;
	private String create_dt;
	private int flag;
	private String comment;
	public long getId() {
		return id;
	}
	public void setId(long lId) {
		this.id = lId;
	}
	public String getUserName() {
		return user_name;
	}
	public void setUserName(String userName) {
		this.user_name = userName;
	}
	public long getUId() {
		return uid;
	}
	public void setUId(long uId) {
		this.uid = uId;
	}
	/**
	 * The prize status accessors read and write the status field.
	 */
	public int getPrize_status() {
		return status;
	}
	public void setPrize_status(int prize_status) {
		this.status = prize_status;
	}
	public long getPrize_id() {
		return prize_id;
	}
	public void setPrize_id(long prize_id) {
		this.prize_id = prize_id;
	}
	public String getPrize_name() {
		return prize_name;
	}
	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int iRank) {
		this.rank = iRank;
	}
	public String getCreate_dt() {
		return create_dt;
	}
	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int iFlag) {
		this.flag = iFlag;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	
}
