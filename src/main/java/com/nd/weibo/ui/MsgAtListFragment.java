package com.nd.weibo.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.weibo.R;
import com.nd.weibo.buss.type.WbUnreadMsgInfo;
import com.viewpagerindicator.TitlePageIndicatorExl;

public class MsgAtListFragment extends Fragment implements View.OnClickListener {

    private static final int TOPIC_INFO_AT_TYPE = 0;
    private static final int COMMENT_AT_TYPE = 1;
    private static final long msgStayTime = 1000;
    private int mCurrentType = 0;
    private TextView tvTopicInfoAtCount;
    private TextView tvCommentAtCount;

    private WbUnreadMsgInfo mUnreadMsgInfo;
    private static final String PARAM_KEY = "unread";
    private TitlePageIndicatorExl indicator;
    private Handler mAtFragmentHandler;
    private UnreadListener mListener;
    private WbUnreadMsgPagerAdapter mPagerAdapter;
    private ViewPager mPager;

    public static MsgAtListFragment getInstance(WbUnreadMsgInfo unreadMsgInfo) {
        MsgAtListFragment commentFragment = new MsgAtListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_KEY, unreadMsgInfo);
        commentFragment.setArguments(args);
        return commentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weibo_message_at, container, false);
        mPager = (ViewPager) view.findViewById(R.id.message_pager);
        Bundle data = getArguments();
        if (data != null) {
            mUnreadMsgInfo = (WbUnreadMsgInfo) data.getSerializable(PARAM_KEY);
        }
        if (mUnreadMsgInfo == null) {
            mUnreadMsgInfo = new WbUnreadMsgInfo();
        }
        // 设置adapter
        mPagerAdapter = new WbUnreadMsgPagerAdapter(getChildFragmentManager(), getActivity(), mUnreadMsgInfo);
        mPager.setAdapter(mPagerAdapter);
        // 标题滚动条
        indicator = (TitlePageIndicatorExl) view.findViewById(R.id.message_indicator);
        indicator.setViewPager(mPager);
        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);

        ((TextView)view.findViewById(R.id.tvText1)).setText(R.string.topic_info_at_my);
        ((TextView)view.findViewById(R.id.tvText2)).setText(R.string.comment_at_my);
        tvTopicInfoAtCount = (TextView) view.findViewById(R.id.tvText1_count_msg);
        tvCommentAtCount = (TextView) view.findViewById(R.id.tvText2_count_msg);

        showCount(TOPIC_INFO_AT_TYPE, mUnreadMsgInfo.t_at);
        showCount(COMMENT_AT_TYPE, mUnreadMsgInfo.cmt_at);
        
        mAtFragmentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showCount(msg.what, 0);
            }
        };
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }
        });
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        int nowPage = firstShowPage();
        indicator.setCurrentItem(nowPage);
        pageSelected(nowPage);
    }

    private int firstShowPage() {
        int nowPage = 0;
        if(mUnreadMsgInfo.t_at > 0){
            mCurrentType = TOPIC_INFO_AT_TYPE;
            nowPage = 0;
        }else if(mUnreadMsgInfo.cmt_at >0){
            mCurrentType = COMMENT_AT_TYPE;
            nowPage = 1;
        }else{
            nowPage = mCurrentType;
        }
        return nowPage;
    }

    private void pageSelected(int i){
        Message msg = Message.obtain();
        msg.what = i;
        mCurrentType = i;
        switch (i) {
        case TOPIC_INFO_AT_TYPE:
            if (mUnreadMsgInfo.t_at != 0) {
                mUnreadMsgInfo.t_at = 0;
                mAtFragmentHandler.sendMessageDelayed(msg, msgStayTime);
                mListener.refreshUnreadCount(0);
            }
            break;
        case COMMENT_AT_TYPE:
            if (mUnreadMsgInfo.cmt_at != 0) {
                mUnreadMsgInfo.cmt_at = 0;
                mAtFragmentHandler.sendMessageDelayed(msg, msgStayTime);
                mListener.refreshUnreadCount(0);
            }
            break;
        default:
            break;
        }
    }
    
    public void showCount(int type,int count){
        TextView tvCount = null;
        switch (type){
        case TOPIC_INFO_AT_TYPE:
            tvCount = tvTopicInfoAtCount;
            break;
        case COMMENT_AT_TYPE:
            tvCount = tvCommentAtCount;
            break;
        default:
            tvCount = tvTopicInfoAtCount;
            break;
        }
        if(count>0){
            if(count >99){
                tvCount.setText("99+");
            }else{
                tvCount.setText(count+"");
            }
        }else{
            tvCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(UnreadListener listener) {
        mListener = listener;
    }

    public interface UnreadListener {
        public void refreshUnreadCount(int count);
    }
}
