/*
 * Plain holder built with a command number and the frame bytes; the wseq, generateId and priority
 * are filled in afterwards through setters, and SendMessagePool orders queued frames by the
 * priority value.
 */
package com.nd.android.u.ims.bean;

/**
 * 待发送的一帧：命令号和整帧字节(28字节包头 + 包体)，以及确认用的 wseq、本地消息的 generateId
 * 和在发送池中的优先级。
 */
public class IMSPFrame {
	/**
	 * A larger value leaves SendMessagePool sooner, because a frame is inserted ahead of every
	 * queued frame with a smaller value.
	 */
	public static final int LOW_PRIORITY = 0;
	public static final int MID_PRIORITY = 1;
	public static final int UPM_PRIORITY = 2;
	public static final int HIG_PRIORITY = 3;

	private int cmd;
	private byte[] body;
	private int wseq;
	private String generateId;
	/**
	 * Stays LOW_PRIORITY unless one of the setters raises it, and no setter lowers it back.
	 */
	private int priority = LOW_PRIORITY;

	public IMSPFrame(int cmd, byte[] body) {
		this.cmd = cmd;
		this.body = body;
	}

	public int getCmd() {
		return cmd;
	}

	public byte[] getBody() {
		return body;
	}

	public int getWseq() {
		return wseq;
	}

	public void setWseq(int wseq) {
		this.wseq = wseq;
	}

	public String getGenerateId() {
		return generateId;
	}

	public void setGenerateId(String generateId) {
		this.generateId = generateId;
	}

	public int getPriority() {
		return priority;
	}

	public void setHigPriority() {
		priority = HIG_PRIORITY;
	}

	public void setUpmPriority() {
		priority = UPM_PRIORITY;
	}

	public void setMidPriority() {
		priority = MID_PRIORITY;
	}
}
