package com.nd.android.u.ims;

/**
 * 全局递增的包序号(wseq)。线程安全；0、1、2 是 MessageACKManager 中心跳、服务器时间、
 * 群登录的保留键，永不返回，溢出后从 3 重新开始。
 */
public class SynWseq {
	private static final int FIRST = 3;
	/**
	 * Holds the last value handed out. Starting at 2 makes the first call return 3, and after
	 * Integer.MAX_VALUE the next call returns 3 again.
	 */
	private static int wseq = FIRST - 1;

	public static synchronized int getWseq() {
		if (wseq == Integer.MAX_VALUE || wseq < FIRST - 1) {
			wseq = FIRST - 1;
		}
		wseq++;
		return wseq;
	}
}
