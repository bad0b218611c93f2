/*
 * Plain holder of a user's id, name and the text listing commonly followed people.
 */
package com.nd.android.u.cloud.bean.friendRcmmnd;

public class PersonCircle {
	public long uid;

	public String userName;

	public String commonConcern; // 共同关注人
}
