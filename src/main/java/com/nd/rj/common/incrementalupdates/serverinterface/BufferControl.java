/*
 * Hands out a reusable byte buffer whose size comes from a table of seven levels, 1 KB doubling up
 * to 64 KB, indexed by a current position. With auto-increase on, the first getBuffer() call
 * allocates at the current level, and each later call allocates a new array one level larger until
 * 64 KB, after which the same array is zeroed and returned. With auto-increase off, the first call
 * allocates at the fixed level and later calls zero and return that same array. A start position
 * outside 0..6 falls back to the middle level, and getCurrentPosition() with isMinBufferSize() let
 * a caller step down to a smaller fixed size.
 */
package com.nd.rj.common.incrementalupdates.serverinterface;

import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * 缓冲区控制器
 * 缓冲区有7个尺寸级别，分别为1、2、4、8、16、32、64KB。
 * 能够初始定位到任一个尺寸级别，也能够直接以对象形式获得当前尺寸的buffer。
 * 同时，如果允许自动增加buffer尺寸，调用getBuffer()方法时，状态控制器会自动增加buffer的尺寸，
 * 直到达到最大缓冲区尺寸为止。
 * 
 * 需要说明的是：
 * 当获得缓冲区后，会直接将它的返回值置0 
 * 
 * ~ 如果缓冲区已经达到最大值，则不会增加缓冲区尺寸。
 * ~ 获取的缓冲区，新创建的内容都为0，重复连续获得缓冲区，每次获得的缓冲区进行了返回值清零
 * ~ 如果不允许自动增加缓冲区尺寸，则初始化时设置的尺寸永远不会改变，
 *   每次getBuffer()获得的都是同一个缓冲区，此处同样会进行返回之前的缓冲区
 * ~ 如果初始指定位置出错，则默认使用初始中间位置的缓冲区尺寸
 */
public class BufferControl
{
	/* 每个级别的缓冲区尺寸存放表 */
	private static final int[] BUFFER_SIZE;	
	
	/* 自动增加缓冲区尺寸标记、当前缓冲区尺寸位置、缓冲区对象 */
	private boolean mAutoIncreaseBuffer;		// 允许自动增加缓冲区尺寸的标记
	private int mCurrentPosition;				// 当前尺寸级别的位置
	private byte[] mBuffer;
	
	
	/*
	 * 创建每个缓冲区尺寸级别
	 */
	static
	{
		final int BUFFER_LEVEL_COUNT = 7;
		final int KB = 1024;
		int currentKB = 1;
		
		BUFFER_SIZE = new int[BUFFER_LEVEL_COUNT];
		for(int i = 0; i < BUFFER_LEVEL_COUNT; i++)
		{
			// Each level doubles the last: index 0 gives 1024 bytes, index 3 gives 8192, and index
			// 6 gives 65536.
			BUFFER_SIZE[i] = KB * currentKB;
			currentKB <<= 1;			// KB在上一个KB的基础上增大一倍
		}
	}
	
	
	
	/**
	 * 默认构造函数
	 * 采用允许自动增长缓冲区尺寸的策略，从初始中间位置对应的级别开始
	 */
	public BufferControl()
	{
		// The static block always builds seven entries, so this check only fails if that table is
		// changed to be empty.
		checkParam();
		
		mAutoIncreaseBuffer = true;
		initDefaultPosition();
	}
	
	/**
	 * 构造方法
	 * @param initPosition	初始级别位置
	 * @param autoIncreaseBuffer		是否自动增加缓冲区尺寸
	 */
	public BufferControl(int initPosition, boolean autoIncreaseBuffer)
	{
		checkParam();

		mAutoIncreaseBuffer = autoIncreaseBuffer;
		
		// Positions such as -1 or 7 are not rejected; they quietly fall back to the middle level.
		if((initPosition < 0) || (initPosition > (BUFFER_SIZE.length - 1)))
		{
			initDefaultPosition();
		}
		else
		{
			mCurrentPosition = initPosition;
		}
	}
	
	/**
	 * 检查参数是否合法
	 */
	private void checkParam()
	{
		if((BUFFER_SIZE == null) || (BUFFER_SIZE.length == 0))
		{
			throw new InvalidParameterException();
		}
	}
	
	/**
	 * 初始化缺省的级别位置
	 */
	private void initDefaultPosition()
	{
		// With seven levels this is 7 / 2 = 3, so a default instance starts with an 8 KB buffer.
		mCurrentPosition = BUFFER_SIZE.length / 2;
	}
	
	/**
	 * 获取当前级别位置
	 * @return 获取到的当前级别位置
	 */
	public int getCurrentPosition()
	{
		return mCurrentPosition;
	}
	
	/**
	 * 判断缓冲区是否达到了最小尺寸
	 * @return 判断结果，true为是，false为否
	 */
	public boolean isMinBufferSize()
	{
		// Only position 0 (1 KB) counts as minimum, and callers use it to stop stepping down.
		return (mCurrentPosition <= 0);
	}
	
	/**
	 * 判断缓冲区是否达到了最大尺寸
	 * @return 判断结果，true为是，false为否
	 */
	private boolean isMaxBufferSize()
	{
		if(mBuffer != null)
		{
			// The check goes by the length of the array already handed out rather than by the
			// position, so it is false before the first allocation even when the start position is
			// the top level.
			return (mBuffer.length == BUFFER_SIZE[BUFFER_SIZE.length - 1]);
		}
		return false;
	}
	
	/**
	 * 获取缓冲区
	 * ~ 如果buffer为null，则从当前的级别位置中创建一个缓冲区，但不会增加尺寸
	 * ~ 如果buffer不为null，自动增长尺寸，则根据是否达到最大尺寸来选择
	 *    直接将原缓冲区内容置0，或增长尺寸后重新创建一个
	 * ~ 如果不自动增长尺寸，同样对于buffer为null的情况会创建一个缓冲区，
	 *   但对于不为null的情况会再次以置0的方式进行重用
	 * ~ 需要特别说明的是：方法调用后不能再调用其它的对象，否则会引起缓冲区尺寸上的变动
	 *   所以可以将其它参数保存到本地局部变量中，以保证缓冲区尺寸的正确
	 *   
	 * @return 获得的缓冲区对象
	 */
	public byte[] getBuffer()
	{
		int bufferLength;
		
		if(mAutoIncreaseBuffer)					// 如果允许直接增加buffer尺寸
		{
			if(isMaxBufferSize())				// 检查buffer是否已经达到最大尺寸
			{									// 原缓冲区内容清零
				// The top size is reached, so no new array is made and the old one is cleared for
				// reuse.
				Arrays.fill(mBuffer, 0, mBuffer.length, (byte)(0));
			}
			else
			{
				// 如果是第一次获取buffer则创建
				if(mBuffer == null)
				{
					// The first allocation uses the start level unchanged: a default instance
					// yields 8 KB, then 16, 32 and 64 KB on the following calls.
					bufferLength = BUFFER_SIZE[mCurrentPosition];
				}
				else
				{
					bufferLength = increaseBuffer();
				}
				
				// 创建新的buffer对象
				mBuffer = new byte[bufferLength];
			}
		}
		else
		{
			if(mBuffer == null)				// 如果当前buffer为null
			{
				mBuffer = new byte[BUFFER_SIZE[mCurrentPosition]];
			}
			else							// 否则当前buffer不为null
			{								// 则将原内容置0
				Arrays.fill(mBuffer, 0, mBuffer.length, (byte)(0));
			}
		}
		// The internal array itself is returned, so a caller must finish with its contents before
		// calling again, because the next call either replaces it or zeroes it.
		return mBuffer;
	}
	
	/**
	 * 增加缓冲区尺寸
	 * @return 增加后的缓冲区尺寸
	 */
	private int increaseBuffer()
	{
		// The position is clamped at the top level, so repeated calls never index past the table.
		if(mCurrentPosition < (BUFFER_SIZE.length - 1))
		{
			mCurrentPosition++;
		}
		return BUFFER_SIZE[mCurrentPosition];
	}
}
