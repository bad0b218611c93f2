/*
 * Wraps a captcha image and its text field: the caller supplies the Drawable and reads back what
 * the user typed.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.u.oap.xy.R;

public class CaptchaView extends LinearLayout 
{
	private EditText mEtCaptcha;
	private ImageView mIvCaptcha;
	
	private View mViewRoot;
	
	public CaptchaView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// Inflating with a non-null root attaches the layout and returns that root. So mViewRoot
		// is this view, and the visibility calls show or hide the whole widget.
		mViewRoot = LayoutInflater.from(context).inflate(R.layout.captcha, this);
		
		mEtCaptcha = (EditText)mViewRoot.findViewById(R.id.captcha_text);
		mIvCaptcha = (ImageView)mViewRoot.findViewById(R.id.captcha_image);
	}

	public String getCaptcha()
	{
		return mEtCaptcha.getText().toString();
	}
	
	public void refreshCaptchaImage(Drawable checkCode)
	{
		mIvCaptcha.setBackgroundDrawable(checkCode);
	}
	
	public void showCaptcha(Drawable checkCode)
	{
		mViewRoot.setVisibility(View.VISIBLE);
		
		// Both showing and hiding clear the typed text, so the field starts empty for each new
		// image.
		mEtCaptcha.setText("");
			
		mIvCaptcha.setBackgroundDrawable(checkCode);	
	}
	
	public void hideCaptcha()
	{
		mEtCaptcha.setText("");
		mIvCaptcha.setBackgroundDrawable(null);
		mViewRoot.setVisibility(View.GONE);
	}
}
