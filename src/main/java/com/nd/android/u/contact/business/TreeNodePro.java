/*
 * Builds and maintains an in-memory contact tree of units, departments, classes, virtual group
 * nodes and user nodes from local DAO queries, and keeps a flat ordered list of visible rows in
 * step with it. Every builder takes a caller-owned nodeList (the rows in display order) and mCache
 * (Node to TreeNode), and reads a node's old expanded state from mCache before putting the new
 * TreeNode under the same key. buildUnit, buildClasses and buildJMClasses create the top levels,
 * and getChileNodeByDB recurses through units. setExpandNodeByDB, addChildNode and setCollNode
 * splice rows in or out at a given position, while refreshTreeNodes rebuilds into temporary
 * structures and swaps them in. Selection flows down through setChecked and up through
 * setHalfChecked, with user selection held by TreeNodeStatusObserverListeren.
 */
package com.nd.android.u.contact.business;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.cloud.bean.OapUnitRelation;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapClassRelationDao;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapJMClassRelationDao;
import com.nd.android.u.contact.dao.OapUnitDao;
import com.nd.android.u.contact.dao.OapUnitRelationDao;
import com.nd.android.u.contact.dataStructure.Node;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.dataStructure.OapClassRelation;
import com.nd.android.u.contact.dataStructure.OapJMClass;
import com.nd.android.u.contact.dataStructure.OapJMClassRelation;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.TreeNode;
import com.nd.android.u.contact.dataStructure.VersionInfo;
import com.nd.android.u.contact.dataStructure.VirtualNode;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.listener.TreeNodeStatusObserverListeren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组织结构负责类
 * 此类作用：管控整个内存中的缓存，负责全部数据处理
 *
 */
public class TreeNodePro {
	/**
	 * Created eagerly and returned by getInstance, so every caller shares this one object, its
	 * tnObserver and the two comparators below.
	 */
	private static TreeNodePro instance = new TreeNodePro();
	/**
	 * Receives per-user selection changes from setChecked; stays null until setTnObserver is
	 * called, and while null, user nodes passed to setChecked are given a node status instead.
	 */
	protected TreeNodeStatusObserverListeren tnObserver;
	/**人员比较器*/
	ComparatorTreeNode comparatorTreeNode = new ComparatorTreeNode();
	/**关联表比较器*/
	ComparatorClassRelation mComparatorClassRelation = new ComparatorClassRelation();
	/**
	 * Private so the static instance above is the only one.
	 */
	private TreeNodePro(){
		
	}
	/**
	 * 初始化好的实例
	 * @return
	 */
	public static TreeNodePro getInstance(){
		return instance;
	}
	
	/**
	 * 根据给的根节点，生成下挂机构树
	 */
	public void buildUnit(List<Node> nodeList ,
			long uid, int type, boolean isCalculate,Map<Node,TreeNode> mCache) {
		// Each level-1 unit becomes a level-0 root row followed by its subtree, built by
		// getChileNodeByDB with expandFlag true, so every root is shown open. Any exception is
		// printed and swallowed, leaving nodeList and mCache holding whatever was added before the
		// failure.
		try {
			// A null list is replaced only locally, so the caller never sees rows added to it;
			// mCache has no such fallback and must be non-null.
			if(nodeList==null)
				nodeList = new ArrayList<Node>();
			List<OapUnit> unitList = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnitByLevel(1);
			if (unitList != null) {
				for (OapUnit unit : unitList) {
					TreeNode treenode = new TreeNode(unit);
					nodeList.add(treenode.getNode());
					treenode.setLevel(0);
					// The cached node's expanded state is read but not kept; the root is expanded
					// below regardless of what was cached.
					TreeNode treeNodeTemp = mCache.get(treenode.getNode());
						if (treeNodeTemp != null) {
							if (type == 1) {
								treeNodeTemp.isExpanded();
							} 
						}

					treenode.setExpand(true);
					// The put must come before getChileNodeByDB, which looks the node up in mCache
					// and returns 0 without building anything if it is missing.
					mCache.put(treenode.getNode(), treenode);
					treenode.setIsLoadService(1);
					int count = 0;
					// With isCalculate the returned count covers every user below this root,
					// including nested units, and becomes the root's user count.
					count = getChileNodeByDB(treenode.getNode(), nodeList,true, isCalculate, mCache);
					if(isCalculate){
						treenode.setUserCount(count);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取指定节点的所有子节点
	 * 此方法从数据库读取下挂部门、下挂机构和人员，并按类型做相应处理
	 */
	public int getChileNodeByDB(Node node,
			List<Node> nodeList, boolean expandFlag, boolean isCalculate,Map<Node,TreeNode> mCache) {
		// The count is the sum of each department's stored user count, the recursive counts of
		// sub-units that are opened or counted, and the direct users. Example: departments with 5
		// and 3 users, one counted sub-unit with 4, and 6 direct users give 5+3+4+6 = 18.
		int count = 0;
		// A null node or list, or a node absent from mCache, returns 0 and changes nothing.
		if (node != null && nodeList != null) {
			TreeNode treeNode = mCache.get(node);
			if (treeNode != null) {
				treeNode.setExpand(expandFlag);
				// Old child lists are cleared first so calling this again for the same unit does
				// not duplicate its children.
				if (treeNode.getChildreNodeList() != null) {
					treeNode.getChildreNodeList().clear();
				}
				if (treeNode.getUserchildrenList() != null) {
					treeNode.getUserchildrenList().clear();
				}
				//标记子节点已读取
				treeNode.setAlreadyRead(true);
				// 从数据库查出下挂部门
				List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(treeNode.getUnit()
						.getUnitid(), 0);
				// Departments are not recursed into; their totals come from getNodeUsercount, and
				// their users are loaded later when the department is expanded.
				if (childDepartList != null) {
					for (int i = 0; i < childDepartList.size(); i++) {
						TreeNode childNode = new TreeNode(
								childDepartList.get(i));
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						TreeNode treeNodeTemp = mCache.get(childNode
								.getNode());
						
						// Department rows are listed only when this level is open, and each keeps
						// the expanded state of its previous cached copy so a rebuild leaves
						// opened departments open.
						if (expandFlag) {
							nodeList.add(childNode.getNode());
							if (treeNodeTemp != null
									&& treeNodeTemp.isExpanded()) {
								boolean expand = treeNodeTemp.isExpanded();
								childNode.setExpand(expand);
							} else {
								childNode.setExpand(false);
							}
						}
						// This replaces any cached node with the same key, which is why the old
						// expanded state is read before it.
						mCache.put(childNode.getNode(), childNode);
						treeNode.addChildNode(childNode);
						childNode.setUserCount(childDepartList.get(i).getNodeUsercount());
						count = count + childDepartList.get(i).getNodeUsercount();
					}
				}
				// 从数据库查出下挂机构
				List<OapUnit> childUnitList = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnitByParentId(
						treeNode.getUnit().getUnitid());
				// Sub-units are marked with isLoadService 0, unlike the roots built in buildUnit,
				// which get 1.
				if (childUnitList != null) {
					for (int i = 0; i < childUnitList.size(); i++) {
						TreeNode childNode = new TreeNode(childUnitList.get(i));
						childNode.setParent(treeNode);
						childNode.setIsLoadService(0);
						childNode.setLevel(treeNode.getLevel() + 1);
						boolean expand = false;
						TreeNode treeNodeTemp = mCache.get(childNode
								.getNode());
							// expand stays false unless this level is listed and the old cached
							// copy was open; it then serves as expandFlag for the recursion, so
							// only previously opened sub-units get their departments and sub-units
							// listed.
							if (expandFlag) {
								nodeList.add(childNode.getNode());
								if (treeNodeTemp != null
										&& treeNodeTemp.isExpanded()) {
									expand = treeNodeTemp.isExpanded();
									treeNodeTemp.setExpand(expand);
								}
							}
						mCache.put(childNode.getNode(), childNode);
						treeNode.addChildNode(childNode);
						// With isCalculate the recursion also runs for closed sub-units so their
						// users still add to the count.
						if (expand || isCalculate) {
							count = count + getChileNodeByDB(childNode.getNode(),
									nodeList, expand, isCalculate, mCache);
						}
					}
				}
				
				// Direct users of the unit are the relations queried with department id 0.
				List<OapUnitRelation> childUserList = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(
						treeNode.getUnit().getUnitid(), 0);
				if (null != childUserList) {
					// isFirst2 starts false and nothing in the loop sets it true, so every
					// relation gets a fresh TreeNode.
					boolean isFirst2 = false;
					TreeNode tempTreeNode = null;
					for (int i = 0; i < childUserList.size(); i++) {
						TreeNode probTreeNode;
						if(isFirst2){
							tempTreeNode.setEmpty();
							probTreeNode = tempTreeNode;
							probTreeNode.setUser(childUserList.get(i));
							isFirst2 = false;
							tempTreeNode = null;
						}else{
							probTreeNode = new TreeNode(childUserList.get(i));
						}

						mCache.put(probTreeNode.getNode(), probTreeNode);
						probTreeNode.setLevel(treeNode.getLevel() + 1);
						probTreeNode.setParent(treeNode);
						treeNode.addUserChildNode(probTreeNode);
					}
					// Users are sorted before being appended, so their rows follow
					// comparatorTreeNode order and come after this unit's department and sub-unit
					// rows.
					Collections.sort(treeNode.getUserchildrenList(), comparatorTreeNode);
					nodeList.addAll(treeNode.getUserchildrenList());
					count += childUserList.size();
				}
				
				// Without isCalculate the node keeps whatever user count it had; the returned
				// count is computed either way.
				if (isCalculate) {
					treeNode.setUserCount(count);
				}
			}
		}
		return count;
	}

	/**
	 * 加载班级节点
	 */
	public void buildClasses(List<Node> nodeList,
			long uid, int type,boolean isCalculate,Map<Node,TreeNode> mCache) {
		// Nothing is built when no user is logged in or the current user's type is not 1, 2 or 3.
		if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
		switch (ApplicationVariable.INSTANCE.getCurrentUser().getType()) {
		case 1:
		case 2:
		case 3:
			boolean expandFlag = false;
			if(nodeList==null)
				nodeList = new ArrayList<Node>();
			// The class root is created only when at least one class exists, so an empty class
			// table adds no row at all.
			List<OapClass> classList = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss();
			if(classList!=null&&classList.size()!=0){
			TreeNode classRootNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode();
			virtualNode.setVirtualId(VirtualNode.MY_CLASS);
			classRootNode.setVirtualNode(virtualNode);
			nodeList.add(classRootNode.getNode());
			classRootNode.setLevel(0);
			TreeNode treenodeTemp = mCache.get(classRootNode.getNode());
				// The root reuses its cached expanded state only when type is 1; otherwise, and on
				// a first build with no cached root, it stays collapsed.
				if (type == 1) {
					if (treenodeTemp != null) {
						expandFlag = treenodeTemp.isExpanded();
					} else {
						expandFlag = false;
					}
				}

			classRootNode.setExpand(expandFlag);
			classRootNode.setIsLoadService(1);
			classRootNode.setAlreadyRead(true);
			mCache.put(classRootNode.getNode(), classRootNode);
			
			if (classList != null) {
				int sum = 0;
				// Every class is a level-1 child of the root and keeps its cached expanded state;
				// its row is listed only when the root is open.
				for (OapClass cls : classList) {
					TreeNode classnode = new TreeNode(cls);
					boolean classexpand = false;
					TreeNode treenodeclasstemp = mCache.get(classnode
							.getNode());
					if (treenodeclasstemp != null) {
						classexpand = treenodeclasstemp.isExpanded();
					}
					classnode.setExpand(classexpand);
					if (expandFlag) {
						nodeList.add(classnode.getNode());
					}
					classnode.setLevel(1);	
					classnode.setExpand(classexpand);
					classnode.setAlreadyRead(true);
					classnode.setParent(classRootNode);
					classRootNode.addChildNode(
							classnode);
					classnode.setIsLoadService(1);
					mCache.put(classnode.getNode(), classnode);
					
					int count = 0;
					// Group rows follow the class row in the order students, teachers, guardians,
					// and are listed only when both the class and the root are open. Example: 30
					// students, 2 teachers and 25 guardians give the class 57, and the root sums
					// this over all classes.
					count +=buildStudendClassesNode(nodeList, classnode, cls.getClassid(), classexpand&&expandFlag, isCalculate, mCache);
					count +=buildMasterClassesNode(nodeList, classnode, cls.getClassid(), classexpand&&expandFlag, isCalculate, mCache);
					count +=buildGuardianClassesNode(nodeList, classnode, cls.getClassid(), classexpand&&expandFlag, isCalculate, mCache);
					sum += count;
					if(isCalculate){
						classnode.setUserCount(count);
					}
				}
				if(isCalculate){
					classRootNode.setUserCount(sum);
				}
			}
		}
			break;
		default:
			break;
		}
		}
	}

	
	/**
	 * 学生
	 */
	public int buildStudendClassesNode(List<Node> nodeList,
			TreeNode parentNode, int classid, boolean isExpand, boolean isCalculate,Map<Node,TreeNode> mCache) {
		// A current user of type 3 gets no student group and contributes 0 to the class count.
		if(ApplicationVariable.INSTANCE.getCurrentUser() != null){
			if(ApplicationVariable.INSTANCE.getCurrentUser().getType()==3){
				return 0;
			}
		}
		boolean expand = false;
		// Relations of type 2 are grouped under a STUDENT virtual node keyed by the class id.
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class)
				.searchClassRelation(classid,
						2);
		if (crList != null) {
			TreeNode studendNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode(); 
			virtualNode.setVirtualId(VirtualNode.STUDENT);
			virtualNode.setClassid(classid);
			studendNode.setVirtualNode(virtualNode);
			// The group row is listed whenever the caller says the class is being shown open.
			if (isExpand) {
				nodeList.add(studendNode.getNode());
			}
			TreeNode treenodetemp = mCache.get(studendNode
					.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			studendNode.setExpand(expand);
			
			studendNode.setLevel(parentNode.getLevel() + 1);
			studendNode.setParent(parentNode);
			parentNode.addChildNode(studendNode);
			// This overrides the cached state set just above, so the stored expanded flag follows
			// isExpand, while the local expand still holds the cached value used for the user
			// rows.
			studendNode.setExpand(isExpand);
			studendNode.setIsLoadService(1);
			studendNode.setAlreadyRead(true);
			if (isCalculate) {
				studendNode.setUserCount(crList.size());
			}
			
			mCache.put(studendNode.getNode(), studendNode);
			
			int index = 0;
			for (OapClassRelation cr : crList) {
				index++;
				TreeNode childNode = new TreeNode(cr);

				childNode.setLevel(studendNode.getLevel() + 1);
				childNode.setParent(studendNode);
				childNode.setClassid(classid);
				studendNode.addUserChildNode(childNode);
				// Users are sorted and listed once, after the last relation is added, and only
				// when the class is shown and the group was open before. Example: with 3 relations
				// this happens on the third pass.
				if(index == crList.size()){
					if(isExpand&&expand){
						Collections.sort(studendNode.getUserchildrenList(),comparatorTreeNode);
						nodeList.addAll(studendNode.getUserchildrenList());
					}
				}
				
				mCache.put(childNode.getNode(), childNode);
			}
			// Returns the relation count whether or not rows were listed; an empty but non-null
			// list still creates an empty group and returns 0.
			return crList.size();
		}
		return 0;
	}

	/**
	 * 学生
	 * @return 
	 */
	public int buildStudendClassesNodeByDB(List<Node> nodeList,
			TreeNode parentNode,long uid, int classid, boolean isExpand, boolean isCalculate, int position,Map<Node,TreeNode> mCache) {
		// Builds the same student group as buildStudendClassesNode but inserts the group row at
		// position instead of appending it, and does not check the current user's type.
		boolean expand = false;
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class)
				.searchClassRelation(classid,
						2);
		if (crList != null) {
			TreeNode studendNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode(); 
			virtualNode.setVirtualId(VirtualNode.STUDENT);
			virtualNode.setClassid(classid);
			studendNode.setVirtualNode(virtualNode);
			if (isExpand) {
				// position must lie between 0 and nodeList.size(), or add throws.
				nodeList.add(position, studendNode.getNode());
			}
			TreeNode treenodetemp = mCache.get(studendNode
					.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			studendNode.setExpand(expand);
			
			studendNode.setLevel(parentNode.getLevel() + 1);
			studendNode.setParent(parentNode);
			parentNode.addChildNode(studendNode);
			studendNode.setExpand(isExpand);
			studendNode.setIsLoadService(1);
			studendNode.setAlreadyRead(true);
			if (isCalculate) {
				studendNode.setUserCount(crList.size());
			}
			
			mCache.put(studendNode.getNode(), studendNode);
			
			int index = 0;
			for (OapClassRelation cr : crList) {
				index++;
				TreeNode childNode = new TreeNode(cr);

				childNode.setLevel(studendNode.getLevel() + 1);
				childNode.setParent(studendNode);
				childNode.setClassid(classid);
				studendNode.addUserChildNode(childNode);
				if(index == crList.size()-1){
					if(isExpand&&expand){
						Collections.sort(studendNode.getUserchildrenList(),comparatorTreeNode);
						nodeList.addAll(studendNode.getUserchildrenList());
					}
				}
				
				mCache.put(childNode.getNode(), childNode);
			}
			return crList.size();
		}
		return 0;
	}

	/**
	 * 教师
	 * @return 
	 */
	public int buildMasterClassesNode(List<Node> nodeList,
			TreeNode parentNode, int classid, boolean flag, boolean isCalculate,Map<Node,TreeNode> mCache) {
		// Relations of type 1 are grouped under a TEACHER virtual node; unlike the student group,
		// this node is cached only after its children and its count is taken from its child list
		// size.
		boolean expand = false;
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class)
				.searchClassRelation(classid,
						1);
		if (crList != null) {
			TreeNode masterNode = new TreeNode();
			VirtualNode virtualNode = new VirtualNode(); 
			virtualNode.setVirtualId(VirtualNode.TEACHER);
			virtualNode.setClassid(classid);
			masterNode.setVirtualNode(virtualNode);
			if (flag) {
				nodeList.add(masterNode.getNode());
			}
			masterNode.setLevel(parentNode.getLevel() + 1);
			masterNode.setParent(parentNode);
			parentNode.addChildNode(masterNode);
			// The caller's flag is set first and then replaced by the cached state, so a group
			// with no cached copy is collapsed.
			masterNode.setExpand(flag);
			TreeNode treenodetemp = mCache.get(masterNode
					.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			masterNode.setExpand(expand);
			masterNode.setIsLoadService(1);
			masterNode.setAlreadyRead(true);
			int index = 0;
			for (OapClassRelation cr : crList) {
				index++;
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(masterNode.getLevel() + 1);
				childNode.setParent(masterNode);
				childNode.setClassid(classid);
				masterNode.addUserChildNode(childNode);
				// Sorting and listing happen once, after the last teacher is added, and only when
				// the class is shown and the group was open before.
				if(index == crList.size()){
					if(flag&&expand){
						Collections.sort(masterNode.getUserchildrenList(),comparatorTreeNode);
						nodeList.addAll(masterNode.getUserchildrenList());
					}
				}
				// The returned user is not used here; comparatorTreeNode calls getUser again for
				// the same fid while sorting.
				UserCacheManager.getInstance().getUser(
						cr.getFid());
				
				mCache.put(childNode.getNode(), childNode);
			}
			int size = masterNode.getUserchildrenList().size();
			if (isCalculate) {
				masterNode.setUserCount(size);
			}
			mCache.put(masterNode.getNode(), masterNode);
			return crList.size();
		}
		return 0;
	}
	
	/**
	 * 添加监护人节点
	 * @return 
	 */
	public int buildGuardianClassesNode(List<Node> nodeList,
			TreeNode parentNode,int classid, boolean flag, boolean isCalculate,Map<Node,TreeNode> mCache) {
		// Guardians are skipped for the STUDENT identity, a different check from the user type
		// used for the student group.
		if(ApplicationVariable.INSTANCE.getCurrentUser() != null){
			if(ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT){
				return 0;
			}
		}
		boolean expand = false;
		// Relations of type 3 are grouped under a PARENT virtual node keyed by the class id.
		List<OapClassRelation> crList = ContactDaoFactory.getImpl(OapClassRelationDao.class)
				.searchClassRelation(classid,
						3);
		if (crList != null) {
			TreeNode masterNode = new TreeNode();
			VirtualNode guardianNode = new VirtualNode(); 
			guardianNode.setVirtualId(VirtualNode.PARENT);
			guardianNode.setClassid(classid);
			masterNode.setVirtualNode(guardianNode);
			if (flag) {
				nodeList.add(masterNode.getNode());
			}
			masterNode.setLevel(parentNode.getLevel() + 1);
			masterNode.setParent(parentNode);
			parentNode.addChildNode(masterNode);
			masterNode.setExpand(flag);
			masterNode.setIsLoadService(1);
			masterNode.setAlreadyRead(true);
			if (isCalculate) {
				masterNode.setUserCount(crList.size());
			}
			
			TreeNode treenodetemp = mCache.get(masterNode
					.getNode());
			if (treenodetemp != null) {
				expand = treenodetemp.isExpanded();
			}
			// The cached state wins over the caller's flag set above, and it decides whether the
			// guardian rows are listed after the loop.
			masterNode.setExpand(expand);
			mCache.put(masterNode.getNode(), masterNode);
			
			int index = 0; 
			for (OapClassRelation cr : crList) {
				index++;
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(masterNode.getLevel() + 1);
				childNode.setParent(masterNode);
				childNode.setClassid(classid);
				UserCacheManager.getInstance().getUser(cr.getFid());
				masterNode.addUserChildNode(childNode);
				mCache.put(childNode.getNode(), childNode);
				// Guardian rows are listed only after the final relation is added, so the sort
				// sees the full child list.
				if(index == crList.size()){
					if(flag&&expand){
						Collections.sort(masterNode.getUserchildrenList(),comparatorTreeNode);
						nodeList.addAll(masterNode.getUserchildrenList());
					}
				}
			}
			return crList.size();
		}
		return 0;
	}
	

	/**
	 * 收缩展开
	 */
	public synchronized void setCollNode(TreeNode treeNode,
			List<Node> nodeList, final int position,boolean isExpand, boolean childExpand,Map<Node,TreeNode> mCache) {
		// Only an expanded node is collapsed. The row at position is re-read each pass because
		// removing a row shifts the next one into that slot; once that row is not a child of
		// treeNode, nothing further is removed. Example: rows A, a1, a2, B at positions 5 to 8,
		// where A is an open child with users a1 and a2, lose A, then a1 and a2 through the
		// recursion, then B.
		if(treeNode!=null&&treeNode.getChildreNodeList()!=null&&nodeList!=null&&treeNode.isExpanded()){
			if(childExpand){
				// Only the top call changes treeNode's flag; nested calls pass childExpand false,
				// so collapsed descendants keep their expanded flag and addChildNode restores
				// their rows when the parent is reopened.
				treeNode.setExpand(isExpand);
			}
			for(int i = position;i<nodeList.size();i++){
				TreeNode tempNode = mCache.get(nodeList.get(position));
				// A row missing from mCache stops the collapse at that point and leaves later rows
				// in place.
				if(tempNode==null){
					return;
				}
				if(tempNode.getParent()!=null&&tempNode.getParent().equals(treeNode)){
					nodeList.remove(position);
					i--;
					if(tempNode.isExpanded()&&tempNode.getType()!=TreeNode.OAPUSERNODETYPE){
						setCollNode(tempNode, nodeList, position,false,false,mCache);
					}
				}
			}
		}
	}
	
	/**
	 * 选择人员时收缩
	 */
	public synchronized void setSelectCollNode(TreeNode treeNode,
			List<Node> nodeList, final int position, boolean isSelectExpand, boolean childExpand,Map<Node,TreeNode> mCache) {
		// Same removal walk as setCollNode, applied to the rows shown while selecting users.
		if(treeNode!=null&&treeNode.getChildreNodeList()!=null&&nodeList!=null&&treeNode.isExpanded()){
			if(childExpand){
				treeNode.setExpand(isSelectExpand);
			}
			for(int i = position;i<nodeList.size();i++){
				TreeNode tempNode = mCache.get(nodeList.get(position));
				if(tempNode==null){
					return;
				}
				if(tempNode.getParent()!=null&&tempNode.getParent().equals(treeNode)){
					nodeList.remove(position);
					i--;
					if(tempNode.isExpanded()&&tempNode.getType()!=TreeNode.OAPUSERNODETYPE){
						setSelectCollNode(tempNode, nodeList, position,false,false,mCache);
					}
				}
			}
		}
	}
	
	/**
	 * 添加节点
	 */
	public synchronized int addChildNode(Node node, 
			List<Node> nodeList, final int position,boolean isFromPhoto,Map<Node,TreeNode> mCache) {
		// Returns the number of rows counted for node's subtree so the caller can place the next
		// sibling after them. Child containers come first, each followed by its own rows when
		// expanded, then the user children. isFromPhoto is passed down unchanged, and both
		// branches recurse the same way.
		int index = 0;
		try {
			TreeNode treeNode =  mCache.get(node);
			if(treeNode==null)
				return 0;
			if(node!=null){
				if(treeNode.getChildreNodeList()!=null){
					for(Node node1:treeNode.getChildreNodeList()){
						// Every child must be in mCache; a missing one throws inside the try, and
						// the method then returns 0 even if rows were already inserted.
						TreeNode childNode = mCache.get(node1);
						childNode.setParent(treeNode);
						Node nodetemp = childNode.getNode();
						mCache.put(childNode.getNode(), childNode);
						synchronized (nodeList) {
							// A row is skipped when its slot is past the end or it is already
							// listed, but index still advances so later rows keep their intended
							// offsets.
							if(position+index<=nodeList.size()&&!nodeList.contains(nodetemp))
								nodeList.add(position+index, nodetemp);
						}
						index++;
						if(isFromPhoto){
							if(childNode.isExpanded()){
								// The recursion inserts the child's rows right after it and index
								// grows by their count. Example: at position 3, an open child with
								// 2 users fills rows 3 to 5 and the next child goes to row 6.
								index = index+addChildNode(nodetemp, nodeList, position+index,true,mCache);
							}
						}else{
							if(childNode.isExpanded()){
								index = index+addChildNode(nodetemp, nodeList, position+index,false,mCache);
							}
						}
					}
				}
				if(treeNode.getUserchildrenList()!=null){
					for(Node node2:treeNode.getUserchildrenList()){
						synchronized (nodeList) {
							// A user row is counted only when its slot is in range; a manager is
							// inserted at position itself, above every row added so far, and still
							// advances index.
							if(position+index<=nodeList.size()){
								if(!nodeList.contains(node2)){
									//管理员置顶，其余人员依次放入
									if(mCache.get(node2).getIsManager())
										nodeList.add(position, node2);
									else
										nodeList.add(position+index, node2);
								}
								index++;
							}
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Any runtime failure is printed and reported as 0 inserted rows.
			e.printStackTrace(); 
			return 0;
		}
		return index;
	}
	
	/**
	 * 重置节点
	 */
	public synchronized void resetLoaderNode(TreeNode treeNode,
			List<Node> nodeList, Map<Node,TreeNode> mCache) {
		// Replaces the contiguous run of treeNode's user rows in nodeList with its current user
		// child list, for example after sortChildTreeNode reordered it. position records where the
		// run began, and the scan stops at the first row after the run that does not belong to it.
		if(treeNode!=null&&treeNode.getChildreNodeList()!=null&&nodeList!=null&&treeNode.isExpanded()&&treeNode.isExpanded()){
			int position = 0;
			for(int i = 0;i<nodeList.size();i++){
				TreeNode tempNode = mCache.get(nodeList.get(i));
				if(tempNode==null){
					continue;
				}
				if(tempNode.getParent()!=null&& tempNode.getType()==TreeNode.OAPUSERNODETYPE&& tempNode.getParent().equals(treeNode)){
					if(position==0)
						position = i;
					nodeList.remove(i);
					i--;
				}else if(position!=0){
					break;
				}
			}
			int index = 0;
			if(treeNode.getUserchildrenList()!=null){
				// Users are reinserted in list order from where the removed run began; any that
				// would land past the end are dropped.
				for(Node node2:treeNode.getUserchildrenList()){
					if(position+index<=nodeList.size()){
						nodeList.add(position+index, node2);
						index++;
					}
				}
			}
		}
	}
	/**
	 * 手动展开
	 * 此方法主要的作用是：按照节点类型不同，取数据库并刷新缓存和节点列表的不同数据。
	 */
	public synchronized void setExpandNodeByDB(Node node,
			List<Node> nodeList, int position,Map<Node,TreeNode> mCache) {
		// Reads a node's children from the database when it is expanded by hand, puts them in
		// mCache and inserts their rows starting at position, with different handling per node
		// type. The node must already be cached, since treeNode is used without a null check.
		int departSize = 0;
		if(node!=null){
			TreeNode treeNode = mCache.get(node);
			treeNode.setAlreadyRead(true);
			switch (node.getType()) { 
			case TreeNode.OAPUNITNODETYPE:
				Node classRootNode = null;
				boolean isJmManager = false;
				// For PRODUCT_91XY, a non-empty skeleton list from getClassCache(1) sets
				// isJmManager; an HttpException is printed and leaves it false.
				if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) {
					try {
						VersionInfo versionInfo = ContactOapComFactory.getInstance().getOapJMClassCom().getClassCache(1);
						if(versionInfo!=null&&versionInfo.getSkeletons()!=null&&versionInfo.getSkeletons().size()>0){
							isJmManager = true;
						}
					} catch (HttpException e) {
						e.printStackTrace();
					}
					
					if ((ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF) && isJmManager ) {
						// For STAFF with isJmManager, the row right after this unit is taken as
						// the class root, so the unit must be listed and followed by another row.
						classRootNode = nodeList.get(nodeList.indexOf(treeNode.getNode())+1);
					} 
				}
				
				List<OapDepart> childDepartList = OapDepartManager.getInstance().searchDeparts(treeNode.getUnit()
						.getUnitid(), 0);
				if (childDepartList != null) {
					departSize = childDepartList.size();
					for (int i = 0; i < childDepartList.size(); i++) {
						TreeNode childNode = new TreeNode(childDepartList.get(i));
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						childNode.setFirstLoader(false);
						childNode.setIsLoadService(1);
						childNode.setUserCount(childDepartList.get(i).getNodeUsercount());
						mCache.put(childNode.getNode(), childNode);
						treeNode.addChildNode(childNode);
						
						// Departments go at position+i, directly under the unit row.
						if(nodeList!=null&&position+i<=nodeList.size()){
							nodeList.add(position+i,childNode.getNode());
						}
					}
				}
				// 从数据库查出下挂机构
				List<OapUnit> childUnitList = ContactDaoFactory.getImpl(OapUnitDao.class).searchUnitByParentId(treeNode
						.getUnit().getUnitid());
				if (childUnitList != null) {
					for (int i = 0; i < childUnitList.size(); i++) {
						TreeNode childNode = new TreeNode(childUnitList.get(i));
						childNode.setParent(treeNode);
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setFirstLoader(false);
						childNode.setIsLoadService(0);
						mCache.put(childNode.getNode(), childNode);
						treeNode.addChildNode(childNode); 
						if(nodeList!=null&&position+i<=nodeList.size()){
							// Sub-units follow the departments. Example: position 5 with 2
							// departments puts them at 5 and 6 and the sub-units from 7.
							nodeList.add(position+i+departSize,childNode.getNode());
						}
					}
				}

				List<OapUnitRelation> childRelationList = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(
						treeNode.getUnit().getUnitid(), 0);
				if (childRelationList != null) {
					boolean isFirst2 = false;
					TreeNode tempTreeNode = null;
					for (int i = 0; i < childRelationList.size(); i++) {
						TreeNode probTreeNode;
						if(isFirst2){
							tempTreeNode.setEmpty();
							probTreeNode = tempTreeNode;
							probTreeNode.setUser(childRelationList.get(i));
							isFirst2 = false;
							tempTreeNode = null;
						}else{
							probTreeNode = new TreeNode(childRelationList.get(i));
						}
							mCache.put(probTreeNode.getNode(), probTreeNode);
							probTreeNode.setLevel(treeNode.getLevel() + 1);
							probTreeNode.setParent(treeNode);
							treeNode.addUserChildNode(probTreeNode);
					}
					// In the isJmManager STAFF case users are inserted just before the class root
					// row; otherwise after the departments and sub-units, e.g. at 5+2+2 = 9 with 2
					// departments and 2 sub-units.
					if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
							&& ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF && isJmManager) {
						nodeList.addAll(nodeList.indexOf(classRootNode), treeNode.getUserchildrenList());
					} else {
						nodeList.addAll(position + departSize + (childUnitList != null ? childUnitList.size() : 0), treeNode.getUserchildrenList());
					}
				}
				break;
			case TreeNode.OAPDEPARTNODETYPE:
				List<OapUnitRelation> childRelationList2 = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation(
						treeNode.getDepart().getUnitid(), treeNode.getDepart().getDeptid());
				// The user cache is filled before sorting because mComparatorClassRelation reads
				// each user's isactive value from it.
				UserCacheManager.getInstance().putCacheByOapUnitRelation(childRelationList2);
				if (childRelationList2 != null) {
					Collections.sort(childRelationList2, mComparatorClassRelation);
					for (int i = 0; i < childRelationList2.size(); i++) {
						TreeNode probTreeNode = new TreeNode(childRelationList2.get(i));
						probTreeNode.setDeptid(node.getDeptid());
						mCache.put(probTreeNode.getNode(), probTreeNode);
						probTreeNode.setLevel(treeNode.getLevel() + 1);
						probTreeNode.setParent(treeNode);
						treeNode.addUserChildNode(probTreeNode);
						if(nodeList!=null&&position+i<=nodeList.size()&&!nodeList.contains(probTreeNode.getNode())){
							// Users are sorted and inserted at position+i, each skipped if already
							// listed.
							nodeList.add(position+i,probTreeNode.getNode());
						}
					}
				}
				
				//从数据库查出部门下挂部门
				List<OapDepart> childDepartList2 = OapDepartManager.getInstance().searchDeparts(treeNode.getDepart()
						.getUnitid(), treeNode.getDepart().getDeptid());
				if (childDepartList2 != null) {
					departSize = childDepartList2.size();
					for (int i = 0; i < childDepartList2.size(); i++) {
						TreeNode childNode = new TreeNode(childDepartList2.get(i));
						childNode.setLevel(treeNode.getLevel() + 1);
						childNode.setParent(treeNode);
						childNode.setFirstLoader(false);
						childNode.setIsLoadService(1);
						childNode.setUserCount(childDepartList2.get(i).getNodeUsercount());
						mCache.put(childNode.getNode(), childNode);
						treeNode.addChildNode(childNode);
						if(nodeList!=null&&position+i<=nodeList.size()){
							// Sub-departments are also inserted from position, so they end up
							// above the users. Example: 3 users at 10 to 12, then 2 departments at
							// 10 and 11 push the users to 12 to 14.
							nodeList.add(position+i,childNode.getNode());
						}
					}
				}
				break;
			case TreeNode.OAPCLASSTYPE: 
				// PRODUCT_91XY with a current user of type 1 or 2 loads the class from the JM
				// tables; this branch needs a logged-in user.
				if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
						&& (ApplicationVariable.INSTANCE.getCurrentUser().getType() == 2 || ApplicationVariable.INSTANCE
								.getCurrentUser().getType() == 1)) {
					buildJMStudentClassesNode(nodeList, treeNode, node.getClassid(), true, false, mCache, position);
				} else {
					// The three groups are built into a separate list with isExpand true and then
					// inserted at position as one block, keeping their order.
					List<Node> classChildList = new ArrayList<Node>();
					buildStudendClassesNode(classChildList, treeNode, node.getClassid(), true, false, mCache);
					buildMasterClassesNode(classChildList, treeNode, node.getClassid(), true,
							false, mCache);
					buildGuardianClassesNode(classChildList, treeNode, node.getClassid(), true, false, mCache);
					nodeList.addAll(position, classChildList);
				}
				break;
			case TreeNode.VIRTUALTYPE:
				switch ((node)
						.getVirtualid()) {
				// Only virtual id 0 is handled; its classes are appended at the end of nodeList
				// rather than at position.
				case 0:
					List<OapClass> classList = ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss();
					if (classList != null) {
						for (OapClass cls : classList) {
							TreeNode classnode = new TreeNode(
									cls);
							
							classnode.setLevel(1);
							classnode.setExpand(true);
							classnode.setParent(treeNode);
							classnode.setFirstLoader(false);
							classnode.setIsLoadService(1);
							treeNode.addChildNode(classnode); 
							classnode.setAlreadyRead(true);
							mCache.put(classnode.getNode(), classnode);
							nodeList.add(classnode.getNode());
						}
					}
					break;
					
				default:
					break;
				}
				default:
				break;
			}
		}
	}
	
	/**
	 * 加载家校通的班级
	 */
	private int buildJMStudentClassesNode(List<Node> nodeList,
			TreeNode parentNode, int classid, boolean isExpand, boolean isCalculate, Map<Node, TreeNode> mCache,
			int position) {
		// For the STUDENT identity, a class with a non-zero manager1 gets that manager as a user
		// row right after the class row, flagged with setIsManager.
		OapJMClass oapJMClass = null;
		if (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT) {
			oapJMClass = ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss(classid);
			if (oapJMClass != null && oapJMClass.getManager1() != 0) {
				OapUnitRelation oapUnitRelation = ContactDaoFactory.getImpl(OapUnitRelationDao.class).searchUnitRelation((long) oapJMClass
						.getManager1());
				if (oapUnitRelation != null) {
					TreeNode managerNode = new TreeNode(oapUnitRelation);
					managerNode.setIsManager(true);
					managerNode.setParent(parentNode);
					managerNode.setClassid(classid);
					managerNode.setLevel(parentNode.getLevel() + 1);
					managerNode.setType(TreeNode.OAPUSERNODETYPE);
					parentNode.addUserChildNode(managerNode);
					nodeList.add(nodeList.indexOf(parentNode.getNode())+1, managerNode.getNode());
					mCache.put(managerNode.getNode(), managerNode);
					parentNode.setUserCount(parentNode.getUserCount());
				}
			}
		}
		// Students are relations of type 2 from the JM relation table, converted to
		// OapClassRelation, with the user cache filled first.
		List<OapJMClassRelation> crList = ContactDaoFactory.getImpl(OapJMClassRelationDao.class).searchClassRelation(
				classid, 2);
		UserCacheManager.getInstance().putCacheByOapJMClassRelation(crList);
		if (crList != null) {
			int index = 0;
			for (OapJMClassRelation jmClassRelation : crList) {
				OapClassRelation cr = new OapClassRelation(jmClassRelation);
				TreeNode childNode = new TreeNode(cr);
				childNode.setLevel(parentNode.getLevel() + 1);
				childNode.setParent(parentNode);
				childNode.setClassid(classid);
				parentNode.addUserChildNode(childNode);
				// Each student row goes right after the class row, or after the manager row, so
				// each new row lands above the previous one and the rows end up in reverse
				// relation order; the sort reorders only the child list, not rows already
				// inserted.
				if (position + index <= nodeList.size() && isExpand) {
					Collections.sort(parentNode.getUserchildrenList(),comparatorTreeNode);
					if (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF) {
						nodeList.add(nodeList.indexOf(parentNode.getNode())+1, childNode.getNode());
					} else {
						if(oapJMClass != null && oapJMClass.getManager1() != 0) {
							nodeList.add( nodeList.indexOf(parentNode.getNode())+2, childNode.getNode() );
						} else {
							nodeList.add( nodeList.indexOf(parentNode.getNode())+1, childNode.getNode() );
						}
					}
				}
				mCache.put(childNode.getNode(), childNode);
				index++;
			}
			// The manager row is not included in the returned count.
			return crList.size();
		}
		return 0;
	}
	/**
	 * 对子节点排序
	 * @param treeNode
	 */
	public void sortChildTreeNode(TreeNode treeNode){
		// Does nothing for a null node or an empty user list.
		if(treeNode!=null&&treeNode.getUserchildrenList()!=null&&treeNode.getUserchildrenList().size()!=0){
			Collections.sort(treeNode.getUserchildrenList(),comparatorTreeNode);
		}
	}
	/**
	 * 对人员关联列表排序
	 * @param list
	 */
	public void sortChildClassRelation(List<OapUnitRelation> list){
		// The list must be non-null.
		Collections.sort(list, mComparatorClassRelation);
	}
	/**
	 * 比较器人员比较器
	 *
	 */
	class ComparatorTreeNode implements Comparator<Node>{
		/**
		 * These fields hold scratch values that are reset at the start of every user-versus-user
		 * comparison.
		 */
		int isActive1 = 0;
		int isActive2 = 0;
		OapUser user1;
		OapUser user2;
		@Override
		public int compare(Node node1, Node node2) {
			// Pairs that are not both user nodes compare as 1.
			int companresult = 1;
			if ( node1.getType() == node2.getType() && node1.getType() == TreeNode.OAPUSERNODETYPE ) {
				isActive1 = 0; 
				isActive2 = 0;
				user1 = null;
				user2 = null;
				// The current user counts as active (1) without a cache lookup; this needs a
				// logged-in user.
				if (node1.getFid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
					user1 = UserCacheManager.getInstance().getUser(node1.getFid());
					if (user1 != null) {
						isActive1 = user1.getIsactive(); 
					}
				} else {
					isActive1 = 1;
				}
				if (node2.getFid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
					user2 = UserCacheManager.getInstance().getUser(node2.getFid());
					if (user2 != null) {
						isActive2 = user2.getIsactive();
					}
				} else {
					isActive2 = 1;
				}

				// The node whose active value is not 1 sorts first. Example: isActive1 0 and
				// isActive2 1 give -1, placing node1 ahead.
				if (isActive1 != isActive2) {
					if (isActive1 != 1) {
						companresult =  -1;
					} else {
						companresult = 1;
					}
				} else {
					// With equal activity, users found in the cache compare by getSpell1;
					// otherwise the fid difference is cast to int, e.g. fids 100 and 250 give
					// -150.
					if(user1!=null&&user2!=null){
						companresult = user1.getSpell1().compareTo(user2.getSpell1());
					}else{
						companresult = (int) (node1.getFid() - node2.getFid());
					}
				}
			}
			return companresult;
		}
	
	}
	/**
	 * 普通成员比较器
	 *
	 */
	class ComparatorClassRelation implements Comparator<OapUnitRelation>{
		/**
		 * user is reused for both lookups; only the two activity values decide the order.
		 */
		OapUser user;
		int isActive1 = 0;
		int isActive2 = 0;
		@Override
		public int compare(OapUnitRelation node1, OapUnitRelation node2) {
			int result = 1;
			isActive1 = 0; 
			isActive2 = 0;
			if (node1.getFid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
				user = UserCacheManager.getInstance().getUser(node1.getFid());
				if (user != null) {
					isActive1 = user.getIsactive(); 
				}
			} else {
				isActive1 = 1;
			}
			if (node2.getFid()!=ApplicationVariable.INSTANCE.getCurrentUser().getUid()) {
				user = UserCacheManager.getInstance().getUser(node2.getFid());
				if (user != null) {
					isActive2 = user.getIsactive();
				}
			} else {
				isActive2 = 1;
			}
			
			// Here an active relation (value 1) sorts first, the reverse of ComparatorTreeNode.
			// Example: isActive1 1 and isActive2 0 give -1.
			if (isActive1 != isActive2) {
				if (isActive1 == 1) {
					result = -1;
				} else {
					result = 1;
				}
			} else {
				// Ties are ordered by fid difference cast to int.
				result = (int)(node1.getFid()-node2.getFid());
			}
			return result;
		}
	
	}
	
	/**
	 * Recomputes a container's status after a child changed, then repeats on each ancestor. Status
	 * 1 means every child is selected: user children must be in TreeNodeStatusObserverListeren and
	 * other children must have status 1; any miss gives 2 and stops the scan. Nodes in states this
	 * method does not handle are left alone and the walk stops there.
	 */
	public void setHalfChecked(boolean flag, TreeNode treeNode){
		if(treeNode!=null){
			if(flag){
				// When selecting, a node at 0 or 2 is re-evaluated and never goes back to 0.
				if(treeNode.getNodeStatus()==0){
					for(TreeNode childTreeNode:treeNode.getChildrenTreeNodeList()){
						if(childTreeNode.getType()==TreeNode.OAPUSERNODETYPE){
							if(!TreeNodeStatusObserverListeren.contains(childTreeNode.getFid())){
								treeNode.setNodeStatus(2);
								if(treeNode.getParent()!=null){
									setHalfChecked(flag, treeNode.getParent());
								}
								return;
							}
						}else if(childTreeNode.getNodeStatus()!=1){
							treeNode.setNodeStatus(2);
							if(treeNode.getParent()!=null){
								setHalfChecked(flag, treeNode.getParent());
							}
							return;
						}
					}
					treeNode.setNodeStatus(1);
					if(treeNode.getParent()!=null){
						setHalfChecked(flag, treeNode.getParent());
					}
				}if(treeNode.getNodeStatus()==2){
					for(TreeNode childTreeNode:treeNode.getChildrenTreeNodeList()){
						if(childTreeNode.getType()==TreeNode.OAPUSERNODETYPE){
							if(!TreeNodeStatusObserverListeren.contains(childTreeNode.getFid())){
								treeNode.setNodeStatus(2);
								if(treeNode.getParent()!=null){
									setHalfChecked(flag, treeNode.getParent());
								}
								return;
							}
						}else if(childTreeNode.getNodeStatus()!=1){
							treeNode.setNodeStatus(2);
							if(treeNode.getParent()!=null){
								setHalfChecked(flag, treeNode.getParent());
							}
							return;
						}
					}
					treeNode.setNodeStatus(1);
					if(treeNode.getParent()!=null){
						setHalfChecked(flag, treeNode.getParent());
					}
				}
			}else{
				// When deselecting only child statuses are checked, and a node at 0 is left
				// unchanged, ending the walk.
				if(treeNode.getNodeStatus()==1){
					for(TreeNode childTreeNode:treeNode.getChildrenTreeNodeList()){
						if(childTreeNode.getNodeStatus()!=1){
							treeNode.setNodeStatus(2);
							if(treeNode.getParent()!=null){
								setHalfChecked(flag, treeNode.getParent());
							}
							return;
						}
					}
					treeNode.setNodeStatus(1);
					if(treeNode.getParent()!=null){
						setHalfChecked(flag, treeNode.getParent());
					}
				}else if(treeNode.getNodeStatus()==2){
					for(TreeNode childTreeNode:treeNode.getChildrenTreeNodeList()){
						if(childTreeNode.getNodeStatus()!=1){
							treeNode.setNodeStatus(2);
							if(treeNode.getParent()!=null){
								setHalfChecked(flag, treeNode.getParent());
							}
							return;
						}
					}
					treeNode.setNodeStatus(1);
					if(treeNode.getParent()!=null){
						setHalfChecked(flag, treeNode.getParent());
					}
				}
			}
		}
	}
	
	public void setTnObserver(TreeNodeStatusObserverListeren tnObserver){
		this.tnObserver = tnObserver;
	}
	
	/**
	 * 设置选中
	 * @param flag
	 * @param treeNode
	 */
	public void setChecked(boolean flag,TreeNode treeNode,boolean turn){
		// Applies a check or uncheck to a node and everything below it; turn true also updates the
		// ancestors through setHalfChecked.
		if(treeNode!=null){
			if(treeNode.getType()==TreeNode.OAPUSERNODETYPE&&tnObserver!=null){
				// For a user node flag is ignored and the selection toggles: a selected user is
				// reported with 0, an unselected one with 1.
				if(TreeNodeStatusObserverListeren.contains(treeNode.getFid())){
					flag = false;
				}else{
					flag = true;
				}
				if(flag)
					tnObserver.upadate(treeNode.getFid(), 1);
				else
					tnObserver.upadate(treeNode.getFid(), 0);
			}else{
				if(flag){
					treeNode.setNodeStatus(1);
				}else{
					treeNode.setNodeStatus(0);
				}
				// Every descendant gets the same value: user children through tnObserver, other
				// children recursively with turn false so only the top call walks upward.
				for(TreeNode childTreeNode:treeNode.getChildrenTreeNodeList()){
					if(childTreeNode.getType()==TreeNode.OAPUSERNODETYPE){
						if(tnObserver!=null){
							if(flag)
								tnObserver.upadate(childTreeNode.getFid(), 1);
							else
								tnObserver.upadate(childTreeNode.getFid(), 0);
						}
					} else{
						setChecked(flag, childTreeNode,false);
					}
				}
			}
			if(turn){
				if(treeNode.getParent()!=null)
					setHalfChecked(flag, treeNode.getParent());
			}
		}
	}
	
	/**
	 * Only level-0 entries start the walk; getChildNodeStatus reaches the rest through their
	 * children.
	 */
	public void vailidateTreeNodeStatus(List<TreeNode> memberList){
		if(memberList!=null){
			for(TreeNode treeNode:memberList){
				if(treeNode.getLevel()==0){
					getChildNodeStatus(treeNode);
				}
			}
		}
	}
	/**
	 * Works bottom-up: count is the number of children fully selected. All children gives 1, none
	 * with at least one user child gives 0, and some but not all gives 2. No selected child and no
	 * user child leaves the status unchanged, and a node without children returns its current
	 * status.
	 */
	public int getChildNodeStatus(TreeNode treeNode){
		if(treeNode!=null){
			if(treeNode.getType()==TreeNode.OAPUSERNODETYPE)
				return 0;
			else if(treeNode.getChildrenTreeNodeList()!=null&&treeNode.getChildrenTreeNodeList().size()!=0){
				int count = 0;
				boolean hasUserChildNode = false;
				for(TreeNode treeNodeTemp:treeNode.getChildrenTreeNodeList()){
					if(treeNodeTemp.getType() == TreeNode.OAPUSERNODETYPE){
						hasUserChildNode = true;
						if(TreeNodeStatusObserverListeren.contains(treeNodeTemp.getFid())){
							count++;
						}
					}else if(getChildNodeStatus(treeNodeTemp)==1){
						count++;
					}
				}
				if(treeNode.getChildrenTreeNodeList().size()==count){
					treeNode.setNodeStatus(1);
				}else if(count == 0&&treeNode.getChildreNodeList()!=null&&treeNode.getChildrenTreeNodeList().size()!=0&&hasUserChildNode){
					treeNode.setNodeStatus(0);
				}else if(count != 0&&treeNode.getChildrenTreeNodeList().size()!=count){
					treeNode.setNodeStatus(2);
				}
			}
			return treeNode.getNodeStatus();
		}
		return 0;
	}
	
	
	/**
	 * 刷新节点，重新生成机构树并保留已展开节点的展开状态
	 */
	public void refreshTreeNodes(List<Node> nodeList, Map<Node,TreeNode> mCache) {
			// A fresh tree is built into temporary structures so the caller's list and map stay
			// untouched until the swap at the end. The builder order fixes the row order:
			// PRODUCT_5IUP classes first, PRODUCT_91XY student classes before the units, staff
			// classes after them.
			List<Node> tempNodeList = new ArrayList<Node>();
			Map<Node, TreeNode> tempMCache = new HashMap<Node, TreeNode>();
			if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_5IUP) {
				buildClasses(tempNodeList, ApplicationVariable.INSTANCE.getCurrentUser().getUid(), 1, true, tempMCache);
			}
			
			if ((Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY) 
					&& (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT)) {
				buildJMClasses(tempNodeList, ApplicationVariable.INSTANCE.getCurrentUser().getUid(), 1, true, tempMCache);
			} 
			
			buildUnit(tempNodeList, ApplicationVariable.INSTANCE.getOapUid(), 1, true, tempMCache);

			if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY 
						&& (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STAFF)
				) {
				buildJMClasses(tempNodeList, ApplicationVariable.INSTANCE.getCurrentUser().getUid(), 1, true, tempMCache);
			}
			
			int size = tempNodeList.size();
			for(int i = 0;i<size;i++){
				Node tempNode = tempNodeList.get(i);
				TreeNode tempTreeNode = tempMCache.get(tempNode);
				
				// Nodes new since the last build are added to the old map, which is cleared and
				// refilled from the temporary map below anyway.
				if(mCache.get(tempTreeNode.getNode())==null){
					mCache.put(tempTreeNode.getNode(), tempTreeNode);
				}else if(mCache.get(tempTreeNode.getNode()).isExpanded()&&(tempTreeNode.getType()==TreeNode.OAPUNITNODETYPE||tempTreeNode.getType()==TreeNode.OAPDEPARTNODETYPE||tempTreeNode.getType()==TreeNode.OAPCLASSTYPE)&&tempTreeNode.getLevel()!=0){
					tempTreeNode.setExpand(mCache.get(tempTreeNode.getNode()).isExpanded());
					setExpandNodeByDB(tempTreeNode.getNode(), tempNodeList, tempNodeList.indexOf(tempTreeNode.getNode())+1, tempMCache);
					size = tempNodeList.size();
				}
			}
			// The caller's list and map are refilled in place, so references the caller holds stay
			// valid.
			nodeList.clear();
			nodeList.addAll(tempNodeList);
			mCache.clear();
			mCache.putAll(tempMCache);
	}
	
	public void buildJMClasses(List<Node> nodeList,
			long uid, int type,boolean isCalculate, Map<Node, TreeNode> mCache) {
		// Only current users of type 1 or 2 get JM classes; the root is labelled MY_CLASSMATE for
		// the STUDENT identity and MY_CLASS otherwise.
		if (ApplicationVariable.INSTANCE.getCurrentUser() != null) {
			switch (ApplicationVariable.INSTANCE.getCurrentUser().getType()) {
			case 2:
			case 1:
				boolean expandFlag = false;
				if (nodeList == null)
					nodeList = new ArrayList<Node>();
				List<OapJMClass> classList = ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss();
				if (classList != null && classList.size() != 0) {
					TreeNode classRootNode = new TreeNode();
					VirtualNode virtualNode = new VirtualNode();
					if (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT) {
						virtualNode.setVirtualId(VirtualNode.MY_CLASSMATE);
					} else {
						virtualNode.setVirtualId(VirtualNode.MY_CLASS);
					}
					classRootNode.setVirtualNode(virtualNode);
					nodeList.add(classRootNode.getNode());
					classRootNode.setLevel(0);
					TreeNode treenodeTemp = mCache.get(classRootNode
							.getNode());
					// With type 1 and no cached root the root starts expanded, unlike
					// buildClasses, which starts collapsed.
					if (type == 1) {
						if (treenodeTemp != null) {
							expandFlag = treenodeTemp.isExpanded();
						} else {
							expandFlag = true;
						}
					}
					
					classRootNode.setExpand(expandFlag);
					classRootNode.setIsLoadService(1);
					classRootNode.setAlreadyRead(true);
					mCache.put(classRootNode.getNode(), classRootNode);

					if (classList != null) {
						int count = 0;
						for (OapJMClass jmClass : classList) {
							OapClass cls = new OapClass(jmClass);
							TreeNode classnode = new TreeNode(cls);
							boolean classexpand = false;
							TreeNode treenodeclasstemp = mCache.get(classnode
									.getNode());
							if (treenodeclasstemp != null) {
								classexpand = treenodeclasstemp.isExpanded();
							}
							classnode.setExpand(classexpand);
							if (expandFlag) {
								nodeList.add(classnode.getNode());
							}
							classnode.setLevel(1);
							classnode.setExpand(classexpand);
							OapJMClass oapJMClass = null;
							if (ApplicationVariable.INSTANCE.getIdentity() == ApplicationVariable.IDENTITY.STUDENT) {
								oapJMClass = ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss(jmClass.getClassid());
							}
							// For the STUDENT identity, a class with a non-zero manager1 counts
							// one extra user for the manager row added in
							// buildJMStudentClassesNode. Example: usercount 40 becomes 41.
							if (oapJMClass != null && oapJMClass.getManager1() != 0) {
								classnode.setUserCount(cls.getUsercount() + 1);
							} else {
								classnode.setUserCount(cls.getUsercount());
							}
							// No group or user nodes are built here; alreadyRead false leaves the
							// class to be filled later by setExpandNodeByDB when it is opened.
							classnode.setAlreadyRead(false);
							classnode.setParent(classRootNode);
							classRootNode.addChildNode(classnode);

							classnode.setIsLoadService(1);
							mCache.put(classnode.getNode(), classnode);

							// The root total uses each class's stored user count plus one for a
							// manager, so no relation rows are loaded to compute it.
							if (isCalculate) {
								if (oapJMClass != null && oapJMClass.getManager1() != 0) {
									count = count + jmClass.getUsercount() + 1;
								} else {
									count = count + jmClass.getUsercount();
								}
							}
						}
						if (isCalculate) {
							classRootNode.setUserCount(count);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

}
