/*
 * Voice bubble for incoming messages. getView inflates the other-party layout into this view
 * during the base constructor, and changeBackground switches the bubble between its pressed and
 * normal drawables according to the message's isDown flag.
 */
package com.nd.android.u.chat.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.nd.android.u.chat.R;

public class AudioLayoutView_Others extends AudioLayoutView {
    
    public AudioLayoutView_Others(Context context) { 
        super(context);
    }
    
    public AudioLayoutView_Others(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void getView(){
        LayoutInflater.from(mContext).inflate(R.layout.chat_he_say_item,this,true);
    }
    
    @Override
    protected void changeBackground(boolean isDown){
        if(isDown){
            llAnimview.setBackgroundResource(R.drawable.chatfrom_bg_pressed);
        }else{
            llAnimview.setBackgroundResource(R.drawable.chatfrom_bg);
        }
    }
}
