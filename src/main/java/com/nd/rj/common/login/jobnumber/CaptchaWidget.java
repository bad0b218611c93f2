/*
 * Shows a captcha: a text field for the typed code and an image view for the picture. showCaptcha
 * makes the widget visible, clears old input and sets the image. Tapping the reacquire view starts
 * a background task, which asks the CaptchaFetcher set through setCaptchaFetcher for a new image
 * and puts it on the same image view. getCaptchaText and isShow let the owning screen read the
 * input and check whether the captcha is showing.
 */
package com.nd.rj.common.login.jobnumber;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.NdLoginComFun;

import java.lang.ref.SoftReference;

/**
 * 
 * @desc 验证码控件
 * 
 */
public class CaptchaWidget extends LinearLayout {
	/**
	 * 当前页面
	 */
	private View mViewRoot;
	/**
	 * 验证吗文本输入框
	 */
	private EditText mEtCaptcha;
	/**
	 * 验证码图片显示
	 */
	private ImageView mIvCaptcha;
	/**
	 * 重新获取验证码的接口
	 */
	private CaptchaFetcher mCaptchaFetcher;

	public CaptchaWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setCaptchaFetcher(CaptchaFetcher captchaFetcher) {
		mCaptchaFetcher = captchaFetcher;
	}

	/**
	 * 
	 * @desc Initialize the UI
	 * @param context
	 * @return void
	 */
	private void initView(Context context) {
		// With attachToRoot true, inflate returns this widget itself, so mViewRoot's visibility is
		// the whole widget's visibility.
		mViewRoot = LayoutInflater.from(context).inflate(R.layout.view_captcha,
				this, true);
		mEtCaptcha = (EditText) mViewRoot.findViewById(R.id.captcha_text);
		String hint = getResources().getString(R.string.input_captcha_hint);
		// The maximum input length equals the hint's length; with a five-character hint, at most
		// five characters can be typed.
		mEtCaptcha.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				hint.length()) });
		mEtCaptcha.setHint(hint);
		mIvCaptcha = (ImageView) mViewRoot.findViewById(R.id.captcha_image);
		View tvReacquire = findViewById(R.id.reacquire_captcha);
		tvReacquire.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FetchCaptchaTask task = new FetchCaptchaTask(getContext(),
						mIvCaptcha);
				// mCaptchaFetcher is read at click time, so a fetcher set after construction is
				// used; if it is still null, the task returns null and shows the failure toast.
				task.execute(mCaptchaFetcher);
			}
		});
	}

	/**
	 * 
	 * @desc get the input captcha text information
	 * @return String
	 */
	public String getCaptchaText() {
		return mEtCaptcha.getText().toString().trim();
	}

	/**
	 * 
	 * @desc show the captcha image
	 * @param d
	 * @return void
	 */
	public void showCaptcha(Drawable d) {
		// A null drawable leaves the widget, its input and its image unchanged.
		if (d != null) {
			mViewRoot.setVisibility(View.VISIBLE);
			mEtCaptcha.setText("");
			mIvCaptcha.setBackgroundDrawable(d);
		}
	}

	/**
	 * 
	 * @desc Determine whether the display
	 * @return boolean
	 */
	public boolean isShow() {
		return mViewRoot.getVisibility() == View.VISIBLE;
	}

	/**
	 * Holds the context and image view through soft references, so a pending fetch does not keep
	 * them alive; each is checked for null after the fetch.
	 */
	private static class FetchCaptchaTask extends
			AsyncTask<CaptchaFetcher, Void, Drawable> {
		private final SoftReference<Context> mReusableCtx;
		private final SoftReference<ImageView> mReusableIv;
		private ProgressDialog mPD;

		FetchCaptchaTask(Context ctx, ImageView ivCaptcha) {
			mReusableCtx = new SoftReference<Context>(ctx);
			mReusableIv = new SoftReference<ImageView>(ivCaptcha);
		}

		@Override
		protected void onPreExecute() {
			Context ctx = mReusableCtx.get();
			mPD = ProgressDialog.show(ctx, null,
					ctx.getString(com.nd.teamfile.R.string.nd_resending));
		}

		@Override
		protected Drawable doInBackground(CaptchaFetcher... params) {
			CaptchaFetcher fetcher = params[0];
			if (fetcher != null) {
				// The fetcher is called with a null context on the background thread.
				return fetcher.getCaptchaFromServer(null);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			mPD.cancel();
			// A null drawable, from a missing fetcher or a failed fetch, shows the failure toast
			// and leaves the image unchanged.
			if (result == null) {
				if (mReusableCtx != null) {
					Context ctx = mReusableCtx.get();
					if (ctx != null) {
						/* 获取验证码失败 */
						NdLoginComFun.ShowToast(ctx,
								R.string.get_captcha_failed);
					}
				}
			} else {
				if (mReusableIv != null) {
					ImageView iv = mReusableIv.get();
					if (iv != null) {
						iv.setBackgroundDrawable(result);
					}
				}
			}
		}
	}
}
