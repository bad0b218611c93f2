/*
 * Grid adapter for a tweet's thumbnails. setData supplies the image addresses, setIsLocalImg says
 * whether they are file paths, and setImgSize fixes the size of each cell. getView then loads each
 * address through the shared ImageLoader with the weibo cache options. These setters only store
 * values, so they must run before the grid is drawn, and the caller must notify the view of any
 * change.
 */
package com.nd.weibo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 微博缩略图Adapter
 */
public class TweetImageAdapter extends BaseAdapter {
	private Context mContext = null;

	/**
	 * 图片地址（本地图片为文件路径）
	 */
	private ArrayList<String> mUrls = null;

	/**
	 * 图片扩展名
	 */
	private ArrayList<String> mExts = null;

	private boolean mIsLocalImg = false;

	private int mImgWidth;

	private int mImgHeight;

	public TweetImageAdapter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public int getCount() {
		// Before setData is called the adapter is simply empty rather than failing.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls == null ? null : mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.tweet_image_item, null);
		ImageView ivImg = (ImageView) row.findViewById(R.id.album_img);
		ivImg.getLayoutParams().width = mImgWidth;
		ivImg.getLayoutParams().height = mImgHeight;
		String url = mUrls.get(position);
		if (mIsLocalImg) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, ivImg, GlobalSetting.getWeiboCacheOpt(mContext));
		return row;
	}

	/**
	 * 设置缩略图地址与扩展名
	 */
	public void setData(ArrayList<String> urls, ArrayList<String> exts) {
		mUrls = urls;
		mExts = exts;
	}

	public void setIsLocalImg(boolean isLocalImg) {
		mIsLocalImg = isLocalImg;
	}

	/**
	 * 根据图片数量，判断图片显示大小
	 */
	public void setImgSize(int w, int h) {
		mImgWidth = w;
		mImgHeight = h;
	}
}
