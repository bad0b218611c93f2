/*
 * Lists raffle records 20 at a time, with a footer button that loads the next batch. onCreate
 * binds the views and adds the footer, wires the clicks, and then init starts the first load. Each
 * load runs GetLotteryHisTask off the UI thread, which replaces mRaffList with one page fetched at
 * offset LotP. On the UI thread the task listener then advances LotP and either builds the adapter
 * or appends to it. It also posts Handler messages that restore the footer button, or remove the
 * footer once a short page arrives. The list's flipper callbacks call setChecked or disCheck on
 * the adapter for the row under the touch point.
 */
package com.nd.android.u.tast.lottery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.common.commonInterface.task.RafflesList;
import com.common.http.HttpException;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.adapter.RafflesListAdapter;
import com.nd.android.u.tast.lottery.view.LotteryListview;
import com.nd.android.u.utils.ToastUtils;

/**
 * 我的抽奖记录列表<br>
 */
public class RafflesListActivity extends Activity
{
    private Button							header_btn_return;
    private Button							bt;
    private ProgressBar						pg;
    private LotteryListview					mListView;
    private RafflesListAdapter				mAdapter;
    private GenericTask						mGetLotHisTask;
    private ProgressDialog					m_dialog;
    /**
     * Holds only the most recently fetched page, not the whole list; each background run replaces
     * it and the listener reads it afterwards.
     */
    private RafflesList						mRaffList			= new RafflesList();

    /**
     * Count of records received so far; it is both the offset sent with the next request and the
     * test for an empty history.
     */
    private int								LotP				= 0;							// 当前抽奖总次数

    /**
     * Page size requested on every fetch, and also the threshold that separates a full page from
     * the last one.
     */
    private int								size				= 20;
    LinearLayout							layout_listview;
    RelativeLayout							layout_msg;
    private View							moreView;
    /**
     * Runs on the main thread. Message 1 swaps the footer spinner back to the load button, 2
     * removes the footer after the last page, and 3 rebuilds the adapter from mRaffList.
     */
    Handler									myHandler			= new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            switch( msg.what )
            {
                case 1:
                    bt.setVisibility( View.VISIBLE );
                    pg.setVisibility( View.GONE );
                    break;
                case 2:
                    mListView.removeFooterView( moreView );
                    break;
                case 3:
                    mAdapter = new RafflesListAdapter( RafflesListActivity.this, mRaffList );
                    mListView.setAdapter( mAdapter );
                    break;
                default:
                    break;
            }
            super.handleMessage( msg );
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.lottery_list );
        // findView must run first because setClick and init use the views it binds.
        findView();
        setClick();
        init();

    }

    private void findView()
    {

        header_btn_return = (Button)findViewById( R.id.header_btn_return );
        mListView = (LotteryListview)findViewById( R.id.record_list_view );
        layout_msg = (RelativeLayout)findViewById( R.id.layout_msg );
        layout_listview = (LinearLayout)findViewById( R.id.layout_listview );

        // The footer is added here, before any adapter is set, because older ListView versions
        // reject addFooterView once an adapter is in place.
        moreView = getLayoutInflater().inflate( R.layout.lottert_list_loadmore, null );
        bt = (Button)moreView.findViewById( R.id.bt_load );
        pg = (ProgressBar)moreView.findViewById( R.id.pg );
        mListView.addFooterView( moreView );
    }

    private void setClick()
    {
        header_btn_return.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                finish();
            }
        } );

        bt.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {

                // Hides the button while a page loads; message 1 from the listener brings it back
                // whether the load succeeded or failed.
                pg.setVisibility( View.VISIBLE );
                bt.setVisibility( View.GONE );
                initData();
            }
        } );
    }

    private void init()
    {
        initData();
        mListView.setFilpperListener( new LotteryListview.FilpperListener()
        {

            @Override
            public void filpperRight( float xPosition, float yPosition )
            {
                // The check only skips empty lists. pointToPosition returns
                // ListView.INVALID_POSITION (-1) when the point lies on no row, and that value
                // reaches the adapter unchanged.
                if( mListView.getChildCount() != 0 )
                {
                    int index = mListView.pointToPosition( (int)xPosition, (int)yPosition );

                    mAdapter.setChecked( index );
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void filpperLeft( float xPosition, float yPosition )
            {
                if( mListView.getChildCount() != 0 )
                {
                    int index = mListView.pointToPosition( (int)xPosition, (int)yPosition );

                    mAdapter.disCheck( index );
                    mAdapter.notifyDataSetChanged();
                }

            }
        } );
    }

    /**
     * 初始化抽奖记录的listview
     */
    public void initData()
    {
        // Starts a new load only when none is running, so taps or calls during a fetch are ignored
        // rather than requesting the same offset twice.
        if( mGetLotHisTask == null || mGetLotHisTask.getStatus() != AsyncTask.Status.RUNNING )
        {
            mGetLotHisTask = new GetLotteryHisTask();
            mGetLotHisTask.setListener( mGetLotHisTaskListener );
            TaskParams params = new TaskParams();
            mGetLotHisTask.execute( params );
        }

    }

    private TaskListener	mGetLotHisTaskListener	= new TaskAdapter()
                                                    {
                                                        @Override
                                                        public void onPostExecute(
                                                                GenericTask task, TaskResult result )
                                                        {
                                                            if( m_dialog != null )
                                                                m_dialog.dismiss();
                                                            // Sent for every result, so the footer button comes
                                                            // back after a failure too and the user can retry.
                                                            Message message = new Message();
                                                            message.what = 1;
                                                            myHandler.sendMessage( message );
                                                            if( result == TaskResult.OK )
                                                            {

                                                                LotP += mRaffList.size();
                                                                // LotP still 0 after adding this page means the very
                                                                // first fetch came back empty, so the empty-message
                                                                // layout replaces the list.
                                                                if( LotP == 0 )
                                                                {
                                                                    layout_msg
                                                                            .setVisibility( View.VISIBLE );
                                                                    layout_listview
                                                                            .setVisibility( View.GONE );
                                                                }
                                                                else
                                                                {
                                                                    layout_msg
                                                                            .setVisibility( View.GONE );
                                                                    layout_listview
                                                                            .setVisibility( View.VISIBLE );
                                                                    // True for every page after the first, which are
                                                                    // appended. A first page of 20 gives LotP 20, equal
                                                                    // to size, with 20 rows, so the test is false and a
                                                                    // new adapter is built; a first page of 7 gives LotP
                                                                    // 7, below size, so also a new adapter. A second
                                                                    // page of 20 gives LotP 40 and loadMore appends it.
                                                                    // An empty second page leaves LotP at 20 with 0
                                                                    // rows, so loadMore receives an empty page.
                                                                    if( LotP >= size
                                                                            && ( LotP != size || mRaffList
                                                                                    .size() != size ) )
                                                                    {
                                                                        mAdapter.loadMore( mRaffList );
                                                                    }
                                                                    else
                                                                    {
                                                                        mAdapter = new RafflesListAdapter(
                                                                                RafflesListActivity.this,
                                                                                mRaffList );
                                                                        mListView
                                                                                .setAdapter( mAdapter );
                                                                    }
                                                                    // A page shorter than size means no more records, so
                                                                    // message 2 removes the footer. A last page of
                                                                    // exactly 20 keeps the footer, and the next tap
                                                                    // fetches an empty page, which then removes it.
                                                                    if( mRaffList.size() < size )
                                                                    {
                                                                        Message lastPageMessage = new Message();
                                                                        lastPageMessage.what = 2;
                                                                        myHandler.sendMessage( lastPageMessage );
                                                                    }
                                                                }

                                                            }
                                                            else
                                                            {
                                                                // A task message of "-1" selects the network-error
                                                                // toast; any other failure, including a null
                                                                // message, shows the communication-failed toast.
                                                                if( task.message != null
                                                                        && "-1".equals( task
                                                                                .getMessage() ) )
                                                                {
                                                                    ToastUtils.display(
                                                                            RafflesListActivity.this,
                                                                            "网络异常" );
                                                                }
                                                                else
                                                                {
                                                                    ToastUtils.display(
                                                                            RafflesListActivity.this,
                                                                            "网络通信失败" );
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onPreExecute( GenericTask task )
                                                        {
                                                            // Cancelling the dialog only closes it: no cancel
                                                            // listener is set, so the fetch keeps running and
                                                            // the listener still handles its result.
                                                            m_dialog = ProgressDialog
                                                                    .show( RafflesListActivity.this,
                                                                            "",
                                                                            getString( R.string.lot_get_data_waiting ),
                                                                            true );
                                                            m_dialog.setCancelable( true );
                                                        }

                                                    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A fetch that is still running is cancelled with interruption allowed, and the adapter is
        // then asked to release the tasks it holds.
        if( mGetLotHisTask != null && mGetLotHisTask.getStatus() == AsyncTask.Status.RUNNING )
        {
            mGetLotHisTask.cancel( true );
        }
        if( mAdapter != null )
        {
            mAdapter.releaseTask();
        }

    }

    private class GetLotteryHisTask extends GenericTask
    {
        @Override
        protected TaskResult _doInBackground( TaskParams... params )
        {
            try
            {
                // Fetches size records starting at offset LotP; the call may block on the network,
                // which is why it runs in the background.
                mRaffList = TaskComFactory.getInstance().getLotteryCom()
                        .getRecordRafflesList( LotP, size, 0 );

            }
            catch( HttpException e )
            {
                e.printStackTrace();
                // The status code is not copied into message here, so the listener cannot choose
                // the network-error toast from it.
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }
    }

}
