/*
 * Guide-flow screen where the user picks or shoots a head picture, which is kept in the shared
 * WelcomeInfo state and uploaded before moving on to WelcomeFriendActivity. The two picture
 * buttons open PortraitModify menus. Their results (request codes 1–4) come back through
 * onActivityResult to PortraitModify, which calls succeedChanging with the cropped file, and a
 * copy of that file becomes the head shown on screen. The next-step handler, rightBtnHandle,
 * either goes straight on or starts UploadHeadBitmap. On success that task records the uploaded
 * Uri so the same head is not sent twice. When the friend step returns RESULT_OK, this screen
 * passes RESULT_OK back and finishes.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.helper.BitmapToolkit;
import com.nd.android.u.cloud.helper.Utils;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.cropimage.bussiness.PortraitModify;

import java.io.File;

/**
 * 引导界面个人信息框架
 */
public class WelcomeHeadSetActivity extends HeaderActivity implements PortraitModify.OnActivityListener {

    public static final String PARAMS_TYPE = "type";

    public static final String PARAMS_COOKIE = "cookie";

    public static final String PIC_TYPE = "Android_large";

    public static final String COOKIE_TYPE = "OAPSID=";

    /**
     * Request code for WelcomeFriendActivity; onActivityResult matches it to close this screen
     * once that step returns RESULT_OK.
     */
    private static final int WELCOME_FRIEND_REQUEST_CODE = 601;

    /**
     * Created in initComponent with this activity as both host and listener; it runs the pick and
     * crop flow and reports the result through succeedChanging.
     */
    private PortraitModify mModifier;

    private ImageView mHeadImageView;

    private Uri cropUri;

    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_head_set);

        // initComponent must run before initEvent and onStart: it creates mModifier, which the
        // click listener uses, and finds mHeadImageView, which setHeadImage uses.
        initComponent();
        initComponentValue();
        initEvent();
    }

    /* (non-Javadoc)
     * @see com.nd.android.u.chat.ui.HeaderActivity#initComponent()
     */
    @Override
    protected void initComponent() {
        super.initComponent();
        mModifier = new PortraitModify(this, this, photoUri, cropUri);

        mHeadImageView = (ImageView) this.findViewById(R.id.guide_head);
        rightBtn.setVisibility(View.VISIBLE);
        Resources res = getResources();
        rightBtn.setText(res.getString(R.string.guide_welcome_next_step));

        titleText.setText(res.getString(R.string.guide_welcome_header1));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible again, for example back from the friend step
        // or the crop screens, so the head and background are redrawn from WelcomeInfo rather than
        // from this activity's own fields.
        WelcomeInfo info = WelcomeInfo.INSTANCE;
        Uri headUri = info.getHeadUri();
        if (headUri != null) {
            setHeadImage(headUri);
        }

        // The background is set only after the download flag is raised; createFromPath gives null
        // if the file can't be decoded, which clears the background.
        if (info.getIsDownloadPicComplete()) {
            String defaultPicPath = info.getDefaultPicPath();
            Drawable drawable = BitmapDrawable.createFromPath(defaultPicPath);
            LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll_default_pic);
            // View.setBackground exists only from API 16, so older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                layout.setBackgroundDrawable(drawable);
            } else {
                layout.setBackground(drawable);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.nd.android.u.chat.ui.HeaderActivity#rightBtnHandle()
     */
    @Override
    protected void rightBtnHandle() {
        // Decides between uploading and moving on. Example: on the first press with no head
        // picked, lastUploadUri is null, so the task runs with headUri null; it skips the image
        // and only updates the user info and the score. Example: head A was uploaded and then B
        // was picked; A differs from B, so B is uploaded.
        WelcomeInfo info = WelcomeInfo.INSTANCE;

        Uri headUri = info.getHeadUri();
        Uri lastUploadUri = info.getLastUploadUri();

        if (lastUploadUri == null) {
            UploadHeadBitmap upload = new UploadHeadBitmap();
            upload.execute(headUri);
        }
        else if (headUri == null) {
            goNextActivity();
        }
        else {
            // Uri.compareTo compares the string forms, so 0 means this same file was already
            // uploaded.
            if (lastUploadUri.compareTo(headUri) == 0) {
                goNextActivity();
            }
            else {
                UploadHeadBitmap upload = new UploadHeadBitmap();
                upload.execute(headUri);
            }
        }
    }

    /**
     * Opened for a result so that the friend step's RESULT_OK reaches onActivityResult.
     */
    public void goNextActivity() {
        Intent intent = new Intent(WelcomeHeadSetActivity.this, WelcomeFriendActivity.class);
        startActivityForResult(intent, WELCOME_FRIEND_REQUEST_CODE);
    }

    /**
     * A file Uri (the head kept by succeedChanging) gives its own path, a content Uri its MediaStore
     * DATA column.
     */
    private String getHeadFilePath(Uri headUri) {
        return CommUtil.getImgLocalPathByUri(this, headUri);
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
        super.initEvent();

        // Both picture buttons share one listener, which dispatches by view id.
        this.findViewById(R.id.guide_local_image).setOnClickListener(myOnClickListener);
        this.findViewById(R.id.guide_take_image).setOnClickListener(myOnClickListener);
    }

    /**
     * 自定义点击监听
     */
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.guide_local_image:
                    mModifier.openPhotoLibraryMenu();
                    break;
                case R.id.guide_take_image:
                    mModifier.openImageCaptureMenu();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // request codes used by PortraitModify
            case 1:
            case 2:
            case 3:
            case 4:
                // Only successful results go to PortraitModify; a cancel returns at once, so
                // super.onActivityResult is not called for codes 1–4 when the result is not OK.
                if (resultCode == RESULT_OK) {
                    mModifier.myOnActivityResult(requestCode,
                                                 resultCode,
                                                 data);
                }
                else {
                    return;
                }
                break;
            case WELCOME_FRIEND_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The friend step completed: pass RESULT_OK on to this screen's caller and
                    // close.
                    setResult(RESULT_OK);
                    Log.d("test", "welcomeheadset finish");
                    finish();
                }
                break;
            default:
                break;
        }

        // Reached in every other case, including codes 1–4 with RESULT_OK.
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
    }

    @Override
    public void succeedChanging(String myUriStr, String myShowUriStr) {
        // the crop is PortraitModify's temporary file, deleted once this returns: the head goes on in a
        // file of its own in the cache folder, under the crop's own name, so that each pick is new
        File crop = new File(Uri.parse(myUriStr).getPath());
        File head = new File(getCacheDir(), crop.getName());
        BitmapToolkit.CopyFile(crop, head);
        Uri headUri = Uri.fromFile(head);
        WelcomeInfo info = WelcomeInfo.INSTANCE;
        // Recording the copy in WelcomeInfo lets onStart redraw it and lets rightBtnHandle compare
        // it with the last upload.
        info.setHeadFaceUri(headUri);

        setHeadImage(headUri);
    }

    /**
     * Shows the head as the view's background; if the Uri yields no path, the view is left as it
     * was.
     */
    private void setHeadImage(Uri headUri) {
        String filePath = getHeadFilePath(headUri);
        if (!TextUtils.isEmpty(filePath)) {
            Drawable drawable = BitmapDrawable.createFromPath(filePath);
            // The foreground image is blanked so only the background picture shows: an empty
            // BitmapDrawable before API 16, alpha 0 from 16 on, since setImageAlpha is not
            // available earlier.
            if (Build.VERSION.SDK_INT < 16) {
                mHeadImageView.setBackgroundDrawable(drawable);
                mHeadImageView.setImageDrawable(new BitmapDrawable());
            }
            else {
                mHeadImageView.setBackground(drawable);
                mHeadImageView.setImageAlpha(0);
            }

        }
    }

    /**
     * Sets the current user's sysavatar to 0 and hands the user, in BaseCommonStruct.obj1, to the
     * contact module's update-in-database call; it runs on the upload task's background thread.
     */
    private void updateHeadInfo() {
        BindUser currentUser = ApplicationVariable.INSTANCE.getCurrentUser();
        currentUser.setSysavatar(0);

        BaseCommonStruct commonStruct = new BaseCommonStruct();
        commonStruct.obj1 = currentUser;

        CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID,
                                                          CIConst.CONTACT_UPDATE_USERINFO_IN_DATABASE_10010,
                                                          commonStruct);
    }

    /**
     * Uploads the head off the UI thread behind a modal progress dialog; it reads the head from
     * WelcomeInfo when it runs, not from the Uri passed to execute.
     */
    class UploadHeadBitmap extends AsyncTask<Uri, Integer, Boolean> {

        private ProgressDialog mPD;

        @Override
        protected void onPreExecute() {
            Activity activity = WelcomeHeadSetActivity.this;
            int textID = R.string.guide_welcome_uploading_headface;
            // The dialog text depends on whether there is a head to upload; with none, only the
            // initial setup runs.
            if (WelcomeInfo.INSTANCE.getHeadUri() == null) {
                textID = R.string.guide_welcome_initial;
            }
            String tip = activity.getString(textID);
            mPD = ProgressDialog.show(activity,
                                      null,
                                      tip);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Boolean doInBackground(Uri... params) {
            boolean result = true;
            // With no head, result stays true and only the user info update and the score request
            // run.
            if (WelcomeInfo.INSTANCE.getHeadUri() != null) {
                String filePath = getHeadFilePath(WelcomeInfo.INSTANCE.getHeadUri());
                // The file is decoded to a full-size Bitmap and sent with the session id and uid;
                // the upload's boolean result decides everything that follows.
                result = HeadImageLoader.sendFaceImageUpload(ApplicationVariable.INSTANCE.getSid(),
                                                             ApplicationVariable.INSTANCE.getOapUid(),
                                                             BitmapFactory.decodeFile(filePath),
                                                             0);
            }
            if (result) {
                updateHeadInfo();
                // Failures of the score request are only logged and do not change the result.
                try {
                    AjaxCom ajaxCom = new AjaxCom();
                    ajaxCom.getInitwizardScore();
                }
                catch (HttpAuthException e) {
                    e.printStackTrace();
                }
                catch (ResponseException e) {
                    e.printStackTrace();
                }
                catch (HttpServerException e) {
                    e.printStackTrace();
                }
                catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed first so that neither branch leaves the dialog showing.
            mPD.cancel();

            WelcomeInfo info = WelcomeInfo.INSTANCE;
            if (result) {
                long oapUid = ApplicationVariable.INSTANCE.getOapUid();
                // The guide flag for this uid is set only after a successful run.
                Utils.setGuideFlag(WelcomeHeadSetActivity.this,
                                   true,
                                   oapUid);

                goNextActivity();

                // Recorded after the next screen is started; if no head was picked this stores
                // null, so the next press runs the task again.
                info.setLastUploadUri(info.getHeadUri());
            }
            else {
                // On failure lastUploadUri is untouched and the user stays here, so pressing next
                // again retries the upload.
                ToastUtils.display(R.string.guide_welcome_uploading_headface_fail);
            }
        }

    }
}
