/*
 * Adds a freehand drawing mode to the two-mode writing screen: the inherited switchover field
 * picks the mode (0 = drawing here, 1 = handwritten text in the superclass), and this class shows
 * its drawing toolbar only in mode 0. Colour buttons, the palette dialog and the eraser change the
 * HandWritingView pen and the selection fields, and resetSelectColor repaints the buttons from
 * those fields. A gallery pick returns through onActivityResult, is loaded as a thumbnail and
 * passed to both the superclass and the drawing view as background. Sending saves the drawing to a
 * file and returns its Uri to the caller as an ACTION_SEND result.
 */
package com.nd.android.u.chat.ui.chat_relative_handwrite;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.common.CommonUtils;
import com.quasator.gif.BitmapToolkit;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.chatUtils.ChatViewUtil;
import com.nd.android.u.chat.ui.dialog.ColorDialog;
import com.nd.android.u.chat.ui.widge.HandWritingView;
import com.nd.android.u.chat.ui.widge.UniversalColorView;
import com.nd.android.u.utils.SdCardUtils;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 手写板
 */
public class ScrawlActivity extends WriteActivity
{

    // region 属性

    protected int selectColor;

    // 画笔选中颜色
    protected int penColorSelectid = 0;

    /**
     * Drawing surface; pen colour, eraser mode, background, clearing and saving all go through it.
     */
    protected HandWritingView handView;

    protected Dialog colorDialog;

    protected Uri mImageUri;

    protected File mFile;

    /**
     * Together with isPenColor and penColorSelectid this decides which button resetSelectColor
     * highlights; every assignment in this class keeps the two flags opposite.
     */
    protected boolean isEraser = false;

    protected boolean isPenColor = true;

    protected LinearLayout scrawlLayout;

    protected ImageView handBgImg;

    protected Button redBtn;

    protected Button yellowBtn;

    protected Button greenBtn;

    protected Button blueBtn;

    protected Button blackBtn;

    protected Button colorBtn;

    protected Button eraserBtn;

    protected Button backgroupBtn;

    protected SeekBar penSizeBar;

    protected Bitmap choosebitmap;

    /**
     * Size limit handed to BitmapToolkit.createThumbnailBitmap when loading a background picture.
     */
    protected static final int MAX_BITMAP_SIZE = 596;

    /**
     * Dispatches on view id. Each colour branch first calls resetEraserModule, so tapping a colour
     * also leaves eraser mode; penColorSelectid 0 to 4 stands for red, yellow, green, blue and
     * black, and 5 for a palette colour.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // 选中按钮红色
            if (v.getId() == R.id.scrawl_bt_red) {
                resetEraserModule();
                selectColor = Color.RED;
                handView.setCurrentColor(selectColor);
                penColorSelectid = 0;
                isPenColor = true;
                resetSelectColor();
            }
            else if (v.getId() == R.id.scrawl_bt_yellow) {
                resetEraserModule();
                // 选中按钮黄色
                selectColor = Color.rgb(240, 133, 25);
                // The yellow button uses the custom rgb(240, 133, 25) shade rather than
                // Color.YELLOW.
                handView.setCurrentColor(selectColor);
                penColorSelectid = 1;
                isPenColor = true;
                resetSelectColor();
            }
            else if (v.getId() == R.id.scrawl_bt_green) {
                // 选中按钮绿色
                resetEraserModule();
                selectColor = Color.GREEN;
                handView.setCurrentColor(selectColor);
                penColorSelectid = 2;
                isPenColor = true;
                resetSelectColor();
            }
            else if (v.getId() == R.id.scrawl_bt_blue) {
                // 选中按钮蓝色
                resetEraserModule();
                selectColor = Color.BLUE;
                handView.setCurrentColor(selectColor);
                penColorSelectid = 3;
                isPenColor = true;
                resetSelectColor();
            }
            else if (v.getId() == R.id.scrawl_bt_black) {
                // 选中按钮黑色
                resetEraserModule();
                selectColor = Color.BLACK;
                handView.setCurrentColor(selectColor);
                penColorSelectid = 4;
                isPenColor = true;
                resetSelectColor();
            }
            else if (v.getId() == R.id.scrawl_bt_color) {
                // 选中按钮调色盘
                showColorDialog();
            }
            else if (v.getId() == R.id.scrawl_bt_eraser) {
                // 选中橡皮
                if (handView.getEraserModule() == 0) {
                    // 改为橡皮
                    isPenColor = false;
                    isEraser = true;
                    // Mode 1 is the eraser and gets colour 0; switching back to mode 0 passes
                    // selectColor so the earlier pen colour returns.
                    handView.setEraserModule(1, 0);
                    handView.invalidate();
                }
                else {
                    isPenColor = true;
                    isEraser = false;
                    // 改为画笔
                    handView.setEraserModule(0, selectColor);
                    handView.invalidate();
                }
                // Runs after either branch so the eraser highlight follows the toggle.
                resetSelectColor();
            }
            else if (v.getId() == R.id.scrawl_bt_backgroup) {
                // The chosen picture comes back through onActivityResult.
                ChatViewUtil.openPhotoLibrary(ScrawlActivity.this);
            }
        }
    };

    // endregion

    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        // The layout is only built when the superclass setup succeeds, yet true is returned either
        // way.
        boolean flag = super._onCreate(savedInstanceState);

        if (flag) {

            // The content view must be set before initCompentent, because it looks the views up
            // with findViewById, and initEvent must follow it since it attaches listeners to those
            // views.
            setContentView(R.layout.scrawl1);
            initCompentent();

            initEvent();

            Bundle bundle = getIntent().getExtras();

            // An optional "switchover" extra picks the starting mode; without it the inherited
            // default of 1 (text mode) stays.
            if (bundle != null && bundle.containsKey("switchover")) {
                switchover = bundle.getInt("switchover");
                switchover();
            }

        }
        return true;
    }

    @Override
    protected void initCompentent()
    {
        // The superclass binds the shared views, including sendBtn, which is disabled below, so it
        // must run first.
        super.initCompentent();
        scrawlLayout = (LinearLayout) findViewById(R.id.scrawl_layout);
        redBtn = (Button) findViewById(R.id.scrawl_bt_red);
        yellowBtn = (Button) findViewById(R.id.scrawl_bt_yellow);
        greenBtn = (Button) findViewById(R.id.scrawl_bt_green);
        blueBtn = (Button) findViewById(R.id.scrawl_bt_blue);
        blackBtn = (Button) findViewById(R.id.scrawl_bt_black);
        colorBtn = (Button) findViewById(R.id.scrawl_bt_color);
        eraserBtn = (Button) findViewById(R.id.scrawl_bt_eraser);
        backgroupBtn = (Button) findViewById(R.id.scrawl_bt_backgroup);
        penSizeBar = (SeekBar) findViewById(R.id.scrawl_seekbar_size);
        handView = (HandWritingView) findViewById(R.id.scrawl_handwriteview);
        handBgImg = (ImageView) findViewById(R.id.scrawl_bg_img);
        // Only moves the bar; handView's pen size changes solely in onStopTrackingTouch, so this
        // value is not pushed to the view here.
        penSizeBar.setProgress(12);
        // handView signals through sendHandler; a message with what == 10 enables the send and
        // collect buttons.
        handView.setHandler(sendHandler);
        sendBtn.setEnabled(false);
    }

    /**
     * First sets all seven buttons to their normal look, then highlights one: in pen mode the
     * button for penColorSelectid, otherwise the eraser. For example, after a palette pick
     * penColorSelectid is 5, so only colorBtn is shown selected.
     */
    protected void resetSelectColor()
    {
        redBtn.setBackgroundResource(R.drawable.bt_color_red_normal);
        yellowBtn.setBackgroundResource(R.drawable.bt_color_yellow_normal);
        greenBtn.setBackgroundResource(R.drawable.bt_color_green_normal);
        blueBtn.setBackgroundResource(R.drawable.bt_color_blue_normal);
        blackBtn.setBackgroundResource(R.drawable.bt_color_black_normal);
        colorBtn.setBackgroundResource(R.drawable.bt_color_default_normal);
        eraserBtn.setBackgroundResource(R.drawable.bt_eraser_normal);
        if (isPenColor) {
            // 画笔
            switch (penColorSelectid) {
                case 0:
                    redBtn.setBackgroundResource(R.drawable.bt_color_red_over);
                    break;
                case 1:
                    yellowBtn.setBackgroundResource(R.drawable.bt_color_yellow_over);
                    break;
                case 2:
                    greenBtn.setBackgroundResource(R.drawable.bt_color_green_over);
                    break;
                case 3:
                    blueBtn.setBackgroundResource(R.drawable.bt_color_blue_over);
                    break;
                case 4:
                    blackBtn.setBackgroundResource(R.drawable.bt_color_black_over);
                    break;
                case 5:
                    colorBtn.setBackgroundResource(R.drawable.bt_color_default_over);
                    break;
            }
        }
        else if (isEraser) {
            // 橡皮
            eraserBtn.setBackgroundResource(R.drawable.bt_eraser_over);
        }
        else {
            // 未选中橡皮
            eraserBtn.setBackgroundResource(R.drawable.bt_eraser_normal);
        }
    }

    /**
     * Only acts in eraser mode, switching back to the pen with selectColor; it does not repaint
     * the buttons, so callers run resetSelectColor afterwards.
     */
    public void resetEraserModule()
    {
        if (isEraser) {
            isPenColor = true;
            isEraser = false;
            handView.setEraserModule(0, selectColor);
            handView.invalidate();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 3 with RESULT_OK is treated as a gallery pick whose Uri is in
        // data.getData().
        super.onActivityResult(requestCode, resultCode, data);

        // 照片选择库选择
        if (requestCode == 3 && resultCode == RESULT_OK) {
            mImageUri = data.getData();
            // getPic fills choosebitmap, which stays null when the thumbnail cannot be made;
            // setBackImage skips the drawing view in that case.
            getPic(mImageUri);
            setBackImage(choosebitmap);
        }

    }

    @Override
    protected void setBackImage(Bitmap bitmap)
    {
        // The superclass uses the bitmap only in mode 1 and this override only in mode 0, so the
        // image goes to the view of the current mode.
        super.setBackImage(bitmap);
        if (switchover == 0 && bitmap != null) {
            handView.setBgBitmap(bitmap);
            handView.postInvalidate();
        }
        CommonUtils.recycleBitmap(bitmap);
    }

    /**
     * A new dialog is built on each call and opened with the view's current colour. Picking a
     * colour acts like a colour button with id 5 and closes the dialog; the field keeps the latest
     * dialog so onDestroy can dismiss it.
     */
    private void showColorDialog()
    {
        UniversalColorView.OnColorChangedListener colorListener = new UniversalColorView.OnColorChangedListener()
        {

            public void colorChanged(Object object, int color_type, int color)
            {
                resetEraserModule();
                // 调色盘
                selectColor = color;
                handView.setCurrentColor(selectColor);
                penColorSelectid = 5;
                isPenColor = true;
                resetSelectColor();
                if(colorDialog.isShowing()){
                    colorDialog.dismiss();
                }
            }
        };
        colorDialog = new ColorDialog(this, colorListener, handView.getCurrentColor()).create();
        colorDialog.show();
    }

    /**
     * After the superclass sets the title, labels and text layout, mode 0 shows the drawing
     * toolbar and enables send only if the view reports drawn content through isDrawFlag.
     */
    protected void switchover()
    {

        super.switchover();
        if (switchover == 0) {
            scrawlLayout.setVisibility(View.VISIBLE);
            if (handView.isDrawFlag()) {
                sendBtn.setEnabled( true );
            }
            else {
                sendBtn.setEnabled( false );
            }
        }
        else {
            scrawlLayout.setVisibility(View.GONE);
        }
    }

    protected void initEvent()
    {

        super.initEvent();
        // scrawlLayout's id matches no branch of onClickListener, so clicks on it fall through
        // with no effect.
        scrawlLayout.setOnClickListener( onClickListener );
        redBtn.setOnClickListener( onClickListener );
        yellowBtn.setOnClickListener( onClickListener );
        greenBtn.setOnClickListener( onClickListener );
        blueBtn.setOnClickListener( onClickListener );
        blackBtn.setOnClickListener( onClickListener );
        colorBtn.setOnClickListener( onClickListener );
        eraserBtn.setOnClickListener( onClickListener );
        backgroupBtn.setOnClickListener( onClickListener );
        penSizeBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
        {

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The size is applied only when the finger is lifted, with no offset, unlike the
                // +20 the text mode adds in setPenSize.
                handView.setCurrentSize( Integer.valueOf( penSizeBar.getProgress() ) );
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
        } );
    }

    // 图片获取
    private Cursor cursor;

    /**
     * A content Uri is resolved to a path through the MediaStore DATA column; any other scheme
     * uses the Uri path directly. The thumbnail is built from the Uri in both cases, so a missing
     * path alone does not stop the picture from loading.
     */
    private void getPic(Uri uri)
    {
        mFile = null;
        mImageUri = uri;

        if (uri.getScheme().equals("content"))
        {
            String path = getRealPathFromURI(mImageUri);
            if (path != null) {
                mFile = new File(path);
            }
        }
        else { // file://

            mFile = new File(mImageUri.getPath());

        }

        choosebitmap = BitmapToolkit.createThumbnailBitmap(this, mImageUri, MAX_BITMAP_SIZE);

        // Reported only when neither a file path nor a thumbnail could be obtained.
        if (null == mFile && null == choosebitmap)
        {
            ToastUtils.display( this, R.string.get_pic_fail );
        }
    }

    /**
     * The cursor is stored in the field rather than closed here; onDestroy closes the one last
     * stored.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        cursor = getContentResolver().query( contentUri, proj, null, null, null );
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex( MediaStore.Images.Media.DATA );
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        // Returns the DATA column of the first row; a missing column or empty result gives null.
        return cursor.getString( column_index );
    }

    /**
     * The superclass clears the text in mode 1 and this override clears the drawing in mode 0;
     * both disable send until new content arrives.
     */
    @Override
    protected void clearBtnHandle()
    {
        super.clearBtnHandle();
        try {
            if (switchover == 0) {
                handView.clearBitamp();
                sendBtn.setEnabled( false );
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void sendBtnHandle()
    {
        // The SD card check comes before the super call, so it also blocks sending in text mode.
        if (!SdCardUtils.isSdCardExist()) {
            ToastUtils.display(this, R.string.no_sdcard_for_send_fail);
            return;
        }

        // In mode 1 the superclass writes the file and finishes the activity, and the mode 0 block
        // below is skipped.
        super.sendBtnHandle();
        if (switchover == 0) {
            try {
                File file = null;
                try {
                    // On IOException the file stays null, so the activity stays open and no result
                    // is set.
                    file = handView.saveBitmapToFile();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                if (file != null) {
                    Uri uri = Uri.fromFile( file );
                    Intent data = new Intent( Intent.ACTION_SEND, uri );
                    setResult( RESULT_OK, data );
                    finish();
                }
            }
            catch (RuntimeException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases what this class holds: the last cursor, the palette dialog, the background
        // thumbnail and the drawing view's own resources.
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
        CommonUtils.recycleBitmap(choosebitmap);
        handView.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so the mode layout and button highlight are re-synced whenever the
        // screen becomes visible.
        initComponentValue();
    }

    @Override
    protected void initComponentValue()
    {
        // The superclass applies the current mode and shows the right header button before the
        // colour buttons are repainted.
        super.initComponentValue();

        resetSelectColor();

    }

}
