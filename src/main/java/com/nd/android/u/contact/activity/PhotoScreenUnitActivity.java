/*
 * Shows the user's unit and department tree as a single-select list. Each expand or collapse tap
 * inserts or removes rows in one shared node list, and keeps each row's expand and loading state
 * in a Node-to-TreeNode map. The adapter reads both of these by reference. The tree is built from
 * local data when the contact store is flagged as ready. Otherwise a prompt shows loading, reload
 * or waiting text while a background sync runs. String events from EventBus report sync success or
 * failure and rebuild or refresh the tree.
 */
package com.nd.android.u.contact.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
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
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.PhotoScreenUnitHeaderActivity;
import com.nd.android.u.contact.adapter.SingleSelectUnitTreeAdapter;
import com.nd.android.u.contact.business.SelectUnitPro;
import com.nd.android.u.contact.business.TreeNodePro;
import com.nd.android.u.contact.business.backgroundRable.ObtainUnitRable;
import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.dataStructure.VirtualNode;
import com.nd.android.u.contact.dialog.MyProgressDialog;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoScreenUnitActivity extends PhotoScreenUnitHeaderActivity {

    private final static String TAG = "PhotoScreenUnitActivity";

    public static final String UNIT_ID = "unitid";

    public static final String DEPART_ID = "departid";

    public static final String NODE_NAME = "nodename";

    /**
     * Prompt text and layout replace the list whenever the node list is empty. Which text appears
     * depends on the sync state in SysParam.
     */
    protected TextView promptText; // 加载部门
    protected LinearLayout promptLayout;// 显示加载部门的布局
    /**
     * 树状结构相关
     */
    protected ListView treeListView;
    protected SingleSelectUnitTreeAdapter treeAdapter;

    protected GenericTask loadUnitNodeTask; // 加载部门信息

    public View mView;

    /**
     * Reset to 0 on every expand or collapse tap of a unit, department, class or virtual row.
     */
    protected int count = 0;

    /* 部门信息列表 */
    private List<Node> nodeListForPhotoScreenUnit; // nodeList 为treeListView的数据

    /** 记录部门加载信息 */
    private Map<Node, TreeNode> mCache;

    public boolean isInited = false;

    private Context ctx;
    /**
     * 加载进度条
     */
    protected ProgressDialog m_dialog;

    @Override
    protected final boolean _onCreate(Bundle savedInstanceState) {
        // Nothing is set up when the base class rejects creation. The same result is returned so
        // callers see that refusal.
        boolean result = super._onCreate(savedInstanceState);
        if (result) {
            ctx = this;
            setContentView(R.layout.photoscreen_unit);
            // The intent extras fall back to the inherited unitid and deptid values. They later
            // mark the selected row in the adapter.
            unitid = getIntent().getIntExtra(UNIT_ID, unitid);
            deptid = getIntent().getIntExtra(DEPART_ID, deptid);
            // Order matters here: initEvent attaches listeners to treeListView, which
            // initComponent looks up. initComponentValue then fills the list.
            initComponent();
            initEvent();
            initComponentValue();
            //如果部门列表没有数据，获取部门列表
            if (nodeListForPhotoScreenUnit == null || nodeListForPhotoScreenUnit.size() == 0) {
                // A sync state of 3 means every unit message has arrived. In that case no new
                // background fetch is started even if the list is empty.
                if (SysParam.getInstance().getObtainUnitContact() != 3) {
                    NdExecutors.getBackgroundThreadPool().execute(
                            new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
                }
            }

            // Only String events are delivered, to onEventMainThread. onDestroy removes the
            // registration.
            EventBus.getDefault().register(this, String.class);
        }
        return result;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The title is forced visible and the search box hidden each time the screen starts.
        titleText.setVisibility(android.view.View.VISIBLE);
        this.setActivityTitle(getResources().getString(R.string.choose_department));
        searchEdit.setVisibility(View.GONE);

    }

    @Override
    protected final void initEvent() {
        super.initEvent();
        treeListView.setOnScrollListener(treeOnScrollListener);
        treeListView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected final void initComponent() {
        super.initComponent();

        treeListView = (ListView) findViewById(R.id.photoscreen_unit_listview);
        treeListView.setCacheColorHint(0);
        treeListView.setDivider(null);

        promptLayout = (LinearLayout) findViewById(R.id.photoscreen_unit_layout_prompt);
        promptText = (TextView) findViewById(R.id.photoscreen_unit_text_prompt);

    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
        // The flag key is per user, for example uid 42 gives "42-isContactDBInit". It defaults to
        // false, so a user never flagged gets the prompt and no adapter.
        boolean isContactDBInit = SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext)
                .loadBooleanKey(
                        ApplicationVariable.INSTANCE.getCurrentUser().getUid() + "-isContactDBInit",false);

        if (isContactDBInit) {
            initUnits(0, true);
            // Called after initUnits so the prompt reflects the freshly built list.
            showPromptLayout();

            // The adapter is built only once. Later rebuilds go through refreshUnitTreeAdapter or
            // the sync event.
            if (treeAdapter == null) {
                treeAdapter = new SingleSelectUnitTreeAdapter(ctx);
                treeListView.setAdapter(treeAdapter);
                treeAdapter.setNodeList(nodeListForPhotoScreenUnit);
                treeAdapter.setmCache(mCache);
                treeAdapter.setSelectedUnitid(unitid);
                treeAdapter.setSelectedDeptid(deptid);
                treeAdapter.notifyDataSetChanged();
            }
        }else{
            showPromptLayout();

        }
    }
    @Override
    public final void handler_CMD_31() {

        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void handler_CMD_x20005() {
        // Rebuilds the whole tree from local data rather than just redrawing.
        refreshUnitTreeAdapter();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            Node node = treeAdapter.getNodeList().get(position);
            // Rows without cached state are ignored.
            TreeNode treeNode = mCache.get(node);
            if (treeNode != null) {
                // First-loader rows only toggle their own expand and loader flags. A collapse just
                // redraws, while an expand asks the adapter to refresh from the node list.
                if (treeNode.isFirstLoader()) { // 第一次加载时，无法点击，只能打开FirstLoader的界限
                    if (treeNode.isSelectExpanded()) { // 已经展开
                        treeNode.setExpand(false); // 不展开
                        treeNode.setLoaderFlag(false);
                        treeAdapter.notifyDataSetChanged();
                    } else {// 关闭未展开
                        treeNode.setLoaderFlag(true);
                        treeNode.setExpand(true);
                        treeAdapter.refresh(nodeListForPhotoScreenUnit);
                    }
                } else {
                    switch (node.getType()) {
                        case TreeNode.OAPUNITNODETYPE:
                        case TreeNode.OAPDEPARTNODETYPE:
                        case TreeNode.OAPCLASSTYPE:
                        case TreeNode.VIRTUALTYPE:
                        {
                            count = 0;
                            // Collapsing removes the descendant rows that follow the tapped row
                            // (starting at position + 1) from the shared list and cache. The
                            // adapter is then given both again.
                            if (treeNode.isExpanded()) { // 如果已经展开，则关闭 并用后代折叠法
                                TreeNodePro.getInstance().setSelectCollNode(treeNode, nodeListForPhotoScreenUnit,
                                        position + 1, false, true, mCache);
                                treeAdapter.setNodeList(nodeListForPhotoScreenUnit);
                                treeAdapter.setmCache(mCache);
                                treeAdapter.notifyDataSetChanged();
                            } else if (treeNode.getIsLoadService() == 1
                                    || node.getType() == TreeNode.OAPDEPARTNODETYPE
                                    || (ApplicationVariable.INSTANCE.getCurrentUser() != null
                                            && ApplicationVariable.INSTANCE.getCurrentUser().getUnitid() == node
                                                    .getUnitid() && node.getType() == TreeNode.OAPUNITNODETYPE)) {
                                setSelectExpand(node, position);
                            } else {
                                // Other nodes are marked expanded and redrawn before children are
                                // inserted. Afterwards the loader flag stays set only when no
                                // child units or users were found, so the row can show a loading
                                // state.
                                treeNode.setExpand(true);// 设置展开
                                treeAdapter.notifyDataSetChanged();
                                setSelectExpand(node, position);// 每次加载子部门
                                TreeNode tNode = mCache.get(treeNode.getNode());
                                if (tNode != null) {
                                    if (tNode.getChildreNodeList() != null && tNode.getChildreNodeList().size() != 0
                                            || tNode.getUserchildrenList() != null
                                            && tNode.getUserchildrenList().size() != 0) {

                                        tNode.setLoaderFlag(false);
                                    } else {
                                        tNode.setLoaderFlag(true);
                                    }
                                }

                            }
                            break;
                        }
                    }

                }
            }
        }
    };

    private AbsListView.OnScrollListener treeOnScrollListener = new AbsListView.OnScrollListener() {
        int endIndex;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Index just past the last visible row, clamped to the last item. For example, first
            // 10 plus 8 visible in 15 items gives 14.
            endIndex = firstVisibleItem + visibleItemCount;
            if (endIndex >= totalItemCount) {
                endIndex = totalItemCount - 1;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Header images are not drawn while the list is dragged or flung. On idle they are
            // re-enabled and the rows are redrawn to load them.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    treeAdapter.setDisplayHeaderImageEnable(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    treeAdapter.setDisplayHeaderImageEnable(true);
                    treeAdapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    treeAdapter.setDisplayHeaderImageEnable(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inserts the children of node after the row at position, unless the node has no cached state
     * or is already select-expanded. Children come from memory when already read, or from the
     * database when the node has children. Otherwise the method returns with the node marked
     * expanded and no rows added.
     */
    public final void setSelectExpand(Node node, int position) {
        long time = System.currentTimeMillis();
        TreeNode treeNode = mCache.get(node);
        if (treeNode != null && !treeNode.isSelectExpanded()) {
            treeNode.setExpand(true);
            // The size before insertion shows whether any rows were added, and only then does the
            // list jump back to the tapped row.
            int nodeListSize = nodeListForPhotoScreenUnit.size();

            if (treeNode.isAlreadyRead()) {
                TreeNodePro.getInstance().addChildNode(node, nodeListForPhotoScreenUnit, position + 1, true, mCache);
            } else if (treeNode.hasChildren()) {
                TreeNodePro.getInstance().setExpandNodeByDB(node, nodeListForPhotoScreenUnit, position + 1, mCache);
            } else {
                return;
            }
            if (nodeListForPhotoScreenUnit.size() != nodeListSize) {
                treeListView.setSelection(position);
            }
            treeAdapter.setmCache(mCache);
            treeAdapter.setNodeList(nodeListForPhotoScreenUnit);
            treeAdapter.notifyDataSetChanged();
            // The tapped row is reselected again after the adapter refresh when it has child units
            // or users, keeping it in view.
            if (treeNode.getChildreNodeList() != null && treeNode.getChildreNodeList().size() != 0
                    || treeNode.getUserchildrenList() != null && treeNode.getUserchildrenList().size() != 0) {
                treeListView.setSelection(position);
            }
            // Logs the elapsed milliseconds of the expansion.
            Log.i(TAG, "展开结点的时间差:" + (System.currentTimeMillis() - time));
        }
    }

    protected final void onBegin(String strTitle, String strMsg) {
        // The dialog is stored so onDestroy can dismiss it. It can be cancelled with the back key.
        m_dialog = MyProgressDialog.show(ctx, strTitle, strMsg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }

    /**
     * 刷新部门树状适配器
     */
    protected final void refreshUnitTreeAdapter() {
        // 显示提示
        showPromptLayout();
        // Rebuilds the list and cache in place, so an existing adapter keeps the same objects but
        // is handed them again below.
        initUnits(0, true);
        if (treeAdapter == null) {
            treeAdapter = new SingleSelectUnitTreeAdapter(ctx);
            treeListView.setAdapter(treeAdapter);
            treeListView.setOnItemClickListener(onItemClickListener);
        }
        treeAdapter.setNodeList(nodeListForPhotoScreenUnit);
        treeAdapter.setmCache(mCache);
        treeAdapter.setSelectedUnitid(unitid);
        treeAdapter.setSelectedDeptid(deptid);
        treeAdapter.notifyDataSetChanged();
    }

    /**
     * 根据现在部门报文的值显示对应的提示信息
     */
    protected final void showPromptLayout() {
        // The list is shown only when it has rows. Otherwise the prompt text follows the sync
        // state, and states other than 0, 2 and 3 leave the previous text unchanged.
        if (nodeListForPhotoScreenUnit == null || nodeListForPhotoScreenUnit.size() == 0) {
            treeListView.setVisibility(View.GONE);
            promptLayout.setVisibility(View.VISIBLE);
            switch (SysParam.getInstance().getObtainUnitContact()) {
                case 0:// 没有获取部门报文
                    promptText.setText(R.string.loading);
                    // 如果没有同步完全部部门，同步全部部门
                    if (SysParam.getInstance().getObtainUnitContact() != 3) {
                        NdExecutors.getBackgroundThreadPool().execute(
                                new ObtainUnitRable(false, ApplicationVariable.INSTANCE.getCurrentUser().getUid()));
                    }
                    break;
                case 2:// 获取部门报文失败
                    // A failed fetch shows an underlined reload link.
                    promptText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reload) + "</u>"));
                    promptText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A click refreshes the cached nodes and removes its own listener so
                            // repeated taps do nothing. It then re-evaluates the prompt.
                            refreshUnitList();
                            promptText.setOnClickListener(null);
                            showPromptLayout();
                        }
                    });
                    break;
                case 3:// 已经收到部门全部报文，但是依然没有部门信息
                    promptText.setText(Html.fromHtml(getResources().getString(R.string.hard_loading)));
                    break;
            }
        } else {
            treeListView.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新列表
     */
    protected final void refreshUnitList() {
        // Refreshes the existing rows and cache in place without rebuilding the first level.
        TreeNodePro.getInstance().refreshTreeNodes(nodeListForPhotoScreenUnit, mCache);
    }

    @Override
    public final void onDestroy() {
        // The dialog is dismissed and a running load task cancelled before teardown, so neither
        // outlives the activity.
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        if (loadUnitNodeTask != null && loadUnitNodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadUnitNodeTask.cancel(true);
        }

        if (mCache != null) {
            mCache.clear();
            mCache = null;
        }
        // Unregisters before super.onDestroy so no sync event reaches this activity after it is
        // torn down.
        EventBus.getDefault().unregister(this, String.class);
        super.onDestroy();

    }

    /**
     * Replaces the list contents with the first-level nodes and keeps the same list instance.
     */
    public void initPhotoScreenUnit() {
        if (nodeListForPhotoScreenUnit == null) {
            nodeListForPhotoScreenUnit = new ArrayList<Node>();
        } else {
            nodeListForPhotoScreenUnit.clear();
        }

        nodeListForPhotoScreenUnit.addAll(SelectUnitPro.getInstance().getFirstLevelTreeNodes());

    }

    /**
     * Rebuilds the whole tree from scratch: list and cache are cleared in place, then filled in a
     * fixed order. Synchronized so two rebuilds on this activity cannot interleave their writes.
     */
    private synchronized void initUnits(int position, boolean isCalculate) {
        if (nodeListForPhotoScreenUnit == null) {
            nodeListForPhotoScreenUnit = new ArrayList<Node>();
        } else {
            nodeListForPhotoScreenUnit.clear();
        }
        if (mCache == null) {
            mCache = new HashMap<Node, TreeNode>();
        } else {
            mCache.clear();
        }
        BindUser bindUser = ApplicationVariable.INSTANCE.getCurrentUser();

        // Class nodes come first for one product. The user's own unit tree follows, and then
        // staff-only JM class nodes for another product.
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP) {
            TreeNodePro.getInstance().buildClasses(nodeListForPhotoScreenUnit,
                    ApplicationVariable.INSTANCE.getCurrentUser().getUid(), position, isCalculate, mCache);
        }
        // 获取自己部门的树结构
        TreeNodePro.getInstance().buildUnit(nodeListForPhotoScreenUnit,
                ApplicationVariable.INSTANCE.getCurrentUser().getUid(), position, isCalculate, mCache);
        if ((Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY)
                && ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF) {
            TreeNodePro.getInstance().buildJMClasses(nodeListForPhotoScreenUnit,
                    ApplicationVariable.INSTANCE.getCurrentUser().getUid(), position, isCalculate, mCache);
        }
        // When nothing was built for a user with unit type 1 and user type 2 or 3, a single
        // virtual MY_CLASS row is added. It starts collapsed and as a first loader, so tapping it
        // only toggles its flags.
        if (nodeListForPhotoScreenUnit == null || nodeListForPhotoScreenUnit.size() == 0) {
            if (bindUser != null && bindUser.getUnittype() == 1
                    && (bindUser.getType() == 2 || bindUser.getType() == 3)) { // 没有部门时为该类用户生成虚拟节点
                TreeNode treeNode = new TreeNode(); // 这里生产一个虚拟节点
                VirtualNode vNode = new VirtualNode();
                vNode.setVirtualId(VirtualNode.MY_CLASS);// 虚拟节点确定的id
                treeNode.setVirtualNode(vNode);
                treeNode.setFirstLoader(true);
                treeNode.setExpand(false);
                treeNode.setSelectExpand(false);
                mCache.put(treeNode.getNode(), treeNode);
                nodeListForPhotoScreenUnit.add(treeNode.getNode());
            }
        }
    }

    /**
     * 当其表示获取部门通讯录信息出现变化的时候，重新加载部门树状列表的列表
     * 
     * @param event
     */
    public void onEventMainThread(String event) {
        // Any other string, or an empty one, is ignored.
        if (!TextUtils.isEmpty(event)) {
            if (event.equals("SYNC_UNIT_SUCCESS")) {// 同步部门成功时
                // On the first success the tree is built and an adapter is attached. On later
                // successes the existing nodes are refreshed in place, or the tree is built when
                // it has no rows yet. Either way the rows are handed to the same adapter.
                if (treeAdapter == null) {
                    initUnits(0, true);
                    treeAdapter = new SingleSelectUnitTreeAdapter(ctx);
                    treeListView.setAdapter(treeAdapter);
                    treeListView.setOnItemClickListener(onItemClickListener);
                } else if (nodeListForPhotoScreenUnit == null || nodeListForPhotoScreenUnit.size() == 0) {
                    initUnits(0, true);
                } else {
                    // Rows already exist, so only their data is refreshed, keeping the current
                    // expand state.
                    refreshUnitList();
                }
                treeAdapter.setNodeList(nodeListForPhotoScreenUnit);
                treeAdapter.setmCache(mCache);
                treeAdapter.setSelectedUnitid(unitid);
                treeAdapter.setSelectedDeptid(deptid);
                treeAdapter.notifyDataSetChanged();
                // Runs last so the list or prompt matches the updated rows.
                showPromptLayout();

            } else if (event.equals("SYNC_UNIT_FAIL")) { // 同步部门失败时
                // Failure always shows the reload link, whatever the sync state in SysParam. The
                // click behaves as in showPromptLayout.
                treeListView.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                promptText.setText(Html.fromHtml("<u>" + getResources().getString(R.string.reload) + "</u>"));
                promptText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshUnitList();
                        promptText.setOnClickListener(null);
                        showPromptLayout();
                    }
                });
            }
        }
    }

}
