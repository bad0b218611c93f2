/*
 * Lets the user set a flower message, as typed text or a recorded voice clip, for the
 * FlowerMessageInfo handed in through setData, which must run before any click that reads mInfo.
 * The view switches between three states: input (text field and record button, from initView),
 * record (hold-to-record button and back-to-text button) and value (FlowerMsgValueView with a
 * delete button, from showValueView). Confirming text and finishing a recording both lead to
 * setMessage, which runs SetFlowerMsgTask to upload through NdWeiboManager and store the result in
 * NdWeiboDatabase. Deleting runs DelFlowerMsgTask and returns to the input state. Voice sent from
 * the value view comes back through ReceiveUploadAudioHandler as MSG_UPLOAD messages.
 */
package com.nd.weibo.ui.wbflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.audio.AudioRecordOperationManager;
import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.util.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 功能描述：设置献花消息
 * 
 */
public class FlowerMsgSetView extends LinearLayout implements View.OnClickListener{

	/**
	 * Largest count from Utils.getMsgContentCount that still allows the text to be confirmed.
	 */
	private static final int MAX_INPUT = 40;
	private EditText mEtMsgText;
	private TextView mTvInputNum;
	private TextView mTvTitle;
	private TextView mTvExplain;
	private TextView mTvLearnMore;
	private View mBtConfirm;
	private View mBtDel;
	private View mBtLongRecord;
	private View mBtRecord;
	private View mBtMsgText;
	private Context mContext; 
	private FlowerMessageInfo mInfo;
	private FlowerMsgValueView mMsgValueView;
	/**
	 * Passed to mMsgValueView so its upload results come back here as MSG_UPLOAD messages.
	 */
	ReceiveUploadAudioHandler mHandler;

	public static final int MSG_UPLOAD = 0 ;
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String tip = "";
			// Any nonzero count puts the view in typing mode. For example, a count of 45 is over
			// 40, so the tip becomes "(-5)" in red and confirm is disabled, while a count of 12
			// fills the formatted counter string with 12 and 40 and enables confirm.
			int leftCount = Utils.getMsgContentCount(s.toString());
			if (leftCount != 0) {
				if (leftCount > MAX_INPUT) {
					tip = "(" + (MAX_INPUT - leftCount) + ")";
					mBtConfirm.setEnabled(false);
					mBtConfirm.setBackgroundResource(R.drawable.btn_confirm_unable);
					mTvInputNum.setTextColor(0xFFFF0000);
				} else {
					tip = String.format(mContext.getString(R.string.wbflower_message_num), leftCount, MAX_INPUT);

					mBtConfirm.setEnabled(true);
					mBtConfirm.setBackgroundResource(R.drawable.bt_header_right_bg);
					mTvInputNum.setTextColor(0xFF000000);
				}
				// Only text that was inserted or replaced needs smiley spans, so pure deletions
				// (count 0) skip this.
				if (count != 0) {
					//在改变事件中有替换和删除时更新表情
					Smileyhelper.getInstance().setImageSpannable(mEtMsgText, start, count, 1);
				}

				mTvInputNum.setText(tip);
				mBtRecord.setVisibility(View.GONE);
				mBtConfirm.setVisibility(View.VISIBLE);
				mTvInputNum.setVisibility(View.VISIBLE);
				
			} else {
				// A count of 0 swaps the confirm button back for the record button.
				mBtRecord.setVisibility(View.VISIBLE);
				mBtConfirm.setVisibility(View.GONE);
				mTvInputNum.setVisibility(View.GONE);
				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public FlowerMsgSetView(Context context){
		super(context, null);
	}
	
	public FlowerMsgSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	
	/**
	 * Inflates the layout into this view, binds the child views and click handlers, and links the
	 * hold-to-record button to FlowerAudioRecordManager so that finished recordings reach
	 * sendAudio.
	 */
	private void init(Context context){
		
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.wbflow_message, this, true);
		mBtConfirm = findViewById(R.id.bt_wbflower_confirm);
		mBtRecord = findViewById(R.id.iv_wbflower_record);
		mBtLongRecord = findViewById(R.id.bt_wbflower_longclick);
		mBtDel = findViewById(R.id.iv_wbflower_del);
		mTvLearnMore = (TextView) findViewById(R.id.tv_wbflower_learnMore);
		
		mEtMsgText = (EditText) findViewById(R.id.et_wbflower_input);
		mTvInputNum = (TextView) findViewById(R.id.tv_wbflower_inputNum);
		mBtMsgText = findViewById(R.id.iv_wbflower_text);
		
		mTvTitle = (TextView) findViewById(R.id.tv_wbflower_title) ;
		mTvExplain = (TextView) findViewById(R.id.tv_wbflower_explain) ;
		
		//语音上传使用的handler
		mHandler = new ReceiveUploadAudioHandler(this);
		
		mMsgValueView = (FlowerMsgValueView) findViewById(R.id.wbflower_msg_value) ;
		mMsgValueView.setUploadHandler(mHandler) ;
	
		//在管理设置页
		mMsgValueView.isInManageView = true ;
		
		mBtConfirm.setOnClickListener(this);
		mBtRecord.setOnClickListener(this);
		mBtMsgText.setOnClickListener(this);
		mBtDel.setOnClickListener(this);
		
		mTvLearnMore.setOnClickListener(this);
		mTvLearnMore.setText(Html.fromHtml("<u>" + mContext.getString(R.string.common_learn_more) + "</u>")) ;
		
		
		mEtMsgText.addTextChangedListener(watcher);

		new FlowerAudioRecordManager(mContext, (Button) mBtLongRecord);
	}

	
	/**
	 * A null obj keeps whatever local voice path mInfo already has; either way the message is
	 * switched to voice (content type 1) and uploaded.
	 */
	private void sendAudio(Object obj) {
		if (obj != null) {
			mInfo.setMsgVoiceLocal((String)obj);
		}
		mInfo.setContentType(1);
		setMessage();
	}
	
	
	private void setMessage(){
		// A new task starts only when none is running, so taps made during an upload are ignored.
		if(mSetFlowerMsgTask == null || mSetFlowerMsgTask.getStatus() != AsyncTask.Status.RUNNING){
			mSetFlowerMsgTask = new SetFlowerMsgTask(mContext, R.string.wait);
			mSetFlowerMsgTask.execute();
		}
		
	}
	
	
	private class FlowerAudioRecordManager extends AudioRecordOperationManager {

		public FlowerAudioRecordManager(Context context, Button btnAudio) {
			super(context, btnAudio);
		}

		@Override
		protected void sendAudioMsg(String msgVioceLocal, int msgCount) {
			// 发送语音信息，实现上传语音和发送信息接口
			sendAudio(msgVioceLocal);
		}
	}
	
	
	
	private void showValueView(){
		hideAllView() ;
		mMsgValueView.setValue(mInfo); 
		mMsgValueView.setVisibility(View.VISIBLE);
		mBtDel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs on the task's background thread after a failed upload and picks the error string to
	 * return. For voice, a missing local file deletes the stored record and swaps mInfo for a
	 * blank one of the same type and current uid, returning the null-record string. Otherwise a
	 * state-0 record is saved as state 1, which keeps setData showing the value view for it later.
	 */
	private int setAudioMsgErr(){
		int errMsgShow = R.string.wbflower_set_msg_err; 
		//如果是语音信息
		if(mInfo.contentType == 1){
			File file  = new File(mInfo.getMsgVoiceLocal()) ;
			if(!file.exists()){//如果语音文件不存在
				 NdWeiboDatabase.getInstance(mContext).delFlowerMessageInfo(mInfo.uid,mInfo.type);
				 int type = mInfo.type ;
				 mInfo = new FlowerMessageInfo() ;
				 mInfo.setType(type) ;
				 mInfo.setUid(ApplicationVariable.INSTANCE.getOapUid()) ;
				 errMsgShow = R.string.wbflower_set_null_record ; 
			} else {
				if (mInfo.state == 0) {//本地临时语音
					mInfo.setState(1); 
					NdWeiboDatabase.getInstance(mContext).setFlowerMessageInfo(mInfo);
				}
			}
		} 
		return errMsgShow ;
	}
	
	public  class SetFlowerMsgTask extends ProgressTask{

		public SetFlowerMsgTask(Context context, int msgId) {
			super(context, msgId);
		}

		@Override
		protected void doSuccess() {
			showValueView() ;
		}

		@Override
		protected void doFail(int resultCode) {
			// The base handling runs first with the same code. A null-record error then goes back
			// to the input state, and any other voice failure still shows the value view for the
			// locally kept recording.
			super.doFail(resultCode);
			if(resultCode == R.string.wbflower_set_null_record){
				initView();
			}else if(mInfo.contentType == 1){
				showValueView(); 
			}
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// A result of 0 means success; any other return is a string id describing the failure.
			int errMsgShow = R.string.wbflower_set_msg_err ;
			try {
				FlowerMessageInfo result = NdWeiboManager.getInstance(mContext).setFlowerMessage(mInfo);
				if (result != null) {
					// 如果是语音类型
					if (mInfo.contentType == 1) {
						// After a voice upload, the stored id becomes the server's msg_voice, the
						// state is reset to 0, and the local file is moved to the default audio
						// file named after that id.
						mInfo.setMsgVoice(result.msg_voice);
						mInfo.setState(0);
						// 重命名语音文件为新ID
						File oldFile = new File(mInfo.getMsgVoiceLocal());
						File newFile = FileHelper.getDefaultAudioFile(mInfo.msg_voice);
						oldFile.renameTo(newFile);
						mInfo.setMsgVoiceLocal(newFile.getAbsolutePath());
					}
					errMsgShow = 0 ;
				}else{
					Log.e("SetFlowerMsgTask", "result null");
					 return setAudioMsgErr();
				}
			} catch (WeiBoException e) {
				e.printStackTrace();
				return setAudioMsgErr();
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("SetFlowerMsgTask", "上传成功后重命名失败");
				return errMsgShow;
			}
			// Only a successful upload reaches this save.
			NdWeiboDatabase.getInstance(mContext).setFlowerMessageInfo(mInfo);
			return errMsgShow;
		}
	}
	
	public void setData(FlowerMessageInfo data){

		mInfo = data;
		if(mInfo.type == 1){
			mTvTitle.setText(R.string.wbflower_request_message) ;
			mTvExplain.setText(R.string.wbflower_request_explain) ;
		} else {
			mTvTitle.setText(R.string.wbflower_thank_message) ;
			mTvExplain.setText(R.string.wbflower_thank_explain) ;
		}
		
		// The input state appears only when there is no text, no voice id and the state is not 1.
		// A state-1 record (a saved local voice clip) or any stored text or voice id shows the
		// value view.
		if((TextUtils.isEmpty(mInfo.msg_text) && TextUtils.isEmpty(mInfo.msg_voice) && mInfo.state != 1)){
			initView() ;
		}else{
			showValueView() ;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_wbflower_confirm) {
			// Text is trimmed first, so input made only of spaces gets the error toast and is not
			// sent.
			String msgText = mEtMsgText.getText().toString().trim();
			if (TextUtils.isEmpty(msgText)) {
				ToastUtils.display(mContext, R.string.wbflower_input_err);
				
			} else {
				mInfo.setMsgText(msgText);
				mInfo.setContentType(0);
				setMessage();
			}
		} else if (id == R.id.iv_wbflower_record) {
			// Switches to the record state and hides the keyboard, since the text field is gone.
			hideAllView(); 
			
			mBtMsgText.setVisibility(View.VISIBLE);
			mBtLongRecord.setVisibility(View.VISIBLE);
			
			ToastUtils.hideSoftInput(mContext, mEtMsgText);
		} else if (id == R.id.iv_wbflower_text) {
			 initView() ;
		}else if (id == R.id.iv_wbflower_del) {
				AlertDialog.Builder buidler = new AlertDialog.Builder(mContext);
				buidler.setTitle(R.string.prompt_title);
				buidler.setMessage(R.string.wbflower_del_record_warn);
				// Deletion is bound to the negative slot labelled "confirm"; the positive slot,
				// labelled "cancel", only closes the dialog.
				buidler.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doDelMessage();
					}
				});
				buidler.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = buidler.create();
				dialog.show();
		} else if (id == R.id.tv_wbflower_learnMore) {
				 Intent intent = new Intent(mContext, FlowerMsgExplainActivity.class);
				 // The explanation screen picks its texts from this type: 1 gives the request
				 // texts, anything else the thank-you texts.
				 intent.putExtra("FlowerMessageType",mInfo.type) ;
				 mContext.startActivity(intent);
		}
	}
	
	private SetFlowerMsgTask mSetFlowerMsgTask ;
	private DelFlowerMsgTask mDelFlowerMsgTask ;
	
	private void doDelMessage(){
		if(mDelFlowerMsgTask == null || mDelFlowerMsgTask.getStatus() != AsyncTask.Status.RUNNING){
			mDelFlowerMsgTask = new DelFlowerMsgTask(mContext,R.string.wait);
			mDelFlowerMsgTask.execute();
		}
	}
	
	/**
	 * 功能描述：删除祝福消息
	 */
	public class DelFlowerMsgTask extends ProgressTask{

		public DelFlowerMsgTask(Context context, int msgId) {
			super(context, msgId);
		}
		
		@Override
		protected void doSuccess() {
			initView() ;
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			int type = mInfo.type;
			int errMsgShow = R.string.wbflower_del_msg_err ;
			// The server is told the type, content type and state. A 0 result resets mInfo to a
			// blank record of the same type for the current uid. There is no doFail override, so
			// on failure the value view stays as it was.
			int result = NdWeiboManager.getInstance(mContext).delFlowerMessage(type, mInfo.contentType, mInfo.state) ;
			
			if(result == 0){
				mInfo = new FlowerMessageInfo() ;
				mInfo.setType(type) ;
				mInfo.setUid(ApplicationVariable.INSTANCE.getOapUid()) ;
				errMsgShow = 0 ;
			}
			return errMsgShow;
		}
	}
	
	private void hideAllView(){
		 
		mEtMsgText.setVisibility(View.GONE);
		// Clearing the text also runs the watcher, which updates the counter and buttons; the
		// visibility calls below then override its changes.
		mEtMsgText.setText("") ;
		
		mBtRecord.setVisibility(View.GONE);
		mBtConfirm.setVisibility(View.GONE);
		mBtLongRecord.setVisibility(View.GONE);
		mBtDel.setVisibility(View.GONE) ;
		 
		mTvInputNum.setVisibility(View.GONE) ;
		mBtMsgText.setVisibility(View.GONE) ;
		 
		mMsgValueView.setVisibility(View.GONE) ;
	}
	
	private void initView(){
		hideAllView(); 
		
		mEtMsgText.setVisibility(View.VISIBLE);
		mBtRecord.setVisibility(View.VISIBLE);
	}
	
	 /**
	  * Holds the view through a weak reference so queued messages do not keep it alive. A message
	  * that arrives after the view is gone is dropped.
	  */
	 static class ReceiveUploadAudioHandler  extends Handler{
			private final WeakReference<FlowerMsgSetView> mSetView ;

			ReceiveUploadAudioHandler(FlowerMsgSetView view){
				mSetView = new WeakReference<FlowerMsgSetView>(view) ;
			}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_UPLOAD:
				FlowerMsgSetView view = mSetView.get() ;
				if(view != null){
					view.sendAudio(msg.obj) ;
				}
				break ;
			default:
				break ;
			}
		}
	 }
	
	/**
	 * The owning screen must call this so the value view can react to the pause.
	 */
	public void onPause(){
		if(mMsgValueView != null){
			mMsgValueView.onPause();
		}
	}
	
	
	
}
