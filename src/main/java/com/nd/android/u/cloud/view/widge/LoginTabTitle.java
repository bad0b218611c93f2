/*
 * Shows two login tabs, job number and account, and reports taps on them to an
 * OnLoginTabChangeListener. The view never switches tabs by itself: the owner reacts to onChange
 * and calls setUI, which moves the highlight and records the new current type. The click handler
 * reads that stored type to drop taps on the tab already active. When the preference
 * "has_job_number_login" is false, the job-number tab's text ends with a badge image.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.oap.xy.R;

public class LoginTabTitle extends LinearLayout{
	
	private TextView mTvJobNumber;
	private TextView mTv91Account;
	
	/**
	 * Changes only in setUI. It starts as job number even though no tab is highlighted until setUI
	 * is first called.
	 */
	private ApplicationVariable.LoginType mCurrentLoginType = ApplicationVariable.LoginType._JOB_NUMBER_LOGIN;
	
	private Drawable mSelectedMark;
	
	private OnLoginTabChangeListener mListener;
	
	private OnClickListener mOnClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A tap only asks for a change. If no listener is set, or the tapped tab already
			// equals mCurrentLoginType, nothing happens.
			int id = v.getId();
			switch (id) {
				case R.id.tvLoginWorkId:
					if(mListener != null)
					{
						ApplicationVariable.LoginType newClickType = ApplicationVariable.LoginType._JOB_NUMBER_LOGIN;
						if(mCurrentLoginType != newClickType)
							mListener.onChange(newClickType);
					}
					break;
					
				case R.id.tvLogin91:
					if(mListener != null)
					{
						ApplicationVariable.LoginType newClickType = ApplicationVariable.LoginType._99_ACCOUNT_LOGIN;
						if(mCurrentLoginType != newClickType)
							mListener.onChange(newClickType);
					}
					break;
			}
		}
	};

	public LoginTabTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Because attachToRoot is true, the layout's children are added to this LinearLayout and
		// the call returns this, so the lookups below search this view's own children.
		View rootView = inflater.inflate(R.layout.login_tab_title, this, true);
		
		mTvJobNumber = (TextView) rootView.findViewById(R.id.tvLoginWorkId);
		mTvJobNumber.setOnClickListener(mOnClick);
		
		mTv91Account = (TextView) rootView.findViewById(R.id.tvLogin91);
		mTv91Account.setOnClickListener(mOnClick);
		
		final Resources res = getResources();
		
		mSelectedMark = res.getDrawable(R.drawable.login_tab_selected);
		
		// If the key was never stored, the default false applies and the badge branch below runs.
		boolean hasLogin = SharedPreferenceHelper.getInstance().loadBooleanKey("has_job_number_login", false);
		
		if(hasLogin)
		{
			mTvJobNumber.setText(R.string.login_workid);
		}
		else
		{
			// Append a "new" badge image after the tab text until the job-number login has been used
			String jobNumberStrId = res.getString(R.string.login_workid);
			// The placeholder characters exist only to be covered by the ImageSpan set below,
			// which spans from the end of the label to the end of the string. The placeholder text
			// itself is never displayed.
			final String workIdString = jobNumberStrId + "`drawablePlaceholder`"; 
			SpannableString ss = new SpannableString(workIdString);
			
			Drawable newMsgDrawable = res.getDrawable(R.drawable.new_message);
			// ImageSpan sizes the image from the drawable's bounds. With no bounds set they stay
			// empty and no badge would be drawn.
			newMsgDrawable.setBounds(0, 0, newMsgDrawable.getIntrinsicWidth(), newMsgDrawable.getIntrinsicHeight());
			ImageSpan imageSan = new ImageSpan(newMsgDrawable,ImageSpan.ALIGN_BASELINE);
			ss.setSpan(imageSan,  jobNumberStrId.length(), workIdString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			mTvJobNumber.setText(ss);
		}
	}
	
	public ApplicationVariable.LoginType getCurrentLoginType()
	{
		return this.mCurrentLoginType;
	}
	
	public interface OnLoginTabChangeListener
	{
		public void onChange(ApplicationVariable.LoginType loginType);
	}
	
	public void setLoginTabChangeListener(OnLoginTabChangeListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Colours the chosen tab black and puts the shared mSelectedMark under it, then greys the
	 * other tab and removes its mark. For a value matched by neither case, no view changes, but
	 * the value is still stored as current.
	 */
	public void setUI(ApplicationVariable.LoginType loginType)
	{
		final Resources res = getResources();
		switch(loginType)
		{
			case _JOB_NUMBER_LOGIN:
				mTvJobNumber.setTextColor(res.getColor(com.nd.album.R.color.black));
				mTvJobNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mSelectedMark);
				
				mTv91Account.setTextColor(res.getColor(com.nd.album.R.color.lightgrey));
				mTv91Account.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
				
			case _99_ACCOUNT_LOGIN:
				mTvJobNumber.setTextColor(res.getColor(com.nd.album.R.color.lightgrey));
				mTvJobNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				
				mTv91Account.setTextColor(res.getColor(com.nd.album.R.color.black));
				mTv91Account.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mSelectedMark);
				break;
		}
		
		mCurrentLoginType = loginType;
	}
}
