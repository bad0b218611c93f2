/*
 * Holds the adapter and one selected position shared with subclasses, which set mSelectedPosition
 * themselves and then call fireSelectionChanged so the listener hears the new state. Setting the
 * adapter and finding the selected view are left to subclasses; this class only stores the state
 * and reports it.
 */
package com.nd.android.backpacksystem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * An AdapterView with one selected position, which tells its listener when the selection
 * changes.
 */
public abstract class TDAdapterView<T extends Adapter> extends AdapterView<T> {

	public interface OnItemSelectedListener {
		void onItemSelected(TDAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(TDAdapterView<?> parent);
	}

	protected T mAdapter;
	/**
	 * Stays INVALID_POSITION until a subclass picks a row, and fireSelectionChanged treats that
	 * value as no selection.
	 */
	protected int mSelectedPosition = INVALID_POSITION;
	private OnItemSelectedListener mSelectedListener;

	public TDAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mSelectedListener = listener;
	}

	@Override
	public T getAdapter() {
		return mAdapter;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/** Reports the current selection, or that there is none. */
	protected void fireSelectionChanged() {
		if (mSelectedListener == null) {
			return;
		}
		if (mSelectedPosition == INVALID_POSITION) {
			mSelectedListener.onNothingSelected(this);
		} else {
			// The id comes from mAdapter, so a valid position requires an adapter that is set and
			// holds that position.
			mSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
					mAdapter.getItemId(mSelectedPosition));
		}
	}
}
