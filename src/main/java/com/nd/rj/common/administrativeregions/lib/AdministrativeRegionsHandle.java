/*
 * Answers lookups on six-digit administrative region codes by checking the input with
 * Fileds.isCodeValid, deriving parent codes from the code's digits and passing the queries to the
 * SQLiteHandle singleton. getFullName builds on getAllParentByCode and getItemByCode.
 * SQLiteHandle.openDatabase must have run before any method here reaches the database.
 */
package com.nd.rj.common.administrativeregions.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AdministrativeRegionsHandle {
	INSTANCE;
	/**
	 * 通过行政区域码, 获得他的直接下属(比如 340100 ==> (340120,340121...) 或者 null ==> 所有一级(110000, 310000...))
	 * @param parentCode 父级行政区域码
	 */
	public List<Fileds> getDirectChildrenByCode(String parentCode) {
		// A null parent goes through so the database returns the level-1 regions, while a non-null
		// malformed code, including an empty string, gets an empty list with no query.
		if (null != parentCode && !Fileds.isCodeValid(parentCode)) {
			return new ArrayList<Fileds>();
		}
		return SQLiteHandle.INSTANCE.getDirectChildrenByCode(parentCode);
	}
	
	/**
	 * 通过(子)行政区域码,返回他的所有父级的信息 (比如 340121 ==> (级别1的父信息,级别2的父信息))
	 * @param childCode 子级行政区域码 
	 */
	public Map<Level, Fileds> getAllParentByCode(String childCode) {
		Map<Level, Fileds> parentMap = new HashMap<Level, Fileds>();
		if (Fileds.isCodeValid(childCode)) {
			List<String> parentCodeList = new ArrayList<String>();
			Level level = CodeParser.getLevelByCode(childCode);
			if (level == Level.LEVEL_2) {
				// The province code is the first two digits padded with zeros, e.g. 340100 gives
				// 340000.
				parentCodeList.add(childCode.substring(0, 2)+"0000");
			} else if (level == Level.LEVEL_3) {
				parentCodeList.add(childCode.substring(0, 2)+"0000");
				// For 340121 the parents are 340000 and 340100.
				parentCodeList.add(childCode.substring(0, 4)+"00");
			}
			// A level-1 code adds no parent codes, so the query list is empty and the map stays
			// empty.
			List<Fileds> list = SQLiteHandle.INSTANCE.getItemsByCodes(parentCodeList);
			for (Fileds item: list) {
				// Results are keyed by their stored level, so a parent that is missing from the
				// table or fails isValid is simply absent from the map.
				parentMap.put(item.mLevel, item);
			}
		}
		return parentMap;
	}
	
	/**
	 * 通过行政区域码,获取该行政区的信息 
	 */
	public Fileds getItemByCode(String code) {
		Fileds fileds = null;
		if (Fileds.isCodeValid(code)) {
			List<Fileds> list = null;
			List<String> codes = new ArrayList<String>();
			codes.add(code);
			list = SQLiteHandle.INSTANCE.getItemsByCodes(codes);
			if (!list.isEmpty()) {
				fileds = list.get(0);
			}
		}
		return fileds;
	}
	
	/**
	 * 通过行政区域码,返回他的全称 (各级名称依次拼接, hasSuffix 为 true 时每级名称带后缀)
	 */
	public String getFullName(String code, boolean hasSuffix) {
		StringBuilder name = new StringBuilder();
		Map<Level, Fileds> map = getAllParentByCode(code);
		Fileds filed = map.get(Level.LEVEL_1);
		if (null != filed) {
			name.append(filed.getName(hasSuffix));
		}
		filed = map.get(Level.LEVEL_2);
		if (null != filed) {
			name.append(filed.getName(hasSuffix));
		}
		// The code's own name comes last, e.g. 340121 gives province, city and county names in
		// that order; an unknown or invalid code contributes nothing, so the result can be empty.
		filed = getItemByCode(code);
		if (null != filed) {
			name.append(filed.getName(hasSuffix));
		}
		return name.toString();
	}
}
