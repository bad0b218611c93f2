/*
 * Drives the bottom input bar of a chat screen, using views from the header activity: the send
 * button, the text/voice toggle, the app grid, the smiley panel and the quick-reply popup. Tapping
 * send with an empty field opens quick replies instead of sending. Choosing the acknowledgement
 * reply sends the thanks message as text or voice. A voice file already on disk is copied by a
 * background task and the copy is sent. Otherwise it is downloaded, and mHandler, which the
 * download helper receives, sends it on message 100 or shows a toast on 101.
 */
package com.nd.android.u.chat.ui.message_chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.common.commonInterface.weibo.FlowerMessageInfo;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.App;
import com.nd.android.u.chat.app.AppPro;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.SendMessageManager;
import com.nd.android.u.chat.ui.widge.PopQuickReply;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.helper.DownloadAudioHelper;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ChatBottomActivity extends ChatHeaderActivity {
	
	protected View menuBottomView;
	protected ChatAppAdapter chatAppAdapter;
	protected int fgid;
	protected Uri mImageUri;

	protected Dialog smileydialog;
	
	
	protected int mQuickReplyType;//快捷回复类型
	
	protected boolean showCollect = false;
	
	protected boolean setSimleyHeight = false;
	
	int text = 0;
	
	/**
	 * Set by sendAcknowledgeAudio just before the copy task starts, then read by the task and by
	 * its listener.
	 */
	private File mSrcFile;
	private File mDstFile;
	private ProgressDialog waitDialog;
	/**
	 * Holds the download target path of a thanks voice until mHandler sends it; null means no
	 * download is pending or the last one failed.
	 */
	protected ImsMessage acknowledgeMsg;
	private GenericTask copyAcknowledgeAudioTask;
	/**
	 * Created on first use with mHandler, so download results arrive as handler messages.
	 */
	private DownloadAudioHelper mDownloadAudioHelper;
	@Override
	protected void initComponent() {
		super.initComponent();

		sendbtn = (Button) findViewById(R.id.chat_btn_send);


		appGrid = (GridView) findViewById(R.id.chat_grid_app);
		chatAppAdapter = new ChatAppAdapter(this);
		// Which apps appear in the grid depends on the current contact's type.
		ArrayList<App> currentApplist = AppPro.getInstance().getChatApp(mContact.getType());
		chatAppAdapter.setAppList(currentApplist);
		appGrid.setAdapter(chatAppAdapter);
		
		//底部菜单栏
		menuBottomView = findViewById(R.id.chat_foot);
	}


	@Override
	protected void initEvent() {
		super.initEvent();

		audioImg.setOnClickListener(mOnClickListener);
		audioLayout.setOnClickListener(mOnClickListener);
		sendbtn.setOnClickListener(mOnClickListener);
		typeSelectImg.setOnClickListener(mOnClickListener);
		contentEdit.setOnClickListener(mOnClickListener);

		
		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dismissAllPop();
				}
			}
		});
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
	}

	/**
	 * Builds a popup only when none exists or its reply type differs from mQuickReplyType;
	 * otherwise the existing popup is kept and fid is ignored. Preset replies are attached only
	 * for REPLY_TYPE_PRESENT.
	 */
	protected void createPopQuickReply(long fid){
		if (mPopQuickReply == null || mPopQuickReply.getmReplyType() != mQuickReplyType) {
			mPopQuickReply = new PopQuickReply(this, mQuickReplyType, fid, false);
			mPopQuickReply.setListView(lvQuickReply);
			if (null != mPostQuickReplies && mQuickReplyType == PopQuickReply.REPLY_TYPE_PRESENT) {
				mPopQuickReply.setQuickReply(mPostQuickReplies);
			}
			mPopQuickReply.setOnItemSelectListener(new PopQuickReply.onItemSelectListener() {
				@Override
				public void onItemSelect(String text) {
					ImsMessage message;
					// The thanks path needs both a present or acknowledge reply type and the
					// acknowledge text; any other choice is sent as plain text. A null thanks
					// message sends nothing.
					if ((mQuickReplyType == PopQuickReply.REPLY_TYPE_PRESENT || mQuickReplyType == PopQuickReply.REPLY_TYPE_ACKNOWLEDGE) && text.equals(getString(R.string.quick_reply_acknowledge))) {
						FlowerMessageInfo thanksData = ChatCallOtherModel.WeiboEntry.getThanksFlowerMessage();
						if(thanksData != null){
							// A contentType of 0 means text; any other value is handled as voice.
							if (thanksData.contentType == 0) {
								message = SendMessageManager.createAndSendTextMessage(thanksData.msg_text, mContact);
								mMessageListview.showMessage(message);
							} else {
								String voicePath = thanksData.getMsgVoiceLocal();
								// An existing local file is copied and sent at once; a missing one
								// is downloaded to that same path first.
								if (new File(voicePath).exists()) {
									sendAcknowledgeAudio(voicePath);
								} else {
									String urlVoice = thanksData.msg_voice;
									
									// Only the path is recorded, so the handler can build the
									// audio message from the downloaded file.
									acknowledgeMsg = new ImsMessage();
									acknowledgeMsg.setFilePath(voicePath);
									if(IMSUtils.JudgeNetWorkStatus()){
										if(mDownloadAudioHelper == null)
											mDownloadAudioHelper = new DownloadAudioHelper(mHandler);
										mDownloadAudioHelper.startDownload(urlVoice, voicePath);
										// The dialog can be cancelled, but the download keeps
										// going, and acknowledgeMsg stays set, so the voice is
										// still sent when the download finishes.
										waitDialog = new ProgressDialog(ChatBottomActivity.this);
										waitDialog.setMessage(getString(R.string.chat_download_acknowledge_message));
										waitDialog.setCancelable(true);
										waitDialog.show();
									}else{
										// Cleared so that a later success message does not send
										// audio that was never requested.
										acknowledgeMsg = null;
										ToastUtils.display(ChatBottomActivity.this, R.string.net_warn_no_network);
									}
								}
							}
						}
					} else {
						message = SendMessageManager.createAndSendTextMessage(text, mContact);
						mMessageListview.showMessage(message);
					}
				}
			});
		}
	}

	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.chat_btn_send) {
				
				// An empty field turns the send button into a toggle for the quick-reply popup:
				// the first tap creates and shows it, a tap while it is showing dismisses it.
				if (contentEdit.getText() == null || "".equals(contentEdit.getText().toString())) {
					
					//显示快捷回复框
					mSmileyView.setShow(false);
					appGrid.setVisibility(View.GONE);
					hideSoftInput();
					if (mPopQuickReply == null) {
						createPopQuickReply(mContact.getFid());
					} else if (mPopQuickReply.isShowing()) {
						mPopQuickReply.dismiss();
						return;
					}
					mPopQuickReply.show(listView);
					return;
				}
				// Emoji in the text are converted to their send form before the message goes out.
				String sendcontent = Smileyhelper.getInstance().getEmojiToSend(contentEdit.getText().toString());
				mMessageListview.sendBigTextMsg(sendcontent);
				
			} else if (vId == R.id.chat_layout_audio || vId == R.id.chat_img_audio) {
				switchTextOrAudio();
			} else if (vId == R.id.chat_img_type_selected) {

				hideSoftInput(contentEdit);


				// Opening the grid closes the other popups, and in record mode it also brings the
				// text field back.
				if (appGrid.getVisibility() == View.VISIBLE) {
					appGrid.setVisibility(View.GONE);
				} else {
					dismissAllPop();
					appGrid.setVisibility(View.VISIBLE);
					if (contentEdit.getVisibility() == View.GONE) {
						showContentEdit();
					}

				}
			} else if (vId == R.id.chat_edit) {
				dismissAllPop();
			}
		}
	};
	
	
	/**
	 * 将顶踩语音文件复制一份后作为语音消息发送
	 * @param filePath  本地语音路径
	 */
	private void sendAcknowledgeAudio(String filePath ) {
		
		// A request made while a copy is running is ignored, so mSrcFile and mDstFile are not
		// replaced in the middle of a copy.
		if (copyAcknowledgeAudioTask != null && copyAcknowledgeAudioTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		mSrcFile = new File(filePath);
		//复制为同目录下带 copy_ 前缀的文件
		mDstFile = new File(mSrcFile.getParent() + "/copy_" + mSrcFile.getName());
		copyAcknowledgeAudioTask = new CopyAcknowledgeAudioTask();
		copyAcknowledgeAudioTask.setListener(copyAcknowledgeAudioListener);
		copyAcknowledgeAudioTask.execute(new TaskParams());
	}
	
	private void dismissAllPop() {
		if (mPopQuickReply != null) {
			mPopQuickReply.dismiss();
		}

		mSmileyView.setShow(false);
		appGrid.setVisibility(View.GONE);
	}

	/**
	 * The mode is read from the text field's visibility: a visible field switches to recording, a
	 * hidden one switches back to text.
	 */
	public void switchTextOrAudio() {
		dismissAllPop();
		
		if (contentEdit.getVisibility() == View.VISIBLE) {
			showRecord();
		} else {
			showContentEdit();
		}
	}

	/**
	 * The audio button's icon changes to the text icon, so the next tap on it calls
	 * showContentEdit.
	 */
	private void showRecord() {

		contentEdit.setVisibility(View.GONE);
		talkBtn.setVisibility(View.VISIBLE);
        sendbtn.setVisibility(View.GONE);
		hideSoftInput(contentEdit);

		audioImg.setImageResource(R.drawable.chat_bt_text_bg);
	}

	/**
	 * The app grid is hidden first so the two panels never share the bottom area.
	 */
	public void showSimplyPopWindow() {
		if (!mSmileyView.isShowing()) {
			appGrid.setVisibility(View.GONE);
			mSmileyView.setShow(true);
		}
	}

	protected void goSendImageActivity(boolean ack) {
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Download succeeded: close the wait dialog, then send the file at the stored
				// path.
				case 100:
					if(waitDialog != null && waitDialog.isShowing()){
						waitDialog.cancel();
					}
					if (acknowledgeMsg != null) {
						ImsMessage message = SendMessageManager.createAndSendAudioMessage(acknowledgeMsg.getFilePath(), mContact, -1);
						mMessageListview.showMessage(message);
					}
					break;
				// Download failed: close the dialog and drop the pending message.
				case 101:
					ToastUtils.display(R.string.chat_acknowledge_audio_download_fail);
					
					if(waitDialog != null && waitDialog.isShowing()){
						waitDialog.cancel();
					}
					acknowledgeMsg = null;
					break;
				default:
					break;
			}
		}
		
	};

	@Override
	public void onPause() {
		super.onPause();
		// Stops any playing voice message so it does not keep playing after the screen leaves the
		// foreground.
		AudioQuenePlayManager.getInstance().stopPlayAndSetCureentNull();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mPopQuickReply != null) {
			// Lets the existing popup reload its replies when the screen returns.
			mPopQuickReply.refresh();
		}
	}
	@Override
	protected void onDestroy() {
		// Dismisses the dialog and cancels a running copy before the activity is torn down, so
		// neither outlives it.
		if(waitDialog != null){
			waitDialog.dismiss();
		}
		if (copyAcknowledgeAudioTask != null && copyAcknowledgeAudioTask.getStatus() == AsyncTask.Status.RUNNING) {
			copyAcknowledgeAudioTask.cancel(true);
		}
		super.onDestroy();
	}


	/**
	 * 复制语音文件期间显示等待框，完成后发送复制出的语音
	 */
	private TaskListener copyAcknowledgeAudioListener = new TaskAdapter() {
		// Reuses a dialog left from a download when there is one, changing its message, and shows
		// it only if it is not already visible.
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			if(ChatBottomActivity.this.waitDialog == null){
				ChatBottomActivity.this.waitDialog = new ProgressDialog(ChatBottomActivity.this);
			}
			ChatBottomActivity.this.waitDialog.setMessage(getString(R.string.chat_reading_acknowledge_audio_message));
			if(!ChatBottomActivity.this.waitDialog.isShowing())
				ChatBottomActivity.this.waitDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			if(ChatBottomActivity.this.waitDialog != null){
				ChatBottomActivity.this.waitDialog.cancel();
			}
			// Also clears any pending download target, so a success message 100 arriving later
			// sends nothing.
			acknowledgeMsg = null;
			if (result == TaskResult.FAILED) {
				ToastUtils.display(ChatBottomActivity.this, R.string.chat_acknowledge_audio_read_fail);
			} else {
				// The copy at mDstFile is sent, not the original thanks file.
				ImsMessage msg = SendMessageManager.createAndSendAudioMessage(mDstFile.getPath(), mContact, -1);
				mMessageListview.showMessage(msg);
			}
		}
	};
	
	/**
	 * Copies mSrcFile to mDstFile off the main thread; a missing file or any I/O error returns
	 * FAILED, which the listener shows as a read-failure toast.
	 */
	private class CopyAcknowledgeAudioTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				FileHelper.copyFile(mSrcFile, mDstFile);
				return TaskResult.OK;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return TaskResult.FAILED;
		}
	}
}
