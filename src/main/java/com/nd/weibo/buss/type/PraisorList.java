/*
 * List of Praisor entries with a total count, assumed ordered by descending praise_time.
 * getAddPosOfItem works out where a new entry belongs in that order, and isItemExist checks for a
 * user by uid.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class PraisorList extends ArrayList<Praisor> implements BaseType
{
	private static final long serialVersionUID = -3717488647266152725L;
	public int mTotal; //总赞数
	public static final int ADDPOS_LESS = -1;
	public static final int ADDPOS_GREATER = -5;
	public static final int ADDPOS_CONTAINS = -9;
	
	
	public int getAddPosOfItem(Praisor item)
	{
		
		int addPos = 0;
		
		int curCount = size();
		
		// Returns 0 on an empty list, ADDPOS_LESS when newer than the head, the index of the first
		// older entry when it falls within the list, else ADDPOS_GREATER. E.g. times [50,40,30]:
		// 60 gives -1, 35 gives 2, 20 gives -5.
		if(curCount!=0)
		{
			long timestamp_add = item.praise_time;
			// 比第一个更大则，放到list的前面
			if (timestamp_add > get(0).praise_time)  
			{
				addPos = ADDPOS_LESS;
			}else if (timestamp_add >= get(this.size()-1).praise_time)
			{
					for (int i=0;i<curCount;i++)  
			        {  
						Praisor curPraiseUser = get(i);
						
						if (timestamp_add > curPraiseUser.praise_time)
						{
							addPos = i;
							break;
						}
				    }
					
					// Index 0 can't come from the loop because anything newer than the head was
					// handled above, so 0 here means no older entry was found, e.g. a time equal
					// to the last one.
					if(addPos==0)
						addPos=ADDPOS_GREATER;
			} else
			{
				addPos=ADDPOS_GREATER;
			}
		}
		
		return addPos;
	}
	
	public boolean isItemExist(Long uid)
	{
		boolean exist = false;
		
		// Stops at the first entry whose user has the given uid; every entry needs a non-null
		// user, and an empty list gives false.
		for (Praisor praisor: this)
		{
			if(praisor.user.uid==uid)
			{
				exist = true;
				break;
			}
		}
		
		return exist;	
	}
}
