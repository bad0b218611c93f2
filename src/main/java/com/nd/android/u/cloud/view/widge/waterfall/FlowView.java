/*
 * A single waterfall cell that shows either a user's avatar with name, signature and department,
 * or a recognition-entrance grid, chosen by the bound FlowTag. setFlowTag drives the binding: it
 * copies the tag's user-show flag, sizes the image or grid from the tag's item width, then calls
 * initValue to fill the text views. Image loading is separate: loadImage and reLoadImage fetch the
 * picture through HeadImageLoader and clear isRecyle, recycle sets it again and blanks the image,
 * and refresh only applies a callback bitmap while the cell is not recycled. Clicks are passed on
 * to the tag's FlowViewOnClickListener.
 */
package com.nd.android.u.cloud.view.widge.waterfall;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.ui.adapter.HREntranceAdapter;
import com.nd.android.u.image.ProfileUserShowImageCacheCallback;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @category 自定义的布局项View，里面包括布局项的个个子布局（头像，描述文字）
 * @description 实现FlowViewOnClickListener监听该列表的点击事件
 */
public class FlowView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, ProfileUserShowImageCacheCallback {

	private static final String      TAG                  = "FlowView";
	private Context                  mContext;
	private TextView                 mUserNameText;
	private TextView                 mSignText;
	private ImageView                mImageView;
	private int                      columnIndex;
	private int                      rowIndex;
	private TextView                 mDepartNameText;
	private ImageView                mMaskImageView;
	
	//识人
	private RelativeLayout           mlayoutHREntrance, mlayoutImage;
	private GridView                 mgridviewHREntrance;
	private ImageView                mivHREntrance;
	private HREntranceAdapter        mHRAdapter;
	private ArrayList<FlowTag>       mlistHRTestScope;
	private boolean                  addParentView = false;
	/**
	 * Starts true so the first reLoadImage call loads; any load sets it false and recycle sets it
	 * true again.
	 */
	private boolean                  isRecyle = true;
	private boolean                  isUserShow = false;
	
	/**
	 * Does nothing while no tag or no listener is bound, so it can be attached before a tag is
	 * set.
	 */
	private  View.OnClickListener    hrClicklistener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	if(flowTag != null && flowTag.getClickListener() != null) {
        		flowTag.getClickListener().onHRClick();
        	}    
        }
    };	
	
    /**
     * screenWidth only sets the signature text width, as screenWidth minus 10 pixels.
     */
    public FlowView(Context context, int screenWidth) {
        super(context);
        mContext = context;
        init(screenWidth);
    }
    
    public boolean isAddParentView() {
    	return addParentView;
    }
    public void setAddParentView(boolean addParent) {
    	addParentView = addParent;
    }
    
	/**
	 * Null until setFlowTag is called; the methods that read it check for null first.
	 */
	private FlowTag flowTag;
	
	/**
	 * Leaves isUserShow unchanged when no tag is bound, so a value set through setUserShow
	 * survives.
	 */
	private void initDisplayUserShow() {
		if (flowTag != null) {
			isUserShow = flowTag.isUserShow;
		}
	}
	
	public boolean isUserShow() {
		return isUserShow;
	}
	
	public void setUserShow(boolean userShow) {
		isUserShow = userShow;
	}
	
	/**
	 * Must be set before the first entrance bind: initEntranceValue hands this list to the adapter
	 * only once, when it creates the adapter.
	 */
	public void setListTestScope(ArrayList<FlowTag> val) {
		mlistHRTestScope = val;
	}
	
    private void init(int screenWidth) {
    	LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        inflater.inflate(R.layout.flowview_item, this, true);
        mUserNameText = (TextView) findViewById(R.id.flowview_item_text_name);
        mSignText = (TextView) findViewById(R.id.flowview_item_text_sign);
        mImageView = (ImageView) findViewById(R.id.flowview_item_image);
        mlayoutImage = (RelativeLayout) findViewById(R.id.layout_image);
        
        mDepartNameText = (TextView) findViewById(R.id.flowview_item_text_departname);
        mMaskImageView = (ImageView) findViewById(R.id.flowview_item_iamge_mask);
        
        mlayoutHREntrance = (RelativeLayout) findViewById(R.id.layout_recognize_entrance);
        mgridviewHREntrance = (GridView) findViewById(R.id.grid_recognize_entrance);
        mivHREntrance = (ImageView) findViewById(R.id.iv_recognize_entrance);
        
        mSignText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-10, LayoutParams.WRAP_CONTENT));
        
        // Taps on the avatar image reach onClick, which reports the tag's uid.
        mImageView.setOnClickListener(this);
   
        setFocusable(false);
        mImageView.setFocusable(false);
        mgridviewHREntrance.setFocusable(false);
    }
    
    /**
     * When the tag's uid matches the logged-in user, name and signature come from the current user
     * object and the mask image is hidden; otherwise they come from the tag's own text fields. In
     * both cases the signature is hidden for HR-home lists or when empty, and for the current user
     * also when it trims to the text "null".
     */
    public void initValue() {
        if (flowTag != null) {
            if (flowTag.getIsEntrance()) {
                initEntranceValue();
            } else {
                if (ApplicationVariable.INSTANCE.getCurrentUser() != null && (flowTag.getUid()==ApplicationVariable.INSTANCE.getCurrentUser().getUid())) {
                    String userName = ApplicationVariable.INSTANCE.getCurrentUser().getUsername();
                    if (userName != null && !"".equals(userName)) {
                        mUserNameText.setVisibility(View.VISIBLE);
                        mUserNameText.setText(TextHelper.getFliteStr(userName));
                    } else {
                        mUserNameText.setVisibility(View.GONE);
                    }
                    //获取签名
                    String signature = ApplicationVariable.INSTANCE.getCurrentUser().getSignature();
                    if (flowTag.getIsHRHome() || signature == null || "".equals(signature) || "null".equals(signature.trim())) {
                        mSignText.setVisibility(View.GONE);
                    }
                    else {
                        mSignText.setText(TextHelper.getFliteStr(signature));
                    }
                    mMaskImageView.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(flowTag.mUserNameText)) {
                        mUserNameText.setVisibility(View.VISIBLE);
                        mUserNameText.setText(flowTag.mUserNameText);
                    }
                    else {
                        mUserNameText.setVisibility(View.GONE);
                    }
                    if (flowTag.getIsHRHome() || TextUtils.isEmpty(flowTag.mSignText)) {
                        mSignText.setVisibility(View.GONE);
                    } else {
                        mSignText.setText(flowTag.mSignText);
                    }
                }

                // The department line is filled in both the own-user and other-user cases.
                mDepartNameText.setText(TextHelper.getFliteStr(flowTag.getDepartName()));
            }
        }
    }

    /**
     * Entrance cells hide the avatar block and show the grid with a fixed caption from resources
     * instead of a user name.
     */
    private void initEntranceValue() {
    	mlayoutImage.setVisibility(View.GONE);
    	mlayoutHREntrance.setVisibility(View.VISIBLE);
    
    	// The adapter is created, filled and wired to the entrance image only on the first
    	// entrance bind of this view; later binds reuse it as is.
    	if (mHRAdapter == null) {
    		mHRAdapter = new HREntranceAdapter(mContext, 6);
    		mgridviewHREntrance.setAdapter(mHRAdapter);
    		mHRAdapter.setList(mlistHRTestScope);
    		mHRAdapter.notifyDataSetChanged();
    		mivHREntrance.setOnClickListener(hrClicklistener);
    	}
    	
    	mUserNameText.setVisibility(View.VISIBLE);
    	mUserNameText.setText(mContext.getString(R.string.know_from_picture));
    	mSignText.setVisibility(View.GONE);
    	mDepartNameText.setText(TextHelper.getFliteStr(flowTag.getDepartName()));	
    }

	@Override
	public boolean onLongClick(View v) {
		if(flowTag != null && flowTag.getClickListener() != null) {
			flowTag.getClickListener().onLongClick();
		}
		// Returning true consumes the long press so no click follows it.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(flowTag != null && flowTag.getClickListener() != null) {
			flowTag.getClickListener().onClick(flowTag.getUid());
		}	
	}
	
	/**
	 * User-show cells ask for the picture with avatar id -1 and type byte 5 in HR-home lists or 6
	 * otherwise; other cells pass the tag's sysAvatarId. Nothing happens when no tag is bound.
	 */
	public void loadImage() {
		if (flowTag != null) {
			if (isUserShow) {
				if (flowTag.getIsHRHome()) { //是否是人识人大图列表
					HeadImageLoader.displayImage(flowTag.getUid(), -1, (byte) 5, mImageView);
				} else {
					HeadImageLoader.displayImage(flowTag.getUid(), -1, (byte) 6, mImageView);
				}					
			} else {
				HeadImageLoader.displayImage(flowTag.getUid(), flowTag.sysAvatarId, mImageView);
			}
			isRecyle = false;
		}
	}
	
	/**
	 * Same request as loadImage, but only when the cell was recycled, so repeated calls on a cell
	 * that still holds its image do not reload it.
	 */
	public void reLoadImage() {
		if (flowTag != null && isRecyle) {
			if (isUserShow) {
				if (flowTag.getIsHRHome()) { //是否是人识人大图列表
					HeadImageLoader.displayImage(flowTag.getUid(), -1, (byte) 5, mImageView);
				} else {
					HeadImageLoader.displayImage(flowTag.getUid(), -1, (byte) 6, mImageView);
				}					
			} else {
				HeadImageLoader.displayImage(flowTag.getUid(), flowTag.sysAvatarId, mImageView);
			}
			isRecyle = false;
		}
	}

	public void recycle() {
		if (!isRecyle) {
			isRecyle = true;
			// Asking the image loader to show a null URI clears the ImageView, releasing the shown
			// picture.
			ImageLoader.getInstance().displayImage(null, mImageView);
		}		
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
		if (this.flowTag != null) {
			initDisplayUserShow();
			// The image's layout params are cast to RelativeLayout params; if they are null no
			// sizing happens, but initValue still runs.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
			if (lp != null) {
				if (flowTag.getIsEntrance()) {
					mlayoutImage.setVisibility(View.GONE);
					
					mgridviewHREntrance.setVisibility(View.VISIBLE);				
					mgridviewHREntrance.getLayoutParams().width = flowTag.getItemWidth() - 10;
					// The integer division runs before the multiply. Example: item width 200 and
					// dip2px giving 18 and 12 yields width 190 and height (200-18)/2*3+12 =
					// 91*3+12 = 285.
					mgridviewHREntrance.getLayoutParams().height = (flowTag.getItemWidth() - DisplayUtil.dip2px(mContext, 9.0F)) /2 * 3 + DisplayUtil.dip2px(mContext, 6.0F);
					lp.topMargin = 5;
				} else {
					if (isUserShow) {
						// Example for item width 200: user-show image is 190 wide and 190*15/10 =
						// 285 tall; the other branch gives a 190 by 190 square.
						mImageView.getLayoutParams().width = flowTag.getItemWidth() - 10;
						mImageView.getLayoutParams().height = mImageView.getLayoutParams().width * 15 / 10;
						lp.topMargin = 5;
					} else {
						mImageView.getLayoutParams().width = flowTag.getItemWidth() - 10;
						mImageView.getLayoutParams().height = mImageView.getLayoutParams().width;
						lp.topMargin = 5;
					}
				}
				// Applying the params again makes the new width, height and margin take effect on
				// the next layout.
				mImageView.setLayoutParams(lp);
			}
			initValue();
		}
	}
	
	/**
	 * 获取列数
	 * @return int
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * 设置列数
	 * @param int
	 */
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	
	/**
	 * 获取行数
	 * @return int
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * 设置行数
	 * @param int
	 */
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	/**
	 * Null bitmaps and bitmaps that arrive after recycle are dropped, so a recycled cell does not
	 * show a late image; the key is not checked.
	 */
	@Override
	public void refresh(String key, Bitmap bitmap) {
		if (bitmap != null) {
			if (!isRecyle) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns false, so this view never consumes touches and they go on to the
		// enclosing views.
		boolean result = false;
        switch(event.getAction()){
        default:
            break;
        }
        return result;
    }

	/**
	 * 获取视图对象名字的文字描述，依次为列号、行号、用户名和uid
	 * @return 视图的描述 
	 */
	public String getUserName() {
		if(flowTag == null) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		// Example: column 2, row 5, name Ann, uid 42 gives "2,5" plus the user-name label plus
		// "Ann,42".
		strBuf.append(columnIndex+","+rowIndex+getResources().getString(R.string.user_name)+flowTag.mUserNameText+","+flowTag.getUid());
		return strBuf.toString();
	}
}
