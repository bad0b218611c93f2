/*
 * Concrete tree fragment that loads the tree once, on its first onResume. init builds the tree
 * from local data. If nothing was found and no load is running (state not 1 or 3), it asks the
 * server. notifyFinish and notifyError close the dialog; notifyFinish also rebinds or creates the
 * adapter. onDestroy dismisses the dialog and cancels running tasks.
 */
package com.nd.android.u.contact.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.adapter.TreeAdapter;
import com.nd.android.u.contact.business.TreeNodePro;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.LogData;

@SuppressLint("ValidFragment")
public class ContactFragment extends ContactBaseFragment {
    protected static final String TAG = "ContactFragment";

    /**
     * The mode set here is lost when Android recreates the fragment through the no-arg
     * constructor, which leaves it at 0.
     */
    public ContactFragment(int selectModuleData) {
        super();
        this.mSelectModule = selectModuleData;
    }

    public ContactFragment() {
        super();
    }

    public void init() {
        if (!isInited) {
            Log.d("TIMECOST",
                    "IM 场景7：首次登录，组织数据加载（与qq相当的组织数用户量级）-Time:" + LogData.IM7);
            initComponentValue();

            // 如果本地加载不了数据且并没有在重生成组织树，那么直接进入服务器请求
            if ((nodeList == null || nodeList.size() == 0)
                    && SysParam.getInstance().getObtainUnitContact() != 1
                    && SysParam.getInstance().getObtainUnitContact() != 3) {
                initNodes(false);
            }

            // 如果是首次加载且在本地并无获取到组织信息，那么更新一下界面提示信息让其显示正在从服务器加载数据
            if (SysParam.getInstance().getObtainUnitContact() == 1 && nodeList == null)
                notifyFinish();
            isInited = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onDestroy() {
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
        if (mGetChildTask != null && mGetChildTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetChildTask.cancel(true);
        }
        if (mRefreshUnitTreeTask != null && mRefreshUnitTreeTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRefreshUnitTreeTask.cancel(true);
        }
        super.onDestroy();
    }

    public void refresh() {
        // 设置NodeList并刷新数据
        if (treeAdapter != null) {
            treeAdapter.setNodeList(nodeList);
            treeAdapter.notifyDataSetChanged();
        }

        showPromptLayout();
    }

    /**
     * 页面初始化数据加载完成后更新页面信息
     */
    public void notifyFinish() {
        if (m_dialog != null) {
        	m_dialog.dismiss();
        }
        if (treeAdapter != null) {
            refreshTree();
            treeAdapter.setmCache(mCache);
            treeAdapter.setNodeList(nodeList);
            treeAdapter.notifyDataSetChanged();
        }
        else {
            initUnits(1, true);
            treeAdapter = new TreeAdapter(getActivity(), mSelectModule, parentHandler);
            treeListView.setAdapter(treeAdapter);
            treeAdapter.setNodeList(nodeList);
            treeAdapter.setmCache(mCache);
            showPromptLayout();
        }
    }

    /**
     * 从服务器请求页面初始化数据错误后隐藏Dialog
     */
    public void notifyError() {
        Log.e("DYF", "ContactFragment notifyError");
        if (m_dialog != null) {
            m_dialog.dismiss();
        }
    }

    /**
     * 刷新列表和提示布局
     */
    public void handler_CMD_MyStatus() {
        // The list is only refreshed once the adapter has been created.
        if (treeAdapter != null) {
            treeAdapter.notifyDataSetChanged();
        }
        showPromptLayout();
    }

    /**
     * Recounts refreshNode's online users. Only a nonzero count re-sorts its children and resets
     * its loaded rows. The adapter refreshes in both cases.
     */
    public void handler_CMD_39() {
        if (!resetInitUnit) {
            if (refreshNode != null) {
                TreeNode temptreeNode = mCache.get(refreshNode);
                if (temptreeNode != null) {
                    temptreeNode.reSetCountOnLineUser();
                    if (temptreeNode.getCountOnLineUser() != 0) {
                        TreeNodePro.getInstance().sortChildTreeNode(temptreeNode);
                        TreeNodePro.getInstance().resetLoaderNode(temptreeNode, nodeList, mCache);
                    }
                }
            }
            if (treeAdapter != null) {
                treeAdapter.refresh(nodeList);
            }
        }
    }

    // 表示是否重新初始化组织结构
    private boolean resetInitUnit = false;
}
