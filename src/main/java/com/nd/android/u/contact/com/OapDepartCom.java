/*
 * Fetches department data through the base class's support calls and turns the JSON replies into
 * OapDepart objects. getDeptsInfo and getDeptInfo map a "depts" array or a single object. getDepts
 * fills a caller-owned list with either a unit's top-level departments or one department's
 * children, and recurses through nested "depts" arrays via initDepartValue so that every level
 * lands flat in the same list with unit, uid and parent id set. getDeptDel and getDeptUpdate page
 * through incremental change results 200 at a time until the offset passes the server's "total".
 */
package com.nd.android.u.contact.com;

import com.common.http.HttpException;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.contact.com.base.OapDepartSupportCom;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OapDepartCom extends OapDepartSupportCom {
	private final static String TAG = "OapDepartCom";
	/**
	 * Returns null when the reply or its "depts" array is missing, or when the support call throws
	 * HttpException, which is printed and not rethrown; otherwise the list has one entry for each
	 * element read.
	 */
	public final List<OapDepart> getDeptsInfo(String deptids){
		
		List<OapDepart> departList = null; 
		try {
			JSONObject json = super.getSupportDeptsInfo(deptids);
			
			JSONObject jsontemp = null;
			if(json != null){
				JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "depts");
				
				if(jsonarray != null){
					departList = new ArrayList<OapDepart>();
					for(int index=0; index<jsonarray.length(); ++index){
						try {
							jsontemp = jsonarray.getJSONObject(index);
						} catch (JSONException e) {

							e.printStackTrace();
						}
						if(jsontemp != null){
							OapDepart depart = new OapDepart(jsontemp);
							departList.add(depart);
						}
					}
					
					
				}				
			}
			
			
		} catch (HttpException e) {

			e.printStackTrace();
		}							
		
		return departList;
	}

	/**
	 * Unlike getDeptsInfo, HTTP failures reach the caller here; the result is null only when the
	 * reply itself is null.
	 */
	public final OapDepart getDeptInfo( int deptid) throws HttpException{
		JSONObject json = super.getSupportDeptInfo(deptid);
		OapDepart depart = null;
		if(json != null){
			depart = new OapDepart(json);			
		}
		
		return depart;
	}
	
	//添加二三四级子部门 
	public final void getDepts(List<OapDepart> dl , int unitid, int deptid , int issub , long uid, int type) throws HttpException{
	
		JSONObject json = null;
		// Type 0 asks for the unit's top-level departments with deptid sent as -1 and gives them
		// parent 0; any other type asks for deptid's children with unitid sent as -1 and uses
		// deptid as their parent.
		if(type == 0){		
			json = super.getSupportDepts(unitid  , -1, issub);
		}else{
			json = super.getSupportDepts(-1  , deptid, issub);
		}	

		if(json != null){
			JSONObject jsontemp = null;
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(json, "depts");
			if(jsonarray != null){
				for(int index=0; index<jsonarray.length(); ++index){
					try {
						jsontemp = jsonarray.getJSONObject(index);
						// initDepartValue appends every descendant to dl before this line appends
						// the top node, so a chain A > B > C ends up in dl as C, B, A.
						OapDepart depart = initDepartValue(dl, jsontemp, unitid, uid);
						depart.setUnitid(unitid);
						depart.setUid(uid);
						if(type == 0){
							depart.setParentid(0);
						}else{
							depart.setParentid(deptid);
						}
						dl.add(depart);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}	
		}
	
	}	
	/**
	 * Returns null for null input; the node passed in is not added to dl here, so the caller must
	 * add it.
	 */
	private OapDepart initDepartValue(List<OapDepart> dl, JSONObject jsontemp,int unitid, long uid) throws JSONException {
		OapDepart depart =null;
		if(jsontemp != null){
			depart = new OapDepart(jsontemp);
			depart.setUnitid(unitid);
			JSONArray jsonarray = JSONObjecthelper.getJSONArray(jsontemp, "depts");
			if(jsonarray != null){				
				for(int i=0; i<jsonarray.length(); ++i){
					OapDepart child = initDepartValue(dl,jsonarray.getJSONObject(i), unitid, uid);
					child.setUnitid(unitid);
					child.setUid(uid);
					// The parent id comes from the freshly parsed parent, so each level points at
					// the level directly above it.
					child.setParentid(depart.getDeptid());
					depart.addSubDepart(child);
					dl.add(child);
				}
			}
		}
		
		return depart;
	}
	
	/**
	 * 网络请求增量删除的部门
	 * @param updatetime 更新时间
	 * @return arraylist类型部门id		
	 */	
	public final ArrayList<Integer> getDeptDel(long updatetime) throws HttpException{
		JSONObject json;
			
		JSONObject jsonTemp;
		JSONArray jaTemp;
		int index=0;
		// total starts at 1 so the first request always runs, and the server's "total" then
		// replaces it; with total 450 the requests use offsets 0, 200 and 400, and the loop stops
		// at 600.
		int page_size = 200;
		int total = 1;
		int deptid;
		ArrayList<Integer> deptids = null; 
		while(index < total){			
			try {	
				json = super.getSupportDeptDel(updatetime,-1,index,page_size);
				if(json != null){
					total = JSONObjecthelper.getInt(json, "total");
					jaTemp = JSONObjecthelper.getJSONArray(json, "depts");
					if(jaTemp != null){
						int jaTempLength = jaTemp.length();
						for(int i=0; i<jaTempLength; ++i){
							jsonTemp = JSONObjecthelper.getJSONObject(jaTemp, i);
							if(jsonTemp != null){
								deptid = JSONObjecthelper.getInt(jsonTemp, "dept_id");
								// Entries whose dept_id reads as 0 are skipped.
								if(deptid!=0){
									// The list is created only for the first id kept, so the
									// method returns null when nothing was collected.
									if(deptids==null){
										deptids = new ArrayList<Integer>();
									}								
									deptids.add(deptid);							
								}
							}		
						}
					}						
				}else{
					// A null reply ends paging after this pass.
					total = 0;
				}			
			} catch (HttpException e) {
				// Any HttpException ends paging; status 415 is rethrown, while for other statuses
				// the ids gathered so far are returned.
				total = 0;
				e.printStackTrace();
				if(e.getStatusCode() == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE){
					throw e;
				}
			}		
			index += page_size;
		}
		return deptids;
	}
	
	/**
	 * 网络请求增量修改的部门信息
	 * @param updatetime 更新时间
	 * @return list
	 */
	public final ArrayList<OapDepart> getDeptUpdate(long updatetime,long uid,int unitid) throws HttpException{
	
		JSONObject json;
		
		// Stays null when no department is parsed on any page.
		ArrayList<OapDepart> dlTemp = null;
		JSONObject jsonTemp;
		JSONArray jaTemp;
		int index=0;
		int page_size = 200;
		int total = 1;
	
		while(index < total){			
			try {	
				json = super.getSupportDeptUpdate(updatetime,-1,index,page_size);
				if(json != null){
					total = JSONObjecthelper.getInt(json, "total");
					jaTemp = JSONObjecthelper.getJSONArray(json, "depts");
					if(jaTemp != null){
						int jaTempLength = jaTemp.length();
						for(int i=0; i<jaTempLength; ++i){
							jsonTemp = JSONObjecthelper.getJSONObject(jaTemp, i);
							if(jsonTemp != null){
								OapDepart dept = new OapDepart(jsonTemp);
								dept.setUid(uid);
								dept.setUnitid(unitid);
								if(dlTemp==null){
									dlTemp = new ArrayList<OapDepart>();
								}								
								dlTemp.add(dept);
							}		
						}
					}							
				}else{
					total = 0;
				}			
			} catch (HttpException e) {
				// Same paging rules as getDeptDel, except that the exception is not printed.
				total = 0;
				if(e.getStatusCode() == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE){
					throw e;
				}
			}		
			index += page_size;
		}		
			
		return dlTemp;
	}
}
