package com.nd.weibo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.weibo.widget.ProTextView;

/**
 * Holds the row views so list rows reuse them instead of looking each one up again.
 */
public class CommomViewHolder {
	   ImageView imgAvatar; // 发布者头像
	   TextView txtName;   // 发布者名字
	   TextView txtTime;   // 微博时间
	   TextView txtDel;    // 是否删除
	   TextView txtFrom;          // 来自
	   TextView txtGlance;      // 浏览量
	   ProTextView txtContent;     // 微博内容
	   ImageView imgCover;           // 微博封面图片
	   ImageView imgFrame;           // 微博框
	   Button btnForward;            // 转发文字和按钮
	   View nextView;                  // 转发窗口
	   LinearLayout llReply;   // 评论
	   TextView btnReply;    // 评论文字
	   LinearLayout llLike;    // 赞
	   ImageView ivLike;           // 赞图标
	   TextView btnLike;    // 赞文字
	   /**
	    * Holds the views of the reposted original inside the same row.
	    */
	   CommomViewHolder sourceViewHolder;
	   TextView tvTime;           // 评论或者微博时间
	   
	   View viewPraiseBg; // 转发列表背景
	   
	   WrapContentGridView imgGridView; //多张图片布局
	   ImageView imgPraiseIcon; // 赞图标
	   
	   ImageView ivImg;         //图片
	   ImageView ivGifSign; //gif标记
	   
	   TextView tvNewTitle; //通知标题
}
