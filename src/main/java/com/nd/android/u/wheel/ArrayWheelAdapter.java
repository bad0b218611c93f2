package com.nd.android.u.wheel;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * 
 */

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
    // items
    private T items[];

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }
    
    /**
     * 更改array
     * @param items
     */
    public void resetArray(T items[])
    {
    	this.items = items;
    }
        
    @Override
    public CharSequence getItemText(int index)
    {
    	// An out-of-range index gives null rather than throwing. CharSequence items are returned
    	// as they are.
    	if (index >= 0 && index < items.length) {
    		T item = items[index];
    		
    		return item instanceof CharSequence ? (CharSequence) item : item.toString();
    	}
    	return null;
    }

    @Override
    public int getItemsCount() {
        // items must be non-null. resetArray stores the caller's array reference.
        return items.length;
    }
}
