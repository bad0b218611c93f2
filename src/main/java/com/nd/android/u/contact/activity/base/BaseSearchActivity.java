/*
 * Searches contacts as the user types and pages the results into a list, showing a panel of
 * recommended friends when no query is active. A non-empty query resets the paging state and
 * starts a SearchUserTask, whose doSearch (supplied by a subclass) fills a temporary list and
 * total off the UI thread. mSearchUserTaskListener then either replaces contractList or appends to
 * it, depending on getMoreflag. Scrolling to the bottom while idle requests the next page with the
 * saved filter. Backpack flower-sending extras are copied into the ContactGlobalVariable singleton
 * on create, used when a user is picked, and reset on destroy.
 */
package com.nd.android.u.contact.activity.base;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.common.commonInterface.weibo.CommonFriendInfo;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.RecommendFriendAdapter;
import com.nd.android.u.contact.adapter.SearchFriendAdapter;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseSearchActivity extends HeaderActivity implements SearchFriendAdapter.ListStatusListener, SearchBarWidget.OnSearchListener
{
    /** 最大显示500名字  */
    protected static final int maxListSize = 500;
	/** 每次显示20名字  */
    protected static final int maxSize = 20;

	/**
	 * Total count reported by the latest fresh search; it is compared with the list size to tell
	 * when every result has been loaded.
	 */
	protected int total = 0;
	/**
	 * Counts appended pages and is reset to 0 on each new query.
	 */
	protected int pageNo = 0;
	protected final int pos = 20;

	/**
	 * True from moreSearchFriend until a load-more result arrives, whether it succeeds or fails;
	 * it blocks duplicate page requests from repeated idle scroll events.
	 */
	protected boolean isloading = false;
	/**
	 * False while the list is touched or flinging and true when it settles; exposed to the
	 * adapters through canToLoadHeader.
	 */
	protected boolean canLoadHeader = true;
	
	protected GenericTask mSearchUserTask;
	/**
	 * Written by every searchUser call and read when the result arrives, so it reflects the most
	 * recent request.
	 */
	protected boolean getMoreflag;
	/**
	 * Last non-empty query, reused by load-more requests and cleared by onSearchCancel.
	 */
	protected String filter = "";

    /** 是否为背包赠送*/
    protected boolean mIsBackpackSendflower = false;
    private boolean mBackpackHasSend = false;

	protected ListView listView;

	protected LinearLayout getMoreView;

	protected SearchFriendAdapter adapter;
	/**
	 * Null until the first search result; a fresh search replaces it with the task's list, and a
	 * load-more appends to it.
	 */
	protected List<SearchContract> contractList;

	protected InputMethodManager imm;

	protected LinearLayout inputly;
	
	protected SearchBarWidget mSearchBarWidget;

	protected LinearLayout layoutRecommend;
	protected ListView lvRecommend;
	protected RecommendFriendAdapter recommendAdapter;
	/**
	 * Written on the background thread by GetRecommendList and read on the UI thread in its
	 * listener.
	 */
	protected ArrayList<CommonFriendInfo> commonList;
	protected GenericTask mGetRecommendList;
	
    /**
     * Loads common friends into commonList off the UI thread; mGetRecommendListListener displays
     * them.
     */
    protected class GetRecommendList extends GenericTask
    {

        @Override
        protected final TaskResult _doInBackground(TaskParams... params)
        {
            commonList = ContactCallOtherModel.WeiboEntry.getWeiboCommonFriend();
            return TaskResult.OK;
        }
        
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The item id and send count go into the shared singleton, where selectedUserFid reads
        // them; onDestroy zeroes them.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            if (bundle.containsKey("backpack_sendflower"))
            {
                mIsBackpackSendflower = bundle.getBoolean("backpack_sendflower");
            }
            
            if (bundle.containsKey("itemid"))
            {
                ContactGlobalVariable.getInstance().mItemid = bundle.getLong("itemid");
            }
            if (bundle.containsKey("sendCount"))
            {
                ContactGlobalVariable.getInstance().mFlowerNum = bundle.getInt("sendCount");
            }
        }
        
        // The layout must be set before initComponent looks up views by id.
        setContentView(R.layout.search_contact);
        initComponent();
        initComponentValue();
        initEvent();
        
    }
	
	@Override
    public final void initComponent()
    {
        super.initComponent();
        
        setTitle();

        listView = (ListView) findViewById(R.id.local_search_result_list);
        mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar);
        mSearchBarWidget.setOnSearchListener(this);
        layoutRecommend = (LinearLayout)findViewById(R.id.layoutRecommend);
        lvRecommend = (ListView)findViewById(R.id.lvRecommend);
        // Inflated with no parent and attached as a footer only after a fresh search reports more
        // than maxSize results.
        getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot, null);
        
    }
	public abstract void setTitle();
	
	@Override
	public final boolean canToLoadHeader() {
		return canLoadHeader;
	}

	@Override
	public final void selectedUserFid(long fid, String name) {
        // Builds a minimal user from the chosen row's fid and name and hands it on with the item
        // id and count stored in onCreate.
        mBackpackHasSend = true;
        OapUserSimple oapUserSimp = new OapUserSimple();
        oapUserSimp.fid = fid;
        oapUserSimp.username = name;
        ContactCallOtherModel.toBackpackSendFlower(BaseSearchActivity.this, oapUserSimp, ContactGlobalVariable.getInstance().mItemid, ContactGlobalVariable.getInstance().mFlowerNum);
	}
	
	@Override
    protected final void initComponentValue()
    {
        // The adapter is bound to contractList as it stands, which is still unset on first
        // creation; results reach it later through showListView.
        getRecommend();

        adapter = new SearchFriendAdapter(this, contractList, mIsBackpackSendflower, this);
        listView.setAdapter(adapter);
    }

	@Override
	public final void initEvent() {
		super.initEvent();
		listView.setTextFilterEnabled(true);
		listView.setDivider(null);

		listView.setOnScrollListener(onScrollListener);
	}

	/**
	 * Carries one search through the background thread: the key is taken from the params, and
	 * doSearch is expected to fill tempList and tempTotal, which the listener reads after
	 * completion.
	 */
	public class SearchUserTask extends GenericTask
    {
	    private List<SearchContract> tempList = new ArrayList<SearchContract>();
	    private String key = "";
	    private int tempTotal = 0;
	    
	    protected SearchUserTask()
        {
            
        }
	    public final String getKey()
        {
            return key;
        }
	    final int getTempTotal()
	    {
	        return tempTotal;
	    }
	    
	    final List<SearchContract> getTempList()
        {
            return tempList;
        }
	    public final void clearList()
	    {
	        tempList.clear();
	    }
	    public final void addAll(List<SearchContract> list)
	    {
	        tempList.addAll(list);
	    }

        public final void setTempTotal(int total)
        {
            this.tempTotal = total;
        }
        
        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected final TaskResult _doInBackground(TaskParams... params)
        {
            try
            {
                // If the "key" lookup throws, key stays "" and the search still runs with it.
                key = params[0].getString("key");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs on the background thread, and the task reports OK whatever doSearch does.
            doSearch(this);

            return TaskResult.OK;
        }

    }

    /**
     * Called off the UI thread; implementations should fill the task through clearList/addAll and
     * setTempTotal and must not touch views.
     */
    public abstract void doSearch(SearchUserTask task);

  final void getRecommend()
  {
      // A new fetch is skipped only when recommendations are already loaded and a previous fetch
      // is still running.
      if (commonList == null || commonList.size() == 0 || mGetRecommendList == null || mGetRecommendList.getStatus() != AsyncTask.Status.RUNNING)
      {
          mGetRecommendList = new GetRecommendList();
          mGetRecommendList.setListener(mGetRecommendListListener);
          TaskParams params = new TaskParams();
          mGetRecommendList.execute(params);
      }

  }

  final void searchUser(boolean isMoreflag, String key)
  {
      getMoreflag = isMoreflag;
      
      // A still-running earlier search is cancelled so that only the latest query's task is in
      // flight.
      if (mSearchUserTask != null)
      {
          if(mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING)
          {
              mSearchUserTask.cancel(true);
          }
      }

      mSearchUserTask = new SearchUserTask();
      mSearchUserTask.setListener(mSearchUserTaskListener);
      
      TaskParams params = new TaskParams();
      params.put("key", key);
      mSearchUserTask.execute(params);
  }

  protected TaskListener mGetRecommendListListener = new TaskAdapter()
  {

	@Override
	public void onPostExecute(GenericTask task, TaskResult result)
	{
		// The adapter is created on the first result even when the list is empty, so later fetches
		// only update it.
		if(recommendAdapter == null){
			recommendAdapter = new RecommendFriendAdapter(BaseSearchActivity.this, commonList, mIsBackpackSendflower, BaseSearchActivity.this);
			lvRecommend.setAdapter(recommendAdapter);
		}
		
		if(commonList == null || commonList.size() == 0){
			return;
		}
		recommendAdapter.setList(commonList);
		recommendAdapter.notifyDataSetChanged();
		layoutRecommend.setVisibility(View.VISIBLE);
	}
  };

    /**
     * Pushes the current contractList into the adapter and shows the result list.
     */
    final void showListView(boolean hasData)
    {
        adapter.setList(contractList);
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

	protected TaskListener mSearchUserTaskListener = new TaskAdapter()
    {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            // Any search result replaces the recommendation panel with the result list.
            if(layoutRecommend.getVisibility() == View.VISIBLE)
            {
                layoutRecommend.setVisibility(View.GONE);
            }
            
            if (result == TaskResult.OK)
            {
                SearchUserTask searchTask = (SearchUserTask)task;
                // Load-more branch: the new page is appended, the loading guard is released and
                // the page counter advances.
                if (getMoreflag)
                {
                    if (contractList == null)
                    {
                        contractList = new ArrayList<SearchContract>();
                    }
                    contractList.addAll(searchTask.getTempList());
                    isloading = false;
                    pageNo++;
                    showListView(true);
                    
                    // With total 45 and 20 rows from the first search, appended pages of 20 and 5
                    // bring the size to 45, and the footer is removed; reaching 500 rows removes
                    // it as well.
                    if (total == contractList.size() || contractList.size() >= maxListSize)
                    {
                        listView.removeFooterView(getMoreView);
                    }
                }
                else
                {
                    // Fresh-search branch: the list and total are replaced outright.
                    total = searchTask.getTempTotal();
                    contractList = searchTask.getTempList();
                    if (total == 0)
                    {
                        showListView(false);
                    }
                    else if (total > maxSize)
                    {
                        showListView(true);
                        listView.addFooterView(getMoreView);
                        // The adapter is set again after the footer is added; on older Android
                        // versions, a footer added after setAdapter does not show.
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        showListView(true);
                    }
                }
            }
            else
            {
                // On failure, only the loading guard is cleared, so a later idle scroll can retry
                // the page.
                if (getMoreflag)
                    isloading = false;
            }
        }
    };

    @Override
    protected final void onDestroy()
    {
        // The running search is cancelled, and the backpack globals are reset so a later screen
        // does not reuse this item id, count or map.
        if(mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mSearchUserTask.cancel(true);
        }
        ContactGlobalVariable.getInstance().mItemid = 0;
        ContactGlobalVariable.getInstance().mFlowerNum = 0;
        ContactGlobalVariable.getInstance().clearFlowerBackPackMap();
        super.onDestroy();
    }
  
    final void moreSearchFriend()
    {
        isloading = true;
        searchUser(true, filter);
    }
    
    protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState)
            {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    canLoadHeader = true;
                    
                    // Footer rows are excluded from both the count and the last visible position;
                    // with 20 rows plus a footer, getCount is 21, size is 20, and isLast holds
                    // when position 20 minus 1 equals 19.
                    int hasFoot = ((ListView)view).getFooterViewsCount();
                    int size = view.getCount() - hasFoot;
                    boolean isLast = (size - 1 == view.getLastVisiblePosition() - hasFoot);
                    // The next page is requested only when no load is pending, the last data row
                    // is visible, fewer than 500 rows are loaded, and the list is not yet at the
                    // total.
                    if (!isloading && adapter != null && isLast && size < maxListSize && size != total)
                    {
                        moreSearchFriend();
                    }
                    else
                    {
                        // Otherwise the rows are refreshed while canToLoadHeader now reports true.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    canLoadHeader = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    canLoadHeader = false;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        }
    };

    @Override
    public final void onSearchChange(String search)
    {
        // Clearing the box is treated as a cancel; any other text resets paging, drops the footer
        // and starts a fresh search.
        if (TextUtils.isEmpty(search))
        {
            onSearchCancel();
        }
        else
        {
            pageNo = 0;
            total = 0;
            isloading = false;
            listView.removeFooterView(getMoreView);
            filter = search;
            searchUser(false, search);
        }
    }

    @Override
    public final void onSearchCancel()
    {
        // After a 50 ms delay, the UI thread clears the filter, shows recommendations if any were
        // loaded, and hides the result list.
        new Timer().schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        filter = "";
                        if (commonList != null && commonList.size() != 0)
                            layoutRecommend.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        }, 50);
    }
}
