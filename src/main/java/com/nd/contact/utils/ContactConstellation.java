package com.nd.contact.utils;

import android.content.Context;

import com.common.ApplicationVariable;
import com.nd.weibo.R;

import java.util.Date;

/**
 * 获取星座
 * 
 */
public class ContactConstellation {
	
	/**
	 * 根据日期取得星座
	 * @param date 日期，为null时返回空串
	 * @return 星座名称
	 */
	
	public static String getConstellation(Date date) {
		if (date == null) {
			return "";
		}
		Context context = ApplicationVariable.INSTANCE.applicationContext;
		String constellation = "";
		// Date.getMonth() is zero-based, so case 0 is January and case 11 is December; getDate()
		// is the day of the month, 1 to 31.
		int month = date.getMonth();
		int day = date.getDate();
		// Every month splits on a cutoff day (the 20th in January and April, the 19th in February,
		// the 21st otherwise): from the cutoff on it yields the sign that starts in that month,
		// before that the sign carried over from the previous month.
		// Example: January 19 gives xz_mj, January 20 gives xz_sp.
		switch (month) {
		case 0:
			if (day >= 20)
				constellation = context.getResources().getString(R.string.xz_sp);
			else
				constellation = context.getResources().getString(R.string.xz_mj);
			break;

		case 1:
			if (day >= 19)
				constellation = context.getResources().getString(R.string.xz_sy);
			else
				constellation = context.getResources().getString(R.string.xz_sp);
			break;
		case 2:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_by);
			else
				constellation = context.getResources().getString(R.string.xz_sy);
			break;
		case 3:
			if (day >= 20)
				constellation = context.getResources().getString(R.string.xz_jn);
			else
				constellation = context.getResources().getString(R.string.xz_by);
			break;
		case 4:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_sz);
			else
				constellation = context.getResources().getString(R.string.xz_jn);
			break;
		case 5:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_jx);
			else
				constellation = context.getResources().getString(R.string.xz_sz);
			break;
		case 6:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_szh);
			else
				constellation = context.getResources().getString(R.string.xz_jx);

			break;
		case 7:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_cn);
			else
				constellation = context.getResources().getString(R.string.xz_szh);
			break;
		case 8:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_tc);
			else
				constellation = context.getResources().getString(R.string.xz_cn);
			break;
		case 9:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_tx);
			else
				constellation = context.getResources().getString(R.string.xz_tc);
			break;
		case 10:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_ss);
			else
				constellation = context.getResources().getString(R.string.xz_tx);
			break;
		// December 21 and later wraps back to xz_mj, the same sign case 0 gives before January 20.
		case 11:
			if (day >= 21)
				constellation = context.getResources().getString(R.string.xz_mj);
			else
				constellation = context.getResources().getString(R.string.xz_ss);
			break;
		}
		// A month outside 0 to 11 matches no case and returns the empty string.
		return constellation;
	}
}
