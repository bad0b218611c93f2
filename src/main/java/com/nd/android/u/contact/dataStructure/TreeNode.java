/*
 * One node of the contact tree: a unit, department, class, virtual grouping or user, with the kind
 * held in mtype. Each setter such as setDepart, setUnit, setOapClass, setVirtualNode or setUser
 * sets the payload and the type together, and the id getters then read from the payload for that
 * type. Children are stored as Node keys from getNode in childrenList and muserchildrenList, and
 * as TreeNode objects in childrenTreeNodeList; every add links the child back through parentNode.
 * Walks over Node keys, such as getChildUserNode, turn them back into TreeNodes through a
 * caller-supplied Map<Node, TreeNode>. setEmpty resets a node so it can be reused.
 */
package com.nd.android.u.contact.dataStructure;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.TreeNodePro;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：树节点实体
 * 
 */
public class TreeNode {

    /**
     * 虚拟类型节点，保存课程分类或者其他
     */
    public static final int VIRTUALTYPE = 4;

    /**
     * Class node. getClassid reads the id from moapClass, not from mclassid.
     */
    public static final int OAPCLASSTYPE = 3;
    /**
     * 用户节点
     */
    public static final int OAPUSERNODETYPE = 2;

    /**
     * 部门节点
     * 
     */
    public static final int OAPDEPARTNODETYPE = 1;

    /**
     * 单位节点
     */
    public static final int OAPUNITNODETYPE = 0;
    /**
     * 子节点Node的集合用来做树展开的数据结构
     */
    private List<Node> childrenList = new ArrayList<Node>();

    /**
     * Holds TreeNode objects, unlike childrenList, which holds Node keys. Duplicates are detected
     * with TreeNode.equals.
     */
    private List<TreeNode> childrenTreeNodeList = new ArrayList<TreeNode>();
    /**
     * 用户子节点集合
     */
    private List<Node> muserchildrenList = new ArrayList<Node>();

    /**
     * The returned list is the live list that getChildUserNode and getChildfids read.
     */
    public final List<Node> getUserchildrenList() {
        return muserchildrenList;
    }

    public final void setUserchildrenList(List<Node> userchildrenList) {
        this.muserchildrenList = userchildrenList;
    }

    /**
     * 树节点的数据结构（单位、部门、用户）
     */
    private OapUnit munit;

    /**
     * Payload for department nodes. getUnitid and getDeptid read from it while mtype is
     * OAPDEPARTNODETYPE.
     */
    private OapDepart mdepart;

    /**
     * Payload for class nodes. setOapClass does not copy its id into mclassid.
     */
    private OapClass moapClass;

    /**
     * Payload for virtual nodes. getVirtualId, getClassid and equals use it when mtype is
     * VIRTUALTYPE.
     */
    private VirtualNode mvirtualNode;

    /**
     * 单位id
     */
    private int munitid;

    /**
     * 部门id
     */
    private int mdeptid;

    /**
     * 用户id
     */
    private long mfid;

    /**
     * 班级id
     */
    private int mclassid;

    /**
     * 当前节点的深度
     */
    private int mlevel = 0;

    /**
     * 节点在树中的节点状态（半选，全选）
     */
    private int mnodeStatus;

    /**
     * 是否展示该节点的子节点
     */
    private boolean isExpand = false;

    /**
     * 记录选人树节点是否展开
     */
    private boolean misSelectExpand = false;

    /**
     * 节点的类型（单位，部门，用户）
     */
    private int mtype;

    /**
     * Set only through setOnLineCount and returned unchanged by getCountOnLineUser.
     */
    private int countOnLine;

    /**
     * Returned by isLoaderFlag and reset to false by setEmpty.
     */
    private boolean mloaderFlag;

    /**
     * Returned by isFirstLoader and reset to false by setEmpty.
     */
    private boolean mfirstLoader;

    /**
     * 是否已经有了用户信息
     */
    private int misLoad;

    /**
     * 是否已浏览
     */
    private boolean malreadyRead = false;

    /**
     * 选人树子节点总数，一般用于部门中
     */
    private int mcount = -1;

    /**
     * 父节点
     */
    private TreeNode parentNode;

    /**
     * 是否是管理员，仅对部门成员有效
     */
    private boolean isManager = false;

    /**
     * 获得是否是管理员
     * 
     * @return
     */
    public boolean getIsManager() {
        return isManager;
    }

    /**
     * 设置是否是管理员
     * 
     * @param isManager 是管理员设置true
     */
    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    /**
     * 用于缓存节点对象
     */
    private Node mnode;

    /**
     * Copied from OapClassRelation.getType in setUser(ocr) and passed into the cached Node.
     */
    private int mclassType;

    /**
     * 课程id
     */
    private int mcourseid;

    /**
     * 幂等，复用此类时防止出现数据问题
     */
    public final void setEmpty() {
        // setEmpty clears these lists in place rather than replacing them, so anyone holding a
        // reference to one sees it empty. mnodeStatus, mclassType, mcourseid and isManager are not
        // reset.
        if (childrenList != null) {
            childrenList.clear();
        }
        if (childrenTreeNodeList != null) {
            childrenTreeNodeList.clear();
        }
        if (muserchildrenList != null) {
            muserchildrenList.clear();
        }
        parentNode = null;
        mnode = null;
        mlevel = 0;
        isExpand = false;
        misSelectExpand = false;
        // A reset node has type 0, the unit type.
        mtype = OAPUNITNODETYPE;
        malreadyRead = false;
        munit = null;
        mdepart = null;
        moapClass = null;
        mvirtualNode = null;
        mclassid = 0;
        munitid = 0;
        mdeptid = 0;
        mfid = 0;
        misLoad = 0;
        mloaderFlag = false;
        mfirstLoader = false;
        // -1 matches the field's initial value.
        mcount = -1;
        countOnLine = 0;
    }

    public TreeNode() {

    }

    public TreeNode(OapDepart department) {
        // setDepart dereferences department, so a null argument throws NullPointerException.
        setDepart(department);
    }

    public TreeNode(OapUnitRelation our) {
        setUser(our);
    }

    public TreeNode(OapClass oapclass) {
        // setOapClass sets only the payload and type; mclassid stays as it was.
        setOapClass(oapclass);
        isExpand = false;
        misSelectExpand = false;
    }

    public TreeNode(OapClassRelation ocr) {
        setUser(ocr);
    }

    public TreeNode(OapUnit un) {
        // setUnit dereferences un, so a null argument throws NullPointerException.
        setUnit(un);
        isExpand = false;
        misSelectExpand = false;
    }

    /**
     * 获取该节点的状态
     * 
     * @return
     */
    public final int getNodeStatus() {
        return mnodeStatus;
    }

    /**
     * 设置该节点的状态
     */
    public final void setNodeStatus(int mstatus) {
        this.mnodeStatus = mstatus;
    }

    public final int getCourseid() {
        return mcourseid;
    }

    public final void setCourseid(int courseid) {
        this.mcourseid = courseid;
    }

    /**
     * 判断当前节点是否是父节点，除用户节点外都认为是父节点
     * 
     * @return
     */
    public final boolean isParentNode() {
        // Only user nodes return false. Every other value of mtype, including one outside the
        // constants, returns true.
        switch (mtype) {
            case OAPUSERNODETYPE:
                return false;
            default:
                return true;

        }
    }

    /**
     * 是否存在子节点信息
     */
    public final boolean isLoaderFlag() {
        return mloaderFlag;
    }

    public final void setLoaderFlag(boolean loaderFlag) {
        this.mloaderFlag = loaderFlag;
    }

    public final List<TreeNode> getChildrenTreeNodeList() {
        return childrenTreeNodeList;
    }

    /**
     * 获得临时分组节点的类型，是课程还是班级
     * 
     * @return
     */
    public final int getClassType() {
        return mclassType;
    }

    public final void setClassType(int type) {
        this.mclassType = type;
    }

    /**
     * 得到在线用户数量
     */
    public final synchronized int getCountOnLineUser() {
        // Both branches return countOnLine, so -1 or any other stored value comes back unchanged.
        return countOnLine == -1 ? countOnLine : countOnLine;
    }

    public final void setOnLineCount(int count) {
        this.countOnLine = count;
    }

    public final synchronized void reSetCountOnLineUser() {
        if (this.parentNode != null) {
            // Recurses through parentNode up to the root, which has no parent.
            this.parentNode.reSetCountOnLineUser();
        }
    }

    /**
     * 获得人员子节点的总数
     * 
     * @return
     */
    public final synchronized int getCount() {
        // Delegates to getUserCount, which gives -1 until setUserCount is called.
        return getUserCount();
    }

    public final Node getNode() {
        // The Node key is built once from the ids and type as they are now, then cached. Later id
        // or type changes do not change it until setEmpty clears mnode. Child lists compare these
        // cached keys.
        if (mnode == null) {
            mnode = new Node(getUnitid(), getDeptid(), getFid(), getClassid(), getVirtualId(),
                    getType(), getClassType());
            return mnode;
        }
        return mnode;
    }

    public final int getVirtualId() {
        if (mtype == VIRTUALTYPE) {
            // A node of VIRTUALTYPE must have a VirtualNode set, or this dereference throws.
            return getVirtualNode().getVirtualId();
        }
        return 0;
    }

    public final int getUserCount() {
        return mcount;
    }

    /**
     * 确定是否用户数第一次加载
     * 
     * @return
     */
    public final boolean isFirstLoader() {
        return mfirstLoader;
    }

    public final void setFirstLoader(boolean firstLoader) {
        this.mfirstLoader = firstLoader;
    }

    public final void setUserCount(int count) {
        this.mcount = count;
    }

    public final int getUnitid() {
        // Department and unit nodes read the unit id from their payload. Every other type uses
        // munitid, which setUser or setUnitid sets.
        if (mtype == OAPDEPARTNODETYPE) {
            return getDepart().getUnitid();
        }
        if (mtype == OAPUNITNODETYPE) {
            return getUnit().getUnitid();
        }
        return munitid;
    }

    public final int getClassid() {
        // Class nodes read from moapClass and virtual nodes from the VirtualNode. Users fall back
        // to mclassid, which setUser(ocr) sets.
        if (mtype == OAPCLASSTYPE) {
            return getOapClass().getClassid();
        }
        if (mtype == VIRTUALTYPE) {
            return getVirtualNode().getClassid();
        }
        return mclassid;
    }

    public final int getDeptid() {
        // Only department nodes read from the payload. Users keep the department id copied by
        // setUser(our).
        if (mtype == OAPDEPARTNODETYPE) {
            return getDepart().getDeptid();
        }
        return mdeptid;
    }

    /**
     * 获得当前节点的部门
     * 
     * @return
     */
    public final OapDepart getDepart() {
        return mdepart;
    }

    /**
     * 设置当前节点为一个部门
     * 
     * @param department
     */
    public final void setDepart(OapDepart department) {
        this.mdepart = department;
        // The department id is also copied into mdeptid, so it is still there after the type
        // changes.
        this.mdeptid = department.getDeptid();
        mtype = OAPDEPARTNODETYPE;
    }

    /**
     * 获得当前节点的单位
     * 
     * @return
     */
    public final OapUnit getUnit() {
        return munit;
    }

    public final void setUnit(OapUnit un) {
        munit = un;
        // The unit id is also copied into munitid.
        munitid = un.getUnitid();
        mtype = OAPUNITNODETYPE;
    }

    public final void setUnitid(int unitid) {
        this.munitid = unitid;

    }

    public final void setClassid(int classid) {
        this.mclassid = classid;

    }

    public final void setOapClass(OapClass oapClass) {
        this.moapClass = oapClass;
        mtype = OAPCLASSTYPE;
    }

    public final void setUser(OapUnitRelation our) {
        // A user from a unit relation gets fid, unitid and deptid. mclassid keeps any earlier
        // value, so clear a reused node with setEmpty first.
        mfid = our.getFid();
        munitid = our.getUnitid();
        mdeptid = our.getDeptid();
        mtype = OAPUSERNODETYPE;
    }

    public final void setType(int type) {
        this.mtype = type;
    }

    /**
     * 班级用户的节点，设置classId
     * 
     * @param ocr
     */
    public final void setUser(OapClassRelation ocr) {
        // A user from a class relation gets fid, classid and class type. munitid and mdeptid keep
        // their earlier values.
        mfid = ocr.getFid();
        mclassid = ocr.getClassid();
        mclassType = ocr.getType();
        mtype = OAPUSERNODETYPE;
    }

    public final int getType() {
        return mtype;
    }

    /**
     * 该节点下添加一个子节点
     * 
     * @param childnode
     */
    public final synchronized void addChildNode(TreeNode childnode) {
        if (childrenList == null) {
            childrenList = new ArrayList<Node>();
        }
        // contains uses the Node key's equality, so a second child with an equal key is skipped
        // and its parent is not set.
        if (!childrenList.contains(childnode.getNode())) {
            childrenList.add(childnode.getNode());
            childnode.setParent(this);
        }
    }

    public final synchronized void addChildTreeNode(TreeNode childnode) {
        if (childrenTreeNodeList == null) {
            childrenTreeNodeList = new ArrayList<TreeNode>();
        }
        // contains uses TreeNode.equals here, so two nodes with matching type-specific ids count
        // as the same child.
        if (!childrenTreeNodeList.contains(childnode)) {
            childrenTreeNodeList.add(childnode);
            childnode.setParent(this);
        }
    }

    public final synchronized void addUserChildNode(TreeNode childnode) {
        if (muserchildrenList == null) {
            muserchildrenList = new ArrayList<Node>();
        }
        // Same key-based check as addChildNode, applied to the user-children list.
        if (!muserchildrenList.contains(childnode.getNode())) {
            muserchildrenList.add(childnode.getNode());
            childnode.setParent(this);
        }
    }

    public final OapClass getOapClass() {
        return moapClass;
    }

    public final void setLevel(int level) {
        mlevel = level;
    }

    public final void setParent(TreeNode parent) {
        // parent must be non-null. A parent that is equal by ids, not only the same object, is
        // refused, so a node cannot become its own parent.
        if (!parent.equals(this)) {
            parentNode = parent;
        }
    }

    public final TreeNode getParent() {
        return parentNode;
    }

    public final int getLevel() {
        return mlevel;
    }

    /**
     * 子节点是否展开
     * 
     * @return
     */
    public final boolean isExpanded() {
        return isExpand;
    }

    /**
     * 设置子节点是否展开
     * 
     * @param isexpand
     */
    public final void setExpand(boolean isexpand) {
        isExpand = isexpand;
    }

    public final boolean isSelectExpanded() {
        return misSelectExpand;
    }

    public final void setSelectExpand(boolean isexpand) {
        misSelectExpand = isexpand;
    }

    public final long getFid() {
        return mfid;
    }

    public final void setFid(long fid) {
        this.mfid = fid;
    }

    /**
     * 节点的父节点是否展开
     * 
     * @return
     */
    public final boolean isParentCollapsed() {
        // The root answers from its own isExpand. A lower node is not collapsed only if every
        // ancestor, including the root, is expanded. For example, a child of an expanded root
        // calls root.isParentCollapsed() and gets false.
        if (parentNode == null) {
            if (isExpand) {
                return false;
            }
            return true;
        } else if (parentNode.isExpanded()) {
            return parentNode.isParentCollapsed();
        }
        return true;
    }

    /**
     * 判断是否已经有了用户信息
     * 
     * @return
     */
    public final int getIsLoadService() {
        return misLoad;
    }

    /**
     * 设置是否已经有了用户信息
     * 
     * @param inx
     */
    public final void setIsLoadService(int inx) {
        this.misLoad = inx;

    }

    public final boolean isParent(TreeNode t) {

        // Walks up the parent chain and compares each ancestor with t through equals, so t matches
        // any ancestor with equal ids.
        if (parentNode == null) {
            return false;
        }
        if (t.equals(parentNode)) {
            return true;
        }
        return parentNode.isParent(t);
    }

    public final boolean hasChildren() {
        // Returns true when both childrenList and muserchildrenList are empty.
        // childrenTreeNodeList is not checked.
        return childrenList.isEmpty() && muserchildrenList.isEmpty();
    }

    public final String getParentNodeName() {
        if (parentNode == null) {
            return "";
        } else {
            String parentname = "";
            // Class-type and user-type parents give an empty name.
            switch (parentNode.getType()) {
                case OAPUNITNODETYPE:
                    parentname = parentNode.getUnit().getName();
                    break;
                case OAPDEPARTNODETYPE:
                    parentname = parentNode.getDepart().getDeptname();
                    break;
                case VIRTUALTYPE:
                    parentname = parentNode.mvirtualNode.getName();
                    break;
                default:
                    parentname = "";
                    break;
            }
            return parentname;
        }
    }

    /**
     * 获得该节点的名称
     * 
     * @return
     */
    public final String getNodeName() {
        String name = "";
        switch (mtype) {
            case OAPDEPARTNODETYPE:
                return getDepart().getDeptname();
            case OAPUNITNODETYPE:
                return getUnit().getName();
            case OAPUSERNODETYPE:
                // Looks in the user cache first, then asks the DAO. If both miss, the localized
                // unknown-name string is used.
                OapUser user = UserCacheManager.getInstance().getUser(mfid);
                if (user == null) {
                    user = ContactDaoFactory.getImpl(OapUserDao.class).findOapUser(mfid);
                }
                if (user != null) {
                    name = user.getUserName();
                } else {
                    name = ApplicationVariable.INSTANCE.applicationContext.getString(
                            R.string.unknow_name);
                }
                return name;
            case OAPCLASSTYPE:
                return moapClass.getClassname();
            case VIRTUALTYPE:
                return mvirtualNode.getName();
        }
        // Reached only for a type value outside the handled cases, and then returns "".
        return name;
    }

    public final void setDeptid(int deptid) {
        this.mdeptid = deptid;
    }

    public final boolean isAlreadyRead() {
        return malreadyRead;
    }

    public final void setAlreadyRead(boolean alreadyRead) {
        this.malreadyRead = alreadyRead;
    }

    public final synchronized List<Node> getChildreNodeList() {
        return childrenList;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof TreeNode) {
            TreeNode nodetemp = (TreeNode) o;
            // Different types are never equal. Within the same type, only the ids listed below are
            // compared.
            if (nodetemp.getType() != mtype) {
                return false;
            }
            switch (nodetemp.getType()) {
                case VIRTUALTYPE:
                    // Virtual nodes match on virtual id and class id. Both nodes must have a
                    // VirtualNode.
                    if (mvirtualNode.getVirtualId() == nodetemp.getVirtualNode().getVirtualId()
                            && mvirtualNode.getClassid() == nodetemp.getVirtualNode().getClassid()) {
                        return true;
                    }
                    return false;
                case OAPCLASSTYPE:
                    return nodetemp.getClassid() == getClassid();
                case OAPDEPARTNODETYPE:
                    // Departments match on unit id and department id together, so the same
                    // department id under two units gives two different nodes.
                    return (nodetemp.getDepart().getUnitid() == getDepart().getUnitid() && nodetemp
                            .getDepart().getDeptid() == getDepart().getDeptid());
                case OAPUNITNODETYPE:
                    return nodetemp.getUnit().getUnitid() == getUnit().getUnitid();
                case OAPUSERNODETYPE:
                    // Users match only when fid, classid, deptid and courseid are all equal, so
                    // the same person under two departments gives two unequal nodes.
                    return (nodetemp.mfid == mfid && nodetemp.getClassid() == getClassid()
                            && nodetemp.getDeptid() == getDeptid() && nodetemp.getCourseid() == getCourseid());
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Equal nodes always share a type, so this stays consistent with equals. All nodes of one
        // type land in the same hash bucket.
        return mtype;
    }

    public final long[] getChildfids() {
        long[] fid = null;
        // Returns null when muserchildrenList is null, and an empty array when it has no user-type
        // keys.
        if (muserchildrenList != null && null != muserchildrenList) {
            List<Long> fidlist = new ArrayList<Long>();
            for (Node node : muserchildrenList) {
                if (node.getType() == OAPUSERNODETYPE) {
                    fidlist.add(node.getFid());
                }
            }
            // The boxed fids are copied in list order into a primitive array of exactly the same
            // size.
            fid = new long[fidlist.size()];
            int inx = 0;
            for (long tmpfid : fidlist) {
                fid[inx++] = tmpfid;
            }
        }
        return fid;
    }

    @Override
    public final String toString() {
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("unitid=");
        strBuild.append(getUnitid());
        strBuild.append(",deptid=");
        strBuild.append(getDeptid());
        strBuild.append(",fid=");
        strBuild.append(mfid);
        strBuild.append(",type=");
        strBuild.append(mtype);
        return strBuild.toString();
    }

    /**
     * 设置当前节点为虚拟节点
     * 
     * @param virtualNode
     */
    public final void setVirtualNode(VirtualNode virtualNode) {
        mtype = VIRTUALTYPE;
        mvirtualNode = virtualNode;
    }

    public final VirtualNode getVirtualNode() {
        return mvirtualNode;
    }

    /**
     * 更改节点的选中状态
     */
    public final void toggleChecked() {
        // Any status other than 1 counts as not checked, so the toggle asks TreeNodePro to check
        // the node. Status 1 asks it to uncheck.
        boolean ischecked = (mnodeStatus != 1) ? true : false;
        TreeNodePro.getInstance().setChecked(ischecked, this, true);
    }

    /**
     * 更改单个节点的选中状态
     */
    public final void toggleSingleChecked() {
        // Changes only this node, with no call to TreeNodePro. 0 becomes 1, and any other value
        // becomes 0.
        if (mnodeStatus == 0) {
            mnodeStatus = 1;
        } else {
            mnodeStatus = 0;
        }
    }

    /**
     * 返回该节点下所有子用户节点
     * 
     * @param list
     * @param ischild 是否取子节点下的人员
     * @param mCache
     */
    public final void getChildUserNode(ArrayList<Long> list, boolean ischild,
            Map<Node, TreeNode> mCache) {
        // The results go into the caller's list. Ids are appended without a duplicate check, so a
        // user under two branches appears twice.
        if (list == null) {
            return;
        }
        // 临时保存当前树下用户子节点的列表
        List<Node> listTemp = getUserchildrenList();
        for (Node nodetemp : listTemp) {
            // The current user is always skipped. A user missing from the cache, or with isactive
            // 0, is also left out.
            if (nodetemp.getFid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
                OapUser user = UserCacheManager.getInstance().getUser(nodetemp.getFid());
                if (user != null && user.getIsactive() != 0) {
                    list.add(nodetemp.getFid());
                }
            }
        }
        // With ischild set, the walk recurses into the non-user children by looking each Node key
        // up in mCache. A key missing from the map skips that child's whole subtree.
        if (ischild && childrenList != null) {
            TreeNode treenodetemp;
            for (Node node : childrenList) {
                treenodetemp = mCache.get(node);
                if (treenodetemp != null) {
                    treenodetemp.getChildUserNode(list, ischild, mCache);
                }
            }
        }
    }
}
