/*
 * Build switches for chat features, currently set to false.
 */
package com.nd.android.u;

public class ChatBuildConfiguration {
    /**
     * 是否为ERP编译配置
     */
	public static final boolean ERP = false;
	
	/**
	 * 是否集成金币方案
	 */
	public static final boolean ND_COIN = false;
}
