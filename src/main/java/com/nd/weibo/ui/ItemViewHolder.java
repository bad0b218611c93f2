package com.nd.weibo.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.weibo.R;
import com.nd.weibo.widget.ProTextView;

/**
 * view holder
 *
 */
class ItemViewHolder{
    LinearLayout llRepost;
    ImageView imgAvatar;
    ImageView imgFrame;
    TextView txtName;
    TextView rxtName;
    ProTextView txtContent;
    TextView txtTime;
    ImageButton btnCommentMe;
    ImageView voidImg;
    ProgressBar progress;
    
    public ItemViewHolder(View convertView){
        llRepost = (LinearLayout) convertView.findViewById(R.id.click_repost);
        imgAvatar = (ImageView) convertView.findViewById(R.id.avatar);
        imgFrame = (ImageView) convertView.findViewById(R.id.avatar_frame);
        txtName = (TextView) convertView.findViewById(R.id.name);
        txtContent = (ProTextView) convertView.findViewById(R.id.content);
        txtTime = (TextView) convertView.findViewById(R.id.time);
        btnCommentMe = (ImageButton) convertView
                .findViewById(R.id.comment_me);
        voidImg = (ImageView) convertView.findViewById(R.id.void_img);
        progress= (ProgressBar) convertView.findViewById(R.id.progress);
    }

    public void setVoidImg(int resId){
        imgAvatar.setVisibility(View.GONE);
        imgFrame.setVisibility(View.GONE);
        txtName.setVisibility(View.GONE);
        txtContent.setVisibility(View.GONE);
        txtTime.setVisibility(View.GONE);
        btnCommentMe.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        voidImg.setVisibility(View.VISIBLE);
        voidImg.setImageResource(resId);
    }
    
    public void reSetView(){
        imgAvatar.setVisibility(View.VISIBLE);
        imgFrame.setVisibility(View.VISIBLE);
        txtName.setVisibility(View.VISIBLE);
        txtContent.setVisibility(View.VISIBLE);
        txtTime.setVisibility(View.VISIBLE);
        btnCommentMe.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        voidImg.setVisibility(View.GONE);
    }
    
    public void showProgress(){
        imgAvatar.setVisibility(View.GONE);
        imgFrame.setVisibility(View.GONE);
        txtName.setVisibility(View.GONE);
        txtContent.setVisibility(View.GONE);
        txtTime.setVisibility(View.GONE);
        btnCommentMe.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        voidImg.setVisibility(View.GONE);
    }
}
