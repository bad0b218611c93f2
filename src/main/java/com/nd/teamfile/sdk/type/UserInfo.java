/*
 * A plain pair of uid and name, filled by UserParser from JSON in which both keys are required.
 */
package com.nd.teamfile.sdk.type;

/** The name of a file's creator, cached in FileDb's user table. */
public class UserInfo {
	private long uid;
	private String name;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
