/*
 * Shows one birthday user as a card in a waterfall grid, with avatar, name, department, bless
 * count and either a bless or a send-flowers button. The constructor inflates the layout and wires
 * clicks. setFlowTag then sizes the avatar and fills the texts from the Birthuserlist. loadImage,
 * reLoadImage and recycle swap the avatar between a loaded and a default bitmap, guarded by the
 * isRecyle flag. Blessing updates the card at once, starts a heart animation and posts the bless
 * in a background Task. mTaskListener then keeps that state on code 200 or rolls it back through
 * blessFail.
 */
package com.nd.android.u.tast.birthday.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpException;
import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;
import com.nd.android.u.image.HeadImageCache;
import com.nd.android.u.image.ProfileUserShowImageCacheCallback;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.birthday.dataStructure.Birthuserlist;
import com.nd.android.u.tast.com.OapBirthdayCom;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.ToastUtils;

import org.json.JSONObject;

/**
 * The View.OnClickListener implemented here serves the avatar; the buttons and texts use the
 * separate clickListener field.
 */
public class FlowBirthdayView extends LinearLayout implements View.OnClickListener,View.OnLongClickListener, ProfileUserShowImageCacheCallback{
	private TextView mtvUserNameText;
	private TextView mtvDepartNameText;
	private TextView mtvBlessedCount;
	private RelativeLayout mrlBottom;
	private RelativeLayout mrlBlessCount;
	
	private ImageView mivHeart;
	private Button mbtnBless;
	private Button mbtnSendFlowers;
	private ImageView mImageView;
	private FlowTag flowTag;
	private boolean addParentView = false;
	private int columnIndex;
	private int rowIndex;
	/**
	 * True while the avatar shows a default bitmap. It starts true so the first reLoadImage call
	 * loads, and refresh ignores bitmaps that arrive while it is set.
	 */
	private boolean isRecyle = true;
	/**
	 * Copied from the FlowTag in initDisplayUserShow; it chooses between the tall user-show avatar
	 * with its loader call and the square system-avatar one.
	 */
	private boolean isUserShow = false;
	private Context mContext;
	/**
	 * Heart animation started by doBelss; mTaskListener reads its frame durations to time the
	 * switch to the final heart image.
	 */
	private AnimationDrawable ad;
	private Birthuserlist birthuser;
	

	public FlowBirthdayView(Context context,Birthuserlist _birthuser, int width) {
		super(context);
		mContext = context;
		birthuser = _birthuser;
		initComponent(width);
		initEvent();
	}

	public boolean isAddParentView() {
		return addParentView;
	}
	public void setAddParentView(boolean addParentView) {
		this.addParentView = addParentView;
	}
	
	/**
	 * Must run before any image load. For a tag without a user show, it fetches the system avatar
	 * id from the contact module and stores it in the tag, which loadImage then passes to
	 * HeadImageLoader.
	 */
	private void initDisplayUserShow() {
		if (flowTag != null) {
			isUserShow = flowTag.isUserShow;
			if (!flowTag.isUserShow) {
				// look up the user's system avatar id
				BaseCommonStruct msg = new BaseCommonStruct();
				msg.lPara = flowTag.uid;
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_SYSAVATAR_ID_10002, msg);
				flowTag.sysAvatarId = msg.iPara;
			}
		}
	}
	
	
	public boolean isUserShow() {
		return isUserShow;
	}
	public void setUserShow(boolean _isUserShow) {
		this.isUserShow = _isUserShow;
	}
	
	private void initComponent(int width) {
		 LayoutInflater.from(mContext)
	      .inflate(R.layout.flowviewbirthday_item, this, true);
	     
		 
		 mrlBlessCount = (RelativeLayout)findViewById(R.id.rl_bless_count);
		 mivHeart = (ImageView)findViewById(R.id.iv_heart);
		 mtvBlessedCount = (TextView)findViewById(R.id.tv_bless_count);
		
		 mtvUserNameText = (TextView)findViewById(R.id.flowview_item_text_name);
		 mImageView = (ImageView) findViewById(R.id.flowview_item_image);
		 mtvDepartNameText = (TextView)findViewById(R.id.flowview_item_text_departname);
		 
	     // Only the avatar uses this view as its click listener, so tapping it opens the profile.
	     mImageView.setOnClickListener(this);
	     setFocusable(false);
	     mImageView.setFocusable(false);
	    
		 mrlBottom = (RelativeLayout)findViewById(R.id.flowview_bottom_layout);
		 mbtnBless = (Button)findViewById(R.id.btn_bless);
		 mbtnSendFlowers = (Button)findViewById(R.id.btn_send_flowers);
	}
	
	private  void initEvent() 
	{
		mbtnBless.setOnClickListener(clickListener);
		mbtnSendFlowers.setOnClickListener(clickListener);
		mtvUserNameText.setOnClickListener(clickListener);
		mtvDepartNameText.setOnClickListener(clickListener);
		mrlBottom.setOnClickListener(clickListener);
	}
	
	
	 public void initValue() 
	 {
		 // Nothing is filled until setFlowTag has supplied a tag, even though the values come from
		 // birthuser.
		 if (flowTag != null)
		 {
			 mtvUserNameText.setText(birthuser.getUsername());
			 // A null or empty department hides the text instead of leaving a blank line.
			 if(birthuser.getDeptname() != null && !birthuser.getDeptname().equals(""))
			 mtvDepartNameText.setText(birthuser.getDeptname());
			 else mtvDepartNameText.setVisibility(View.GONE);
			 mtvBlessedCount.setText(birthuser.getBlesscount()+"");
			 // isblessed 1 shows the static heart and offers flowers; any other value offers the
			 // bless button instead.
			 if(birthuser.getIsblessed() == 1){
				 mbtnBless.setVisibility(View.GONE);
				 mbtnSendFlowers.setVisibility(View.VISIBLE);
				 mivHeart.setVisibility(View.VISIBLE);
				 mivHeart.setBackgroundResource(R.drawable.bless_heart_4);
			 }else{
				 mivHeart.setVisibility(View.GONE);
				 mbtnBless.setVisibility(View.VISIBLE);
				 mbtnSendFlowers.setVisibility(View.GONE);
			 }
		     // A count of 0 hides the whole count area; 1 or more shows it with the number.
		     if(birthuser.getBlesscount()<1){
		    	 mrlBlessCount.setVisibility(View.GONE);
		     }else{
		    	 mrlBlessCount.setVisibility(View.VISIBLE);
		     }
		     // Runs last, so on the viewer's own card it overrides the choices above: both buttons
		     // hide and a greeting text shows.
		     if(birthuser.getUid() == ApplicationVariable.INSTANCE.getOapUid()){
		    	 mbtnBless.setVisibility(View.GONE);
		    	 mbtnSendFlowers.setVisibility(View.GONE);
		    	 TextView tvHappyBirthday = (TextView)findViewById(R.id.tv_happy_birthday);
		    	 tvHappyBirthday.setVisibility(View.VISIBLE);
		     }

		 }
		
	}
	 
	/**
	 * Name, department and bottom bar act as a larger target for whichever action button is
	 * visible. With both hidden, as on the viewer's own card, a tap does nothing.
	 */
	private void clickHotArea(){
		if(mbtnBless.getVisibility() == View.VISIBLE){
			doBelss();
		}else if(mbtnSendFlowers.getVisibility() == View.VISIBLE){
			
			sendFlowers();
		}
	}
	private void sendFlowers(){
		TaskCallOtherModel.sendFlowers(mContext, flowTag.getUid());
	}
	private void broadcastBlessTaskOver(){
		
		// Sent through LocalBroadcastManager, so only receivers registered with it in this process
		// get it. The context string lets a receiver tell which activity the card belongs to.
		Intent intent = new Intent("com.nd.android.u.chat.flowertaskover");
		intent.putExtra("activity_context", mContext.toString());
		intent.putExtra("task_over_type", 0); 
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		
	}
	private void doBelss(){
		
		// The count area is hidden when the count was 0, so it is shown before the first bless is
		// added.
		if(mrlBlessCount.getVisibility()==View.GONE||mrlBlessCount.getVisibility()==View.INVISIBLE)
		{
			mrlBlessCount.setVisibility(View.VISIBLE);
		}
		mbtnBless.setVisibility(View.GONE);
		mbtnSendFlowers.setVisibility(View.VISIBLE);
		mivHeart.setVisibility(View.VISIBLE);
		
		// The count is raised before the server replies: "3" becomes 4. Text that RegexUtils does
		// not accept as numeric leaves num at 0, so parseInt is never reached with it.
		String numStr = mtvBlessedCount.getText().toString();
		int num = 0;
		if(RegexUtils.isNumeric(numStr)){
			 num = Integer.parseInt(numStr)+1;
		}
		mtvBlessedCount.setText(""+num);
		// Setting the anim resource as background lets getBackground return the AnimationDrawable
		// to start; mTaskListener swaps in the static heart later.
		mivHeart.setBackgroundResource(R.anim.bless);
		ad=(AnimationDrawable) mivHeart.getBackground();  
		ad.start();
		
		// Each tap starts a new Task. The bless button is already hidden above, so the same button
		// cannot start a second one.
		task = new Task();
		task.setListener(mTaskListener);
		TaskParams params = new TaskParams();                                         
		task.execute(params);
		
	}
	
	/**
	 * Undoes the increment from doBelss, clamped at 0: "1" becomes 0, and "0" stays 0. Type 1
	 * shows blessing_fail_double and keeps the blessed look. Type 2 shows blessing_fail, restores
	 * the bless button and hides the heart, and also hides the count area when it reaches 0. Any
	 * other type only adjusts the count.
	 */
	public void blessFail(int type){
		
		String numStr = mtvBlessedCount.getText().toString();
		int num = 0;
		if(RegexUtils.isNumeric(numStr)){
			 num = Integer.parseInt(numStr)-1;
		}
		if(num<0){
			num=0;
		}
		mtvBlessedCount.setText(""+num);
		
	    if(type==1){
			ToastUtils.display(mContext,R.string.blessing_fail_double);
			mbtnBless.setVisibility(View.GONE);
			mbtnSendFlowers.setVisibility(View.VISIBLE);
			mivHeart.setVisibility(View.VISIBLE);
	        
		}else if(type==2){
			ToastUtils.display(mContext,R.string.blessing_fail);
			mbtnBless.setVisibility(View.VISIBLE);
			mbtnSendFlowers.setVisibility(View.GONE);
		    if(num<1){
		    	mrlBlessCount.setVisibility(View.GONE);
			  }
		    mivHeart.setVisibility(View.GONE);
		    mbtnBless.setClickable(true);
			
		}
		
	}
	

	/**
	 * Puts the card in the blessed state with the given count text as is, without parsing it.
	 */
	public void refreshCount(String count){
		mivHeart.setBackgroundResource(R.drawable.bless_heart_4);
	    mivHeart.setVisibility(View.VISIBLE);
		mtvBlessedCount.setText(count);
		mrlBlessCount.setVisibility(View.VISIBLE);
		mbtnBless.setVisibility(View.GONE);
		mbtnSendFlowers.setVisibility(View.VISIBLE);
	}
	 
	    @Override
	    public boolean onLongClick(View v) {
	        // Forwards to the tag's listener when one is set. It always returns true, so the long
	        // press is consumed even with no listener.
	        if (flowTag != null && flowTag.getClickListener() != null) {
	            flowTag.getClickListener().onLongClick();
	        }
            return true;
	    }
   
	    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener(){
	    	 @Override
	    	 public void onClick(View v) {
	    		 int viewId = v.getId();
	    			// Dispatches by view id: the two buttons act directly, and the three text
	    			// areas go through clickHotArea.
	    			if (viewId == R.id.btn_bless)
	    			{
	    				doBelss();		
	    			}
	    			else if(viewId==R.id.btn_send_flowers)
	    			{
	    				sendFlowers();
	    			}
	    			else if (viewId == R.id.flowview_item_text_name
	    					|| viewId == R.id.flowview_item_text_departname
	    					|| viewId == R.id.flowview_bottom_layout)
	    			{
	    				clickHotArea();
	    			}
	    		}
	    };
	    
	    private Task task;
	    private TaskListener mTaskListener = new TaskAdapter(){
	    	@Override
			public void onPostExecute(GenericTask _task, TaskResult _result) 
			{
	    		// A non-OK result, a missing JSON body, or a code other than 200 or 201 each end
	    		// in blessFail(2).
	    		if(_result==TaskResult.OK)
	    		{
	    			JSONObject retJson = null;
	    			if(_task.paraData instanceof JSONObject)
	    			{
	    				retJson = (JSONObject)_task.paraData;
	    			}
	    			
	    			if(retJson!=null)
	    			{
	    				int ret =  JSONObjecthelper.getInt(retJson,"code");
	    				// On code 200 the early count and look are kept; an exp greater than 0
	    				// also triggers the task-over broadcast once the animation ends.
	    				if(ret==200)
	    		 		{
	    					final int exp = JSONObjecthelper.getInt(retJson,"exp");
		    		 		if(ad!=null){
		    		 			// Waits for the animation's total length before showing the static
		    		 			// heart; for example, four frames of 100 ms give a 400 ms delay.
		    		 			int duration = 0;
		    		 			for (int i = 0; i < ad.getNumberOfFrames(); i++) {
		        		 		    duration += ad.getDuration(i);
		        		 		}
		        		 		// show the final heart once the animation has played through
		        		 		Handler handler = new Handler();
		        		 		// The no-argument Handler uses the looper of the thread running
		        		 		// onPostExecute, so the runnable runs on that same thread.
		        		 		handler.postDelayed(new Runnable() {
		        		 	        @Override
		        		 	        public void run() {
		        		 	        	mivHeart.setBackgroundResource(R.drawable.bless_heart_4);
		        		 	        	if(exp>0){
		        		 	        		broadcastBlessTaskOver();
		        		 	        	}
		        		 	        }
		        		 		},duration);
		    		 			
		    		 		}
		    		 	  
	    		 		}else if(ret==201){
	    		 			
	    		 			// Code 201 keeps the blessed look but still takes one off the count.
	    		 			blessFail(1);
	    		 		}else{
	    		 			
	    		 			blessFail(2);
	    		 		}
	    			}else{
	    				
		    			blessFail(2);
	    		 		}
	    			}else{
	    				
	    			blessFail(2);
	    			}
			}
	    };
	    
	    /**
	     * Runs the bless request off the UI thread. A null reply, including one after an
	     * HttpException, becomes FAILED; otherwise the JSON goes to the listener through paraData.
	     */
	    private class Task extends GenericTask
	    {
	    	private JSONObject retJson = null;
			@Override
			protected TaskResult _doInBackground(TaskParams... params) 
			{
				TaskResult result = null;
				OapBirthdayCom oc = new OapBirthdayCom();
				try {
					retJson=oc.postBlessGetJson(birthuser.getUid());
				} catch (HttpException e) {
					e.printStackTrace();
				}
				if(retJson!=null){
					this.paraData = retJson;
					result = TaskResult.OK;			
				}else{
					result = TaskResult.FAILED;
				}
				return result;
			}
	    }
	    
	  @Override
	    public void onClick(View v) {
			// Needs flowTag to be set, since its uid selects the profile to open.
			TaskCallOtherModel.toTweetProfileActivity(mContext,flowTag.getUid());
	    }
	  
	  /**
	   * Loads without checking isRecyle, then clears it. The user-show path asks for style 6 with
	   * no avatar id. The other path passes the looked-up system avatar id and also refills the
	   * texts.
	   */
	  public void loadImage() {

	        if (flowTag != null) {
	            if (isUserShow) {
	                HeadImageLoader.displayImage(flowTag.getUid(), -1, (byte) 6, mImageView);
	            } else {
	                HeadImageLoader.displayImage(flowTag.getUid(), flowTag.sysAvatarId, mImageView);
	                initValue();
	            }
	            isRecyle = false;
	        }
	    }
    /**
     * Same as loadImage but only after recycle, so repeated calls while the image is shown do
     * nothing.
     */
    public void reLoadImage() {
        if (flowTag != null && isRecyle) {
            if (isUserShow) {
                HeadImageLoader.displayImage(flowTag.getUid(), -1, (byte) 6, mImageView);
            } else {
                HeadImageLoader.displayImage(flowTag.getUid(), flowTag.sysAvatarId, mImageView);
                initValue();
            }
            isRecyle = false;
        }
    }
    
    /**
     * Puts back the default bitmap that matches the avatar style and clears the tag. Setting
     * isRecyle first makes refresh drop any bitmap that arrives afterward, until the next load.
     */
    public void recycle() {
        if (!isRecyle) {
            isRecyle = true;
            if (isUserShow) {
                mImageView.setImageBitmap(HeadImageCache.mDefaultUserShowBitmap);
                mImageView.setTag(null);
            } else {
                mImageView.setImageBitmap(HeadImageCache.mDefaultBitmap);
                mImageView.setTag(null);
            }
        }
    }
    
	public FlowTag getFlowTag() {
		return flowTag;
	}
	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
		if (this.flowTag != null) {
			this.initDisplayUserShow();
			// Width is the item width less 10. User-show avatars are 1.5 times as tall and others
			// are square, so an item width of 110 gives 100 by 150 or 100 by 100. Entrance tags
			// only get the top margin.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
			if (lp != null) {
				if (flowTag.getIsEntrance()) {
					lp.topMargin = 5;
				} else {
					if (isUserShow) {
						mImageView.getLayoutParams().width = flowTag.getItemWidth() - 10;
						mImageView.getLayoutParams().height = mImageView.getLayoutParams().width * 15 / 10;
						lp.topMargin = 5;
					} else {
						mImageView.getLayoutParams().width = flowTag.getItemWidth() - 10;
						mImageView.getLayoutParams().height = mImageView.getLayoutParams().width;
						lp.topMargin = 5;
					}
				}
				mImageView.setLayoutParams(lp);
			}
			// initValue runs here after the tag is stored, since it does nothing without one.
			initValue();
		}		
	}
	
	public int getColumnIndex() {
		return columnIndex;
	}
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	@Override
	public void refresh(String sUrl, Bitmap bm) {
        // Image cache callback. It is ignored while the card is recycled, so a late download
        // cannot overwrite the default image.
        if (bm != null && !isRecyle) {
            mImageView.setImageBitmap(bm);
        }
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		 // Every case just breaks and false is returned, so this layout itself never consumes a
		 // touch.
		 switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
        	break;
        }
        case MotionEvent.ACTION_UP:
          {
        	  break;
          }
          case MotionEvent.ACTION_MOVE:
          {
        	  break;
          }
          case MotionEvent.ACTION_CANCEL:
          {
        	  break;
          }                
      } 
       return false;
    }

	public Birthuserlist getBirthuser() {
		return birthuser;
	}
	public void setBirthuser(Birthuserlist birthuser) {
		// Replacing the user does not refresh the texts; initValue must be called for that.
		this.birthuser = birthuser;
	}
	
	
	}
