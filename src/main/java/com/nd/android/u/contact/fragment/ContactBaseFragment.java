/*
 * Shows the organization tree in a ListView as a flat list of Node rows, with mCache mapping each
 * row Node to the TreeNode that holds its expansion state and children. initUnits rebuilds both
 * structures through TreeNodePro. The order of builds depends on product and identity. The adapter
 * is created lazily and later calls reuse it. Tapping a group row collapses it or inserts its
 * children right after it. Tapping a user row toggles selection or opens a chat or profile. A
 * refresh starts ObtainUnitRable on the background pool and shows a progress dialog. onCreateView
 * must run before anything that touches treeListView or promptText.
 */
package com.nd.android.u.contact.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.adapter.TreeAdapter;
import com.nd.android.u.contact.business.TreeNodePro;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.dataStructure.VirtualNode;
import com.nd.android.u.contact.dialog.MyProgressDialog;
import com.nd.android.u.contact.dialog.UserFunctionAlertDialog;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.menu.PopGridViewMenu;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织树的界面管理类（包括显示组织树的ListView）
 * 
 */
@SuppressLint("HandlerLeak")
public class ContactBaseFragment extends Fragment {
    /**
     * Log tag; setExpand uses it to log how long an expansion took.
     */
    private static final String TAG = "ContactBaseFragment";

    protected LinearLayout promptLayout; // 用于提示加载组织树的布局
    protected TextView promptText; // 用于加载组织树文本框

    protected int refreshPosition;
    /**
     * ContactFragment.handler_CMD_39 looks this node up in mCache to recount its online users.
     */
    protected Node refreshNode;
    protected TreeNode refreshTreeNode;
    /**
     * Given to every TreeAdapter at construction and to SelectedMemberQueue.toggle, so set it
     * through setHandler before the adapter is created.
     */
    protected Handler parentHandler;
    public View mView;
    protected ListView treeListView;
    protected TreeAdapter treeAdapter;
    /**
     * Registered on popGridViewMenu inside onCreateView, so an assignment made after the view is
     * created has no effect.
     */
    protected AdapterView.OnItemClickListener onMenuItemClickListener;
    protected long start = 0;
    /**
     * onBegin sets it; ContactFragment dismisses it in notifyFinish, notifyError and onDestroy.
     */
    protected ProgressDialog m_dialog; // 当前运行的dialog
    /**
     * ContactFragment.onDestroy cancels this task, and mRefreshUnitTreeTask, only while the task
     * is RUNNING.
     */
    protected GenericTask mGetChildTask;
    protected GenericTask mRefreshUnitTreeTask;
    protected int grouphight = -1;
    protected int childhight = -1;
    protected int hightdis = -1;
    protected boolean initUnitFlag = false;
    protected int count = 0;
    protected TreeNode currentNode; // 单击结点
    /**
     * Visible rows in display order; an expanded node's child rows follow it, starting at its
     * position + 1.
     */
    protected List<Node> nodeList = null; // 部门信息列表
    /**
     * Row Node to TreeNode; click handlers ignore rows that have no entry here.
     */
    protected Map<Node, TreeNode> mCache = null;

    /**
     * Read when the adapter is built and in initEvent, so set it before onCreateView.
     */
    protected int mSelectModule; // 1选择组件,0组织树

    /**
     * ContactFragment.init sets this after its first run so later onResume calls skip loading.
     */
    public boolean isInited = false;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The only item added; onOptionsItemSelected treats any selection as a refresh.
        menu.add(getResources().getString(R.string.refresh)).setIcon(R.drawable.refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so every options item starts a forced server refresh.
        manuRefreshUnitList();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu is not called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.contact, container, false);
        // initComponent must look up the views first, because initEvent registers listeners on
        // treeListView.
        this.initComponent();
        this.initEvent();
        // Fields outlive the view, so an adapter built earlier is attached to the newly inflated
        // ListView.
        if (treeAdapter != null) {
            treeListView.setAdapter(treeAdapter);
        }
        // Menu entries are read from the raw resource main_addressbook_unit_menu.
        List<com.nd.android.u.menu.MenuItem> menuitemList = MenuItemhelper.getInstance().getMenuItemList(getActivity(),
                R.raw.main_addressbook_unit_menu);
        popGridViewMenu = new PopGridViewMenu(getActivity(), menuitemList);
        popGridViewMenu.setPopMenuEventListener(onMenuItemClickListener);
        return mView;
    }

    public final void setSelectModule(int selectModule) {
        mSelectModule = selectModule;
    }

    public final void setHandler(Handler h) {
        parentHandler = h;
    }

    /**
     * Only redraws the rows; it does nothing before the adapter exists.
     */
    public final void handler_CMD_31() {
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    public final void handler_CMD_x20005() {
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only on a collapsed node that has a TreeNode. It marks the node expanded first, then
     * inserts its children after position. If the children were already read it copies them from
     * memory; otherwise it loads them from the database. Example: a node at position 3 with 4
     * children gets rows 4 to 7, nodeList grows by 4, and the list scrolls to row 3.
     */
    public final void setExpand(Node node, int position, Map<Node, TreeNode> mCache) {
        long startTime = System.currentTimeMillis();
        TreeNode treeNode = mCache.get(node);
        if (treeNode != null && !treeNode.isExpanded()) {
            treeNode.setExpand(true);
            // This local hides the field. Its snapshot of the size shows whether any rows were
            // inserted.
            int count = nodeList.size();
            if (treeNode.isAlreadyRead()) {
                TreeNodePro.getInstance().addChildNode(node, nodeList, position + 1, false, mCache);
            }
            else {
                TreeNodePro.getInstance().setExpandNodeByDB(node, nodeList, position + 1, mCache);
            }

            if (nodeList.size() != count) {
                treeListView.setSelection(position);
            }

            // The node list and cache are rebound before notifying, so the adapter draws the
            // inserted rows.
            treeAdapter.setNodeList(nodeList);
            treeAdapter.setmCache(mCache);
            treeAdapter.notifyDataSetChanged();
            // The list also scrolls when the TreeNode holds child lists even though no rows were
            // inserted.
            if ((treeNode.getChildreNodeList() != null && treeNode.getChildreNodeList().size() != 0)
                    || (treeNode.getUserchildrenList() != null && treeNode.getUserchildrenList().size() != 0)) {
                treeListView.setSelection(position);
            }
            Log.i(TAG, "展开结点的时间差:" + (System.currentTimeMillis() - startTime));
        }
    }

    // ################################################################################################
    // # 异步操作 begin //
    // ################################################################################################
    /**
     * 开始进度条等待对话框
     * 
     */
    protected final void onBegin(String title, String msg) {
        // The dialog is indeterminate and cancelable, so Back closes it without stopping the
        // background load.
        m_dialog = MyProgressDialog.show(getActivity(), title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }

    // ################################################################################################
    // # 异步操作 end //
    // ################################################################################################

    /**
     * 刷新获取部门信息,isRefresh为true表示强制从服务器刷新数据
     * 
     * @param isRefresh
     */
    protected final void initNodes(boolean isRefresh) {
        // Returns at once; the load runs on the shared background pool, and this method neither
        // waits for it nor receives its result.
        ObtainUnitRable obtainUnitRable = new ObtainUnitRable(isRefresh, ApplicationVariable.INSTANCE.getCurrentUser()
                .getUid());
        NdExecutors.getBackgroundThreadPool().execute(obtainUnitRable);
    }

    /**
     * 初始化组件值
     * 
     */
    protected final void initComponentValue() {
        // 已经初始化则绑定列表
        boolean isContactDBInit = SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext)
                .loadBooleanKey(ApplicationVariable.INSTANCE.getOapUid() + "-isContactDBInit", false);
        // The flag is stored per OAP uid under the suffix "-isContactDBInit" and defaults to
        // false. Only a set flag rebuilds the tree from local data.
        if (isContactDBInit) {
            // fromFlag 0 marks a build from the local init path; notifyFinish passes 1.
            initUnits(0, true);
            // Called after initUnits so the visibility matches the rebuilt list.
            showPromptLayout();
            // initUnits refills the same list and map objects, so an existing adapter already
            // points at current data and is only created once.
            if (treeAdapter == null) {
                treeAdapter = new TreeAdapter(getActivity(), mSelectModule, parentHandler);
                treeListView.setAdapter(treeAdapter);
                treeAdapter.setNodeList(nodeList);
                treeAdapter.setmCache(mCache);
                treeAdapter.notifyDataSetChanged();
            }
        }
        // 未初始化则加载组织树
        else {
            // nodeList may still be null here; showPromptLayout treats null like empty and shows
            // the prompt.
            showPromptLayout();
        }
    }

    /**
     * 初始化事件处理
     * 
     */
    protected final void initEvent() {
        // The scroll listener turns avatar loading off while the list moves.
        treeListView.setOnScrollListener(treeOnScrollListener);
        // Long press is registered only in tree mode (0); in selection mode only taps are handled.
        if (mSelectModule == 0) {
            treeListView.setOnItemLongClickListener(longClickListener);
        }
        treeListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 初始化组件
     * 
     */
    protected final void initComponent() {
        treeListView = (ListView) mView.findViewById(R.id.treelist_item_tree);
        // A cache color hint of 0 makes the scrolling cache transparent, and a null divider
        // removes the row separators.
        treeListView.setCacheColorHint(0);
        treeListView.setDivider(null);
        promptLayout = (LinearLayout) mView.findViewById(R.id.main_treenode_layout_prompt);
        promptText = (TextView) mView.findViewById(R.id.main_treenode_text_prompt);

    }

    /**
     * A non-empty list hides the prompt. Otherwise the prompt's text depends on the load state.
     * State 1 shows the loading text, and state 2 shows an underlined reload link. Any other state
     * leaves the text unchanged.
     */
    protected final void showPromptLayout() {
        if (nodeList != null && nodeList.size() != 0) {
            treeListView.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
        }
        else {
            treeListView.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            // 当前通讯录处于正在从服务器加载的状态(也就是请求正在进行中)
            switch (SysParam.getInstance().getObtainUnitContact()) {
                case 1:
                    promptText.setText(Html.fromHtml(getResources().getString(R.string.hard_loading)));
                    break;
                case 2:
                    promptText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reload) + "</u>"));

                    // 加载监听
                    promptText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            manuRefreshUnitList();
                            // The listener removes itself after one tap so repeated taps cannot
                            // start several refreshes. The next showPromptLayout in state 2 sets a
                            // new one.
                            promptText.setOnClickListener(null);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 当刷新按钮点击时
     */
    public final void manuRefreshUnitList() {
        // In state 3 only a toast is shown and no refresh starts; otherwise the dialog opens
        // before the forced load.
        if (SysParam.getInstance().getObtainUnitContact() == 3) {
            ToastUtils.display(getActivity(), "正在重新生成组织树");
        }
        else {
            onBegin(null, getResources().getString(R.string.waiting_for_refresh));
            initNodes(true);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the map makes the next initUnits create a fresh one.
        if (mCache != null) {
            mCache.clear();
            mCache = null;
        }
        super.onDestroy();
    }

    /***
     * 初始化时加载数据
     * 
     */
    public synchronized void initUnits(int fromFlag, boolean bBuildDepTree) {
        if (nodeList == null)
            nodeList = new ArrayList<Node>();
        else
            nodeList.clear();

        if (mCache == null)
            mCache = new HashMap<Node, TreeNode>();
        else
            mCache.clear();
            
        // 建立班级的根结点
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP) {
            TreeNodePro.getInstance().buildClasses(nodeList, ApplicationVariable.INSTANCE.getCurrentUser().getUid(),
                    fromFlag, bBuildDepTree, mCache);
        }

        // 初始单位信息
        BindUser bindUser = ApplicationVariable.INSTANCE.getCurrentUser();
        if (bindUser != null) {

            // 如果是91教育且是学生的话，只要显示班级
            if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
                    && ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT) {
                TreeNodePro.getInstance().buildJMClasses(nodeList, bindUser.getUid(), fromFlag, bBuildDepTree, mCache);
            }

            // 如果不是学生，那么均需要显示组织
            if (Configuration.PRODUCT != ProductTypeDef.Product.PRODUCT_91XY
                    || (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
                            && ApplicationVariable.INSTANCE.getIdentity() != ApplicationVariable.IDENTITY.STUDENT)) {
                TreeNodePro.getInstance().buildUnit(nodeList, bindUser.getUid(), fromFlag, bBuildDepTree, mCache);
            }

            // 在不是学生的情况下，如果要显示教委，那么班级一定是在教务组织后面的
            if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
                    && ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF) {
                TreeNodePro.getInstance().buildJMClasses(nodeList, bindUser.getUid(), fromFlag, bBuildDepTree, mCache);
            }
        }

        // 列表为空时添加一个虚拟根结点
        if ((nodeList == null || nodeList.size() == 0) && bindUser != null
                && bindUser.getUnittype() == 1
                && (bindUser.getType() == 2 || bindUser.getType() == 3)) {
            TreeNode newTreeNode = new TreeNode();
            VirtualNode virtualNode = new VirtualNode();
            virtualNode.setVirtualId(VirtualNode.MY_CLASS);
            newTreeNode.setVirtualNode(virtualNode);
            // The root starts marked as a first loader, collapsed in both the tree and the
            // selection state.
            newTreeNode.setFirstLoader(true);
            newTreeNode.setExpand(false);
            newTreeNode.setSelectExpand(false);
            // The same Node object is used as the map key and as the row, so click lookups through
            // mCache.get(node) find it.
            mCache.put(newTreeNode.getNode(), newTreeNode);
            nodeList.add(newTreeNode.getNode());
        }
    }

    /***
     * 刷新数据
     * 
     */
    public void refreshTree() {
        // Hands the current list and cache to TreeNodePro, which updates them in place.
        TreeNodePro.getInstance().refreshTreeNodes(nodeList, mCache);
    }

    /**
     * 长按监听
     */
    private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

        // Returns true only for another user's row, which consumes the press so no tap follows.
        // Group rows and the user's own row return false. The press is consumed even when the user
        // is not cached or inactive and no dialog opens.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean bResult = false;
            Node node = treeAdapter.getNodeList().get(position);
            switch (node.getType()) {
                // 组织
                case TreeNode.OAPUNITNODETYPE:
                case TreeNode.OAPDEPARTNODETYPE:
                case TreeNode.OAPCLASSTYPE:
                case TreeNode.VIRTUALTYPE:
                    break;
                case TreeNode.OAPUSERNODETYPE:
                    // 自己不做长按处理
                    if (node.getFid() != ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                        OapUser user = UserCacheManager.getInstance().getUser(node.getFid());
                        if (user != null && user.getIsactive() == 1) {
                            AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                            builder.create().show();
                        }
                        bResult = true;
                    }
                    break;
                default:
                    break;
            }
            return bResult;
        }

    };

    /**
     * 单击监听
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {// 组Ele监听器

                // position indexes the adapter's list, which setNodeList keeps equal to nodeList.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Node node = treeAdapter.getNodeList().get(position);
                    TreeNode treeNode = mCache.get(node);
                    if (treeNode == null) {
                        return;
                    }

                    switch (node.getType()) {
                    // 组织、单位
                        case TreeNode.OAPUNITNODETYPE:
                        case TreeNode.OAPDEPARTNODETYPE:
                        case TreeNode.OAPCLASSTYPE:
                        case TreeNode.VIRTUALTYPE:
                            // Clears the shared counter each time a group row is tapped.
                            count = 0;
                            if (treeNode.isExpanded()) {
                                // Collapsing removes the node's descendant rows that start at
                                // position + 1.
                                TreeNodePro.getInstance().setCollNode(treeNode, nodeList, position + 1, false, true, mCache);
                                treeAdapter.setNodeList(nodeList);
                                treeAdapter.setmCache(mCache);
                                treeAdapter.notifyDataSetChanged();
                            }
                            else {
                                // Expands directly when the node is marked for service loading
                                // (1), when it is a department, or when it is a unit node of the
                                // current user's own unit. Other nodes go through the loader-flag
                                // path below.
                                if (treeNode.getIsLoadService() == 1 || node.getType() == TreeNode.OAPDEPARTNODETYPE
                                        || (ApplicationVariable.INSTANCE.getCurrentUser() != null
                                                && ApplicationVariable.INSTANCE.getCurrentUser().getUnitid() == node
                                                        .getUnitid() && node.getType() == TreeNode.OAPUNITNODETYPE)) {
                                    setExpand(node, position, mCache);
                                    treeAdapter.notifyDataSetChanged();
                                }
                                else {
                                    // setExpand marks the node expanded itself and only acts on
                                    // collapsed nodes, so it is left collapsed here; the loader
                                    // flag below then comes from the children it inserted.
                                    treeAdapter.notifyDataSetChanged();
                                    ContactBaseFragment.this.setExpand(node, position, mCache);
                                    // Reads the entry again after setExpand, which may have
                                    // changed the cache.
                                    TreeNode newNode = mCache.get(treeNode.getNode());
                                    if (newNode != null) {
                                        if ((newNode.getChildreNodeList() != null
                                                && newNode.getChildreNodeList().size() != 0)
                                                || (newNode.getUserchildrenList() != null && newNode
                                                        .getUserchildrenList().size() != 0)) {
                                            // Children were found, so the node does not need
                                            // loading again; with none, the flag is set to true.
                                            newNode.setLoaderFlag(false);
                                        }
                                        else {
                                            newNode.setLoaderFlag(true);
                                        }
                                    }

                                }
                            }
                            break;


                        // 用户
                        case TreeNode.OAPUSERNODETYPE:
                            // 选择组件
                            if (mSelectModule == 1) {
                                // 判断是不是自己
                                if (node.getFid() != ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                                    // The user's own row cannot be selected. A false return only
                                    // redraws the rows; a true return sends message 52 to the
                                    // parent handler when one is set.
                                    boolean bSelect = SelectedMemberQueue.getInstance().toggle(node.getFid(),
                                            parentHandler);
                                    // 先切换选中状态
                                    if (!bSelect) {
                                        treeAdapter.notifyDataSetChanged();
                                    }
                                    else {
                                        if (parentHandler != null) {
                                            parentHandler.sendEmptyMessage(52);
                                        }
                                    }
                                }
                                // This break keeps selection mode from also opening a chat or
                                // profile.
                                break;
                            }

                            // 点击他人进入聊天，点击自己进入个人主页
                            OapUser user = UserCacheManager.getInstance().getUser(node.getFid());
                            if(user != null)
                            {
                                if (node.getFid() != ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                                    // Another user's row opens a chat with -99 as passed; the
                                    // current user's row opens the profile page.
                                    ContactCallOtherModel.ChatEntry.toChatActivity(getActivity(), -99, node.getFid());
                                }
                                else {
                                    ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(getActivity(), node.getFid());
                                }
                            }
                            
                            break;
                        default:
                            break;
                    }
                }
            };

    /**
     * 翻滚监听
     */
    private AbsListView.OnScrollListener treeOnScrollListener = new AbsListView.OnScrollListener() {

        int endIndex = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index of the last visible row, clamped to the end: first 10 plus 8 visible gives 18,
            // and with 15 rows that becomes 14.
            endIndex = firstVisibleItem + visibleItemCount;
            if (endIndex >= totalItemCount) {
                endIndex = totalItemCount - 1;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Avatar loading is off during touch scrolling and flings. On idle it is turned back
            // on and the rows redrawn, so the avatars load once the list stops.
            switch (scrollState) {
            // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 恢复获取头像状态
                    treeAdapter.setDisplayHeaderImageEnable(true);
                    treeAdapter.notifyDataSetChanged();
                    break;
                // 正在滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    // 停止获取头像状态
                    treeAdapter.setDisplayHeaderImageEnable(false);
                    break;
                // 手指抬起时,仍然有惯性滑动
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    // 停止获取头像状态
                    treeAdapter.setDisplayHeaderImageEnable(false);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Built in onCreateView from the raw menu resource, with onMenuItemClickListener as its
     * handler.
     */
    protected PopGridViewMenu popGridViewMenu;

}
