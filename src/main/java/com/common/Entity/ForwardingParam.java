/*
 * Carries the id, session type and generateId of a message to be forwarded, packed into a Parcel
 * so it can pass between Android components.
 */
package com.common.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardingParam implements Parcelable
{
    /**
     * 要转发的消息ID
     */
    public long mId;
    
    /**
     * 要转发的会话类型
     */
    public int mMsgType;

    /**
     * 要转发的消息generateId
     */
    public String mGenerateId;
    
    public ForwardingParam()
    {
    }

    /**
     * Reads long, string, int in the exact order writeToParcel writes them; changing one order
     * without the other shifts values into the wrong fields.
     */
    private ForwardingParam(Parcel parcel)
    {
        mId = parcel.readLong();
        mGenerateId = parcel.readString();
        mMsgType = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(mId);
        dest.writeString(mGenerateId);
        dest.writeInt(mMsgType);
    }
    
    public static final Parcelable.Creator<ForwardingParam> CREATOR = new Parcelable.Creator<ForwardingParam>() {
        public ForwardingParam createFromParcel(Parcel in) {
            return new ForwardingParam(in);
        }

        public ForwardingParam[] newArray(int size) {
            return new ForwardingParam[size];
        }

    };

}
