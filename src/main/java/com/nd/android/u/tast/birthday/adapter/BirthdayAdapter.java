/*
 * Shows birthday users as a grid of cards sized from the screen's shorter side, each with avatar,
 * name, department, bless count and a bless or send-flowers button. getView reuses row holders,
 * binds a new click listener for the current position, then fills the views from the Birthuserlist
 * item. Tapping bless updates the card and the item at once, starts a heart animation and runs a
 * Task that posts the blessing in the background. On success, onPostExecute restores the still
 * heart after the animation and may send a local broadcast; otherwise blessFail rolls the count
 * back. The fields ad and task are shared by all rows and hold only the most recent bless.
 */
package com.nd.android.u.tast.birthday.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpException;
import com.nd.android.u.cloud.adapter.BaseListViewAdapter;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.birthday.dataStructure.Birthuserlist;
import com.nd.android.u.tast.com.OapBirthdayCom;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.ToastUtils;

import org.json.JSONObject;

public class BirthdayAdapter extends BaseListViewAdapter{
    private int				Spacing	= 10;
    private Context			mContext;
    Display                 display;
    /**
     * iMax is the shorter screen side, so card size is the same in portrait and landscape.
     */
    int                     width, hegiht, iMax, itemWidth;
    /**
     * Holds the animation of the latest bless on any row; every pending Task reads this one field
     * when it finishes.
     */
    private AnimationDrawable	ad;
    private Task				task;

    public BirthdayAdapter(Context context){
        super(context, null);
        mContext = context;
        // The context must be an Activity, because the cast fails for any other kind of Context.
        display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        hegiht = display.getHeight();
        if(width > hegiht){
            iMax = hegiht;
        }else{
            iMax = width;
        }
        // One third of the shorter side less the spacing, e.g. a 1080x1920 screen gives 1080 / 3 -
        // 10 = 350.
        itemWidth = iMax / 3 - Spacing;
    }

    @Override
    public int getCount(){
        // Reads mDataList from the base class; every accessor here casts its elements to
        // Birthuserlist.
        return mDataList.size();
    }

    @Override
    public Birthuserlist getItem(int position){
        return (Birthuserlist) mDataList.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.flowviewbirthday_item, null);
            holder.mrlBlessCount = (RelativeLayout) convertView
                    .findViewById(R.id.rl_bless_count);
            holder.mrlBottom = (RelativeLayout) convertView
                    .findViewById(R.id.flowview_bottom_layout);
            holder.mivHeart = (ImageView) convertView.findViewById(R.id.iv_heart);
            holder.mtvBlessedCount = (TextView) convertView
                    .findViewById(R.id.tv_bless_count);
            holder.mtvUserNameText = (TextView) convertView
                    .findViewById(R.id.flowview_item_text_name);
            holder.mImageView = (ImageView) convertView
                    .findViewById(R.id.flowview_item_image);
            holder.mtvDepartNameText = (TextView) convertView
                    .findViewById(R.id.flowview_item_text_departname);
            holder.mbtnBless = (Button) convertView.findViewById(R.id.btn_bless);
            holder.mbtnSendFlowers = (Button) convertView
                    .findViewById(R.id.btn_send_flowers);
            holder.tvHappyBirthday = (TextView) convertView
                    .findViewById(R.id.tv_happy_birthday);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Events are bound before values on every bind, so a recycled view's listener always
        // carries the position it now shows.
        setEvent(holder, position);
        setValue(holder, getItem(position));
        return convertView;
    }

    /**
     * 描述：设置View事件.
     * 
     * @param holder
     *          void
     */
    private void setEvent(ViewHolder holder, int position){
        // One listener serves all six clickable views and chooses its action by view id.
        MyClickListener listener = new MyClickListener(position, holder);
        holder.mImageView.setOnClickListener(listener);
        holder.mbtnSendFlowers.setOnClickListener(listener);
        holder.mtvUserNameText.setOnClickListener(listener);
        holder.mtvDepartNameText.setOnClickListener(listener);
        holder.mrlBottom.setOnClickListener(listener);
        holder.mbtnBless.setOnClickListener(listener);
    }

    /**
     * 描述：设置View的值.
     * 
     * @param holder
     * @param birthuser
     *          void
     */
    private void setValue(ViewHolder holder, Birthuserlist birthuser){
        // Records which user this row now shows, so blessFail can tell whether a recycled row
        // still belongs to the user whose request failed.
        holder.uid = birthuser.getUid();
        HeadImageLoader.displayImage(birthuser.getUid(), birthuser.getSysAvatarId(), holder.mImageView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
        if(lp != null){
            // Makes the avatar square with side itemWidth - Spacing, e.g. 350 - 10 = 340.
            holder.mImageView.getLayoutParams().width = itemWidth - Spacing;
            holder.mImageView.getLayoutParams().height = holder.mImageView.getLayoutParams().width;
            lp.topMargin = 5;
            holder.mImageView.setLayoutParams(lp);
        }

        holder.mtvUserNameText.setText(birthuser.getUsername());
        // The department line is hidden when the name is null or empty.
        if(birthuser.getDeptname() == null || birthuser.getDeptname().equals("")){
            holder.mtvDepartNameText.setVisibility(View.GONE);
        }else{
            holder.mtvDepartNameText.setVisibility(View.VISIBLE);
            holder.mtvDepartNameText.setText(birthuser.getDeptname());
        }
        holder.mtvBlessedCount.setText(birthuser.getBlesscount() + "");
        // A blessed user gets the send-flowers button and a still heart; an unblessed one gets the
        // bless button.
        if(birthuser.getIsblessed() == 1){
            holder.mbtnBless.setVisibility(View.GONE);
            holder.mbtnSendFlowers.setVisibility(View.VISIBLE);
            holder.mivHeart.setVisibility(View.VISIBLE);
            holder.mivHeart.setBackgroundResource(R.drawable.bless_heart_4);
        }else{
            holder.mivHeart.setVisibility(View.GONE);
            holder.mbtnBless.setVisibility(View.VISIBLE);
            holder.mbtnSendFlowers.setVisibility(View.GONE);
        }
        if(birthuser.getBlesscount() < 1){
            holder.mrlBlessCount.setVisibility(View.GONE);
        }else{
            holder.mrlBlessCount.setVisibility(View.VISIBLE);
        }
        // This check runs last, so for the signed-in user's own card it overrides the button
        // states above: both buttons are hidden and a birthday greeting is shown.
        if(birthuser.getUid() == ApplicationVariable.INSTANCE.getOapUid()){
            holder.mbtnBless.setVisibility(View.GONE);
            holder.mbtnSendFlowers.setVisibility(View.GONE);
            holder.tvHappyBirthday.setVisibility(View.VISIBLE);
        }else{
            holder.tvHappyBirthday.setVisibility(View.GONE);
        }
    }

    private class ViewHolder{
        public TextView		mtvBlessedCount;
        public TextView		mtvUserNameText;
        public TextView		mtvDepartNameText;
        public ImageView	mImageView;
        public ImageView	mivHeart;
        public RelativeLayout	mrlBottom;
        public RelativeLayout	mrlBlessCount;
        public Button		mbtnBless, mbtnSendFlowers;
        public TextView		tvHappyBirthday;
        /**
         * Set in setValue and read in blessFail.
         */
        public long			uid;
    }

    /**
     * 描述：点击事件监听
     * 
     */
    private class MyClickListener implements View.OnClickListener{

        /**
         * Fixed when the row is bound; getItem(mPosition) resolves the user at click time.
         */
        private int	mPosition;
        private ViewHolder	mHolder;

        public MyClickListener(int position, ViewHolder holder){
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v){
            // Every action needs a network, so nothing runs and only a toast is shown when it is
            // off.
            if(!CommUtil.JudgeNetWorkStatus(mContext)){
                ToastUtils.display("没有网络");
                return;
            }
            int id = v.getId();
            if(id == R.id.btn_bless && mHolder != null){
                doBelss();
            }else if(id == R.id.btn_send_flowers){// 跳到送花界面
                TaskCallOtherModel.sendFlowers(mContext, getItem(mPosition).getUid());
            }else if(mHolder != null
                    && (id == R.id.flowview_item_text_name
                            || id == R.id.flowview_item_text_departname || id == R.id.flowview_bottom_layout)){// 姓名、部门，热区区域，点击事件
                // A tap on name, department or the bottom area acts like whichever button is now
                // visible.
                clickHotArea();
            }else if(id == R.id.flowview_item_image){
                // A tap on the avatar opens that user's profile.
                TaskCallOtherModel.toTweetProfileActivity(mContext,
                        getItem(mPosition).getUid());
            }
        }

        /**
         * 描述：点击按钮处理事件
         * 
         * void
         */
        private void doBelss(){
            // Updates the card before the request is sent; the count area is shown because it is
            // hidden while the count is 0.
            if(mHolder.mrlBlessCount.getVisibility() == View.GONE
                    || mHolder.mrlBlessCount.getVisibility() == View.INVISIBLE){
                mHolder.mrlBlessCount.setVisibility(View.VISIBLE);
            }

            mHolder.mbtnBless.setVisibility(View.GONE);
            mHolder.mbtnSendFlowers.setVisibility(View.VISIBLE);
            mHolder.mivHeart.setVisibility(View.VISIBLE);
            // Counts up from the text on screen, e.g. "3" becomes 4; text that is not numeric
            // gives 0, not 1.
            String numStr = mHolder.mtvBlessedCount.getText().toString();
            int num = 0;
            if(RegexUtils.isNumeric(numStr)){
                num = Integer.parseInt(numStr) + 1;
            }
            mHolder.mtvBlessedCount.setText(num + "");
            // 设置点击送祝福之后，列表的最新结果值
            getItem(mPosition).setBlesscount(num);
            // The item is also changed so that scrolling away and back shows the blessed state.
            getItem(mPosition).setIsblessed(1);
            // The heart's background becomes the bless animation, which is read back as an
            // AnimationDrawable to start it.
            mHolder.mivHeart.setBackgroundResource(R.anim.bless);
            ad = (AnimationDrawable) mHolder.mivHeart.getBackground();
            ad.start();
            task = new Task();
            // Arguments go in the order holder, position; doInBackground casts them in that order.
            task.execute(mHolder, mPosition);
        }

        /**
         * 描述：点击热视区
         * 
         * void
         */
        private void clickHotArea(){
            if(mHolder.mbtnBless.getVisibility() == View.VISIBLE){
                doBelss();
            }else if(mHolder.mbtnSendFlowers.getVisibility() == View.VISIBLE){
                TaskCallOtherModel.sendFlowers(mContext, getItem(mPosition).getUid());
            }
        }

    }

    /**
     * 描述：送祝福
     * 
     * void
     */
    private class Task extends AsyncTask<Object, Void, TaskResult>{
        /**
         * Stays null unless the request returns, which decides OK or FAILED.
         */
        private JSONObject	retJson	= null;
        private ViewHolder	holder	= null;
        private int			position;
        private long		uid;

        @Override
        protected TaskResult doInBackground(Object... params){
            position = (Integer) params[1];
            holder = (ViewHolder) params[0];
            OapBirthdayCom oc = new OapBirthdayCom();
            try{
                // Looks up the uid on the worker thread at the stored position.
                uid = getItem(position).getUid();
                retJson = oc.postBlessGetJson(uid);
            }catch(HttpException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            TaskResult result;
            if(retJson != null){
                result = TaskResult.OK;
            }else{
                result = TaskResult.FAILED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final TaskResult result){
            if(result == TaskResult.OK){
                // A code of 200 counts as success, 201 is passed to blessFail as type 1, and any
                // other code or a failed request as type 2.
                int ret = JSONObjecthelper.getInt(retJson, "code");
                if(ret == 200){
                    final int exp = JSONObjecthelper.getInt(retJson, "exp");
                    // The delay is the sum of all frame durations, e.g. four frames of 100 ms wait
                    // 400 ms, so the still heart replaces the animation only once it has played.
                    // When ad is null nothing runs, and no broadcast is sent.
                    if(ad != null){
                        int duration = 0;
                        for (int i = 0; i < ad.getNumberOfFrames(); i++){
                            duration += ad.getDuration(i);
                        }
                        // Created in onPostExecute on the main thread, so the runnable changes
                        // views on that thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){
                            public void run(){
                                holder.mivHeart.setBackgroundResource(R.drawable.bless_heart_4);

                                // The completion broadcast is sent only when the response carries
                                // a positive exp.
                                if(exp > 0){
                                    broadcastBlessTaskOver();
                                }
                            }
                        }, duration);
                    }
                }else if(ret == 201){
                    blessFail(holder, 1, uid, position);
                }else{
                    blessFail(holder, 2, uid, position);
                }
            }else{
                blessFail(holder, 2, uid, position);
            }
        }
    }

    /**
     * 描述：发送祝福任务完成的本地广播
     */
    private void broadcastBlessTaskOver(){
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // process; it carries the context's string form and type 0.
        Intent intent = new Intent("com.nd.android.u.chat.flowertaskover");
        intent.putExtra("activity_context", mContext.toString());
        intent.putExtra("task_over_type", 0);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 描述：如果接口返回失败，恢复ui显示
     * 
     * @param holder
     *          void
     */
    public void blessFail(ViewHolder holder, int type, long uid, int position){
        // Takes one off the count on screen and keeps it at 0 or above, e.g. "4" gives 3 and "0"
        // gives 0.
        String numStr = holder.mtvBlessedCount.getText().toString();
        int num = 0;
        if(RegexUtils.isNumeric(numStr)){
            num = Integer.parseInt(numStr) - 1;
        }
        if(num < 0){
            num = 0;
        }
        // The item's data is rolled back for both failure types, whether or not the row still
        // shows this user.
        getItem(position).setBlesscount(num);// 执行失败，监听返回的最新值
        getItem(position).setIsblessed(0);// 执行失败刷新数据
        if (holder.uid == uid)// 避免给同一个人送祝福之后快速拉动列表，导致送失败的人没有改变
        {
            holder.mtvBlessedCount.setText(num + "");
            // Type 1 keeps the card in its blessed look, while type 2 restores the bless button,
            // hides the heart and, at a count below 1, hides the count area.
            if(type == 1){
                ToastUtils.display(mContext, R.string.blessing_fail_double);
                holder.mbtnBless.setVisibility(View.GONE);
                holder.mbtnSendFlowers.setVisibility(View.VISIBLE);
                holder.mivHeart.setVisibility(View.VISIBLE);
            }else if(type == 2){
                ToastUtils.display(mContext, R.string.blessing_fail);
                holder.mbtnBless.setVisibility(View.VISIBLE);
                holder.mbtnSendFlowers.setVisibility(View.GONE);
                if(num < 1){
                    holder.mrlBlessCount.setVisibility(View.GONE);
                }
                holder.mivHeart.setVisibility(View.GONE);
                holder.mbtnBless.setClickable(true);
            }
        }
    }

    /**
     * 描述：刷新特定条目数据
     * 
     * @param uid
     * @param blesscount
     *          void
     */
    public void refreshItem(long uid, int blesscount){
        // Updates only entries whose stored count is smaller than the new one, e.g. stored 3 and
        // new 5 gives 5, while a new 3 changes nothing; each match marks the user blessed and
        // refreshes the list.
        for (int i = 0; i < mDataList.size(); i++){
            if(((Birthuserlist) mDataList.get(i)).getUid() == uid
                    && ((Birthuserlist) mDataList.get(i)).getBlesscount() < blesscount){
                ((Birthuserlist) mDataList.get(i)).setBlesscount(blesscount);
                ((Birthuserlist) mDataList.get(i)).setIsblessed(1);
                notifyDataSetChanged();
            }
        }
    }

}
