/*
 * Feeds a list view with birthday reminders: setUserList supplies the entries, and getView
 * inflates or recycles a row and fills in its description and date label. convertDay turns each
 * stored birthday string into a label relative to the date taken when the adapter was built. A
 * date label appears only on the first row of each run of equal birthday strings, so rows group by
 * date only when the caller passes entries ordered by birthday.
 */
package com.nd.android.u.cloud.ui.adapter.mbless;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.android.u.contact.business.BirthdayRemindPro;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.DateTimeHelper;
import com.nd.weibo.util.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayRemAdapter extends BaseAdapter {

	private Context mContext;
	private List<BirthdayRemindUser> mListUser;
	/**
	 * Captured once in the constructor, so "today" stays fixed for as long as the adapter lives.
	 */
	private Calendar mNowDate;

	public BirthdayRemAdapter(Context context) {

		mContext = context;
		mNowDate = Calendar.getInstance();
	}

	public void setUserList(List<BirthdayRemindUser> listUser) {

		mListUser = listUser;
	}

	public int getCount() {
		return mListUser != null ? mListUser.size() : 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mbless_birthremitem, null);
			holder = new Holder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvdate);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tvdescri);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		BirthdayRemindUser user = mListUser.get(position);
		holder.tvDescription.setText(user.getDescription());
		// Consecutive rows with the same birthday string share one label: if positions 2 and 3
		// have equal birthdays, only row 2 shows the date and row 3 hides it.
		if (position != 0
				&& user.getBirthday().equals(
						mListUser.get(position - 1).getBirthday())) {

			holder.tvDate.setVisibility(View.GONE);
		} else {
			holder.tvDate.setText(convertDay(user.getBirthday()));
			holder.tvDate.setVisibility(View.VISIBLE);
		}

		holder.tvDescription.setText(Utils.resolveAt(user
				.getDescription()));
		
		return convertView;
	}

	/**
	 * Parses with the birth date format and compares year, month and day with mNowDate. An exact
	 * match gives the today string, another day in the same year uses the show formatter, and any
	 * other year gets a year-month-day format. On a parse failure the input string is returned
	 * unchanged.
	 */
	private String convertDay(String day) {

		try {

			Date date = BirthdayRemindPro.getBirthDateFormat().parse(day);
			Calendar cdate = Calendar.getInstance();
			
			cdate.setTime(date);

			if ((cdate.get(Calendar.YEAR) == mNowDate.get(Calendar.YEAR))
					&& (cdate.get(Calendar.MONTH) == mNowDate
							.get(Calendar.MONTH))
					&& (cdate.get(Calendar.DAY_OF_MONTH) == mNowDate
							.get(Calendar.DAY_OF_MONTH))) {

				day = mContext.getString(R.string.today);
			} else if (cdate.get(Calendar.YEAR) == mNowDate
					.get(Calendar.YEAR)) {

				day = BirthdayRemindPro.getBirtheDateShowFormatter().format(date);
			} else {

				day = DateTimeHelper.DATE_FORMATTER_YMD.format(date);
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return day;
	}

	public static class Holder {

		public TextView tvDate;
		public TextView tvDescription;
	}
}
