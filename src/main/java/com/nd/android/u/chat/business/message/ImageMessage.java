/*
 * Holds one embedded image or smiley inside a message: its type code, position, URL, byte length
 * and transfer state. setProgress turns a current and total byte count into a whole-number percent
 * string. It also sets the length from the first total it sees. toString writes the type, position
 * and URL in one starred, colon-separated form.
 */
package com.nd.android.u.chat.business.message;

import com.quasator.gif.GifPlayer;
import com.nd.android.u.utils.CommUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ImageMessage implements Serializable,IState{

	private static final long serialVersionUID = -9142112780539208796L;
	public static final int CUSTOM_TYPE = 0x0100;
	public static final int SMILY_TYPE = 0x0101;
	public static final int DEFAULT_SMILY_TYPE = 0x0102;
	public static final int IMAGE_TYPE = 0x0103;
	private int mType = 0;
	private int mPosition;
	private String mImgurl;
	/**
	 * The pattern "#" prints no fraction digits and uses DecimalFormat's default half-even
	 * rounding, so 33.3 becomes "33".
	 */
	private DecimalFormat mNumFormat = new DecimalFormat("#");
	private boolean mbIsClickToReceive = false;
	private String mProgress = "";
	private long length;
	private String mGenerateId;
	private int mExtraflag;
	
	public long getLength() {  
		return length;  
	} 
	
	public String getLengthStr() {
		// A zero length shows as an empty string instead of a formatted number.
		return (length == 0 ? "" : CommUtil.formatNumber(length, 2));
	}
	
	public void setLength(long length) {
		this.length = length;
	}
	
	public void setType(int type) {
		mType = type;
	}
    
	public String text;
	
	public int getType() {
		return mType;
	}
	
	public GifPlayer gifPlayer;

	public void setPosition(int position) {
		mPosition = position;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setImgurl(String imgurl) {
		mImgurl = imgurl;
	}

	public String getImgurl() {
		return mImgurl;
	}
	
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		// For type 0x0103, position 5 and URL "a.png", the output is "*259:5:a.png", because the
		// type is printed in decimal.
		strbuf.append("*");
		strbuf.append(getType() + ":");
		strbuf.append(getPosition() + ":");
		strbuf.append(getImgurl());
		return strbuf.toString();
	}

	public void setProgress(long current, long total) {
		// The length is set only while it is still 0, so a value given through setLength or the
		// first reported total stays in place.
		if (length == 0) {
			length = total;
		}
		if (total > 0) {
			// For example, current 1 and total 3 give 33.33…, which is formatted as "33%". A total
			// of 0 or less leaves the previous progress text unchanged.
			double s = (float)(100L * current)/total;
			mProgress = mNumFormat.format(s) + "%";
		}
	}
	
	public String getProgress() {
		return mProgress;
	}

	public void setClickToReceive(boolean click) {
		mbIsClickToReceive = click;
	}
	
	public boolean isClickToReceive() {
		return mbIsClickToReceive;
	}

	public void setGenerateId(String generateId) {
		mGenerateId = generateId;
		
	}

	@Override
	public String getGenerateId() {
		return mGenerateId;
	}

	@Override
	public void setExtraflag(int flag) {
		mExtraflag = flag;
	}

	@Override
	public int getExtraflag() {
		return mExtraflag;
	}
}
