/*
 * Provides a TextView and a LinkMovementMethod that work together so a link's image span is
 * highlighted while pressed and the link's click runs only when the finger lifts over that link. A
 * single shared LocalLinkMovementMethod remembers the pressed link and image span between touch
 * events. ProTextView.linkHit is reset at the start of each touch and set by the movement method
 * whenever it handles the event. Because dontConsumeNonUrlClicks is true, onTouchEvent returns
 * linkHit instead of the superclass result, so touches away from links are left for parent views.
 */
package com.nd.weibo.widget;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.Touch;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.nd.weibo.util.Utils;

public class ProTextView extends TextView {
	
	public ProTextView(Context context) {
        super(context);
    }

    public ProTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reset first so that only the handling of this event can mark it as a link hit.
        linkHit = false;
        // With no layout yet, any pending selection is cleared, and its click runs when the action
        // is ACTION_UP.
        if (this.getLayout() == null && this.getText() instanceof Spannable) {
            ((LocalLinkMovementMethod) LocalLinkMovementMethod.getInstance()).cleanSelectSpan(
                    this, (Spannable) this.getText(), event.getAction()
                    == MotionEvent.ACTION_UP);
            linkHit = true;
        }
        // The superclass passes the event to the movement method, which is where linkHit is
        // normally set.
        boolean res = super.onTouchEvent(event);

        if (dontConsumeNonUrlClicks)
            return linkHit;

        return res;
    }
    @Override
    public boolean performLongClick() {
    	// Claims every long click without calling super, so no long-click listener or context menu
    	// runs.
    	return true;
    }

    boolean dontConsumeNonUrlClicks = true;
    boolean linkHit = false;

    /**
     * The HTML spans are copied into a SpannableStringBuilder so the text is a mutable Spannable
     * whose image spans the movement method can swap.
     */
    public void setTextViewHTML(String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        setText(strBuilder);
    }

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * The pressed link and its highlighted image span; both live in the shared instance, so
         * they are shared by every widget that uses it.
         */
        private Utils.URLSpanNoUnderline mSelectClickSpan;
        private Utils.UrlImageSpan mSelectImageSpan;
        static LocalLinkMovementMethod sInstance;
        
        /**
         * Both accessors return the same instance, created on first use.
         */
        public static MovementMethod getInstance () {
        	return LocalLinkMovementMethod.getInstance_2 ();
        }
        
        public static LocalLinkMovementMethod getInstance_2() {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();
            return sInstance;
        }
        
        /**
         * Restores any highlighted image span, fires the pending link click only when doClick is
         * true, and always forgets the pending link.
         */
        public void cleanSelectSpan (TextView widget, Spannable buffer, boolean doClick) {
			if (mSelectImageSpan != null) {
				Utils.setUrlImageSpan(widget, mSelectImageSpan, buffer, false, null);
				mSelectImageSpan = null;
			}

			if (doClick && mSelectClickSpan != null)
				mSelectClickSpan.onClick(widget);

			mSelectClickSpan = null;
		}
        
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        	boolean result;
        	try {
        	int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                // Converts the touch into text coordinates; for example x 50 with left padding 10
                // and scrollX 0 gives 40.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                Utils.URLSpanNoUnderline[] link = buffer.getSpans(off, off,
                        Utils.URLSpanNoUnderline.class);
                
                // A press on a link highlights its image and remembers the link; a press off any
                // link falls through to Touch.onTouchEvent.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (link.length != 0) {
                        Utils.UrlImageSpan[] image = buffer.getSpans(off, off,
                        		Utils.UrlImageSpan.class);
                        if (image.length != 0)
                            mSelectImageSpan = Utils.setUrlImageSpan(widget, image[0], buffer,
                                true, null);
                        mSelectClickSpan = link[0];
                        if (widget instanceof ProTextView) {
                            ((ProTextView) widget).linkHit = true;
                        }
                        return true;
                    }
                } else {
                    // diff is true only when the finger is now over a link different from the
                    // remembered one.
                    boolean diff;
                    
                    if (link.length == 0) {
                        diff = false;
                    }
                    else if (link[0].equals(mSelectClickSpan)) {
                        diff = false;
                    }
                    else {
                        diff = true;
                    }
                    // Moving off every link, or onto another link, drops the old selection without
                    // clicking it; for example sliding from link A to link B clears A and then
                    // selects B.
                    if ((link.length==0 && mSelectClickSpan!=null) || diff) {
                    	cleanSelectSpan (widget, buffer, false);
                    }

                    if (diff) {
                        mSelectClickSpan = link[0];
                        Utils.UrlImageSpan[] image = buffer.getSpans(off, off,
                        		Utils.UrlImageSpan.class);
                        if (image.length != 0) {
                            mSelectImageSpan = Utils.setUrlImageSpan(widget, image[0], buffer,
                                true, null);
                        }
                    }
                    
                    if (widget instanceof ProTextView) {
                        ((ProTextView) widget).linkHit = true;
                    }
                    // Every move is reported as handled, even when no link is under the finger.
                    return true;
                }
            } else {
                if (action == MotionEvent.ACTION_UP) {
                	// Lifting the finger clicks the remembered link, if there is one; other
                	// actions such as cancel clear the selection without a click.
                	cleanSelectSpan (widget, buffer, true);
                    if (widget instanceof ProTextView) {
                        ((ProTextView) widget).linkHit = true;
                    }
                    return true;
                }
            	cleanSelectSpan (widget, buffer, false);
            }

            // Reached only for a press off a link and for actions other than down, move and up.
            result = Touch.onTouchEvent(widget, buffer, event);
        	}
        	catch (NullPointerException e){
        		// A missing layout or similar null during hit-testing makes the event count as not
        		// handled.
        		result = false;
        	}
            return result;
        }
    };
}
