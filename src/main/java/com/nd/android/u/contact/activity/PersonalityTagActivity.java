/*
 * Shows, page by page, the users who carry one tag, in a PagingLoadListView. The tag comes from
 * the "tag" extra of the launching intent, and its id, or 101 when that extra is null, is read by
 * GetNextPageTask. The task asks the tag service for user ids, passing 20 and the list's current
 * total as paging arguments, builds a PhotoWallItem per id from the user cache and the department
 * manager, and the listener hands those items to the list view. The list view calls onNextPage for
 * later pages, and getNextPageData lets only one task run at a time.
 */
package com.nd.android.u.contact.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.HttpException;
import com.flurry.android.FlurryAgent;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.cloud.view.PagingLoadListView;
import com.nd.android.u.cloud.view.widge.waterfall.PhotoWallItem;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.PersonalityTagListAdapter;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PersonalityTagActivity extends BaseActivity implements View.OnClickListener, PagingLoadListView.IListViewNextPageListener
{
    private PagingLoadListView mTagListView = null;
    private PersonalityTagListAdapter mTagListAdapter = null;
    private ImageView mHeaderBackBtn;
    private TagInfo tag;
    /**
     * Fallback tag id, kept when the "tag" extra is present but null.
     */
    private int tid = 101;
    private TextView tagNameTv;
    protected GenericTask mGetNextPageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personality_tags);

        initComponent();
        initTagData();

        FlurryAgent.onEvent("照片墙校友tab");
    }

    @Override
    protected void initComponent()
    {
        mTagListView = (PagingLoadListView) findViewById(R.id.personality_tag_list);

        mTagListAdapter = new PersonalityTagListAdapter(this);
        mTagListView.setAdapter(mTagListAdapter);
        // Also lets ImageLoader pause while the list scrolls.
        mTagListView.setPauseOnScrollListener(ImageLoader.getInstance(), this, mTagListAdapter);
        mTagListView.setOnItemClickListener(mTagListAdapter);
        
        mHeaderBackBtn = (ImageView) findViewById(R.id.header_btn_left);
        mHeaderBackBtn.setOnClickListener(this);
        tagNameTv = (TextView) findViewById(R.id.header_text_title);
    }

    public void initTagData()
    {
        Intent intent = getIntent();
        // Without the "tag" extra the screen closes; the return is needed because finish does not
        // stop the rest of this method.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("tag")){
            finish();
            return;
        }
        
        tag = (TagInfo) intent.getExtras().get("tag");
        if(tag != null){
            tid = tag.getTagid();
            tagNameTv.setText(tag.getTagname());
        }else
            tid = 101;
        
        // The list's paging state is reset before the first page, whose offset comes from the
        // list's current total.
        resetPhotoWallViewParams();
        getNextPageData();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        finish();
    }


    private void resetPhotoWallViewParams()
    {
        mTagListView.resetParams();
    }
    
    public void getNextPageData()
    {
        // Skips the request while a page task is still running, so repeated next-page calls do not
        // load the same offset twice.
        if (mGetNextPageTask == null || mGetNextPageTask.getStatus()!=AsyncTask.Status.RUNNING) {
            mGetNextPageTask = new GetNextPageTask();
            mGetNextPageTask.setListener(mGetNextPageListener);
            TaskParams taskParams = new TaskParams();
            // Empty params: the task reads tid and the offset from the activity and its list view.
            mGetNextPageTask.execute(taskParams);
        }
    }
    
    /**
     * Runs on the task's background thread, once for each user id returned.
     */
    public PhotoWallItem createPhotoWallItem(long uid)
    {
        PhotoWallItem photoWallItem = new PhotoWallItem();
        photoWallItem.uid = uid;
        OapUser user = UserCacheManager.getInstance().getUser(uid);
        photoWallItem.userNameStr = user.getComment();
        photoWallItem.signStr = user.getSignature();
        photoWallItem.sysAvatarId = user.getSysavatar();
        // 获取部门名称
        int deptid = OapDepartManager.getInstance().getDeptid(uid);
        photoWallItem.depNameStr = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);

        return photoWallItem;
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Undoes any pause left by the scroll listener when the screen goes to the background.
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    public class GetNextPageTask extends GenericTask
    {
        /**
         * A new task is made for each page, so this list holds only that page's items.
         */
        ArrayList<PhotoWallItem> mTagUserList = new ArrayList<PhotoWallItem>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            try
            {
                ArrayList<Long> uidList = new ArrayList<Long>();
                
                ContactOapComFactory.getInstance().getOapTagCom()
                        .getTagUserList(tid, 
                                20, 
                                mTagListView.getCurrentTotalNumber(), 
                                uidList);
                // Items are built in the order the service returned the ids.
                for (long uid : uidList)
                {
                    mTagUserList.add(createPhotoWallItem(uid));
                }
            }
            catch (HttpException e)
            {
                // After an HttpException the items built so far are kept and OK is still returned,
                // so a partial or empty page reaches the list.
                e.printStackTrace();
            }

            return TaskResult.OK;
        }
        
    }
    
    public TaskListener mGetNextPageListener = new TaskAdapter()
    {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (result == TaskResult.OK)
            {
                // The cast holds because this listener is attached only to GetNextPageTask
                // instances.
                mTagListView.handleData(((GetNextPageTask)task).mTagUserList);               
            }
        }
    };

    @Override
    public void onNextPage(int currentTotalNumber)
    {
        // The passed total is not used; the task reads the offset from the list view itself.
        getNextPageData();
    }

}
