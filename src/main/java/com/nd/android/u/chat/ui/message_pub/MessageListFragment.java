/*
 * Shows one conversation's messages in a pull-to-refresh list, loading a page at a time from an
 * IDataSupplier chosen by the fragment arguments. onActivityCreated builds the views, registers
 * mObserver with MessageDispatcherNew and loads the newest page. Dispatcher callbacks then append,
 * remove or redraw entries on the UI thread. Pulling down runs RefreshListTask, which prepends
 * older pages to mMessageList. That list is shared by the adapter, the long-click handler and the
 * audio queue manager, and mTotalMessage tracks how many messages exist so paging knows when to
 * stop.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManagerNew;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.manager.NotificationMsg;
import com.nd.android.u.chat.ui.base.BaseMessageAdapterNew;
import com.nd.android.u.chat.ui.widge.ChatListItemView;
import com.nd.android.u.chat.ui.widge.PopNewMessage;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.chat.ui.widge.lift.Lift;
import com.nd.android.u.cloud.MotionEventManager;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.controller.dataSupplier.DataSupplierFactory;
import com.nd.android.u.controller.dataSupplier.IDataSupplier;
import com.nd.android.u.controller.observer.IMessageObserverNew;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MessageListFragment extends Fragment implements View.OnClickListener{

    protected volatile ScrollListView mListView;
    private Lift mLift;
    protected volatile BaseMessageAdapterNew mChatAdapter;
    private PopNewMessage mPopMessage;
    
    private IDataSupplier mDataSupplier;
    protected RelativeLayout mChatListViewLayout;
    
    /**
     * The single list instance the adapter (through setList) and the audio queue manager both
     * hold; it is cleared and refilled in place, never replaced, so those references stay valid.
     */
    protected volatile List<IMessageInterface> mMessageList = new ArrayList<IMessageInterface>();
    /**
     * Count reported by the data supplier, kept in step by addMessage, removeMessage and
     * delete-all; refreshList compares it with mMessageList.size() to decide whether older pages
     * remain.
     */
    protected int mTotalMessage;
    private int mMessageType;
    /**
     * Number of messages fetched per load, both for the first screen and for each pull-to-refresh
     * page.
     */
    public static final int PAGESIZE = 10;

    /**
     * Cleared by disableLift; selectLift then returns before starting any falling animation.
     */
    private boolean mbIsLiftAvailable = true;
    
    public void disableLift(){
        mbIsLiftAvailable = false;
    }
    
    /**
     * The three bundle keys written here are the ones onActivityCreated reads back to build the
     * data supplier.
     */
    public static MessageListFragment newInstance(long phpid,int messageType,String applicationId){
        MessageListFragment listFragment = new MessageListFragment();
        
        Bundle bundle= new Bundle();
        bundle.putLong("phpid", phpid);
        bundle.putInt("MESSAGE_TYPE", messageType);
        bundle.putString("APPCODE", applicationId);
        
        listFragment.setArguments(bundle);
        
        return listFragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // An activity that does not implement MessageListListener leaves the callback null; onMove
        // checks for null before using it.
        try {
            mMessageListCallBack = (MessageListListener)activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Order matters: initView must create the adapter and list before showMessages uses them, and
     * the observer is registered before the first load so messages arriving meanwhile are
     * delivered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        
        Bundle bundle = getArguments();
        long phpid = bundle.getLong("phpid");
        int group_type = bundle.getInt("MESSAGE_TYPE");
        String appcode = bundle.getString("APPCODE");
        
        mDataSupplier = DataSupplierFactory.getDataSupplier(group_type, phpid, 0, appcode);
        // The message type comes from the supplier, and the same value is used to unregister in
        // onDestroy, so both calls always target the same observer slot.
        mMessageType = mDataSupplier.getMessageType();
        MessageDispatcherNew.getInstance().registObserver(mMessageType, mObserver);
        
        initEvent();
        showMessages();
    }
       
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_pub_messagelist_fragment, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Unregistering here stops the dispatcher from calling mObserver after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageDispatcherNew.getInstance().unregistObserver(mMessageType, mObserver);
    }
       
    /**
     * Requires getView() to be non-null, so it only works after onCreateView has returned.
     */
    private void initView(){
        mListView = (ScrollListView) getView().findViewById(R.id.lv_chat);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        
        mChatAdapter = new BaseMessageAdapterNew(getActivity());
        mListView.setAdapter(mChatAdapter);
        
        mChatListViewLayout = (RelativeLayout)getView().findViewById(R.id.chat_listview_layout);
        
        mLift = new Lift(getActivity(),mChatListViewLayout);
        
        // The queue manager receives the same mMessageList reference, so later additions and
        // removals are visible to it without another call.
        mQuenePlayManager = AudioQuenePlayManagerNew.getInstance();
        mQuenePlayManager.setDetailList(mMessageList);
    }
    
    /**
     * The EventManager is attached to the list view here; its constructor receives the view, and
     * no reference is kept in this fragment.
     */
    private void initEvent(){
        mListView.setonRefreshListener(new ScrollListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
     
        mListView.setOnScrollListener(onScrollListener);
        
        new EventManager(mListView);
    }
    
    /**
     * Only child views currently attached to the list are scanned; a message that is scrolled out
     * of view is not touched here.
     */
    private void refreshSpecifiedView(IMessageInterface msg){
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if(view instanceof ChatListItemView){
                IMessageInterface refreshMessage = ((ChatListItemView)view).getMessage();
                // Matching uses equals, so the displayed instance may differ from msg; copy pulls
                // msg's state into it before the row is rebound.
                if(refreshMessage.equals(msg)){
                    refreshMessage.copy(msg);
                    Log.d("sendmessage trace", "refreshSpecifiedView:"+refreshMessage.getGenerateId() +","+refreshMessage.getDisplayContent());
                    ((ChatListItemView)view).setData(refreshMessage);
                    break;
                }
            }
            
        }
    }
    
    /**
     * Turns touch gestures on the list into pinch-zoom of chat text, dismissal of sibling
     * fragments on move, and an operation dialog on long press.
     */
    private class EventManager extends MotionEventManager{
        public EventManager(View view) {
            super(view);
        }

        /**
         * The new text size is the scale factor times the size captured at gesture start, e.g.
         * start 16 and space 1.25 give 20.
         */
        @Override
        protected boolean onZoom(float space, float startValue) {
            zoom(space, startValue);
            return true;
        }

        @Override
        protected boolean onMove(float startX, float nowX, float startY,
                                 float nowY) {
            if (mMessageListCallBack != null)
            {
                mMessageListCallBack.onDismissOtherFragment();
            }
            return super.onMove(startX, nowX, startY, nowY);
        }

        /**
         * Captures the current chat text size as the base that later onZoom calls multiply;
         * returns false so the event is not reported as consumed.
         */
        @Override
        protected boolean onDoubleTouchTown() {
            setSourceComputeValue(ChatGlobalVariable.getInstance()
                    .getChatTextSize());
            return false;
        }

        /**
         * The row index is checked against the list bounds, so a press outside any row or on an
         * offset row opens nothing.
         */
        @Override
        protected boolean onLongClick(float pointX, float pointY) {
            int position = getPos(pointX, pointY);
            if ((mMessageList != null) && (position < mMessageList.size()) && (position >= 0)){
                IMessageInterface messageInterface = mMessageList.get(position);
                messageInterface.popOperationDialog(getActivity());
            }
            return true;
        }

        /**
         * Writing the size into ChatGlobalVariable and notifying the adapter makes every visible
         * row redraw at the new size.
         */
        private void zoom(float space, float startValue) {
            float computeValue = space * startValue;
            
            ChatGlobalVariable.getInstance().setChatTextSize(computeValue);
            mChatAdapter.notifyDataSetChanged();
        }
        
        /**
         * One is subtracted from the list view position to get an index into mMessageList, e.g.
         * position 5 gives index 4; INVALID_POSITION (-1) becomes -2 and fails the bounds check in
         * onLongClick.
         */
        private int getPos(float pointX, float pointY){
            int offset = 0;
            if  (mListView instanceof ScrollListView){
                offset = 1;
            }
            int position = mListView.pointToPosition((int) pointX, (int) pointY) - offset;
            return position; 
        }
    }
    
    /**
     * Handles the end of RefreshListTask on the UI thread; only an OK result with an ArrayList
     * payload is inserted.
     */
    private TaskListener mTaskListener = new TaskAdapter() {

        @SuppressWarnings("unchecked")
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            
            if((TaskResult.OK == result) && (task.paraData != null) && (task.paraData instanceof ArrayList)){
                ArrayList<IMessageInterface> datas = (ArrayList<IMessageInterface>)task.paraData;
                
                // Older messages go at the front; selecting datas.size() keeps the previously top
                // message in view, e.g. 10 loaded rows select index 10, the old first row.
                mMessageList.addAll(0, datas);
                mChatAdapter.notifyDataSetChanged();
                mListView.setSelection(datas.size());
            }
            // Runs for both OK and FAILED so the pull-to-refresh header always closes.
            mListView.onRefreshComplete();
        }

    };
    
    protected GenericTask mRefreshTask;
    
    /**
     * Loads one page of messages older than the first one the supplier knows of, handing the list
     * back through paraData.
     */
    private class RefreshListTask extends GenericTask{

        @Override
        public TaskResult _doInBackground(TaskParams... params) {

            TaskResult result ; 
            long msgid = mDataSupplier.getFirstMessageId();
            // A first id of zero or less gives FAILED, so nothing is prepended and the listener
            // only ends the refresh.
            if(msgid > 0){
                List<IMessageInterface> msgList = mDataSupplier.getData(msgid, PAGESIZE);
                paraData = msgList;
                result = TaskResult.OK;
            }else{
                result = TaskResult.FAILED ;
            }
            return result;
        }
    }
    
    /** 滚动到新消息时隐藏新消息提示 */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (mPopMessage == null || !mPopMessage.isShowing()) {
                return;
            }

            // Sum of visible count and first visible position, e.g. first 18 with 10 visible gives
            // 28; with total 30 and 3 pending messages, 3 + 28 = 31 > 30 dismisses the popup.
            int last_visible = visibleItemCount + mListView.getFirstVisiblePosition();
            if (mPopMessage.getCount() + last_visible > totalItemCount) {
                mPopMessage.dismiss();
            }
        }
    };

    /** "未读消息数" 的点击事件 */
    private View.OnClickListener onTextClick = new View.OnClickListener() {
        
        // Jumps to the first of the counted new messages, e.g. 25 loaded with 3 new selects index
        // 22; the index is floored at 0.
        @Override
        public void onClick(View v) {
            int position = mMessageList.size() - mPopMessage.getCount();
            if (position < 0) {
                position = 0;
            }
            mListView.setSelection(position);
            
            mPopMessage.dismiss();
        } 
    };
      
    /**
     * Called on pull-to-refresh; when every message is already loaded it only closes the header,
     * and it does not start a second task while one is RUNNING.
     */
    public void refreshList() {
        if (mMessageList == null){
            Log.d("debug","null messagelist in "+getClass().getName());
        } else { 
            if (mMessageList.size() >= mTotalMessage) {
                mListView.onRefreshComplete();
            } else {
                if (mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mRefreshTask = new RefreshListTask();
                    mRefreshTask.setListener(mTaskListener);
    
                    TaskParams params = new TaskParams();
                    mRefreshTask.execute(params);
                }
            }
        }
    }

    /**
     * Loads the newest page, resets the unread count, and positions the list at the first new
     * message.
     */
    protected void showMessages(){     
        int newMsgCount = mDataSupplier.getNewMessageCount();
        int unreadMsgCount = mDataSupplier.getUnreadMessageCount();
        if (unreadMsgCount > 0) {
            mDataSupplier.clearUnreadCount();
        }
        
        // Read before the page is loaded so refreshList can compare loaded and total counts.
        mTotalMessage = mDataSupplier.getTotalMessageCount();
        
        mMessageList.clear();
        // An id of -1 asks the supplier for the newest page; the list is cleared first so a repeat
        // call does not duplicate rows.
        mMessageList.addAll(mDataSupplier.getData(-1, PAGESIZE));

        mChatAdapter.setList(mMessageList);
        mChatAdapter.notifyDataSetChanged();  
        NotificationMsg.getInstance().callbackSetNotiType();
        
        // 定位到第一条新消息
        mListView.setSelection(mMessageList.size() - newMsgCount);

        // 先隐藏列表，稍后刷新并重新显示
        mListView.setVisibility(View.GONE);
        // A one-millisecond post on the main looper runs after the current layout pass, so the
        // second notify and the return to VISIBLE happen with the selection already applied.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            }
        }, 1);
    }
    
    /** 发送语音消息 */
    public void sendAudioMsg(String audioPath, int segmentTime){    
    }
    /** 发送文字消息 */
    public void sendEmojiTextMsg(String text){    
    }
    /** 发送文件消息 */
    public void sendFileMsg(File file){    
    }
    
    /**
     * Receives dispatcher callbacks, possibly off the UI thread; every list change is posted to
     * the activity's UI thread, and nothing is posted once the activity is gone or finishing.
     */
    private IMessageObserverNew mObserver = new IMessageObserverNew() {
        
        @Override
        public void onReceiveMessage(final IMessageInterface message) {
            // The activity checks below also gate clearing the unread count, so it is left
            // unchanged when no activity is present.
            if(mDataSupplier.isValidMessage(message)){ // 属于当前页面的消息
                if (getActivity() != null && !getActivity().isFinishing()){
                    mDataSupplier.clearUnreadCount();
                    // The list is changed on the UI thread, next to the adapter's notify, so that a
                    // layout never finds it changed unannounced.
                    getActivity().runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            addMessage(message);
                            showMessage(message, false);                    
                            // The message is acknowledged only after it has been added and shown.
                            message.ackMessage();
                        }
                    });                
                }
            }
        }
        
        // Locally sent messages are not filtered by isValidMessage; showMessage with true always
        // scrolls to the end.
        @Override
        public void onSendNewMessage(final IMessageInterface message) {
            if (getActivity() != null && !getActivity().isFinishing()){
                getActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        addMessage(message);
                        showMessage(message, true);
                    }
                });                
            }
        }
    
        @Override
        public void onMessageStateChanged(final IMessageInterface message, int state) {
            if(mDataSupplier.isValidMessage(message)){
                Log.d("sendmessage trace", "onMessageStateChanged:"+state+","+message.getDisplayContent());
                final Activity activity = getActivity();
                switch (state) {
                // State 10 removes a single message, on the UI thread next to the adapter's notify.
                case MessageConst.MessageState.DELETED:{
                        if(activity != null && !activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    removeMessage(message);
                                    mChatAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        }                       
                        break;
                    // Clears every loaded message and zeroes the total, so a later refreshList
                    // finds nothing to page in.
                    case MessageConst.MessageState.DELETEDALL:{
                        if((activity != null) && !activity.isFinishing()){
                            activity.runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mMessageList.clear();
                                    mTotalMessage = 0;
                                    mChatAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        }
                        break;
                    // Posts the unsubscribe key plus the message's pspKey on the default EventBus,
                    // then finishes the hosting activity; the cast requires the message to be a
                    // PublicNumberMessage.
                    case MessageConst.MessageState.UNSUB_PSP: {
                        if (mDataSupplier.isValidMessage(message)){
                            String pspid = ((PublicNumberMessage)message).pspKey;
                            EventBus.getDefault().post(WebViewActivity.UNSUB_PSP+pspid);                       
                            if(activity != null && !activity.isFinishing()){
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        activity.finish();
                                    }
                                });
                            }
                        }
                       } 
                        break;
                    // Any other state refreshes just the matching visible row through
                    // refreshHandler rather than notifying the whole adapter.
                    default:
                        Message msg = refreshHandler.obtainMessage(); 
                        msg.what = REFRESH_SPECIFIED; 
                        msg.obj = message;
                        refreshHandler.sendMessage(msg);
                        break;   
                }
            }
        }

        @Override
        public void onOtherMessageNotify(Message msg) {
        }
    };    
    
    /**
     * New messages arriving while the user is scrolled up show an unread popup and leave the
     * position alone; otherwise, or for local sends, the list scrolls to the end.
     */
    private void showMessage(IMessageInterface msg, boolean isSendFromLocal){
        if (msg != null) {
            // Last visible position below the final index means the newest row is out of view,
            // e.g. 20 messages with last visible 15.
            if (mListView.getLastVisiblePosition() < (mMessageList.size() - 1) 
                && !isSendFromLocal
                && mListView instanceof ScrollListView) {
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                
                if (mPopMessage == null) {
                    mPopMessage = new PopNewMessage(getActivity());
                    mPopMessage.setOnTextClickListener(onTextClick);
                }
                mPopMessage.show();

                mChatAdapter.notifyDataSetChanged();
            }else{
                mChatAdapter.notifyDataSetChanged();
                mListView.setSelection(mMessageList.size());
            }
            
            String message = msg.getDisplayContent();
            if (!TextUtils.isEmpty(message)){
                selectLift(message);
            }
        }
        
       
    }
            
    protected ImsMessage repostMessage ;

    /**
     * Starts a falling animation when the message text contains one of the configured cake or
     * flower keywords, choosing by whichever appears last.
     */
    public void selectLift(String message){
        if (getActivity() == null ){
            return;
        }
        
        // Spaces are removed and the text lowercased before matching, so keys are compared against
        // that form.
        String LastMessage = message.replaceAll(" ", "").toLowerCase();
        String[] cakeKeys = getActivity().getResources().getStringArray(R.array.cake_keys);
        int lastCakeIndex = getLastIndexForStrings(LastMessage, cakeKeys);

        String[] flowerKeys = getActivity().getResources().getStringArray(R.array.flower_keys);
        int lastflowerIndex = getLastIndexForStrings(LastMessage, flowerKeys);
        
        // Equal indexes, e.g. both -1 when neither kind of key appears, start no animation.
        if (lastCakeIndex == lastflowerIndex || (!mbIsLiftAvailable))
        {
            return;
        }
        // A cake key later in the text wins, e.g. cake at index 8 and flower at 3 calls
        // fallLift(false); otherwise fallLift(true).
        if (lastCakeIndex > lastflowerIndex )
        {
            mLift.fallLift(false);
        }
        else
        {
            mLift.fallLift(true);
        }
    }
    
    /**
     * The message is taken out of the visible list before resend is called; this method itself
     * does not put it back into mMessageList.
     */
    public void resend(IMessageInterface msg){
        mMessageList.remove(msg);
        mChatAdapter.notifyDataSetChanged();    

        msg.resend();
        
        showMessage(msg, true);
     }
    
    /**
     * Returns the highest lastIndexOf over all keys, or -1 when none occurs or the array is empty.
     */
    private int getLastIndexForStrings(String LastMessage, String[] cakeKeys) {
        int lastIndex = -1;
        for ( String key : cakeKeys )
        {
            lastIndex = Math.max(LastMessage.lastIndexOf(key), lastIndex);
        }
        return lastIndex;
    }
    
    /**
     * Appends a message and bumps mTotalMessage; before appending, it looks backwards for the
     * latest message that has a time label.
     */
    private void addMessage(IMessageInterface msg){
        mTotalMessage++;
        if(!mMessageList.isEmpty()){
            int listSize = mMessageList.size();
            // The loop stops above index 0, so the first message is never examined; the first one
            // found with a non-empty time string passes its create date to the new message.
            for (int i = listSize - 1; i > 0; i--) {
                IMessageInterface listMsg = mMessageList.get(i);
                if(!TextUtils.isEmpty(listMsg.getTimeString())){
                    long time = listMsg.getCreateDate();
                    msg.setTimeString(time);
                    break;
                }
            }
            mMessageList.add(msg);
        }else{
            // With an empty list the new message gets setTimeString(0).
            msg.setTimeString(0);
            mMessageList.add(msg);
        }
    }
    
    /**
     * Removes a message and decrements the total; if it carried a time label and is not last, the
     * following message gets setTimeString(0).
     */
    private void removeMessage(IMessageInterface msg){
        int index = mMessageList.indexOf(msg);
        if (index != (mMessageList.size() - 1) && !TextUtils.isEmpty(msg.getTimeString())){
            IMessageInterface next = mMessageList.get(index+1);
            next.setTimeString(0);                    
        }
        mMessageList.remove(msg);
        mTotalMessage--;
    }
    
    /**
     * Set in onAttach; stays null when the activity does not implement MessageListListener.
     */
    private MessageListListener mMessageListCallBack;
    /**
     * 用户回调接口
     */
    public interface MessageListListener {
    	/**
    	 * 隐藏其他页面
    	 */
        public void onDismissOtherFragment();
    }

    /**
     * The only message code refreshHandler acts on; other codes are ignored.
     */
    private static final int REFRESH_SPECIFIED = 1;
    /**
     * Created when the fragment is constructed, so handleMessage runs on that thread's looper and
     * redraws a single row.
     */
    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler()  
    {  
        @Override  
        public void handleMessage(Message msg)  
        {  
            super.handleMessage(msg);  
            switch (msg.what)  
            {  
            case REFRESH_SPECIFIED:{
                    IMessageInterface refreshMessage = (IMessageInterface) msg.obj;
                    refreshSpecifiedView(refreshMessage);
                }
                break;                  
            default:  
            break;  
            }             
        }
    };
    
    @Override
    public void onClick(View v) {
    
    }
    
    public static final int OP_RESEND = 0;
    public static final int OP_SEND = 1;   
    

    /**
     * Redraws all rows from the current list without reloading from the supplier.
     */
    public void refreshAdatper(){
        mChatAdapter.notifyDataSetChanged();  
    }
    
    private AudioQuenePlayManagerNew mQuenePlayManager;
    
    /**
     * Only asks the supplier to delete; the loaded list and mTotalMessage change when the
     * resulting state callback arrives, if it does.
     */
    public void deleteAllData(){
        mDataSupplier.deleteAllData();
    }
}
