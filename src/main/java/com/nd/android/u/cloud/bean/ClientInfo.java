package com.nd.android.u.cloud.bean;

/**
 * 客户端信息，随通行证请求发送（clientinfo）
 */
public class ClientInfo {
	public int appid;
	public String platform;
	public String platformver;
	public String packetid;
	public String deviceid;
	public String devicetype;
	public String systype;
	public String sysver;

	public ClientInfo() {
	}
}
