/*
 * Shows a set of images full screen in a swipeable pager backed by TweetFlowImageAdapter. The
 * image URLs, the topic (as JSON), the start position and a deletion flag come from the saved
 * state when there is one, otherwise from the launching intent. When no URL list is given, the
 * topic's original image URLs are used instead. For local topics a "n/total" label follows the
 * pages, and without a topic a delete button removes the current image. finish() reports deletions
 * and like changes back to the caller.
 */
package com.nd.weibo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nd.android.u.widget.CompatibleViewPager;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.parser.json.TopicInfoParser;
import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetFlowImageActivity extends Activity {

	private int mPosition;
	private TweetFlowImageAdapter mAdapter;
	/**
	 * The URL list shown; it is also written back to the result on deletion and to the saved
	 * state.
	 */
	private ArrayList<String> mSources = null;
	private CompatibleViewPager mViewPaper;
	private TopicInfo mTopicInfo;
	private ImageButton mImgDelBtn;
	private TextView mImgIndexTv;
	/**
	 * One-based index of the visible image, used by the label and by the delete button.
	 */
	private int mImgIndex;
	private boolean mIsDel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_image_activity);
		mViewPaper = (CompatibleViewPager) findViewById(R.id.photo_pager);
		try {
			// The saved state takes priority over the intent, so a recreated screen keeps its
			// topic, list and position rather than starting again from the launch extras.
			String strInfo = null != savedInstanceState ? savedInstanceState.getString("topicinfo") : getIntent().getStringExtra("topicinfo");
			if (!TextUtils.isEmpty(strInfo)) {
				mTopicInfo = new TopicInfoParser().parse(new JSONObject(strInfo));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		mSources = null != savedInstanceState ? savedInstanceState.getStringArrayList("urls") : getIntent().getStringArrayListExtra("urls");
		// An empty or missing URL list falls back to the topic's image_original values, kept in
		// the topic's order.
		if ((null == mSources || mSources.isEmpty()) && (null != mTopicInfo && null != mTopicInfo.image && !mTopicInfo.image.isEmpty())) {
			ImageList imgs = mTopicInfo.image;
			mSources = new ArrayList<String>();
			for (Image img : imgs) {
				mSources.add(img.image_original);
			}
		}
		mPosition = null != savedInstanceState ? savedInstanceState.getInt("position", 0) : getIntent().getIntExtra("position", 0);
		// Deletion can only be carried over from the saved state; a fresh launch always starts
		// with false.
		mIsDel = null != savedInstanceState && savedInstanceState.getBoolean("is_del");
		mAdapter = new TweetFlowImageAdapter(this, mSources, mTopicInfo);
		mViewPaper.setAdapter(mAdapter);
		mViewPaper.setCurrentItem(mPosition);
		mViewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The label exists only for local topics, so other topics get no index update.
				if (mImgIndexTv != null) {
					mImgIndex = position + 1;
					mImgIndexTv.setText(new StringBuilder(String.valueOf(mImgIndex)).append("/").append(mSources.size()).toString());
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		if (Utils.isLocalTopic(mTopicInfo)) {
			mImgIndex = mPosition + 1;
			mImgDelBtn = ((ImageButton) findViewById(R.id.img_delete));
			mImgIndexTv = ((TextView) findViewById(R.id.img_index));
			// Deleting is offered only when there is no topic, that is, for a plain list of URLs.
			if (null == mTopicInfo) {
				mImgDelBtn.setVisibility(View.VISIBLE);
				mImgDelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mIsDel = true;
						// Example: three images with the third one shown. Removing index 2 leaves
						// two, the index is clamped from 3 to 2, and the label reads "2/2".
						mSources.remove(mImgIndex - 1);
						if (mSources.isEmpty()) {
							finish();
						}
						mAdapter.setSources(mSources);
						mAdapter.notifyDataSetChanged();
						mImgIndex = (mImgIndex > mSources.size()) ? mSources.size() : mImgIndex;
						mImgIndexTv.setText(new StringBuilder(String.valueOf(mImgIndex)).append("/").append(mSources.size()).toString());
					}
				});
			}
			mImgIndexTv.setVisibility(View.VISIBLE);
			mImgIndexTv.setText(new StringBuilder(String.valueOf(mImgIndex)).append("/").append(mSources.size()).toString());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (null != mTopicInfo) {
				outState.putString("topicinfo", new TopicInfoParser().toJSONObject(mTopicInfo).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The pager's current item is saved, so swipes made since launch survive recreation.
		outState.putInt("position", mViewPaper.getCurrentItem());
		outState.putBoolean("is_del", mIsDel);
		outState.putStringArrayList("urls", mSources);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.Destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		// A result is set only when something changed. The flags are cleared once reported, so a
		// second call to finish() reports nothing again.
		if (mIsDel || mAdapter.mIsLike) {
			Intent intent = new Intent();
			if (mIsDel) {
				intent.putStringArrayListExtra("SELECTED_IMG", mSources);
				mIsDel = false;
			}
			if (mAdapter.mIsLike) {
				intent.putExtra("is_like", mAdapter.isTweetLike());
				mAdapter.mIsLike = false;
			}
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}

}
