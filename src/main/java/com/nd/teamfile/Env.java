/*
 * Process-wide static settings; LOGIN_TYPE is copied from Configuration.LOGIN_TYPE once, when the
 * class loads.
 */
package com.nd.teamfile;

import com.nd.android.u.Configuration;

import java.util.ArrayList;

public class Env {

	public static int LOGIN_TYPE;

	public static long gid;

	public static long qid;

	public static ArrayList<Long> founderUids;

	public static int category;

	static {
		LOGIN_TYPE = Configuration.LOGIN_TYPE;
	}

}
