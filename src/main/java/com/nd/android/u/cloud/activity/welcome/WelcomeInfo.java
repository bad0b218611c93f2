/*
 * Single shared holder for the guide flow's state: the chosen head Uri and the last uploaded one,
 * the phone-binding flag, the student-info response with its friend data, and the downloaded
 * default picture's flag and path. Getters backed by the response fall back to "", an empty list
 * or 0 when no response is set. clearData resets the head, the upload record and the response, and
 * deletes the picture file.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.android.u.cloud.activity.welcome.com.UpdateStudentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新的引导界面信息类
 * 
 */
public enum WelcomeInfo {

    /**
     * Sole enum constant, so every screen reads and writes the same state.
     */
    INSTANCE;

    private Uri mHeadFaceUri;

    private Uri mLastUploadUri;

    private boolean mIsBindPhone = false;
    
    UpdateStudentInfo.UpdateStudentInfoSuccessResponse mResponse;
    
    /**
     * WelcomeHeadSetActivity.onStart reads mDefaultPicPath only once this is true.
     */
    private boolean mIsDownloadPicComplete = false;
    
    private String mDefaultPicPath;

    public void setIsBindPhone(boolean isBindPhone) {
        mIsBindPhone = isBindPhone;
    }
    
    public boolean getIsBindPhone() {
        return mIsBindPhone;
    }
    
    public void setIsDownloadPicComplete(boolean isDownloadPicComplete) {
        mIsDownloadPicComplete = isDownloadPicComplete;
    }
    
    public boolean getIsDownloadPicComplete() {
        return mIsDownloadPicComplete;
    }
    
    /**
     * Leaves mIsBindPhone and mIsDownloadPicComplete as they are; the path is cleared only when
     * its file existed.
     */
    public void clearData() {
        mHeadFaceUri = null;
        mLastUploadUri = null;
        mResponse = null;
        if (!TextUtils.isEmpty(mDefaultPicPath)) {
            File file = new File(mDefaultPicPath);
            if (file != null && file.exists()) {
                file.delete();
                mDefaultPicPath = null;
            }
        }
    }
    
    public void setDefaultPicPath(String defaultPicPath) {
        mDefaultPicPath = defaultPicPath;
    }
    
    public String getDefaultPicPath() {
        return mDefaultPicPath;
    }
    
    public Uri getHeadUri() {
        return mHeadFaceUri;
    }

    public void setHeadFaceUri(Uri headFaceUri) {
        mHeadFaceUri = headFaceUri;
    }

    public void setLastUploadUri(Uri lastUploadUri) {
        mLastUploadUri = lastUploadUri;
    }

    public Uri getLastUploadUri() {
        return mLastUploadUri;
    }

    public void setResponse(UpdateStudentInfo.UpdateStudentInfoSuccessResponse response) {
        mResponse = response;
    }

    public UpdateStudentInfo.UpdateStudentInfoSuccessResponse getResponse() {
        return mResponse;
    }

    public String getAreaCode() {
        return mResponse != null ? mResponse.mAreaCode : "";
    }

    public String getHighSchoolCode() {
        return mResponse != null ? mResponse.mHighSchoolCode : "";
    }

    public List<FriendInfo> getData() {
        // Without a response, each call returns a fresh empty list, so items added to it are not
        // kept.
        return mResponse != null ? mResponse.mData : new ArrayList<FriendInfo>();
    }

    public int getClassmateNum() {
        return mResponse != null ?  mResponse.mClassmateNum : 0;
    }

    public int getTownsmennum() {
        return mResponse != null ?  mResponse.mTownsmennum : 0;
    }
}
