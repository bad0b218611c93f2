/*
 * Lets the user pick contacts, either to create a discussion group, to add members to an existing
 * discussion, or to return a member list to the caller; in talk mode it lists contacts and opens a
 * chat instead. The picked uids live in the shared SelectedMemberQueue, and the tab fragments
 * report additions and removals through the handler as messages 50 and 51. Each change updates the
 * avatar strip (ImageAdapter in a grid), the finish button count and the tab pages. The search bar
 * runs a paged local search on a background task that fills a separate list view. The finish
 * button then runs a background task that creates the discussion or adds members.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.BaseReceiverFragmentActivity;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.OapGroups;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.ui.dialog.DlgModifyText;
import com.nd.android.u.cloud.view.widge.MyGridView;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.ContactFragmentAdapter;
import com.nd.android.u.contact.adapter.FriendSelectAdapter;
import com.nd.android.u.contact.adapter.SearchFriendAdapter;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.business.OapGroupPro;
import com.nd.android.u.contact.business.SynOapGroupPro;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.com.OapDiscussionCom;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dao.OapGroupDao;
import com.nd.android.u.contact.dao.OapGroupRelationDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.widget.CompatibleViewPager;
import com.viewpagerindicator.TitlePageIndicatorExl;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择好友界面
 */
public class SelectUserActivity extends BaseReceiverFragmentActivity
      implements AdapterView.OnItemClickListener, View.OnClickListener,SearchBarWidget.OnSearchListener,SearchFriendAdapter.ListStatusListener{
   
    protected boolean isCreate = true;  //是否是新建讨论组
    protected long gid;//讨论组GID
    private ImageAdapter imageAdatper;
    private ImageView mLeftBtn;// 左图标
    private ImageView mAddBtn; // 添加图标
    private TextView  mTitleText;// 标题
    private GridView gridView;
    private ImageView mheadContactImgV;//头像 通讯录图标
    private ImageView mIvSearchFriends;//头像 查找好友的图标
    protected int mScreenWidth;// 屏幕的宽度

    private ContactFragmentAdapter adapter;
    private Button finishBtn;
    private ProgressDialog m_dialog;
    private SearchBarWidget mSearchBarWidget;//搜索
    private View vMember;
    private ListView lvSearch;
    private FriendSelectAdapter searchAdapter;
    private LinearLayout getMoreView; // 查看更多按钮
    /**
     * Threshold on the first search's total count: the "more" footer is added only when more than
     * this many contacts match.
     */
    private final static int maxSize = 20;
    /**
     * Upper bound on accumulated search results; at or past this size no further page is requested
     * and the footer is removed.
     */
    private final static int maxListSize = 500;
    /**
     * Total match count reported by the first-page search; paging stops once the shown list
     * reaches it.
     */
    private int total = 0;
    /**
     * Number of extra pages already loaded; a "more" search requests page pageNo+1 and the counter
     * only advances after that page arrives.
     */
    private int pageNo = 0;
    /**
     * Page size passed to each search query.
     */
    private final int pos = 20;
    private String key;
    /**
     * Set while a "more" search is pending so that scrolling does not start a second one; cleared
     * in the task listener on success or failure.
     */
    private boolean isloading = false;
    /**
     * False while the search list is flinging or being dragged, true when idle; exposed through
     * canToLoadHeader.
     */
    private boolean canLoadHeader = true;
    /**
     * Last value received as msg.what by the handler, used to refresh the matching tab when
     * command 31 arrives.
     */
    private int mCurrentTabId;
    /**
     * Accumulated search results shown in lvSearch; cleared on a new search and appended to on
     * each extra page.
     */
    private List<SearchContract> mSearchResultList = new ArrayList<SearchContract>();
    public static final int FIRST_VIEW = 0;
    public static final int SECOND_VIEW = 1;
    public static final int THIRD_VIEW = 2;
    public static final String FIRST_INTENT_TAG="first";
    public static final String SECOND_INTENT_TAG = "second";
    private GenericTask mSearchUserTask;
    /**
     * Static so the tab adapter can reach it; reassigned in initData for every new instance.
     */
    public static FragmentManager fm = null;
    public CompatibleViewPager pager = null;
    /**
     * Tab index from the "selected_tab" extra, applied to the indicator once the pager is built.
     */
    private int selected_tab = 0;
    private boolean mIsTalk = false;//若为true,则只样式为无发起群功能,grid布局隐藏,列表显示所有好友
    
    // 50: 选中成员加入, 51: 选中成员移除
    Handler handler = new Handler() {
        // Every message's what value is stored as the current tab id and passed to the tab adapter
        // before the switch, including 52, which the search list sends after a toggle. Only 50 and
        // 51 change the strip, and in talk mode nothing beyond the tab id is updated.
        @Override
        public void handleMessage(Message msg) {
            mCurrentTabId = msg.what;
            adapter.setmCurrentTabId(msg.what);
            if(!mIsTalk){
                switch (msg.what) {
                    case 50: {
                        // obj must carry a Long uid; unboxing a null obj would throw a
                        // NullPointerException.
                        long uid = (Long) msg.obj;
                        imageAdatper.addUid(uid);
                        imageAdatper.notifyDataSetChanged();
                        adapter.refresh(0);
                        // The grid width depends on the item count, so it is recomputed after
                        // every add or remove.
                        setGridViewWidth();
                        setFinishBtnText();
                        break;
                    }
                    case 51: {
                        long uid = (Long) msg.obj;
                        imageAdatper.removeUid(uid);
                        imageAdatper.notifyDataSetChanged();
                        adapter.refresh(0);
                        setGridViewWidth();
                        setFinishBtnText();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before initComponent because the talk flag and the queue state it
        // reads decide which views and adapters are built; initEvent comes last because it
        // attaches listeners to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_member);
        initData();
        initComponent();
        initEvent();
        adapter.notifyFinish(1);
        adapter.refresh(2);
        // Subscribes onEventMainThread to String events, such as the unit sync result; the
        // subscription is undone in onDestroy.
        EventBus.getDefault().register(this, String.class);
    }
    
    protected void initData(){
        // Screen width drives both the strip width (one sixth per column) and the avatar cell size
        // (one eighth).
        mScreenWidth = ApplicationVariable.INSTANCE.displayMetrics.widthPixels;
        fm = getSupportFragmentManager();
        Intent intent = getIntent();
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the key's presence matters: any "addmember" extra switches from creating a
                // discussion to adding members to gid.
                if (bundle.containsKey("addmember")){
                    isCreate = false;
                }
                if(bundle.containsKey("gid") ){
                    gid = bundle.getLong("gid");
                }
                if(bundle.containsKey("isAddClubMember")){
                    this.isAddClubMember = bundle.getBoolean("isAddClubMember");
                }
                // A "fid" extra resets the shared queue and preselects that uid; without it the
                // queue keeps whatever it already held.
                if (bundle.containsKey("fid")){
                    long fid = bundle.getLong("fid");
                    SelectedMemberQueue.getInstance().init();
                    SelectedMemberQueue.getInstance().addUid(fid);
                }
                
                if(bundle.containsKey("selected_tab")){
                    this.selected_tab = bundle.getInt("selected_tab", 0);
                }
                
                if(bundle.containsKey("is_talk")){
                    this.mIsTalk = bundle.getBoolean("is_talk", false);
                }
            }
        }
        // The queue mode is always set, even when there are no extras, in which case isCreate
        // stays true.
        SelectedMemberQueue.getInstance().setMode(isCreate);
    }
    
    @Override
    public void handler_CMD_x20005() {
        // After the base handling, marks tab 1 as finished loading and reloads tab 2, the same
        // pair of calls as in onCreate.
        super.handler_CMD_x20005();
        adapter.notifyFinish(1);
        adapter.refresh(2);
    }

    @Override
    public void handler_CMD_31() {
        // Refreshes whichever tab was last reported through the handler.
        adapter.refresh(mCurrentTabId);
    }
    
    @Override
    public void handler_CMD_x20000() {
        adapter.refresh(0);
    }
    
    @Override
    public void handler_CMD_x20003() {
        adapter.refresh(0);
    }

    @Override
    public void handler_CMD_x20004() {
        adapter.refresh(2);
    }
    
    @Override
    public void handler_CMD_RemoveGroup(Bundle bundle) {
        super.handler_CMD_RemoveGroup(bundle);
        // Group removal affects only the group list, so only that list is reloaded.
        adapter.refreshGroupList();
    }
    
    @Override
    public void handler_CMD_89() {
        adapter.refresh(0);
    }

    public void handler_CMD_GROUP_SYSMSG_TYPE_GROUP_INFO_CHANGED() {
        adapter.refreshGroupList();
    }

    
    public  void setFinishBtnText(){
        if(!mIsTalk){//隐藏,则不需要设置和加载数据
            // With an empty queue the button is disabled, so the finish paths are normally reached
            // with at least one selection. Otherwise the label shows the count, e.g. three picked
            // gives "finish(3)" with the localized word.
            if(SelectedMemberQueue.getInstance().getList().size() == 0) {
                finishBtn.setText(getString(R.string.finish));
                finishBtn.setEnabled(false);
            }else{
                finishBtn.setText(getString(R.string.finish)+"("+SelectedMemberQueue.getInstance().getList().size()+")");
                finishBtn.setEnabled(true);
            }
        }
    }
    public void setGridViewWidth(){
        if(!mIsTalk && adapter != null){//隐藏,则不需要设置和加载数据
            // Each column is one sixth of the screen, with one extra column beyond the item count;
            // e.g. a 720 px screen with 2 avatars gives 720/6*3 = 360 px and 3 columns.
            gridView.setColumnWidth(imageAdatper.getCount() + 1);
            int w = mScreenWidth / 6 * (imageAdatper.getCount() + 1);
            gridView.setNumColumns(imageAdatper.getCount() + 1);
            ViewGroup.LayoutParams layoutParams = null;
            // Existing layout params are reused so other settings from the layout file are kept;
            // only the width is overridden.
            if (gridView.getLayoutParams() != null) {
                layoutParams = gridView.getLayoutParams();
                layoutParams.width = w;
            }else{
                layoutParams = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            gridView.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    protected void initComponent() {
        mLeftBtn = (ImageView) findViewById(R.id.main_header_btn_left);
        mLeftBtn.setVisibility(View.VISIBLE);

        mAddBtn = (ImageView) findViewById(R.id.main_header_btn_add);
        mAddBtn.setVisibility(View.GONE);

        mTitleText = (TextView) findViewById(R.id.main_header_text_title);
        
        mheadContactImgV = (ImageView) findViewById(R.id.main_header_btn_add);
        mIvSearchFriends = (ImageView) findViewById(R.id.main_header_btn_search);
        //通讯录隐藏、查找好友隐藏
        if (Configuration.ISEXITPSP) {
            if(mIsTalk){
                mheadContactImgV.setImageResource(R.drawable.bt_netcircle_bg);
                mheadContactImgV.setVisibility(View.VISIBLE);
                mIvSearchFriends.setImageResource(R.drawable.fr_bt_search_bg);
                mIvSearchFriends.setVisibility(View.VISIBLE);
            }else{
                mheadContactImgV.setVisibility(View.GONE);
                mIvSearchFriends.setVisibility(View.GONE);
            }
        }else{
            mheadContactImgV.setVisibility(View.GONE);
            mIvSearchFriends.setVisibility(View.GONE);
        }
        mSearchBarWidget = (SearchBarWidget) findViewById(R.id.search_bar);
        mSearchBarWidget.setOnSearchListener(this);
        vMember = this.findViewById(R.id.member);
        
        // The footer is inflated once and added or removed from lvSearch as each search's paging
        // state changes.
        getMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_more_list_foot, null);
        
        
        // For the 91XY product the tab count depends on the flags: two tabs when ISEXITPSP is set
        // outside talk mode, four in talk mode, and three when ISEXITPSP is off. The adapter's
        // selection flag is !mIsTalk; other products always get two selectable tabs.
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) {
            String[] titles = null;
            if (Configuration.ISEXITPSP) {
                if(!mIsTalk){
                    titles = new String[] { getResources().getString(R.string.following), getResources().getString(R.string.school)};
                }else{
                    titles = new String[] { getResources().getString(R.string.following), getResources().getString(R.string.school), getResources().getString(R.string.group_title), getResources().getString(R.string.contact_psp_title) };
                }
            } else {
                titles = new String[] { getResources().getString(R.string.following), getResources().getString(R.string.school), getResources().getString(R.string.group_title) };
            }
            adapter = new ContactFragmentAdapter(fm, !mIsTalk, handler, titles);
        } else {
            String[] titles = {getResources().getString(R.string.friend), getResources().getString(R.string.organization) };
            adapter = new ContactFragmentAdapter(fm, true, handler, titles);
        }
        
        // Outside talk mode the search adapter is selectable and the avatar strip is shown over
        // the live queue list; in talk mode the strip layout is hidden and search results are
        // plain entries.
        if(!mIsTalk){
            searchAdapter = new FriendSelectAdapter(this,true,handler);
            findViewById(R.id.layout).setVisibility(View.VISIBLE);
            gridView = (MyGridView) findViewById(R.id.gallery);
            imageAdatper = new ImageAdapter(this,this);
            imageAdatper.setList(SelectedMemberQueue.getInstance().getList());
            gridView.setAdapter(imageAdatper);
            setGridViewWidth();
        }else{
            searchAdapter = new FriendSelectAdapter(this,false,handler);
            findViewById(R.id.layout).setVisibility(View.GONE);
        }
        lvSearch =(ListView) findViewById(R.id.search);
        lvSearch.setAdapter(searchAdapter);
        
        finishBtn = (Button) findViewById(R.id.btn);
        
        pager = (CompatibleViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TitlePageIndicatorExl indicator = (TitlePageIndicatorExl) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setFooterIndicatorStyle(TitlePageIndicatorExl.IndicatorStyle.Underline);
        indicator.setmHandler(handler);
        // Opens on the tab requested by the caller, 0 by default.
        indicator.setCurrentItem(selected_tab);
        
        RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        
        gridView = (MyGridView) findViewById(R.id.gallery);
        imageAdatper = new ImageAdapter(this,this);
        imageAdatper.setList(SelectedMemberQueue.getInstance().getList());
        gridView.setAdapter(imageAdatper);
        setGridViewWidth();
    }
    
    @Override
    protected void initEvent() {
        super.initEvent();
        if(!mIsTalk){
            gridView.setOnItemClickListener(this);
            finishBtn.setOnClickListener(this);
        }
        mheadContactImgV.setOnClickListener(this);
        mIvSearchFriends.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        finishBtn.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);
        lvSearch.setOnScrollListener(onScrollListener);
        // Tapping a search result is ignored for the current user's own entry. In talk mode it
        // closes the search and opens a chat with that contact; otherwise it toggles the contact
        // in the queue, which reports to the handler, then redraws the search list and sends
        // message 52.
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchContract sc = (SearchContract)parent.getItemAtPosition(position);
                if(sc != null && sc.getFid() != ApplicationVariable.INSTANCE.getCurrentUser().getUid()){
                    if(mIsTalk){
                        mSearchBarWidget.performClickCancel();
                        ContactCallOtherModel.ChatEntry.toChatActivity(SelectUserActivity.this, -99, sc.getFid());
                    }else{
                        SelectedMemberQueue.getInstance().toggle(sc.getFid(), handler);
                        searchAdapter.refresh();
                        handler.sendEmptyMessage(52);
                    }
                }
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Title precedence: club-member mode first, then talk mode, then plain member selection;
        // it is left unchanged when there is no current user.
        if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
            if(isAddClubMember){
                mTitleText.setText(R.string.add_club_member);
            }else{
                if(mIsTalk){
                    mTitleText.setText(R.string.tab_contacts);
                }else{
                    mTitleText.setText(R.string.choose_member);
                }
            }
        }
        // Recomputes the strip and button on each start so that queue changes made while the
        // screen was hidden show up.
        setGridViewWidth();
        setFinishBtnText();
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on any strip cell except the last remove that position from the strip's list, then
        // refresh the strip width, the tabs and the button label.
        if (position != imageAdatper.getCount() - 1) {
            imageAdatper.removePosition(position);
            imageAdatper.notifyDataSetChanged();
            setGridViewWidth();
            adapter.refresh();
            setFinishBtnText();
        }
    }
    
    @Override
    public void onClick(View v) {
         // Avatar views carry the uid in the R.id.face tag, set in ImageAdapter.getView; an
         // untagged view or a uid of 0 does nothing.
         if(v.getId() == R.id.img){
            if(v.getTag(R.id.face) != null){
                long fid = (Long) v.getTag(R.id.face) ;
                if (fid != 0) {
                    SelectedMemberQueue.getInstance().removeUid(fid);
                    imageAdatper.notifyDataSetChanged();
                    // Copies the pager's current page into the adapter before refreshing so the
                    // visible tab is the one redrawn.
                    adapter.CurrentTabId = pager.getCurrentItem();
                    adapter.refresh();
                    setGridViewWidth();
                    setFinishBtnText();
                    // Broadcasts a String event so that other subscribers, including this screen's
                    // onEventMainThread, can react to the removal.
                    EventBus.getDefault().post("friend_list_refresh");
                }
            }
        }else if(v.getId() == R.id.btn){
            // Club-member mode does not call the server: it returns the queue's uid list to the
            // caller as the serializable "members" extra and closes.
            if(isAddClubMember){
                ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
                Intent data = new Intent();
                Bundle extras = new Bundle();
                extras.putSerializable("members", list);
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                finish();
            }else if(isCreate){
                createDiscussion();
            }else{
                addDiscussionMember();
            }
        }else if(v.getId() == R.id.main_header_btn_left){
            finish();
        }else if( v.getId() == R.id.main_header_btn_add){
            ContactCallOtherModel.OrganizationEntry.toPersonCircleActivity(this);
        }else if( v.getId() == R.id.main_header_btn_search){
            ContactCallOtherModel.OrganizationEntry.toFindFriendsActivity(this);
        }
    }
    
    private void createDiscussion(){
        ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
        
        // A single selection opens a direct chat with that user instead of creating a discussion;
        // two or more ask for a group name first.
        if(list != null && list.size() == 1){
            ContactCallOtherModel.ChatEntry.toChatActivity(this, -99, list.get(0));
            finish();
        }else{
            // A new name dialog is shown only when no creation task is running, which prevents
            // duplicate requests from repeated taps.
            if (createDiscussionTask == null
                  || createDiscussionTask.getStatus() != GenericTask.Status.RUNNING) {
                showGroupName();
            }
        }
    }
    
    DlgModifyText.OnDlgModifyTextDismissListener dismissListener = new DlgModifyText.OnDlgModifyTextDismissListener() {
        @Override
        public void GetTextValue(String strTextValue) {
            // A fresh task is built for each confirmed name, carrying the name under the key
            // "name" that CreateDiscussionTask reads.
            createDiscussionTask = new CreateDiscussionTask();
            createDiscussionTask.setListener(createDiscussionTaskListener);
            TaskParams params = new TaskParams();
            params.put("name", strTextValue);
            createDiscussionTask.execute(params);
        }
    };
    
    private void showGroupName(){
        String groupName = getGroupName();
        String strDlgTitle = getString(R.string.personal_discussion);
        String strHint = strDlgTitle;
        DlgModifyText dlg = new DlgModifyText(this, 2,
              strDlgTitle, strHint, groupName, R.style.Style_Self_Info_Dlg);
        dlg.setOnAfterDismissListener(dismissListener);
        dlg.show();
    }
    
    /**
     * The default name is the username, a localized "discussion" word and today's month and day.
     * If existing discussion names contain that text, the count is appended; e.g. two matches give
     * the name plus "-2".
     */
    private String getGroupName(){
        Calendar calendar =  Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        String groupName = ApplicationVariable.INSTANCE.getCurrentUser().getUsername()
              + getResources().getString(R.string.someone_discussion)
              +  sdf.format(calendar.getTime());
        OapGroups oapGroups = GroupVariable.getInstance().getDiscussionOapGroups();
        int count = 0;
        if(oapGroups!=null){
            List<OapGroup> groups = oapGroups.getOapGroupList();
            if(groups!=null && groups.size()>0){
                for(OapGroup group:groups){
                    // Matching uses contains, so any existing name with this text inside it adds
                    // to the count.
                    if(group.getGroupName().contains(groupName)){
                        count++;
                    }
                }
                if(count>0){
                    groupName = groupName+"-"+count;
                }
            }
        }
        return groupName;
    }
    
    private void addDiscussionMember(){
        ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
        // An empty or null selection ends the screen; the task start below is still guarded by the
        // running check.
        if(list == null || list.size() == 0){
            finish();
        }
        // Starts the add-member task only when no earlier one is still running.
        if (addDiscussionMemberTask == null
              || addDiscussionMemberTask.getStatus() != GenericTask.Status.RUNNING) {
            addDiscussionMemberTask = new AddDiscussionMemberTask();
            addDiscussionMemberTask.setListener(addDiscussionMemberTaskListener);
            TaskParams params = new TaskParams();
            addDiscussionMemberTask.execute(params);
        }
    }
    
    
    protected GenericTask createDiscussionTask;
    protected GenericTask addDiscussionMemberTask;
    
    /**
     * Shows an indeterminate progress dialog stored in m_dialog; the task listeners dismiss it and
     * onDestroy cancels it.
     */
    protected void onBegin(String title,String msg)
    {
        m_dialog = ProgressDialog.show(this, title, msg, true);
        m_dialog.setCancelable(true);
    }
    
    protected TaskListener createDiscussionTaskListener = new TaskAdapter() {
        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.create_discussion),getResources().getString(R.string.wait_for_create_discussion));
        }
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // The dialog is dismissed before either outcome so it never stays open after the task
            // ends.
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            if (result == TaskResult.OK) {
                // On success, gid holds the new discussion id written by the background task, and
                // the chat opens with type 3, the same group type the task recorded.
                ContactCallOtherModel.ChatEntry.toChatActivity(SelectUserActivity.this, 3, gid);
                finish();
            } else {
                // The task appended the current user to the shared queue before calling the
                // server, so on failure that uid is taken back out and the user's own selection is
                // left as it was.
                SelectedMemberQueue.getInstance().removeUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                ToastUtils.display(SelectUserActivity.this, R.string.create_discussion_fail);
            }
            // Cancels the task if it still reports RUNNING at this point.
            if (createDiscussionTask != null
                  && createDiscussionTask.getStatus() == GenericTask.Status.RUNNING) {
                createDiscussionTask.cancel(true);
            }
        }
    };
    
    private class CreateDiscussionTask extends GenericTask {
        
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // Without parameters there is no name, so the task fails at once.
                if(params == null || params.length <= 0){
                    return TaskResult.FAILED;
                }
                String groupName = params[0].getString("name");
                ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
                // The creator is added to the member list sent to the server; this changes the
                // shared queue list, which the failure path later undoes.
                list.add(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                OapDiscussionCom oapDiscussionCom = new OapDiscussionCom();
                // The returned id is stored in the activity's gid field, which the listener reads
                // on the main thread after the task finishes.
                gid = oapDiscussionCom.createDiscussion(groupName, list);
                OapGroup group = new OapGroup();
                group.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                group.setGid(gid);
                group.setGroupname(groupName);
                group.setGroupType(3);
                ArrayList<OapGroupRelation> memberList = new ArrayList<OapGroupRelation>();
                long[] uids = new long[list.size()];
                int index = 0;
                // Each member, the creator included, gets a relation row owned by the current
                // user, is saved to the database and is collected into both the in-memory member
                // list and the uid array for the chat service.
                for (long fid : list) {
                    OapGroupRelation ogr = new OapGroupRelation();
                    ogr.setUid(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                    ogr.setGid(gid);
                    ogr.setFid(fid);
                    ContactDaoFactory.getImpl(OapGroupRelationDao.class).insertGroupRelation(ogr);
                    memberList.add(ogr);
                    
                    uids[index++] = fid;
                }
                group.setGMemberList(memberList);
                // The new group goes into the in-memory discussion list and the database before
                // the chat service is told about the members.
                OapGroupPro.getInstance().addDiscussion(group);
                ContactDaoFactory.getImpl(OapGroupDao.class).insertGroup(group);
                //通知服务器
                ContactCallOtherModel.ChatEntry.ImsGroupAddMember(group.getChatGroupType(), group.getGroupKey(), uids);
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }
    
    protected TaskListener addDiscussionMemberTaskListener = new TaskAdapter() {
        
        @Override
        public void onPreExecute(GenericTask task) {
            onBegin(getResources().getString(R.string.add_discussion_member),getResources().getString(R.string.waiting_for_add_discussion_member));
        }
        
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (m_dialog != null) {
                m_dialog.dismiss();
            }
            if (result == TaskResult.OK) {
                ToastUtils.display(SelectUserActivity.this, R.string.add_discussion_member_success);
                finish();
            } else {
                ToastUtils.display(SelectUserActivity.this, R.string.add_error);
            }
            if (addDiscussionMemberTask != null
                  && addDiscussionMemberTask.getStatus() == GenericTask.Status.RUNNING) {
                addDiscussionMemberTask.cancel(true);
            }
        }
    };
    
    private class AddDiscussionMemberTask extends GenericTask {
        
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // Sends the whole current selection, not just newly picked uids, to both the
                // discussion service and the chat service for group gid.
                ArrayList<Long> list = SelectedMemberQueue.getInstance().getList();
                OapDiscussionCom oapDiscussionCom = new OapDiscussionCom();
                oapDiscussionCom.addDisscussion(gid, list);
                long[] uids = new long[list.size()];
                int index = 0;
                for (long fid : list) {
                    uids[index++] = fid;
                
                }
                // The chat service gets the discussion group type and the gid in text form as the
                // group key.
                ContactCallOtherModel.ChatEntry.ImsGroupAddMember(ChatGroup.getDiscussionGroupType(), gid+"", uids);
                // Reloads the member list and, if the group is cached, replaces its member list so
                // other screens see the new members.
                List<OapGroupRelation> listTemp = SynOapGroupPro.getInstance().getDiscussionMember(gid);
                OapGroup group = GroupVariable.getInstance().findGroupByGid(gid);
                if(group != null){
                    group.setGMemberList((ArrayList<OapGroupRelation>) listTemp);
                }
            } catch (HttpException e) {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running tasks are cancelled and the dialog closed so no listener touches this screen
        // after it is destroyed.
        if (createDiscussionTask != null && createDiscussionTask.getStatus() == GenericTask.Status.RUNNING) {
            createDiscussionTask.cancel(true);
        }
        if (addDiscussionMemberTask != null && addDiscussionMemberTask.getStatus() == GenericTask.Status.RUNNING) {
            addDiscussionMemberTask.cancel(true);
        }
        if (m_dialog != null) {
           m_dialog.cancel();
        }
        EventBus.getDefault().unregister(this, String.class);
    }
    
    /**
     * Adapter for the avatar strip: one cell per selected uid, each showing the user's head image
     * and forwarding taps to the given click listener, which is the activity's onClick.
     */
    public class ImageAdapter extends BaseAdapter {
        
        private View.OnClickListener onClickListener;
        
        /**
         * Holds the list passed to setList; in this screen that is the list returned by the
         * queue's getList().
         */
        private ArrayList<Long> list = new ArrayList<Long>();
        
        public ImageAdapter(Context c,View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            
        }
        
        public void  addUid(long uid){
            // Duplicate uids are ignored, so each uid appears at most once.
            if(!list.contains(uid)){
                list.add(uid);
            }
        }
        
        public void setList(ArrayList<Long> list)
        {
            // A null list is replaced with an empty one so getCount and getView never see null.
            this.list = list;
            if(this.list == null){
                this.list = new ArrayList<Long>();
            }
        }
        
        public void  removeUid(long uid){
            if(list.contains(uid)){
                // Long.valueOf forces remove(Object), which removes the uid value; a primitive
                // long would be widened to the index-based remove(int) overload only if it were an
                // int, so boxing keeps the value meaning.
                list.remove(Long.valueOf(uid));
            }
        }
        
        public void removePosition(int position){
            if(list.size()>=position){
                list.remove(position);
            }
        }
        
        @Override
        public int getCount() {
            return list==null? 0:list.size();
        }
        
        @Override
        public Object getItem(int position) {
            // Items are identified only by position; the uid is read from the list in getView.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectUserActivity.this).inflate(R.layout.detail_gallery_item, null);
                holder = new Holder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.img.setOnClickListener(onClickListener);
                // New cells are square, one eighth of the screen width per side; recycled cells
                // keep their holder and size.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mScreenWidth / 8, mScreenWidth / 8);
                convertView.setLayoutParams(lp);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            long fid = list.get(position);
            // The uid is stored on the image view so the shared click handler knows which member
            // to remove.
            holder.img.setTag(R.id.face, fid);
            HeadImageLoader.displayImage(fid, UserCacheManager.getSysAvatarId(fid), holder.img);
            return convertView;
        }
        
        class Holder {
            ImageView img;
        }
        
    }
    
    @Override
    public void onSearchChange(String search) {
        // The key is kept in a field because doSearch reads it on the background thread, including
        // for later "more" pages.
        this.key = search;
        if(TextUtils.isEmpty(search)){
            onSearchCancel();
        }else{
            // A changed query restarts paging from the first page and drops the footer until the
            // new total is known.
            pageNo = 0; 
            total = 0;
            isloading = false;
            lvSearch.removeFooterView(getMoreView);
            searchUser(false);
        }
    }
    
    private boolean getMoreflag;
    /**
     * Only one search runs at a time: a running one is cancelled before the next starts. The flag
     * is stored in a field that doSearch and the listener both read, so it describes the most
     * recent request.
     */
    private void searchUser(boolean isMoreflag) {
        this.getMoreflag = isMoreflag;
        if(mSearchUserTask != null && mSearchUserTask.getStatus() == AsyncTask.Status.RUNNING ){
            mSearchUserTask.cancel(true);
        }
        mSearchUserTask = new SearchUserTask();
        mSearchUserTask.setListener(mSearchUserTaskListener);
        TaskParams params = new TaskParams();
        mSearchUserTask.execute(params);
    }
    private TaskListener mSearchUserTaskListener = new TaskAdapter() {
        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // A failed or cancelled search leaves the shown list untouched and only clears the
            // loading guard for "more" requests.
            if (result == TaskResult.OK) {
                SearchUserTask searchTask = ((SearchUserTask) task);
                // A first-page search replaces the results; a "more" search appends to them.
                if(!getMoreflag){
                    mSearchResultList.clear();
                }
                mSearchResultList.addAll(searchTask.getTempList());
                if(getMoreflag){
                    isloading = false;
                    pageNo++;
                    showListView();
                    // The footer goes away once every match is shown or the 500-result cap is
                    // reached; e.g. with total 45, it is removed after the list reaches 45.
                    if(total == mSearchResultList.size() || mSearchResultList.size() >= maxListSize){
                        lvSearch.removeFooterView(getMoreView);
                    }
                }else{
                    total = searchTask.getTempTotal();
                    showListView();
                    
                    // The footer is added only when the first search finds more than 20 matches;
                    // the adapter is set again after adding it.
                    if(total > maxSize){
                        lvSearch.addFooterView(getMoreView);
                        lvSearch.setAdapter(searchAdapter);
                    }
                }
            } else {
                if (getMoreflag){
                    isloading = false;
                }
            }
        }
    };
    
    /**
     * Background task for one page of search results; it keeps its own result list and total so
     * the listener can merge them on the main thread.
     */
    protected class SearchUserTask extends GenericTask {
        private int tempTotal = 0;
        private List<SearchContract> tempList = new ArrayList<SearchContract>();
        public List<SearchContract> getTempList() {
            return tempList;
        }
        public int getTempTotal() {
            return tempTotal;
        }
        public void setTempTotal(int total) {
            this.tempTotal = total;
        }
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // The search itself never reports failure; an empty or null query result just yields
            // an empty page.
            doSearch(this);
            return TaskResult.OK;
        }
    }
    
    /**
     * Runs on the task's background thread. A first-page search fetches the first page and the
     * total count; a "more" search fetches the next page. Results are kept on the task and merged
     * into the shown list in onPostExecute.
     */
    public void doSearch(SearchUserTask task){
        List<SearchContract> searchList = null;
        // A "more" request asks for page pageNo+1; the first request uses page 0 and also fetches
        // the total match count once.
        if(getMoreflag){
            searchList = ContactDaoFactory.getImpl(OapUserDao.class).searchContracByKey(pageNo+1, pos, key);
        }else{
            searchList = ContactDaoFactory.getImpl(OapUserDao.class).searchContracByKey(0, pos, key);
            int total = ContactDaoFactory.getImpl(OapUserDao.class).getSearchContracByKeySize(key);
            task.setTempTotal(total);
        }
        
        if(searchList!=null){
            for(SearchContract contact:searchList){
                // Each result gets a friend flag: the current user always counts as a friend,
                // everyone else is checked against the followed list.
                if (contact.getFid() == ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                    contact.setIsFriend(true);
                } else {
                    contact.setIsFriend(ContactCallOtherModel.WeiboEntry.NdWeiboManagerCheckUidIsMyFolling(contact
                                .getFid()));
                }
            }
            task.getTempList().addAll(searchList);
        }
    }
    
    /**
     * Hides the results and shows the member tabs again; it is also used when the query becomes
     * empty.
     */
    @Override
    public void onSearchCancel(){
        vMember.setVisibility(View.VISIBLE);
        lvSearch.setVisibility(View.GONE);
    }
    
    /**
     * Hands the whole accumulated list to the adapter and swaps the member tabs for the results.
     */
    public void showListView(){
        lvSearch.setVisibility(View.VISIBLE);
        
        searchAdapter.setSearchList(mSearchResultList);
        searchAdapter.refresh();
        vMember.setVisibility(View.GONE);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On every touch-down, before normal dispatch, the pager is sent to the chat module
        // through the common interface with command CHAT_PSP_HIDE_DEL_20075.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BaseCommonStruct msg = new BaseCommonStruct();
            msg.obj1 = pager;
            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CHAT_MODELID, CIConst.CHAT_PSP_HIDE_DEL_20075, msg);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
              int totalItemCount) {
            
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    canLoadHeader = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    canLoadHeader = true;
                    // Footer rows are subtracted so only results count. E.g. 20 results plus a
                    // footer give a count of 21 and a size of 20; with the footer as the last
                    // visible position, 20, both sides are 19, so the list is at its end.
                    int hasFoot = ((ListView) view).getFooterViewsCount();
                    int size = view.getCount() - hasFoot;
                    boolean isLast = ((size - 1) == (view.getLastVisiblePosition() - hasFoot)) ? true
                            : false;
                    
                    // A further page is requested only when none is loading, the end is reached,
                    // fewer than 500 results are shown and not all matches are loaded; otherwise
                    // the list is just redrawn.
                    if (!isloading && searchAdapter != null && isLast && size < maxListSize && size != total) {
                        moreSearchContact();
                    } else {
                        searchAdapter.refresh();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    canLoadHeader = false;
                    break;
                default:
                    break;
            }
        }
    };
    
    public void moreSearchContact() {
        // The guard is set before starting so that idle scroll events arriving in the meantime do
        // not request the same page again.
        isloading = true;
        searchUser(true);
    }
    
    @Override
    public boolean canToLoadHeader() {
        // Returns the scroll listener's flag: false while the list is moving, true once it is
        // idle.
        return canLoadHeader;
    }
    
    @Override
    public void selectedUserFid(long fid, String name) {
    }

    
    private boolean isAddClubMember;
    
    /**
     * Handles String events on the main thread: a unit sync success reloads tabs 1, 2 and 0, a
     * failure marks tab 1 as errored and shows a toast, and any other text is ignored.
     */
    public void onEventMainThread(String param) {
        if (!TextUtils.isEmpty(param)) {
            if (param.equals("SYNC_UNIT_SUCCESS")) {
                adapter.notifyFinish(1);
                adapter.refresh(2);
                adapter.refresh(0);
            } else if (param.equals("SYNC_UNIT_FAIL")) {
                adapter.notifyError(1);
                ToastUtils.display(this, R.string.sync_unitdata_fail);
            }
        }
    }
   
}
