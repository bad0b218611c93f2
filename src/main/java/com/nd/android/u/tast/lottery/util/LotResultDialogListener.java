package com.nd.android.u.tast.lottery.util;

/**
 * Callback for the lottery result dialog; 2 is the only value the shown dialog sends, on close.
 */
public interface LotResultDialogListener {
	/**
	 * 弹出窗口返回事件
	 * @param dialogType 点击事件的类型  2:关闭窗口
	 */
	public void onResult(int dialogType);
}
