/*
 * Watches text going into an edit field and decides whether each insertion is a paste by comparing
 * it with the clipboard text. It records where the cursor should land afterwards, and it drops
 * pasted cat smiley codes, passing their numeric id to a listener instead. The flags mIsDoPaste
 * and mHasDone and the position mSelection are shared with the caller through the getters and
 * setters. Once a paste is flagged, filter stops detecting pastes and only checks for smileys
 * until the caller calls setIsDoPaste(false).
 */
package com.nd.android.u.utils;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;

import com.common.smiley.SmileyValueArray;

public class MyPasteListener implements InputFilter {

	private boolean mIsDoPaste = false;

	private int mSelection;

	private boolean mHasDone = false;

	private ClipboardManager mClipboardManager;

	private onPasteCatSmileyListener mPasteCatSmileyListener;

	public MyPasteListener(Context ctx) {
		mClipboardManager = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public void setOnPasteCatSmileyListener(onPasteCatSmileyListener listener){
		mPasteCatSmileyListener = listener;
	}
/*********************************************************************
* 功能描述:跟进的粘贴代码进行过滤拦截
*
* 参数说明:* @param source 获取到复制的字符串
			* @param start 复制的起始位置
			* @param end 复制的结束位置
			* @param dest 获取到粘贴的字符串
			* @param dstart  粘贴的起始位置
			* @param dend 粘贴的结束位置
			* @return null:延用上一次粘贴效果  非null:自己处理粘贴效果
*********************************************************************/ 
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		CharSequence re = null;
		
		// Paste detection runs only while the clipboard holds text and no paste is flagged.
		// Otherwise the else branch just runs the smiley check.
		if (mClipboardManager.getText() != null	
				&& mIsDoPaste == false) {
			// mHasDone is set from outside through setHasDone. It is cleared here on first use, so
			// the next call goes back to comparing with the clipboard.
			if (mHasDone) {
				//上次进行了粘贴
				mHasDone = false;
				re = filterCat(source);
			} else {
				
				String strClipboard = mClipboardManager.getText().toString();
				// Text typed in that exactly equals the clipboard text is also treated as a paste.
				// Example: pasting "abc" at dstart 4 sets mSelection to 7.
				if (source.toString().equals(strClipboard)) {
					// 粘贴
					mIsDoPaste = true;
					mSelection = dstart + strClipboard.length();
					re = filterCat(source);
				}else{
					mSelection = dstart + source.length();	
				}
			}
		} else {
			
			if(mClipboardManager.getText() == null){
				mSelection = dstart + source.length();
			}			
			re = filterCat(source);
		}
		
		// A null return keeps the inserted text unchanged, as the InputFilter contract defines; an
		// empty string removes it.
		return re;
	}

	/**
	 * Text of the form &<img>N<img>& has its markers stripped and N parsed. The insertion is
	 * dropped only when N lies between the first and last entries of SmileyValueArray.CAT_ID,
	 * inclusive.
	 */
	private CharSequence filterCat(CharSequence source) {
		//匹配&<img>码值<img>&格式的猫表情时拦截粘贴并通知监听器
		CharSequence re = source;
		
		// With no listener set, nothing is ever intercepted and the source is returned as is.
		if(mPasteCatSmileyListener != null){
			String paste_str = source.toString();
			
			if(paste_str.startsWith("&<img>") && paste_str.endsWith("<img>&")){
				paste_str = paste_str.replace("&<img>", "");
				paste_str = paste_str.replace("<img>&", "");
				
				try {
					int re_id = 0;
					
					int start_id =  SmileyValueArray.CAT_ID[0];
					int end_id =  SmileyValueArray.CAT_ID[SmileyValueArray.CAT_ID.length - 1];
					
					// Text that is not a number makes valueOf throw. The catch swallows this and
					// the source is kept.
					re_id = Integer.valueOf(paste_str);
					if(re_id >= start_id && re_id <= end_id){
						
						mPasteCatSmileyListener.onPasteCatSmiley(re_id);
						//拦截粘贴
						re = "";
					}
		        } catch (Exception e) {
		        }
			}
		}
		return re;
	}

	public void setIsDoPaste(boolean is_do) {
		mIsDoPaste = is_do;
	}

	public void setSelection(int selectionStart) {
		mSelection = selectionStart;
	}

	public boolean getIsDoPaste() {
		return mIsDoPaste;
	}

	public int getSelection() {
		return mSelection;
	}

	public void setHasDone(boolean done) {
		mHasDone = done;
	}

	public boolean getHasDone() {
		return mHasDone;
	}
	
	/**
	 *	粘贴监听方法 
	 */
	public interface onPasteCatSmileyListener{
		/**
		 * 
		 * @param re_id：码值
		 */
		abstract void onPasteCatSmiley(int re_id);		
	}

}
