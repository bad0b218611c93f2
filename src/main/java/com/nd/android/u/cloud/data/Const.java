/*
 * Groups constants into nested static holder classes: a password encoding selector, request codes
 * for the find-friends selection screens, and Intent extra keys for passing selection titles,
 * conditions, results and chosen codes between those screens.
 */
package com.nd.android.u.cloud.data;

public class Const {

    public static class LOGIN_PSW_ENCODING {
        public static final int PSW_ENCODING_MD5 = 0;
        public static final int PSW_ENCODING_SHA = 1; 
    }

	// ----- 找朋友的Const ---------->
	public static class FIND_FRIENDS_REQUEST_CODE
	{
		/**
		 * Each request code has a distinct value so results from grade, college and address
		 * selection can be told apart. SELECT_GRADE also appears in FIND_FRIENDS_INTENT_KEY as a
		 * String key, which is a separate constant.
		 */
		public static final int SELECT_GRADE = 0x7001;
		public static final int SELECT_COLLEGE = 0x7002;
		public static final int SELECT_ADDRESS = 0x7003;
	}
	
	public static class FIND_FRIENDS_INTENT_KEY
	{
		public static final String SELECT_TITLE = "select_title"; //标题
		public static final String SELECT_CONDITIONS = "select_conditions"; //条件
		public static final String SELECT_RESULT_LIST = "select_result_list"; //所选项列表
		public static final String SELECT_RETURN_CONTENT = "select_return_content";//返回内容
		
		public static final String SELECT_GENDER = "select_gender";
		
		public static final String SELECT_GRADE = "select_grade"; //中小学入学时间
		public static final String SELECT_HIGHSCHOOL_CODE = "select_highschool";//中学院校代码
		public static final String SELECT_COLLEGE_CODE	= "select_college";//大学院校代码
		public static final String SELECT_HOMETOWN_CODE = "select_hometown";//家乡代码
	}
	// <--------- 找朋友的Const ---------
	
}
