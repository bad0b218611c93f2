/*
 * Turns a parameter object into the query map joinUrl appends.
 */
package com.nd.android.backpacksystem.serverinterface.impl;

import java.util.Map;

public interface UrlParamsConvert {
	
	Map<String, String> doConvert();
}
