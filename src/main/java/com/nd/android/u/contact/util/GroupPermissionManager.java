/*
 * Stores and reads per-group notification settings plus one common default. The common value lives
 * in shared preferences and is cached in mCommGroupPermission, where -1 means not loaded yet.
 * Per-group values are saved through ConfigHelper under the key uid-groupKey and are also cached
 * on OapGroup objects. Lookups fall back from the group cache to the stored config, then to the
 * common value, whose own default is 2. Codes 0, 1 and 2 map to the mask, receive-and-notify and
 * receive-and-show-count labels.
 */
package com.nd.android.u.contact.util;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapGroup;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.GroupVariable;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.ConfigHelper;

public final class GroupPermissionManager
{
	private GroupPermissionManager()
	{
	}

	//通用群设置选项
	public static final String COMMONGROUPPERMISSION = "commongrouppermission";
	//未初始化的群设置类型
	public static final int INITGROUPPERMISSIONSETTYPE = -1;
	//通用群权限设置选项
	public static int mCommGroupPermission = INITGROUPPERMISSIONSETTYPE;
	
	public static void saveCommonGroupSetType(int iPermission) 
	{
		SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).saveIntKey(COMMONGROUPPERMISSION, iPermission);
		// The cache is updated after the write, so later getCommonGroupSetType calls return it
		// without reading preferences.
		mCommGroupPermission = iPermission;
	}

	//获取通用设置
	public static int getCommonGroupSetType()
	{
		int setgrouptype;
		// Because -1 also means not loaded, a saved value of -1 would make every call read
		// preferences again.
		if (mCommGroupPermission != INITGROUPPERMISSIONSETTYPE)
		{
			setgrouptype = mCommGroupPermission;
		}
		else
		{
		    // With nothing stored the default is 2, and that value is cached as well.
		    setgrouptype = SharedPreferenceHelper.getInstance(ApplicationVariable.INSTANCE.applicationContext).loadIntKey(COMMONGROUPPERMISSION, 2);
			mCommGroupPermission = setgrouptype;
		}
		return setgrouptype;
	}
	
	 //默认：会话组内，整组一直收消息，且声音＋闪灯(全部消息提示和声音+闪灯)
	public static void saveFixGroupSetType(OapGroup group)
	{
		int defaultType = 1;
		group.mgroupSetType = defaultType;
		// For uid 100 and group key 55 the config key is "100-55".
		ConfigHelper.saveGroupSetType(ApplicationVariable.INSTANCE.getOapUid() + "-" + group.getGroupKey(), defaultType);
	}
	
	 //保存默认值：会话组内，整组一直收消息，且声音＋闪灯(全部消息提示和声音+闪灯)
	public static void saveFixGroupDefaultSetType(String gid)
	{
		int defaultType = 1;
		ConfigHelper.saveGroupSetType(ApplicationVariable.INSTANCE.getOapUid() + "-" + gid, defaultType);
	}
	
	 //通过用户ID与类型来确定群是不是要一直收消息，开声音+闪灯
	public static void saveFixGroupSetType(OapGroup group, int iPermission)
	{
		group.mgroupSetType = iPermission;
		ConfigHelper.saveGroupSetType(ApplicationVariable.INSTANCE.getOapUid() + "-" + group.getGroupKey(), iPermission);
	}
	
	 //通过用户ID与类型来确定群是不是要一直收消息，开声音+闪灯
	public static void saveFixGroupSetType(String groupKey, int iPermission)
	{
		ConfigHelper.saveGroupSetType(ApplicationVariable.INSTANCE.getOapUid() + "-" + groupKey, iPermission);
	}
	
	//获取群设置，先取缓存的群对象，否则读配置并以通用设置为默认值
	public static int getFixGroupSetType(String groupKey)
	{
		// The group key is parsed as a number to find the cached group; a group whose
		// mgroupSetType is -1 counts as not loaded.
		OapGroup group = GroupVariable.getInstance().findAllGroupByGid(CommUtil.parseLong(groupKey));
		int setgrouptype;
		if (group != null && group.mgroupSetType != -1)
		{
			setgrouptype = group.mgroupSetType;
		}
		else
		{
			int defaultType = getCommonGroupSetType();
			setgrouptype = ConfigHelper.getGroupSetType(ApplicationVariable.INSTANCE.getOapUid() + "-" + groupKey, defaultType);
			if (group != null)
			{
				// The value read from config is written back onto the group, so the next call for
				// that group skips the config.
				group.mgroupSetType = setgrouptype;
			}
		}
		return setgrouptype;
	}
	
	public static int getFixPspGroupSetType(String groupKey)
	{
		// Unlike getFixGroupSetType, this skips the group cache and always reads the config, still
		// falling back to the common value.
		int defaultType = getCommonGroupSetType();
		return ConfigHelper.getGroupSetType(ApplicationVariable.INSTANCE.getOapUid() + "-" + groupKey, defaultType);
	}
	
	public static int getFixGroupSetType(long groupKey)
	{
		return getFixGroupSetType(String.valueOf(groupKey));
	}
	
/*******************************************逻辑使用********************************************/	
	//删除群设置
	public static void removeFixGroupSetType(String groupKey)
	{
		ConfigHelper.removeGroupSetKey(ApplicationVariable.INSTANCE.getOapUid() + "-" + groupKey);
	}
	
	//非屏蔽时收消息
	public static void switchReceiveFixGroupMsg(int miPermission, String groupKey, int groupType)
	{
		// Type 0 means masked, so only nonzero types ask the chat module to receive messages for
		// the group.
		if (miPermission != 0)
		{
			//收消息
			ContactCallOtherModel.ChatEntry.GroupLoginManagerMASK2ReceiveLogRecGroup(groupKey, groupType);
		}
	}
	
	//通过类型来确定群选项
	public static String getGroupSetFormType(int type) 
	{
		String formType;
		switch (type) 
		{
			case 0:
				formType = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.group_notify_mask);
				break;
			case 1:
				formType = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.group_notify_receive_and_notify);
				break;
			case 2:
				formType = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.group_notify_receive_and_shownum);
				break;
			default:
				// Unknown types give an empty string.
				formType = "";
		}
		return formType;
	}
}
