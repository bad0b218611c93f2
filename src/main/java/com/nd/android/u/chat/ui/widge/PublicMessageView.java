package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.nd.android.u.chat.ui.UserFaceImgOnClickListeren;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.TimeUtils;

import java.util.Date;

public class PublicMessageView extends LinearLayout{

    private Context mContext;
   
    private LinearLayout heLayout,myLayout;                     //他说，我说父布局
    private TextView timeText;								   //时间
    private ImageView myface;									//我的头像按钮
    private FileLayoutView myFileView;                          //我说文件内容视图
    private TextLayoutView myTextLayoutView;
    private AudioLayoutView_My myTalkLayout;					//我说的布局 

    private PublicNumberMessage mMessage;
    private PublicNumberComplexMessageView mComplexMessageView;//complex message
    
    private UserFaceImgOnClickListeren frienddetailonClick;
    
    private ProgressBar pbLoadingMy,pbLoadingOthers;
    private ImageView imgFailMy,imgFailOthers;
    
    public PublicMessageView(Context context) {
        super(context);
        mContext = context;
        getView();
    }

    private void getView(){
        LayoutInflater.from(mContext).inflate(R.layout.chat_pub_message_item, this, true);
        
        heLayout = (LinearLayout)findViewById(R.id.messagedetail_row_layout_he);
        myLayout = (LinearLayout)findViewById(R.id.messagedetail_row_layout_me);
        timeText = (TextView)findViewById(R.id.messagedetail_time_tv);
        myface = (ImageView)findViewById(R.id.messagedetail_row_face_me);
        frienddetailonClick= new UserFaceImgOnClickListeren(mContext);
        myface.setOnClickListener(frienddetailonClick);
        
        myTalkLayout=(AudioLayoutView_My)findViewById(R.id.chatting_to_anim_area);
        myFileView  =  (FileLayoutView)findViewById(R.id.myFileView);
        myTextLayoutView = (TextLayoutView)findViewById(R.id.myTextLayout);
        
        pbLoadingMy = (ProgressBar)findViewById(R.id.pbLoadingMy);
        pbLoadingOthers = (ProgressBar)findViewById(R.id.pbLoadingOthers);
        imgFailMy = (ImageView)findViewById(R.id.imgFailMy);
        imgFailMy.setOnClickListener(onResendListener);
        imgFailOthers = (ImageView)findViewById(R.id.imgFailOthers);
        mComplexMessageView = (PublicNumberComplexMessageView)findViewById(R.id.complexView);
    }

    public void initDetailMessage(PublicNumberMessage message){
        mMessage =  message;
        timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
        
        boolean isFromSelf = message.uidFrom == ApplicationVariable.INSTANCE.getOapUid();
        if(isFromSelf){
            heLayout.setVisibility(View.GONE);
            myLayout.setVisibility(View.VISIBLE);
            showTimeText();
            showUserFace(message);
        }else{
        	timeText.setVisibility(View.GONE);
            heLayout.setVisibility(View.VISIBLE);
            myLayout.setVisibility(View.GONE);
            mComplexMessageView.setData(message);
        }
        
        imgFailMy.setVisibility(View.GONE);
        imgFailOthers.setVisibility(View.GONE);
        pbLoadingMy.setVisibility(View.GONE);
        pbLoadingOthers.setVisibility(View.GONE);
        switch (message.extraflag) {
        case MessageConst.MessageState.SENDING:
	     case MessageConst.MessageState.UPLOADING:
	     case MessageConst.MessageState.DOWNLOADING:
        	pbLoadingMy.setVisibility(View.VISIBLE);
            pbLoadingOthers.setVisibility(View.VISIBLE);
	        break;
	    case MessageConst.MessageState.SEND_FAIL:
	     case MessageConst.MessageState.UPLOAD_FAIL:
	     case MessageConst.MessageState.DOWNLOAD_FAIL:
    	   imgFailMy.setVisibility(View.VISIBLE);
           imgFailOthers.setVisibility(View.VISIBLE);
	        break;
	    default:
	        break;
	    }
    }
    
    private void showTimeText(){
        Date date = new Date(mMessage.createDate * 1000L);
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(TimeUtils.parseDate(date, 1));
    }
    
    private void showUserFace(PublicNumberMessage message){
        SimpleChatHeadImageLoader.displayByUser(myface,ApplicationVariable.INSTANCE.getOapUid());
        frienddetailonClick.setFid(ApplicationVariable.INSTANCE.getOapUid());
    }
    
    public PublicNumberMessage getMessage() {
        return mMessage;
    }

    private OnClickListener onResendListener = new OnClickListener(){
    	@Override
    	public void onClick(View v) {
    		
    		switch (mMessage.extraflag) {
    		case MessageConst.MessageState.SEND_FAIL:
    		case MessageConst.MessageState.UPLOAD_FAIL:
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
        
}
