/*
 * Shows the images of a list passed by intent as a swipeable pager, one fragment per image,
 * opening at the given position. onCreate reads the list and its settings from the intent on first
 * launch, or from the keys onSaveInstanceState wrote when the activity is recreated, then connects
 * the adapter and page listener. Each ViewFragment builds a SinglePictureView for its position
 * from the activity's list and flags and records it in pageViews. destroyItem, onPageSelected and
 * onActivityResult then use that map. delItem and onActivityResult change the shared list and
 * refresh the adapter, which makes the pager rebuild its pages.
 */
package com.nd.album.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.ApplicationVariable;
import com.nd.album.R;
import com.nd.album.ui.widget.BaseSingleView;
import com.nd.album.ui.widget.SinglePictureView;
import com.nd.android.u.AlbumCallOtherModel;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.utils.Log;
import com.nd.android.u.widget.CompatibleViewPager;

import java.util.ArrayList;

public class PictureFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{
    private static final String TAG = "PictureFragmentActivity";
	private int mIndex;
	private long mOap_id;
	private int mCategory;
	private long mQid;
	private boolean isGroupAlbum;
	private int mItemIndex;
	private CompatibleViewPager mPager;
	private ImageDetailAdapter mImageAdapter;
	private ArrayList<Image> mImageList;
	private boolean mIsManager;
	
	/**
	 * Maps page position to the view built for it. ViewFragment.onCreateView fills it and
	 * destroyItem removes entries. onDestroy nulls it, so hideMenu and destroyItem calls that
	 * arrive afterwards do nothing.
	 */
	private SparseArray<BaseSingleView> pageViews = null;
	
	/**
	 * Saves what onCreate restores.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsManager", mIsManager);
		outState.putLong("oap_id", mOap_id);
		outState.putSerializable("albumlist", mImageList);
		outState.putInt("position", mIndex);
		outState.putInt("itemindex", mItemIndex);
		outState.putInt("category", mCategory);
		outState.putLong("qid", mQid);
		outState.putBoolean("isGroupAlbum", isGroupAlbum);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.picture_fragment_activity);
		
		// A null bundle means a fresh launch, so the values come from the intent. Otherwise they
		// come from the saved state, where the manager flag is restored instead of being computed
		// again.
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			mIndex = intent.getIntExtra("position", 0);
			mImageList = (ArrayList<Image>) intent.getSerializableExtra("albumlist");
			mOap_id = intent.getLongExtra("oap_id", 0);
			mItemIndex = intent.getIntExtra("itemindex", -1);
			mCategory = intent.getIntExtra("category", -1);
			mQid = intent.getLongExtra("qid", 0);
			
			// A positive qid marks the album as a group album.
			if(mQid > 0)
				isGroupAlbum = true;
			// With no list there is nothing to page. The activity finishes and returns before the
			// pager is set up.
			if (mImageList == null) {
				finish();
				Log.e(TAG, "null");
				return;
			}

			// An oap_id of 0 asks AlbumCallOtherModel.isManager using the gid of the first image.
			// An oap_id equal to the current user's oap uid grants manager rights. Any other id
			// denies them.
			if (mOap_id == 0) {
				mIsManager = AlbumCallOtherModel.isManager(mImageList.get(0).getGid());
			} else if (mOap_id == ApplicationVariable.INSTANCE.getOapUid()) {
				mIsManager = true;
			} else {
				mIsManager = false;
			}
		} else {
			mIndex = savedInstanceState.getInt("position");
			mImageList = (ArrayList<Image>) savedInstanceState.getSerializable("albumlist");
			mOap_id = savedInstanceState.getLong("oap_id");
			mIsManager = savedInstanceState.getBoolean("mIsManager");
			mItemIndex = savedInstanceState.getInt("itemindex");
			mCategory = savedInstanceState.getInt("category", -1);
			mQid = savedInstanceState.getLong("qid");
			isGroupAlbum = savedInstanceState.getBoolean("isGroupAlbum");
		}
		
		pageViews = new SparseArray<BaseSingleView>();
		mImageAdapter = new ImageDetailAdapter(getSupportFragmentManager());
		
		mPager = (CompatibleViewPager)findViewById(R.id.picture_pager);
		mPager.setAdapter(mImageAdapter);
		mPager.setOnPageChangeListener(this);
		// The adapter is set first so that the requested position exists when it is selected.
		mPager.setCurrentItem(mIndex);

	}
	
	
	/**
	 * index must lie inside the list, or remove throws. Removing the last image closes the viewer.
	 * Otherwise the pages are rebuilt from the shortened list, because getItemPosition reports
	 * every page as gone.
	 */
	public void delItem(int index){
		mImageList.remove(index);
			
		if(mImageList.size() == 0){
			finish();
		}else if(mImageAdapter != null){
			mImageAdapter.notifyDataSetChanged();// 刷新adapter
		}
	}
	
	/**
	 * 此处调用SinglePictureView中封装的方法
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UPDATE_IMAGEINFO results replace the Image at the returned index. Every other OK result
        // goes to the view on the current page (mIndex), cast to SinglePictureView.
        if (resultCode == Activity.RESULT_OK){
        	if(requestCode == SinglePictureView.UPDATE_IMAGEINFO){
        		int index = data.getIntExtra("index", 0);
        		Image imageinfo = data.getParcelableExtra("info");
        		mImageList.set(index, imageinfo);
        		mImageAdapter.notifyDataSetChanged();
        	}else {
        		((SinglePictureView)pageViews.get(mIndex)).onActivityResult(requestCode, resultCode, data);
        	}
            
        }
    }
	@Override
	protected void onDestroy() {
		mImageAdapter = null;
		pageViews = null;
		super.onDestroy();
	}

	public class ImageDetailAdapter extends FragmentPagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// With POSITION_NONE, the pager drops every page on notifyDataSetChanged, so each view
			// is created again and reads the current list contents.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int index) {
			// Only the index is passed; the fragment reads the Image from the activity's list when
			// it builds its view.
			return ViewFragment.newInstance(index);
		}

		public ImageDetailAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mImageList != null ? mImageList.size() : 0;
		}
		
		/**
		 * Hides the menu of the view stored for index. It is a no-op when the page has no view or
		 * the activity is destroyed.
		 */
		public void hideMenu(int index) {
			if (pageViews != null) {
				BaseSingleView view = pageViews.get(index);
				if (view != null) {
					view.hideMenu();
				}
			}
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The map entry is removed and the fragment's bitmap released before the base class
			// detaches the fragment.
			if (pageViews != null && object instanceof ViewFragment) {
				pageViews.remove(position);
				((ViewFragment)object).releaseViewBitmap();
			}
            super.destroyItem(container, position, object);
        }
	}
	
	public static class ViewFragment extends Fragment {
		private int mPosition;
		private BaseSingleView mView = null;
		public static ViewFragment newInstance(int position) {
			ViewFragment f = new ViewFragment();
            Bundle args = new Bundle();
            args.putInt("position", position);
            f.setArguments(args);
            return f;
        }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			// The position comes from the arguments so it survives fragment recreation; it
			// defaults to 0 when none are set.
			mPosition = bundle != null? bundle.getInt("position") : 0;
			Log.v(TAG, "onCreate "+mPosition);
		}
		
		public void releaseViewBitmap() {
			if (mView != null) {
				mView.releaseBitmap();
				mView = null;
			}
		}
		public void hideMenu() {
			if (mView != null) {
				mView.hideMenu();
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// No view is built when there is no container, no list, or the position lies past the
			// end of the list. For example, after delItem shrinks a 3-image list to 2, position 2
			// gets null.
			if (container == null)return null;
			PictureFragmentActivity activity = (PictureFragmentActivity)getActivity();
			if (activity.mImageList == null) return null;
			Image image = null;
			if (activity.mImageList.size() > mPosition) {
				image = activity.mImageList.get(mPosition);
			}
			if (image == null) return null;
			
    		boolean isImgManager = activity.mIsManager;
			// A user who is not the album manager still gets manager rights on an image that has a
			// nonzero gid and that they created themselves.
			if (!activity.mIsManager && image != null && image.getGid() != 0 && ApplicationVariable.INSTANCE.getOapUid() == image.getCreateUid()) {
    			isImgManager = true;
    		}
			mView = new SinglePictureView(getActivity(), image, mPosition
					, activity.mImageList, isImgManager, activity.mOap_id, activity.mCategory);
			
			// The view is registered so the activity can reach it for hideMenu and
			// onActivityResult.
			activity.pageViews.put(mPosition, mView);
			return mView;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Hides the menu on the newly selected page. It also tracks mIndex, which onActivityResult
		// and onSaveInstanceState use.
		if(mImageAdapter != null){
			mImageAdapter.hideMenu(position);
		}
		mIndex = position;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	// Back finishes the activity explicitly, then the event still goes to the
            	// superclass.
            	finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
