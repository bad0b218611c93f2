/*
 * Actions on a task: accept, finish or view one described by an ErpInfo, or allocate one from a
 * relate id, content and uid string.
 */
package com.common.commonInterface;

import android.content.Context;

public interface ITaskInterface
{
	public  void onAcceptTask(Context _context, com.common.Entity.ErpInfo _info);
	public  void onFinishTask(Context _context, com.common.Entity.ErpInfo _info);
	public  void onViewTaskDetail(Context _context, com.common.Entity.ErpInfo _info);
	public  void onAllocateTask(Context _context,long lRelateID, String strRelateContent,String strRelateUid);
	
}
