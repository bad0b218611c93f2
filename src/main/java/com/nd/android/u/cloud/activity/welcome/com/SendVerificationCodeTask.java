/*
 * Sends a bind-phone verification code in the background while a progress dialog is shown.
 * doInBackground takes the phone number from params[0], posts it through SendMessageCode, and
 * reports only whether the HTTP status was 200. onPostExecute then closes the dialog and passes
 * that boolean to the optional listener.
 */
package com.nd.android.u.cloud.activity.welcome.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.serverinterfaces.OriginalHttpResponse;
import com.nd.rj.common.serverinterfaces.ServerInterface;

import org.apache.http.HttpStatus;

public class SendVerificationCodeTask extends AsyncTask<String, Void, Boolean>
{
    private Context mCtx;
    private ProgressDialog mPD;
    private SendVerificationCodeResult mListener;

    public SendVerificationCodeTask(Context ctx,SendVerificationCodeResult result)
    {
        mCtx = ctx;
        mListener=result;
    }

    @Override
    protected void onPreExecute()
    {
        mPD = ProgressDialog
                .show(mCtx, null, mCtx.getString(R.string.nd_send_sccode));
    };

    @Override
    protected Boolean doInBackground(String... params)
    {
        SendMessageCode.SendMessageCodeReqParams reqParams = new SendMessageCode.SendMessageCodeReqParams();
        reqParams.mPhone = params[0];
        // The type is always TYPE_BIND_PHONE, so this task never requests the change-binding type.
        reqParams.mType = SendMessageCode.SendMessageCodeReqParams.TYPE_BIND_PHONE;
        
        ServerInterface request = new SendMessageCode();
        OriginalHttpResponse resp = request.communicate(mCtx, null,
                reqParams);

        // Only the HTTP status is checked; the body is never resolved, so a 200 reply carrying a
        // failure msg still reports true.
        if(resp.getStatusCode()==HttpStatus.SC_OK){
            return true;
        }
        
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        mPD.cancel();
        // With no listener, the result is dropped after the dialog is closed.
        if(mListener!=null){
            mListener.sendResult(result);
        }
    }

    public interface SendVerificationCodeResult
    {
        void sendResult(boolean flag);
    }
}
