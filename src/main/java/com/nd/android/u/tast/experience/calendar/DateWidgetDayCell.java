/*
 * Draws one day square of a month calendar grid as a custom view. A caller fills it with setData,
 * giving the date, the month being shown and the per-user marks: the sign-in string, the join and
 * birth dates, and the special-day list. onDraw then paints the background and the day label from
 * that stored state, so setData must run before the cell is drawn. Clicks reach the OnItemClick
 * listener only when doItemClick is called.
 */
package com.nd.android.u.tast.experience.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity;

import java.util.Calendar;

public class DateWidgetDayCell extends View {

	/**
	 * Callback that receives the cell itself, so the listener can read the clicked date through
	 * getDate.
	 */
	public interface OnItemClick {
		public void OnClick(DateWidgetDayCell clickedView);
	}
	
	private OnItemClick itemClick = null;
	private Paint pt = new Paint();
	private RectF rect = new RectF();

	private String sDate = "";

	
	private String drawFont = "";
	
	/**
	 * Static, so every cell shares one text size; each constructor call overwrites it from the
	 * number_text_size dimension.
	 */
	private static int fTextSize = 20;
	
	private static int ANIM_ALPHA_DURATION = 100;
	
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;

	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;

	private boolean bToday = false;
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;

	private boolean hasRecord = false;

	private boolean IsAnniversary=false;

	private int width = 0;
	private int height = 0;

	/**
	 * One character per day of the month, read by getis_SignIn; a 1 at position day-1 marks that
	 * day as signed in.
	 */
	private String SignInList = "";

	/**
	 * This month, not the cell's own month, is what the birth, join and special-day checks compare
	 * against.
	 */
	private int SelectMonth = 0;

	private int JoinMonth = 0;

	private int JoinDay = 0;

	private int BirthMonth = 0;

	private int BirthDay = 0;

	private int MyMonth = 0;

	private String[] special_day_list;


	/**
	 * Width and height are fixed here and are also used to scale the background bitmap in
	 * drawDayView.
	 */
	public DateWidgetDayCell(Context context,int iWidth,int iHeight) {
		super(context);
		fTextSize = (int) getResources().getDimension(R.dimen.number_text_size);
		setFocusable(true);
		width = iWidth;
		height = iHeight;
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
	}
	
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(Calendar.YEAR, this.iDateYear);
		// Month comes from the cell's own iDateMonth (1-12, as fillMonth sets it), so a day from an
		// adjacent month reports its real month; clear() first resets hour and other fields to zero.
		calDate.set(Calendar.MONTH, this.iDateMonth - 1);
		calDate.set(Calendar.DAY_OF_MONTH, this.iDateDay);
		return calDate;
	}
   
	
	public void setData(int iYear, int iMonth, int iDay,
			Boolean _bToday, Boolean _bHoliday,int iActiveMonth, boolean _hasRecord,
			String _signInList,int _selectMonth, int _joinMonth,int _joinDay,int _birthMonth,int _birthDay,boolean _isAnniversary,String[] _special_day_list) {
		
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		SelectMonth = _selectMonth;


		sDate = Integer.toString(iDateDay);
		// Only cells whose month equals the displayed month get a number, mark or icon; cells from
		// adjacent months show only the background.
		bIsActiveMonth = (iDateMonth == iActiveMonth);
		bToday = _bToday;
		
		bHoliday = _bHoliday;

		hasRecord = _hasRecord;
		SignInList = _signInList;
		
		JoinMonth = _joinMonth;
		JoinDay = _joinDay;
		
		BirthMonth = _birthMonth;
		BirthDay = _birthDay;
		
		IsAnniversary = _isAnniversary;
		
		special_day_list = _special_day_list;

		
	}
	
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		rect.set(0, 0, getWidth(), getHeight());
		boolean bFocused = IsViewFocused();
		drawDayView(canvas, bFocused);
		drawDayNumber(canvas);
	}

	public boolean IsViewFocused() {
		return this.isFocused() || bTouchedDown;
	}

	private void drawDayView(final Canvas canvas,boolean bFocused) {

		
		// Horizontal centre of the cell; for a 60px wide cell this is 30.
		int iPosX = (int) rect.left + ((int) rect.width() >> 1);
		int iPosY = getHeight();
		
		// 日期的背景颜色
		pt.setColor(0xFFFFFFFF);
		if (bIsActiveMonth && bToday)  //设置当天的背景颜色值
			pt.setColor(0xFF3A8150);
		pt.setStyle(Paint.Style.FILL);
		pt.setStrokeWidth(4.0f);
		
		canvas.drawRect(rect, pt);
		
		
		// The image is scaled to two pixels less than the cell each way and its bottom placed one
		// pixel above the lower edge, so with an even width it starts at (1, 1) and leaves a
		// one-pixel margin all round.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.todo_sift_bg);
		Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, width -2, height -2, true);
		
		canvas.drawBitmap(mBitmap, iPosX - mBitmap.getWidth() / 2, iPosY - 1 - mBitmap.getHeight(), pt);
		
		if(bIsActiveMonth)
		{
			MyMonth = SelectMonth;
			drawFont = sDate;
		    if ( MyMonth == BirthMonth && Integer.valueOf(sDate) == BirthDay){
		    	 // The text width added and subtracted below cancels, so the icon's left edge is
		    	 // the centre minus half its width; subtraction binds before the shift, so its top
		    	 // is (height - iconHeight) / 2. A 60x60 cell with a 40px icon draws it at (10,
		    	 // 10).
		    	 int num_iPosX = (int) rect.left + ((int) rect.width() >> 1)
		 				- ((int) pt.measureText(drawFont) >> 1);//文字居中绘制
		    	 Bitmap birth_bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.birthday);
				    canvas.drawBitmap(birth_bitmap,num_iPosX - (birth_bitmap.getWidth() >> 1)
	 	    		 					+ ((int)pt.measureText(drawFont) >> 1),
							    		 getHeight() - birth_bitmap.getHeight() >> 1
	 	    		 					, pt);
		    	 
		     }
			
		}
		

		
	}
	
	public void drawDayNumber(final Canvas canvas) {
		// Resets the shared Paint, which drawDayView left in fill style with the background
		// colour.
		pt.setTypeface(null);
		pt.setAntiAlias(true);
		pt.setShader(null);
		pt.setFakeBoldText(true);
		// 绘制日期字体
		pt.setTextSize(fTextSize);
		pt.setColor(DateWidgetActivity.getCalendar_DayBgColor()); // 使用了接口获取正确日期颜色
	
		pt.setUnderlineText(false);  
		if (bIsActiveMonth) {
			
			 
			MyMonth  = SelectMonth;
			drawFont = sDate;  //绘制日期数字
			
			//自定义特殊日期列表
			if(special_day_list.length > 0)
			{
				for(int i = 0; i < special_day_list.length; i++)
				{
					int specil_month = Integer.valueOf(special_day_list[i].split("-")[0]);
					int specil_day = Integer.valueOf(special_day_list[i].split("-")[1]);
				

					
					if ( MyMonth == specil_month  && Integer.valueOf(sDate) == specil_day)
						drawFont = "特";
				}

			}
			

			
			// Checked after the special-day loop, so a day that is both an anniversary and a
			// special day shows the anniversary mark.
			if ( MyMonth == JoinMonth && Integer.valueOf(sDate) == JoinDay && IsAnniversary)
				drawFont = "周";
			
			// Left edge that centres the label: cell centre minus half the measured text width.
			int iPosX = (int) rect.left + ((int) rect.width() >> 1)
					- ((int) pt.measureText(drawFont) >> 1);
			// 画日期数字
			int iPosY = (int) ((getHeight() - ((getHeight() - getTextHeight()) / 2) - pt.getFontMetrics().bottom));
			
			// 绘制日期字体颜色值
			
			if ( MyMonth == BirthMonth && Integer.valueOf(sDate) == BirthDay){
				// 生日当天只显示生日图标，不绘制数字
			} else {
				if (bHoliday) {
					pt.setColor(0xFF58B073);
				} else {
					pt.setColor(0xFF5E5043); // 设置日期字体颜色
				} 
				
				if("周".equals(drawFont))//周年纪念日要设置颜色
					pt.setColor(0xFFFF8840);
				else if("特".equals(drawFont))//特殊日期要设置颜色
					pt.setColor(0xFFFF8840);
				
				canvas.drawText(drawFont, iPosX, iPosY, pt);
			}
			
			//画已经签到
			String isSignIn = getis_SignIn(sDate);
			if("1".equals(isSignIn)){
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.signed);
				canvas.drawBitmap(bitmap, iPosX - (bitmap.getWidth() >> 1)
 	    		 					+ ((int)pt.measureText(drawFont) >> 1),
						    		 getHeight() - bitmap.getHeight() >> 1
 	    		 					, pt);
			}
		}
	
	}

	private int getTextHeight() {
		// Ascent is negative, so this sums to the full text height at the current text size.
		return (int) (-pt.ascent() + pt.descent());
	}

	/**
	 * Returns the activity's day background colour for every combination of flags.
	 */
	public static int getColorBkg(boolean bHoliday, boolean bToday) {
		if (bToday)
			return DateWidgetActivity.getCalendar_DayBgColor();
		
		return DateWidgetActivity.getCalendar_DayBgColor();
	}

	@Override
	public void setSelected(boolean bEnable) {
		// Redraws only when the state actually changes.
		if (bSelected != bEnable) {
			bSelected = bEnable;
			invalidate();
		}
	}
	

	public void setItemClick(OnItemClick _itemClick) {
		itemClick = _itemClick;
	}

	public void doItemClick() {
		if (itemClick != null) {
			itemClick.OnClick(this);
		}
	}

	public String getis_SignIn(String dateID) {
		String s = "0";
		try {
			// Only a string of exactly 31 characters is read, and any other length gives "0". A
			// parse or index failure is caught below with s still "0". For day 5 the character at
			// index 4 is returned.
			if (!"".equals(SignInList) && SignInList.length() == 31) {
			
				char[] c = SignInList.toCharArray();
				int j = Integer.valueOf(dateID) - 1;
				s= String.valueOf(c[j]);
			} else {
				 s = "0";
			}
		} catch (Exception e) {
		}
		return s;
	}

	
}
