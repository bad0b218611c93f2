/*
 * Shows a paged smiley picker that writes into an EditText. Each category has its own tab image,
 * page count, grid column count and remembered page. All of these live in parallel arrays indexed
 * by the category value. setParam must run first: it attaches the paste filter and text watcher
 * and builds the pager, handler and delete-touch listener that every later call relies on. Tapping
 * a cell inserts a span, hands cat smileys to the registered listener, or deletes. Holding the
 * delete cell repeats deletion through a background thread that posts to a handler on the UI
 * thread.
 */
package com.common.smiley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.db.CommonDaoFactory;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.chat.ui.adapter.SmileyAdapter;
import com.nd.android.u.utils.MyPasteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class SmileyView extends LinearLayout{
	/**
	 * Tab view ids in category order; a tab's position here is the category index used for every
	 * per-category array and for the two drawable arrays below.
	 */
	private int[] mIds = { R.id.imgHistory, R.id.imgNormal, R.id.imgEmoji, R.id.imgCat };
	private int mType; //表示输入框的类型
	
	private int[] mSelectedDrawables = {R.drawable.smiley_history_press, R.drawable.smiley_normal_press, R.drawable.smiley_emoji_press,R.drawable.smiley_cat_press};
	private int[] mUnSelectedDrawables = {R.drawable.smiley_history, R.drawable.smiley_normal, R.drawable.smiley_emoji,R.drawable.smiley_cat};
	
	private ArrayList<ImageView> mFunctionList = new ArrayList<ImageView>();
	private int mCurrentSmileyCatagory = Smileyhelper.HISTORY;
	/**
	 * Last pager page shown per category, restored when switching back to that category.
	 */
	private int mCurrentItemIndexs[];
	/**
	 * Page count per category, computed by rounding up the smiley count divided by items per page.
	 */
	private int mPageSizes[];
	private int mPageItems[];
	private int mColumns[];
	private int mTotalCatagory;
	private Context mContext;
	private EditText mEditText;
	private LayoutInflater mInflater;
	private LinearLayout llNode;
	private ViewPager mPager;
	private onSelectCatListener mSelectCatListener;
	private MyPasteListener mPasteListener;
	/**
	 * Set while showSelection moves the pager, so the page-change callback does not overwrite the
	 * remembered page of the new category.
	 */
	private boolean mbIsSwitchCatagory = false;
	private int mMaxLength = 0;	//可输入文本的最大长度
	public static final int MAX_INPUT_LEN = 500; //可输入文本的最大长度
	private boolean mIsInputLimited = false; //是否限制输入长度,默认否
	
	public SmileyView(Context context) {
		super(context);
		this.init(context);
	}
	
	public SmileyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public SmileyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.smiley_dialog, this, true);
	}
	
	/**
	 * The limit flag is read only here, so setInputLimited has to be called before this to add the
	 * length filter. The paste listener is installed as an InputFilter so pasted text can be
	 * converted to smiley spans in afterTextChanged.
	 */
	public void setParam(EditText editText, int type) {
		mEditText = editText;
		mType = type;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEditText.addTextChangedListener(watcher);
        mPasteListener = new MyPasteListener(mContext);
        mPasteListener.setOnPasteCatSmileyListener(pasteCatSmileyListener);
        if (mIsInputLimited) {
        	mEditText.setFilters(new InputFilter[] { mPasteListener, new InputFilter.LengthFilter(MAX_INPUT_LEN) });
        } else {
        	mEditText.setFilters(new InputFilter[] { mPasteListener });
        }
        initView();
	}
	
	/**
	 * mMaxLength is read only when a smiley is inserted, so setting it after the first setParam
	 * call still takes effect.
	 */
	public void setParam(EditText editText,int type, int maxLen) {
		this.setParam(editText, type);
		mMaxLength = maxLen;
	}
	
	private void initView() {
		mTotalCatagory = mIds.length;
		for (int i = 0; i < mTotalCatagory; i++) {
			setOnClickListener(mIds[i]);
		}
		// The arrays are sized from mIds, so category values must fall in the range 0 to
		// mIds.length - 1.
		mCurrentItemIndexs = new int[mTotalCatagory];
		mPageSizes = new int[mTotalCatagory];
		mColumns = new int[mTotalCatagory];
		mPageItems = new int[mTotalCatagory];
		initPageSize();
		mPager = (ViewPager) findViewById(R.id.viewpager);
		llNode = (LinearLayout) findViewById(R.id.llNode);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(pageChangeListener);	
		mHandler = new SmileyHandler(this);
		mDelTouchListener = new OnSmileyDelTouchListener();
	}
	
	private void initPageSize() {
		for (int i = 0; i < mTotalCatagory; i++) {
			// History and cat pages share one page size and column count; all other categories use
			// the second pair.
			if (i == Smileyhelper.HISTORY || i == Smileyhelper.CAT) {
				mPageItems[i] = Smileyhelper.SIZE_CAT;
				mColumns[i] = Smileyhelper.COLUMNS_CAT;
			} else {
				mPageItems[i] = Smileyhelper.SIZE_OTHER;
				mColumns[i] = Smileyhelper.COLUMNS_OTHER;
			}
			int total = Smileyhelper.getInstance().getSmileyList(i).size();
			// Rounds the page count up: for example 25 smileys at 20 per page give 25/20 = 1 plus
			// 1 for the remainder, so 2 pages, while 40 give exactly 2.
			mPageSizes[i] = total / mPageItems[i] + (total % mPageItems[i] == 0 ? 0 : 1);
		}
	}
	
	/**
	 * Updates the page indicator dots. The first pages children are shown, with the remembered
	 * page selected, and the rest are hidden. This assumes llNode holds at least as many children
	 * as the largest page count.
	 */
	private void showCurrentPage() {

		int count = llNode.getChildCount();
		int pages = mPageSizes[mCurrentSmileyCatagory];
		View view;
		int i;
		for (i = 0; i < pages; i++) {
			view = llNode.getChildAt(i);
			view.setVisibility(View.VISIBLE);
			if (i == mCurrentItemIndexs[mCurrentSmileyCatagory]) {
				view.setBackgroundResource(R.drawable.smiley_node_select);
			} else {
				view.setBackgroundResource(R.drawable.smiley_node_normal);
			}
		}
		for (i = pages; i < count; i++) {
			view = llNode.getChildAt(i);
			view.setVisibility(View.GONE);
		}
	}
	
	private void setOnClickListener(int id) {
		ImageView img = (ImageView) findViewById(id);
		img.setOnClickListener(listener);
		mFunctionList.add(img);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tab's position in mFunctionList equals its category index, because
			// setOnClickListener adds tabs in mIds order.
			final int index = mFunctionList.indexOf(v);			
			showSelection(index);
		}
	};

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void setShow(boolean show) {
		if (show) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
	
	public void setOnSelectCatListener(onSelectCatListener listener) {
		mSelectCatListener = listener;
	}
	
	/**
	 * Does nothing when the category is already selected. Otherwise it saves the current page,
	 * switches the tab images, rebuilds the pager for the new category and restores that
	 * category's saved page.
	 */
	public void showSelection(int catagory) {
		if (mCurrentSmileyCatagory != catagory) {
			mCurrentItemIndexs[mCurrentSmileyCatagory] = mPager.getCurrentItem();
			mCurrentSmileyCatagory = catagory;
			for (int i = 0; i < mTotalCatagory; i++) {
				ImageView img = mFunctionList.get(i);
				if (i == mCurrentSmileyCatagory) {
					img.setBackgroundResource(R.drawable.smiley_select);
					img.setImageResource(mSelectedDrawables[i]);
				} else {
					img.setBackgroundResource(0);
					img.setImageResource(mUnSelectedDrawables[i]);
				}
			}

			// Only the history list changes at runtime, so only its page count is recomputed on
			// each switch.
			if (mCurrentSmileyCatagory == Smileyhelper.HISTORY) {
				int total = Smileyhelper.getInstance().getSmileyList(mCurrentSmileyCatagory).size();
				mPageSizes[mCurrentSmileyCatagory] = total / mPageItems[mCurrentSmileyCatagory]
						+ (total % mPageItems[mCurrentSmileyCatagory] == 0 ? 0 : 1);
			}
			mbIsSwitchCatagory = true;
			// getItemPosition returns POSITION_NONE, so this discards every page and re-creates
			// them for the new category.
			adapter.notifyDataSetChanged();
			mPager.setCurrentItem(mCurrentItemIndexs[mCurrentSmileyCatagory], false);
			showCurrentPage();
			// Reset here as well, because the page-change callback fires only if the pager
			// position actually changes.
			mbIsSwitchCatagory = false;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {

			if (mbIsSwitchCatagory) {
				mbIsSwitchCatagory = false;
			}else{
				// Records user swipes as the remembered page of the current category.
				mCurrentItemIndexs[mCurrentSmileyCatagory] = position;
			}
			showCurrentPage();
		}	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			// Any scroll state change stops a running delete repeat, so swiping away while holding
			// delete ends it.
			mIsTouchDel=false;
		}
	};

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Page count follows the current category, which is why showSelection must change the
			// category before notifying.
			return mPageSizes[mCurrentSmileyCatagory];
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh grid whose SmileyAdapter is given the category and page number;
			// item clicks and delete holds are wired per grid.
			LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.smiley_grid, null);
			GridView view = (GridView) ll.findViewById(R.id.gridview);
			view.setNumColumns(mColumns[mCurrentSmileyCatagory]);
			SmileyAdapter adapter = new SmileyAdapter(mContext, mCurrentSmileyCatagory);
			adapter.setPageNo(position);
			view.setAdapter(adapter);
			view.setOnItemClickListener(itemClickListener);
			view.setOnTouchListener(mDelTouchListener);
			container.addView(ll);
			return ll;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			SmileyAdapter simpleAdapter = (SmileyAdapter) parent.getAdapter();
			Smiley smiley = (Smiley) simpleAdapter.getItem(position);
			if(smiley.id == Smileyhelper.DEL_ID) {
				mEditText.setText("");
			}
			return true;
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SmileyAdapter simpleAdapter = (SmileyAdapter) parent.getAdapter();
			final Smiley smiley = (Smiley) simpleAdapter.getItem(position);

			// Delete cells delete one character and stop here, so the rest handles only real
			// smileys.
			if(checkDeleteSmiley(smiley)) return;

			int smileyId = smiley.id;
			ApplicationInfo appInfo = mContext.getApplicationInfo();
			// The smiley's drawable is looked up by its name; if no such drawable exists the tap
			// does nothing.
			int resID = mContext.getResources().getIdentifier(smiley.name, "drawable", appInfo.packageName);
			if (resID != 0) {
				// Cat smileys are not inserted into the text but passed to the listener; if no
				// listener is set, the tap has no effect beyond history.
				if(Smileyhelper.getInstance().isCatID(smileyId)){
					if(mSelectCatListener != null){
						mSelectCatListener.onSelectCat(smiley);
					}
				}
				else{
					Smileyhelper.getInstance().setSpannableToEditText(smileyId,resID,mEditText,mType,mMaxLength);
				}
				
				if(smileyId != Smileyhelper.DEL_ID)
				{
					// History is written on a pool thread. The cache is refreshed only when the
					// insert does not return -1, and the stored list is capped at
					// MAX_HISTORY_COUNT.
					NdExecutors.getCachedThreadPool().submit(new Runnable() {
						@Override
						public void run() {
							smiley.lastUsedTime = System.currentTimeMillis();
			    			// 插入最近使用，并且限制count为24
							if (CommonDaoFactory.getInstance().getSmileyHistoryDao().insertSmiley(smiley, MAX_HISTORY_COUNT) != -1) {
								// 如果存储成功，则刷新缓存数据
								Smileyhelper.getInstance().refreshHistorySmiley();
							}			    			
						}
					});
				}
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// After a paste, the whole text is rebuilt as smiley spans. setHasDone(true) is set
			// before setText, so the nested afterTextChanged that setText triggers does not
			// convert again.
			if (mPasteListener.getIsDoPaste()) {
				if (!mPasteListener.getHasDone()) {
					SpannableString spanStr = Smileyhelper.getInstance().getSmileySpannableString(s.toString(), mType);
					mPasteListener.setIsDoPaste(false);
					mPasteListener.setHasDone(true);
					mEditText.setText(spanStr);
				}
			}

			// Restores the cursor from the paste listener, clamped so it never passes the end of
			// the possibly shorter text.
			int finalSelection = Math.min(mPasteListener.getSelection(), mEditText.getText().length());
			mEditText.setSelection(finalSelection);
		}
   };
   
   private MyPasteListener.onPasteCatSmileyListener pasteCatSmileyListener = new MyPasteListener.onPasteCatSmileyListener() {
	
		@Override
		public void onPasteCatSmiley(int id) {
			// A pasted cat smiley carries only its id here; the listener receives no name or other
			// fields.
			Smiley smiley = new Smiley();
			smiley.id = id;
			if(mSelectCatListener != null){
				mSelectCatListener.onSelectCat(smiley);
			}
		}
	};
	
	public interface onSelectCatListener{
		public void onSelectCat(Smiley smiley);
	}
	
	private  OnSmileyDelTouchListener mDelTouchListener;
	
	/**
	 * Shared between the touch listener, the repeat thread and the page-change callback; clearing
	 * it ends the repeat loop.
	 */
	public boolean mIsTouchDel=false;
	
	class OnSmileyDelTouchListener implements OnTouchListener{
		
		/**
		 * Delay in milliseconds between repeated deletions while the delete cell is held.
		 */
		int TIME=150;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On press, the touch point is mapped to a grid cell. Only the delete cell starts the
			// repeat thread, which sends one DEL_ONE message every 150 ms until the flag is
			// cleared.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				GridView gv=(GridView)v;
				int index = gv.pointToPosition((int) event.getX(), (int) event.getY());
				SmileyAdapter simpleAdapter = (SmileyAdapter) gv.getAdapter();
				if(index>=0){
					Smiley smiley = (Smiley) simpleAdapter.getItem(index);
					if(smiley!=null&&smiley.id == Smileyhelper.DEL_ID){
						mIsTouchDel=true;
						Thread t=new Thread(){
							@Override
							public void run() {
								super.run();
								while(mIsTouchDel){
									try {
										Thread.sleep(TIME);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if(mIsTouchDel){
										mHandler.sendEmptyMessage(DEL_ONE);
									}
								}
							}
						};
						t.start();
					}
				}
			}
			else if(event.getAction()==MotionEvent.ACTION_UP){
				// Releasing the finger stops the repeat; the thread sees the cleared flag after
				// its current sleep and then exits.
				mIsTouchDel=false;
			}
			// Returns false so the grid still handles the touch, and a normal tap on delete also
			// reaches the item click handler.
			return false;
		}
	}
	
	private SmileyHandler mHandler;
	private static final int DEL_ONE=1;
	
	static class SmileyHandler extends Handler {
		
		/**
		 * Holds the view only weakly, so queued messages do not keep it reachable; once it is
		 * collected, messages are ignored.
		 */
		private WeakReference<SmileyView> mOuter;

		public SmileyHandler(SmileyView ctx) {
			mOuter = new WeakReference<SmileyView>(ctx);
		}

		@Override
		public void handleMessage(Message msg) {
			SmileyView outer = mOuter.get();
			if (outer != null) {
				if(DEL_ONE==msg.what){
					// Runs on the handler's thread, so the background repeat thread never touches
					// the EditText directly.
					outer.deleteOne();
				}
			}
		}
	}
	
	/**
	 *删除点击的元素 
	 * @return 是否是删除键
	 */
	private boolean checkDeleteSmiley(Smiley smiley){
		boolean isdeleted;
		// Returns true only for the delete cell, after deleting one character.
		if (smiley.id == Smileyhelper.DEL_ID) {
			deleteOne();
			isdeleted = true;
		}
		else{
			isdeleted = false;
		}
		return isdeleted;
	}

	public void hideCatagory(int catagory){
		// The index is a category value, matching the order of mIds.
		mFunctionList.get(catagory).setVisibility(GONE);
	}
	
	/**
	 * 是否显示功能区域
	 * @param isShow 是否显示，true表示显示，false表示不显示
	 */
	public void setIsShowSmileyFunc(boolean isShow) {
		LinearLayout llFunction = (LinearLayout)findViewById(R.id.llFunction);
		// Only hides; passing true does not show a hidden function area again.
		if (!isShow) {
			llFunction.setVisibility(View.GONE);
		}
	}
	
	/// 模拟删除按钮事件
	private void deleteOne() {
		// Sends a DEL key down and up through the EditText, so deletion works like backspace at
		// the cursor, including removing a whole smiley span if the key handling does so.
		KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
		mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
		mEditText.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
	}
	
	/**
	 * 设置有输入长度限制
	 */
	public void setInputLimited() {
		// Has effect only before setParam, where the length filter is installed.
		mIsInputLimited = true;
	}

	/**
	 * 最大输入的历史记录
	 */
	private static final int MAX_HISTORY_COUNT = 24;
}
