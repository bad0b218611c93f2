/*
 * Binds a list of tweets to rows of one shared item layout and handles taps on those rows. getView
 * picks a ViewHolder (built once per recycled row through createViewHolder, which inflates view
 * stubs for the item's content type) and then fills it either as a local, not yet sent tweet (tid
 * 0) or as a server tweet through bindData. bindData calls itself for the forwarded original tweet
 * using a nested holder. Like, reply and forward counts live on the TopicInfo objects in
 * mTweetList, which both the click handlers and the public setters change in place.
 */
package com.nd.weibo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.db.NdWeiboDatabase;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.util.TweetCountForGlances;
import com.nd.weibo.util.Utils;
import com.nd.weibo.util.WeiboActivityUtils;
import com.nd.weibo.widget.NoLineClickSpan;
import com.nd.weibo.widget.ProTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvatra.utils.PraiseUtils;

import java.util.ArrayList;

public class TweetListAdapterBase extends BaseAdapter {

    /**
     * Uid of the signed-in user; a tap on that user's own avatar does not open a profile. Stays 0
     * until setCurUid is called.
     */
    private long mCurUid = 0;
    
    // 是否显示微博浏览量
    private boolean isShowGlancesNum = true;
    
    /**
     * Content-type codes returned by getItemViewType; they run from 0 to BASE_CONTENT_TYPE_COUNT -
     * 1, which is what getViewTypeCount reports to the list.
     */
    public static final int CONTENT_TYPE_FORWARD_WITH_TEXT = 0;
    public static final int CONTENT_TYPE_FORWARD_WITH_IMAGE = 1;
    public static final int CONTENT_TYPE_TEXT = 2;
    public static final int CONTENT_TYPE_IMAGE = 3;
    /**有新类型继续增加 */
    public static final int CONTENT_TYPE_RANK = 4;
    /**子类继续累加 */
    public static final int BASE_CONTENT_TYPE_COUNT = 5;

    /**
     * Last like/unlike request started; dolike starts a new one only when this one is absent or no
     * longer RUNNING.
     */
    private LikeAsyncTask mLikeTask;
    
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Built anew by initDelTweetDlg each time a local tweet's delete label is tapped, then shown.
     */
    private AlertDialog mDelTweetDlg;
    /**
     * A message whose obj is a LikeAsyncTask replaces the tracked like task; mHandler is handed to
     * each LikeAsyncTask that dolike starts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLikeTask = (LikeAsyncTask) msg.obj;
        }
    };
    
    /**
     * Backing list for every row; the setters below mutate its TopicInfo objects directly.
     */
    private TopicInfoList mTweetList;
    Context mContext;
    LayoutInflater mInflater;
    private String mTweetDelTip;
    
    public TweetListAdapterBase(Context context ) {
        mContext = context;
        mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTweetList = new TopicInfoList();
        // Text shown in place of a tweet whose data or author is missing; loaded once here.
        mTweetDelTip =  mContext.getResources().getString(R.string.weibo_has_lost);
    }

    /**设置当前用户 UID */
    public void setCurUid(long mCurUid) {
        this.mCurUid = mCurUid;
    }
    
    public void setIsShowGlancesNum(boolean flag) {
        this.isShowGlancesNum = flag;
    }
    
    public int getCount() {
        // Guards the null case, though setData and the constructor keep the list non-null.
        return (mTweetList == null ? 0 : mTweetList.size());
    }

    public Object getItem(int position) {
        return mTweetList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Delegates to the TopicInfo overload so that subclasses can override the type rules in one
     * place.
     */
    public int getItemViewType(int position) {
        TopicInfo tweet = (TopicInfo) getItem(position);
        return getItemViewType(tweet);
    }
    
    @Override
    public int getViewTypeCount() {
        return BASE_CONTENT_TYPE_COUNT;
    }
    
    /**
     * Each call binds the row at position; a recycled convertView comes from a row of the same
     * view type, so its holder already has the stubs that createViewHolder inflated for that type.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicInfo ti = (TopicInfo) getItem(position);
        CommomViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.weibo_list_item,null);
            // The holder is built from this first tweet, so which view stubs the row inflates
            // depends on this tweet's content type.
            viewHolder = createViewHolder(convertView, ti); 
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommomViewHolder) convertView.getTag();
        }

        // A recycled row may have come from a failed local tweet, so the delete label and the
        // tap-to-repost handler on the time text are cleared before any binding.
        viewHolder.txtDel.setVisibility(View.GONE);
        viewHolder.txtTime.setOnClickListener(null);
        viewHolder.txtTime.setClickable(false);
        // Local tweets that are still sending or have failed have no server id yet, so tid 0
        // selects the local layout.
        if (0 == ti.tid) {
            bindDataForLocalTweet(convertView, viewHolder, position, ti);
        } else {
            bindData(convertView, viewHolder, position, ti, false);
        }
        // 点赞框
        PraiseUtils.setTwBgAndIconByPraiseCount(ti.praises, viewHolder.viewPraiseBg, viewHolder.imgPraiseIcon);
        
        return convertView;
    }
    
    // Wrapper for getData of ArrayList
    public TopicInfoList getData() {
        return mTweetList;
    }

    // Wrapper for setData of ArrayList
    public void setData(TopicInfoList list) {
        // A null list is ignored and the current list is kept; no notifyDataSetChanged is made
        // here, or in addTweetList and clearData.
        if (list != null) {
            mTweetList = list;
        }
    }

    //add some more Tweets to the tail of ListAdapter
    public void addTweetList(TopicInfoList list){
        if(mTweetList != null && list != null){
            mTweetList.addAll(list);
        }
    }
    
    // Wrapper for clear of ArrayList
    public void clearData() {
        if (mTweetList != null) {
            mTweetList.clear();
        }
    }

    public Object getLastItem(){
        // Returns null for an empty list, so paging code can tell that no tweet is loaded.
        return mTweetList.size() > 0 ? mTweetList.get(mTweetList.size() - 1) : null;
    }
    
    @SuppressWarnings("deprecation")
	private void bindData(View convertView, CommomViewHolder viewHolder, int position, final TopicInfo ti, boolean isRetweet) {
        // Also reached when a nested forward holder is absent.
        if(viewHolder == null)
            return;
        // A missing tweet or author shows the lost-tweet text: inside a forward box through
        // processRetweet (which handles a null ti), or in a top-level row through
        // processBaseTweetUserIsNull.
        if (ti == null || ti.user == null) {
            if (isRetweet) {
                processRetweet(viewHolder, ti);
            } else {
                processBaseTweetUserIsNull(viewHolder);
            }
            return;
        }
        SpannableString ss = null;
        // The read-more span is built now but appended only after the content text is set below,
        // since setText would otherwise wipe it.
        if (Utils.isLongWeibo(ti)) {
            ss = addGoOnRead(ti);
        } 
        
        // Forwarded originals show only their content; the header, action buttons and head image
        // are bound only for the top-level tweet.
        if (isRetweet) {
            processRetweet(viewHolder, ti);
        } else {
            // name、head、content、time、source
            if (ti.isOnlySina) {
                processSinaHead(viewHolder, ti);
            } else {
                processNdHead(viewHolder, ti);
            }
            processBaseTweet(viewHolder, ti);
            processTweetBtn(viewHolder, ti);
        }
        
        //content can add more content
        if (!TextUtils.isEmpty(ss)) {
            viewHolder.txtContent.append(ss);
        }
        
        // Set again after the append so that the read-more span and other links in the text
        // respond to taps.
        viewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        
        //  image
        if (ti.image != null && !ti.image.isEmpty()) {
            processImageTweet(viewHolder, ti);
        }
            
        // sourceViewHolder is set only for forward types, so its presence means ti.root_topic was
        // non-null when the holder was built.
        if (viewHolder.sourceViewHolder != null) {
            // 绑定被转发的原微博
            bindData(convertView, viewHolder.sourceViewHolder, position, ti.root_topic.topic, true);
            
            // Tapping the forward box opens the original tweet's comment list without scrolling;
            // startCommentListActivity ignores originals that are missing or have no author.
            viewHolder.nextView.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View v) {  
                    startCommentListActivity(ti.root_topic.topic, false); 
                }  
            });  
            
        }
    }
    
    /**
     * Clears the author fields so that text from a recycled row does not remain beside the
     * lost-tweet message.
     */
    private void processBaseTweetUserIsNull(CommomViewHolder viewHolder) {
        viewHolder.txtName.setText("");
        viewHolder.txtContent.setText(mTweetDelTip);
        viewHolder.txtTime.setText("");
        viewHolder.txtFrom.setText("");
        viewHolder.imgAvatar.setBackgroundResource(R.drawable.im_face_small);
    }
    
    @SuppressWarnings("deprecation")
	private void processBaseTweet(CommomViewHolder viewHolder, TopicInfo ti) {
        // name、head、content、time、source
        if (ti.user != null) {
            viewHolder.txtName.setText(ti.user.nickname);
        }
        viewHolder.txtContent.setText(ti.contentSS);
        viewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        viewHolder.txtTime.setText(Utils.format2HumanTime(mContext, ti.post_time));
        // Source label: a non-Sina tweet with from_string shows it, a Sina-only tweet always shows
        // the from-Sina label, and any other tweet shows nothing.
        if (!TextUtils.isEmpty(ti.from_string) && !ti.isOnlySina) {
            viewHolder.txtFrom.setText(ti.from_string); 
        } else {
            if (ti.isOnlySina) {
                viewHolder.txtFrom.setText(mContext.getString(R.string.from_sina));
            } else {
                viewHolder.txtFrom.setText("");
            }    
        }
        
        // With display enabled and glances 12 the view shows 12; glances 0 hides it, as does a
        // disabled setting.
        if (isShowGlancesNum && ti.glances > 0) { // 仅在开启显示且有浏览量时显示
            viewHolder.txtGlance.setVisibility(View.VISIBLE);
            Utils.setGlanceView(mContext, viewHolder.txtGlance, ti.glances);
        } else {
            viewHolder.txtGlance.setVisibility(View.GONE);
        }
        
        // Called on every bind, so scrolling a row back into view reports the same tid again; what
        // TweetCountForGlances does with repeats is up to that class.
        TweetCountForGlances.getInstance(mContext).addTid(ti.tid);
    }
    
    /**
     * Sina-only authors: the avatar loads from its URL only when one is present, and a tap opens a
     * web profile page built from the author's uid inside WebViewActivity, without a title bar.
     */
    private void processSinaHead(CommomViewHolder viewHolder, final TopicInfo ti) { 
        if (ti.user != null) {
            if (!TextUtils.isEmpty(ti.user.avatar)) {
                HeadImageLoader.displayImage(ti.user.avatar, -1, false, viewHolder.imgAvatar);
                viewHolder.imgFrame.setVisibility(View.VISIBLE);
            }
            viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "http://m.weibo.cn/u/" + ti.user.uid;
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
                    intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
                    intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
                    mContext.startActivity(intent);
                }
            });
        } 
    }
    
    private void processNdHead(CommomViewHolder viewHolder, final TopicInfo ti) {
        if (ti.user != null) {
            // Loads the avatar from the author's uid and system avatar id, unlike the Sina path,
            // which uses a URL.
            HeadImageLoader.displayImage(ti.user.uid, ti.user.sysAvatarID, viewHolder.imgAvatar);
            viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Your own avatar does nothing on tap, which relies on setCurUid having been
                    // called; with the default 0, every avatar opens a profile.
                    if (mCurUid != ti.user.uid) { // 非当前用户才跳转
                        WeiboActivityUtils.toTweetProfileActivity(mContext, ti.user.uid);
                    }
                }
            });
        }
        
    }
    
    @SuppressWarnings("deprecation")
	private void processTweetBtn(CommomViewHolder viewHolder, TopicInfo ti){
        
        // The like icon reflects the stored praised flag; dolike later swaps the icon directly
        // without going through here.
        if (ti.praised){
            viewHolder.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_like_7));  
        } else {
            viewHolder.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_like_1));
        }
        
        int likeNum = ti.praises;
        // A count above zero shows the number; zero or less shows the button's label instead, for
        // example praises 0 shows the like label and 4 shows "4". Reply and forward counts follow
        // the same rule below.
        if (likeNum > 0) {
            viewHolder.btnLike.setText(String.valueOf(likeNum));
        } else {
            viewHolder.btnLike.setText(R.string.like);
        }
        
        int replyNum = ti.replys;
        if (replyNum > 0) {
            viewHolder.btnReply.setText(String.valueOf(replyNum));    
        } else {
            viewHolder.btnReply.setText(R.string.weibo_comment);
        }
        
        int reTweetNum = ti.forwards;
        if(reTweetNum > 0){ 
            viewHolder.btnForward.setText(String.valueOf(reTweetNum));
        } else {
            viewHolder.btnForward.setText(R.string.transmit);
        }
        
        // New listeners are made on each bind, so a recycled row's buttons act on the tweet now
        // bound rather than the one shown before.
        viewHolder.llLike.setOnClickListener(new BtnClickListener(ti, viewHolder));
        viewHolder.llReply.setOnClickListener(new BtnClickListener(ti, viewHolder));
        viewHolder.btnForward.setOnClickListener(new BtnClickListener(ti, viewHolder));

    }
    
    /**
     * Protected so that subclasses can change how images are shown; the caller has already checked
     * that ti.image is non-empty.
     */
    protected void processImageTweet(CommomViewHolder viewHolder, TopicInfo ti){
        viewHolder.imgGridView.bindImageData(mContext, ti, false, 0);
        viewHolder.imgGridView.setVisibility(View.VISIBLE); 
    }
    
    private void processRetweet(CommomViewHolder viewHolder, TopicInfo ti) {
        // A forwarded original hides its author header; only its content appears inside the
        // forward box.
        viewHolder.imgAvatar.setVisibility(View.GONE);
        viewHolder.imgFrame.setVisibility(View.GONE);
        viewHolder.txtName.setVisibility(View.GONE);
        viewHolder.txtTime.setVisibility(View.GONE);
        viewHolder.txtFrom.setVisibility(View.GONE);
        if (ti != null) {
            viewHolder.txtContent.setText(ti.contentSS);
        } else {
            viewHolder.txtContent.setText(mTweetDelTip);
        }
        viewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
    }
    
    // 展现本地化的数据显示信息
    private void bindDataForLocalTweet(View convertView, final CommomViewHolder viewHolder, int position, final TopicInfo ti) {       
        // name、head、content、time、source
        long uid = GlobalSetting.getUid();
        HeadImageLoader.displayImage(uid, WeiboCallOtherModel.getUserSysAvatarId(uid), viewHolder.imgAvatar);
        viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboActivityUtils.toTweetProfileActivity(mContext, GlobalSetting.getUid());
            }
        });
        viewHolder.txtName.setText(WeiboCallOtherModel.getUserName(uid));
        viewHolder.txtContent.setText(ti.contentSS);
        viewHolder.txtContent.setMovementMethod(ProTextView.LocalLinkMovementMethod.getInstance_2());
        
        // Action buttons show plain labels and get null listeners, so an unsent tweet cannot be
        // liked, commented on or forwarded.
        viewHolder.ivLike.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_like_1));
        viewHolder.btnLike.setText(R.string.like);
        viewHolder.btnReply.setText(R.string.weibo_comment);
        viewHolder.btnForward.setText(R.string.transmit);
        viewHolder.llLike.setOnClickListener(null);
        viewHolder.llReply.setOnClickListener(null);
        viewHolder.btnForward.setOnClickListener(null);
        // Holds the image URLs that bindImageData returns so that a retry can pass them to the
        // post service; it stays empty when the tweet has no images.
        final ArrayList<String> sourceImageUrls = new ArrayList<String>();
        if (ti.image != null && !ti.image.isEmpty()) {
            viewHolder.imgGridView.setVisibility(View.VISIBLE);
            sourceImageUrls.addAll(viewHolder.imgGridView.bindImageData(mContext, ti, false, 0));
        }
        // 区分发送状态
        if (ti.isFailToSend) {
            viewHolder.txtTime.setText(mContext.getResources().getString(R.string.click_to_repost));
            viewHolder.txtTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network only a toast appears and the row stays in its failed
                    // state; otherwise the post service restarts and the row switches to the
                    // posting text at once.
                    if (!CommUtil.JudgeNetWorkStatus(mContext)) {
                        ToastUtils.display(mContext,R.string.net_warn_no_network);
                    } else {
                        Utils.startPostTweetService(mContext, ti, false, false, sourceImageUrls);
                        viewHolder.txtTime.setText(mContext.getResources().getString(R.string.is_posing_tweet));
                        viewHolder.txtDel.setVisibility(View.GONE);
                    }
                }
            });
            viewHolder.txtDel.setVisibility(View.VISIBLE);
            viewHolder.txtDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is rebuilt for this tweet on every tap, so its confirm action
                    // always carries this tweet's localCreateAt.
                    initDelTweetDlg(ti);
                    mDelTweetDlg.show();
                }
            });
        } else {
            viewHolder.txtTime.setText(mContext.getResources().getString(R.string.is_posing_tweet));
            viewHolder.txtDel.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(ti.from_string)) {
            viewHolder.txtFrom.setText(ti.from_string);
        } else {
            viewHolder.txtFrom.setText("");       
        }
        // 本地发送状态不需要显示点击量
        viewHolder.txtGlance.setVisibility(View.GONE);
    }
    
    /**
     * Optimistically toggles the like in the model and on screen, then sends the change through
     * LikeAsyncTask.
     */
    @SuppressWarnings("deprecation")
	private void dolike(View v, TopicInfo tweet, CommomViewHolder viewHolder) {
        int oldPraiseCnt = tweet.praises; //点赞前的数量
        int actionType = 0; // 0：点赞，1：取消赞
        // Unliking, for example praises 3 and praised true, gives praises 2, the label "2" and
        // actionType 1; liking from 0 gives 1 and actionType 0.
        if (tweet.praised) {
            tweet.praised = false;
            ((ImageView)((LinearLayout)v).getChildAt(0)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_like_1)); 
            tweet.praises--;
            
            actionType = 1;
            int likeNum = tweet.praises;
            if (likeNum > 0) {
                ((TextView)((LinearLayout)v).getChildAt(1)).setText(String.valueOf(likeNum)); 
            } else {
                ((TextView)((LinearLayout)v).getChildAt(1)).setText(R.string.like);
            } 
        } else {
            tweet.praised = true;
            ((ImageView)((LinearLayout)v).getChildAt(0)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_like_gif));
            tweet.praises++;
            ((TextView)((LinearLayout)v).getChildAt(1)).setText(String.valueOf(tweet.praises));
        } 
        
        //修改点赞框
        PraiseUtils.setTwBgAndIconByPraiseCount(tweet.praises, viewHolder.viewPraiseBg, viewHolder.imgPraiseIcon);
        
        // Receives both the old and new totals so that it can tell a like from an unlike and see
        // which count was reached.
        PraiseUtils.showToastAfterPraise(mContext, oldPraiseCnt, tweet.praises);
        
        // While an earlier task is still RUNNING, no new task is started for this tap, though the
        // model and screen have already changed.
        if(mLikeTask == null || mLikeTask.getStatus() != AsyncTask.Status.RUNNING) {
            mLikeTask = new LikeAsyncTask(tweet, actionType, mContext, mHandler);
            mLikeTask.execute();
        }
    }
    
    /**
     * Updates only the first tweet with a matching tid and does not refresh the list; the caller
     * must call notifyDataSetChanged for the row to redraw. setRetweet and setReply below work the
     * same way.
     */
    public void setLike(long id, boolean isLike) {
        for (int i = 0; i < mTweetList.size(); ++i) {
            if (mTweetList.get(i).tid == id) {
                TopicInfo tweet = mTweetList.get(i);
                if (isLike) {
                    tweet.praised = true;
                	tweet.praises++;
                } else {
                    tweet.praised = false;
                    tweet.praises--;
                }
                break;
            }
        }
    }
    
    public void setRetweet(long id) {
        for (int i = 0; i < mTweetList.size(); ++i) {
            if (mTweetList.get(i).tid == id) {
                TopicInfo tweet = mTweetList.get(i);
                tweet.forwards++;
                break;
            }
        }
    }
    
    public void setReply(long id, boolean add) {
        for (int i = 0; i < mTweetList.size(); ++i) {
            if (mTweetList.get(i).tid == id) {
                TopicInfo tweet = mTweetList.get(i);
                if (add) {
                    tweet.replys++;
                } else {
                    // Lowering the count has no floor, so the reply count can drop below zero.
                    tweet.replys--;
                }  
                break;
            }
        }
    }
    
    /**
     * Every match is visited without a break, so the last tweet with the tid is updated; it is
     * also saved to the database, and the list is then refreshed.
     */
    public void setReplyOrRetweet(long id, int forwards, int replys, int praises, int glances, boolean isChangePraised) {
        TopicInfo ti = null;
        for (int i = 0; i < mTweetList.size(); ++i) {
            if (mTweetList.get(i).tid == id) {
                ti = mTweetList.get(i);
            }          
        }
        
        if (ti != null) {
            // Each count is passed through getRefreshData, so callers use -1 to add one and lower
            // negatives to leave a field as it is.
            ti.forwards = getRefreshData(ti.forwards, forwards);
            ti.replys = getRefreshData(ti.replys, replys);
            ti.praises = getRefreshData(ti.praises, praises);
            ti.glances = getRefreshData(ti.glances, glances);
            // Flips the current praised flag rather than setting it, so a repeated call reverses
            // itself.
            if (isChangePraised) {
                ti.praised = !ti.praised;
            }
            
            // 更新数据到数据库中
            NdWeiboDatabase.getInstance(mContext).updateTopicInfo(ti);
            
            // 通知刷新页面
            notifyDataSetChanged();   
        }     
    }
    
    /**
     * Tracing with value 5: type -1 returns 6, type -3 returns 5, and type 8 or 0 returns that
     * number as the new value.
     */
    private int getRefreshData(int value, int type) {
        if (type == -1) { // -1 表示在原值上加一
            type = value + 1;
        } else if (type <= -1) { // 其他负数保持原值
            type = value;
        } 
        return type;
    }

    /** 根据微博内容获取列表项类型 */
    protected int getItemViewType (TopicInfo tweet){
        // Checks run in order: a forward with an image original gives FORWARD_WITH_IMAGE, any
        // other forward gives FORWARD_WITH_TEXT, then the tweet's own images give IMAGE, then
        // category "u_rank" gives RANK; everything else, null included, gives TEXT. A forward that
        // has its own images therefore still counts as a forward.
        if (tweet != null) {
            if (tweet.root_topic != null && tweet.root_topic.topic != null
                    && tweet.root_topic.topic.image != null
                    && !tweet.root_topic.topic.image.isEmpty() ) {
                // 转发图片微博
                return CONTENT_TYPE_FORWARD_WITH_IMAGE;
            }
            // 普通转发微博
        
            if (tweet.root_topic != null) {
                return CONTENT_TYPE_FORWARD_WITH_TEXT;
            } else if (tweet.image != null && !tweet.image.isEmpty()) {
                return CONTENT_TYPE_IMAGE;
            }else if(TextUtils.equals(tweet.category, "u_rank")){
                return CONTENT_TYPE_RANK;
            }
            
            return CONTENT_TYPE_TEXT;
        }
        return CONTENT_TYPE_TEXT; 
    }
    
    /**不同类型的 Tweet 处理不同的ViewHolder */
    private CommomViewHolder createViewHolder(View view ,TopicInfo tweet){
        CommomViewHolder viewHolder = new CommomViewHolder();
        // 点赞框
        viewHolder.viewPraiseBg = view.findViewById(R.id.vpraisebg);
        viewHolder.imgPraiseIcon = (ImageView) view.findViewById(R.id.ivpraiseicon);
        // 微博信息
        viewHolder.imgAvatar = (ImageView) view.findViewById(R.id.avatar);
        viewHolder.imgFrame = (ImageView) view.findViewById(R.id.avatar_frame);
        viewHolder.txtName = (TextView) view.findViewById(R.id.name);
        viewHolder.txtTime = (TextView) view.findViewById(R.id.time);
        viewHolder.txtDel = (TextView) view.findViewById(R.id.delete_local_tweet);
        // 来源
        viewHolder.txtFrom = (TextView)view.findViewById(R.id.from_where);
        viewHolder.txtContent = (ProTextView) view.findViewById(R.id.content);
        viewHolder.txtGlance = (TextView) view.findViewById(R.id.glance_num);
        /** 增加图片布局  */
        ViewStub stubAttachment = ((ViewStub) view.findViewById(R.id.attachment));
        // This is the overload that takes a TopicInfo, so subclass rules decide which stubs get
        // inflated.
        int type = getItemViewType(tweet);
        
        /**图片  */
        if(type == CONTENT_TYPE_IMAGE){
            stubAttachment.setLayoutResource(R.layout.image_stub);
            View imageStub = stubAttachment.inflate();
            viewHolder.imgGridView = (WrapContentGridView) imageStub.findViewById(R.id.img_grid_view);
        }
        
        /**评论 & 赞*/
        // 赞
        viewHolder.llLike = (LinearLayout) view.findViewById(R.id.ll_like_count);
        viewHolder.llReply = (LinearLayout) view.findViewById(R.id.ll_reply_count);
        viewHolder.ivLike = (ImageView)view.findViewById(R.id.iv_like_count);
        viewHolder.btnLike = (TextView) view.findViewById(R.id.like_count);
        viewHolder.btnReply = (TextView) view.findViewById(R.id.reply_count);
        viewHolder.btnForward = (Button) view.findViewById(R.id.retweet_count);

        /** 来自转发的微博内容 */
        if (type == CONTENT_TYPE_FORWARD_WITH_TEXT 
                || type == CONTENT_TYPE_FORWARD_WITH_IMAGE) {
            ViewStub sourceStub = (ViewStub) view.findViewById(R.id.retweet);
            viewHolder.nextView = sourceStub.inflate();
            // 需要加边框且悬浮下面效果
            viewHolder.nextView.setBackgroundResource(R.drawable.retweet_bg);
            CommomViewHolder sourceViewHolder = createViewHolder(viewHolder.nextView,tweet.root_topic.topic);
            viewHolder.sourceViewHolder = sourceViewHolder;
        }
        
        return viewHolder;
    }
    
    
    /**
     * Used when a tweet has no replies yet; the extras mark the tweet detail as opened from
     * outside and pass its tid and Sina flag.
     */
    private  void startTweetCommentActivity(TopicInfo tweet) {
        Intent intent =  new Intent(mContext, TweetCommentActivity.class);
        // 表示从外面打开微博详情
        intent.putExtra("isFromOutside", true);
        intent.putExtra("tweet_id", tweet.tid);
        intent.putExtra("is_only_sina", tweet.isOnlySina);
        mContext.startActivity(intent);
    }
    
    /**
     * The tweet's tid is passed as retweet_id, not tweet_id, because the compose screen forwards
     * this tweet; the author's nickname is passed as owner.
     */
    private void startRetweetActivity(TopicInfo tweet) {
        if (tweet  != null) {
            // 注意：没有tweet_id，当前帖子是被转帖的帖子，转重要的是retweet_id
            Intent intent = new Intent(mContext, TweetComposeActivity.class);
            intent.putExtra("retweet_id", tweet.tid);
            intent.putExtra("is_only_sina", tweet.isOnlySina);
            intent.putExtra("owner", tweet.user.nickname);
            mContext.startActivity(intent);
        } 
    }
    
    /**赞、评论、转发按钮的点击监听器 */
    private class BtnClickListener implements View.OnClickListener {
        private TopicInfo mTweet;
        private CommomViewHolder mViewholder;
        public BtnClickListener(TopicInfo tweet, CommomViewHolder viewHolder) {
            mTweet = tweet;
            mViewholder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_like_count) {
                dolike(v, mTweet, mViewholder);
            } else if (id == R.id.ll_reply_count) {
                int replyNum = mTweet.replys;
                // With zero replies the tap opens the comment screen; otherwise it opens the
                // comment list and asks it to scroll.
                if (replyNum == 0) {
                    startTweetCommentActivity(mTweet);
                } else {
                    startCommentListActivity(mTweet, true);
                }
            } else if (id == R.id.retweet_count) {
                startRetweetActivity(mTweet);
            }
        }
    }
    
  
    /**初始化删除对话框 */
    public void initDelTweetDlg(final TopicInfo tweet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_local_tweet));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 发广播通知删除本地微博并刷新
                Intent msg = new Intent("like-event");
                msg.putExtra("localCreateAt", tweet.localCreateAt);
                msg.putExtra("afterDelete2Refresh", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(msg);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDelTweetDlg = builder.create();
    }
    
    /** 开启评论列表页面 */ 
    public void startCommentListActivity(TopicInfo ti, boolean isScroll){
        // Missing tweets, missing authors and tweets without a positive tid, such as unsent local
        // ones with tid 0, open nothing.
        if(ti == null || ti.user == null || ti.tid <= 0){
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("isScroll", isScroll);
        WeiboActivityUtils.toCommentListActivity(mContext, intent, ti);
    }

    /**增加继续阅读文本  */
    protected SpannableString addGoOnRead(final TopicInfo tweet) {
        final String text = mContext.getResources().getString(R.string.go_on_read);
        SpannableString spannableString = new SpannableString(text);
        // The clickable span covers the whole read-more text and opens the tweet's comment list
        // without scrolling.
        spannableString.setSpan(new NoLineClickSpan(text) {  
            @Override  
            public void onClick(View widget) {  
                startCommentListActivity(tweet, false);
            }  
        }, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        return spannableString;
    }
    
    /**根据图片实际大小，调整控件大小 */
    public int[] resizerImageview(int heightPix, int widthPix) {
        // Fits an image into a 240-pixel box with a 70-pixel minimum for the short side; images
        // with both sides at most 240 come back unchanged. The result is {height, width}.
        int V = 240;
        
        int target_height = V;
        int target_widht = 70;

        int[] size = { heightPix, widthPix };

        // 超高比 ， 超宽比
        float h_w_ration_40 = (float) target_height / target_widht; // 超高比
        float h_w_ration = heightPix * 1.0f / widthPix * 1.0f;

        float w_h_ration = widthPix * 1.0f / heightPix * 1.0f;

        if (heightPix > V || widthPix > V) {
            // Tracing 480x300 (height x width): ratio 1.6 < 3.43, so width = 240*300/480 = 150,
            // giving {240,150}; 1000x100 has ratio 10, giving {240,70}.
            if (heightPix > widthPix) {
                if (h_w_ration < h_w_ration_40) {
                    size[1] = target_height * widthPix / heightPix;
                    size[0] = target_height;
                } else {
                    size[1] = target_widht;
                    size[0] = target_height;
                }
            } else {
                // Wide and square images land here: 200x600 has ratio 3.0, giving height
                // 240*200/600 = 80 and {80,240}; 300x300 gives {240,240}.
                if (w_h_ration < h_w_ration_40) {
                    size[0] = target_height * heightPix / widthPix;
                    size[1] = target_height;
                } else {
                    size[0] = target_widht;
                    size[1] = target_height;
                }
            }
        }

        return size;
    }
}
