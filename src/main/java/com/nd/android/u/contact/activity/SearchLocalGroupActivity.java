/*
 * Searches the locally stored groups as the user types and shows the matches either in a list or
 * as a no-data footer. Each non-empty text from the search bar reaches searchGroup, which cancels
 * any running SearchGroupTask and starts a new one. In the background that task calls doSearch,
 * which filters the key, queries the group DAO and adds department groups whose names contain the
 * filtered key. On success the task listener publishes the task's list through mGroupList, and
 * showListView chooses the list or the footer. Clearing the text hides both views after a short
 * timer, on the UI thread.
 */
package com.nd.android.u.contact.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.SearchGroupAdapter;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索本地群组界面
 */
public class SearchLocalGroupActivity extends HeaderActivity implements SearchBarWidget.OnSearchListener {

    protected InputMethodManager imm;
    /**
     * Holds the last non-empty search text; onSearchCancel resets it to "".
     */
    protected String filter = "";
    protected LinearLayout inputly;
    protected SearchBarWidget mSearchBarWidget;
    protected ListView listView;

    protected SearchGroupAdapter adapter;

    protected LinearLayout layoutRecommend;

    protected LinearLayout no_data_list_foot_layout;

    /**
     * Null until the first search finishes, then the same list object held by the finished
     * SearchGroupTask, not a copy.
     */
    protected List<OapGroup> mGroupList;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // initComponent must run before initComponentValue and initEvent, because both of them use
        // listView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_contact);
        initComponent();

        initComponentValue();

        initEvent();
    }

    @Override
    public final void initComponent() {
        super.initComponent();
        titleText.setText(getString(R.string.search_local_group));

        listView = (ListView) findViewById(R.id.local_search_result_list);

        mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar);
        mSearchBarWidget.setOnSearchListener(this);
        layoutRecommend = (LinearLayout) findViewById(R.id.layoutRecommend);

        layoutRecommend.setVisibility(View.GONE);

        no_data_list_foot_layout = (LinearLayout) findViewById(R.id.no_user_list_foot_layout);
    }

    @Override
    protected final void initComponentValue() {
        // mGroupList is still null here; the real results reach the adapter later through setList
        // in showListView.
        adapter = new SearchGroupAdapter(this, mGroupList, 1);
        listView.setAdapter(adapter);
    }

    @Override
    public final void initEvent() {
        super.initEvent();

        listView.setTextFilterEnabled(true);
        listView.setDivider(null);
    }

    /**
     * 查询群组
     * 
     * @param key
     */
    public final void searchGroup(String key) {
        // Only one search runs at a time, so each keystroke replaces the older query with the
        // newest key.
        if (mSearchGroupTask != null && mSearchGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchGroupTask.cancel(true);
        }

        mSearchGroupTask = new SearchGroupTask();
        mSearchGroupTask.setListener(mSearchGroupTaskListener);
        TaskParams params = new TaskParams();
        // Stored under "key", which is the name _doInBackground reads it back by.
        params.put("key", key);
        mSearchGroupTask.execute(params);
    }

    /**
     * 显示列表
     * 
     * @param showListView
     */
    public final void showListView(final boolean showListView) {
        // True pushes the current mGroupList into the adapter and hides the footer; false hides
        // the list and shows the footer.
        if (showListView) {

            adapter.setList(mGroupList);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            no_data_list_foot_layout.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            no_data_list_foot_layout.setVisibility(View.VISIBLE);
        }
    }

    protected class SearchGroupTask extends GenericTask {

        /**
         * Per-task results: doSearch fills tempList and tempTotal, and the listener reads both
         * after the task completes.
         */
        private List<OapGroup> tempList = new ArrayList<OapGroup>();
        private String key = "";
        private int tempTotal = 0;

        /**
         * 取得Key
         * @return
         */
        public final String getKey() {
            return key;
        }

        /**
         * 取得Total
         * @return
         */
        public final int getTempTotal() {
            return tempTotal;
        }

        /**
         * 取得List
         * @return
         */
        public final List<OapGroup> getTempList() {
            return tempList;
        }

        /**
         * 清空List
         */
        public final void clearList() {
            tempList.clear();
        }

        /**
         * 添加List
         * @param list
         */
        public final void addAll(List<OapGroup> list) {
            tempList.addAll(list);
        }

        /**
         * 设置Total
         * @param total
         */
        public final void setTempTotal(int total) {
            this.tempTotal = total;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final TaskResult _doInBackground(TaskParams... params) {
            try {
                // If the key can't be read, key stays "" and the search still runs with the empty
                // string.
                this.key = params[0].getString("key");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on the background thread and writes only into this task's own fields.
            doSearch(this);

            return TaskResult.OK;
        }

    }

    private void doSearch(SearchGroupTask searchGroupTask) {

        // The same filtered key is used for both the database query and the department-name match.
        String filestr = TextHelper.getFliteStr(searchGroupTask.getKey());

        searchGroupTask.clearList();
        List<OapGroup> tempList = ContactDaoFactory.getImpl(OapGroupDao.class).searchGroups(filestr);
        List<OapGroup> deptList = GroupVariable.getInstance().getDepartGroupList();
        // Department groups come from the GroupVariable singleton and are matched with a
        // case-sensitive contains; for example, the key "dev" matches "dev team" but not "Dev
        // team".
        if (deptList != null && deptList.size() > 0) {
            for (OapGroup dept : deptList) {
                String name = dept.getGroupName();
                if (name.contains(filestr))
                    tempList.add(dept);
            }
        }
        // The total is counted after the merge, so department matches alone are enough to show the
        // list.
        searchGroupTask.setTempTotal(tempList.size());
        searchGroupTask.addAll(tempList);

    }

    protected TaskListener mSearchGroupTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // Non-OK results leave the current list and views unchanged.
            if (result == TaskResult.OK) {
                SearchGroupTask tempTask = (SearchGroupTask) task;
                int total = tempTask.getTempTotal();
                mGroupList = tempTask.getTempList();
                // For example, a total of 0 shows the footer and a total of 3 shows the list with
                // the three groups.
                if (total == 0) {
                    showListView(false);
                } else {
                    showListView(true);
                }

            }
        }

    };

    protected GenericTask mSearchGroupTask;

    @Override
    protected final void onDestroy() {
        // Stops a running search so it no longer works for a destroyed screen.
        if (mSearchGroupTask != null && mSearchGroupTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSearchGroupTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public final void onSearchChange(String searchstr) {
        // An empty search bar takes the same path as an explicit cancel.
        if (TextUtils.isEmpty(searchstr)) {
            onSearchCancel();
        } else {
            filter = searchstr;
            searchGroup(filter);
        }

    }

    @Override
    public final void onSearchCancel() {
        // The views are reset after 50 ms; runOnUiThread is needed because the timer runs on its
        // own thread.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filter = "";
                        listView.setVisibility(View.GONE);
                        no_data_list_foot_layout.setVisibility(View.GONE);
                    }
                });
            }
        }, 50);
    }
}
