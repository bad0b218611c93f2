/*
 * Holds one prize rank's public winner list as a plain bean: callers fill it through the setters
 * and read it back through the getters, and it has no logic of its own.
 */
package com.nd.android.u.tast.lottery.dataStructure;

import java.util.ArrayList;
import java.util.List;

/**
 * The public winners of one prize rank: the rank, how many won it in all and how many are listed,
 * and the listed winners.
 */
public class RafflesListPublic {
	private int rank;
	private int total;
	private int allTotal;
	/**
	 * Starts as an empty list, so the getter returns null only after setLotUserData(null). The
	 * getter hands out the list itself, so a caller that adds to it changes this object.
	 */
	private List<LotUserData> lotUserData = new ArrayList<LotUserData>();

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getAllTotal() {
		return allTotal;
	}

	public void setAllTotal(int allTotal) {
		this.allTotal = allTotal;
	}

	public List<LotUserData> getLotUserData() {
		return lotUserData;
	}

	public void setLotUserData(List<LotUserData> lotUserData) {
		this.lotUserData = lotUserData;
	}
}
