/*
 * A carousel header that cycles through three ranking pages (most popular girls, most popular
 * boys, secret-love), each with a row of avatars, a title and a dot indicator. On construction and
 * in refresh, it installs an empty ViewPagerAdapter that shows placeholders and starts
 * InfoAsyncTask, which loads uid lists off the main thread and hands them to the adapter, forcing
 * every page to rebuild. Auto-advance starts only after setHandler: a scheduled task posts message
 * 300 to the caller's handler every PERIOD seconds, and this view does not change pages on that
 * message itself; moveToNextPage is public for that step. Touch handling pauses the schedule on
 * down and restarts it on up or cancel; detaching shuts the executor down and attaching recreates
 * it.
 */
package com.nd.android.u.contact.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.TopRankActivity;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 排行榜自定义滑动view,排行榜名字由mNameArray指定
 *
 */
public class RankingListRelativeLayout extends RelativeLayout{
    /**
     * Used both as the number of seconds between auto-advance ticks and as the thread pool size.
     */
    public static final int PERIOD = 3;

    /**
     * Fixes the pager at three pages, matching the three names; positions are reduced modulo this
     * value in updateView and instantiateItem.
     */
    private static final int PAGE_ITEMS = 3;

    public static final String FLOWER_RANK_GRIL = "最受欢迎美女排行";
    public static final String FLOWER_RANK_BOY = "最受欢迎帅哥排行";
    public static final String LOVE_RANK = "被暗恋排行";
    /**
     * Order here is page order and dot order: page 0 girls, page 1 boys, page 2 secret-love.
     */
    private static final String[] mNameArray = new String[]{FLOWER_RANK_GRIL, FLOWER_RANK_BOY,LOVE_RANK};

    private List<ImageView> dotList = new ArrayList<ImageView>();
    private LinearLayout mDotLinearLayout;
    private ViewPager mViewPager;
    private LayoutInflater mLayoutInflater;
    private TextView mTextView;

    private Handler mHandler;
    private Context mContext;

    /**
     * Created with the view; onDetachedFromWindow shuts it down and onAttachedToWindow replaces it
     * with a new pool.
     */
    private ScheduledExecutorService mScheduledExecutorService = Executors.newScheduledThreadPool(PERIOD);
    private ScheduledFuture mScheduledFuture;

    /**
     * Wraps around: from page 2 the next index is 3, which is at least PAGE_ITEMS, so it goes back
     * to page 0.
     */
    public final void moveToNextPage(){
        int current = mViewPager.getCurrentItem() + 1;
        if (current >= PAGE_ITEMS) current = 0;
        mViewPager.setCurrentItem(current);
    }


    /**
     * Runs on a pool thread, so it does not touch views; it only posts message 300 to the handler,
     * and does nothing until setHandler has supplied one.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(mHandler != null) mHandler.sendEmptyMessage(300);//用小循环切换点和图标
        }
    };

    public RankingListRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        getView();
    }

    public RankingListRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getView();
    }

    public RankingListRelativeLayout(Context context) {
        super(context);
        mContext = context;
        getView();
    }

    /**
     * Order matters: the page listener is set before the adapter, and setDotView runs last because
     * updateView indexes into dotList and the title view.
     */
    public final void getView(){
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.ranking_list_waterfall, this, true);
        mDotLinearLayout = (LinearLayout)findViewById(R.id.dot_linearlayout);
        mTextView = (TextView)findViewById(R.id.name_textview);
        mViewPager=(ViewPager)findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                updateView(pos);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        //获取排行榜数据
        InfoAsyncTask mInfoAsyncTask = new InfoAsyncTask();//异步更新数据
        // The task finishes on the main thread only after this constructor returns, so the adapter
        // set just below is already in place when onPostExecute casts it.
        mInfoAsyncTask.execute(0);
        //生成排行榜轮换View
        mViewPager.setAdapter(new ViewPagerAdapter(getContext(), new ArrayList<List<Long>>()));

        setDotView(mNameArray.length);
    }

    public final void setDotView(int dotsNum){
        // Clearing both the list and the layout lets refresh rebuild the dots without duplicating
        // them.
        dotList.clear();
        mDotLinearLayout.removeAllViews();
        //在水平线性布局中添加点
        for(int i=0; i<dotsNum; i++){
            ImageView dotImg=new ImageView(getContext());
            // Each dot is 10 x 10 px with 6 px on either side.
            LinearLayout.LayoutParams dotParams=new LinearLayout.LayoutParams(10, 10);
            dotParams.setMargins(6, 0, 6, 0);

            dotImg.setLayoutParams(dotParams);
            dotImg.setImageResource(R.drawable.viewpager_dot_normal);

            mDotLinearLayout.addView(dotImg);//把点加到水平线性布局中
            dotList.add(dotImg);//把控制点的ImageView存放到列表中
        }
        // Highlights the first dot and shows the first title, matching the pager's initial page.
        updateView(0);
    }

    public final void setHandler(Handler handler) {
        mHandler = handler;
        // The first tick fires PERIOD seconds after this call, and later ticks PERIOD seconds
        // after each previous run ends.
        mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(mRunnable, RankingListRelativeLayout.PERIOD, RankingListRelativeLayout.PERIOD, TimeUnit.SECONDS);
    }

    private void updateView(int pos) {
        int dotsNum = PAGE_ITEMS;

        // Keeps the index within the three names, e.g. position 4 becomes 1.
        pos = pos%dotsNum;

        mTextView.setText(mNameArray[pos]);
        int imageNum = dotList.size();
        // All dots are reset before the selected one is highlighted, so exactly one dot shows as
        // selected.
        for(int i=0;  i<imageNum; i++){
            dotList.get(i).setImageResource(R.drawable.viewpager_dot_normal);
        }
        dotList.get(pos).setImageResource(R.drawable.viewpager_dot_selected);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the pool and schedule only when auto-advance was started before and a detach
        // has shut the pool down.
        if (mScheduledFuture != null && mScheduledExecutorService.isShutdown()) {
            mScheduledExecutorService = Executors.newScheduledThreadPool(PERIOD);
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(mRunnable, RankingListRelativeLayout.PERIOD, RankingListRelativeLayout.PERIOD, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // shutdownNow stops the pool, and the isShutdown check in onAttachedToWindow relies on
        // this.
        if (mScheduledFuture != null) mScheduledExecutorService.shutdownNow();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        int action = event.getAction();
        // Restarts auto-advance when the gesture ends but the last future is still cancelled; this
        // covers gestures whose up or cancel never reached onInterceptTouchEvent, for example
        // after the ViewPager disallows interception while dragging.
        if (mScheduledFuture != null && mScheduledFuture.isCancelled()
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(mRunnable, RankingListRelativeLayout.PERIOD, RankingListRelativeLayout.PERIOD, TimeUnit.SECONDS);
        }
        return handled;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Before setHandler there is no schedule, so touches simply pass through.
        if (mScheduledFuture == null) return super.onInterceptTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Pauses auto-advance while a finger is down.
            mScheduledFuture.cancel(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A new future replaces the cancelled one, so the isCancelled check in
            // dispatchTouchEvent does not schedule a second one.
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(mRunnable, RankingListRelativeLayout.PERIOD, RankingListRelativeLayout.PERIOD, TimeUnit.SECONDS);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(mRunnable, RankingListRelativeLayout.PERIOD, RankingListRelativeLayout.PERIOD, TimeUnit.SECONDS);
        }
        return super.onInterceptTouchEvent(event);
    }

    //排行榜点击条转，数据异步传入后更新显示
    private class ViewPagerAdapter extends PagerAdapter{
        private Context mContext;
        private List<List<Long>> mDataList;

        /**
         * Copies into the adapter's own list and notifies; since getItemPosition returns
         * POSITION_NONE, every page is destroyed and rebuilt with the new data.
         */
        public void setDataList(List<List<Long>> mDataList) {
            this.mDataList.clear();
            this.mDataList.addAll(mDataList);
            notifyDataSetChanged();
        }

        public ViewPagerAdapter(Context context, List<List<Long>> dataList){
            mContext = context;
            mDataList = dataList;
            // Assigns the enclosing view's inflater field, not a field of the adapter.
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            // Always three pages, even when fewer uid lists have arrived; those pages show
            // placeholders.
            return PAGE_ITEMS;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @SuppressLint("InlinedApi")
        @Override
        public Object instantiateItem(ViewGroup container,final int position) {
            final int pos = position % PAGE_ITEMS;

            LinearLayout mLinearLayout=new LinearLayout(mContext);
            LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            container.addView(mLinearLayout);

            // Pages without data show 4 placeholder images. A null entry also gets 4 placeholders.
            int imageNum = 4;
            // The image count follows the page's uid list, e.g. 5 uids give 5 images; a page with
            // no list, or a null entry, gets 4 placeholders.
            if(mDataList != null && pos + 1 <= mDataList.size()){
                List<Long> uids = mDataList.get(pos);
                if (uids == null) {
                    imageNum = 4;
                } else {
                    imageNum = uids.size();
                }
            }
            //用于显示最终取到的头像ID片段的List<RoundCornerImageView>
            final List<ImageView> mImageViewList = new ArrayList<ImageView>();
            for (int i=0; i< imageNum; i++) {
                // Zero width with weight 1 makes the images share the row's width equally.
                LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                mLayoutParams.weight = 1;
                mLayoutParams.setMargins(13, 0, 13, 0);
                RoundCornerImageView mImageView = new RoundCornerImageView(mContext);
                mImageView.setLayoutParams(mLayoutParams);
                mImageView.setImageResource(R.drawable.viewpager_item_img_default);
                mImageView.setPadding(0,2,0,2);
                mImageViewList.add(mImageView);
                mLinearLayout.addView(mImageView);
            }
            // Each uid's avatar is loaded into the image view at the same index, replacing the
            // default placeholder.
            if (mDataList != null && mDataList.size() > pos && mDataList.get(pos) != null) {
                final List<Long> list = mDataList.get(pos);
                for (int i = 0; i < imageNum; i++) {
                    HeadImageLoader.displayImage(list.get(i),UserCacheManager.getSysAvatarId(list.get(i)),mImageViewList.get(i));
                }
            }
            mLinearLayout.setClickable(true);
            OnClickListener mClickListener=new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(mContext,TopRankActivity.class);
                    // Girls' ranking sends topType 0 with gender 2, boys' sends topType 0 with
                    // gender 1, and secret-love sends topType 1 without a gender.
                    if (mNameArray[pos].equals(FLOWER_RANK_GRIL)) {
                        intent.putExtra("topType", 0);
                        intent.putExtra("gender", 2);
                    }else if (mNameArray[pos].equals(FLOWER_RANK_BOY)) {
                        intent.putExtra("topType", 0);
                        intent.putExtra("gender", 1);
                    }else if (mNameArray[pos].equals(LOVE_RANK)) {
                        intent.putExtra("topType", 1);
                    }
                    mContext.startActivity(intent);
                }
            };
            mLinearLayout.setOnClickListener(mClickListener);
            return mLinearLayout;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        //返回POSITION_NONE，调用notifyDataSetChanged()后会销毁并重新创建各页
        @Override
        public int getItemPosition(Object object) {
            return  POSITION_NONE;
        }
    }

    /**
     * Builds the page data in order: the Weibo ranking lists first, then the secret-love lists
     * appended after them; if the first call returns null, the second is never made and the result
     * is null.
     */
    private class InfoAsyncTask extends AsyncTask<Integer, Integer, List<List<Long>>>{
        @Override
        protected List<List<Long>> doInBackground(Integer... params) {
            List<List<Long>> uidList = ContactCallOtherModel.WeiboEntry.toWeiboGetRankAdData();
            if (null != uidList) {
                List<List<Long>> list = ContactOapComFactory.getInstance().getOapSecretLoveCom().getHiddenLoveRandAd();
                if (list != null) {
                    uidList.addAll(list);
                }
            }
            return uidList;
        }
        @Override
        protected void onPostExecute(List<List<Long>> result) {
            // With no data the adapter keeps its placeholders and the user sees a long toast
            // instead.
            if (result == null || result.isEmpty()) {
                ToastUtils.displayTimeLong(mContext, "暂无排行榜数据");
            } else {
                ((ViewPagerAdapter)mViewPager.getAdapter()).setDataList(result);
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Repeats the tail of getView: a fresh adapter resets all pages to placeholders, a new task
     * reloads the data and the dots are rebuilt.
     */
    public final void refresh() {
        InfoAsyncTask mInfoAsyncTask = new InfoAsyncTask();//异步更新数据
        mInfoAsyncTask.execute(0);
        //生成排行榜轮换View
        mViewPager.setAdapter(new ViewPagerAdapter(getContext(), new ArrayList<List<Long>>()));
        setDotView(mNameArray.length);
    }
}
