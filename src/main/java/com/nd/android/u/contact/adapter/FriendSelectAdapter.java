/*
 * Merges local search results and network search results into one list. All local SearchContract
 * matches come first, followed by either the network result rows or, when there are none, at most
 * one tip row. getItemViewType decides each row's kind from its position, and getItem and getView
 * branch on that kind. The tip row is a SearchTipItem that receives this adapter as both its
 * search-text source and its network-search callback. onSearch then hands results to
 * setNetSearchList, which filters them against the local matches before the list is redrawn.
 * setSearchList has to run before rows are laid out, because getItemViewType reads the local list
 * directly.
 */
package com.nd.android.u.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.cloud.bean.OapUserSimple;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.view.SearchTipItem;
import com.nd.android.u.contact.helper.ContactPubFunction;
import com.nd.android.u.contact.view.FriendView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FriendSelectAdapter extends BaseAdapter implements SearchTipItem.OnNetSearch, SearchTipItem.OnGetSearchText {

    /**
     * Each value is a view type number returned by getItemViewType; the values run 0 to 2 because
     * getViewTypeCount reports the number of constants.
     */
    private enum RowType {
        SEARCH_CONTACT_ROW(0),
        NET_SEARCH_TIP_ROW(1),
        NET_SEARCH_ROW(2);

        int mValue;

        RowType(final int value) {
            this.mValue = value;
        }

        /**
         * Linear lookup that returns null for an unknown number; getItem and getView then match no
         * branch.
         */
        static RowType value2Type(final int value) {
            for (final RowType v : RowType.values()) {
                if (v.mValue == value) {
                    return v;
                }
            }
            return null;
        }
    }

    private Context mContext;
    private boolean mSelectModule;
    private Handler mHandler;
    private List<SearchContract> mSearchList;
    private List<OapUserSimple> mNetSearchList = null;
    private String mSearchText = "";
    /**
     * Shown by the tip row on its next bind. It is switched on when a network search leaves no
     * results and switched off by setNetSearchKey.
     */
    private boolean mShowNetSearchFailedTip;

    public FriendSelectAdapter(final Context context, final boolean selectModule, final Handler handler) {
        mContext = context;
        mSelectModule = selectModule;
        mHandler = handler;
        mNetSearchList = new ArrayList<OapUserSimple>();
    }

    @Override
    public final int getCount() {
        int nCount = 0;

        if (mSearchList != null) {
            nCount += mSearchList.size();
        }
        if (mNetSearchList != null) {
            if (mNetSearchList.isEmpty()) {
                // The tip row is counted only when network results are empty and there are more
                // than 49 local matches. For example, 50 local and 0 network give 51 rows with the
                // tip at position 50, 10 local and 0 network give 10 rows, and 10 local and 3
                // network give 13 rows.
                if (showSearchTipItem()) {
                    ++nCount;
                }
            } else {
                nCount += mNetSearchList.size();
            }
        }
        return nCount;
    }

    @Override
    public final Object getItem(final int position) {
        Object nRet = null;

        RowType type = position2Type(position);
        if(type == RowType.SEARCH_CONTACT_ROW){
            if(mSearchList != null && mSearchList.size() != 0) {
                nRet = mSearchList.get(position);
            }
        }else if(type == RowType.NET_SEARCH_ROW){
            int nPos = 0;
            if (mSearchList != null){
                nPos = mSearchList.size();
            }
            // Network rows are indexed after local rows, so with 10 local matches position 12 maps
            // to mNetSearchList index 2.
            nRet = mNetSearchList.get(position - nPos);
        }

        return nRet;
    }

    private RowType position2Type(final int position) {
        int iType = getItemViewType(position);
        return RowType.value2Type(iType);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = null;

        RowType type = position2Type(position);

        if(type == RowType.SEARCH_CONTACT_ROW){
            if (null == convertView){
                view = new FriendView(mContext,null, mSelectModule, mHandler);
            } else {
                view = convertView;
            }

            final FriendView friendview = (FriendView)view;
            // An exception while binding is printed, and the row keeps whatever it showed before.
            try {
                final SearchContract user = (SearchContract)getItem(position);
                friendview.initComponentValue(user.getFid(), user.getFgid(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(type == RowType.NET_SEARCH_TIP_ROW){
            SearchTipItem searchTipItem = null;
            if (null == convertView){
                view = searchTipItem = new SearchTipItem(mContext);
            } else {
                view = convertView;
                searchTipItem = (SearchTipItem) view;
            }
            // Casting mContext to Activity means the adapter has to be built with an Activity
            // context.
            searchTipItem.updateContent((Activity)mContext, this, mShowNetSearchFailedTip, this);
        }else if(type == RowType.NET_SEARCH_ROW){
            final OapUserSimple user = (OapUserSimple)getItem(position);
            FriendView friendview = null;
            if (null == convertView){
                view = friendview = new FriendView(mContext,null, mSelectModule, mHandler);
            } else {
                view = convertView;
                friendview = (FriendView)view;
            }
            
            try {
                // Network users are bound with 0 passed as the friend group id.
                friendview.initComponentValue(user.fid, 0, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /*
     * pos<size :本地搜索结果。
     * pos>=size: 网络搜索结果为空时为网络搜索提示项，否则为网络搜索结果。
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        
        int listSize = mSearchList.size();
        if(position < listSize){
            type = RowType.SEARCH_CONTACT_ROW.mValue;
        }else{
            if (mNetSearchList.isEmpty()) {
                type = RowType.NET_SEARCH_TIP_ROW.mValue;
            }else{
                type = RowType.NET_SEARCH_ROW.mValue;
            }
        }
        
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    public void setNetSearchFailedTipShowState(boolean bShow) {
        mShowNetSearchFailedTip = bShow;
    }

    /**
     * A null result becomes an empty list, and any user whose fid is among the local matches is
     * then removed. For example, local fids {5, 7} and network fids {7, 9} leave {9}.
     */
    private void setNetSearchList(List<OapUserSimple> gelist) {
        mNetSearchList = gelist;
        if (mNetSearchList == null) {
            mNetSearchList = new ArrayList<OapUserSimple>();
        }
        // 去除列表中已经是好友的人员
        Set<Long> set = new HashSet<Long>();
        for (SearchContract item : mSearchList) {
            set.add(item.getFid());
        }
        final Iterator<OapUserSimple> it = mNetSearchList.iterator();
        while (it.hasNext()) {
            OapUserSimple data = it.next();
            if (set.contains(data.fid)) {
                it.remove();

            }
        }
        if (mNetSearchList.size() != 0) {
            //保存到本地数据
            NdExecutors.getBackgroundThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    boolean bRet = ContactPubFunction.saveNetSearchFirends(
                            new ArrayList<OapUserSimple>(mNetSearchList)
                    );
                    if (bRet) {
                        Log.e("SearchFriendAdapter", "saveNetSearchFirends error");
                    }
                }
            });
        } else {
            // An empty list after filtering switches on the failed tip, which the tip row shows on
            // its next bind.
            mShowNetSearchFailedTip = true;
        }

    }

    private boolean showSearchTipItem() {
        int searchCount = 0;
        if (mSearchList != null) {
            searchCount += mSearchList.size();
        }
        // The tip is offered only above 49 local matches, so 50 matches qualify and 49 do not.
        return (searchCount > 49);
    }

    @Override
    public void onSearch(List<OapUserSimple> simpleList) {
        setNetSearchList(simpleList);
        notifyDataSetChanged();
    }

    @Override
    public String getSearchText() {
        return mSearchText;
    }

    /**
     * Starting a new key clears old network results and the failed tip, but this does not notify
     * the list; call refresh() to redraw.
     */
    public void setNetSearchKey(String filter) {
        this.mSearchText = filter;
        mShowNetSearchFailedTip = false;
        mNetSearchList.clear();
    }
    /**
     * 刷新.
     */    
    public final void refresh() {
        notifyDataSetChanged();
    }    
    
    /**
     * 返回搜索结果列表.
     * @return 搜索结果列表
     */
    public final List<SearchContract> getSearchList() {
        return mSearchList;
    }
    
    /**
     * 设置搜索结果列表.
     * @param searchList 搜索结果列表
     */    
    public final void setSearchList(final List<SearchContract> searchList) {
        // Copies into the adapter's own list, created on the first call, so later changes to the
        // caller's list are not seen here.
        if (mSearchList == null) {
            mSearchList = new ArrayList<SearchContract>();
        }
        this.mSearchList.clear();
        this.mSearchList.addAll(searchList);
    }

    /**
     * 是否选择模块.
     * @return true 选择模块；否则false
     */    
    public final boolean isSelectModule() {
        return mSelectModule;
    }

    /**
     * 设置是否选择模块.
     * @param selectModule 是否选择模块 true 选择模块;否则 false
     */    
    public final void setSelectModule(final boolean selectModule) {
        mSelectModule = selectModule;
    }

    /**
     * 返回handler.
     * @return handler
     */    
    public final Handler getHandler() {
        return mHandler;
    }

    /**
     * 设置handler.
     * @param handler handler
     */    
    public final void setHandler(final Handler handler) {
        this.mHandler = handler;
    }
}
