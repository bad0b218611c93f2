/*
 * Lets the user pick up to nine local images, or take a new photo, and returns their file paths to
 * the calling activity. On start, a background task queries the external image store and groups
 * the images by their parent directory. It hands the groups to the shared LocalImageController and
 * then notifies it, which triggers update() and a redraw here. The first level shows a header grid
 * of recent images (cell 0 opens the camera) above a list of album directories. Tapping an album
 * switches to a second-level grid of that directory's images. Every grid's per-cell flags, the
 * footer strip and the finish button are derived from the one shared list of chosen files.
 */
package com.nd.android.u.cloud.activity;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.allcommon.R;
import com.nd.android.u.image.LocalAlbum.FileInfo;
import com.nd.android.u.image.LocalAlbum.ImageSearchService;
import com.nd.android.u.image.LocalAlbum.LocalImageController;
import com.nd.android.u.image.LocalAlbum.SortedMediaFiles;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;
import com.nd.rj.common.util.ProgressTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the click listener for the header and finish buttons, the item-click listener for the
 * album list and all three grids, and an Observer of LocalImageController, whose notifications
 * reload the album data.
 */
public class LocalAlbumMultiSelect extends FragmentActivity implements 
AdapterView.OnItemClickListener,View.OnClickListener,Observer{
	private static final String TAG = "LocalAlbumMultiSelect";
	/**
	 * This count includes the camera placeholder at index 0, so the header grid holds the camera
	 * cell plus at most seven real images.
	 */
	private static final int MAX_RECENT_COUNT = 8;
	/**
	 * The selection cap is checked in clickRecent and in both grids' setSelect methods, and it is
	 * shown as the denominator in the finish button text.
	 */
	private static final int MAX_SELECT_COUNT = 9;
	//GridView
	private GridView mGridViewRecent;//最近图片
	private GridView mGridViewSelectMore;//二级界面
	
	//布局
	private LinearLayout mllHead;
	private LinearLayout mLayoutLocalAlubm;
	private LinearLayout mLayoutSelectMore;
	
	//适配器
	private AlbumListAdapter m_alAdapter;//一级界面
	private HeadGridViewAdapter mHeadGridViewAdapter;//最近图片
	private SelectMoreGridViewAdapter mSelectMoreGridViewAdapter;//二级页面
	
	//数据
	private ArrayList<FileInfo> mListRecent;
	/**
	 * Holds the files of the album currently open at the second level; clickToSelectMore refills
	 * it and switchView empties it.
	 */
	private ArrayList<FileInfo> mListSelectMore;
	/**
	 * Replaced wholesale by updateUI with the controller's list, and read from the saved bundle
	 * under "LIST_ALBUM" in onCreate; the album list rows and clickToSelectMore index into it.
	 */
	private ArrayList<SortedMediaFiles> mListAlbum;//本地相册列表
	/**
	 * Keyed by directory path with a trailing slash; onStart's background task clears and rebuilds
	 * it on every start before copying its values into the controller.
	 */
	private HashMap<String, SortedMediaFiles> mmapAlbumList;//本地所有图片记录
	/**
	 * The single record of the selection, in the order items were picked; grids match entries
	 * against it by path, ignoring case, and the footer and finish button read it directly.
	 */
	private ArrayList<FileInfo> mlistSelectedFile; // 已经选择的文件
	
	//状态
	private Map<Integer, View> mMapRecent;
	/**
	 * Maps a grid position to the view most recently bound to it, so setSelect can flip a cell's
	 * mask without redrawing the whole grid.
	 */
	private Map<Integer, View> mMapSelectMore;
	protected int mScreenWidth;
	/**
	 * Width of one footer column in dp; setGridViewWidth multiplies it by the column count.
	 */
	private static final int FOOT_COLUMN_WIDTH = 44;
	
	//控件
	protected Button mLeftBtn;
	private Button m_btnFinish;
	private GridView mFootGridView;
	private FootGridViewAdapter mFootGridViewAdatper;
	private ListView m_lvLocalAlbum;
	protected TextView titleText;
	
	/**
	 * The camera target URI and file are created before the capture intent starts and are kept in
	 * the saved state, so onActivityResult can still find the photo if the activity was recreated
	 * meanwhile.
	 */
	private Uri photoUri = null;
	private File mCameraFile = null;
		
	//other
	private ExecutorService mUpdateUI = Executors.newSingleThreadExecutor();
	/**
	 * Created on the first start and reused on later starts of the search service.
	 */
	private Intent mIntentService = null;
	
	//----------------------------内部类---------------------------------
	class HeadGridViewAdapter extends BaseAdapter{

		/**
		 * Parallel to mListRecent: index i is true when the recent entry i is in the selection;
		 * index 0 is the camera placeholder.
		 */
		private boolean [] mSelectState;		
		
		/**
		 * Rebuilds the flags from scratch by comparing each recent entry's path with every
		 * selected path, ignoring case. It must be called after mListRecent or the selection
		 * changes outside this adapter, or the masks drift from the data.
		 */
		public void initSelectState() {
			if (mListRecent != null) {
				int iSize = mListRecent.size();
				mSelectState = new boolean[iSize];
				
				for (int iIndex = 0; iIndex < mListRecent.size(); iIndex++) {
					for (FileInfo info : mlistSelectedFile) {
						if (info.mFilePathOrName
								.equalsIgnoreCase(mListRecent.get(iIndex).mFilePathOrName)) {
							mSelectState[iIndex] = true;
							break;
					    }
					}				
				}
			}
				
		}
				
		/**
		 * Toggles one recent image. It rejects the camera cell and out-of-range positions, refuses
		 * a new selection at the cap, and refuses files deleted since the scan. It then updates
		 * the shared list, the cached cell and the footer, in that order.
		 */
		public void setSelect(int position) {	
			// 修改选择状态
			if (mSelectState == null) {
				return ;
			}
			
			// With eight entries, only positions 1 to 7 pass; 0 is the camera cell.
			if (position < 1 || (position + 1) > mSelectState.length) {
				return ;
			}		
			
			// This only blocks turning a cell on; deselecting still works when nine files are
			// chosen.
			if (MAX_SELECT_COUNT == mlistSelectedFile.size()
					&& mSelectState[position] == false) {
				ToastUtils.display(LocalAlbumMultiSelect.this, R.string.tweet_upload_images_limit);
				return ;
			}		
			
			// 判断图片是否被删除
			File fImage = new File(mListRecent.get(position).mFilePathOrName);
			if (!fImage.exists()) {
				Toast.makeText(LocalAlbumMultiSelect.this, R.string.pic_is_deleted, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 获取状态
			mSelectState[position] = !mSelectState[position];
			// The cell may never have been rendered; then only the data changes, and the next
			// getView paints the mask from mSelectState.
			View viewCell = mMapRecent.get(position);
			Holder holder = viewCell == null ? null : (Holder) viewCell.getTag();
			if (mSelectState[position]) {
				mlistSelectedFile.add(mListRecent.get(position));
			} else {
				removeSeletedImg(mListRecent.get(position).mFilePathOrName);
			}
			if (null != holder) {
				if (mSelectState[position]) {
					holder.ivMask.setVisibility(View.VISIBLE);
					holder.ivClicked.setVisibility(View.VISIBLE);
				}else{
					holder.ivMask.setVisibility(View.GONE);
					holder.ivClicked.setVisibility(View.GONE);
				}
			}
			UpdateFoot();
		}	
		
		/**
		 * Before any data arrives, mListRecent is empty rather than null, so the grid shows no
		 * cells until getRecentList adds the placeholder.
		 */
		@Override
		public int getCount() {
			if (mListRecent == null) {
				return 1;
			}
			return mListRecent.size();
		}

		@Override
		public Object getItem(int position) {
			if (null != mListRecent && position < mListRecent.size()) {
				return mListRecent.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}		
		class Holder {
			ImageView ivRecentItem; // 最近图片
			ImageView ivMask; // 选择遮罩	
			ImageView ivClicked;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Holder holder;
			
			// Position 0 never reuses convertView, so the camera cell always comes from a freshly
			// inflated layout.
			if (convertView == null || position == 0) {
				LayoutInflater inflate = LayoutInflater
						.from(LocalAlbumMultiSelect.this);
				convertView = inflate.inflate(R.layout.local_album_recent, null);
				holder = new Holder();

				holder.ivRecentItem = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.ivMask = (ImageView) convertView
						.findViewById(R.id.iv_selected_mask);
				holder.ivClicked = (ImageView)convertView
						.findViewById(R.id.iv_clicked_to_select);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			if (position == 0) {
				holder.ivRecentItem.setBackgroundResource(R.drawable.take_photo);
			}else{
				// Skips loading when the grid asks for a position beyond the current list.
				if (position < mListRecent.size()) {
					ImageLoader.getInstance().displayImage(
							"file://" + mListRecent.get(position).mFilePathOrName,
							holder.ivRecentItem,mAvoidOOMOptions, null);
				}
			}

			// The camera cell never shows a selection mask, and a flag array shorter than the grid
			// is tolerated.
			if (mSelectState != null && position > 0) {
				if (mSelectState.length > position) {
					if (mSelectState[position]) {
						holder.ivMask.setVisibility(View.VISIBLE);	
						holder.ivClicked.setVisibility(View.VISIBLE);
					}else{
						holder.ivMask.setVisibility(View.GONE);
						holder.ivClicked.setVisibility(View.GONE);
					}
				}
			}			
			// Records the bound view for this position so setSelect can reach it later.
			mMapRecent.put(Integer.valueOf(position), convertView);
			
			return convertView;
		}		
	}
	
	/**
	 * Grid of one album's images at the second level; unlike the header grid, position 0 is a real
	 * image.
	 */
	class SelectMoreGridViewAdapter extends BaseAdapter{
		
		/**
		 * When false, getView leaves the default placeholder in place of the photo;
		 * clickToSelectMore sets it to true before refreshing.
		 */
		private boolean mbDisplay = true;
		private boolean [] mSelectState;
		
		/**
		 * Same matching as the header adapter, but indexes align with mListSelectMore directly
		 * because there is no placeholder entry.
		 */
		public void initSelectState() {
			if (mListSelectMore != null) {
				int iSize = mListSelectMore.size();
				mSelectState = new boolean[iSize];
				
				for (int iIndex = 0; iIndex < mListSelectMore.size(); iIndex++) {
					for (FileInfo info : mlistSelectedFile) {
						if (info.mFilePathOrName
							.equalsIgnoreCase(mListSelectMore.get(iIndex).mFilePathOrName)) {
							mSelectState[iIndex] = true;
							break;
						}
					}
				}
			}
				
		}
		
		public void setDisplay(boolean bDispaly) {
			mbDisplay  =bDispaly;
		}
		
		@Override
		public int getCount() {
			return mListSelectMore == null ? 0 : mListSelectMore.size();
		}

		@Override
		public Object getItem(int position) {
			if (null != mListSelectMore && position < mListSelectMore.size()) {
				return mListSelectMore.get(position);
			}
			return null;
		}	

		@Override
		public long getItemId(int position) {
			return position;
		}		
		
		/**
		 * Toggles one album image with the same cap, deleted-file and list-then-view order as the
		 * header adapter; nothing happens until initSelectState has created the flag array.
		 */
		public void setSelect(int position) {
			if (mSelectState != null) {
				if (position < 0 || position > mSelectState.length) {
					return;
				}

				if (MAX_SELECT_COUNT == mlistSelectedFile.size()
						&& mSelectState[position] == false) {
					ToastUtils.display(LocalAlbumMultiSelect.this, R.string.tweet_upload_images_limit);
					return;
				}

				String strPath = mListSelectMore.get(position).mFilePathOrName;
				File fImage = new File(strPath);
				if (!fImage.exists()) {
					Toast.makeText(LocalAlbumMultiSelect.this, R.string.pic_is_deleted, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				
				mSelectState[position] = !mSelectState[position];
				
				Holder holder = null;
				// Position 0 takes its holder from the grid's first child view; other positions
				// use the position map.
				if (position == 0) {
					holder = (Holder) mGridViewSelectMore.getChildAt(0)
							.getTag();
				} else {
					View viewCell = mMapSelectMore.get(position);
					holder = viewCell == null ? null : (Holder) viewCell.getTag();
				}

				if (mSelectState[position]) {
					mlistSelectedFile.add(mListSelectMore.get(position));
				} else {
					removeSeletedImg(mListSelectMore.get(position).mFilePathOrName);
				}
				if (null != holder) {
					if (mSelectState[position]) {
						holder.ivSelectedMask.setVisibility(View.VISIBLE);
						holder.ivClicked.setVisibility(View.VISIBLE);
					} else {
						holder.ivSelectedMask.setVisibility(View.GONE);
						holder.ivClicked.setVisibility(View.GONE);
					}
				}
				UpdateFoot();
			}
		}
		
		class Holder{
			ImageView ivMoreItems;
			ImageView ivSelectedMask;
			ImageView ivClicked;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			
			// Each new cell starts with the default image decoded from resources, so a slow load
			// shows the placeholder instead of nothing.
			if (convertView == null) {
				LayoutInflater inflate = LayoutInflater
						.from(LocalAlbumMultiSelect.this);
				convertView = inflate.inflate(R.layout.local_album_recent, null);
				holder = new Holder();

				holder.ivMoreItems = (ImageView) convertView
						.findViewById(R.id.iv_img);
				holder.ivSelectedMask = (ImageView) convertView
						.findViewById(R.id.iv_selected_mask);
				holder.ivClicked = (ImageView)convertView
						.findViewById(R.id.iv_clicked_to_select);
				holder.ivMoreItems.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.local_image_default));
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
				// On reuse, the map entry for this position is dropped and the image is reset to
				// the default before the new path loads, so the previous picture does not linger.
				mMapSelectMore.remove(position);
				holder.ivMoreItems.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.local_image_default));					
			}
			
			if (mListSelectMore != null) {
				if (position < mListSelectMore.size()) {
					if (mbDisplay) {
						ImageLoader.getInstance().displayImage(
								"file://" + mListSelectMore.get(position).mFilePathOrName,
								holder.ivMoreItems,mAvoidOOMOptions, null);
					}
					
					// The flag array can be shorter than the list if the list changed without
					// initSelectState; such cells keep their previous mask state.
					if (mSelectState != null && position >= 0) {
						if (mSelectState.length > position) {
							if (mSelectState[position]) {
								holder.ivSelectedMask.setVisibility(View.VISIBLE);
								holder.ivClicked.setVisibility(View.VISIBLE);
							}else{
								holder.ivSelectedMask.setVisibility(View.GONE);	
								holder.ivClicked.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			mMapSelectMore.put(Integer.valueOf(position), convertView);
			return convertView;
		}		
	}	
	
	/**
	 * One row per album directory, with the first file as a thumbnail. getItem returns null and
	 * getItemId returns 0, so clicks are resolved by indexing mListAlbum.
	 */
	public class AlbumListAdapter extends BaseAdapter{
		
		private boolean mbDisplay = true;
		private LayoutInflater mInflater;
		
		public AlbumListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		public void setDisplay(boolean bDispaly) {
			mbDisplay  =bDispaly;
		}
		
		@Override
		public int getCount() {
			return mListAlbum == null ? 0 : mListAlbum.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}	

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public final class ViewHolder{  
	        public ImageView ivDemo;  
	        public TextView tvDirName;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder = null;   
				
			 if (convertView == null) {  
				 holder=new ViewHolder();    
				 convertView = mInflater.inflate(R.layout.local_album_item, null);     
	                     
	             holder.ivDemo = (ImageView)convertView.findViewById(R.id.iv_demo);  
	             holder.tvDirName = (TextView)convertView.findViewById(R.id.tv_dir_name);  
	             convertView.setTag(holder);  
	         }else {  
	        	holder = (ViewHolder)convertView.getTag();  			                  
	         }  
	         
			 if (mListAlbum != null) {
				 if (position < mListAlbum.size()) {
					 final SortedMediaFiles smf = mListAlbum.get(position);
					 if (smf != null) {
						 FileInfo info = smf.getFirstFile();
						 if (info != null) {
							 // Clears any background before the thumbnail is set.
							 holder.ivDemo.setBackgroundResource(0);
							 if (mbDisplay) {
								ImageLoader.getInstance().displayImage(
										"file://" + info.mFilePathOrName,
										holder.ivDemo,mAvoidOOMOptions, null);		
							 } else {
								 holder.ivDemo.setImageBitmap(BitmapFactory.decodeResource(getResources(),
										   R.drawable.local_image_default));
							 }
						 }
						 // A directory named Camera holding twelve files shows as "Camera(12)".
						 holder.tvDirName.setText(smf.getDirName() + "(" + smf.getFilesCount() + ")");
					 }
				 }
			 }
			 
			 return convertView;  
		}		
	}	
	
	/**
	 * Footer strip with one cell per selected file, in selection order; tapping a cell goes to
	 * disselectFoot.
	 */
	public class FootGridViewAdapter extends BaseAdapter{
		
		class Holder{
			ImageView img;
		}
		
		@Override
		public int getCount() {
			return mlistSelectedFile.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null)
			{
				convertView = LayoutInflater.from(LocalAlbumMultiSelect.this).inflate(R.layout.grid_view_selected, null);
				holder = new Holder();
				holder.img = (ImageView)convertView.findViewById(R.id.iv_img);
				// Cells are square, an eighth of the screen width: on a 720 px wide screen each is
				// 90 x 90 px.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mScreenWidth/8, mScreenWidth/8);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
			}
			else
			{
				holder=(Holder) convertView.getTag();
			}
			
			if(position<mlistSelectedFile.size()){
				ImageLoader.getInstance().displayImage(
						"file://" + mlistSelectedFile.get(position).mFilePathOrName, holder.img, mAvoidOOMOptions, null);
			}
			return convertView;
		}

	}
	
	//------------------------------图片加载------------------------------
	public DisplayImageOptions mAvoidOOMOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.local_image_default)
	.showImageForEmptyUri(R.drawable.local_image_default)
	.showImageOnFail(R.drawable.local_image_default)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading()
		.build();
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
	    
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	    }
	};

	//------------------------------生命周期------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the album list and the pending camera file after the activity is recreated,
		// before any view is built.
		if (savedInstanceState != null) {
			mListAlbum = savedInstanceState.getParcelableArrayList("LIST_ALBUM");
			photoUri = savedInstanceState.getParcelable("PHOTO_URI");
			String strCameraPath = savedInstanceState.getString("CAMERA_PATH");
			if (strCameraPath != null) {
				mCameraFile = new File(strCameraPath);
			}
		}//restore activity

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_album_multi_select);

		// Preselected paths arrive in the "imagePaths" extra; only the path field of each FileInfo
		// is filled.
		ArrayList<String> listImages = getIntent().getStringArrayListExtra("imagePaths");
		mlistSelectedFile = new ArrayList<FileInfo>();
		if(listImages!=null && !listImages.isEmpty()){
			for(String strImagePaht : listImages){
				FileInfo info = new FileInfo();
				info.mFilePathOrName = strImagePaht;
				mlistSelectedFile.add(info);
			}
		}
		// Order matters: initComponent finds views and creates the collections, initComponentValue
		// binds adapters to them, and initEvent attaches listeners.
		initComponent();
		initComponentValue();
		initEvent();
	}	
	
	protected void initComponent() {
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		mLeftBtn = (Button)findViewById(R.id.header_btn_left);
		titleText = (TextView)findViewById(R.id.header_text_title);
		
		//var
		mMapRecent = new HashMap<Integer, View>();		
		mMapSelectMore = new HashMap<Integer, View>();	
		mmapAlbumList = new HashMap<String, SortedMediaFiles>();

		//-------------------------布局之一级界面-------------------------//
		mLayoutLocalAlubm = (LinearLayout)findViewById(R.id.layout_local_album);
		//最近图片
		mHeadGridViewAdapter = new HeadGridViewAdapter();
		mListRecent = new ArrayList<FileInfo>();		
		mllHead = (LinearLayout)LinearLayout.inflate(this,
				R.layout.local_album_recent_grid, null);
		mGridViewRecent = (GridView)mllHead.findViewById(R.id.grid_recent);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)mGridViewRecent.getLayoutParams();
		// The recent grid's height is half the screen width plus 5 px, e.g. 720 px wide gives 365
		// px.
		linearParams.height = mScreenWidth/2 + 5;
		mGridViewRecent.setLayoutParams(linearParams);
		
		//列表
		m_lvLocalAlbum = (ListView)findViewById(R.id.lv_local_album);
		m_lvLocalAlbum.setCacheColorHint(0);
                
		// -----------------------布局之二级界面------------------------
		mLayoutSelectMore = (LinearLayout)findViewById(R.id.layout_select_more);
		mGridViewSelectMore = (GridView)findViewById(R.id.grid_select_more);
		mSelectMoreGridViewAdapter = new SelectMoreGridViewAdapter();
		mListSelectMore = new ArrayList<FileInfo>();
		
		//----------------------------GridView：已选择的图片------------------------------//
		mFootGridViewAdatper=new FootGridViewAdapter();
		mFootGridView=(GridView)findViewById(R.id.grid_foot);		
		
		//-----------------------------完成按钮-------------------------------//
		m_btnFinish = (Button)findViewById(R.id.btn_finish);
	}

	protected void initComponentValue() {
		titleText.setText(getString(R.string.local_image_lib));
		mGridViewRecent.setAdapter(mHeadGridViewAdapter);
		
		// The header is added before setAdapter, as older ListView versions require. It shifts
		// every album row down by one position, which clickToSelectMore compensates for.
		this.m_lvLocalAlbum.addHeaderView(mllHead);		
		m_alAdapter = new AlbumListAdapter(this);   
		m_lvLocalAlbum.setAdapter(m_alAdapter); 
		m_lvLocalAlbum.setOnScrollListener(this.scrollListener);
		
		mGridViewSelectMore.setAdapter(mSelectMoreGridViewAdapter);
		mGridViewSelectMore.setOnScrollListener(this.scrollListener);
		mFootGridView.setAdapter(mFootGridViewAdatper);

		// Sizing the footer reads the adapter's count, so it runs after the adapter is attached.
		setGridViewWidth();	
		setFinishBtnText();
	}
	
	protected void initEvent() {
		mLeftBtn.setOnClickListener(this);
		m_btnFinish.setOnClickListener(this);
		this.m_lvLocalAlbum.setOnItemClickListener(this);
		mGridViewRecent.setOnItemClickListener(this);
		mFootGridView.setOnItemClickListener(this);
		mGridViewSelectMore.setOnItemClickListener(this);
	}
	//------------------------------生命周期结束------------------------------

	//更新最近图片
	private void getRecentList(List<SortedMediaFiles> list) {
		// A null or empty result leaves the previous recent list untouched.
		if (null == list || list.isEmpty()) {
			return;
		} else {
			mListRecent.clear();
			// The empty FileInfo at index 0 stands for the camera cell.
			mListRecent.add(new FileInfo());
			for (SortedMediaFiles smf : list) {
				if (smf != null) {
					List<FileInfo> listFI = smf.getFilesList();

					if (listFI != null) {
						for (FileInfo fi : listFI) {
							mListRecent.add(fi);

							// Takes files album by album in the list's order until eight entries
							// exist. For example, albums of 5 and 10 files give the placeholder, 5
							// files, then 2 files. Both exits rebuild the selection flags.
							if (MAX_RECENT_COUNT == mListRecent.size()) {
								mHeadGridViewAdapter.initSelectState();
								return;
							}
						}
					}
				}
			}
			mHeadGridViewAdapter.initSelectState();
		}
	}
	//更新本地图片
	private void updateUI(){
		// The controller is read on the worker thread, and its result is applied on the UI thread
		// because the lists and adapters are touched there.
		mUpdateUI.submit(new Runnable() {

			@Override
			public void run() {
				final ArrayList<SortedMediaFiles> list = LocalImageController.getInstance().getMediaFiles();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getRecentList(list);
						// A null result keeps the previous album list.
						if(list!=null)
						{
						 LocalAlbumMultiSelect.this.mListAlbum = list;
						}
						mHeadGridViewAdapter.notifyDataSetChanged();
						m_alAdapter.notifyDataSetChanged();
						
					}
				});
			}
		});
	}
	@Override
	public void update(Observable observable, Object data) {		
		// Observer callback from LocalImageController; it only queues a reload, so it can be
		// called from any thread.
		updateUI();
	}
	@Override
	public void onResume() {
		// Registers for controller notifications only while the first level is visible; onPause
		// unregisters, so notifications are missed while paused.
		if (mLayoutLocalAlubm.getVisibility() == View.VISIBLE) {
			LocalImageController.getInstance().addObserver(this);
		}
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("PHOTO_URI", photoUri);
		if (mCameraFile != null) {
			outState.putString("CAMERA_PATH", mCameraFile.getAbsolutePath());
		}
	}
	@Override
	protected void onPause() {
		LocalImageController.getInstance().delObserver(this);
		super.onPause();
	}	
	
	/**
	 * Must run after every change to mlistSelectedFile so the button text, footer width and footer
	 * cells match the list.
	 */
	private void UpdateFoot() {
		setFinishBtnText();
		setGridViewWidth();

		mFootGridViewAdatper.notifyDataSetChanged();
	}
		
	/*
	 * 带有图片选择数量的button文字
	 */
	public void setFinishBtnText() {
		// With nothing chosen, the button is disabled; otherwise it shows the count, e.g. three
		// chosen gives "(3/9)" after the label.
		if (this.mlistSelectedFile.isEmpty()) {
			m_btnFinish.setText(getString(R.string.confirm_selection));
			m_btnFinish.setBackgroundResource(R.drawable.btn_confirm_unable);
			m_btnFinish.setEnabled(false);
		} else {
			m_btnFinish.setText(getString(R.string.confirm_selection) + " (" + 
					this.mlistSelectedFile.size() + "/" + MAX_SELECT_COUNT + ")");
			m_btnFinish.setBackgroundResource(R.drawable.btn_confirm);
			m_btnFinish.setEnabled(true);
		}
	}
	
	/*
	 * 设置gridview的宽度，其实就是设置其中的item的宽度和个数
	 */
	public void setGridViewWidth(){
		// Reserves one column more than there are selected files: with 3 selected at density 2, 44
		// dp is 88 px and the width is 88 × 4 = 352 px across 4 columns.
		int width = DisplayUtil.dip2px(this, FOOT_COLUMN_WIDTH) * (mFootGridViewAdatper.getCount() + 1);
		ViewGroup.LayoutParams layoutParams;
		mFootGridView.setNumColumns(mFootGridViewAdatper.getCount()+1);
		if(mFootGridView.getLayoutParams() != null){
			layoutParams = mFootGridView.getLayoutParams();			
			layoutParams.width = width;			
		}else{
			layoutParams = new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mFootGridView.setLayoutParams(layoutParams);
		// Scrolls to the last selected cell, i.e. the most recent pick.
		mFootGridView.setSelection(mFootGridViewAdatper.getCount()-1);
	}
	
	public void onClick(View v) {
		final int viewId = v.getId();
		// The header's left button acts like Back.
		if (R.id.header_btn_left == viewId) {
			this.switchView();
		}else if(R.id.btn_finish == viewId){
			doFinish();
		}
	}
	
	/**
	 * Returns the selected paths in selection order under "SELECTED_IMG" with RESULT_OK.
	 */
	private void doFinish(){
		ArrayList<String> listSelectedImg = new ArrayList<String>();
		for(FileInfo info:mlistSelectedFile){
			listSelectedImg.add(info.mFilePathOrName);
		}
		Intent intent=new Intent();
		intent.putStringArrayListExtra("SELECTED_IMG", listSelectedImg);  				
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onDestroy() {
		// Empties the controller's shared media list when this screen is destroyed.
		LocalImageController.getInstance().clearLocalMedia();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through switchView. When it returns false, the superclass is skipped and
		// the activity stays open.
		boolean bFinish = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			bFinish = switchView();
			break;
		default:
			break;
		}

		if (bFinish) {
			return super.onKeyDown(keyCode, event);
		}
		
		return false;

	}
	
	/**
	 * 切换2个页面：2级页面退回到1级页面，1级页面则结束
	 */
	public boolean switchView() {
		// Returns false after going from the second level back to the first, and true after
		// finishing from the first level. If the second-level layout is neither VISIBLE nor GONE,
		// it returns false and changes nothing beyond emptying mListSelectMore.
		boolean result = true;
		
		mListSelectMore.clear();
		
		if (this.mLayoutSelectMore.getVisibility() == View.VISIBLE) {
			mLayoutLocalAlubm.setVisibility(View.VISIBLE);
			mLayoutSelectMore.setVisibility(View.GONE);
			
			// The selection may have changed at the second level, so the header flags are rebuilt
			// before redrawing.
			mHeadGridViewAdapter.initSelectState();
			mHeadGridViewAdapter.notifyDataSetChanged();			
			
			m_alAdapter.setDisplay(true);
			
			titleText.setText(getString(R.string.local_image_lib));
		} else if (View.GONE == mLayoutSelectMore.getVisibility()) {
			//返回结束这个activity
			mlistSelectedFile.clear();
			// The selection is cleared and no result is set, so the caller receives the default
			// cancelled result.
			finish();
			return result;
		}
		
		return false;
	}
	
	/**
	 * Dispatches by the id of the view that was clicked, since one listener serves all four views.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		final int vid = parent.getId();
		if (R.id.grid_recent == vid) {
			clickRecent(position);
		} else if (R.id.lv_local_album == vid) {
			clickToSelectMore(position);
		} else if (R.id.grid_foot == vid) {
			disselectFoot(position);
		} else if (R.id.grid_select_more == vid) {
			mSelectMoreGridViewAdapter.setSelect(position);
		}
	}	
	
	private void clickRecent( int position) {
		// This check runs first, so at nine selections any header tap is refused, including the
		// camera and deselecting a recent image.
		if (MAX_SELECT_COUNT == mlistSelectedFile.size()) {
			ToastUtils.display(this, R.string.tweet_upload_images_limit);
			return;
		}
		
		if (position == 0) {
			try
        	{	
				// The target file and URI are stored before launching, so onActivityResult and
				// onSaveInstanceState can use them.
				mCameraFile = new File(getSotrePath());
				photoUri = Uri.fromFile(mCameraFile);
				
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, 0);
			}catch(Exception e)
			{
				// Any failure in building the path or launching the camera is only logged.
				Log.v(TAG, e.getMessage());
			}
		} else {
			mHeadGridViewAdapter.setSelect(position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 is the camera. The result code is not checked: whether the target file
		// exists decides whether a photo was taken.
		if(requestCode==0)
		{
			if(photoUri!=null)
			{
				try
				{
					if(mCameraFile.exists())
					{
						// Asks the media scanner to index the new photo so it appears in the image
						// store on later scans.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);					
						Uri uri = Uri.fromFile(mCameraFile);
						intent.setData(uri);
						this.sendBroadcast(intent);

						//将拍摄的图片添加到已选中
						FileInfo info = new FileInfo();
						info.mFilePathOrName = mCameraFile.getAbsolutePath();
						mlistSelectedFile.add(info);						
						//直接点完成，返回之前界面
						doFinish();
					}

				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Builds the path as the Camera folder under external storage plus "IMG_", the date, an
	 * underscore, the time to the second and ".jpg"; two shots in the same second share a name.
	 * The folder is created first if it is missing.
	 */
	private String getSotrePath() {
		 Time t = new Time();
		 t.setToNow();
		 String strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
		 File dir = new File( strDir );
		 if( !dir.isDirectory() )
		     dir.mkdirs();
		 return strDir + "IMG_" + t.format( "%Y%m%d_%H%M%S") + ".jpg";
	}
	
	/**
	 * Deselection is routed through the visible grid's setSelect so its flag and mask stay in
	 * step. Only if the file is not in that grid is it removed from the list directly.
	 */
	private void disselectFoot(int iPosition) {
		String strRemovePath = mlistSelectedFile.get(iPosition).mFilePathOrName;
		if (mLayoutSelectMore.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < mListSelectMore.size(); i++) {
				if (mListSelectMore.get(i).mFilePathOrName
						.equalsIgnoreCase(strRemovePath)) {
					mSelectMoreGridViewAdapter.setSelect(i);
					return;
				}
			}
		} else if (View.GONE == mLayoutSelectMore.getVisibility()) {
			// Starts at 1 to skip the camera placeholder.
			for (int i = 1; i < mListRecent.size(); i++) {
				if (mListRecent.get(i).mFilePathOrName
						.equalsIgnoreCase(strRemovePath)) {
					mHeadGridViewAdapter.setSelect(i);
					return;
				}
			}
		}
		
		mlistSelectedFile.remove(iPosition);
		
		UpdateFoot();
	}	
	
	private void clickToSelectMore(int iPos){
		// List position 0 is the header, so album i sits at list position i + 1; with three
		// albums, iSize is 4 and only positions 1 to 3 open an album.
		int iSize = mListAlbum.size() + 1;
		// 位置0是列表头部（最近图片）
		if (iPos < 1 || iPos + 1 > iSize) {
			return ;
		}
		
		final SortedMediaFiles smf = mListAlbum.get(iPos - 1);
		if (smf != null) {

			titleText.setText(smf.getDirName());
			mLeftBtn.setVisibility(View.VISIBLE);
			mLayoutLocalAlubm.setVisibility(View.GONE);
			mLayoutSelectMore.setVisibility(View.VISIBLE);

			// The copy replaces the previous album's files, and the flags are rebuilt from the
			// shared selection before the grid is redrawn.
			mListSelectMore.clear();
			
			List<FileInfo> listFI = smf.getFilesList();
			if (listFI != null) {
				for (FileInfo fi : listFI) {
					mListSelectMore.add(fi);
				}
			}
			
			mSelectMoreGridViewAdapter.initSelectState();
			mSelectMoreGridViewAdapter.setDisplay(true);
			mSelectMoreGridViewAdapter.notifyDataSetChanged();
		}
	}	
	
	/**
	 * Starts ImageSearchService only when external storage is mounted and the service is not
	 * already running; otherwise it shows a no-card toast.
	 */
	private void startServiceToSearch(){
		boolean bSDCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (bSDCardExist) {
			if (!isServiceRunning(this,ImageSearchService.class.getName())) {
				if (mIntentService == null) {
					mIntentService = new Intent(this, ImageSearchService.class);
					this.startService(mIntentService);
				}else{
					this.startService(mIntentService);
				}
				
			}
		}else{
			Toast.makeText(this, R.string.no_sd_card, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onStart() {
		// Runs on every start. The background scan fills the controller, success notifies
		// observers (which reaches update and updateUI), and any exception falls back to the
		// search service.
		ProgressTask task = new ProgressTask(this, R.string.loading) {
			
			public String getImageDirName(String strPath){
				// Keeps the trailing slash: "/sdcard/DCIM/Camera/a.jpg" gives
				// "/sdcard/DCIM/Camera/".
				return strPath.substring(0,strPath.lastIndexOf('/')+1);				
			}
			
			@Override
			protected void doSuccess() {
				LocalImageController.getInstance().notifyObservers();
			}
			
			@Override
			protected void doFail(int result) {
				startServiceToSearch();
			}
			
			@Override
			protected Integer doInBackground(Void... params) {
			    //查询指定类型的文件
				Cursor cursor = null;
				try { 
					// Clearing first means a repeated start rebuilds the groups instead of adding
					// duplicate files.
					mmapAlbumList.clear();
					String []projection = {
					    BaseColumns._ID,
						MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.ImageColumns.DATE_TAKEN
					};

					ContentResolver cr = getContentResolver();
				
					cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
					
					if(cursor != null) {
					    while (cursor.moveToNext()) {				    	  
					   
					    long lID = cursor.getLong(cursor
								   .getColumnIndex(BaseColumns._ID));
					    String strImagePath = cursor.getString(cursor
						    .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					    long lDateTaken = cursor.getLong(cursor
						    .getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));					  

					    String strImageDir = getImageDirName(strImagePath);
					    if(!mmapAlbumList.containsKey(strImageDir)){
					    	File dir = new File(strImageDir);
					    	// Directories whose path contains "/." (hidden ones) or that no longer
					    	// exist get no group, so the lookup below returns null and their
					    	// images are dropped.
					    	if (dir.isDirectory() && -1 == strImageDir.indexOf("/.")) {
					    		FileInfo dirInfo = new FileInfo();
					    		dirInfo.mFilePathOrName = dir.getAbsolutePath();
					    		SortedMediaFiles smf = new SortedMediaFiles();
					    		smf.mDirInfo = dirInfo;
					    		mmapAlbumList.put(strImageDir, smf);
					    	}
					    }
					    
					    SortedMediaFiles smf = mmapAlbumList.get(strImageDir);
					    if (smf != null) {
					    	FileInfo fi = new FileInfo();
					    	fi.mFilePathOrName = strImagePath;
					    	fi.mLastModified = lDateTaken;
					    	fi.mID = lID;
					    	
					    	//取最新日期作为目录修改日期
					    	smf.mDirInfo.mLastModified = Math.max(lDateTaken, smf.mDirInfo.mLastModified);					    	
					    	smf.addFile(fi);
					    }
					}
					}
					
					//通知观察者
		      		LocalImageController.getInstance().clearLocalMedia();
					Iterator iter = mmapAlbumList.entrySet().iterator();
				    while (iter.hasNext()) {
				        Map.Entry entry = (Map.Entry) iter.next();
				      
				        SortedMediaFiles smf = (SortedMediaFiles)entry.getValue();
				        LocalImageController.getInstance().addMediaFile(smf);
				    }
				    // Returns 0 when the scan completes and 1 when any exception is caught; the
				    // cursor is closed in both cases.
				    return 0;
				} catch (Exception ex) {
					//错误处理
					return 1;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		};
		task.execute();
		super.onStart();
	}
	
	//服务是否在运行中
	public static boolean isServiceRunning(Context mContext,String className) {

		// Compares the class name against at most 30 running services reported by ActivityManager.
		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);

		if (serviceList.size() <= 0) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * Removes only the first path match, ignoring case. The loop breaks right after removing, so
	 * the for-each never advances over the modified list.
	 */
	private void removeSeletedImg(final String strPath) {
		for (FileInfo info : mlistSelectedFile) {
			if (info.mFilePathOrName.compareToIgnoreCase(strPath) == 0) {
				mlistSelectedFile.remove(info);
				break;
			}
		}
	}	
	
}
