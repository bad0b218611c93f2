/*
 * Shows a handwritten note as a flowing sequence of HandText items with a blinking caret, laying
 * them out left to right and wrapping to new rows. Items live in a stack in display order, and the
 * caret's pos is the insertion index into it; addText inserts there, while the removal methods
 * take items from just before it or from the end. Every draw recomputes positions from scratch and
 * records where the layout ended. addText uses that end point to refuse items that no longer fit,
 * and saveBitmap uses it to crop the exported image. A timer flips the blink flag each second and
 * requests a redraw.
 */
package com.nd.android.u.chat.ui.chat_relative_handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.quasator.gif.BitmapToolkit;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class HandTextView extends View
{
	/**
	 * Items in display order; caret.pos indexes into it, from 0 up to its size.
	 */
	private Stack<HandText> mStack;
	/**
	 * Items taken off by removeLastText, newest on top, so undo can restore them.
	 */
	private Stack<HandText> undoList;
	private Paint mPaint;
	private int bgColor;
	private int charSpace;// 字与字之间的距离
	private int rowSpace;// 行与行之间的距离
	private int skipSpace;// 跳过一个字的距离
	private int rowHeight;// 每行的高度 计数
	private int caretX;// 光标X
	private int caretY;// 光标Y
	private Caret caret;
	private MyTimerTask task;
	private Timer timer;
	private Bitmap bgBitmap;//笔记的背景图
	/**
	 * Caret blink phase toggled by the timer; while true, the caret line is skipped for that
	 * frame.
	 */
	boolean even;

	private Handler handler;

	private int bgWidth;
	private int bgHeight;

	/**
	 * Must be set before the first addText, which sends it code 10 when the note goes from empty
	 * to non-empty.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public HandTextView(Context paramContext)
	{
		super(paramContext);
		initParams(paramContext);
	}

	public HandTextView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		initParams(paramContext);
	}

	public HandTextView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		initParams(paramContext);		
	}

	/**
	 * Spacing scales with screen width: at 480 px wide, rowHeight is 60 and skipSpace is 40.
	 * Specific screen heights then replace the character gap, row gap and margins; any other
	 * height keeps the defaults. init runs last, so the paint, stack and blink timer exist before
	 * any drawing.
	 */
	private void initParams(Context context)
	{
		int screenWidth = ApplicationVariable.INSTANCE.displayMetrics.widthPixels;
		// 内边距
		margin = new Rect(15, 31, 15, 40);
		rowSpace = 25;
		undoList = new Stack<HandText>();
		caret = new Caret();
		charSpace = 5;
		rowHeight = screenWidth / 8;
		bgColor = Color.WHITE;
		caretX = 0;
		caretY = 0;
		skipSpace = screenWidth / 12;
		even = false;

		int screenHeight = ApplicationVariable.INSTANCE.displayMetrics.heightPixels;
		if (screenHeight == 854) {
			charSpace = 5;
			rowSpace = 34;
			margin = new Rect(15, 38, 15, 40);
		} else if (screenHeight == 960) {
			charSpace = 7;
			rowSpace = 18;
			margin = new Rect(18, 22, 18, 40);
		} else if (screenHeight == 1184) {
			charSpace = 10;
			rowSpace = 43;
			margin = new Rect(20, 51, 20, 40);
		} else if (screenHeight == 1280) {
			charSpace = 10;
			rowSpace = 58;
			margin = new Rect(20, 65, 20, 40);
		} else if (screenHeight == 1920) {
			charSpace = 15;
			rowSpace = 87;
			margin = new Rect(30, 99, 30, 40);
		}

		init();
	}

	// 增加文字
	public boolean addText(HandText handText) {
		// Drawn and gap items are refused only when they would not fit on the current row and no
		// further row fits either. A line break is refused when no further row fits. Both checks
		// use where the last draw ended. Null is ignored and still returns true.
		if (handText != null) {
			switch (handText.type) {
				case HandText.LINETEXT:
					if ((lastMarginLeft + handText.bitmap.getWidth() + margin.right + charSpace >= getWidth())
							&& (lastMarginTop + rowHeight * 2 + rowSpace >= getHeight())) {
						return false;
					}
					break;

				case HandText.SKIPTEXT:
					if ((lastMarginLeft + skipSpace + margin.right > getWidth())
							&& (lastMarginTop + rowHeight * 2 + rowSpace > getHeight())) {
						return false;
					}
					break;

				case HandText.ENTERTEXT:
					if ((lastMarginTop + rowHeight * 2 + rowSpace > getHeight())) {
						return false;
					}
					break;
			}

			if (mStack.size() == 0) {
				handler.sendEmptyMessage(10);
			}

			// Inserts at the caret and moves the caret past the new item, so consecutive adds keep
			// their order.
			mStack.add(caret.pos, handText);
			caret.pos++;
			postInvalidate();
		}
		return true;
	}

	public void destroyTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		task = null;
	}

	protected void init() {
		mPaint = new Paint();
		mPaint.setColor(bgColor);
		mPaint.setAntiAlias(true);// 是否抗锯齿
		mPaint.setDither(true);// 是否防抖动
		mPaint.setStyle(Paint.Style.STROKE);// 绘制空心圆或 空心矩形
		mPaint.setStrokeJoin(Paint.Join.ROUND);// 定义了线段相交的连接风格
		mPaint.setStrokeCap(Paint.Cap.ROUND);// 定义了线的端点形状
		mStack = new Stack<HandText>();

		// 设置光标闪烁
		timer = new Timer();
		task = new MyTimerTask();
		// First blink after 100 ms, then one toggle every 1000 ms.
		timer.schedule(task, 100, 1000);
	}

	protected void onDraw(Canvas paramCanvas) {
		onDrawBg(paramCanvas);
		myOnDraw(paramCanvas, true, false);
	}

	/**
	 * 绘制背景图
	 * @param canvas 画布
	 */
	protected void onDrawBg(Canvas canvas) {
		if (null != bgBitmap) {
			// Centres the prescaled background; bgWidth and bgHeight come from setBgBitmap.
			canvas.drawBitmap(bgBitmap, (getWidth() - bgWidth) / 2, (getHeight() - bgHeight) / 2, null);
		}
	}

	private Rect margin;
	private int cursorColor = Color.RED;

	/**
	 * Reserves 80 px at the end of the first row only when the caller asks; caret.row is read
	 * mid-layout, so it reflects the row being filled.
	 */
	public int getFirstRowMarginRight(boolean paramBoolean) {
		return (paramBoolean) && (caret.row == 0) ? 80 : 0;
	}

	/**
	 * Pen position after the last layout pass.
	 */
	private float lastMarginLeft;
	private float lastMarginTop;
	private int lastRow;

	/**
	 * Lays out every item from the top-left margin, wrapping when the item plus the right margin
	 * would reach the view width. Example at 480 px wide with side margins of 15: a 60 px glyph at
	 * x=420 gives 420+60+15=495, so it moves to x=15 on the next row. That row's top is margin.top
	 * plus row times (rowHeight + rowSpace).
	 */
	protected void myOnDraw(Canvas canvas, boolean drawCaret,
			boolean applyFirstRowMargin) {
		int marginLeft = margin.left;
		int marginBottom = margin.top;
		caretX = marginLeft;
		caretY = marginBottom;
		caret.col = 0;
		caret.row = 0;
		int drawOffset = mStack.size();
		for (int index = 0; index < drawOffset; ++index) {
			HandText handText = mStack.get(index);
			switch (handText.type) {
			case HandText.LINETEXT:
				Matrix matrix = new Matrix();
				float newTextWidthWithRightMargin = marginLeft
						+ handText.bitmap.getWidth() + margin.right
						+ getFirstRowMarginRight(applyFirstRowMargin);

				if (newTextWidthWithRightMargin >= getWidth()) {
					marginLeft = margin.left;
					++caret.row;
					caret.col = 0;
					marginBottom = margin.top + caret.row
							* (rowHeight + rowSpace);
				}

				matrix.postTranslate(marginLeft, marginBottom);
				canvas.drawBitmap(handText.bitmap, matrix, mPaint);
				// Advances by the glyph width plus the character gap, e.g. 15+60+5 = 80 after a 60
				// px glyph at the margin.
				marginLeft += handText.bitmap.getWidth() + charSpace;
				break;
			case HandText.SKIPTEXT:
				// A gap that reaches the edge is spent as the row break itself and adds no width
				// on the new row.
				if (marginLeft + skipSpace + margin.right
						+ getFirstRowMarginRight(applyFirstRowMargin) >= getWidth()) {
					marginLeft = margin.left;
					++caret.row;
					caret.col = 0;
					marginBottom = margin.top + caret.row
							* (rowHeight + rowSpace);
				} else {
					marginLeft += skipSpace + charSpace;
				}

				break;
			// Line break: next row, back to the left margin.
			case 2:
				++caret.row;
				marginBottom = margin.top + caret.row * (rowHeight + rowSpace);
				marginLeft = margin.left;
			}

			// The caret is drawn just after the item at pos-1, at the position reached after that
			// item.
			if ((index + 1 != caret.pos) || (!drawCaret))
				continue;
			caretX = marginLeft;
			caretY = marginBottom;

			if (even)
				continue;
			mPaint.setColor(cursorColor);
			canvas.drawLine(caretX, caretY, caretX, caretY + rowHeight, mPaint);
		}

		// Empty note: the caret sits at the top-left margin.
		if ((drawOffset == 0) && (drawCaret)) {
			caretX = marginLeft;
			caretY = marginBottom;

			if (!even) {
				mPaint.setColor(cursorColor);
				canvas.drawLine(caretX, caretY, caretX, caretY + rowHeight,
						mPaint);
			}
		}

		// Saved for the capacity check in addText and the crop in saveBitmap.
		lastMarginLeft = marginLeft;
		lastMarginTop = marginBottom;
		lastRow = caret.row;
	}

	// 清除所有数据
	public void removeAllText() {
		if (mStack.size() > 0) {
			caret.pos = 0;
			mStack.clear();
			postInvalidate();
		}

		// Also releases the background image, so a new one must be set after clearing.
		if ((bgBitmap != null) && (!bgBitmap.isRecycled())) {
			CommonUtils.recycleBitmap(bgBitmap);
			bgBitmap = null;
		}
	}

	// 清除当前光标所在位置文字
	public HandText removeCaretText() {
		HandText handText = null;
		// Deletes the item just before the caret, like backspace, and returns it; returns null
		// when nothing precedes the caret.
		if ((mStack.size() > 0) && (caret.pos > 0)) {
			handText = mStack.remove(caret.pos - 1);
			caret.pos--;
			postInvalidate();
		}

		return handText;
	}

	public void setCursorColor(int color) {
		cursorColor = color;
	}

	public int getCursorColor() {
		return cursorColor;
	}

	public Bitmap saveBitmap() {
		Bitmap saveBitmap = null;
		int i = 0;
		// Two attempts: an OutOfMemoryError drops the partial bitmap, requests garbage collection
		// and retries; null is returned if both attempts fail.
		while (i < 2) {
			try {
				saveBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(saveBitmap);
				mCanvas.drawRGB(255, 255, 255);
				this.onDrawBg(mCanvas);
				if (mStack.size() > 0) {
					// Drawn without the caret on a white base, so the export carries no blink
					// state.
					this.myOnDraw(mCanvas, false, false);
				}
				// With a single row, the width bound is where writing stopped; otherwise the full
				// width is kept. The height bound covers the last row plus one row gap.
				if (lastRow == 0) {
					saveBitmap = BitmapToolkit.resizeBitmap(saveBitmap, 0.0f,
							lastMarginLeft, 0.0f,
							lastMarginTop + rowHeight + rowSpace);
				} else {
					saveBitmap = BitmapToolkit.resizeBitmap(saveBitmap, 0.0f,
							saveBitmap.getWidth(), 0.0f,
							lastMarginTop + rowHeight + rowSpace);
				}
				break;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				saveBitmap = null;
				System.gc();
			}
			i++;
		}

		return saveBitmap;
	}

	// 撤销上一步操作
	public HandText removeLastText() {
		HandText handText;
		if (mStack.size() > 0) {
			handText = mStack.pop();
			// Drops the oldest entry, at the bottom of the stack, to keep at most 20 undoable
			// items.
			if (undoList.size() >= 20) {
				undoList.remove(0);
			}

			undoList.push(handText);
			caret.pos -= 1;

			postInvalidate();
		} else {
			handText = null;
		}
		return handText;
	}

	public void onDestroy() {
		if ((bgBitmap != null) && (!bgBitmap.isRecycled())) {
			CommonUtils.recycleBitmap(bgBitmap);
			bgBitmap = null;
		}
	}
	
	/**
	 * Scales the image to fit inside the view while keeping its aspect ratio, so it needs the
	 * view's laid-out size. Example: an 800x600 image in a 480x640 view has ratio 1.33 against
	 * 0.75, so it becomes 480x360.
	 */
	public void setBgBitmap(Bitmap bgBitmap) {
		if (null != bgBitmap) {
			int bitmapWidth = bgBitmap.getWidth();
			int bitmapHeight = bgBitmap.getHeight();
			float bitmapRatio = bitmapWidth / (bitmapHeight * 1.0f);
			float viewRatio = getWidth() / (getHeight() * 1.0f);
			if (viewRatio > bitmapRatio) {
				bgHeight = getHeight();
				bgWidth = (int) (bgHeight * bitmapRatio);
			} else {
				bgWidth = getWidth();
				bgHeight = (int) (bgWidth / bitmapRatio);
			}
			this.bgBitmap = Bitmap.createScaledBitmap(bgBitmap, bgWidth, bgHeight, true);
		}
	}

	/**
	 * Re-inserts the most recently removed item at the caret through addText, so the same fit
	 * check applies.
	 */
	public void undo() {
		if (undoList.size() > 0) {
			HandText localHandText = undoList.pop();
			addText(localHandText);
		}
	}

	// 光标位置
	public class Caret {
		/**
		 * Row and column are recomputed on every draw; pos is the only state kept between draws.
		 */
		public int col;

		public int pos;

		public int row;

		public Caret() {
			this.col = 0;
			this.pos = 0;
			this.row = 0;
		}
	}

	// 切换光标显示状态并重绘
	class MyTimerTask extends TimerTask {
		/**
		 * Runs on the timer thread, hence postInvalidate rather than invalidate.
		 */
		public void run() {
			if (even) {
				even = false;
			} else {
				even = true;
			}
			postInvalidate();
		}
	}

	/**
	 * Returns the live stack, so changes made by callers affect what is drawn.
	 */
	public Stack<HandText> getmStack() {
		return mStack;
	}
}
