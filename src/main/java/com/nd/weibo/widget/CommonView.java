/*
 * Builds a titled profile card whose body depends on an integer view type: a grid of avatars,
 * album thumbnails or tag labels, or a placeholder image when there is nothing to show. On
 * construction it inflates the layout, sets the title and starts a background task that pulls the
 * list for its type from the ProfileDataCall. When that task finishes, afterUpdateData chooses a
 * placeholder, a one-cell grid or a capped multi-cell grid, and hands a fresh ViewAdapter to the
 * GridView. The public update methods let callers push lists in directly, and those lists take the
 * same display path. A tap on the foreground image goes to the ProfileItemClickListener method for
 * most types, and onDestory cancels a running load and recycles the placeholder bitmap.
 */
package com.nd.weibo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.UserInfo;
import com.nd.weibo.util.ImageUtil;

import java.util.ArrayList;

/**
 * 我上场的粉丝 我关注的粉丝  黑名单 与个人标签 转账 照片 （头像）
 *
 */
public class CommonView extends LinearLayout {
	
	/**
	 * These values are passed in as the constructor's type.
	 */
	public class ViewType
	{
		/**
		 * VISTORS and XYMONEY have no click callback and no title case in this class.
		 */
		public static final int VISTORS = 0;
		public static final int PERSONALINFO = 1;
		public static final int PHOTO = 2;
		public static final int PERSONALITYTAG = 3;
		public static final int BLACKLIST = 4;
		public static final int FLOWERMANAGE = 5;
		public static final int XYMONEY = 6;
		public static final int FOLLOWER = 8;
		public static final int FOLLOWING = 9;
		public static final int HIDDENLOVEMANAGE = 10;
		public static final int LOTHISTORY   = 11 ;
		public static final int BACKPACK = 12;
	}
	/**
	 * doClick calls exactly one of these methods, chosen by mType, and only when the listener is
	 * non-null.
	 */
	public interface ProfileItemClickListener
	{
		public void doPersonalInfo();
		public void doPhoto();
		public void doPersonalityTag();
		public void doBlackList();
		public void doSendFlowerManage();
		public void doFollower();
		public void doFollowing();
		public void doHiddenLoveManage();
		public void doLotHistory();
		public void doBackpack();
	}
	/**
	 * getDataAndProcessBitmap calls these from the AsyncTask's background thread. getPersonalInfo
	 * returns a uid, which is wrapped into a one-element avatar list.
	 */
	public interface ProfileDataCall
	{
		public long getPersonalInfo();
		public ArrayList<Image> getPhoto();
		public ArrayList<String> getPersonalityTag();
		public ArrayList<UserInfo> getBlackList();
		public ArrayList<UserInfo> getFollower();
		public ArrayList<UserInfo> getFollowing();
	}
	
	private ProfileItemClickListener mClickListener;
	//粉丝 黑名单
	private ArrayList<UserInfo> mFids;
	//照片
	private ArrayList<Image> mAlbumList;	
	//个人标签
	private ArrayList<String> mTags;	
	
	/**
	 * A new adapter is created each time values are shown, in toShowValueView, so this stays null
	 * until the first non-empty result.
	 */
	private ViewAdapter mAdapter;
	/**
	 * getImageOrTagData starts a new task only when this is null or not RUNNING, so at most one
	 * load runs at a time.
	 */
	private InitData getImageOrTagTask; //获取粉丝或照片
	
	private Context mContext;
	private TextView tvTitle;
	private TextView tvDefault;
	private ImageView ivDefault;
	private View pbLoad;
	private GridView gridContent;
	private ProfileDataCall mDataCall;
	
	/**
	 * Fixed at construction; every switch in this class branches on it.
	 */
	private int mType =0;
	
	public static final int SINGLE = 1;
	/**
	 * ROW serves as the column count for tags and photos, and also as the number of rows that
	 * split GridHeight in setMultiGrid.
	 */
	public static final int ROW = 2;
	public static final int COLUMN_ALBUM = 2;
	public static final int COLUMN_AVATAR = 3;
	/**
	 * The caps fill at most two rows: 6 avatars at COLUMN_AVATAR=3 per row, and 4 photos or tags
	 * at ROW=2 per row.
	 */
	public static final int MAX_AVATAR =  6;
	public static final int MAX_ALBUM =  4;	
	public static final int MAX_TAG =  4;	
	/**
	 * Card body height in dp, converted to pixels once in initView. At density 2.0 this gives
	 * GridHeight 120 px.
	 */
	public static final int HEIGHT_DP = 60;
		
	/**
	 * Shared layout params for grid cells. setItemHeight replaces them for a new cell height, and
	 * getView applies them only to newly created cells.
	 */
	private AbsListView.LayoutParams params;
	/**
	 * Placeholder image, loaded lazily in initBlankImage and kept until onDestory recycles it.
	 */
	private Bitmap contentBitmap = null;
	private int GridHeight =0;		
	
	/**
	 * All fields are assigned before initView, because initView starts the load that reads mType
	 * and mDataCall.
	 */
	public CommonView(Context context,int type,ProfileDataCall call,ProfileItemClickListener listener) {		
		super(context);
		mContext =context;
		mDataCall =call;
		mClickListener =listener;
		mType = type;
		initView();
	}
	
	
	
	private void initView()
	{
		LayoutInflater.from(mContext).inflate(R.layout.view, this);	
		
		this.setOrientation(LinearLayout.VERTICAL);
		ivDefault = (ImageView) this.findViewById(R.id.ivDefault);
		tvDefault = (TextView) this.findViewById(R.id.tvDefault);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		pbLoad = this.findViewById(R.id.pbLoad);
		this.findViewById(R.id.ivForeGround).setOnClickListener(click);
		gridContent =(GridView) this.findViewById(R.id.gridContent);
		
		// The float product is truncated to an int, so density 1.5 gives 90 px.
		GridHeight = (int) (HEIGHT_DP*getResources().getDisplayMetrics().density);		
		params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,GridHeight);
		initTitle();
		// The result of this first load arrives later on the UI thread, through
		// InitData.onPostExecute.
		getImageOrTagData();		
	}

	private OnClickListener click =new OnClickListener()
	{
		public void onClick(View v) { 
			doClick();			
		}		
	};	
	
	/**
	 * A type with no case here, such as VISTORS or XYMONEY, ignores the tap.
	 */
	public void doClick()
	{
		switch(mType)
		{
		case ViewType.PERSONALINFO:
			if(mClickListener != null)
			{
				mClickListener.doPersonalInfo();
			}
			break;
		case ViewType.PHOTO:
			if(mClickListener != null)
			{
				mClickListener.doPhoto();
			}
			break;
		case ViewType.PERSONALITYTAG:
			if(mClickListener != null)
			{
				mClickListener.doPersonalityTag();
			}
				

			break;
		case ViewType.BLACKLIST:
			if(mClickListener != null)
			{
				mClickListener.doBlackList();
			}
				
			break;
		case ViewType.FLOWERMANAGE:
			if(mClickListener != null)
			{
				mClickListener.doSendFlowerManage();
			}
			break;
		case ViewType.FOLLOWER:
			if(mClickListener != null)
			{
				mClickListener.doFollower();
			}
			break;
		case ViewType.FOLLOWING:
			if(mClickListener != null)
			{
				mClickListener.doFollowing();
			}
			break;
		case ViewType.HIDDENLOVEMANAGE:
			if(mClickListener != null)
			{
				mClickListener.doHiddenLoveManage();
			}
			break;
		case ViewType.LOTHISTORY: 
			if(mClickListener != null)
			{
				mClickListener.doLotHistory();
			}
			break;
		case ViewType.BACKPACK: 
			if(mClickListener != null)
			{
				mClickListener.doBackpack();
			}
			break;
		}
	}	
	
	public void setXYMoney(float xy) {
		// Concatenation gives the float's string form, so 12.5f shows as 12.5. For XYMONEY,
		// initBlankImage makes this text visible.
		tvDefault.setText(xy+"");
	}	
	
	/**
	 * Hides and detaches the grid and zeroes the old adapter's count so it reports no cells. It
	 * then shows the empty-state drawable for the type.
	 */
	private void initBlankImage()
	{
		gridContent.setVisibility(View.INVISIBLE);
		gridContent.setAdapter(null);
		if(mAdapter !=null)
		{
			mAdapter.setCountNum(0);
		}
		
		switch(mType)
		{
		case ViewType.PHOTO:
			// The bitmap is loaded only when it is missing or recycled. mType never changes, so
			// the same drawable is reused for the life of the view.
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.no_photo);
			}
			break;
		case ViewType.PERSONALITYTAG:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.no_tag);
			}
			break;
		case ViewType.BLACKLIST:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.black_list);
			}
			break;
		case ViewType.PERSONALINFO:
		case ViewType.VISTORS:	
		case ViewType.FOLLOWER:
		case ViewType.FOLLOWING:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.no_header);
			}
			break;
		case ViewType.FLOWERMANAGE:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.flower);
			}
			break;
		case ViewType.XYMONEY:
			// XYMONEY shows text instead of an image, so it returns before ivDefault is touched.
			tvDefault.setVisibility(View.VISIBLE);
			return;
		case ViewType.HIDDENLOVEMANAGE:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.hidden_love_bg);
			}
			break;
		case ViewType.LOTHISTORY:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.lot_history_bg);
			}
			break;
		case ViewType.BACKPACK:
			if(contentBitmap ==null || contentBitmap.isRecycled())
			{
				contentBitmap = ImageUtil.getZoomBitmap(mContext,R.drawable.bg_tag_backpack);
			}
			break;
		}
		ivDefault.setVisibility(View.VISIBLE);
		ivDefault.setBackgroundDrawable(new BitmapDrawable(contentBitmap));	
	}


	/**
	 * A type without a case keeps tvTitle's existing text.
	 */
	private void initTitle() {
		switch(mType)
		{
		case ViewType.PERSONALINFO:
			tvTitle.setText(R.string.person_info);
			break;
		case ViewType.PHOTO:
			tvTitle.setText(R.string.photo);
			break;
		case ViewType.PERSONALITYTAG:
			tvTitle.setText(R.string.personality_tag);

			break;
		case ViewType.BLACKLIST:
			tvTitle.setText(R.string.black_list);
				
			break;
		case ViewType.FLOWERMANAGE:
			tvTitle.setText(R.string.sendflower);
			break;
		case ViewType.FOLLOWER:
			tvTitle.setText(R.string.follower);
			break;
		case ViewType.FOLLOWING:
			tvTitle.setText(R.string.following);
			break;
		case ViewType.HIDDENLOVEMANAGE:
			tvTitle.setText(R.string.hidden_love_tab);
			break;
		case ViewType.LOTHISTORY:
			tvTitle.setText(R.string.lot_history);
			break;
		case ViewType.BACKPACK:
			tvTitle.setText(R.string.backpack);
			break;
		}		
		
	}	
	
	/**
	 * The count is appended straight after the label string. Any type other than FOLLOWER or
	 * FOLLOWING is left unchanged.
	 */
	public void updateNum(int num)
	{
		if(mType == ViewType.FOLLOWER)
		{
			tvTitle.setText((getResources().getString(R.string.follower)) +num);
		}
		else if(mType == ViewType.FOLLOWING)
		{
			tvTitle.setText((getResources().getString(R.string.following)) +num);
		}
	}	
			
	public void updateView()
	{
		if(mType != ViewType.FLOWERMANAGE || mType != ViewType.HIDDENLOVEMANAGE)
		{
			// Shows the progress indicator while the reload runs; afterUpdateData hides it again
			// when the data arrives.
			pbLoad.setVisibility(View.VISIBLE);
			gridContent.setVisibility(View.GONE);
			ivDefault.setVisibility(View.GONE);
			getImageOrTagData();
		}
	}	
		
	private void getImageOrTagData()
	{
		// A call made while a task is RUNNING starts nothing, and the load already in flight
		// supplies the data.
		if(getImageOrTagTask == null || getImageOrTagTask.getStatus() != AsyncTask.Status.RUNNING )
		{
			getImageOrTagTask = new InitData();
			getImageOrTagTask.execute();
		}	
	}
	
	/**
	 * An empty or null list gives the placeholder. One photo or avatar gives a single full-height
	 * cell, and more give a capped grid. Every type other than PHOTO and PERSONALITYTAG reads
	 * mFids.
	 */
	public void afterUpdateData() {
		if(pbLoad.getVisibility() == View.VISIBLE)
		{
			pbLoad.setVisibility(View.GONE);
		}
		
		if(mType ==ViewType.PERSONALITYTAG)
		{
			if(mTags == null || mTags.size() ==0)
			{
				initBlankImage();				
			}
			else
			{	
				toShowValueView();
				// Tags always use the multi-cell layout, even for one tag. For example, 7 tags
				// show 4 cells in 2 columns, each GridHeight/2 tall.
				setMultiGrid(mTags.size(),MAX_TAG,ROW);				
				notifyDataSetChanged();			
			
			}
		}
		else if(mType ==ViewType.PHOTO)
		{
			if(mAlbumList == null || mAlbumList.size() ==0)
			{
				initBlankImage();		
			}
			else
			{
				toShowValueView();
				if(mAlbumList.size() ==1)
				{
					setSingleGrid();					
				}
				else
				{
					setMultiGrid(mAlbumList.size(),MAX_ALBUM,ROW);						
				}		
				notifyDataSetChanged();	
				
			}	
		}
		else
		{
			if(mFids == null || mFids.size() ==0)
			{
				initBlankImage();	
			}
			else
			{
				toShowValueView();
				if(mFids.size() ==1)
				{
					setSingleGrid();				
				}
				else
				{
					// For example, 8 avatars show 6 cells, 3 per row, in two rows of GridHeight/2.
					setMultiGrid(mFids.size(),MAX_AVATAR,COLUMN_AVATAR);								
				}
				notifyDataSetChanged();			
			
			
			}	
				
		}
	}
	
	/**
	 * Must run before setSingleGrid or setMultiGrid, which set count and height on the adapter
	 * created here.
	 */
	private void toShowValueView()
	{
		ivDefault.setVisibility(View.GONE);
		gridContent.setVisibility(View.VISIBLE);
		mAdapter = new ViewAdapter();	
	}
	private void setSingleGrid()
	{
		mAdapter.setCountNum(1);
		gridContent.setNumColumns(1);
		mAdapter.setItemHeight(GridHeight);	
	}
	/**
	 * The cell count is min(size, max_size), and the cell height is half of GridHeight because the
	 * caps fill two rows. With GridHeight 90, each cell is 45 px tall.
	 */
	private void setMultiGrid(int size,int max_size,int columnNum)
	{
		if(size > max_size)
		{
			mAdapter.setCountNum(max_size);
		}
		else
		{
			mAdapter.setCountNum(size);
		}	
		gridContent.setNumColumns(columnNum);
		mAdapter.setItemHeight(GridHeight/ROW);
	}
	private void notifyDataSetChanged()
	{
		mAdapter.notifyDataSetChanged();
		// Setting the adapter binds the instance just created by toShowValueView to the grid.
		gridContent.setAdapter(mAdapter);		
	}
	//照片
	public void updataImage(ArrayList<Image> imags) {
		// Redraws at once on the calling thread, with no background load.
		mAlbumList =imags;
		afterUpdateData();
	}
	public void updateHeaderData(ArrayList<UserInfo> fids) {
		mFids = fids;			
		afterUpdateData();
	}
	public void updateTag(ArrayList<String> tags) {
		mTags = tags;	
		afterUpdateData();
	}
	/**
	 * Clears the existing list objects in place, so any other holder of the same list sees it
	 * emptied.
	 */
	public void clearData() {
		if(mFids != null)
		{
			mFids.clear();
		}
		if(mAlbumList != null)
		{
			mAlbumList.clear();
		}
		if(mTags != null)
		{
			mTags.clear();
		}
	}	
	
	/**
	 * Runs on the background thread. It empties the old data, then fetches the list for mType.
	 * With a null mDataCall, or a type with no case, the cleared lists stay empty and the
	 * placeholder is shown.
	 */
	private void getDataAndProcessBitmap() {
		clearData();
		switch(mType)
		{
		case ViewType.PERSONALINFO:
			if(mDataCall != null)
			{
				// The personal-info card shows a single avatar, built from the returned uid and
				// its system avatar id.
				mFids = new ArrayList<UserInfo>();
				UserInfo userInfo = new UserInfo();
				userInfo.uid = mDataCall.getPersonalInfo();
				userInfo.sysAvatarID = WeiboCallOtherModel.getUserSysAvatarId(userInfo.uid);
				mFids.add(userInfo);
			}
			break;
		case ViewType.PHOTO:
			if(mDataCall != null)
			{
				mAlbumList = mDataCall.getPhoto();			
			}
			break;
		case ViewType.PERSONALITYTAG:
			if(mDataCall != null)
			{
				mTags = mDataCall.getPersonalityTag();			
			}
			break;
		case ViewType.BLACKLIST:
			if(mDataCall != null)
			{
				mFids = mDataCall.getBlackList();			
			}
			break;
		case ViewType.FOLLOWER:
			if(mDataCall != null)
			{
				mFids = mDataCall.getFollower();			
			}
			break;
		case ViewType.FOLLOWING:
			if(mDataCall != null)
			{
				mFids = mDataCall.getFollowing();			
			}
			break;
		}
		
	}
	
	
	/**
	 * Serves count cells and reads each one by position from the outer class's lists; getItem
	 * supplies nothing.
	 */
	class  ViewAdapter extends BaseAdapter
	{
		private int count =0;
		private int mItemHeight =0;

		@Override
		public int getCount() {	
			return count;
		}
		public void setCountNum(int num)
		{
			count =num;
		}
		

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		/**
		 * Only a changed height rebuilds params and refreshes the grid.
		 */
		public void setItemHeight(int height)
		{
			if (height != mItemHeight) {
				mItemHeight = height;
				params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,mItemHeight);
				notifyDataSetChanged();
			}
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			
			// Every type other than PHOTO and PERSONALITYTAG shows avatars from mFids.
			if(mType ==ViewType.PHOTO)
			{
				ImageView ivCover;
				if(convertView ==null)
				{
					ivCover = new ImageView(mContext);					
					ivCover.setLayoutParams(params);
					ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
					ivCover.setPadding(1, 1, 1, 1);			
					convertView = ivCover;
				}
				else
				{
					ivCover = (ImageView)convertView;
				}	
				
				if(mAlbumList != null&& mAlbumList.size() !=0)
				{
					// position is below count, and count is capped at the list size when the list
					// is shown.
					Image i = mAlbumList.get(position);			
					WeiboCallOtherModel.showAlbumSmallImage(i.getUrl_160(), ivCover);				
				}		
			}
			else if(mType ==ViewType.PERSONALITYTAG)
			{
				TextView item;
				if(convertView ==null)
				{					
					convertView = LayoutInflater.from(mContext).inflate(R.layout.textview_item, null);
					item = (TextView) convertView.findViewById(R.id.tvItem);					
					if(item ==null)
					{
						com.nd.android.u.utils.Log.e("PERSONALITYTAG", "textView == null");				
					}	
					convertView.setLayoutParams(params);
					// The TextView is stored as the view's tag so that a recycled row can skip
					// findViewById.
					convertView.setTag(item);
				}	
				else
				{
					item = (TextView) convertView.getTag();
				}
				
				
				
				// Cycles through three backgrounds, so positions 0, 1, 2 and 3 get styles 1, 2, 3
				// and 1.
				int type =position%3;
				switch(type)
				{
				
				case 0:
					item.setBackgroundResource(R.drawable.tag_item1_bg_selector);
					break;
				case 1:
					item.setBackgroundResource(R.drawable.tag_item2_bg_selector);
					break;
				case 2:
					item.setBackgroundResource(R.drawable.tag_item3_bg_selector);
					break;					
				}
				
				if(mTags != null)
				{
					item.setText(mTags.get(position));
				}	
			}			
			else
			{
				ImageView ivHeader;
				if(convertView ==null)
				{
					ivHeader = new ImageView(mContext);					
					ivHeader.setLayoutParams(params);
					ivHeader.setScaleType(ImageView.ScaleType.FIT_XY);
					ivHeader.setPadding(1, 1, 1, 1);			
					convertView = ivHeader;
				}
				else
				{
					ivHeader = (ImageView)convertView;
				}					
				if(mFids != null)
				{
					HeadImageLoader.displayImage(mFids.get(position).uid, mFids.get(position).sysAvatarID, ivHeader);
				}						
			}	
			
			return convertView;
		}
		
	}	
	
	/**
	 * doInBackground fills the lists off the UI thread, and onPostExecute redraws on the UI
	 * thread. The result is always true.
	 */
	private class InitData extends AsyncTask<Void, Object, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params) {		
			
			getDataAndProcessBitmap();
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			afterUpdateData();
		}		
	}



	/**
	 * Cancels a RUNNING load, interrupting its thread, and recycles the placeholder. If
	 * initBlankImage runs again, it reloads the recycled bitmap.
	 */
	public void onDestory() {
		if(getImageOrTagTask != null)
		{
			if(getImageOrTagTask.getStatus() == AsyncTask.Status.RUNNING)
			{
				getImageOrTagTask.cancel(true);
			}
		}	
		if(contentBitmap != null && !contentBitmap.isRecycled())
		{
			contentBitmap.recycle();
			contentBitmap = null;
		}
	}



	/**
	 * Type 1 appends the current user's avatar to mFids. Type 0 removes the first entry whose uid
	 * matches the current user, and other values change nothing. The card is redrawn afterwards in
	 * every case except type 0 with a null list.
	 */
	public void updateFollowerView(int type) {
		//0:取消关注，1:关注--自己
		if (type == 1) {
			if (mFids == null) {
				mFids = new ArrayList<UserInfo>();
			}	
			UserInfo userInfo = new UserInfo();
			userInfo.uid = GlobalSetting.getUid();
			userInfo.sysAvatarID = WeiboCallOtherModel.getUserSysAvatarId(userInfo.uid);
			mFids.add(userInfo);				
		}
		else if (type == 0) {
			if (mFids == null) {
				return;
			}
			int l = mFids.size();
			for (int i=0;i<l;i++) {
				if (mFids.get(i).uid == GlobalSetting.getUid()) {
					mFids.remove(i);
					// Stopping after one removal keeps the loop from reading past the shortened
					// list.
					break;
				}
			}
		}
		afterUpdateData();
	}
}
