/*
 * Shows public raffle results as one block per result entry, each block holding the prizes of
 * matching rank. onCreate binds the views, wires the header buttons and starts one load.
 * GetLotteryHisTask fetches the result entries and then the prize list in the background, storing
 * both in fields. On success the listener groups the prizes by rank for each entry and appends one
 * PrizePublicRelativeLayout per entry to ldadd; on failure it shows a toast. The progress dialog
 * opened before the fetch is closed after either outcome.
 */
package com.nd.android.u.tast.lottery.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.common.http.HttpException;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.lottery.dataStructure.LotPrise;
import com.nd.android.u.tast.lottery.dataStructure.RafflesListPublic;
import com.nd.android.u.tast.lottery.view.PrizePublicRelativeLayout;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RafflesListPublicActivity extends Activity
{
    private Button						header_btn_return;

    private Button						header_btn_lotterydraw;
    private GenericTask					mGetLotHisTask;
    /**
     * Written by the background task and read by the listener on the UI thread; null until the
     * first fetch succeeds.
     */
    public List<RafflesListPublic>		mRafflesListPublic;

    /**
     * Starts empty and is replaced by the second fetch; each entry's rank is matched against it.
     */
    private List<LotPrise>				mLotPriseList		= new ArrayList<LotPrise>();

    private ProgressDialog				m_dialog;

    ScrollView							sv;
    LinearLayout						ldadd;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.lottery_public_list );
        findView();
        setClick();
        init();

    }

    private void findView()
    {

        header_btn_return = (Button)findViewById( R.id.header_btn_return );

        header_btn_lotterydraw = (Button)findViewById( R.id.header_btn_lotterydraw );
        sv = (ScrollView)findViewById( R.id.record_scroll_view );
        ldadd = (LinearLayout)findViewById( R.id.ldadd );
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

        header_btn_lotterydraw.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View arg0 )
            {
                // The draw screen is started on top of this one without finishing it, so going
                // back returns to these results.
                Intent intent = new Intent( RafflesListPublicActivity.this, LotMainActivity.class );
                startActivity( intent );
            }
        } );

    }

    private void init()
    {
        initData();
    }

    public void initData()
    {
        // A new fetch starts only when none is running, so repeated calls during a load are
        // ignored.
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
                                                            if( result == TaskResult.OK )
                                                            {

                                                                // A null or empty result list leaves the container
                                                                // unchanged and shows no message.
                                                                if( mRafflesListPublic != null
                                                                        && mRafflesListPublic.size() > 0 )
                                                                {
                                                                    // One list is reused for every entry and cleared at
                                                                    // the start of each pass, so it holds only the
                                                                    // current entry's prizes when init is called.
                                                                    ArrayList<LotPrise> levelLotList = new ArrayList<LotPrise>();
                                                                    for( int i = 0; i < mRafflesListPublic
                                                                            .size(); i++ )
                                                                    {
                                                                        RafflesListPublic rafflesPublic = mRafflesListPublic
                                                                                .get( i );
                                                                        levelLotList.clear();
                                                                        for( LotPrise prise : mLotPriseList )
                                                                        {

                                                                            // Collects every prize whose rank equals the
                                                                            // entry's. With entries of rank 1 and 2 and prizes
                                                                            // of rank 1, 1 and 2, the first block gets two
                                                                            // prizes and the second gets one; a prize whose rank
                                                                            // matches no entry appears in no block.
                                                                            if( rafflesPublic
                                                                                    .getRank() == prise
                                                                                    .getRank() )// 将对应的奖品放入一个新集合
                                                                            {
                                                                                levelLotList
                                                                                        .add( prise );
                                                                            }
                                                                        }

                                                                        PrizePublicRelativeLayout prizePublicRelativeLayout = new PrizePublicRelativeLayout(
                                                                                RafflesListPublicActivity.this );
                                                                        prizePublicRelativeLayout
                                                                                .init( rafflesPublic,
                                                                                        levelLotList );

                                                                        // Blocks are appended in list order and ldadd is
                                                                        // never cleared, so a second successful initData
                                                                        // call adds another full set below the first.
                                                                        ldadd.addView( prizePublicRelativeLayout );
                                                                    }
                                                                }

                                                            }
                                                            else
                                                            {
                                                                // The second fetch stores the exception's status
                                                                // code as text in message. A status of -1 gives the
                                                                // network-error toast, and any other status, for
                                                                // example 500, gives the communication-failed toast.
                                                                if( task.message != null
                                                                        && "-1".equals( task
                                                                                .getMessage() ) )
                                                                {
                                                                    ToastUtils.display(
                                                                            RafflesListPublicActivity.this,
                                                                            "网络异常" );
                                                                }
                                                                else
                                                                {
                                                                    ToastUtils.display(
                                                                            RafflesListPublicActivity.this,
                                                                            "网络通信失败" );
                                                                }
                                                            }
                                                            // Dismissed last, after the blocks or the toast,
                                                            // whatever the result.
                                                            if( m_dialog != null )
                                                                m_dialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onPreExecute( GenericTask task )
                                                        {
                                                            m_dialog = ProgressDialog
                                                                    .show( RafflesListPublicActivity.this,
                                                                            "",
                                                                            getString( R.string.lot_get_data_waiting ),
                                                                            true );
                                                            // The user can cancel the dialog, but that only
                                                            // closes it; the fetch continues and its result is
                                                            // still applied.
                                                            m_dialog.setCancelable( true );
                                                        }

                                                    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Runs the two fetches one after the other. A failure in the first returns FAILED before the
     * prize list is requested and leaves message as it was; a failure in the second records the
     * status code in message.
     */
    private class GetLotteryHisTask extends GenericTask
    {
        @Override
        protected TaskResult _doInBackground( TaskParams... params )
        {

            try
            {
                mRafflesListPublic = TaskComFactory.getInstance().getLotteryCom().getLoglist();
            }
            catch( HttpException e )
            {
                e.printStackTrace();
                return TaskResult.FAILED;
            }

            try
            {
                // Only reached after the result entries have arrived, so both fields are set
                // whenever OK is returned.
                mLotPriseList = TaskComFactory.getInstance().getLotteryCom().getPrizeList();
            }
            catch( HttpException e )
            {
                message = "" + e.getStatusCode();
                return TaskResult.FAILED;
            }

            return TaskResult.OK;
        }

    }

}
