package com.nd.weibo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.weibo.R;
import com.nd.weibo.buss.type.WbUnreadMsgInfo;

/**
 * 消息界面
 */
public class TweetMessageActivity extends FragmentActivity implements View.OnClickListener {
    
    /**
     * 容器ID
     */
    private static final int CONTENT_CONTAINER_ID = R.id.content_container;
    /**
     * @content 圈子@内容
     */
    public static final int AT_TYPE = 0;
    /**
     * 评论
     */
    private static final int COMMENT_TYPE = 1;
    /**
     * 赞
     */
    private static final int PRAISE_TYPE = 2;
    /**
     * 消息显示时长
     */
    private static final long msgStayTime = 1000l;
    /**
     * 当前内容类型
     */
    private int mCurrentContentType = -1;
    /**
     * @content和@评论内容
     */
    private RelativeLayout rlTopAt;
    /**
     * 评论内容
     */
    private RelativeLayout rlTopComment;
    /**
     * 赞
     */
    private RelativeLayout rlTopPraise;
    /**
     * @content和评论未读数量
     */
    private TextView tvUnreadAtCount;
    /**
     * 评论未读数量
     */
    private TextView tvUnreadCommentCount;
    /**
     * 赞未读数量
     */
    private TextView tvUnreadPraiseCount;
    /**
     * @content/评论 内容
     */
    private MsgAtListFragment mAtFragment;
    /**
     * 评论 内容
     */
    private MsgCommentListFragment mCommentFragment;
    /**
     * 赞 内容
     */
    private MsgPraiseListFragment mPraiseFragment;
    /**
     * 当前显示的内容Fragment
     */
    private Fragment mCurFragment;
    /**
     * 未读消息
     */
    private WbUnreadMsgInfo mUnreadMsgInfo;
    
    private Handler mHandler;
    
    /**
     * 未读总数
     */
    private int mAllCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_message);
        
        mHandler = new Handler(){
            
            @Override
            public void handleMessage(Message msg) {
                
                showCount(msg.what);
                
            }
        };
        findViewById(R.id.back).setOnClickListener(this);
        
        Intent intent = getIntent();
        mUnreadMsgInfo = (WbUnreadMsgInfo)intent.getSerializableExtra("unread");
        if (mUnreadMsgInfo == null)
        {
            mUnreadMsgInfo = new WbUnreadMsgInfo();
        }
        mAllCount = mUnreadMsgInfo.t_at + mUnreadMsgInfo.cmt_at + mUnreadMsgInfo.t_praise + mUnreadMsgInfo.cmt;
        /**  圈子@内容 */
        rlTopAt = (RelativeLayout) findViewById(R.id.rlTopAt);
        rlTopAt.setOnClickListener(this);
        rlTopComment = (RelativeLayout) findViewById(R.id.rlTopCmt);
        rlTopComment.setOnClickListener(this);
        rlTopPraise = (RelativeLayout) findViewById(R.id.rlTopPraise);
        rlTopPraise.setOnClickListener(this);
        tvUnreadAtCount = (TextView) findViewById(R.id.tvTopAtCnt);
        tvUnreadCommentCount = (TextView) findViewById(R.id.tvTopCmtCnt);
        tvUnreadPraiseCount = (TextView) findViewById(R.id.tvTopPraiseCnt);
        showCount(AT_TYPE);
        showCount(COMMENT_TYPE);
        showCount(PRAISE_TYPE);
        int nowPage = firstShowPage();
        addContentFragment(nowPage);
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * 添加内容Fragment
     */
    private void addContentFragment(int typeId) {
        FragmentManager fm = getSupportFragmentManager();
        
        if (mCurrentContentType != typeId) {
            mCurrentContentType = typeId;
            FragmentTransaction ft = fm.beginTransaction();
            if (mCurFragment != null) {
                if (typeId == AT_TYPE && mUnreadMsgInfo.cmt_at > 0)
                {
                    ft.remove(mCurFragment);
                }
                else {
                    ft.hide(mCurFragment);
                }
            }
            Fragment newFragment = null;
            newFragment = tag2Frament(typeId);
            if (!newFragment.isAdded()) {
                ft.add(CONTENT_CONTAINER_ID, newFragment);
            }
            else {
                ft.show(newFragment);
            }
            mCurFragment = newFragment;
            ft.commitAllowingStateLoss();
            
            switch (typeId) {
            case AT_TYPE:
                rlTopAt.setBackgroundResource(R.drawable.msg_top_left_pressed);
                rlTopComment.setBackgroundResource(R.drawable.msg_top_mid_btn);
                rlTopPraise.setBackgroundResource(R.drawable.msg_top_right_btn);
                break;
            case COMMENT_TYPE:
                rlTopAt.setBackgroundResource(R.drawable.msg_top_left_btn);
                rlTopComment.setBackgroundResource(R.drawable.msg_top_mid_pressed);
                rlTopPraise.setBackgroundResource(R.drawable.msg_top_right_btn);
                break;
            case PRAISE_TYPE:
                rlTopAt.setBackgroundResource(R.drawable.msg_top_left_btn);
                rlTopComment.setBackgroundResource(R.drawable.msg_top_mid_btn);
                rlTopPraise.setBackgroundResource(R.drawable.msg_top_right_pressed);
                break;
            default:
                break;
            }
            pageSelected(typeId);
        }
    }
    
    /**
     * 标签转换成相应的Fragment
     * 
     * @param type 标签
     * @return Fragment
     */
    private Fragment tag2Frament(int type) {
        
        Fragment fg = null;
        if (type == AT_TYPE) {
            if (mAtFragment == null || mUnreadMsgInfo.cmt_at > 0)
            {
                mAtFragment = MsgAtListFragment.getInstance(mUnreadMsgInfo);
                
                mAtFragment.setListener(new MsgAtListFragment.UnreadListener(){
                    
                    @Override
                    public void refreshUnreadCount(int type) {
                        Message msg = Message.obtain();
                        msg.what = type;
                        mHandler.sendMessageDelayed(msg, msgStayTime);
                    }
                });
            }
            fg = mAtFragment;
        }
        else if (type == COMMENT_TYPE) {
            if (mCommentFragment == null) {
                mCommentFragment = MsgCommentListFragment.getInstance(mUnreadMsgInfo.cmt);
            }
            fg = mCommentFragment;
        }
        else if (type == PRAISE_TYPE) {
            if (mPraiseFragment == null) {
                mPraiseFragment = MsgPraiseListFragment.getInstance(mUnreadMsgInfo.t_praise);
            }
            fg = mPraiseFragment;
        }
        
        return fg;
    }
    
    private void pageSelected(int position)
    {
        Message msg = Message.obtain();
        msg.what = position;
        switch (position) {
        case AT_TYPE:
            if (mUnreadMsgInfo.t_at + mUnreadMsgInfo.cmt_at != 0)
            {
                mHandler.sendMessageDelayed(msg, msgStayTime);
            }
            break;
        case COMMENT_TYPE:
            if (mUnreadMsgInfo.cmt != 0)
            {
                mUnreadMsgInfo.cmt = 0;
                mHandler.sendMessageDelayed(msg, msgStayTime);
            }
            break;
        case PRAISE_TYPE:
            if (mUnreadMsgInfo.t_praise != 0)
            {
                mUnreadMsgInfo.t_praise = 0;
                mHandler.sendMessageDelayed(msg, msgStayTime);
            }
            break;
        default:
            break;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            finish();
        }
        else if (viewId == R.id.rlTopAt)
        { // 圈子@内容
            addContentFragment(AT_TYPE);
        }
        else if (viewId == R.id.rlTopCmt)
        { // 评论内容
            addContentFragment(COMMENT_TYPE);
        }
        else if (viewId == R.id.rlTopPraise)
        { // 赞
            addContentFragment(PRAISE_TYPE);
        }
        
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        initUnreadAndReturnBack();
        super.onDestroy();
    }
    
    /*------------------private Method----------------------------*/
    /**
     * 初始化未读数量<br/>
     * 返回Back未读消息
     */
    private void initUnreadAndReturnBack() {
        
        if (mAllCount > 0) {
            Intent message = new Intent("wb_unread_msg");
            message.putExtra("unread", mUnreadMsgInfo);
            LocalBroadcastManager.getInstance(TweetMessageActivity.this).sendBroadcast(message);
        }
    }
    
    /**
     * 第一次显示的页面
     * 
     * @return 页面标签
     */
    private int firstShowPage() {
        int page = AT_TYPE;
        if ((mUnreadMsgInfo.t_at + mUnreadMsgInfo.cmt_at) == 0)
        {
            if (mUnreadMsgInfo.cmt != 0)
            {
                page = COMMENT_TYPE;
            }
            else if (mUnreadMsgInfo.t_praise != 0)
            {
                page = PRAISE_TYPE;
            }
            
        }
        return page;
    }
    
    public void showCount(int position)
    {
        TextView textView;
        int number = 0;
        
        switch (position) {
        case AT_TYPE:
            textView = tvUnreadAtCount;
            number = mUnreadMsgInfo.t_at + mUnreadMsgInfo.cmt_at;
            break;
        case COMMENT_TYPE:
            textView = tvUnreadCommentCount;
            number = mUnreadMsgInfo.cmt;
            break;
        case PRAISE_TYPE:
            textView = tvUnreadPraiseCount;
            number = mUnreadMsgInfo.t_praise;
            break;
        default:
            textView = tvUnreadAtCount;
            number = mUnreadMsgInfo.t_at + mUnreadMsgInfo.cmt_at;
            break;
        }
        if (number > 0)
        {
            if (number > 99)
            {
                textView.setText("99+");
            }
            else {
                textView.setText(number + "");
            }
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }
}
