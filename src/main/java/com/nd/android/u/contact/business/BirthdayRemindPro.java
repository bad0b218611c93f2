/*
 * Builds birthday reminders for the signed-in user, at most once per stretch set by a per-user
 * timestamp in shared preferences. processNewRemind fetches the day's birthday list from the OAP
 * service, choosing the call by product type, and stores it. It then prunes records older than 30
 * days and queries three sets: today's birthdays, earlier ones, and partner birthdays from
 * tomorrow to five days ahead. The hits are written with generated descriptions to the history
 * table, today's and partner names are dispatched as a chat message, and the alarm is restarted.
 * Dates are handled as yyyyMMdd strings throughout.
 */
package com.nd.android.u.contact.business;

import android.content.Context;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.alarm.BirthdayRemindAlarm;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.BirthdayRemindDao;
import com.nd.android.u.contact.dao.BirthdayRemindHistoryDao;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.utils.DateTimeHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class BirthdayRemindPro {
    /**
     * The user's uid is prefixed to this key, so each account keeps its own last-update time.
     */
    public final static String KEY_BIRTHREM_TIME = "birthdayremind_time";
    
    /**
     * This is created lazily by isNeedUpdate or saveUpdateTime, whichever runs first.
     */
    private static SharedPreferenceHelper mPreferenceHelper = null;
    
    /**
     * “生日提醒”存储时使用的时间格式化器
     * 
     * @return
     */
    public static DateFormat getBirthDateFormat() {
    	// A new SimpleDateFormat is built on every call. That class is not thread-safe, so callers
    	// never share an instance.
    	return new SimpleDateFormat("yyyyMMdd");
    }
    
    public static DateFormat getBirtheDateShowFormatter() {
    	return new SimpleDateFormat("MM月dd日");
    }
    
    private BirthdayRemindPro() {
    	
    }
    
    /**
     * 处理新的提醒生成提醒，返回是否有变化
     * @return
     */
    public static boolean processNewRemind() {
        if (ApplicationVariable.INSTANCE.getCurrentUser() == null) {
            return false;
        }
        long uid = ApplicationVariable.INSTANCE.getCurrentUser().getUid();
        // The timestamp is saved before fetching, so a failed fetch still counts as the update for
        // this period.
        if (isNeedUpdate(uid)) {
            saveUpdateTime(uid);
        }
        else {
            return false;
        }
        
        BirthdayRemindDao dao = ContactDaoFactory
                .getImpl(BirthdayRemindDao.class);
        // 获取当天所有人的信息
        List<BirthdayRemindUser> list = null;
        // On HttpException nothing is inserted, and processing carries on with whatever the DAO
        // already holds.
        try {
            if(Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND)      // 91版本
            {
                list = ContactOapComFactory.getInstance().getOapAppCom().getBirthRemindList();
            }
            else                                                    // 互联互通
            {
                list = ContactOapComFactory.getInstance().getOapAppCom().getXYBirthRemindList();
            }
            dao.insertList(list);
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        // 删除一个月之前的信息。

        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        String nowdate = getBirthDateFormat().format(now);
        Date nowDate = now;
        try {
            // Formatting and then parsing truncates the time to midnight; for example, 15:30
            // becomes 00:00 of the same day. If parsing fails, the untruncated time is used.
            nowDate = getBirthDateFormat().parse(nowdate);
        }
        catch (ParseException e1) {
            e1.printStackTrace();
        }
        calendar.setTime(nowDate);
        // The lenient Calendar carries a negative day into earlier months. On day 10, setting day
        // -20 lands 30 days before today, which becomes the cutoff for deleteBefDay.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) - 30);
        String onemonthBef = getBirthDateFormat().format(calendar.getTime());

        dao.deleteBefDay(onemonthBef);
        // 查询今天对其他人过的生日
        List<BirthdayRemindUser> todayotherlist = dao
                .getBirthdayRemindOrcDay("=", nowdate);
        // 查询在夫妻侧设置对对方提醒的人的生日
        String onedaysafter = "";
        String fivedaysafter = "";
        // This starts from the point 30 days back, so adding 31 gives tomorrow and the further 4
        // gives five days after today. These bound the partner-birthday query.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + 31);
        onedaysafter = getBirthDateFormat().format(calendar.getTime());

        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) + 4);
        fivedaysafter = getBirthDateFormat().format(calendar.getTime());

        List<BirthdayRemindUser> todaylovelist = dao
                .getLoveBirthdayRemindOrcDay(fivedaysafter, onedaysafter);

        List<BirthdayRemindUser> beftodaylist = dao
                .getBirthdayRemindOrcDay("<", nowdate);

        // History is written only when at least one of the three lists has entries.
        if (todayotherlist.size() > 0 || todaylovelist.size() > 0
                || beftodaylist.size() > 0) {
            // 更新点针对哪天
            dao.updateMindState(nowdate,fivedaysafter);
            // 加入数据库。
            List<BirthdayRemindUser> ListHistory = new ArrayList<BirthdayRemindUser>();
            ListHistory.addAll(beftodaylist);
            ListHistory.addAll(todayotherlist);
            ListHistory.addAll(todaylovelist);
            // Descriptions are generated before partner birthdays are overwritten below, so
            // generateDes still sees each real birthday and its day count.
            for (int i = 0, l = ListHistory.size(); i < l; i++) {
                BirthdayRemindUser birthdayRemindUser = ListHistory.get(i);
                birthdayRemindUser.setDescription(generateDes(
                        birthdayRemindUser, nowDate));
            }
            
            // 情侣提醒的生日设为今天
            for (BirthdayRemindUser birthdayRemindUser:todaylovelist) {
            	// These are the same objects held in ListHistory, so the stored partner rows carry
            	// today's date.
            	birthdayRemindUser.setBirthday(nowdate);
            }
            
            BirthdayRemindHistoryDao historyDao = ContactDaoFactory
                    .getImpl(BirthdayRemindHistoryDao.class);
            historyDao.insertList(ListHistory);
        }

        // Earlier birthdays from beftodaylist go into history only; they are not named in the chat
        // message.
        if (todayotherlist.size() > 0 || todaylovelist.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, l = todayotherlist.size(); i < l; i++) {
                BirthdayRemindUser birthdayRemindUser = todayotherlist.get(i);
                sb.append("、" + birthdayRemindUser.getUserName());
            }
            for (int i = 0, l = todaylovelist.size(); i < l; i++) {
                BirthdayRemindUser birthdayRemindUser = todaylovelist.get(i);
                sb.append("、" + birthdayRemindUser.getUserName());
            }
            // Each name is prefixed with "、", so the first one is dropped. For example, names A
            // and B give "、A、B", which becomes "A、B" before the birthday text is appended.
            sb.delete(0, 1);
            sb.append(ApplicationVariable.INSTANCE.applicationContext
                    .getString(R.string.birthday));
            ContactCallOtherModel.ChatEntry.chatDipatchMessage(sb.toString());
        }
        // The alarm is restarted on every run that passes the update check, even when no birthdays
        // were found.
        BirthdayRemindAlarm.stopAlarm();
        BirthdayRemindAlarm.startAlarm();
        
        return true;
    }
    
    /**
     * Type 0 users always get the blessing text. For others, a positive day count from
     * DateTimeHelper.getDayBetween gives the day phrase, the birthday date and the gift text. For
     * example, a count of 2 gives the "day after tomorrow" phrase, then "(MM月dd日)", then the gift
     * text. Any other count gives the blessing.
     */
    public static String generateDes(BirthdayRemindUser user, Date today) {
        String description = "";
        if (user.getUserType() == 0) {
            description = String
                    .format(
                            ApplicationVariable.INSTANCE.applicationContext
                                    .getString(R.string.birthday_bless), user
                                    .getUserName());
        }
        else {
            int dayNum = DateTimeHelper.getDayBetween(user.getBirthday(), today);
            if (dayNum > 0) {
                description = getDayDes(dayNum)
                        + formatBirth(user.getBirthday())
                        + String
                                .format(
                                        ApplicationVariable.INSTANCE.applicationContext
                                                .getString(R.string.birthday_gift),
                                        user.getUserName());
            }
            else {
                description = String
                        .format(
                                ApplicationVariable.INSTANCE.applicationContext
                                        .getString(R.string.birthday_bless),
                                user.getUserName());
            }
        }

        return description;
    }
	
	/**
	 * The birthday must be in yyyyMMdd form. On a parse failure an empty string comes back, so the
	 * description simply omits the date.
	 */
	public static String formatBirth(String birthday) {
		String bless;
		Date date = null;
		try {
			date = getBirthDateFormat().parse(birthday);
			bless = "(" + getBirtheDateShowFormatter().format(date) + ")";
		} catch (ParseException e) {
			e.printStackTrace();
			bless = "";
		}
		return bless;
	}
    
    /**
     * Counts 1 to 5 map to their own phrases. Any other value, including 0 or a negative number,
     * yields the "today" string.
     */
    public static String getDayDes(int dayNum) {
        String bless;
        Context context = ApplicationVariable.INSTANCE.applicationContext;
        switch (dayNum) {
            case 1:
                bless = context.getString(R.string.tomorrow);
                break;
            case 2:
                bless = context.getString(R.string.day_after_tomorrow);
                break;
            case 3:
                bless = context.getString(R.string.after_threedays);
                break;
            case 4:
                bless = context.getString(R.string.after_fourdays);
                break;
            case 5:
                bless = context.getString(R.string.after_fivedays);
                break;
            default:
                bless = context.getString(R.string.today);
                break;
        }
        
        return bless;
    }
    
    /**
     * An update is due in three cases: the user has never updated, at least 24 hours have passed,
     * or the last update came before today's midnight. For example, an update at 23:00 yesterday
     * with the time now 08:00 is under 24 hours old, but midnight falls between the two, so this
     * returns true.
     */
    private static boolean isNeedUpdate(long uid) {
        if (mPreferenceHelper == null) {
            mPreferenceHelper = SharedPreferenceHelper
                    .getInstance(ApplicationVariable.INSTANCE.applicationContext);
        }
        
        long updateTime = mPreferenceHelper.loadLongKey(uid + KEY_BIRTHREM_TIME, 0L);
        // 如果从来没有更新过，则更新 
        if (updateTime == 0L) {
            return true;
        }
        // 如果距上次更新已经过24小时，则更新
        long currentTime = System.currentTimeMillis();
        // 更新24小时
        if (currentTime - updateTime >= 1 * 24 * 60 * 60 * 1000L) {
        	return true;
        }
        // 当天第一次启动时
    	Calendar calendar = Calendar.getInstance();
    	// This gives the start of the current day in the default time zone, the boundary for the
    	// first-launch-of-the-day case.
    	calendar.set(Calendar.HOUR_OF_DAY, 00);
    	calendar.set(Calendar.SECOND, 00);
    	calendar.set(Calendar.MINUTE, 00);
    	calendar.set(Calendar.MILLISECOND, 00);
    	long daytime = calendar.getTimeInMillis();
		if (daytime > updateTime && daytime <= currentTime) {
            return true;
        }
        return false;
    }
    
    private static void saveUpdateTime(long uid) {
        if (mPreferenceHelper == null) {
            mPreferenceHelper = SharedPreferenceHelper
                    .getInstance(ApplicationVariable.INSTANCE.applicationContext);
        }
        long currentTime = System.currentTimeMillis();
        mPreferenceHelper.saveLongKey(uid + KEY_BIRTHREM_TIME, currentTime);
        
    }
    
    public static List<BirthdayRemindUser> getBirthRemHistory(int offset, int size) {
        // 从数据库取
        ApplicationVariable.INSTANCE.getCurrentUser().getUid();
        BirthdayRemindHistoryDao historyDao = ContactDaoFactory
                .getImpl(BirthdayRemindHistoryDao.class);

        List<BirthdayRemindUser> list = historyDao.getHistoryList(offset,size);
        // The list returned by the DAO is reversed in place before being handed back.
        Collections.reverse(list);
        return list;

    }
}
