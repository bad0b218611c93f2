/*
 * Full-screen pager that shows one image for each entry of the "urlList" extra, with an optional
 * parallel "THUMB_LIST" of previews shown first. Each page is built in instantiateItem around a
 * PictureHolder stored as the view's tag; destroyItem and the lifecycle callbacks use that tag to
 * start or stop the page's GIF decoding. A single tap on a page closes the screen, a double tap
 * toggles the GIF scale, and the save button stores the image at the current position. GIF views
 * added for chat images are remembered so that onDestroy can recycle them.
 */
package com.nd.android.u.chat.ui.chat_relative_image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasator.gif.GifImageView;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.image.CircleProgress;
import com.nd.android.u.chat.image.PictureHolder;
import com.nd.android.u.chat.ui.BaseReceiveActivity;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.SaveTweetImageTask;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.CompatibleViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片展示
 */
public class ShowImagesActivity extends BaseReceiveActivity {
	/**
	 * Preview sources indexed in parallel with urlList, so it needs at least as many entries as
	 * urlList.
	 */
	private ArrayList<String> mThumbList;
	private ArrayList<String> urlList;
	private CompatibleViewPager viewPager;
	/**
	 * Index of the page on screen, updated by onPageSelected and used by the save button.
	 */
	private int currentPosition;
	private TextView tvPosition;
	/**
	 * Holds only the most recently decoded local preview; each page overwrites it.
	 */
	private Bitmap mThumbnail;	
	private boolean mIsFromChat = false;	//是否来自聊天界面，是的话记录添加过的GifImageView，以便结束时释放
	private ArrayList<GifImageView> mGifImageViews = new ArrayList<GifImageView>() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取传递图片数据对象
		Bundle bundle = getIntent().getExtras();
		// A missing or empty list closes the screen without building the pager.
		if (bundle.containsKey("urlList")) {
			urlList = bundle.getStringArrayList("urlList");
		}
		if (urlList == null || urlList.isEmpty()) {
			finish();
		} else {
			//缩略图列表，用于先显示预览图
			if (bundle.containsKey("THUMB_LIST")) {
				mThumbList = bundle.getStringArrayList("THUMB_LIST");
			}
			//是否来自聊天界面
			mIsFromChat = bundle.getBoolean("chat"); 
			//初始化
			initComponent();
		}
	}

	private void initComponent() {
		setContentView(R.layout.activity_show_images);
		viewPager = (CompatibleViewPager)findViewById(R.id.viewpager);
		//保存按钮
		findViewById(R.id.ibtn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave(currentPosition);
			}
		});
		//位置显示
		tvPosition = (TextView)findViewById(R.id.tv_position);
		// Starts on the first page; the label is hidden when there is only one image.
		tvPosition.setText("1/" + urlList.size());
		tvPosition.setVisibility(urlList.size() > 1 ? View.VISIBLE : View.GONE);
		viewPager.setAdapter(new PagerAdapter() {			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}			
			@Override
			public int getCount() {
				return urlList.size();
			}		
			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
				// data change.
				return POSITION_NONE;
			}	
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				final PictureHolder mHolder = new PictureHolder(); //图片持有者
				//加载每图片布局
				View view = getLayoutInflater().inflate(R.layout.fragment_picture_flow_item, null);
				mHolder.rlProgress = (RelativeLayout) view.findViewById(R.id.rlProgress);
				mHolder.cpProgress = (CircleProgress) view.findViewById(R.id.cpProgress);
				mHolder.gifPicture = (GifImageView)view.findViewById(R.id.gifPicture);
				mHolder.ivPicture = (PhotoView) view.findViewById(R.id.ivPicture);
				mHolder.leftBtn = (Button) view.findViewById(R.id.leftBtn);
				mHolder.leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bottom_left_save, 0, 0, 0);
				mHolder.rightBtn = (Button) view.findViewById(R.id.rightBtn);
				mHolder.rightBtn.setVisibility(View.GONE);
				// Both holder buttons stay hidden; saving goes through the screen's own save
				// button.
				mHolder.leftBtn.setVisibility(View.GONE);
				//注册事件
				mHolder.registerEvent();
				// The holder is stored as the tag so that destroyItem, onResume and onPause can
				// reach the page's views.
				view.setTag(mHolder);

				String url = urlList.get(position);
				//设置GIF保存帧
				mHolder.gifPicture.setSaveFrames();					
				if (mThumbList != null) {
					String thumb = mThumbList.get(position);
					// For online images both branches show the thumbnail first and then the full
					// image; a chat GIF is also recorded so that onDestroy can recycle it.
					if(TextHelper.isUrl(url)){//在线图片
						//动态表情先显示缩略图，然后再根据全部数据下载来显示
						if (mIsFromChat && CommUtil.isGifPicture(url)) {
							mHolder.showImage(thumb, url, ChatConfiguration.chatOptions);
							mGifImageViews.add(mHolder.gifPicture);
						} else {	
							mHolder.showImage(thumb, url, ChatConfiguration.chatOptions);
						}
					}else {//本地
						// For a local image the preview comes from the loader's memory cache if it
						// is there; otherwise it is decoded from the thumbnail string with its
						// first seven characters dropped. The full image then loads over it.
						if (ImageLoader.getInstance().findCachedBitmapForImageUri(thumb) == null) {
							mThumbnail = BitmapFactory.decodeFile(thumb.substring(7));
							//加载预览的缩略图
							if (mThumbnail != null) {					
								mHolder.ivPicture.setImageBitmap(mThumbnail);
							}
						} else {
							mHolder.ivPicture.setImageBitmap(ImageLoader.getInstance().findCachedBitmapForImageUri(thumb));
						}
						ImageLoader.getInstance().displayImage(url, mHolder.ivPicture);
					}					
				} else {
					//动态表情先显示缩略图，再显示原图
					if (mIsFromChat && CommUtil.isGifPicture(url)) {
						// Without a preview list, a chat GIF builds its thumbnail address by
						// appending a thumb=120 parameter to its own url.
						String thumb = url + "&thumb=120";
						mHolder.showImage(thumb, url, ChatConfiguration.chatOptions);
						mGifImageViews.add(mHolder.gifPicture);
					} else {	
						ImageLoader.getInstance().displayImage(url, mHolder.ivPicture, ChatConfiguration.chatOptions);
					}
				}
				//添加到容器
				container.addView(view);
				
				//手势处理——单击退出，双击调用GifImageView的changeScale切换缩放
				final GestureDetector detector = new GestureDetector(
						ShowImagesActivity.this, new GifSimpleOnGestureListener(mHolder.gifPicture));
				// One detector serves both the GIF view and the page layout, so taps are handled
				// the same way wherever they land.
				mHolder.gifPicture.setOnTouchListener(new View.OnTouchListener() {
					//响应手势的处理
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
					}
				});
				view.findViewById(R.id.fragment_pic_layout).setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
					}
				});
				return view;
			}		
			// Stops the page's GIF thread and releases its events before removing the view,
			// undoing the setup done in instantiateItem.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				Log.i("showImagesActivity", "destroyItem " + position);
				View view = (View)object;
				PictureHolder mHolder = (PictureHolder)view.getTag();
				//暂停GifImageView的线程
				if(mHolder.gifPicture != null){
					mHolder.gifPicture.quit();
				}
				//释放代理的事件
				mHolder.unRegisterEvent();
				container.removeView((View)object);
			}			
			@Override
			public Parcelable saveState() {
				// No adapter state is saved, so pages are rebuilt from urlList.
				return null;
			}		
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i("showImagesActivity", "onPageSelected " + position);
				currentPosition = position;
				// Shown one-based: position 2 of five images reads 3/5.
				tvPosition.setText(position + 1 + "/" + urlList.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {		
			}	
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
  //手势监听响应处理
	private class GifSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		/**
		 * The GIF view of the page this listener serves; its scale is toggled on double tap.
		 */
		public GifImageView mGifImageView;
		public GifSimpleOnGestureListener(GifImageView gifImageView) {
			mGifImageView = gifImageView;
		}
		//直接结束该界面(单击就代表退出)
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// This fires only after a double tap is ruled out, so a double tap does not close the
			// screen.
			ShowImagesActivity.this.finish();
			Log.d("debug", "onSingleTapUp");
			return super.onSingleTapConfirmed(e);
		}
		//双击事件
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d("debug", "onDoubleTap");
			//改变GIF的缩放
			mGifImageView.changeScale();
			return super.onDoubleTap(e);
		}
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true claims the down event, so the detector keeps getting the rest of the
			// gesture, which taps and double taps need.
			return true;
		}
	}
	
	private void doSave(int pos) {
		String url = urlList.get(pos);
		// Only online images are saved; a local path just produces an error toast naming it.
		if(TextHelper.isUrl(url)) {
			new SaveTweetImageTask(url, null, ShowImagesActivity.this, ChatConfiguration.chatOptions).execute();
		} else {//本地
			ToastUtils.display(this, getString(R.string.image_save_local_error, url));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//加载完界面，开始解码线程（如果有的话）
		if (viewPager != null) {
			// Only the pager's first child view gets its decode thread started.
			View viewOne = viewPager.getChildAt(0);
			if (viewOne != null) {
				Object tag = viewOne.getTag();
				if (tag != null && tag instanceof PictureHolder) {
					GifImageView gifImageView = ((PictureHolder) tag).gifPicture;
					if (gifImageView != null) {
						gifImageView.startDecodeThread();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//结束解析（如果有的话）
		if (viewPager != null) {
			int cnt = viewPager.getChildCount();
			// Every page the pager still holds stops its GIF decoding.
			for (int i = 0; i < cnt; i++) {
				View View = viewPager.getChildAt(i);
				Object tag = View.getTag();
				if (tag != null && tag instanceof PictureHolder) {
					GifImageView gifImageView = ((PictureHolder) tag).gifPicture;
					if (gifImageView != null) {
						gifImageView.quit();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the GIF views recorded for chat images are recycled here.
		if (mGifImageViews != null) {
			for (GifImageView gv : mGifImageViews) {
				//回收
				gv.recycle();
			}
		}
	}
}
