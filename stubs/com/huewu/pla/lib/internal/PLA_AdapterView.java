/*
 * Stand-in for PinterestLikeAdapterView's PLA_AdapterView (com.huewu.pla.lib.internal): a view whose
 * children come from an Adapter, with an item click listener.
 */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/** A view whose items come from an adapter; tells its {@link OnItemClickListener} of a tapped item. */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	/** Hears a tap on an item; position counts the header views too. */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** Tells the item click listener; false when there is none. */
	public boolean performItemClick(View view, int position, long id) {
		// Plays no click sound, unlike Android's AdapterView, which plays one before calling the
		// listener.
		if (onItemClickListener == null) {
			return false;
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** All items, headers and footers included. */
	public abstract int getCount();
}
