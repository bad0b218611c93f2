/*
 * Runs the student-info update on a background thread and reports the outcome on the UI thread.
 * onPreExecute can show a progress dialog. doInBackground sends the first params object through
 * UpdateStudentInfo's communicate and resolveResponse. onPostExecute closes the dialog, stores a
 * matching success response in WelcomeInfo and calls the success or fail hook, which subclasses
 * override.
 */
package com.nd.android.u.cloud.activity.welcome.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.nd.android.u.cloud.activity.welcome.WelcomeInfo;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.interfaces.VerifyObject;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;

public class GetOrUpdateStudentInfo extends AsyncTask<UpdateStudentInfo.UpdateStudentInfoReqParams, Integer, ResolvedBusinessResponse>
{
    private Activity  mActivity;
    private ProgressDialog mPD;
    /**
     * mPD is only created when this flag is set, so each use of mPD is guarded by it.
     */
    private boolean mIsShowDialog = false;
    
    public GetOrUpdateStudentInfo(Activity act,boolean isShowDialog){
        mActivity = act;
        mIsShowDialog = isShowDialog;
    }
    
    @Override
    protected void onPreExecute(){
        if(mIsShowDialog){
            mPD = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.guide_welcome_uploading));
        }
    }

    @Override
    protected ResolvedBusinessResponse doInBackground(UpdateStudentInfo.UpdateStudentInfoReqParams... params)
    {
        UpdateStudentInfo updateStuInfo = new UpdateStudentInfo();
        // Only params[0] is used, and the body slot is null because UpdateStudentInfo builds its
        // POST body from the URL-param map.
        OriginalHttpResponse httpresponse = updateStuInfo.communicate(mActivity, params[0], null);
        return updateStuInfo.resolveResponse(httpresponse);
    }

    @Override
    protected void onPostExecute(ResolvedBusinessResponse result){
        if(mIsShowDialog&&!mActivity.isFinishing()){
            mPD.cancel();
        }
        
        // A success result whose object is not an UpdateStudentInfoSuccessResponse calls neither
        // success() nor fail().
        if(result.getResolvedResult() == ResolvedBusinessResponse.ResponseResolvedResult.S_BUSINESS_SUCCESS){
            VerifyObject businessResponseObj = result.getBusinessResponseObj();
            if(businessResponseObj instanceof UpdateStudentInfo.UpdateStudentInfoSuccessResponse){
                UpdateStudentInfo.UpdateStudentInfoSuccessResponse response = (UpdateStudentInfo.UpdateStudentInfoSuccessResponse)businessResponseObj;
                
                WelcomeInfo.INSTANCE.setResponse(response);
                success();
                
            }
        } else 
        {
            // The failure toast appears only in dialog mode, but fail() runs in both modes.
            if(mIsShowDialog){
                ToastUtils.display(R.string.guide_welcome_update_fail);
            }
            fail();
        }
        super.onPostExecute(result);
    }
    
    public void fail() {
    }
    
    public void success() {
    }
}
