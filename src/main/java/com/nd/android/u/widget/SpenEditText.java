/*
 * An EditText whose reported selection snaps to whole image-span sources at the end of the text.
 * getSelectionStart stores its result in a field, and getSelectionEnd reads that field rather than
 * the live start, so the start must be queried first.
 */
package com.nd.android.u.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.EditText;

public class SpenEditText extends EditText {
	private int mSelectionStar = 0;
	
	public SpenEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * Return the offset of the start of the selection, or -1 if there is no selection.
     */
	@Override
	@ViewDebug.ExportedProperty(category = "text")
	public int getSelectionStart() {
		CharSequence text = getText();
		int start = -1;
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			mSelectionStar = spanned.getSpanStart(Selection.SELECTION_START);
			// Adjusts only when the start sits one character before the end. For example, with
			// text length 15, a 13-char span source at offset 2 and start 14, the last occurrence
			// of the source begins at 2 and ends at 15, so the start becomes 2.
			if (mSelectionStar + 1 == text.length()) {
				Editable edit = getEditableText();
				ImageSpan[] inputSpans = edit.getSpans(mSelectionStar, text.length(), ImageSpan.class);
				if (inputSpans != null && inputSpans.length > 0) {
					String srcString = inputSpans[inputSpans.length - 1].getSource();
					int spanStart = text.toString().lastIndexOf(srcString); 
					if (spanStart != -1 && spanStart + srcString.length() == text.length()) {
						mSelectionStar = spanStart;
					}
				}
			} 
			start = mSelectionStar;
			
		}		
		return start;
	}
	
    /**
     * Return the offset of the end of the selection, or -1 if there is no selection.
     */
	@Override
	@ViewDebug.ExportedProperty(category = "text")
	public int getSelectionEnd() {
		CharSequence text = getText();
		int end = -1;
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			end = spanned.getSpanEnd(Selection.SELECTION_END);
			Editable edit = getEditableText();
			ImageSpan[] inputSpans = edit.getSpans(mSelectionStar, text.length(), ImageSpan.class);
			if (inputSpans != null && inputSpans.length > 0) {
				// Extends only when the stored start and the end are one apart. The first span
				// whose source equals the text beginning at the stored start sets end to start
				// plus that source's length. A source running past the text end stops the search.
				if (mSelectionStar == end - 1) {
					int start = -1;
					for (ImageSpan imgSpan : inputSpans) {
						String srcString = imgSpan.getSource();
						start = mSelectionStar + srcString.length();
						if (start > text.length()) {
							break;
						} else if (TextUtils.isEmpty(srcString)) {
							continue;
						}
						if (srcString.equals(text.subSequence(mSelectionStar, start).toString())) {
							end = start;
							break;
						}
					}
				}
			}
		}
		return end;
	}
	
}
