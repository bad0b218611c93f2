package com.nd.rj.common.administrativeregions.lib;

class CodeParser {
	final static int CODE_LENGTH = 6;
	
	// get level by code (340000 --> LEVEL_1) (340100 --> LEVEL_2) (340121 --> LEVEL_3)
	static Level getLevelByCode(String code) {
		// Trailing zeros decide the level after rounding down to 4, 2 or 0, e.g. 340100 has 2 and
		// is LEVEL_2.
		int suffixZeroCount = getSuffixZeroCount(code);
		suffixZeroCount = correctSuffixZeroCount(suffixZeroCount);
		Level level = Level.INVALID;
		switch (suffixZeroCount) {
			case 4:
				level = Level.LEVEL_1;
				break;
			case 2:
				level = Level.LEVEL_2;
				break;
			case 0:
				level = Level.LEVEL_3;
				break;
			// Six trailing zeros (000000) stay 6 and give INVALID.
			default:
				break;
		}
		return level;
	}
	
	// get valid code prefix (310000 --> 31) (340100 ==> 3401)
	static String getValidCodePrefix(String code) {
		// Strips the rounded trailing zeros, e.g. 330400 keeps 3304; the prefix drives the LIKE
		// patterns for child lookups.
		int suffixZeroCount = getSuffixZeroCount(code);
		suffixZeroCount = correctSuffixZeroCount(suffixZeroCount);
		return code.substring(0, code.length()-suffixZeroCount);
	};
	
	// get suffix zero count
	static int getSuffixZeroCount(String code) {
		int suffixZeroCount = 0;
		// The code must be numeric or this throws NumberFormatException; all zeros count every
		// digit of the code as a trailing zero.
		int value = Integer.valueOf(code);
		while (value % 10 == 0 && suffixZeroCount < code.length()) {
			suffixZeroCount++;
			value = value/10;
		}
		return suffixZeroCount;
	}
	
	// round the suffix zero count down to a level boundary (4, 2 or 0)
	static int correctSuffixZeroCount(int suffixZeroCount) {
		// Odd counts come from a level's own digits ending in zero, e.g. 310000 has 4 and 300000
		// has 5, both first level.
		if (suffixZeroCount == 4 || suffixZeroCount == 5) {
			suffixZeroCount = 4;
		} else if (suffixZeroCount == 2 || suffixZeroCount == 3) {
			suffixZeroCount = 2;
		} else if	(suffixZeroCount == 0 || suffixZeroCount == 1) {
			suffixZeroCount = 0;
		}
		return suffixZeroCount;
	}
}
