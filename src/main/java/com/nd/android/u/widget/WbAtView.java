/*
 * Turns @-mention markup in an EditText into inline image spans. An instance hooks a text watcher
 * and a paste listener onto one EditText and later recycles the span bitmaps. The static helpers
 * build the markup for an id, strip markup back to its visible @text, and render that text into a
 * bitmap. An AtImageSpan shows that bitmap while the underlying text keeps the full markup.
 */
package com.nd.android.u.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.EditText;

import com.nd.android.u.utils.MyPasteListener;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.WbAtTextWatcher;

import java.util.regex.Matcher;

public class WbAtView {
	
	private EditText mEditText;
	private WbAtTextWatcher mWbAtTextWatcher;
	private MyPasteListener mPasterListener;
	
	public WbAtView(Context context,EditText mEditText){
		this.mEditText = mEditText;
		
		mWbAtTextWatcher = new WbAtTextWatcher(context,mEditText);
		
		//粘贴的监听者和过滤器.
		mPasterListener = new MyPasteListener(context);
		mWbAtTextWatcher.setPasteListener(mPasterListener);
		mEditText.addTextChangedListener(mWbAtTextWatcher);
		InputFilter[] curfilters = mEditText.getFilters();
		// The paste filter is added even when the EditText has no filters yet.
		if(curfilters != null) {
			InputFilter[] newfilters = new InputFilter[curfilters.length + 1];
			// Placed first so pasted text passes through the paste listener before any filters the
			// EditText already had, since filters run in array order.
			newfilters[0] = mPasterListener;
			System.arraycopy(curfilters, 0, newfilters, 1, curfilters.length);
			mEditText.setFilters(newfilters);
		}
	}

	/**
	 * 返回"<M fid>@XXX</M>"格式的字符串
	 * @param strContent
	 * @param fid
	 * @return
	 */
	public static String getMTagString(String strContent,long fid) {
		StringBuilder strMTag = new StringBuilder();
		// With fid 5 and "bob" this yields "<M 5>@bob" followed by the end marker.
		strMTag.append(String.format("<M %d>@", fid))
		.append(strContent)
		.append(RegexUtils.M_TAG_STRING_END);
		return strMTag.toString();
	}
	
	/**
	 * 返回@XXX内容
	 * <M fid>@XXX</M> -> @XXX
	 */
	public static String getAtString(String atMStringTag) {
		int atStart = atMStringTag.indexOf("@");
		int atEnd = atMStringTag.indexOf(RegexUtils.M_TAG_STRING_END);
		String atString = "";
		try {
			// Keeps the '@' and drops the end marker. If either is missing, an index is -1,
			// substring throws, and the empty string is returned.
			atString = atMStringTag.substring(atStart, atEnd);
		} catch (StringIndexOutOfBoundsException e) {
			Log.e("WbAtView", "getAtString index out of bounds");
			e.printStackTrace();
		} 
		
		return atString;
	}
	
	/**
	 * 内容中仅含<M>@xxx</M>的解析
	 * @param strContent
	 * @return
	 */
	public static String getOnlyAtContent(String strContent) {
		if(!TextUtils.isEmpty(strContent)) {
			StringBuilder sbLocal = new StringBuilder(strContent);
			Matcher mcMTag = RegexUtils.AT_M_TAG_PATTERN.matcher(sbLocal);
			String strMTag = "";
			while(mcMTag.find()) {
				strMTag = mcMTag.group();
				//替换后,重新获取为,防止替换后出现错乱
				sbLocal.replace(mcMTag.start(), mcMTag.end(), getAtString(strMTag));
				// The replacement shortens the buffer, so offsets held by the old matcher no
				// longer line up; a new matcher rescans from the start.
				mcMTag = RegexUtils.AT_M_TAG_PATTERN.matcher(sbLocal);
			}
			
			String retAtContent = sbLocal.toString();
			sbLocal.reverse();
			return retAtContent;
		}
		return "";
	}
	
	
	/**
	 * 插入AT
	 * @param context
	 * @param strAt
	 * @param richEditText
	 */
	public static void insertAtName(Context context,String strAt, EditText richEditText) {
		if (!TextUtils.isEmpty(strAt)) {
			int textSize = (int) richEditText.getTextSize();
			
			String at = getOnlyAtContent(strAt);
			
			if (!TextUtils.isEmpty(at)) {
				
				// The span covers the whole raw string, so the text keeps the markup while only
				// the rendered @text image is shown.
				SpannableString atName = new SpannableString(strAt);
				
				AtImageSpan isAtName = new AtImageSpan(drawMTagBitmapDrawable(textSize, at), strAt, ImageSpan.ALIGN_BOTTOM);
				atName.setSpan(isAtName, 0, atName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Inserts at the start reported by the EditText; on a SpenEditText this is the
				// snapped start.
				int start = richEditText.getSelectionStart();
				richEditText.getText().insert(start, atName);
				richEditText.requestFocus();
			}
		}
	}
	
	/**
	 * 设置AT
	 * @param context
	 * @param editableText
	 * @param textSize
	 */
	public static void setSpanAtName(Context context, Editable editableText, int textSize) {
		
		// Matches a string snapshot; setSpan does not change the characters, so the match offsets
		// stay valid for the Editable.
		Matcher mcMTag = RegexUtils.AT_M_TAG_PATTERN.matcher(editableText.toString());
		String strMTag = "";
		while(mcMTag.find()) {
			strMTag = mcMTag.group();
			AtImageSpan isAtName = new AtImageSpan(drawMTagBitmapDrawable(textSize, getAtString(strMTag)), strMTag, ImageSpan.ALIGN_BOTTOM);
			editableText.setSpan(isAtName, mcMTag.start(), mcMTag.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	
	private static BitmapDrawable drawMTagBitmapDrawable(int textSize, String at) {
	
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setTextSize(textSize);

		// max width/height
		Rect rect = new Rect();
		textPaint.getTextBounds(at, 0, at.length(), rect);
		// Pads the measured text bounds by 4 px each way. For example, bounds of 40x20 give a
		// 44x24 bitmap with the baseline drawn at y 16.
		int bitmapWidth = rect.width() + 4;
		int bitmapHeight = rect.height() + 4;

		Bitmap citeBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas citeCanvas = new Canvas(citeBitmap);
		citeCanvas.drawText(at, 0, rect.height()-4, textPaint);

		citeCanvas.save(Canvas.ALL_SAVE_FLAG);
		citeCanvas.restore();

		BitmapDrawable bdSpan = new BitmapDrawable(citeBitmap);
		// ImageSpan sizes its slot in the line from the drawable bounds, so they are set to the
		// full bitmap.
		bdSpan.setBounds(0, 0, citeBitmap.getWidth(), citeBitmap.getHeight());

		return bdSpan;
	}
	
	/**
	 * 把对象中的图片内Bitmap回收
	 */
	public void onDestroy() {
		// Recycles each AtImageSpan bitmap. Drawing a recycled bitmap throws, so this only suits a
		// view that will not draw these spans again.
		if(!TextUtils.isEmpty(mEditText.getText())) {
			AtImageSpan[] imageSpans = mEditText.getEditableText().getSpans(0, mEditText.getText().length(), AtImageSpan.class);
			if (imageSpans != null && imageSpans.length != 0) {
				for (int n = 0; n < imageSpans.length ; n++) {
					if (imageSpans[n].getDrawable() instanceof BitmapDrawable) {
						Bitmap bm = ((BitmapDrawable) imageSpans[n].getDrawable()).getBitmap();
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
						}
					}
				}
			}
		}
	}
	
}
