/*
 * Produces random strings of lowercase letters a to z from SecureRandom; both two-argument methods
 * run the same steps.
 */
package com.nd.android.u.utils;

import java.security.SecureRandom;
import java.util.Random;

public class BlowfishUtils {

	/**
	 * 随机生成blowfish;
	 */
	public static String getBlowFish(){
		return getBlowFish(16, 255);
	}
	
	/**
	 * 根据指定长度,随机效验码;
	 */
	public static String getBlowFish(int minlength , int maxlength){
		Random rand=new SecureRandom();
           //设置长度    
		int range = 0;
		// Redraws until the length reaches minlength; nextInt excludes maxlength, so lengths fall
		// from minlength to maxlength minus one, 16 to 254 by default.
		while (range < minlength) { // 生成效验码长度;
			range = rand.nextInt(maxlength);
		}
		StringBuffer blowfish = new StringBuffer(range);    
        for(int i=0;i<range;i++){    
               blowfish.append((char)('a'+rand.nextInt(26)));    
        }
        return blowfish.toString();    
	}
	
	/**
	 * @param minlength 最小长度
	 * @param maxlength 最大长度
	 */
	public static String getBlowFishBylen(int minlength , int maxlength){
		Random rand=new SecureRandom();
           //设置长度    
		int range = 0;
		while (range < minlength) { // 生成效验码长度;
			range = rand.nextInt(maxlength);
		}
		StringBuffer blowfish = new StringBuffer(range);    
        for(int i=0;i<range;i++){    
        		blowfish.append((char)('a'+rand.nextInt(26)));    
        }
        return blowfish.toString();
	}
}
