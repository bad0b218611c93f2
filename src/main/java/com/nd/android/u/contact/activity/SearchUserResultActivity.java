/*
 * Shows the online user search results for the username passed in by SearchUserActivity. When the
 * screen is created, initComponentValue reads the name and calls searchFriend, which starts a
 * SearcdFriendTask if none is running. The task calls the user service in the background and
 * stores the result in resulList, or stores the HTTP status code as its message on failure. The
 * listener opens a progress dialog before the task runs, then either fills the list adapter or
 * shows a toast, and dismisses the dialog in both cases. onDestroy cancels the dialog and any
 * running task.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.common.http.HttpException;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.SearchUserAdapter;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import java.util.List;

public class SearchUserResultActivity extends HeaderActivity {

    private String username;
    private ListView resultListView = null;
    private SearchUserAdapter searchfriendadapter;
    private ProgressDialog m_dialog;
    private List<OapUser> resulList;

    private TaskListener mSearcdFriendTaskListener = new TaskAdapter() {

        @Override
        public void onPreExecute(GenericTask task) {

            // The dialog opens before the background call starts and closes in onSearchSuccess or
            // onSearchFailure.
            onBegin(getResources().getString(R.string.waiting_for_search));

        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                onSearchSuccess();
            } else {
                // The message holds the HTTP status code as text; "-1" shows the network error
                // text, and any other failure shows the nothing-found text.
                if (task.message != null && "-1".equals(task.getMessage())) {
                    onSearchFailure(getResources().getString(R.string.network_error));
                } else {
                    onSearchFailure(getResources().getString(R.string.search_nothing));
                }
            }
        }

    };

    private GenericTask mSearcdFriendTask;

    @Override
    protected final boolean _onCreate(Bundle savedInstanceState) {
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.search_user_result);
            initComponent();
            initEvent();
            initComponentValue();
        }
        return true;
    }

    @Override
    public final void initComponent() {
        super.initComponent();
        resultListView = (ListView) findViewById(R.id.search_result_user_list);
        resultListView.setCacheColorHint(0);
        resultListView.setDivider(null);
    }

    @Override
    public final void initComponentValue() {
        super.initComponentValue();

        Intent intent = getIntent();
        // The name is trimmed again here, so it is stored the same whether or not the sender
        // trimmed it.
        username = intent.getExtras().getString("username");
        if (username != null) {
            username = username.trim();
        }

        searchFriend();
        setActivityTitle(R.string.searchresult);
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected final void onDestroy() {
        if (m_dialog != null) {
            m_dialog.cancel();
        }

        // Cancelling stops a running search from carrying on for a destroyed screen.
        if (mSearcdFriendTask != null && mSearcdFriendTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearcdFriendTask.cancel(true);
        }

        super.onDestroy();
    }

    private void onSearchSuccess() {
        // The adapter is created on the first success and only updated with the new list
        // afterwards.
        if (searchfriendadapter == null) {
            searchfriendadapter = new SearchUserAdapter(this, resulList);
            resultListView.setAdapter(searchfriendadapter);
        } else {
            searchfriendadapter.setList(resulList);
            searchfriendadapter.notifyDataSetChanged();
        }

        if (m_dialog != null) {
            m_dialog.dismiss();
        }
    }

    private void onBegin(String msg) {
        m_dialog = ProgressDialog.show(SearchUserResultActivity.this, "", msg, true);
        // The user can dismiss the progress dialog, but the search keeps running.
        m_dialog.setCancelable(true);
    }

    private void onSearchFailure(String msg) {
        ToastUtils.display(SearchUserResultActivity.this, msg);

        if (m_dialog != null) {
            m_dialog.dismiss();
        }
    }

    /**
     * 调用查询联系人接口
     */
    public final void searchFriend() {
        // A call while a search is still running does nothing, so repeated calls don't start
        // parallel requests.
        if (mSearcdFriendTask == null || mSearcdFriendTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSearcdFriendTask = new SearcdFriendTask();
            mSearcdFriendTask.setListener(mSearcdFriendTaskListener);
            TaskParams params = new TaskParams();
            // The params stay empty, since the task reads the username field of the activity
            // directly.
            mSearcdFriendTask.execute(params);
        }
    }

    private class SearcdFriendTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // The background thread writes resulList, and onSearchSuccess reads it only after
                // the task has finished.
                resulList = ContactOapComFactory.getInstance().getOapUserCom().searchUserByUsername(username);
            } catch (HttpException e) {

                // Turns the status code into a string; for example, 404 becomes "404", which the
                // listener compares with "-1".
                message = new StringBuilder(String.valueOf(e.getStatusCode())).toString();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }
}
