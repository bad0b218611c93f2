/*
 * Region hierarchy levels whose values match the database level column; valueToLevel maps a stored
 * integer back to a level, falling back to INVALID.
 */
package com.nd.rj.common.administrativeregions.lib;

public enum Level {
	INVALID(-1*1000),
	LEVEL_1(1), // 一级
	LEVEL_2(2), // 二级
	LEVEL_3(3); // 三级
	private int mLevel;
	private Level(int level) {
		mLevel=level;
	}
	int getValue(){
		return mLevel;
	};
	Level getNextLevel(){
		switch(this){
			case LEVEL_1:
				return LEVEL_2;
			case LEVEL_2:
				return LEVEL_3;
			default:
				return INVALID;
		}
	}
	static Level valueToLevel(int value) {
		for (Level item:values()) {
			if (item.mLevel == value) {
				return item;
			}
		}
		return INVALID;
	}
}
