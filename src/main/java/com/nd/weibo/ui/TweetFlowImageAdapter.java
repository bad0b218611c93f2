/*
 * Builds the pages of the image viewer, one inflated view per image, from either a topic's images
 * or a plain URL list. Each page gets a PictureHolderForWeibo that is kept in mHolderList while
 * the page exists. That list lets a like refresh the praise button on every live page and lets
 * Destroy stop the GIF views. Tapping a picture closes the hosting activity. The right button
 * toggles the topic's like, starts a LikeAsyncTask and broadcasts a "like-event".
 */
package com.nd.weibo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasator.gif.GifImageView;
import com.nd.android.u.chat.image.CircleProgress;
import com.nd.android.u.utils.SaveTweetImageTask;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.Utils;
import com.nd.weibo.widget.PictureHolderForWeibo;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 浏览多张图片的Adapter
 */
public class TweetFlowImageAdapter extends PagerAdapter implements View.OnClickListener {

	private ImageList mImgList = new ImageList();
	/**
	 * Holds only the pages currently instantiated; destroyItem removes entries.
	 */
	private ArrayList<PictureHolderForWeibo> mHolderList = new ArrayList<PictureHolderForWeibo>();
	private TopicInfo mTopic = null;
	private Context mContext = null;
	private LikeAsyncTask mLikeTask;
	/**
	 * Set on any like tap and read and cleared by the activity's finish() to decide whether to
	 * return "is_like".
	 */
	public boolean mIsLike = false;
	/**
	 * Whatever LikeAsyncTask is posted here as msg.obj replaces the stored task, which changes
	 * what doLike sees when it checks for a running task.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mLikeTask = (LikeAsyncTask) msg.obj;
		}
	};

	public TweetFlowImageAdapter(Context context, ArrayList<String> sources, TopicInfo topic) {
		// The topic's images win over the URL list. If neither has anything, the adapter stays
		// empty and its context and topic stay null.
		if (null != sources || (null != topic && null != topic.image && !topic.image.isEmpty())) {
			if (null != topic && null != topic.image && !topic.image.isEmpty()) {
				mImgList.addAll(topic.image);
			} else {
				setSources(sources);
			}
			mContext = context;
			mTopic = topic;
		}
	}

	@Override
	public int getCount() {
		return mImgList.size();
	}

	public void setSources(ArrayList<String> source) {
		// A null or empty list leaves the current images unchanged. Otherwise each URL becomes an
		// Image whose thumbnail and original are the same URL.
		if (null != source && !source.isEmpty()) {
			mImgList.clear();
			for (int i = 0; i < source.size(); i++) {
				Image img = new Image();
				img.image_original = source.get(i);
				img.image_thumb = img.image_original;
				mImgList.add(img);
			}
		}
	}

	public Object getItem(int position) {
		if (position < mImgList.size()) {
			return mImgList.get(position);
		} else {
			return null;
		}
	}

	public void setPraiseNum() {
		for (int i = 0; i < mHolderList.size(); i++) {
			PictureHolderForWeibo holder = mHolderList.get(i);
			if ((null != holder) && null != holder.rightBtn) {
				// Every live page shows the same topic-wide praised state and count.
				if (mTopic.praised) {
					holder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_press, 0, 0, 0);
				} else {
					holder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_normal, 0, 0, 0);
				}
				holder.rightBtn.setText(String.valueOf(mTopic.praises));
			}
		}
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		final Image img = (Image) getItem(position);
		PictureHolderForWeibo holder = new PictureHolderForWeibo();

		int pos = position;
		View view = View.inflate(mContext, R.layout.fragment_picture_flow_item, null);
		View l = view.findViewById(R.id.fragment_pic_layout);
		l.setOnClickListener(this);
		holder.pos = pos;
		holder.rlProgress = (RelativeLayout) view.findViewById(R.id.rlProgress);
		holder.cpProgress = (CircleProgress) view.findViewById(R.id.cpProgress);
		holder.ivPicture = (PhotoView) view.findViewById(R.id.ivPicture);
		// Topic images are cropped to fill the view, and plain URL lists are fitted whole.
		if (mTopic != null) {
			holder.ivPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.ivPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		holder.gifPicture = (GifImageView) view.findViewById(R.id.gifPicture);
		holder.leftBtn = (Button) view.findViewById(R.id.leftBtn);
		holder.leftBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bottom_left_save, 0, 0, 0);
		// 右侧按钮用于点赞
		holder.rightBtn = (Button) view.findViewById(R.id.rightBtn);
		holder.image_ext = img.image_ext;
		view.setTag(holder);
		mHolderList.add(holder);
		holder.leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave(img.image_original, img.image_ext);
			}
		});
		holder.rightBtn.setOnClickListener(TweetFlowImageAdapter.this);
		// 非本地动弹显示点赞数，本地动弹隐藏保存和点赞按钮
		if (!Utils.isLocalTopic(mTopic)) {
			holder.rightBtn.setText(String.valueOf(mTopic.praises));
			if (mTopic.praised) {
				holder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_press, 0, 0, 0);
			} else {
				holder.rightBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_normal, 0, 0, 0);
			}
			holder.isLocalUrl = false;
		} else {
			holder.isLocalUrl = true;
			holder.rightBtn.setVisibility(View.GONE);
			holder.leftBtn.setVisibility(View.GONE);
		}
		// The thumbnail and the original are passed together, with no-cache display options. The
		// GIF view gets a click listener only when the holder reports a GIF.
		holder.showImage(img.image_thumb, img.image_original, GlobalSetting.getWeiboNoCacheOpt(mContext));
		if (holder.isGif()) {
			holder.gifPicture.setOnClickListener(this);
		}
		container.addView(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Stops the page's GIF view and drops its holder, so later praise refreshes and Destroy
		// only touch pages still on screen.
		if (object instanceof View) {
			View v = (View) object;
			if ((v.getTag()) instanceof PictureHolderForWeibo) {
				((PictureHolderForWeibo) v.getTag()).gifPicture.quit();
			}
			mHolderList.remove(v.getTag());
			container.removeView(v);
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private void doSave(String source, String fImage_ext) {
		SaveTweetImageTask saveTask = new SaveTweetImageTask(source, fImage_ext, mContext, GlobalSetting.getWeiboNoCacheOpt(mContext));
		saveTask.execute();
	}

	private void doLike(View v) {
		int attitude;
		// Example: with praised false and 5 praises, a tap sets praised true, 6 praises and
		// attitude 0. A second tap gives false, 5 and attitude 1.
		if (mTopic.praised) {
			attitude = 1;
			mTopic.praised = false;
			mTopic.praises -= 1;
		} else {
			attitude = 0;
			mTopic.praised = true;
			mTopic.praises += 1;
		}
		setPraiseNum();
		// The count and state change locally on every tap, but a new request starts only when no
		// stored task is running.
		if (null == mLikeTask || mLikeTask.getStatus() != AsyncTask.Status.RUNNING) {
			mLikeTask = new LikeAsyncTask(mTopic, attitude, mContext, mHandler);
			mLikeTask.execute();
		}
		// Other screens listening on the local broadcast manager get the topic id and its new
		// praised state.
		Intent message = new Intent("like-event");
		message.putExtra("id", mTopic.tid);
		message.putExtra("like", mTopic.praised);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(message);
	}

	public boolean isTweetLike() {
		return (null != mTopic) ? mTopic.praised : false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rightBtn) {
			mIsLike = true;
			doLike(v);
		} else if (id == R.id.gifPicture || id == R.id.fragment_pic_layout) {
			// Tapping the picture area or a GIF closes the viewer, which runs the activity's
			// finish() and its result logic.
			if (mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		}

	}

	/**
	 * Called from the activity's onDestroy to stop and recycle the GIF views of the pages still
	 * alive.
	 */
	public void Destroy() {
		for (PictureHolderForWeibo holder : mHolderList) {
			holder.gifPicture.quit();
			holder.gifPicture.recycle();
		}
	}
}
