package com.nd.weibo.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.nd.weibo.buss.type.WbUnreadMsgInfo;
import com.viewpagerindicator.TitleProvider;

public class WbUnreadMsgPagerAdapter extends FragmentPagerAdapter implements TitleProvider{
    
    private WbUnreadMsgInfo mUnreadMsgInfo;
    private MsgTopicInfoAtListFragment           mTopicInfoAtFragment;          // @圈子消息
    private MsgCmtAtListFragment           mCommentAtFragment;     // @评论消息
    
    public WbUnreadMsgPagerAdapter(FragmentManager fm , Context context,WbUnreadMsgInfo unreadInfo) {
        super(fm);
        mUnreadMsgInfo = unreadInfo;
        mTopicInfoAtFragment = new MsgTopicInfoAtListFragment();
        mTopicInfoAtFragment.setUnreadCount(mUnreadMsgInfo.t_at);
        mCommentAtFragment = new MsgCmtAtListFragment();
        mCommentAtFragment.setUnreadCount(mUnreadMsgInfo.cmt_at);
    }
    
    @Override
    public Fragment getItem(int position) {
        return position ==0 ? mTopicInfoAtFragment : position ==1? mCommentAtFragment:mTopicInfoAtFragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //切记：此处不要调用对应Fragment实例的destroy
        
    }

    @Override
    public int getCount() {
        
        return 2;
    }
    
    

    @Override
    public String getTitle(int position) {
        return "";
    }
    
    public void cmmntAtMeLoadData(){
        mCommentAtFragment.loadData();
    }

}
