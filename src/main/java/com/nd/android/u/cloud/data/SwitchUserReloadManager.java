/*
 * Tracks, for each tab, whether it must reload its data, using a single enum instance that holds a
 * map from tab id to flag. Every tab starts flagged true, setAllReloadFlag sets them all back to
 * true, and setReloadFlag changes one tab. needReload returns the flag without clearing it, so
 * clearing it after a reload is left to the caller.
 */
package com.nd.android.u.cloud.data;

import java.util.HashMap;
import java.util.Map;

public enum SwitchUserReloadManager
{
    INSTANCE;
    
    // tab 标识
    public enum TabIdentifier
    {
        TAB_CHAT,
        TAB_ME,
        TAB_SNS,
        TAB_WATER_FALL,
        TAB_MORE
    }
    
    private static final boolean DEFAULT_RELOAD_VALUE = true;
    
    private Map<TabIdentifier, Boolean> mTabReloadData = null;
    
    /**
     * 私有构造函数。
     */
    private SwitchUserReloadManager()
    {
        mTabReloadData = new HashMap<TabIdentifier, Boolean>();
        setAllReloadFlag();
    }

    /**
     * 设置所有tab重载标识。
     */
    public void setAllReloadFlag()
    {
        final TabIdentifier[] allTabs = TabIdentifier.values();
        for (TabIdentifier tab : allTabs)
        {
            mTabReloadData.put(tab, DEFAULT_RELOAD_VALUE);
        }
    }
    
    /**
     * 设置指定tab重载标识。
     * 
     * @param tabId
     * @param needReload
     */
    public void setReloadFlag(TabIdentifier tabId, boolean needReload)
    {
        mTabReloadData.put(tabId, needReload);
    }
    
    /**
     * 判断指定tab是否需要重载。
     * 
     * @param tabId
     * @return
     */
    public boolean needReload(TabIdentifier tabId)
    {
        // A tab id missing from the map, including null, is stored as true and reported as needing
        // a reload.
        Boolean needReload = mTabReloadData.get(tabId);
        if (null == needReload)
        {
            mTabReloadData.put(tabId, DEFAULT_RELOAD_VALUE);
            needReload = DEFAULT_RELOAD_VALUE;
        }
        
        return needReload;
    }
}
