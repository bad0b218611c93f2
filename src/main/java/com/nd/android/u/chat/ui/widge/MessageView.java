/*
 * Builds one chat-list row with an own-message half and an other-party half. Binding happens in
 * initDetailMessage, which keeps the message in mMessage and shows only the half that matches
 * isFromSelf. It then hands the message to that half's audio, file and text child views and to the
 * shared ERP view, and sets the time, avatar, sender name and status indicators from
 * getExtraflag(). The resend click handler reads mMessage, so it always acts on the most recently
 * bound message. The constructor inflates and looks up every child before any bind can run.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImageMessage;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.UserMessage;
import com.nd.android.u.chat.ui.UserFaceImgOnClickListeren;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.TextHelper;

import java.util.List;

/**
 * A LinearLayout that holds the inflated row and rebinds it to a new message on each
 * initDetailMessage call.
 */
public class MessageView extends LinearLayout{
	private Context mContext;
	private ImsMessage mMessage;
	private LinearLayout heLayout;
	private LinearLayout myLayout;
	private TextView heUserNameText,timeText;
	private ImageView myface,heface;
	/**
	 * A single listener is attached to both avatars, and showUserFace sets its target id again on
	 * every bind.
	 */
	private UserFaceImgOnClickListeren frienddetailonClick;
	private AudioLayoutView_Others heTalkLayout;
	private AudioLayoutView_My myTalkLayout;
	private FileLayoutView myFileView,heFileView;
	private TextLayoutView myTextLayoutView,heTextLayoutView;
	private ProgressBar pbLoadingMy,pbLoadingOthers; 
	private TextView uploadinPercentOthers,uploadinPercentMy;
	private ImageView imgFailMy,imgFailOthers;
	
	private ErpLayoutView erpLayoutView;
	
	public MessageView(Context context) {
		super(context);
		mContext = context;
		getView();
	}
	
	private void getView(){
		// The layout is inflated with attachToRoot true, so its views become children of this
		// layout and the findViewById calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.list_say_item, this, true);
		heLayout = (LinearLayout) findViewById(R.id.messagedetail_row_layout_he);
		myLayout = (LinearLayout) findViewById(R.id.messagedetail_row_layout_me);
		timeText = (TextView) findViewById(R.id.messagedetail_time_tv);
		
		myface = (ImageView)findViewById(R.id.messagedetail_row_face_me);
		heface = (ImageView)findViewById(R.id.messagedetail_row_face_he);
		frienddetailonClick = new UserFaceImgOnClickListeren(mContext);
		myface.setOnClickListener(frienddetailonClick);
		heface.setOnClickListener(frienddetailonClick);
		heUserNameText = (TextView) findViewById(R.id.messagedetail_heusername_tv);
		
		heTalkLayout = (AudioLayoutView_Others) findViewById(R.id.chatting_from_anim_area);
		myTalkLayout = (AudioLayoutView_My) findViewById(R.id.chatting_to_anim_area);
		heFileView = (FileLayoutView)findViewById(R.id.heFileView);
		myFileView = (FileLayoutView)findViewById(R.id.myFileView);
		
		myTextLayoutView = (TextLayoutView)findViewById(R.id.myTextLayout);
		heTextLayoutView = (TextLayoutView)findViewById(R.id.othersTextLayout);

		pbLoadingMy = (ProgressBar) findViewById(R.id.pbLoadingMy);
		pbLoadingOthers= (ProgressBar) findViewById(R.id.pbLoadingOthers);
		
		uploadinPercentOthers = (TextView) findViewById(R.id.uploading_percent_others);
		uploadinPercentMy = (TextView) findViewById(R.id.uploading_percent_my);
		
		imgFailMy = (ImageView) findViewById(R.id.imgFailMy);
		// Only the own-side failure icon gets the resend listener; imgFailOthers is display-only.
		imgFailMy.setOnClickListener(onResendListener);
		imgFailOthers= (ImageView) findViewById(R.id.imgFailOthers);
		
		erpLayoutView = (ErpLayoutView)findViewById(R.id.erpView);
		
	}
	
	/**
	 * Resends only when the bound message's flag is SEND_FAIL or UPLOAD_FAIL. It posts a message
	 * with what 0 and obj set to the message to the global resend handler. A DOWNLOAD_FAIL row
	 * shows the icon, but clicking it does nothing.
	 */
	private View.OnClickListener onResendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           switch (mMessage.getExtraflag()) {
			case MessageConst.MessageState.SEND_FAIL:
			case MessageConst.MessageState.UPLOAD_FAIL:
				 // If no resend handler has been registered, the click is silently ignored.
				 Handler resendHandler = ChatGlobalVariable.getInstance().getResendHandler();
				   if(resendHandler != null){
				   	    Message msg = new Message();
		        	    msg.what = 0;
		        	    msg.obj = mMessage;
		        	    resendHandler.sendMessage(msg);
				   }
				break;
			default:
				break;
			} 
        }
    };
	
	/**
	 * Must run before getMessage or the resend click give useful results, because both read
	 * mMessage set here. Every step overwrites state, so a recycled row keeps nothing from the
	 * message it showed before.
	 */
	public void initDetailMessage(ImsMessage chattingModel){
		mMessage = chattingModel;
		showTimeText();
		showUserFace(chattingModel);
		// The sender-name label deliberately reuses the time text size from the global settings.
		timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
		heUserNameText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
	
		// Hiding the opposite half is what keeps a reused row from showing both sides at once.
		if(chattingModel.isFromSelf){
			heLayout.setVisibility(View.GONE);
			myLayout.setVisibility(View.VISIBLE);
			
			myTalkLayout.setData(chattingModel);
			myFileView.setData(chattingModel);
			myTextLayoutView.setData(chattingModel);
		}else{
			heLayout.setVisibility(View.VISIBLE);
			myLayout.setVisibility(View.GONE);
			
			heTalkLayout.setData(chattingModel);
			heFileView.setData(chattingModel);
			heTextLayoutView.setData(chattingModel);
		}
		
		// The ERP view is bound for every message, whichever side it came from.
		erpLayoutView.setData(chattingModel);
		
		// All indicators are hidden first, and the switch below turns back on only those the
		// current flag needs.
		imgFailMy.setVisibility(View.GONE);
		imgFailOthers.setVisibility(View.GONE);
		
		pbLoadingMy.setVisibility(View.GONE); 
		pbLoadingOthers.setVisibility(View.GONE);
		
		uploadinPercentOthers.setVisibility(View.GONE);
		uploadinPercentMy.setVisibility(View.GONE);
		switch (chattingModel.getExtraflag()) {
			case MessageConst.MessageState.SENDING:
				if(chattingModel.getType() == 0){
					List<ImageMessage> imgList = chattingModel.getImagemsgList();
					if (imgList!=null && (chattingModel.getExtraflag() == MessageConst.MessageState.DOWNLOADING ||
							chattingModel.getExtraflag() == MessageConst.MessageState.UPLOADING))
						return;
				}
				// While SENDING, an audio message shows its percentage on the other-side label.
				// Any other type turns on both spinners.
				if(chattingModel.getType() == MessageConst.ServerMessageType.MSG_AUDIO){
					uploadinPercentOthers.setVisibility(View.VISIBLE);
					uploadinPercentOthers.setText(chattingModel.getProgress());
				}else{
					pbLoadingMy.setVisibility(View.VISIBLE); 
					pbLoadingOthers.setVisibility(View.VISIBLE);
				}
		
				break;
			// Any of the three failure states shows both failure icons, but only the own-side icon
			// reacts to clicks.
			case MessageConst.MessageState.SEND_FAIL:
			case MessageConst.MessageState.UPLOAD_FAIL:
			case MessageConst.MessageState.DOWNLOAD_FAIL:
				
				imgFailMy.setVisibility(View.VISIBLE);
				imgFailOthers.setVisibility(View.VISIBLE);
				break;
			// UPLOADING audio uses the own-side percentage label, while DOWNLOADING audio uses the
			// other-side label.
			case MessageConst.MessageState.UPLOADING:
				if(chattingModel.getType() == MessageConst.ServerMessageType.MSG_AUDIO){
					uploadinPercentMy.setVisibility(View.VISIBLE);
					uploadinPercentMy.setText(chattingModel.getProgress());
				}else{
					pbLoadingMy.setVisibility(View.VISIBLE); 
					pbLoadingOthers.setVisibility(View.VISIBLE);
				}
				
				break;
			case MessageConst.MessageState.DOWNLOADING:
				if(chattingModel.getType() == MessageConst.ServerMessageType.MSG_AUDIO){
					uploadinPercentOthers.setVisibility(View.VISIBLE);
					uploadinPercentOthers.setText(chattingModel.getProgress());
				}else{
					pbLoadingMy.setVisibility(View.VISIBLE); 
					pbLoadingOthers.setVisibility(View.VISIBLE);
				}
			
				break;
			case MessageConst.MessageState.DOWNLOAD_SUCCESS:
				uploadinPercentOthers.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		
		// Runs last and reads mMessage, which was already replaced at the top of this method.
		setUserName();
	}
	
	/**
	 * A null or empty timeString hides the time row entirely instead of leaving an empty gap.
	 */
	private void showTimeText(){
		if(TextUtils.isEmpty(mMessage.timeString)){
			timeText.setVisibility(View.GONE);
		}else{
			timeText.setText(mMessage.timeString);
			timeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Own messages load the current user's avatar by getOapUid(). Other messages load the avatar
	 * for getFriendId().
	 */
	private void showUserFace(ImsMessage chattingModel){
		if(chattingModel.isFromSelf){
			myface.setVisibility(View.VISIBLE);
			heface.setVisibility(View.GONE);
			SimpleChatHeadImageLoader.displayByUser(myface, ApplicationVariable.INSTANCE.getOapUid());
			frienddetailonClick.setFid(ApplicationVariable.INSTANCE.getOapUid());
		}else{
			myface.setVisibility(View.GONE);
			heface.setVisibility(View.VISIBLE);
			SimpleChatHeadImageLoader.displayByUser(heface, chattingModel.getFriendId());
			// The click target is getFromUid(), not the getFriendId() used to load the picture.
			frienddetailonClick.setFid(chattingModel.getFromUid());
		}
	}
	
	/**
	 * The name shows only when the sender uid differs from the current user and the message is not
	 * a UserMessage. The text is the user comment for getFriendId(), passed through
	 * TextHelper.getFliteStr.
	 */
	private void setUserName(){
		if(mMessage.getFromUid() == ApplicationVariable.INSTANCE.getOapUid()){
			heUserNameText.setVisibility(View.GONE);
		}else{
			if(mMessage instanceof UserMessage){
				heUserNameText.setVisibility(View.GONE);
			}else{
				heUserNameText.setVisibility(View.VISIBLE);
				heUserNameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getUserComment(mMessage.getFriendId())));
			}	
		}
	}
	
	/**
	 * Returns null until initDetailMessage has been called at least once.
	 */
	public ImsMessage getMessage(){
		return mMessage;
	}
}
