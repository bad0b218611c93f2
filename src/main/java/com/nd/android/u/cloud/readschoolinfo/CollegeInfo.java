/*
 * Parcelable value object for a college's unit code and name, with a check that both fields are
 * filled.
 */
package com.nd.android.u.cloud.readschoolinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 学校信息
 */
public class CollegeInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which must read the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<CollegeInfo> CREATOR = new Parcelable.Creator<CollegeInfo>() {

        @Override
        public CollegeInfo createFromParcel(Parcel source) {
            return new CollegeInfo(source);
        }

        @Override
        public CollegeInfo[] newArray(int size) {
            return new CollegeInfo[size];
        }
    };
    private String mUnitCode;//学校编号
    private String mUnitName;//学校名称

    public CollegeInfo() {
        super();
    }

    /**
     * Reads the two-element array from writeToParcel: index 0 is the code and index 1 is the name.
     * Changing the order on only one side would swap the two fields after unparcelling.
     */
    public CollegeInfo(Parcel source) {
        String strArray[] = new String[2];
        source.readStringArray(strArray);
        mUnitCode = strArray[0];
        mUnitName = strArray[1];
    }

    /**
     * The code comes first and the name second, the reverse of HighSchoolInfo's two-argument
     * constructor.
     */
    public CollegeInfo(String unitCode, String unitName) {
        super();
        this.mUnitCode = unitCode;
        this.mUnitName = unitName;
    }

    public String getUnitCode() {
        return mUnitCode;
    }

    public void setUnitCode(String UnitCode) {
        this.mUnitCode = UnitCode;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public void setUnitName(String unitName) {
        this.mUnitName = unitName;
    }

    /**
     * Returns false when either field is null or empty. The lookup helpers return a no-argument
     * instance on a miss, and that instance fails this check.
     */
    public boolean isObjectValid() {
        if (TextUtils.isEmpty(mUnitCode) || TextUtils.isEmpty(mUnitName))
            return false;
        return true;
    }

    public String toString() {
        return "name:" + mUnitName + ",code:" + mUnitCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{mUnitCode, mUnitName});
    }

}
