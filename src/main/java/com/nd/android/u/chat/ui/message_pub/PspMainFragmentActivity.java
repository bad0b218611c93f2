/*
 * Hosts a chat screen with one public number, identified by the numeric id in the "phpid" extra.
 * It loads the number's info and menu from local storage, logs into its group, and places a
 * message list above one of two bottom input fragments. Which bottom fragment appears depends on
 * whether the stored menu has entries, and onClickSwitchBtn swaps between them. Input callbacks
 * wrap text, emoji, audio and image content into PublicNumberMessage objects, which are saved when
 * the network is down and sent otherwise, then announced through MessageDispatcherNew. The result
 * observer, the chattingUid marker and the menu refresh task are set up during creation or resume
 * and released in onDestroy.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.audio.AudioPlayer;
import com.common.commonInterface.IMSStateManager;
import com.common.smiley.Smiley;
import com.common.smiley.Smileyhelper;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.chat.bean.PublicNumberMenuButton;
import com.nd.android.u.chat.bean.PublicNumberMenuInfo;
import com.nd.android.u.chat.business.audio.AudioQuenePlayManagerNew;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.manager.GroupLoginManager;
import com.nd.android.u.chat.ui.widge.PopAudioModeNotice;
import com.nd.android.u.chat.ui.widge.ResizeLayout;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.controller.observer.IRequstResultObserver;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.controller.observer.RequestResultNotifier;
import com.nd.android.u.ims.GroupConfiguration;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.ImsSendGroupCommand;
import com.nd.android.u.ims.SynWseq;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.message.messageUtils.XmlMessageAnalyser;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class PspMainFragmentActivity extends BaseFragmentActivity implements PspBottomFragment.PubNumBottomListener, BottomFragment.CommonBottomListener, MessageListFragment.MessageListListener{
    private TextView mtitleText;
    private Button mleftBtn;
    private LinearLayout mrightlv;
    private ImageView mrightImgv;
    private ResizeLayout msgLayout;
    private ImageView mAuthIcon;
    /**
     * One-shot flag read by the resize handler: while true, a BIGGER resize leaves the app grid
     * open, and the handler clears it afterwards.
     */
    protected boolean showSimley = false;

    /**
     * Values for mCurFragmentType, naming which bottom fragment is currently shown.
     */
    private static final int BOTTOMFRAGMENT = 0;
    private static final int PSPBOTTOMFRAGMENT = 1;
    /**
     * Message codes that the resize listener posts to the handler.
     */
    private static final int BIGGER = 3;
    private static final int SMALLER = 4;

    private static final int REQUEST_CODE_VIEW_INFO = 1001;
    private static final int CONTENT_CONTAINER_ID = R.id.content_container;
    private static final int BOTTOM_CONTAINER_ID = R.id.bottom_container;
    private static final int PSP_BOTTOM_CONTAINER_ID = R.id.psp_bottom_container;

    private PspBottomFragment mpubNumBottomFragment;
    private MessageListFragment mMessageListFragment;
    private BottomFragment mBottomFragment;
    
    
    /**
     * Tracks which bottom fragment is visible so onClickSwitchBtn knows which one to hide; it is
     * reset whenever fragments are added or restored.
     */
    private int mCurFragmentType = BOTTOMFRAGMENT;
    /**
     * Guard flag for onClickSwitchBtn; it is set for the length of one switch and cleared at its
     * end.
     */
    private boolean mIsSwitch = false;
    private GenericTask synPspMenuInfoTask;


    private long mPspId;
    private String mName;
    private PublicNumberMenuInfo mMenuInfo;
    private PublicNumberInfo mInfo;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
    	// Nothing here runs unless the base class accepts creation; a false return passes that
    	// refusal on.
    	if (super._onCreate(savedInstanceState)) {
	    	setContentView(R.layout.chat_pub_num_fragment);
			Bundle bundle = getIntent().getExtras();
			if(bundle == null){
				finish();
				return false;
			}else{
				try{
					// A missing or non-numeric "phpid" makes parseLong throw, so the screen closes
					// instead of running with an unknown id.
					mPspId = Long.parseLong(bundle.getString("phpid"));
				} catch (Exception e){
					finish();
					return false;
				}

				// Info and menu must be loaded before initView, because addFragment reads
				// mMenuInfo.hasMenu() and the title uses mName.
				mInfo = PublicNumberController.getPublicNumberInfo(mPspId);
				mMenuInfo = PublicNumberController.getMenuFromDb(mPspId);
				GroupLoginManager.getInstance().loginFixPspGroup(
						String.valueOf(mPspId),
						GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue());
				mName = PublicNumberController.getPublicNumberName(mPspId);

				initView(savedInstanceState);
				initEvent();

				MessageAckHandler.getInstance().ackPspMessageByGid(mPspId);

				// Marks this number as the open conversation; onDestroy resets it to 0.
				ChatGlobalVariable.getInstance().chattingUid = mPspId;
				return true;
			}
		}else{
			return false;
		}
    }
    
	private void initView(Bundle bundle){
		
        mtitleText = (TextView)findViewById(R.id.header_text_title);
        mleftBtn = (Button)findViewById(R.id.header_btn_left);
        mrightlv = (LinearLayout)findViewById(R.id.header_layout_right);
        mrightImgv = (ImageView)findViewById(R.id.header_btn_right);
        mrightImgv.setImageResource(R.drawable.bt_detail);
        
        mtitleText.setText(mName);
        msgLayout = (ResizeLayout)findViewById(R.id.msg_layout);
        
        mAuthIcon = (ImageView)findViewById(R.id.psp_auth_public);
        // The saved state is passed on so that a recreated activity restores its fragments rather
        // than adding duplicates.
        addFragment(bundle);
    }
	

    
    private void addFragment(Bundle savedInstanceState){
    	
		// A fresh start builds all three fragments but attaches only one bottom fragment; the
		// other is attached later by onClickSwitchBtn when first needed.
		if (savedInstanceState == null) {
			mMessageListFragment = MessageListFragment.newInstance(mPspId,5,"");
			mBottomFragment = BottomFragment.newInstance();

			Bundle args = new Bundle();  
			args.putLong("phpid", mPspId);  
			// The menu flag is copied into the arguments so BottomFragment can decide whether to
			// offer a way to the menu.
			args.putBoolean("showmenu", mMenuInfo.hasMenu());  
			mBottomFragment.setArguments(args);   
			
			mpubNumBottomFragment = PspBottomFragment.newInstance();
			
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(CONTENT_CONTAINER_ID, mMessageListFragment);
			if (mMenuInfo.hasMenu()){
				mCurFragmentType = PSPBOTTOMFRAGMENT;
				ft.add(PSP_BOTTOM_CONTAINER_ID, mpubNumBottomFragment);
			}else{
				mCurFragmentType = BOTTOMFRAGMENT;
				ft.add(BOTTOM_CONTAINER_ID, mBottomFragment);
			}
			
			ft.commit();
		} else {
			restoreFragment();
		}
		
	}

	@Override
	protected void initEvent() {
		// Compares the sum of width and height before and after a resize. For example, 1080x1920
		// shrinking to 1080x1200 gives 2280 < 3000, so SMALLER is posted; any equal or larger sum
		// posts BIGGER.
		msgLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {	
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				if (w + h < oldw + oldh){
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = change;
				// The change is handed to the handler instead of touching the fragment inside the
				// layout callback.
				handler.sendMessage(msg);
			}
		});
		
		mrightlv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("phpid", String.valueOf(mPspId));
				intent.putExtras(bundle);
				intent.setClass(PspMainFragmentActivity.this, PspInformationActivity.class);
				// The info screen is started for a result; onActivityResult closes this chat when
				// it returns RESULT_OK.
				startActivityForResult(intent, REQUEST_CODE_VIEW_INFO);
			}
		});;
		mleftBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Registered here and unregistered in onDestroy, so name and url updates reach this screen
		// only while it exists.
		RequestResultNotifier.INSTANCE.registObserver(observer);	
		
        // Reads the stored record into a new info object; a status of 4 shows the dismissed-number
        // notice, and nothing is shown when no record is found.
        PublicNumberInfo info = new PublicNumberInfo(mPspId);
        if(ChatDaoFactory.getInstance().getPublicNumberInfoDao().getByPrimary(info)){
	        if(info.status == 4){
	        	ToastUtils.display(R.string.public_number_dismissed);
	        }
        }
	}

    /**
     * Runs on the thread that created the activity, so BottomFragment views are changed only from
     * there.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case BIGGER:
					// On growth the app grid closes unless showSimley asked to keep it; the flag
					// is then cleared so it affects only one resize.
					if (!showSimley && mBottomFragment!=null && mBottomFragment.isAdded()){
						mBottomFragment.hideAppGrid();
					}
					showSimley = false;
				break;
				case SMALLER:
					// On shrink both the smiley panel and the app grid close, whatever showSimley
					// holds.
					if (mBottomFragment!=null && mBottomFragment.isAdded()){
						mBottomFragment.hideSmileyViewAndAppGrid();
					}
				break;
			}
			
		}
    	
    };
    
	@Override
    public void onClickSwitchBtn() {
		// If a switch is already in progress, the call only clears the flag and does nothing else.
		if (mIsSwitch){
			mIsSwitch = false;
			return;
		}
		mIsSwitch = true;
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.setTransitionStyle(4099);

		// The visible fragment is hidden, not removed, so its state survives; the other one is
		// added on first use and shown on later calls, because adding an attached fragment twice
		// is not allowed.
		if (mCurFragmentType == BOTTOMFRAGMENT){
			mCurFragmentType = PSPBOTTOMFRAGMENT;
			ft.hide(mBottomFragment);
		    if (!mpubNumBottomFragment.isAdded()) {
		    	ft.add(PSP_BOTTOM_CONTAINER_ID, mpubNumBottomFragment);
		    } else {
		    	ft.show(mpubNumBottomFragment);
		    }
			ft.commit();
		}else {
			mCurFragmentType = BOTTOMFRAGMENT;
			ft.hide(mpubNumBottomFragment);
		    if (!mBottomFragment.isAdded()) {
		    	ft.add(BOTTOM_CONTAINER_ID, mBottomFragment);
		    } else {
		    	ft.show(mBottomFragment);
		    }
		    ft.commit();
		}		
		mIsSwitch = false;		
	}

    @Override
    public void onDismissOtherFragment() {
        // Only BottomFragment has widgets to close; the isAdded check skips it while it was never
        // attached.
        if (mBottomFragment != null && mBottomFragment.isAdded()) {
            mBottomFragment.dismisswidge();
        }
    }
	

      @Override
      protected void onDestroy(){
    	  super.onDestroy();    	  
    	  ChatGlobalVariable.getInstance().chattingUid = 0;    	 
    	  // A menu refresh still running would deliver its result to a destroyed activity, so it
    	  // is cancelled here.
    	  if ((synPspMenuInfoTask != null)
	               && (synPspMenuInfoTask.getStatus() == AsyncTask.Status.RUNNING)) {
	           synPspMenuInfoTask.cancel(true);
	       }
    	  RequestResultNotifier.INSTANCE.unregistObserver(observer);
      }

      /**
       * Splits long text into pieces of about Smiley.MAX_SEND_MSG_LENGTH characters (call it M)
       * without cutting an "&<img>...<img>&" smiley marker in half. Each pass looks at a window of
       * M + 5 characters; if the rest of the text fits in it, the rest becomes the last piece.
       * Otherwise the piece is M characters long, or is cut short at the last "&<img>" when that
       * marker lies too close to the end to finish inside the piece.
       */
      public ArrayList<String> splitBitText(String data) {
        
        int totalLen = data.length();
        int sendedLen = 0;
        ArrayList<String> datas = new ArrayList<String>();
        
        while(sendedLen < totalLen) {
            String sendtxt;
            
            // The extra 5 characters are a look-ahead margin; they are not sent in this piece
            // unless this is the last one.
            int destSendPos = sendedLen + Smiley.MAX_SEND_MSG_LENGTH + 5;
            if (destSendPos > totalLen) {
                destSendPos = totalLen;
                sendtxt = data.substring(sendedLen, destSendPos);
                datas.add(sendtxt);
                break;
            }
            
            sendtxt = data.substring(sendedLen, destSendPos);
                  
            // Default piece length is M, the window minus the 5-character margin.
            int tosendlen = destSendPos - sendedLen - 5;                   
            if (destSendPos < totalLen) {
                // Only a marker head starting within MAX_SMILE_LENGTH of the piece end can be
                // split by the cut; earlier heads are left alone.
                int findHead = sendtxt.lastIndexOf("&<img>");
                if (findHead != -1 && findHead > tosendlen - Smiley.MAX_SMILE_LENGTH) {
                    //此时只能有两种情况：第一种是此时找到的头像标志在待发送的正式文本的尾部；另一种是缓冲区开头到&<img>中间的文本本身不到7个字符，
                    //但是接下去紧跟着的表情长度未知。
                    if (findHead >= destSendPos - 10 - sendedLen) {
                        //此时是第一种情况，只能把这段文本暂不发送，到够长出现下一句的时候在发现一起发送；
                        tosendlen = findHead;
                    } else {
                        //此时是第二种情况，接下去继续寻找表情尾部的<img>&
                        int findTailLen = Smiley.MAX_SEND_MSG_LENGTH - 5;
                        // The tail search is bounded by the end of the data so the substring below
                        // stays in range.
                        if (destSendPos + findTailLen > totalLen) {
                            findTailLen = totalLen - destSendPos;
                        }
                        //找到后面的表情尾部后，在比较尾部标志离本表情头部&<img>的距离是否大于表情最大长度，
                        //是则把这段文本暂不发送，到够长出现下一句的时候在发现一起发送；
                        //否则，再发这段带表情的文本。
                        int findTail = data.substring(sendedLen + findHead + "&<img>".length(), sendedLen + findHead + "&<img>".length() + findTailLen).indexOf("<img>&");
                        if (findTail != -1 && findTail <= Smiley.MAX_SMILE_STR_LENGTH) {
                            tosendlen = findHead;
                        }
                    }
                }
            }
                   
            // The piece ends where tosendlen says, and the next pass starts exactly there, so
            // pieces join back into the input with nothing lost or repeated.
            sendtxt = data.substring(sendedLen, sendedLen + tosendlen);
            sendedLen += tosendlen;
            datas.add(sendtxt);
        }

        return datas;
        
    }
    @Override
    public void sendBigTextMsg(String data) {
        PublicNumberMessage message = new PublicNumberMessage();	
        // Text messages use content type 1; audio and image below use 3 and 2.
        message.messageContentType = 1;	
        message.pspId = mPspId;
        message.pspKey = String.valueOf(mPspId);
        message.uidFrom = ApplicationVariable.INSTANCE.getOapUid();
        message.uidTo = mPspId;
        message.createDate = IMSGlobalVariable.getInstance().computeServertime();
        message.multiId =IMSGlobalVariable.getInstance().loacl_multi_id;
        message.isRead = 1;
        message.isAck = 1;
        message.wseq = SynWseq.getWseq();
        // The wire body is built from the smiley-parsed segments, while displayContent keeps the
        // raw text shown locally.
        message.oriMessage = XmlMessageAnalyser.createTextMessage(analyseSmiley(data), mPspId);
        message.displayContent = data;
        message.isFromLocal = true;
        message.generateId = CommUtil.generate(MessageConst.LocalMessageType.PUBLIC_NUMBER);
        
        // Offline, the message is flagged and only stored, not sent; online it is sent at once.
        // Either way listeners are notified so it appears in the list.
        if (!IMSStateManager.getInstance().isNetworkAvailable()){
			message.extraflag = 2;
			message.saveToDb();
		} else {			
			message.sendMessage();
		}
        MessageDispatcherNew.getInstance().notifySendNewMessage(message);
    }

    /**
     * Turns text into an ordered list of plain strings and Smiley objects. The text first passes
     * through Smileyhelper.seekEmoji, then fileterFirstImage peels off one marker at a time until
     * nothing is left; for "hi&<img>12<img>&yo" the result is "hi", Smiley 12, "yo".
     */
    public static ArrayList<Object> analyseSmiley(String text){
        ArrayList<Object> datas = new ArrayList<Object>();
        String current = fileterFirstImage(Smileyhelper.getInstance().seekEmoji(text,0), datas);
        while (!TextUtils.isEmpty(current)) {
            current = fileterFirstImage(current, datas);
        }
        return datas;
    }

    private static String fileterFirstImage(String text, ArrayList<Object> datas){
        
        // Both markers are searched from the start, so an end marker that comes before the first
        // start marker makes the whole text count as plain.
        int indexImgStart = text.indexOf("&<img>");
        int indexImgEnd = text.indexOf("<img>&");
        String s = null; 
        // No complete marker remains: the rest is added as one string and null ends the loop in
        // analyseSmiley.
        if (indexImgStart < 0 || indexImgEnd <= indexImgStart) {
            datas.add(text);
            return null;
        }
        // Moves the end index past the closing marker so midStr covers the whole smiley.
        indexImgEnd = indexImgEnd + "<img>&".length();
        String headStr = text.substring(0, indexImgStart);
        // Empty leading text, such as when the string starts with a marker, adds no entry.
        if (!TextUtils.isEmpty(headStr)) {
            datas.add(headStr);
        }
        String midStr = text.substring(indexImgStart, indexImgEnd);
        
        String ids = midStr.replace("&<img>", "");
        ids = ids.replace("<img>&", "");
        // A numeric id becomes a Smiley; anything else, such as "&<img>ab<img>&", is kept as
        // literal text.
        try {
            int id = Integer.parseInt(ids);
            Smiley smiley = new Smiley();
            smiley.id = id;
            datas.add(smiley);            
        } catch (Exception e) {
            datas.add(midStr);            
        }
        // Returns whatever follows the marker; an empty remainder also stops the loop, so no empty
        // string is added.
        s = text.substring(indexImgEnd);
        return s;
    }
    
    @Override
    public void sendEventTextMsg(PublicNumberMenuButton mpspMenuInfo) {
        // Menu clicks build an event body from the button's type and key and send it straight
        // through the group command; no local message is created or dispatched.
        String data = XmlMessageAnalyser.createEventMessage(mpspMenuInfo.type, mpspMenuInfo.key); 
        Log.v("chat", "data" + ":"+data);
    	ImsSendGroupCommand.getInstance().pspReplymsg(String.valueOf(mPspId), GroupConfiguration.Grouptype.GROUP_TYPE_PSP.getValue(), data , 
				SynWseq.getWseq(), CommUtil.generate(MessageConst.LocalMessageType.PUBLIC_NUMBER));
    }
    @Override
    public void sendAudioMsg(String fileName,int time) {
        PublicNumberMessage message = new PublicNumberMessage();	
        message.filePath = fileName;
        message.duration = time;	
        message.messageContentType = 3;
        // extraflag starts at 3 and becomes 4 when offline; audio goes through doUpload rather
        // than sendMessage when online.
        message.extraflag = 3;
        message.pspId = mPspId;
        message.pspKey = String.valueOf(mPspId);
        message.uidFrom = ApplicationVariable.INSTANCE.getOapUid();
        message.uidTo = mPspId;
        message.createDate = IMSGlobalVariable.getInstance().computeServertime();
        message.multiId =IMSGlobalVariable.getInstance().loacl_multi_id;
        message.isRead = 1;
        message.isAck = 1;
        message.wseq = SynWseq.getWseq();
        message.oriMessage = XmlMessageAnalyser.createAudioMessage(fileName,time,mPspId);
        message.displayContent = getString(R.string.chat_audio);
        message.isFromLocal = true;
        message.generateId = CommUtil.generate(MessageConst.LocalMessageType.PUBLIC_NUMBER);
        if (!IMSStateManager.getInstance().isNetworkAvailable()){
			message.extraflag = 4;
			message.saveToDb();
		} else {
            message.doUpload();
		}
        MessageDispatcherNew.getInstance().notifySendNewMessage(message);
    }

    @Override
    public void sendEmojiTextMsg(String data) {
        sendBigTextMsg(data);
    }
    
    @Override
    public void sendFileMsg(File file) {
        // File sending is handed to the list fragment, and nothing happens while that fragment is
        // not attached.
        if(mMessageListFragment != null && mMessageListFragment.isAdded()){
        	mMessageListFragment.sendFileMsg(file);
        }   	
    }   
    @Override
    public PublicNumberMenuInfo getMenu() {
    	// Gives the bottom fragments the current menu, which the refresh task may replace after
    	// creation.
    	return mMenuInfo;
    }
    
    @Override
    public void sendImageMsg(File file) {
        PublicNumberMessage message = new PublicNumberMessage();
        // Images use content type 2; like audio, they are stored when offline and uploaded when
        // online.
        message.filePath = file.getAbsolutePath();
        message.messageContentType = 2;
        message.extraflag = 3;
        message.pspId = mPspId;
        message.pspKey = String.valueOf(mPspId);
        message.uidFrom = ApplicationVariable.INSTANCE.getOapUid();
        message.uidTo = mPspId;
        message.createDate = IMSGlobalVariable.getInstance().computeServertime();
        message.multiId =IMSGlobalVariable.getInstance().loacl_multi_id;
        message.isRead = 1;
        message.isAck = 1;
        message.wseq = SynWseq.getWseq();
        message.oriMessage = XmlMessageAnalyser.createImgMessage("", mPspId);
        message.displayContent = getString(R.string.chat_img);
        message.isFromLocal = true;
        message.generateId = CommUtil.generate(MessageConst.LocalMessageType.PUBLIC_NUMBER);
        if (!IMSStateManager.getInstance().isNetworkAvailable()){
			message.extraflag = 4;
			message.saveToDb();
		} else {
            message.doUpload();
		}
        MessageDispatcherNew.getInstance().notifySendNewMessage(message);  
    }
    
    private IRequstResultObserver observer = new IRequstResultObserver(){
		@Override
		public void onRequstResult(int type, final long id, final String name, final String url) {
			// Results for other ids are ignored, and an empty name or url leaves that part
			// untouched.
			if(id == mPspId){
				if(!TextUtils.isEmpty(name)){
				    mName = name;
					// View changes are posted with runOnUiThread so they run on the UI thread
					// whatever thread delivers the result.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							mtitleText.setText(name);
						}
						
					});
				}		
				if(!TextUtils.isEmpty(url)){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(mMessageListFragment != null && mMessageListFragment.isAdded()){
								// A new url only makes the list redraw; the url itself is not
								// stored here.
								mMessageListFragment.refreshAdatper();
							}
						}
						
					});
				}
			}
		}
	};
	
	@Override
	public void onResume(){
		super.onResume();
		// The listener is set on every resume so mode changes from the shared player reach this
		// screen's notice.
		AudioPlayer.getInstance().setOnModeChangedListener(modeChangedListener);
		// The menu is fetched from the server only when the stored copy has expired;
		// synPspMenuInfo skips the call while a fetch is running.
		if (mMenuInfo.isExpired()){
		    synPspMenuInfo();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops any queued audio playback.
		AudioQuenePlayManagerNew.getInstance().stopPlayAndSetCureentNull();
	}
	
	private PopAudioModeNotice mAudioModeNotice;

	private AudioPlayer.onModeChangedListener modeChangedListener = new AudioPlayer.onModeChangedListener() {
		@Override
		public void onModeChanged(int mode) {
			showAudioNotice(mode);
		}
	};
	
	private void showAudioNotice(int mode) {
		if (mAudioModeNotice == null) {
		    // The notice is created once, anchored to the title bar view, and reused for later
		    // mode changes.
		    mAudioModeNotice = new PopAudioModeNotice(this, findViewById(R.id.llTitle));
		}
		mAudioModeNotice.setMode(mode);
		mAudioModeNotice.show();
	}
	
	/**
	 * After recreation the fragment fields are null, so the bottom fragments are rebuilt and the
	 * list fragment is taken from the manager when it is still there. Any bottom fragment the
	 * manager restored in either container is removed, and a fresh one is added from the menu just
	 * read from storage.
	 */
	private void restoreFragment() {
	    mMenuInfo = PublicNumberController.getMenuFromDb(mPspId);
		
		// 还原Fragment实例
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (mBottomFragment == null) {
			mBottomFragment = BottomFragment.newInstance();

			Bundle args = new Bundle();  
			args.putLong("phpid", mPspId);  
			args.putBoolean("showmenu", mMenuInfo.hasMenu());  
			mBottomFragment.setArguments(args);   
		}
		
		if (mpubNumBottomFragment == null) {
			mpubNumBottomFragment = PspBottomFragment.newInstance();
		}
		
		if (mMessageListFragment == null) {
			Fragment listFragment = fm.findFragmentById(CONTENT_CONTAINER_ID);
			if (listFragment instanceof MessageListFragment) {
				mMessageListFragment = (MessageListFragment) listFragment;
			} else {
				// When no list fragment survived in the content container, a new one is created
				// and added.
				mMessageListFragment = MessageListFragment.newInstance(mPspId,5,"");
				ft.add(CONTENT_CONTAINER_ID, mMessageListFragment);
			}
		}
		
		// 去掉
		Fragment curListFragment = fm.findFragmentById(BOTTOM_CONTAINER_ID);
		if (curListFragment != null) {
			ft.remove(curListFragment);
		}
		mCurFragmentType = BOTTOMFRAGMENT;
		Fragment curpspListFragment = fm.findFragmentById(PSP_BOTTOM_CONTAINER_ID);
		if (curpspListFragment != null) {
			ft.remove(curpspListFragment);
		}
		
		// 重新加入
		if (mMenuInfo.hasMenu()){
			mCurFragmentType = PSPBOTTOMFRAGMENT;
			ft.add(PSP_BOTTOM_CONTAINER_ID, mpubNumBottomFragment);
		}else{
			mCurFragmentType = BOTTOMFRAGMENT;
			ft.add(BOTTOM_CONTAINER_ID, mBottomFragment);
		}
		ft.commit();
	}
	
	private TaskListener synPspMenuInfoTaskListener = new TaskAdapter() {
		
		@Override
		public void onPreExecute(GenericTask task) {

		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only a successful result carrying a PublicNumberMenuInfo replaces mMenuInfo; a
			// failure keeps the old menu.
			if (result == TaskResult.OK) {
				if (!(task.paraData instanceof PublicNumberMenuInfo)) {
					return;
				}
				Log.d("public", "get from server ok");
				boolean showSwitchBtn = false;
				mMenuInfo = (PublicNumberMenuInfo)task.paraData;
				// A non-empty button list is drawn into the menu fragment when it is attached, and
				// tells BottomFragment to show its switch button.
				if (!mMenuInfo.getMenuBottons().isEmpty()){
					showSwitchBtn = true;
					if (mpubNumBottomFragment!=null && mpubNumBottomFragment.isAdded()){
						mpubNumBottomFragment.showMenuByList(mMenuInfo.getMenuBottons());
					}
				}
				if (mBottomFragment!=null && mBottomFragment.isAdded()){
					mBottomFragment.refreshFootView(showSwitchBtn);
				}
			} else {
				Log.d("public", "get from server fail");
			}
			if ((synPspMenuInfoTask != null)
					&& (synPspMenuInfoTask.getStatus() == AsyncTask.Status.RUNNING)) {
				synPspMenuInfoTask.cancel(true);
			}
		}
	};
	
	private void synPspMenuInfo() {
        // Keeps at most one fetch running at a time; a second call while one runs is ignored.
        if ((synPspMenuInfoTask != null)
               && (synPspMenuInfoTask.getStatus() == AsyncTask.Status.RUNNING)) {
        	return;
        }
        synPspMenuInfoTask = new SynPspMenuInfoTask();
        synPspMenuInfoTask.setListener(synPspMenuInfoTaskListener);
        TaskParams params = new TaskParams();
        synPspMenuInfoTask.execute(params);
	}
	
	private class SynPspMenuInfoTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			Log.d("public", "SynPspMenuInfoTask");
            // Runs off the UI thread and fills a new menu object; it is stored in paraData only
            // when the server call succeeds, which the listener checks.
            PublicNumberMenuInfo info = new PublicNumberMenuInfo(mPspId);
            TaskResult result;
            if (PublicNumberController.getMenuFromServer(info)){
            	this.paraData = info;
                result = TaskResult.OK;
            }else{
                result = TaskResult.FAILED;
            }
            
            return result;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK for the info screen's request closes this chat; any other result leaves
		// the screen open.
		if (resultCode != RESULT_OK)
			return;
		
		if (requestCode == REQUEST_CODE_VIEW_INFO) {
			finish();
		}
	}
	
}
