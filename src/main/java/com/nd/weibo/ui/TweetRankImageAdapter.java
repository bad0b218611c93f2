package com.nd.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.R;
import com.nd.weibo.buss.type.UserInfo;

import java.util.ArrayList;

/**
 * 排行榜缩略图Adapter
 */
public class TweetRankImageAdapter extends BaseAdapter {
	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 缩略图
	 */
	private ArrayList<UserInfo> mUid = null;
	
	/**
	 * 显示的宽
	 */
	private int mImgWidth;
	
	/**
	 * 显示的高
	 */
	private int mImgHeight;

	public TweetRankImageAdapter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public int getCount() {
		if (mUid == null) {
			return 0;
		}
		return mUid.size();
	}

	@Override
	public Object getItem(int position) {
		if (mUid == null) {
			return null;
		}
		return mUid.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = null;
		if (mUid != null && !mUid.isEmpty()) {
			row = LayoutInflater.from(mContext).inflate(R.layout.rank_tweet_image_item, null);
			ImageView ivImg = (ImageView) row.findViewById(R.id.album_img);
			ivImg.getLayoutParams().width = mImgWidth;
			ivImg.getLayoutParams().height = mImgHeight;
			HeadImageLoader.displayImage(mUid.get(position).uid, mUid.get(position).sysAvatarID, ivImg);
		}
		return row;
	}

	/**
	 * 设置缩略图
	 * 
	 * @param uid 用户列表
	 */
	public void setData(ArrayList<UserInfo> uid) {
		mUid = uid;
	}
	
	/**
	 * 根据图片数量，判断图片显示大小
	 * 
	 * @param w 图片宽
	 * @param h 图片高
	 */
	public void setImgSize(int w, int h) {
		mImgWidth = w;
		mImgHeight = h;
	}
}
