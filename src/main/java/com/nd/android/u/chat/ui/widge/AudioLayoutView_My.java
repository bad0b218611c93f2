/*
 * Voice bubble for your own messages. getView inflates the own-message layout into this view
 * during the base constructor, and changeBackground switches the bubble between its pressed and
 * normal drawables according to the message's isDown flag.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.nd.android.u.chat.R;

public class AudioLayoutView_My extends AudioLayoutView {
    
    public AudioLayoutView_My(Context context) { 
        super(context);
    }
    
    public AudioLayoutView_My(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void getView(){
        LayoutInflater.from(mContext).inflate(R.layout.chat_my_say_item,this,true);
    }
    
    @Override
    protected void changeBackground(boolean isDown){
        if(isDown){
            llAnimview.setBackgroundResource(R.drawable.chatto_bg_pressed);
        }else{
            llAnimview.setBackgroundResource(R.drawable.chatto_bg);
        }
    }
}
