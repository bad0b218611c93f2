/*
 * A grid whose items can be long-pressed and dragged to a new place. Each ACTION_DOWN seen by
 * onInterceptTouchEvent installs a long-click listener that keeps that down event. When the long
 * press fires, it records positions, works out grid geometry once, and snapshots the item into a
 * bitmap floating in a WindowManager overlay. It then hides the original. onTouchEvent moves the
 * overlay and swaps items through the adapter as the finger crosses cells. Up or cancel removes
 * the overlay and shows the item again. The adapter must be an AppAdapter.
 */
package com.nd.android.u.cloud.ui.draggrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.utils.Log;

public class DragGridView extends GridView {
	//drag事件重新计算距离
	private int xtox,ytoy;  
	private String lastAnimationID;
	private int dragPosition;//被拖动的项
	private int dropPosition;//被放开的项 
	private int startPosition;
	private int holdPosition;
	/**
	 * Last item of the full row directly above a partial last row: with 10 items and 4 columns,
	 * rows=2, remainder=2, nRows=3, so 10-1-2=7; it becomes -1 when the grid is full or has only
	 * one row.
	 */
	private int specialPosition = -1;
	private int itemTotalCount;
	/**
	 * Fixed at 4; position/nColumns is treated as the row number, so this must match the grid's
	 * real column count.
	 */
	private int nColumns = 4;
	private int nRows;
	/**
	 * First item of the last row, 4*(3-1)=8 in the 10-item example; it is not set when the last
	 * row holds exactly one item.
	 */
	private int leftBottomPosition = -1;
	/**
	 * Top pixel of the special item, or -1 when it is the dragged item or has no child view.
	 */
	private int specialItemY;
	private int leftBtmItemY;
	/**
	 * Half the item width, also used as the vertical distance that triggers a move to the last
	 * slot in onMove.
	 */
	private int halfItemWidth;
	private int remainder;
	private int mLastX;
	private int mLastY;

	private ImageView dragImageView = null;//拖动图像  
	private ViewGroup dragItemView = null;//拖动的view
	private WindowManager windowManager = null;//窗口管理者
	private WindowManager.LayoutParams windowParams = null;//窗口的参数

	/**
	 * Set once grid geometry is computed and not reset anywhere in this class; onTouchEvent checks
	 * the same flag before computing xtox and ytoy.
	 */
	private boolean isCountXY = false;//第一次拖动
	private boolean isMoving = false;//手势移动

	private Context mContext;
	private static final String TAG = "DragGridView";
	
	private int   contentViewTop;
	
	/**
	 * Added to the overlay's y in both startDrag and onDrag.
	 */
	private int deviationTop; // 拖动影像纵向位置的偏移量
	
	public int getDeviationTop() {
		return deviationTop;
	}

	public void setDeviationTop(int deviationTop) {
		Log.d(TAG, "deviationTop =" + deviationTop);
		this.deviationTop = deviationTop;
	}

	public DragGridView(Context context) {
		super(context);
		mContext = context;
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	boolean flag = false;
	public void setLongFlag(boolean longFlag)
	{
		flag = longFlag;
	}
	/**
	 * Does not consume the event: it installs a long-click listener that reads the stored down
	 * event's coordinates when the press fires, then returns the normal intercept result.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent ev) {
		this.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				mLastX = x;
				mLastY = y;
				startPosition = dropPosition = dragPosition = position;
				if (dragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}
				//获取点中的view
				ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
				if (!isCountXY) {
					halfItemWidth = itemView.getWidth() / 2;
					itemTotalCount = getCount();
					// Run only on the first long press, so a later change in item count is not
					// picked up.
					int rows = itemTotalCount / nColumns;
					remainder = itemTotalCount % nColumns;
					nRows = remainder == 0 ? rows : rows + 1;
					specialPosition = itemTotalCount - 1 - remainder;
					if (remainder != 1) {
						leftBottomPosition = nColumns * (nRows - 1);
					}
					if (remainder == 0 || nRows == 1) {
						specialPosition = -1;			
					}
					isCountXY = true;
				}
				
				if (specialPosition != dragPosition && dragPosition != -1 
						&& specialPosition >= 0
						&& getChildAt(specialPosition) != null && getChildAt(specialPosition) != null) {
					specialItemY = getChildAt(specialPosition).getTop();
				} else {
					specialItemY = -1;
				}
				if (leftBottomPosition != dragPosition && dragPosition != -1
						&& getChildAt(leftBottomPosition) != null && getChildAt(leftBottomPosition) != null) {
					leftBtmItemY = getChildAt(leftBottomPosition).getTop();
				} else {
					leftBtmItemY = -1;
				}
				dragItemView = itemView;
				// Clearing and re-enabling the cache forces a fresh snapshot, and copying it keeps
				// the overlay independent of the view's cache.
				itemView.destroyDrawingCache();
				itemView.setDrawingCacheEnabled(true);
				itemView.setDrawingCacheBackgroundColor(0);
				Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache(true));
				Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight());
				//开始拖动view
				startDrag(bitmap, x, y);
				hideDropItem();
				itemView.setVisibility(INVISIBLE);
				isMoving = false;
				// Returns false, so the long press is not reported as handled.
				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);
	}
	//生成drag view影子
	public void getItemShadow(int x, int y) {

	}
	//对外调用监听函数
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
			if(ev.getAction() == MotionEvent.ACTION_DOWN) {
				return setOnItemLongClickListener(ev);
			}
			return super.onInterceptTouchEvent(ev);
	}
	//手势总监听函数
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while an overlay exists and a valid item is being dragged;
		// otherwise touches behave as in a plain grid.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
		
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!isCountXY) {
					xtox = x - mLastX;
					ytoy = y - mLastY ;
					isCountXY = true;
				}
				onDrag(x, y);
				onMove(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The overlay is removed before the adapter is told to show the dropped item
				// again.
				stopDrag();
				onDrop(x, y);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	private void startDrag(Bitmap bm, int x, int y)//在所有item上面生成一个dragitem的影子(ImageView),并且可以拖动
	{
		// Removes any earlier overlay first, so only one drag image is ever attached.
		stopDrag();

		if (windowParams == null) {
			windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		}
		int bitmapWidth = bm.getWidth();
		int bitmapHeight = bm.getHeight();
		int halfItemWidth = bitmapWidth / 2;
		int halfItemHeight = bitmapHeight / 2;
		windowParams.x = x - halfItemWidth;
		// Example: touch y=500, content top 50, bitmap height 120, deviationTop 0 gives
		// 500-50-100-60=290.
		windowParams.y = y - getContentVieTop() - 100 - halfItemHeight + deviationTop;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.alpha = 0.8f;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams); 
		dragImageView = imageView;
	}
	
	private int getContentVieTop()
	{
		// Cached once a nonzero top is read; mContext must be an Activity for the cast.
		if(contentViewTop == 0)
		{
			Window win = ((Activity)mContext).getWindow();
			contentViewTop = win.findViewById(android.R.id.content).getTop();
			if(contentViewTop == 0)
	        {
	            Rect rect = new Rect();
	            win.getDecorView().getWindowVisibleDisplayFrame(rect);
	        }
		}
		return contentViewTop;
	}
	public void onMove(int x, int y) {
		// The cell under the finger becomes the drop target when it differs from the dragged cell.
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != AdapterView.INVALID_POSITION) {
			Log.i(TAG, String.format("%s,%s,%s",tempPosition, x,y));
			// The distance from the item's top minus half the width, used as an estimate of how
			// far the finger is below the item's middle; with no stored top, the distance moved
			// since the press is used instead.
			int sOffsetY = specialItemY == -1 ? y - mLastY : y - specialItemY - halfItemWidth;
			int lOffsetY = leftBtmItemY == -1 ? y - mLastY : y - leftBtmItemY - halfItemWidth;
			if (tempPosition != -1 && tempPosition != dragPosition) {
				dropPosition = tempPosition;
			} else if (specialPosition != -1 && dragPosition == specialPosition	&& sOffsetY >= halfItemWidth) {
				dropPosition = itemTotalCount - 1;
						
			} else if (leftBottomPosition != -1	&& dragPosition == leftBottomPosition && lOffsetY >= halfItemWidth) {
				dropPosition = itemTotalCount - 1;
			
			}
			if (dragPosition != startPosition) {
				// Each move counts from the position where the drag last settled.
				dragPosition = startPosition;
			}
			int moveNum = dropPosition - dragPosition;
			if (dragPosition != startPosition	&& dragPosition == dropPosition) {
				moveNum = 0;
			}
			if (moveNum != 0) {
				int itemMoveNum = Math.abs(moveNum);
				// The first pass swaps startPosition with dropPosition in the adapter, then sets
				// startPosition to dropPosition; for example, a drag from 2 to 5 calls
				// exchange(2,5), after which startPosition is 5.
				for(int i=0;i<itemMoveNum;i++){
					float fromXDelta;
					float toXDelta;
					if (moveNum > 0) {
						holdPosition = dragPosition + 1;
						fromXDelta = dragPosition / nColumns == holdPosition/ nColumns ? -1 : nColumns - 1;	
						toXDelta = dragPosition / nColumns == holdPosition/ nColumns ? 0 : -1;
					} else {
						holdPosition = dragPosition - 1;
						fromXDelta = dragPosition / nColumns == holdPosition/ nColumns ? 1 : -(nColumns - 1);
						toXDelta = dragPosition / nColumns == holdPosition/ nColumns ? 0 : 1;
					}
					dragPosition = holdPosition;
					AppAdapter adapter = (AppAdapter) getAdapter();
					adapter.exchange(startPosition, dropPosition);
					startPosition = dropPosition;
				}
			}
		}
	}
	//手势释放子项
	private void onDrop(int x, int y)
	{			
		// Re-shows the item hidden by hideDropItem and redraws the grid in its new order.
		AppAdapter adapter = (AppAdapter) getAdapter();
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
	}
	//手势移动归属于这里
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			// Keeps the overlay centred under the finger, less the offset taken on the first move.
			windowParams.x = x - xtox - dragItemView.getWidth() / 2 ;
			windowParams.y = y - ytoy-dragItemView.getHeight() / 2 + deviationTop;
			
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}
	private void stopDrag() {
		// Does nothing when no drag image is attached.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	//隐藏那个非拖动的item
	private void hideDropItem() {
	((AppAdapter) getAdapter()).showDropItem(false);
	}
	//都移动动画的执行
	public Animation getMoveAnimation(float x,float y)
	{
		// Moves from the view's own position by x and y times its own width and height over 300
		// ms, and fillAfter keeps it at the end point.
		TranslateAnimation go = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, x,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, y);
       
      go.setFillAfter(true);
		go.setDuration(300);
		return go;
	}
	
	
}
