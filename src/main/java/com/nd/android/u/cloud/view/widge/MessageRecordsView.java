/*
 * Builds one row of a message-record list with two modes chosen by isShowFlag. In normal mode a
 * tap opens the message detail screen and a long press opens NoteRecordDialog. In edit mode a
 * checkbox replaces the icon, and taps add the record to, or remove it from, the list shared with
 * the owner. Each change is then signalled to the owner's Handler. The owner must call
 * initComponentValue after construction to bind a record and mode before the row is used.
 */
package com.nd.android.u.cloud.view.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.MessageDetailActivity;
import com.nd.android.u.cloud.ui.dialog.NoteRecordDialog;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.CommUtil;

import java.util.ArrayList;

public class MessageRecordsView extends LinearLayout{
	private TextView nametext,msg,sendstatus;
	private CheckBox record_cb;
	private ImageButton messageIcon;
	private MessageInfo messageinfo;
	private Context mcontext;
	private boolean isShowFlag;
	private Handler myHandler;
	/**
	 * This list belongs to the owner and is changed in place by taps in edit mode.
	 */
	private ArrayList<MessageInfo> romovelist;
	private ImageView im_logo,message_logo;
	private LinearLayout messagerecords_layout;
	/**
	 * Field initializers, including both listener fields, run before this constructor body, so
	 * getView attaches non-null listeners.
	 */
	public MessageRecordsView(Context context,ArrayList<MessageInfo> romovelist,Handler myHandler) {
		super(context);
		this.myHandler=myHandler;
		this.romovelist=romovelist;
		this.mcontext=context;
		this.getView();
	}
	public void getView() {
		LayoutInflater.from(mcontext).inflate(R.layout.message_records_list_item, this,true);
		nametext=(TextView)findViewById(R.id.message_records_list_item_usename);
		msg=(TextView)findViewById(R.id.message_records_list_item_msg);
		im_logo=(ImageView)findViewById(R.id.im_logo);
		message_logo=(ImageView)findViewById(R.id.message_logo);
		sendstatus=(TextView)findViewById(R.id.sendstatus);
		record_cb=(CheckBox)findViewById(R.id.record_cb);
		messageIcon=(ImageButton)findViewById(R.id.message_records_img);
		messagerecords_layout=(LinearLayout)findViewById(R.id.messagerecords_layout);
		// The row background and the icon share the same handlers, so tapping either one behaves
		// the same way.
		messagerecords_layout.setOnClickListener(this.myonclicklistener);
		messageIcon.setOnClickListener(this.myonclicklistener);
		messagerecords_layout.setOnLongClickListener(this.longclicklistener);
		messageIcon.setOnLongClickListener(this.longclicklistener);
	}
	/**
	 * 给组件赋值
	 */
	public void initComponentValue(MessageInfo messageinfo,boolean isShowFlag) {
		this.isShowFlag=isShowFlag;
		this.messageinfo=messageinfo;
			// The mode and the record are stored even when the record is null. Only the view
			// contents depend on the null check.
			if (messageinfo!=null) {
				//发送时间
				sendstatus.setText(CommUtil.getDateTime(messageinfo.getTime()));
				nametext.setText(messageinfo.getSendtoname());
				msg.setText(messageinfo.getMsg());
				
				if(isShowFlag){
					//编辑模式
					this.record_cb.setVisibility(View.VISIBLE);
					this.messageIcon.setVisibility(View.GONE);
				}else{
					//单一模式
					this.record_cb.setVisibility(View.GONE);
					this.messageIcon.setVisibility(View.VISIBLE);
				}
				
				// The checkbox is restored from MessageInfo.isCheck, the same flag the click
				// handler sets, so a rebound row shows its earlier selection.
				if(messageinfo.isCheck()){
					record_cb.setChecked(true);
				}else{
					record_cb.setChecked(false);
				}
				// An issuccess value of exactly 100 shows im_logo. Any other value shows
				// message_logo.
				if (messageinfo.getIssuccess()==100) {
					this.message_logo.setVisibility(View.GONE);
					im_logo.setVisibility(View.VISIBLE);
				} else {
					this.message_logo.setVisibility(View.VISIBLE);
					im_logo.setVisibility(View.GONE);
				}
			}
	}

	/**
	 * 长按
	 */
	private OnLongClickListener longclicklistener=new OnLongClickListener() {
		public boolean onLongClick(View v) {
			// A hidden checkbox means normal mode. In edit mode the method returns false, leaving
			// the long press unhandled.
			if(!record_cb.isShown()){
				//弹出自定义dialog
				NoteRecordDialog customDialog = new NoteRecordDialog(mcontext, messageinfo,myHandler);
				AlertDialog dialog = customDialog.create();  
				dialog.show();
				return true;
			}
			return false;
		}
	};
	
	/**
	 * 点击消息记录事件
	 */
	protected OnClickListener myonclicklistener=new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.message_records_img:
					case R.id.messagerecords_layout:{
					// The detail activity receives the record under the extra key "messageinfo".
					if(!isShowFlag) {
						Intent in=new Intent();
						in.putExtra("messageinfo", messageinfo);
						in.setClass(mcontext, MessageDetailActivity.class);
						mcontext.startActivity(in);
					}else{
						// The branch depends on the checkbox state before the toggle at the end. A
						// checked box leads to removal and message what=2, an unchecked one to
						// adding and what=1. The contains checks stop duplicate list entries and
						// repeated messages.
						if (record_cb.isChecked()) {
							//已经添加到里面了，现在取消
							if (romovelist.contains(messageinfo)) {
								messageinfo.setCheck(false);
								romovelist.remove(messageinfo);
								myHandler.sendEmptyMessage(2);
							}
						}else{
							if (!romovelist.contains(messageinfo)) {
								messageinfo.setCheck(true);
								romovelist.add(messageinfo);
								myHandler.sendEmptyMessage(1);
							}
						}
						record_cb.toggle();
					}
					
					
					break;
				}
				default:
					break;
			}
		}
	};
}
