package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.smiley.Smileyhelper;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.business.message.SystemMessage;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.UserFaceImgOnClickListeren;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.TimeUtils;

/**
 * 联系人聊天/讨论组item初始化显示界面
 *
 */

public class RecentContactView extends LinearLayout{

	private Context mContext; 									//上下文
	private LinearLayout userLayout;							//联系人item父视图
	private LinearLayout groupLayout;							//群组item父视图
	private ImageView faceImg;									//联系人头像
	private RelativeLayout faceLayout;	
	private ImageView msgSendFailedImg;
	private TextView mNameText;									//显示聊天联系人名称
	private TextView userMsgCountText;							//显示聊天联系人最新消息数
	private TextView lastMsgText;								//显示聊天联系人最新消息
	private TextView lastMsgTimeText;							//显示聊天联系人消息时间
	
	private Contact mContact;
	private UserFaceImgOnClickListeren faceOnClickListerer;
	
	public RecentContactView(Context context) {
		super(context);
		mContext = context;
		getView();
	}
	
	public void getView(){
		LayoutInflater.from(mContext).inflate(R.layout.recent_item, this ,true);
		// 查找聊天列表view
		userLayout = (LinearLayout) findViewById(R.id.user_item_layout);
		mNameText = (TextView) findViewById(R.id.user_item_tx_name);
		faceImg = (ImageView) findViewById(R.id.user_item_img_face);
		msgSendFailedImg = (ImageView) findViewById(R.id.msg_send_failed_img);
		faceLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
		
		// 查找讨论组列表view
		groupLayout = (LinearLayout) findViewById(R.id.group_item_layout);
		
		userMsgCountText = (TextView) findViewById(R.id.user_item_tx_msgcount);
		lastMsgText = (TextView) findViewById(R.id.user_item_tx_msg);// 聊天消息内容
		lastMsgTimeText = (TextView) findViewById(R.id.user_item_tx_time);// 聊天时间
		faceOnClickListerer = new UserFaceImgOnClickListeren(mContext);
		faceImg.setOnClickListener(faceOnClickListerer);
		faceLayout.setOnClickListener(faceOnClickListerer);
	}
	
	public void initComponentValue(Contact contact,int position){
		mContact = contact;
		switch (contact.getType()) {
			case Contact.FRIENDTYPE:
				initComponentValue(contact.getFid(), contact.getCount());
				break;
			case Contact.GROUPTYPE:
			case Contact.DEPARTGROUPTYPE:
			case Contact.CLASSGROUPTYPE:
			case Contact.DISCUSSIONTYPE:
				initComponentValueByGroup(contact);
				break;
			case Contact.UNITGROUPTYPE:
				initComponentValueByUnitGroup(contact);
				break;
			case Contact.SYSTEMMSGTYPE:
				initComponentValueBySystem(contact);
				break;
			case Contact.APPTYPE:
				initComponentValueByAPP(contact);
				break;
			default:
				break;
		}
	
	}

	private void initComponentValue(long fid,int count){		
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);		
					
		mNameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getUserComment(fid)));
    	SimpleChatHeadImageLoader.displayByUser(faceImg, fid);

		ImsMessage msg = ChatDaoFactory.getInstance().getUserMessageDao().getLastMessageByFid(fid);
		showLastMessage(msg);
		
		showMsgCount(count);
		if (ChatGlobalVariable.getInstance().isIstransmit()) {
			userMsgCountText.setVisibility(View.GONE);
			lastMsgText.setVisibility(View.GONE);
			lastMsgTimeText.setVisibility(View.GONE);
		}
	}
	
	private void initComponentValueByGroup(Contact contact){
		
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		
		mNameText.setText(TextHelper.getFliteStr(ChatCallOtherModel.OrganizationEntry.getGroupName(contact)));
	    faceImg.setTag(null);
	    SimpleChatHeadImageLoader.displayByGroup(faceImg, contact.getGroupKey());
		ImsMessage msg = ChatDaoFactory.getInstance().getGroupMessageDao().getLastMessage(contact.getGroupKey());
		showLastMessage(msg);
		showMsgCount(contact.getCount());
		
		if (ChatGlobalVariable.getInstance().isIstransmit()) {
			userMsgCountText.setVisibility(View.GONE);
			lastMsgText.setVisibility(View.GONE);
			lastMsgTimeText.setVisibility(View.GONE);
			Log.d("novi", "novinovinovi");
		}
	}
	
	/**
	 * 初始化系统消息组件内容
	 */
	private void initComponentValueBySystem(Contact contact){
		
		if(ChatGlobalVariable.getInstance().isIstransmit()){
			userMsgCountText.setVisibility(View.GONE);
			lastMsgText.setVisibility(View.GONE);
			lastMsgTimeText.setVisibility(View.GONE);
			Log.d("novi", "novinovinovi");
		}
		msgSendFailedImg.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		
		SystemMessage message = new SystemMessage();
		boolean isLast = ChatDaoFactory.getInstance().getSystemMessageDao().getLastMessage(message);
		if(isLast){
			lastMsgText.setText(message.getSystemMsgContent());
			
			lastMsgTimeText.setText(TimeUtils.getVTLastTime(message.getMsgDate(),true));	// 聊天时间
			
		}else{
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
	
		showMsgCount(contact.getCount());
		
		mNameText.setText(R.string.notify_system);
		faceImg.setTag(null);
		faceImg.setImageResource(R.drawable.system_msg);
		
		

	}
	
	/**
	 * 初始化APP消息内容
	 */
	private void initComponentValueByAPP(Contact contact){
		
		msgSendFailedImg.setVisibility(View.GONE);
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		
		if(ChatGlobalVariable.getInstance().isIstransmit()){
			userMsgCountText.setVisibility(View.GONE);
			lastMsgText.setVisibility(View.GONE);
			lastMsgTimeText.setVisibility(View.GONE);
			Log.d("novi", "novinovinovi");
		}
		ImsMessage msg = ChatDaoFactory.getInstance().getAppMessageDao().getLastMessageByAppid(contact.getAppid(), contact.getCode());
		if(msg != null){
			lastMsgText.setText(msg.getData());
			lastMsgTimeText.setText(TimeUtils.getVTLastTime(msg.getMsgDate(),true));	// 聊天时间
		}else{
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
		
		int appid = contact.getAppid();
		String code = contact.getCode();
		showMsgCount(contact.getCount());
		String mName = ChatCallOtherModel.OrganizationEntry.getAppName(appid, code);
		mNameText.setText(mName);
		faceImg.setBackgroundResource(R.drawable.faceback_app_item);
        SimpleChatHeadImageLoader.displayByApp(faceImg, appid, code);
	}
	
	/**
	 * 初始化群发系统消息内容
	 */
	private void initComponentValueByUnitGroup(Contact contact){
		
		userLayout.setVisibility(View.VISIBLE);
		groupLayout.setVisibility(View.GONE);
		
		if(ChatGlobalVariable.getInstance().isIstransmit()){
			userMsgCountText.setVisibility(View.GONE);
			lastMsgText.setVisibility(View.GONE);
			lastMsgTimeText.setVisibility(View.GONE);
			Log.d("novi", "novinovinovi");
		}
		
		mNameText.setText(R.string.broadcase);
		faceImg.setTag(null);
		faceImg.setImageResource(R.drawable.system_msg);
		
		ImsMessage message = ChatDaoFactory.getInstance().getGroupMessageDao().getLastMessage(contact.getGroupKey());
		if(message != null){
			msgSendFailedImg.setVisibility(View.GONE);
			if(message.getData()!=null&&message.getData().indexOf("DB30DF15-01F5-4464-B701-3026D7A24581")!=-1){
				lastMsgText.setText(message.getData().split("DB30DF15-01F5-4464-B701-3026D7A24581")[0]);
			
			}else{
				lastMsgText.setText(message.getData());		
			}
			lastMsgTimeText.setText(TimeUtils.getVTLastTime(message.getMsgDate(),true));	// 聊天时间
			
		}else{
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
		showMsgCount(contact.getCount());
	
	}


	/**
	 * @param msgCount
	 * 最新消息数显示
	 */
	private void showMsgCount(int msgCount){
		if (msgCount == 0) {
			userMsgCountText.setVisibility(View.GONE);
		} else {
			if(mContact.getAppid()==Configuration.MYAPPID&&mContact.getCode().equals(Configuration.BIRTHDAYREMINDCODE)){
				userMsgCountText.setText("");
			}else{
				userMsgCountText.setText(msgCount > 99 ? "99+" : msgCount + "");
			}
			userMsgCountText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * @param msg
	 * 最新消息显示
	 */
	private void showLastMessage(ImsMessage msg){
		if (msg != null) {
			if(msg.getExtraflag()==MessageConst.MessageState.SEND_FAIL){
				msgSendFailedImg.setVisibility(View.VISIBLE);
			}else{
				msgSendFailedImg.setVisibility(View.GONE);
			}
			String text = msg.getDescribeText();
			lastMsgText.setText(Smileyhelper.getInstance().getSmileySpannableString(text, 0, 16));
			lastMsgTimeText.setText(TimeUtils.getVTLastTime(msg.getMsgDate(),true));	// 聊天时间
		}else{
			lastMsgText.setText("");
			lastMsgTimeText.setText("");
		}
	}

}
