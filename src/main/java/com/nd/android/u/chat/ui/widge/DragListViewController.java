package com.nd.android.u.chat.ui.widge;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 列表拖动排序：长按一行后拖到另一行松开，回调 onSwitch(from, to)；单击回调 onClick
 */
public class DragListViewController {
	public interface onEventListener {
		void onSwitch(int from, int to);

		void onClick(int position);
	}

	private final ListView mListView;
	private onEventListener mListener;
	private int mDragFrom = AdapterView.INVALID_POSITION;

	public DragListViewController(Activity activity, ListView listView) {
		mListView = listView;
	}

	public void setOnEventListener(onEventListener listener) {
		mListener = listener;
	}

	public void manageList() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onClick(position);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mDragFrom = position;
				view.setPressed(true);
				return true;
			}
		});
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (mDragFrom == AdapterView.INVALID_POSITION
						|| action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
					return false;
				}
				int to = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				int count = mListView.getCount() - mListView.getFooterViewsCount();
				if (action == MotionEvent.ACTION_CANCEL || to == AdapterView.INVALID_POSITION || to >= count) {
					to = mDragFrom;
				}
				int from = mDragFrom;
				mDragFrom = AdapterView.INVALID_POSITION;
				if (mListener != null) {
					mListener.onSwitch(from, to);
				}
				return true;
			}
		});
	}
}
