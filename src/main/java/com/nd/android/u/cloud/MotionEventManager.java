/*
 * Turns raw touch events on one view into gesture callbacks: click, long click, press and restore
 * feedback, four-way swipes, a two-finger pinch scale and a three-finger area scale. The
 * constructor installs the listener. Flags that span the events of one gesture are reset on down,
 * up and cancel. Subclasses override the protected hooks, which by default return false or do
 * nothing. The value from the last hook that ran becomes the listener's return value and decides
 * whether the view consumes the event.
 */
package com.nd.android.u.cloud;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.u.utils.Log;

public abstract class MotionEventManager{
	private boolean mbIsDoubleTouch = false;
	private boolean mbIsTripleTouch = false;
	private boolean mbCanBeClick = false;
	private boolean mbLongClickNotified = false;
	private boolean mbIsSingleDown = false;
	private boolean mbPinchStarted = false;
	/**
	 * Set once onPress has given press feedback during a move, so up and cancel know to call
	 * onReStore.
	 */
	protected boolean mbChangeBackGroundNotified = false;

	private View mView;
	private float mStartX;
	private float mStartY;
	private float mNowX;
	private float mNowY;
	/**
	 * Milliseconds a still finger must be down before a move event triggers onPress, and the delay
	 * before a click's feedback is restored.
	 */
	private int mChangeBackGroundTime = 100;

	private int mLongClickTime = 700;
	private float mScale;                        //缩放比例
	private float mOriDistance;                  //原始长度
	private float mSourceComputeValue;           //源值，用于计算缩放后的值
	private float mOriArea;                      //原始面积
	private float mTripleScale;                 //三重缩放比例
	private float mNowArea;
	/**
	 * Both thresholds start at 0, so any movement along the dominant axis counts as a swipe until
	 * setCriticalValues is called.
	 */
	private float mCriticalXValue;
	private float mCriticalYValue;

	private static final int  CLICK_CRITICAL_VALUE = 35;
	private static final int LONG_CLICK_TIME = 700;

	/**
	 * Counts presses so that a long-click timer left over from an earlier press can see it is out
	 * of date.
	 */
	private int mPressId = 0;

	public MotionEventManager(View view){
		mView = view;
		mView.setOnTouchListener(onTouchListener);
	}

	public void setSourceComputeValue(float value){
	    mSourceComputeValue = value;
	}

	public void setLongClickTime(int value){
		// Only values above 700 ms are kept: 1000 is accepted and 500 is ignored.
		if(value > LONG_CLICK_TIME){
			mLongClickTime = value;
		}
	}

	public void setCriticalValues(float x, float y){
		mCriticalXValue = x;
		mCriticalYValue = y;
	}
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		// Kept across events; cases that do not assign it, such as pointer up or cancel, return
		// the previous event's value.
		boolean result = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			MotionEventManager.this.onTouch();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getX();
				mStartY = event.getY();
				result = onDown(mStartX, mStartY);

				mbCanBeClick = true;
				mbIsSingleDown = true;
				mbPinchStarted = false;
				mbChangeBackGroundNotified = false;

				// The handler stores this press number. When it fires, a later down will have
				// raised mPressId, so the stale timer does nothing.
				mPressId++;
				final MyHandler handler = new MyHandler();
				handler.setId(mPressId);

				// Long click fires after mLongClickTime even without any movement, the same
				// threshold the ACTION_MOVE path uses.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						if(!handler.isIdChanged(mPressId)){
							if(mbCanBeClick && mbIsSingleDown){
								debug("mbCanBeClick && mbIsSingleDown && mbLongClickNotified=" + mbLongClickNotified);
								if(!mbLongClickNotified){
									debug("mbLongClickNotified=" + mbLongClickNotified);
									onLongClick(mStartX, mStartY);
									mbLongClickNotified = true;
								}
							}
						}

					}

				}, mLongClickTime);

				


				break;
			// The first two pointers' distance becomes the pinch baseline. Setting the pinch flags
			// here also rules out a click and a swipe on the final up.
			case MotionEvent.ACTION_POINTER_2_DOWN: {
				int count = event.getPointerCount();
				mbIsSingleDown = false;
				if (count >= 2) {
					mOriDistance = getDistance(event.getX(0), event.getY(0),
							event.getX(1), event.getY(1));
					result = onDoubleTouchTown();
					mbIsDoubleTouch = true;
					mbPinchStarted = true;
					mbCanBeClick = false;
				} else {
					mbIsDoubleTouch = false;
				}
				break;
			}
			// The triangle area of the first three pointers becomes the baseline for onTripleZoom,
			// and the two-finger pinch is ended.
			case MotionEvent.ACTION_POINTER_3_DOWN:
				int count = event.getPointerCount();
				mbIsSingleDown = false;
				if (count >= 3) {
					result = onTripleTouchTown();
					mbIsDoubleTouch = false;
					mbPinchStarted = false;
					mbCanBeClick = false;
					mbIsTripleTouch = true;
					mOriArea = getArea(event);
				} else {
					mbIsTripleTouch = false;
					mbIsDoubleTouch = false;
				}
				break;
			// Only the double-touch flag is cleared; mbPinchStarted stays set, so the final up
			// still skips click and swipe handling.
			case MotionEvent.ACTION_POINTER_2_UP:
			case MotionEvent.ACTION_POINTER_1_UP:
				mbIsDoubleTouch = false;
				break;
			case MotionEvent.ACTION_POINTER_3_UP:
				mbIsTripleTouch = false;
				break;
			case MotionEvent.ACTION_UP:
				mNowX = event.getX();
				mNowY = event.getY();
				mbIsSingleDown = false;
				mbLongClickNotified = false;
				// An up event that ends a pinch produces no onUp, click or swipe.
				if (mbIsDoubleTouch || mbPinchStarted) {
					mbIsDoubleTouch = false;
					mbPinchStarted = false;
					break;
				}

				result = onUp(mNowX, mNowY);

				// If onUp returns true, click and swipe detection are skipped and only the press
				// feedback is restored.
				if (!result) {
					if (mbCanBeClick) {
						// A click needs the finger to stay within 35 px and to lift before the
						// long-click time. If no feedback was shown yet, onPress runs now and
						// onReStore follows 100 ms later.
						float timePassed = event.getEventTime() - event.getDownTime();
						if (timePassed < mLongClickTime) {
							result = onClick();
							if(mbChangeBackGroundNotified){
								onReStore(mNowX, mNowY);
							}else{
								onPress(mNowX, mNowY);
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										onReStore(mNowX, mNowY);
									}
									
								}, mChangeBackGroundTime);								
							}
							if (result) {
								break;
							}
						}
					}

					// The larger axis decides the direction and the signed offset is passed on.
					// For a start of (100,100) and an end of (40,120), dx is -60 and dy is 20,
					// which calls onSlipLeft(-60) once 60 is above mCriticalXValue.
					float sliderXValue = mNowX - mStartX;
					float sliderYValue = mNowY - mStartY;
					float sliderXValueAbs = Math.abs(sliderXValue);
					float sliderYValueAbs = Math.abs(sliderYValue);
					if (sliderXValueAbs > sliderYValueAbs) {
						if (sliderXValueAbs > mCriticalXValue) {
							if (sliderXValue > 0) {
								result = onSlipRight(sliderXValue);
							} else {
								result = onSlipLeft(sliderXValue);
							}
						}
					} else {
						if (sliderYValueAbs > mCriticalYValue) {
							if (sliderYValue > 0) {
								result = onSlipDown(sliderYValue);
							} else {
								result = onSlipUp(sliderYValue);
							}
						}
					}
					if(mbChangeBackGroundNotified){
						onReStore(mNowX, mNowY);
					}					
				} else if (mbChangeBackGroundNotified) {
					onReStore(mNowX, mNowY);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mbIsSingleDown = false;
				mbCanBeClick = false;
				mbLongClickNotified = false;
				mbIsDoubleTouch = false;
				mbIsTripleTouch = false;
				if (mbChangeBackGroundNotified) {
					onReStore(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mNowX = event.getX();
				mNowY = event.getY();
				float tempDistance = getDistance(mNowX, mNowY,
						mStartX, mStartY);	
				// Moving more than 35 px from the start point cancels both the click and the long
				// click.
				if (tempDistance > CLICK_CRITICAL_VALUE) {
					mbCanBeClick = false;
				}

				// onMove runs on every move in every mode, and its return value is dropped.
				onMove(mStartX, mNowX, mStartY, mNowY);
				if (mbIsTripleTouch) {
					if (event.getPointerCount() > 2) {
						mNowArea = getArea(event);
						// For example, a triangle growing from 100 to 200 square px passes 2.0.
						mTripleScale = mNowArea / mOriArea;
						result = onTripleZoom(mTripleScale);									
					}else {
						mbIsTripleTouch = false;
					}					
				} else if (mbIsDoubleTouch) {
					if (event.getPointerCount() > 1) {
						float nowDistance = getDistance(event.getX(0),
								event.getY(0), event.getX(1), event.getY(1));
						// Fingers moving from 200 px apart to 300 px apart give 1.5.
						mScale = nowDistance / mOriDistance;
						result = onZoom(mScale, mSourceComputeValue);						
					}else{
						mbIsDoubleTouch = false;
					}					
				} else {
					// This is the move-driven long click. Before the long-click time passes, press
					// feedback is shown once after 100 ms.
					if (mbCanBeClick && !mbLongClickNotified) {
						float timePassed = event.getEventTime() - event.getDownTime();	
						if(timePassed > mLongClickTime){
							result = onLongClick(mNowX, mNowY);
							mbLongClickNotified = true;
							if(result){

							}
						}else if (timePassed > mChangeBackGroundTime && !mbChangeBackGroundNotified){						
							onPress(mNowX, mNowY);
							mbChangeBackGroundNotified = true;
						}
					}					
				}
				break;
			}
			return result;
		}
	};

	private float getDistance(float startX, float startY, float endX, float endY){
		float xVaule = endX - startX;
		float yVaule = endY - startY;
		// Euclidean distance between the two points.
		return (float) Math.sqrt(xVaule * xVaule + yVaule * yVaule);
	}

	private float getArea(MotionEvent event){
		float side01 = getDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
		float side02 = getDistance(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
		float side12 = getDistance(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
		return getArea(side01, side02, side12);
	}

	private float getArea(float side01, float side02, float side12){
		// Heron's formula: sides 3, 4 and 5 give p = 6 and sqrt(6*3*2*1) = 6.
		float p = (side01 + side02 + side12) / 2;
		return (float) Math.sqrt((p - side01) * p * (p - side02) * (p - side12));
	}

	private void debug(String string){
		Log.d("debug", string);
	}

	// UI线程
	protected boolean onMove(float startX, float nowX, float startY,float nowY) {
		return false;
	};

	// UI线程
	protected boolean onDown(float startX, float startY) {
		return false;

	};

	// UI线程
	protected boolean onUp(float startX, float startY) {
		return false;

	};

	// UI线程
	protected boolean onZoom(float scale, float sourceComputeValue) {
		return false;

	};

	// UI线程
	protected boolean onTripleZoom(float scale) {
		return false;

	};

	protected boolean onDoubleTouchTown(){
		return false;
		
	}

	protected boolean onTripleTouchTown(){
		return false;
	}

	// UI线程
	protected boolean onSlipLeft(float slider) {
		return false;

	};

	// UI线程
	protected boolean onSlipRight(float slider) {
		return false;

	};

	// UI线程
	protected boolean onSlipUp(float slider) {
		return false;

	};

	// UI线程
	protected boolean onSlipDown(float slider) {
		return false;

	};

	// UI线程
	protected boolean onClick() {
		return false;

	};

	// UI线程
	protected boolean onLongClick(float startX, float startY) {
		return false;

	};

	//UI线程
	protected void onPress(float nowX, float nowY){

	}

	//UI线程
	protected void onReStore(float nowX, float nowY) {

	};

	//UI线程
	protected void onTouch() {

	};

	/**
	 * Created during the down event on the thread handling the touch, so its delayed long-click
	 * runnable runs on that thread.
	 */
	private class MyHandler extends Handler{
		private int mId;

		public void setId(int id) {
			mId = id;
		}

		public boolean isIdChanged(int id){
			return mId != id;
		}
	}

	public float getFinalTripleZoom(){
		// Recomputes the last three-finger ratio from the most recent area seen on a move.
		return mNowArea / mOriArea;
	}
}
