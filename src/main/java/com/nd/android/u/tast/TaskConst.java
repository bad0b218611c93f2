/*
 * Holds shared constants: five integer sizes, three lottery flag values and string keys. The two
 * bless keys are the same strings BirthdayActivity reads as the fid and count fields of its event
 * JSON payloads.
 */
package com.nd.android.u.tast;

public final class TaskConst {
	private TaskConst(){
	}
	
	public static final int SIZE_280 = 280;
	
	public static final int SIZE_128 = 128;
	
	public static final int SIZE_115 = 115;
	
	public static final int SIZE_95 = 95;
	
	public static final int SIZE_64 = 64;
	
	public static final int TASK_LOTTER_FLAG_1 = 1;
	
	public static final int TASK_LOTTER_FLAG_2 = 2;
	
	public static final int TASK_LOTTER_FLAG_3 = 3;
	
	public static final String TASK_KEY_BLESS_COUNT = "task_key_bless_count";
	
	public static final String TASK_KEY_BLESS_FID = "task_key_bless_fid";
	public static final String MORE_EXP_DATA = "moreexpdata";
	public static final String SIGN_DATE = "signdate";

}
