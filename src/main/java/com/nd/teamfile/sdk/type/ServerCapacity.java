/*
 * Quota figures in bytes, as read by CapacityParser; the class does no arithmetic, so free space
 * is left for the caller to derive.
 */
package com.nd.teamfile.sdk.type;

/** A group's share quota and the bytes used of it. */
public class ServerCapacity {
	private long capacity;
	private long usedSize;

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public long getUsedSize() {
		return usedSize;
	}

	public void setUsedSize(long usedSize) {
		this.usedSize = usedSize;
	}
}
