/*
 * Renders one chat message as a list row: it picks the sender's side or the other side, then fills
 * in the time, the avatar and a status area (progress, duration, unread mark, failure icon).
 * setData drives each bind. It resets the status views, picks the side's content layout and view
 * cache, and sets the status by message state. It then calls addSubView, which reuses or creates a
 * content sub-view for the message's content type and shows only that one. Sub-views are cached
 * per side in mMyViews and mHeViews and stay attached to their layout once added.
 * mDispalyingMessage, set by addSubView, is the message the click handlers act on and the one
 * showUserFace compares against.
 */
package com.nd.android.u.chat.ui.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.message.entity.AppMessage_JMU;
import com.nd.android.u.message.entity.AppMessage_Trans;
import com.nd.android.u.message.messageInterface.IDisplayDataInterface;
import com.nd.android.u.message.messageInterface.IMessageInterface;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Silences the lint hint to use SparseArray for the Integer-keyed view caches below.
 */
@SuppressLint("UseSparseArrays")
public class ChatListItemView extends LinearLayout{

	/**
	 * mDisplayLayout is the content layout of the visible side; setData sets it before addSubView
	 * adds views into it.
	 */
	private LinearLayout heLayout,myLayout,mDisplayLayout,myContentLayout,heContentLayout;
	private ImageView myface,heface,imgFailMy,imgFailOthers;
	private TextView timeText,heUserNameText,tvUnread,tvMyDuration,tvHeDuration;
	private ProgressBar pbLoadingMy,pbLoadingOthers;
	private RelativeLayout rlRead;
	private Context mContext;
	private IMessageInterface mDispalyingMessage;
	/**
	 * Points to mMyViews or mHeViews, as chosen in setData; addSubView and showSelectView work
	 * only on this map.
	 */
	private HashMap<Integer, IDisplayDataInterface> mDisplayViews;
	/**
	 * Views for self-sent messages, all living in myContentLayout; entries are only added, never
	 * removed, so each content key keeps one view for the life of the row.
	 */
	private HashMap<Integer, IDisplayDataInterface> mMyViews = new HashMap<Integer, IDisplayDataInterface>();
	private HashMap<Integer, IDisplayDataInterface> mHeViews = new HashMap<Integer, IDisplayDataInterface>();
	
	protected OnClickListener mClickListener = new OnClickListener() {
	
		 
		@Override
		public void onClick(View v)
		{
			
			// mDispalyingMessage is set at the start of addSubView, so a tap acts on the message
			// bound last, even one whose content type has no sub-view.
			if(v.equals(heface))
	        {
				
				mDispalyingMessage.clickPortrait(false, mContext);
	        }else if(v.equals(myface))
	        {
	        	
	        	mDispalyingMessage.clickPortrait(true, mContext);

	        }

			else
			{
				// retry sending (2, 4) or downloading (8) a failed message
				switch(mDispalyingMessage.getExtraFlag())
				{
					case 2:
					case 4:
					
						// Retrying needs the network; without it only a toast is shown and the
						// message state is left as it is.
						if(IMSStateManager.getInstance().isNetworkAvailable())
							mDispalyingMessage.resend();
						else
							ToastUtils.display(mContext, R.string.net_warn_no_network);
						break;
					case 8:
						if(IMSStateManager.getInstance().isNetworkAvailable())
							mDispalyingMessage.doDownload();
						else
							ToastUtils.display(mContext, R.string.net_warn_no_network);
						break;
				}
			}
			
			
		}
	};
	
	protected OnLongClickListener mLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			mDispalyingMessage.popOperationDialog(mContext);
			
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	

	
	public ChatListItemView(Context context) {
		super(context);
		mContext = context;
		// Inflates and looks up the child views at once, so setData can be called right after
		// construction.
		getView();

	}
	

	
	protected void getView()
	{

		// With attachToRoot true, the layout's views become children of this LinearLayout, which
		// is what lets the findViewById calls below find them.
		LayoutInflater.from(mContext).inflate(R.layout.chat_list_item, this, true);
		heLayout = (LinearLayout) findViewById(R.id.messagedetail_row_layout_he);
		myLayout = (LinearLayout) findViewById(R.id.messagedetail_row_layout_me);
		myContentLayout = (LinearLayout) findViewById(R.id.llMyContent);
		heContentLayout = (LinearLayout) findViewById(R.id.llOthersContent);
		timeText = (TextView) findViewById(R.id.messagedetail_time_tv);
		myface = (ImageView) findViewById(R.id.messagedetail_row_face_me);
		heface = (ImageView) findViewById(R.id.messagedetail_row_face_he);
		// Both avatars and both failure icons share mClickListener, which tells the avatars apart
		// by identity and treats any other view as a retry tap.
		myface.setOnClickListener(mClickListener);
		heface.setOnClickListener(mClickListener);
		heUserNameText = (TextView) findViewById(R.id.messagedetail_heusername_tv);
		pbLoadingMy = (ProgressBar) findViewById(R.id.pbLoadingMy);
		pbLoadingOthers = (ProgressBar) findViewById(R.id.pbLoadingOthers);
		imgFailMy = (ImageView) findViewById(R.id.imgFailMy);
		imgFailMy.setOnClickListener(mClickListener);
		imgFailOthers = (ImageView) findViewById(R.id.imgFailOthers);
		imgFailOthers.setOnClickListener(mClickListener);
		tvUnread = (TextView) findViewById(R.id.tvUnread);
		tvMyDuration = (TextView) findViewById(R.id.tvMyDuration);
		tvHeDuration = (TextView) findViewById(R.id.tvOthersDuration);
		rlRead = (RelativeLayout) findViewById(R.id.rlRead);
	}
	
	public void setData(IMessageInterface message)
	{
		
		 timeText.setVisibility(View.VISIBLE);
	        String time = message.getTimeString();
	        // A null or empty time string hides the time row; otherwise the row shows the text.
	        if (TextUtils.isEmpty(time))
	            timeText.setVisibility(View.GONE);
	        else
	        {
	        	timeText.setText(time);
	        	timeText.setVisibility(View.VISIBLE);
	        }
	        
	        // Runs before addSubView, so the check inside showUserFace compares against the
	        // message bound last time.
	        showUserFace(message);
	        timeText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
	        heUserNameText.setTextSize(ChatGlobalVariable.getInstance().getChatTimeTextSize());
	        heUserNameText.setVisibility(View.GONE);
	        rlRead.setVisibility(View.GONE);
	        
			
	        // Trans messages always go on the other side, even when sent by self; the side decides
	        // which content layout and which view cache the rest of the bind uses.
	        if (message.isFromSelf() && ! (message instanceof AppMessage_Trans)) 
	        {
	            heLayout.setVisibility(View.GONE);
	            myLayout.setVisibility(View.VISIBLE);  
	            mDisplayLayout = myContentLayout;
	            mDisplayViews =  mMyViews;
	        } 
	        else 
	        {
	            heLayout.setVisibility(View.VISIBLE);
	            myLayout.setVisibility(View.GONE);
	            mDisplayLayout = heContentLayout;
	            mDisplayViews =  mHeViews;
	        }
	        
	        
	        // Every status view is hidden first so nothing from the previously bound message
	        // carries over; the switch below turns on only what this state needs.
	        tvUnread.setVisibility(View.GONE);
	        tvMyDuration.setVisibility(View.GONE);
	        tvHeDuration.setVisibility(View.GONE);
	        imgFailMy.setVisibility(View.GONE);
	        imgFailOthers.setVisibility(View.GONE);
	        pbLoadingMy.setVisibility(View.GONE);
	        pbLoadingOthers.setVisibility(View.GONE);
			
			int extraFlag = message.getExtraFlag();
			int contentType = message.getMessageContentType();
			
			switch(extraFlag)
			{
				// A received audio or video that is not yet downloaded shows 0% in the other
				// side's status area.
				case MessageConst.MessageState.RECEIVED:
					
					if(isShowProgress(contentType))
					{
						rlRead.setVisibility(View.VISIBLE);
						tvHeDuration.setVisibility(View.VISIBLE);
						tvHeDuration.setText("0%");
					}
					break;
				case MessageConst.MessageState.SENDING:
				case MessageConst.MessageState.UPLOADING:
				case MessageConst.MessageState.DOWNLOADING:
				// Audio and video show the progress text on their own side; other types fall back
				// to the spinners, which are turned on for both sides.
				if(isShowProgress(contentType))
				{
					if(message.isFromSelf())				
					{
						tvMyDuration.setVisibility(View.VISIBLE);
						tvMyDuration.setText(message.getProgress());
					}
					else
					{
						rlRead.setVisibility(View.VISIBLE);
						tvHeDuration.setVisibility(View.VISIBLE);
						tvHeDuration.setText(message.getProgress());
					}
				}
				else					
				{
				
				 
					pbLoadingMy.setVisibility(View.VISIBLE);
					pbLoadingOthers.setVisibility(View.VISIBLE);							
				}
				
				break;
				case MessageConst.MessageState.SEND_FAIL:
				case MessageConst.MessageState.UPLOAD_FAIL:
				case MessageConst.MessageState.DOWNLOAD_FAIL:
					imgFailMy.setVisibility(View.VISIBLE);
					imgFailOthers.setVisibility(View.VISIBLE);
					break;
				default:
					// For a settled media message, the status area shows the duration with a
					// trailing quote mark, so a duration of 12 becomes 12", plus the unread mark
					// while the message is unread.
					if(contentType == MessageConst.MessageContentType.AUDIO ||
											contentType == MessageConst.MessageContentType.OLD_AUDIO||
											contentType == MessageConst.MessageContentType.VIDEO
											||contentType == MessageConst.MessageContentType.MULTI_MEDIA)
					{
						if(extraFlag == MessageConst.MessageState.RECEIVED )
						{
							pbLoadingMy.setVisibility(View.VISIBLE);
							pbLoadingOthers.setVisibility(View.VISIBLE);
						}
						else
						{
							rlRead.setVisibility(View.VISIBLE);
							if(!message.isRead())
								tvUnread.setVisibility(View.VISIBLE);
							
							if(message.isFromSelf())				
								{
									tvMyDuration.setVisibility(View.VISIBLE);
									tvMyDuration.setText(message.getDuration()+"\"");
								}
							else
							{
								tvHeDuration.setVisibility(View.VISIBLE);
								tvHeDuration.setText(message.getDuration()+"\"");
							}	
						}
															
					}
					break;
			}
			
	        addSubView(message);
	        // Complex messages hide the name and avatar and drop the bubble background (resource
	        // 0); the others get the outgoing or incoming bubble by the same side rule used above.
	        if(message.getMessageContentType() == MessageConst.MessageContentType.COMPLEX)
	        {
	        	heUserNameText.setVisibility(View.GONE);
	        	heface.setVisibility(View.GONE);
	        	mDisplayLayout.setBackgroundResource(0);
	        }	
	        else
	        if (message.isFromSelf() && ! (message instanceof AppMessage_Trans)) 
	        {		        	
	        	mDisplayLayout.setBackgroundResource(R.drawable.chatto_bg);
	        } 
	        else          
	        	mDisplayLayout.setBackgroundResource(R.drawable.chatfrom_bg);
	        	
	    
	}
	
	/**
	 * MULTI_MEDIA is not counted here, so during a transfer it gets spinners rather than a
	 * progress text, though the default branch of setData still shows its duration.
	 */
	private boolean isShowProgress(int contentType)
	{
		if(contentType == MessageConst.MessageContentType.AUDIO||
				contentType == MessageConst.MessageContentType.OLD_AUDIO||
				contentType == MessageConst.MessageContentType.VIDEO )
			return true;
		else
			return false;
	}
	
	
	/**
	 * Picks the cached view for the content type on the current side, or creates one. Content
	 * types with no view hide the cached views and return early.
	 */
	private void addSubView(IMessageInterface message)
	{
		mDispalyingMessage = message;
		IDisplayDataInterface subView = null;
		int contentType = message.getMessageContentType();
		// Types 0 and 1 choose the view class by the message's concrete type, so Trans and JMU
		// messages are cached under keys of their own (content types stay below 100000), apart
		// from the Text view of the same type.
		int viewKey = message instanceof AppMessage_Trans ? contentType + 100000
				: message instanceof AppMessage_JMU ? contentType + 200000 : contentType;
		// A cached view skips the switch; the code after the switch runs for both cached and new
		// views.
		if(mDisplayViews.containsKey(viewKey))
			subView = mDisplayViews.get(viewKey);
			// A view is created only when none is cached.
			if(subView == null)
			{
				switch(contentType)
				{
					case MessageConst.MessageContentType.TEXT:
					case MessageConst.MessageContentType.PSP_TEXT:
						if(message instanceof AppMessage_Trans)
							subView = new ChatListItemView_Trans(mContext);
						else if(message instanceof AppMessage_JMU)
							subView = new ChatListItemView_JmApp(mContext);
						else
							subView = new ChatListItemView_Text(mContext);
						break;
					case MessageConst.MessageContentType.AUDIO:
					case MessageConst.MessageContentType.OLD_AUDIO:
						subView = new ChatListItemView_Audio(mContext);
						break;
					case MessageConst.MessageContentType.PICTURE:
						subView = new ChatListItemView_Image(mContext);
						break;
					case MessageConst.MessageContentType.VIDEO:
					case MessageConst.MessageContentType.MULTI_MEDIA:
						subView = new ChatListItemView_Video(mContext);
						break;
					case MessageConst.MessageContentType.COMPLEX:
						subView = new PublicNumberComplexMessageView(mContext);
						break;
					default:
						// No view shows this type, so none of an earlier message stays shown.
						for(IDisplayDataInterface view : mDisplayViews.values())
							view.unShow();
						return;
	
				}
			}
			// A newly created view is not yet in the map, so it is stored under viewKey and
			// attached to the current side's layout; a cached one is already attached and is left
			// alone.
			if(!mDisplayViews.containsValue(subView))
			{
				mDisplayViews.put(viewKey, subView);
				mDisplayLayout.addView((View)subView);
			}
			
			// heLayout's margins are set only for messages not from self: complex messages span
			// the full width, and the others keep 60 dp clear on the right and 3 dp on the left.
			LinearLayout.LayoutParams lp = (LayoutParams) heLayout.getLayoutParams();
			if(!message.isFromSelf())
			{
				if(contentType == MessageConst.MessageContentType.COMPLEX)
				{
					lp.rightMargin = 0;
					lp.leftMargin = 0;
				}
				else
				{
					lp.rightMargin = DisplayUtil.dip2px(mContext, 60);
					lp.leftMargin = DisplayUtil.dip2px(mContext, 3);
				}
				heLayout.setLayoutParams(lp);
			}
			
			// Data is set before showSelectView makes the view visible.
			subView.setData(message);
			showSelectView(subView);
	}
	
	private void showSelectView(IDisplayDataInterface subView)
	{
		// With one cached view there is nothing else to hide, so it is simply shown; with more,
		// every view in the current side's map is hidden, the chosen one included, and then the
		// chosen one is shown.
		if(mDisplayViews.size() > 1)
		{
			Iterator<Map.Entry<Integer, IDisplayDataInterface>> iterator = mDisplayViews.entrySet().iterator();
			while(iterator.hasNext())
			{
				Map.Entry<Integer, IDisplayDataInterface> entry = iterator.next();
				IDisplayDataInterface view = entry.getValue();
					view.unShow();
			}
		}
		
		subView.show();
	}
	
	
	
	protected void showUserFace(IMessageInterface message)
	{
		// Returns early when the same message is bound again, leaving the avatar as already drawn;
		// equals decides what counts as the same. mDispalyingMessage still holds the previous bind
		// here because addSubView runs later.
		if(mDispalyingMessage != null)
		{
			if(mDispalyingMessage.equals(message))
				return;
		}
        if(message instanceof AppMessage_Trans)
        {
            myface.setVisibility(View.GONE);
            heface.setVisibility(View.VISIBLE);
            heface.setBackgroundResource(R.drawable.icon_app_trans);
        }
        else if (message.isFromSelf()) 
		{
			myface.setVisibility(View.VISIBLE);
			heface.setVisibility(View.GONE);
			message.displayPortrait(myface, true);
		} 
		else 
		{
			myface.setVisibility(View.GONE);
			heface.setVisibility(View.VISIBLE);
			message.displayPortrait(heface, false);
		}
	}
	
	
	/**
	 * Returns the message last passed to addSubView, or null before any bind.
	 */
	public IMessageInterface getMessage()
	{
		return mDispalyingMessage;
	}
}
