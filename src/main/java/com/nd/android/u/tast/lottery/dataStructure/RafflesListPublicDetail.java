/*
 * A single-field bean with one rank's winner count, which stays 0 until setTotal is called.
 */
package com.nd.android.u.tast.lottery.dataStructure;

/** The winners' count of one prize rank, as the rank's record query reports it. */
public class RafflesListPublicDetail {
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
