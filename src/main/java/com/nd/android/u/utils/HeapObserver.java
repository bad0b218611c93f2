/*
 * Writes memory figures to the debug log: the native heap's allocated and free bytes alongside the
 * Java runtime's maximum and total memory.
 */
package com.nd.android.u.utils;

import android.os.Debug;

public class HeapObserver {
	
	public static void check()
	{
		long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
		long runtimeheapsize = Runtime.getRuntime().maxMemory();
		long freeheapsize=Debug.getNativeHeapFreeSize();
		long total=Runtime.getRuntime().totalMemory();
		Log.d("heapobserver", "max="+runtimeheapsize+",total="+total+",free="+freeheapsize+",used="+nativeHeapSize);
	}
	
	/**
	 * Native allocated bytes divided by the Java maximum heap, e.g. 32 MB used against a 128 MB
	 * limit gives 0.25.
	 */
	public static float usedRate()
	{
		long runtimeheapsize = Runtime.getRuntime().maxMemory();
		long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
		return ((float)nativeHeapSize)/runtimeheapsize;
	}
	
	public static void check(String title)
	{
		Log.d("heapobserver", title+":"+getMemoryState());
	}
	
	public static String getMemoryState()
	{
		long nativeHeapSize = Debug.getNativeHeapAllocatedSize();
		long runtimeheapsize = Runtime.getRuntime().maxMemory();
		return "max="+runtimeheapsize+",used="+nativeHeapSize;
	}

}
