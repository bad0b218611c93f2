package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class PublicNumberComplexMessageView extends LinearLayout implements IDisplayDataInterface{

    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private TextView tvDivider;
    private TextView tvDetail;
    private ImageView imgContent;
    private LinearLayout llTop;
    private RelativeLayout rlMain;
    private LinearLayout llBottom;
    private LinearLayout llMore;
    
    private TextView tvMain;
    private ImageView imgMain;
    
    private Context mContext;
    
    private IMessageInterface mMessage;
    
    public PublicNumberComplexMessageView(Context context){
        super(context);
        initView(context);
    }
    
    public PublicNumberComplexMessageView(Context context,AttributeSet attrs){
    	super(context,attrs);
    	initView(context);
    }
    
    private void initView(Context context){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.chat_pub_complex_message_view, this);      
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTime = (TextView)findViewById(R.id.tvTime);
        tvContent = (TextView)findViewById(R.id.tvContent);
        tvDivider = (TextView)findViewById(R.id.tvDivider);
        tvDetail = (TextView)findViewById(R.id.tvDetail);
        imgContent = (ImageView)findViewById(R.id.img);
        
        tvMain = (TextView)findViewById(R.id.tvMain);
        imgMain = (ImageView)findViewById(R.id.imgMain);
        
        llTop = (LinearLayout)findViewById(R.id.llTop);
        llBottom = (LinearLayout)findViewById(R.id.llBottom);
        llMore = (LinearLayout)findViewById(R.id.llMore);
        rlMain = (RelativeLayout)findViewById(R.id.rlMain);
        
        LayoutParams lp = (LayoutParams)imgContent.getLayoutParams();
        lp.width = ApplicationVariable.INSTANCE.displayMetrics.widthPixels*5/6;
        lp.height = (int)(lp.width*0.56);
        imgContent.setLayoutParams(lp);
        
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)imgMain.getLayoutParams();
        rlp.width = lp.width;
        rlp.height = lp.height;
        imgMain.setLayoutParams(rlp);
        
    }
    
    @Override
    public void setData(IMessageInterface publicNumber) {
        mMessage = publicNumber;
        PublicNumberMessage message = (PublicNumberMessage)publicNumber;
        Date date = new Date(message.createDate * 1000L);
        tvTime.setText(TimeUtils.parseDate(date, 1));
        tvTime.setVisibility(View.GONE);
        if(message.complexInfos != null){
            
            int size = message.complexInfos.size();
            if(size == 0){
                llBottom.setVisibility(View.GONE);
                llTop.setVisibility(View.VISIBLE);
                tvTitle.setText("error!!!");
            }else if(size == 1){
                llBottom.setVisibility(View.GONE);
                llTop.setVisibility(View.VISIBLE);
                showSingle(message);
            }else{
                llBottom.setVisibility(View.VISIBLE);
                llTop.setVisibility(View.GONE);
                showMulti(message);
            }
        }
    }
    
    private void showSingle(PublicNumberMessage message){
        PublicNumberMessage.ComplexInfo info = message.complexInfos.get(0);
        tvTitle.setVisibility(View.VISIBLE);
        tvDivider.setVisibility(View.VISIBLE);
        tvDetail.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
        
        tvTitle.setText(info.title);
        tvContent.setText(info.summary);
        if(TextUtils.isEmpty(info.picurl)){
            imgContent.setVisibility(View.GONE);
        }else{
            imgContent.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(info.picurl, imgContent, ChatConfiguration.chatOptions);
        }
        ClickInfoListener listener = new ClickInfoListener(info,message.pspKey);
        llTop.setOnClickListener(listener);
    }
    
    private void showMulti(PublicNumberMessage message){
        PublicNumberMessage.ComplexInfo info = message.complexInfos.get(0);       
        tvMain.setText(info.title);
        ImageLoader.getInstance().displayImage(info.picurl, imgMain, ChatConfiguration.chatOptions);
        ClickInfoListener clickMain = new ClickInfoListener(info,message.pspKey);
        
        rlMain.setOnClickListener(clickMain);
        
        llMore.removeAllViews();
        
        int size = message.complexInfos.size();
        for(int i = 1;i < size;++i){
            PublicNumberMessage.ComplexInfo subinfo = message.complexInfos.get(i);
            PublicNumberComplexMessageSubView view = new PublicNumberComplexMessageSubView(mContext);
            view.setData(subinfo);
            
            ClickInfoListener clickSub = new ClickInfoListener(subinfo,message.pspKey);
            view.setOnClickListener(clickSub);
            llMore.addView(view);
        }
    }

    private class ClickInfoListener implements OnClickListener{
        private String mKey;
        private PublicNumberMessage.ComplexInfo mInfo;
        
        public ClickInfoListener(PublicNumberMessage.ComplexInfo info,String key){
            mInfo = info;
            mKey = key;
        }

        @Override
        public void onClick(View v) {
            String href = mInfo.href;
            String title = mInfo.title;
    		Bundle bundle = new Bundle();
    		String url = PublicNumberController.appendSidUidToUrl(href,ApplicationVariable.INSTANCE.getLocalSid(),
    				ApplicationVariable.INSTANCE.getOapUid()+"");
    		bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
    		bundle.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, title);
    		bundle.putString(WebViewActivity.EXTARS_WEBVIEW_PSPID, mKey);
    		Intent intent = new Intent(mContext,WebViewActivity.class);
    		intent.putExtras(bundle);
    		mContext.startActivity(intent);
        }
        
    }

    @Override
    public IMessageInterface getData() {
        return mMessage;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void unShow() {
        setVisibility(View.GONE);
    }

}
