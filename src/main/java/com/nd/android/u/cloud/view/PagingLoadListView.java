/*
 * Multi-column list that loads data page by page and shows the loading state in a footer. A scroll
 * listener set by setOnScrollListener or setPauseOnScrollListener tracks the last visible data
 * row. When that row is the last data item and loading is allowed, the listener shows the footer,
 * blocks further loads and asks the IListViewNextPageListener for page curPageNumber + 1. The
 * caller passes the fetched list to handleData, which appends it to the adapter; handleSuccess
 * then either advances the page and re-enables loading, or shows the end text for a page shorter
 * than PAGE_SIZE. resetParams returns the list to page 0.
 */
package com.nd.android.u.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.cloud.adapter.BaseListViewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PagingLoadListView extends MultiColumnListView{
	/**程序标签*/
	private String TAG = "PagingLoadListView";
	
	/**加载进度条*/
	private ProgressBar loadingProgressBar;
	
	private TextView loadingTv;
	
	private ImageView loadingFailIv;
	/**加载进度条view*/
	private PagingLoadFooterView loadingDialog = null;
	
	/**加载数据适配器*/
	private BaseListViewAdapter  adapter = null;
	
	/**是否能加载下一页*/
	private boolean bolCanLoadNextPage = true;
	
	/**当前总数量*/
	private int curTotalNumber;
	
	/**当前可显示的最后一条的位置*/
	private int curLastItemPos;
	
	/**
	 * Last page handled successfully. It starts at 0, so the first request asks for page 1, and
	 * only handleSuccess raises it, after a full page.
	 */
	private int curPageNumber;
	
	/**
	 * Y of the last ACTION_DOWN, compared on ACTION_UP to tell the swipe direction.
	 */
	private float mLastMotionY;
	
	/**
	 * Size of the most recent page passed to addNextPageDataList, or 0 for a null or empty one;
	 * handleSuccess compares it with PAGE_SIZE to detect the last page.
	 */
	private int loadedNumber;
	
	private IScrollDirectionListener scrollDirectionListener;
	/**
	 * Receives page requests from asyncLoadNextPage; it is set only by the two scroll-listener
	 * setters, so one of them must run before a load can fire.
	 */
	IListViewNextPageListener nextPageListener;
	
	/**
	 * 分页加载配置
	 *
	 */
	public class PagingConfig{
		/**分页大小*/
		public static final int PAGE_SIZE = 20;
		/**正在加载提示文字*/
		public static final String LOADING_TXT = "正在加载...";
		/**已加载所有数据提示文字*/
		public static final String LOADING_END_TXT = "到底了哦!";
		/**加载数据失败提示文字*/
		public static final String LOAD_FAIL_TXT = "暂无数据";
	}
	
	public PagingLoadListView(Context context) {
		this(context, null);
	}
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param attrs 属性集合
	 */
	public PagingLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors create the footer, so the loading methods always have it.
		loadingDialog = new PagingLoadFooterView(context, R.layout.pagingload_footer);
		
		// The footer stays hidden until a load starts or a result is handled.
		addFooterView(loadingDialog);
		loadingDialog.setVisibility(GONE);
		loadingProgressBar = (ProgressBar)loadingDialog.findViewById(R.id.footerpb);
		loadingTv = (TextView)loadingDialog.findViewById(R.id.footertv);
		loadingFailIv = (ImageView)loadingDialog.findViewById(R.id.nodataiv);
	}

	/**
	 * 克隆参数
	 * @param list 待克隆的列表控件
	 */
	public void cloneParam( PagingLoadListView list ){
		// Copies the paging counters and the footer's visible state and text from another list;
		// the adapter and listeners are not copied.
		curTotalNumber = list.curTotalNumber;
		curLastItemPos = list.curLastItemPos;
		curPageNumber = list.curPageNumber;
		bolCanLoadNextPage=list.bolCanLoadNextPage;
		loadedNumber = list.loadedNumber;
		
		loadingDialog.setVisibility(list.loadingDialog.getVisibility());
		loadingProgressBar.setVisibility(list.loadingProgressBar.getVisibility());
		loadingFailIv.setVisibility(list.loadingFailIv.getVisibility());
		loadingTv.setVisibility(list.loadingTv.getVisibility());
		loadingTv.setText(list.loadingTv.getText());
	}
	
	/**
	 * 注册滚动事件
	 * @param listener 下一页加载监听
	 * @param la 数据适配器
	 */
	public void setOnScrollListener(final IListViewNextPageListener listener,BaseListViewAdapter la){
		nextPageListener = listener;
		this.adapter = la;
		this.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScroll(PLA_AbsListView view, int mFirstVisibleItem,
					int mVisibleItemCount, int mTotalItemCount) {
				// Position of the last visible item counted among data rows, e.g. first visible 0,
				// 6 visible and 1 header gives 0 + 6 - 1 - 1 = 4.
				curLastItemPos = mFirstVisibleItem+mVisibleItemCount-1-headerViewCount();
			}
			
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// Nothing happens until the last data row is on screen: with 20 items the
				// threshold is 19, so a last visible position of 18 returns here.
				if (curLastItemPos < curTotalNumber-1 ) {
					return;
				}
	
				if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes headers and the footer, so subtracting 1 and the header
					// count leaves the data rows, e.g. 22 - 1 - 1 = 20 with one header.
					setCurrentTotalNumber(view.getCount() - 1 - headerViewCount());
					if (bolCanLoadNextPage && view.getVisibility()==View.VISIBLE) {
						// 显示正在加载进度条
						loadingDialog.setVisibility(View.VISIBLE);
						loadingProgressBar.setVisibility(View.VISIBLE);
						loadingTv.setVisibility(View.VISIBLE);
						loadingTv.setText(PagingConfig.LOADING_TXT);
						// Cleared before the request so later scroll events cannot send a second
						// one; only handleSuccess sets it back.
						bolCanLoadNextPage = false;
						
						// 加载下一页
						asyncLoadNextPage();
					}
				}
				
			}
		});
		
	}
	
	/**
	 * 注册滚动事件
	 */
	public void setPauseOnScrollListener(final ImageLoader imageLoader,final IListViewNextPageListener listener,BaseListViewAdapter la){
		nextPageListener = listener;
		this.adapter = la;
		this.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScroll(PLA_AbsListView view, int mFirstVisibleItem,
					int mVisibleItemCount, int mTotalItemCount) {
				curLastItemPos = mFirstVisibleItem+mVisibleItemCount-1-headerViewCount();
			}
			
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading pauses during a fling and resumes once the list is idle, while a
				// touch scroll leaves it as it was. This runs before the end-of-list check, so it
				// applies at any scroll position.
				case OnScrollListener.SCROLL_STATE_IDLE:
					 imageLoader.resume();
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					 imageLoader.pause();
					break;
				}
				if (curLastItemPos < curTotalNumber-1 ) {
					return;
				 }
	
				if (scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == PLA_AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 setCurrentTotalNumber(view.getCount() - 1 - headerViewCount());
					 if (bolCanLoadNextPage && view.getVisibility()==View.VISIBLE) {
						// 显示正在加载进度条
						loadingDialog.setVisibility(View.VISIBLE);
						loadingProgressBar.setVisibility(View.VISIBLE);
						loadingTv.setVisibility(View.VISIBLE);
						loadingTv.setText(PagingConfig.LOADING_TXT);
						bolCanLoadNextPage = false;
						 
						// 加载下一页
						asyncLoadNextPage();
					 }
				}
				
			}
		});
		
	}
	
	public void setOnScrollDirectionListener(IScrollDirectionListener listener){
		this.scrollDirectionListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt) {

        float y = evt.getY();

        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:

            mLastMotionY = y;

            break;
        case MotionEvent.ACTION_UP: 
            // Screen y grows downward, so a finger that ends lower than it started reports
            // onScrollUp and one that ends higher reports onScrollDown; an unchanged y reports
            // nothing. The event is always passed on to the list afterwards.
            if (mLastMotionY < y) {
            	if(this.scrollDirectionListener != null)
            		this.scrollDirectionListener.onScrollUp();
            } else if(mLastMotionY > y){
            	if(this.scrollDirectionListener != null)
            		this.scrollDirectionListener.onScrollDown();
            }
            break;
        }

        return super.onTouchEvent(evt);
    }
	
	
	/**
	 * 异步加载下一页数据
	 */
	public void asyncLoadNextPage(){
		// Requests the page after the last completed one; curPageNumber itself is advanced only by
		// handleSuccess.
		nextPageListener.onNextPage(curPageNumber+1);
	}
	
	/**
	 * 设置当前页码
	 * @param currentPagePosition 当前页码
	 */
	public void setCurrentPageNumber(int currentPagePosition){
		curPageNumber = currentPagePosition;
	}
	
	/**
	 * 设置当前总数量
	 * @param currentTotalNumber 当前总数量
	 */
	public void setCurrentTotalNumber(int currentTotalNumber){
		curTotalNumber = currentTotalNumber;
	}
	
	/**
	 * 获取当前总数量
	 * @return 当前总数量值
	 */
	public int getCurrentTotalNumber(){
		return curTotalNumber;
	}
	
	public void handleSuccess(){
		bolCanLoadNextPage = true;
		// A page smaller than PAGE_SIZE counts as the last: 7 items show the end state and keep
		// loading off, while exactly 20 advance curPageNumber and hide the footer. The end text
		// appears only once the list is scrolled past its first row.
		if(loadedNumber < PagingConfig.PAGE_SIZE ){
			loadingDialog.setVisibility(View.VISIBLE);
			loadingProgressBar.setVisibility(View.GONE);
			loadingFailIv.setVisibility(View.GONE);
			if(curLastItemPos > 0){
				loadingTv.setVisibility(View.VISIBLE);
				loadingTv.setText(PagingConfig.LOADING_END_TXT);
			}
			bolCanLoadNextPage = false;
		}else{
			curPageNumber++;//每加载完一页后才加一
			loadingDialog.setVisibility(View.GONE);
		}
	}
	
	public void handleData(ArrayList<?> list){
		// Failure is shown only while the list is still empty and the new page is null or empty;
		// an empty page after earlier data goes through handleSuccess instead, where loadedNumber
		// 0 marks the end.
		if(curTotalNumber == 0 && (list == null || list.size() == 0)){
			handleFailure();
		}else{
			handleSuccessAndAddData(list);
		}
	}
	
	public void handleSuccessAndAddData(ArrayList<?> list){
		addNextPageDataList(list);
		handleSuccess();
	}
	
	/**
	 * Shows the no-data icon and text in the footer. It leaves bolCanLoadNextPage unchanged, so
	 * after a scroll-triggered load it stays false until resetParams.
	 */
	public void handleFailure(){
		loadingDialog.setVisibility(View.VISIBLE);
		loadingProgressBar.setVisibility(View.GONE);
		loadingFailIv.setVisibility(View.VISIBLE);
		loadingTv.setVisibility(View.VISIBLE);
		loadingTv.setText(PagingConfig.LOAD_FAIL_TXT);
	}
	/**
	 * 注册参数
	 * @param newAdapter 在线适配器
	 */
	public void setNewAdapter(BaseListViewAdapter newAdapter){
		// Only the adapter used for adding pages and counting changes here; the list keeps
		// displaying the adapter last passed to setAdapter.
		adapter = newAdapter;
		adapter.notifyDataSetChanged();
		curTotalNumber = adapter.getCount();
	}
	
	/**
	 * 添加下一页数据列表
	 * @param lstPageData
	 */
	private void addNextPageDataList(ArrayList<?> lstPageData){
		if(lstPageData != null && lstPageData.size()>0){
			loadedNumber = lstPageData.size();
			adapter.addItemList(lstPageData);
			// Taken from the adapter, so the total includes all earlier pages and not just this
			// one.
			curTotalNumber = adapter.getCount();
		}else{
			loadedNumber = 0;
		}
	}
	
	/**
	 * 注册参数
	 * @param adapter 在线适配器
	 */
	@Override
	public void setAdapter(ListAdapter adapter){
		super.setAdapter(adapter);
		// Any non-null adapter must be a BaseListViewAdapter, because it is cast for paging use; a
		// null adapter leaves the stored adapter and counter unchanged.
		if(adapter != null){
			curTotalNumber = adapter.getCount();
			this.adapter = (BaseListViewAdapter) adapter;
		}
	}
	
	public void removeLoadingDialog(){
		loadingDialog.setVisibility(View.GONE);
	}
	
	public void showLoadingDialog(){
		loadingDialog.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 移除底部加载进度条
	 */
	private void removeFooterView(){
		if(getAdapter() != null && hasFooterView()){
			removeFooterView(loadingDialog);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 是否含有底部加载进度条
	 * @return 真，有底部加载进度条；反之，无底部加载进度条
	 */
	private boolean hasFooterView(){
		return this.getFooterViewsCount() == 1 ? true : false;
	}
	
	private int headerViewCount(){
		return getHeaderViewsCount();
	}
	
	/**
	 * 设置参数为初始值
	 */
	public void resetParams(){
		resetLoadingDialog();
		// Clearing the data list and mHRRecognizeSet and then setting the adapter again refreshes
		// the list and reads a count of 0. The counters below are zeroed as well, which covers the
		// case with no adapter.
		if( adapter != null && adapter.getDataList() != null){
			adapter.getDataList().clear();
			adapter.mHRRecognizeSet.clear();
			setAdapter(adapter);
		}
		bolCanLoadNextPage=true;
		curTotalNumber = 0;
		curLastItemPos = 0;
		curPageNumber = 0;
	}
	
	private void resetLoadingDialog(){
		loadingProgressBar.setVisibility(View.VISIBLE);
		loadingTv.setVisibility(View.GONE);
		// The footer is re-added only when none is present, so repeated resets don't stack
		// footers.
		if(this.getFooterViewsCount() == 0)
			addFooterView(loadingDialog);
		loadingDialog.setVisibility(View.GONE);
	}
	
	/**
	 * 下一页加载监听事件接口
	 */
	public interface IListViewNextPageListener{
		/**
		 * pageNumber starts at 1 and is one past the last page handled successfully.
		 */
		public void onNextPage(int pageNumber);
	}
	
	/**
	 * LIST VIEW 滚动方向监听接口
	 *
	 */
	public interface IScrollDirectionListener{
		public void onScrollUp();
		public void onScrollDown();
	}
}
