/*
 * Shows a paged list of birthday reminder history. Pulling the list down, and opening the screen,
 * fetch the next page in the background. On return, the page is put in front of the rows already
 * shown. Paging stops once a page comes back short. Opening the screen also clears this notice's
 * unread count.
 */
package com.nd.android.u.cloud.activity.mbless;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chat.ui.widge.ScrollListView;
import com.nd.android.u.cloud.ui.adapter.mbless.BirthdayRemAdapter;
import com.nd.android.u.contact.business.BirthdayRemindPro;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.weibo.util.WeiboActivityUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BirthdayRemActivity extends HeaderActivity
{

    protected ScrollListView mlistView;

    /**
     * Set to false once a page returns fewer than PAGESIZE rows; after that, refreshList only ends
     * the pull animation.
     */
    private boolean mHasMoreData = true;

    protected final static int PAGESIZE = 10;

    private BirthdayRemAdapter mAdapter;

    /**
     * Holds every row shown, oldest pages first. Its size is the offset for the next fetch.
     */
    private List< BirthdayRemindUser > mListUser = new ArrayList< BirthdayRemindUser >();
    /**
     * Written by the background task and read in onPostExecute. Without this hand-off, the fetched
     * page would not reach the UI thread.
     */
    private List< BirthdayRemindUser > mListNewGetUser;
    protected GenericTask mRefreshTask;

    @Override
    protected boolean _onCreate( Bundle savedInstanceState )
    {
    	// The screen is built and loaded only when the base class allows it. The unread count is
    	// cleared either way, and the method returns false.
    	if (super._onCreate(savedInstanceState))
    	{
    		setContentView(R.layout.todo_message_list);
    		initComponent();
    		initEvent();
    		refreshList();
    	}
        // 生日祝福通知消息不以小圆点显示
        clearUnreadMessageCount();
		return false;
        
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();
        mlistView = ( ScrollListView ) findViewById( R.id.message_list );
        mlistView.setCacheColorHint( 0 );
        mlistView.setDivider( null );
        mAdapter = new BirthdayRemAdapter( this );
        mlistView.setAdapter( mAdapter );
        setActivityTitle( R.string.birthday_remind );
        // Supplies the three status strings the list shows while pulling, after release and during
        // loading.
        mlistView.setStatusTitles( new String[] { getResources().getString( R.string.loosen_to_get_msg ),
        		getResources().getString( R.string.drop_down_to_get_msg ), getResources().getString( R.string.getting_msg ) } );
        rightBtn.setVisibility( View.GONE );
    }

    @Override
    protected void initEvent()
    {
        super.initEvent();
        mlistView.setonRefreshListener( new ScrollListView.OnRefreshListener()
        {

            public void onRefresh()
            {
                refreshList();
            }
        } );
        mlistView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
            {
                // The position passed in counts header views, so they are subtracted to index
                // mListUser.
                WeiboActivityUtils.toTweetProfileActivity( BirthdayRemActivity.this,
                		mListUser.get( position - mlistView.getHeaderViewsCount() ).getFid() );
            }
        } );
    }

    /**
     * Description:加载数据
     **/
    public void refreshList()
    {
        if( mHasMoreData == false )
        {
            mlistView.onRefreshComplete();
            return;
        }
        // A new task starts only when none is running, so repeated pulls cannot run two fetches at
        // once.
        if( mRefreshTask == null || mRefreshTask.getStatus() != AsyncTask.Status.RUNNING )
        {
            mRefreshTask = new RefreshListTask();
            mRefreshTask.setListener( mTaskListener );
            TaskParams params = new TaskParams();
            mRefreshTask.execute( params );
        }
    }

    public class RefreshListTask extends GenericTask
    {

        @Override
        public TaskResult _doInBackground( TaskParams... params )
        {
            // Fetches up to PAGESIZE records, skipping the count already loaded. For example, with
            // 10 loaded, it asks for rows from offset 10.
            mListNewGetUser = BirthdayRemindPro.getBirthRemHistory( mListUser.size(), PAGESIZE );
            return TaskResult.OK;
        }

    }

    public TaskListener mTaskListener = new TaskAdapter()
    {

        public void onPostExecute( GenericTask task, TaskResult result )
        {
            if( mListNewGetUser != null )
            {
                // The new page goes in at the top. If 4 rows arrive after 10, indexes 0–3 are new;
                // the 4 is below PAGESIZE, so paging stops. setSelection(4) keeps the previously
                // first row in view.
                mListUser.addAll( 0, mListNewGetUser );
                if( mListNewGetUser.size() < PAGESIZE )
                {
                    mHasMoreData = false;
                }
                mAdapter.setUserList( mListUser );
                mAdapter.notifyDataSetChanged();
                mlistView.setSelection( mListNewGetUser.size() );
            }
            // Runs even when the fetch returned null, so the pull animation always ends. A null
            // page leaves mHasMoreData unchanged.
            mlistView.onRefreshComplete();
        }
    };
    
    /**
	 *  清除公共通知消息未读计数
	 */
	private void clearUnreadMessageCount() {
		// The record is identified by MYAPPID and BIRTHDAYREMINDCODE. The string event then tells
		// subscribers that unread totals changed.
		RecentContactItem item = (AppContactItem) RecentContactItem.getSpecificItem( RecentContactItem.MessageType.APP );
		item.setId( String.valueOf( Configuration.MYAPPID ) );
		((AppContactItem) item).setCode( Configuration.BIRTHDAYREMINDCODE );
		RecentContactRecords.INSTANCE.clearUnreadCount( item );
		// 发送消息未读量改变通知
		EventBus.getDefault().post("unread_count_changed");
	}
}
