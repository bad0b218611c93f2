/*
 * Public-field holder for a prize's IDs, quantity and name, together with its winner records.
 */
package com.nd.android.u.tast.lottery.dataStructure;

import java.util.List;

public class Prize {
	public int id;
	public int prize_id;
	public int prize_num;
	public String prize_name;
	public List<LotUserData> lotUserData;
}
