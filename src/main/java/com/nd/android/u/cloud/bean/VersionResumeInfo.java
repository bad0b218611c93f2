/*
 * Two public strings holding a version's description text and version code.
 */
package com.nd.android.u.cloud.bean;

public class VersionResumeInfo {
	public String version_text;
	public String version_code;
}
