/*
 * Base activity of a two-mode writing screen whose switchover field picks text mode (1) or the
 * mode a subclass adds (0). In text mode a HandTextView holds the entered characters and an
 * OverlayInputView takes input for it. The right header button flips the field, and switchover()
 * updates the layout, title and button labels. The shared bottom bar forwards clear and send to
 * clearBtnHandle and sendBtnHandle, which act only in mode 1 so subclasses can override them for
 * mode 0. Views report new content through sendHandler, and sending saves a JPEG and returns its
 * Uri as the activity result.
 */
package com.nd.android.u.chat.ui.chat_relative_handwrite;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.common.CommonUtils;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.chatUtils.ChatViewUtil;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteActivity  extends HeaderActivity
{

	protected LinearLayout writeLayout;
	
	protected LinearLayout deleteLayout;

	protected HandTextView handTextView ;
	
	protected OverlayInputView overlayInputView ;
	
	protected ImageView deleteBtn;
	
	protected ImageView skipBtn;
	
	protected ImageView enterBtn;
	
	protected Button clearBtn;

	protected Button sendBtn;
	
	protected Button collectBtn;

	protected LinearLayout clearLayout;

	protected LinearLayout enterLayout;
	
	protected Button backgroupWriteBtn;

	protected SeekBar skbPaintSize;
	
	protected LinearLayout sendLayout;

	protected LinearLayout collectLayout;

	protected int sizeSelectid;

	protected int colorSelectid;

	/**
	 * 1 selects text mode and 0 the other mode; any value other than 0 is treated as text mode by
	 * rightBtnHandle's toggle.
	 */
	protected int switchover = 1;

	protected AlertDialog writeColorDialog;

	protected SpannableString ss;

	protected SpannableString oldss;

	protected int imgIndex;

	/**
	 * Message what == 10 enables both send and collect; other message codes are ignored.
	 */
	protected Handler sendHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 10){
				sendBtn.setEnabled(true);
				collectBtn.setEnabled(true);
			}
		}
	};

	/**
	 * A new HandText is made on each tap; type 1 comes from the skip button and type 2 from the
	 * enter button. When addText refuses it, a size-limit toast is shown.
	 */
	protected View.OnClickListener scrawlOnClick = new View.OnClickListener()
	{
		protected HandText handText;
		public void onClick( View v )
		{
			if (v.getId() == R.id.write_layout_delete || v.getId() == R.id.write_bt_delete) {
				handTextView.removeCaretText();
			}else if(v.getId() == R.id.write_bt_back){
				ChatViewUtil.openPhotoLibrary(WriteActivity.this);
			}else if(v.getId() == R.id.write_layout_skip || v.getId() == R.id.write_bt_skip){

				handText = new HandText();
				handText.type = 1;
				 if( !handTextView.addText( handText ) ) {
					 ToastUtils.display(WriteActivity.this, R.string.biger_than_file_size);
				 }

			}else if(v.getId() == R.id.write_layout_enter || v.getId() == R.id.write_bt_enter){

				handText = new HandText();
				handText.type = 2;
				if( !handTextView.addText( handText ) ) {
					ToastUtils.display(WriteActivity.this, R.string.biger_than_file_size);
				}

			}else if((v.getId() == R.id.scrawl_layout_clear) || (v.getId() == R.id.scrawl_bt_clear) ){
				clearBtnHandle();
			}
			else if((v.getId() == R.id.scrawl_layout_send) || (v.getId() == R.id.scrawl_bt_send) ){
				sendBtnHandle();
			}
			else if((v.getId() == R.id.scrawl_layout_collect) || (v.getId() == R.id.scrawl_bt_collect) ){
			}
		}
	};

	protected void initCompentent()
	{
		// Calls the header activity's initComponent before binding this screen's views.
		super.initComponent();

		writeLayout = (LinearLayout) findViewById(R.id.write_layout);
		deleteLayout = (LinearLayout) findViewById(R.id.write_layout_delete);
		enterLayout = (LinearLayout) findViewById(R.id.write_layout_enter);
		backgroupWriteBtn = (Button) findViewById(R.id.write_bt_back);
		skbPaintSize = (SeekBar) findViewById(R.id.write_seekbar_size);
		deleteBtn = (ImageView) findViewById(R.id.write_bt_delete);
		skipBtn = (ImageView) findViewById(R.id.write_bt_skip);
		enterBtn = (ImageView) findViewById(R.id.write_bt_enter);
		
		clearBtn = (Button) findViewById(R.id.scrawl_bt_clear);
		sendBtn = (Button) findViewById(R.id.scrawl_bt_send);
		collectBtn = (Button) findViewById(R.id.scrawl_bt_collect);
		clearLayout = (LinearLayout) findViewById(R.id.scrawl_layout_clear);
		sendLayout = (LinearLayout) findViewById(R.id.scrawl_layout_send);
		collectLayout = (LinearLayout) findViewById(R.id.scrawl_layout_collect);
		handTextView = (HandTextView) findViewById(R.id.write_handwriteview);
		overlayInputView = (OverlayInputView)findViewById(R.id.write_overlayinputview);
		// Links the input overlay to the text view it writes into.
		overlayInputView.setHandTextView(handTextView);
		handTextView.setHandler( sendHandler );
		skbPaintSize.setProgress (20);

		// setPenSize adds 20, so the starting progress of 20 gives the overlay a size of 40.
		setPenSize( 20 );

	}

	@Override
	protected void initComponentValue()
	{
		super.initComponentValue();

		// Applies the current mode each time the component values are set.
		switchover();

		rightBtn.setVisibility( Button.VISIBLE );
		resetWriteSelectedComponent( colorSelectid );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Locks portrait orientation on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void switchover()
	{
		// The right button is labelled with the other mode, the one a tap switches to. In text
		// mode send is enabled only when the text stack is non-empty; mode 0 leaves send to the
		// subclass.
		if (switchover == 1) {
			writeLayout.setVisibility( View.VISIBLE );
			rightBtn.setText( R.string.graffiti );
			titleText.setText( R.string.hand_written);
			if(handTextView.getmStack().size() != 0){
				sendBtn.setEnabled( true );
			}
			else{
				sendBtn.setEnabled( false );
			}
		}
		else {
			writeLayout.setVisibility( View.GONE );
			rightBtn.setText( R.string.hand_written );
			titleText.setText( R.string.graffiti);
		}
	}

	@Override
	protected void rightBtnHandle()
	{
		super.rightBtnHandle();
		// Toggles the mode: 0 becomes 1 and any other value becomes 0, then the layout is redrawn.
		if (switchover == 0) {
			switchover = 1;
		}
		else {
			switchover = 0;
		}
		switchover();
	}
	protected void initEvent()
	{
		super.initEvent();

		enterLayout.setOnClickListener( scrawlOnClick );
		deleteLayout.setOnClickListener( scrawlOnClick );
		clearLayout.setOnClickListener( scrawlOnClick );
		sendLayout.setOnClickListener( scrawlOnClick );
		clearBtn.setOnClickListener( scrawlOnClick );
		sendBtn.setOnClickListener( scrawlOnClick );
		collectBtn.setOnClickListener( scrawlOnClick );
		collectLayout.setOnClickListener( scrawlOnClick );
		deleteBtn.setOnClickListener( scrawlOnClick );
		skipBtn.setOnClickListener( scrawlOnClick );
		enterBtn.setOnClickListener( scrawlOnClick );
		backgroupWriteBtn.setOnClickListener( scrawlOnClick );

		skbPaintSize.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				setPenSize( skbPaintSize.getProgress() );
			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});

	}

	protected void resetWriteSelectedComponent( int colorSelectid )
	{
		this.colorSelectid = colorSelectid;
	}

	protected void setBackImage(Bitmap bitmap)
	{
		// Only text mode takes a background, and a null bitmap is ignored.
		if (switchover == 1 && bitmap != null) {

			handTextView.setBgBitmap( bitmap );
		}
	}

	protected void setPenSize( int size )
	{
		// Offset by 20, so the bar's range starts at size 20: progress 0 gives 20 and progress 20
		// gives 40.
		size = size + 20;
		overlayInputView.setSeize( size );
	}

	protected void clearBtnHandle()
	{
		try {
			if (switchover == 1) {
				// Runs only in text mode; any exception is printed and otherwise ignored.
				handTextView.removeAllText();
				sendBtn.setEnabled( false );
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void sendBtnHandle()
	{
		// The file is created before the bitmap is known, and when saveBitmap returns null no
		// result is set.
		if (switchover == 1) {
			File file = null;
			Bitmap bitmap = null;
			Intent data = null;
			FileOutputStream outputstream = null;
			try {

				// The JPEG is written at quality 80 into a new file named from "upload".
				file = FileHelper.getDefaultImageFile("upload");
				file.createNewFile();
				outputstream = new FileOutputStream(file);

				bitmap = handTextView.saveBitmap();
				if (null != bitmap) {
					bitmap.compress( Bitmap.CompressFormat.JPEG, 80, outputstream );
					outputstream.flush();
					Uri uri = Uri.fromFile(file);
					data = new Intent( Intent.ACTION_SEND, uri );
					setResult( RESULT_OK, data );
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Recycles the rendered bitmap and closes the stream, then always closes the
				// activity, whether or not saving worked.
				CommonUtils.recycleBitmap( bitmap );
				if (null != outputstream) {
					try {
						outputstream.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				finish();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after the superclass cleanup so both text views release their own resources.
		handTextView.onDestroy();
		overlayInputView.onDestroy();
	}

}
