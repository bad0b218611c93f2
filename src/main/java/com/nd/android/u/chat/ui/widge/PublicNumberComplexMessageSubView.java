package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PublicNumberComplexMessageSubView extends RelativeLayout {

    private TextView tvSubTitle;
    private ImageView imgSubPic;
    public PublicNumberComplexMessageSubView(Context context) {
        super(context);
        initView(context);
    }
    
    public PublicNumberComplexMessageSubView(Context context,AttributeSet attrs) {
    	super(context,attrs);
    	initView(context);
    }
    
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.chat_list_item_complex_sub, this);
        tvSubTitle = (TextView)findViewById(R.id.tvSubTitle);
        imgSubPic = (ImageView)findViewById(R.id.imgSubPic);
        
        LayoutParams lp = (LayoutParams)imgSubPic.getLayoutParams();
        lp.width = ApplicationVariable.INSTANCE.displayMetrics.widthPixels*75/480;
        lp.height = lp.width;
        imgSubPic.setLayoutParams(lp);
        
    }
    
    public void setData(PublicNumberMessage.ComplexInfo info){
        tvSubTitle.setText(info.title);
        ImageLoader.getInstance().displayImage(info.picurl, imgSubPic, ChatConfiguration.chatOptions);
    }
    
}
