/*
 * Builds a contact tree and keeps it in step with a flat list of TreeNode rows that a list view
 * shows. The class tree comes from the class and class-relation DAOs. It has a virtual root
 * holding one node per class, and under each class sit student, teacher and guardian group nodes.
 * The unit tree pairs level-1 units with their departments. expandTreeNode and collTreeNode insert
 * or remove a node's visible descendants right after it in the flat list, following each node's
 * expand flag. One eagerly created instance is shared by all callers.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.dataStructure.VirtualNode;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

public final class SelectUnitPro {

	private final static String TAG = "SelectUnitPro";
	
	/**
	 * Created when the class loads, so getInstance never returns null and needs no locking.
	 */
	private static SelectUnitPro instance = new SelectUnitPro();
	public static SelectUnitPro getInstance() {
		return instance;
	}
	
	private SelectUnitPro() {}
	
	/**
	 * 打开树节点方法的高效版本
	 * @param treeNodeList	树节点数组
	 * @param position		要展开的树节点下标
	 * @return	展开树节点后新添加的树节点数量
	 */
	public int expandTreeNode(List<TreeNode> treeNodeList, int position) {
		
		int addTreeNode = 0;
		// An empty list, or a position at or past the end, adds nothing and returns 0.
		if (null == treeNodeList || treeNodeList.size() == 0 || position >= treeNodeList.size()) {
			return addTreeNode;
		}
		
		TreeNode currentTreeNode = treeNodeList.get(position);
		//展开节点
		currentTreeNode.setExpand(true);
		if (null == currentTreeNode.getChildrenTreeNodeList() || 
				currentTreeNode.getChildrenTreeNodeList().size() == 0) {
			return addTreeNode;
		}
		
		for (TreeNode entry : currentTreeNode.getChildrenTreeNodeList()) {
			// Each child goes right after the rows already inserted, so children keep their order
			// and an expanded child's subtree lands between it and its next sibling.
			treeNodeList.add(position + addTreeNode + 1, entry);
			addTreeNode ++;
			if (!entry.isExpanded()) continue;
			// Recursing at the child's own index inserts its visible subtree, and the count it
			// returns pushes the next sibling past it. For example, a node at 0 with children A
			// (expanded, two children) and B: A goes to 1, its children to 2 and 3, B to 4, and 4
			// is returned.
			addTreeNode += expandTreeNode(treeNodeList, position + addTreeNode);
		}
		return addTreeNode;
	}
	
	/**
	 * 关闭树节点
	 * @param treeNodeList	树节点数组
	 * @param treeNode		要关闭的树节点
	 * @param collTreeNode	是否把该节点本身设为关闭状态
	 */
	public synchronized void collTreeNode(List<TreeNode> treeNodeList, TreeNode treeNode, boolean collTreeNode) {
		if (null == treeNodeList || treeNodeList.size() == 0 || null == treeNode || 
				treeNode.getChildrenTreeNodeList() == null || treeNode.getChildrenTreeNodeList().size() == 0) {
			return;
		}
		//关闭节点
		if (collTreeNode) {
			// Only the target node's flag is cleared. Recursive calls pass false, so descendants
			// keep their expanded flags and a later expandTreeNode restores the same subtree.
			treeNode.setExpand(false);
		}
		
		List<TreeNode> childrenTreeNodeList = treeNode.getChildrenTreeNodeList();
		for (TreeNode treeNodeTemp : childrenTreeNodeList) {
			// Descendants are removed before the child itself. remove(Object) drops the first
			// equal element and does nothing for children that were never in the list, such as
			// those under a collapsed node.
			collTreeNode(treeNodeList, treeNodeTemp, false);
			treeNodeList.remove(treeNodeTemp);
		}
	}
	
	
	/**
	 * 构造班级树
	 * @param treeNodes 树节点数组
	 * @param uid 用户的uid
	 */
	public void buildClasses(List<TreeNode> treeNodes, long uid) {
		//获取用户信息
		if (ApplicationVariable.INSTANCE.getCurrentUser() == null) return;
		
		// Only user types 1, 2 and 3 get a class tree; any other type leaves treeNodes unchanged.
		switch (ApplicationVariable.INSTANCE.getCurrentUser().getType()) {
		case 1:
		case 2:
		case 3:
			
			if ( treeNodes == null ) {
				treeNodes = new ArrayList<TreeNode>();
			}
			//查询出所有班级
			List<OapClass> classList = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss();
			
			//如果没有，则直接返回
			if ( classList == null || classList.size() == 0 ) {
				return;
			}
			//构造班级树根节点
			TreeNode classRootNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(VirtualNode.MY_CLASS);
			classRootNode.setVirtualNode(virtualNode);
			classRootNode.setLevel(0);
			// Only the root enters the flat list. It stays collapsed, so class and group nodes are
			// linked into the tree but stay out of the list until expandTreeNode reveals them.
			treeNodes.add(classRootNode);
			classRootNode.setExpand(false);
			classRootNode.setIsLoadService(1);
			classRootNode.setAlreadyRead(true);
			
			// expand is always false here, so the list-adding branches below and in the three
			// builders do not run.
			boolean expand = false;
			
			if ( classList != null ) {
				
				int sum = 0;
				
				//循环班级信息
				for ( OapClass cls : classList ) {
					//构造班级节点，一级节点
					TreeNode classnode = new TreeNode(cls);
					classnode.setExpand(expand);
					
					if ( expand ) {
						treeNodes.add(classnode);
					}
					
					classnode.setLevel(1);
					classnode.setExpand(expand);
					
					classnode.setParent(classRootNode);
					classRootNode.addChildTreeNode(classnode);
					
					classnode.setAlreadyRead(true);
					classnode.setIsLoadService(1);
					
					//学生、老师、监护人
					int count = 0;
					//学生放到二级节点
					count += buildStudendClassesNode(treeNodes, classnode, uid, cls.getClassid(), expand);
					//教师放到二级节点
					count += buildMasterClassesNode(treeNodes, classnode, uid, cls.getClassid(), expand);
					//监护人放到二级节点
					count += buildGuardianClassesNode(treeNodes, classnode, uid, cls.getClassid(), expand);
					
					// count adds up relation rows of the three kinds, so it counts rows, not
					// distinct users.
					classnode.setUserCount(count);
					
					sum += count;
				}
				
				// The root shows the total of all class counts.
				classRootNode.setUserCount(sum);
			}
			
			break;
		default:
			break;
		}
			
	}

	/**
	 * 构造班级中的学生节点
	 * @param treeNodes	树节点数组
	 * @param parentNode 父节点
	 * @param uid	用户ID
	 * @param classid 班级ID
	 * @return 班级学生节点的子节点数
	 */
	public int buildStudendClassesNode(List<TreeNode> treeNodes, TreeNode parentNode, long uid, int classid, boolean expand) {
		// childExpand is always false, so the addAll branch below never runs and relation nodes
		// reach the flat list only through expandTreeNode.
		boolean childExpand = false;
        //根据班级id和类型号查询班级关系列表（整数类型）
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class)
																		.searchClassRelation(classid, 2);
		
		//循环条件。放到树节点中
		if ( crList != null ) {
			//有学生，则构造学生
			TreeNode studendNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(VirtualNode.STUDENT);
			virtualNode.setClassid(classid);
			studendNode.setVirtualNode(virtualNode);
			
			//当此节点父节点展开状态时，添加到列表中
			if ( expand ) {
				treeNodes.add(studendNode);
			}
			
			studendNode.setLevel(parentNode.getLevel() + 1);
			studendNode.setParent(parentNode);
			parentNode.addChildTreeNode(studendNode);
			
			studendNode.setExpand(expand);
			studendNode.setIsLoadService(1);
			studendNode.setAlreadyRead(true);
			
			studendNode.setUserCount(crList.size());
			
			int index = 0;
			for ( OapClassRelation cr : crList ) {
				index++;
				
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(studendNode.getLevel() + 1);
				childNode.setParent(studendNode);
				childNode.setClassid(classid);
				
				studendNode.addChildTreeNode(childNode);
				
				if ( index == crList.size() - 1 ) {
					if ( expand && childExpand ) {
						treeNodes.addAll(studendNode.getChildrenTreeNodeList());
					}
				}
			}
			// The returned row count is what buildClasses adds to the class total.
			return crList.size();
		}
		return 0;
	}
	
	/**
     * 构造班级中的教师
     * @param treeNodes	树节点数组
     * @param parentNode 父节点
     * @param uid	用户ID
     * @param classid 班级ID
     * @return 班级教师节点的下级节点数目总和
     */
	public int buildMasterClassesNode(List<TreeNode> treeNodes, TreeNode parentNode, long uid, int classid, boolean expand) {
		boolean childExpand = false;
		//根据班级id和类型号查询班级关系列表（整数类型）
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class).searchClassRelation(classid, 1);
		
		//循环条件。放到树节点中
		if ( crList != null ) {
			//有老师，则构造老师
			TreeNode masterNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(VirtualNode.TEACHER);
			virtualNode.setClassid(classid);
			masterNode.setVirtualNode(virtualNode);
			
			//当此节点父节点展开状态时，添加到列表中
			if ( expand ) {
				treeNodes.add(masterNode);
			}
			
			masterNode.setLevel(parentNode.getLevel() + 1);
			masterNode.setParent(parentNode);
			parentNode.addChildTreeNode(masterNode);
			
			masterNode.setExpand(expand);
			// This second call overrides the one above, so the teacher group always ends collapsed
			// whatever expand is.
			masterNode.setExpand(childExpand);
			masterNode.setIsLoadService(1);
			masterNode.setAlreadyRead(true);
			
			int index = 0;
			
			for ( OapClassRelation cr : crList ) {
				//封装数据
				index++;
				
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(masterNode.getLevel() + 1);
				childNode.setParent(masterNode);
				childNode.setClassid(classid);
				
				if ( index == crList.size() - 1 ) {
					if ( expand && childExpand ) {
						treeNodes.addAll(masterNode.getChildrenTreeNodeList());
					}
				}
				
				//添加到教师节点
				masterNode.addChildTreeNode(childNode);
				//预加载用户数据
				UserCacheManager.getInstance().getUser(cr.getFid());
			}
			
			// masterNode is new, so its child list holds exactly the teachers added above, and
			// size equals crList.size().
			int size = masterNode.getChildrenTreeNodeList().size();
			masterNode.setUserCount(size);
			return size;
		}
		return 0;
	}
	
	/**
     * 构造班级中的监护人
     * @param treeNodes	树节点数组
     * @param parentNode 父节点
     * @param uid	用户ID
     * @param classid 班级ID
     * @return 班级监护人节点的下级节点数目总和
     */
	public int buildGuardianClassesNode(List<TreeNode> treeNodes, TreeNode parentNode, long uid, int classid, boolean expand) {
		boolean childExpand = false;
		//根据班级id和类型号查询班级关系列表（整数类型）
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class).searchClassRelation(classid, 3);
		//循环条件。放到树节点中
		if ( crList != null ) {
			//有监护人，则构造监护人
			TreeNode masterNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(VirtualNode.PARENT);
			virtualNode.setClassid(classid);
			masterNode.setVirtualNode(virtualNode);
			
			//当此节点父节点展开状态时，添加到列表中
			if ( expand ) {
				treeNodes.add(masterNode);
			}

			masterNode.setLevel(parentNode.getLevel() + 1);
			masterNode.setParent(parentNode);
			parentNode.addChildTreeNode(masterNode);
			
			masterNode.setExpand(expand);
			masterNode.setIsLoadService(1);
			masterNode.setAlreadyRead(true);
			masterNode.setUserCount(crList.size());
			
			// This overrides the earlier setExpand(expand), so the guardian group always ends
			// collapsed.
			masterNode.setExpand(childExpand);
			
			int index = 0;
			
			for ( OapClassRelation cr : crList ) {
				//封装数据
				index++;
				
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(masterNode.getLevel() + 1);
				childNode.setParent(masterNode);
				childNode.setClassid(classid);
				//预加载用户数据
				UserCacheManager.getInstance().getUser(cr.getFid());
				//添加到监护人节点
				masterNode.addChildTreeNode(childNode);
				
				if ( index == crList.size() - 1 ) {
					if ( expand && childExpand ) {
						treeNodes.addAll(masterNode.getChildrenTreeNodeList());
					}
				}
			}
			return crList.size();
		}
		return 0;
	}
	
	/**
	 * 获得第一级节点
	 * @return 一级节点数组
	 */
	public List<Node> getFirstLevelTreeNodes() {
		// 一级节点数组
    	List<Node> treeNodeList = new ArrayList<Node>();
    	// 从数据库获得单位数组
    	List<OapUnit> oapUnitList = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnitByLevel(1);
    	// 把单位转换成树节点
    	if ( oapUnitList != null ) {
    		// Each level-1 unit becomes an expanded level-0 node, followed by its departments at
    		// level 1, so the result is in display order: unit, its departments, then the next
    		// unit.
    		for ( OapUnit oapUnit : oapUnitList ) {
    			// 树节点
    			final TreeNode parentTreeNode = new TreeNode(oapUnit);
    			// 设置树节点等级为第0级
    			parentTreeNode.setLevel(0);
    			// 设置展开状态
    			parentTreeNode.setExpand(true);
    			// 添加到树节点列表
    			treeNodeList.add(parentTreeNode.getNode());
    			
    			//加载科室树
    			List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(oapUnit.getUnitid(), 0);
    			
    			// 如果有子节点数组
    			if ( childDepartList != null && childDepartList.size() != 0 ) {
    				// 把每个子节点分别放入父节点中去
    				for ( int index = 0; index < childDepartList.size(); index++ ) {
    					// The result stores getNode() values, not these TreeNode wrappers.
    					final TreeNode childNode = new TreeNode(childDepartList.get(index));
    					// 设置等级
    					childNode.setLevel(parentTreeNode.getLevel() + 1);
    					// 设置该子节点的父节点
    					childNode.setParent(parentTreeNode);
    					// 把该子节点放入到父节点的子节点列表中
    					parentTreeNode.addChildTreeNode(childNode);
    					// 添加到树节点数组中
    					treeNodeList.add(childNode.getNode());
    				}
    			}
    			
    		}
    	}
    	// The list is empty when the DAO returns null or no level-1 units.
    	return treeNodeList;
	}
}
