/*
 * Fragment that shows the app launcher grid. onCreateView inflates the layout, builds the grid and
 * its adapter, then wires clicks. init fills the adapter from the shared app list in
 * ContactGlobalVariable, loading it from the database first when the adapter holds no apps. A tap
 * logs the app to Flurry, then opens either a category list or the app itself. The Context given
 * to the constructor is used for the adapter, intents, preferences and dialogs.
 */
package com.nd.android.u.cloud.activity.sliding.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.cloud.activity.MainAppListActivity;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.cloud.ui.adapter.AppAdapter;
import com.nd.android.u.cloud.view.widge.DropDownPopWindow;
import com.nd.android.u.contact.adapter.SearchFriendAdapter;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.oap.xy.R;

import java.util.HashMap;
import java.util.Vector;

/**
 * App页
 * 
 */
@SuppressLint("ValidFragment")
public class SettingFragment_App extends Fragment implements SearchFriendAdapter.ListStatusListener{
	/**
	 * Stored from the constructor rather than taken from the host activity. It must be set before
	 * onCreateView runs.
	 */
	private Context mContext;
	private ImageView mRefreshImage;
	private View view;
	private GridView gridView;
	private AppAdapter adapter;
	/**
	 * Checked by init to skip a second load. The shown code never changes it.
	 */
	public boolean isInited = false;
	protected DropDownPopWindow mDropDownPopWindow;

	/**
	 * 构造设置
	 * @param pContext
	 */
    public SettingFragment_App(Context pContext){
    	mContext = pContext;
	}
	/**
	 * 重新刷新列表数据
	 */
	@Override
	public void onResume() {
		// Redraws only when apps are already loaded, so an empty grid is not refreshed.
		if (adapter!=null) {
			Vector<OapApp> vtList = adapter.getAppList();
			if (vtList!=null && !vtList.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}

	/**
     * 绑定视图
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mainapp, container,
				false);
        // initComponent must come first, because initEvent attaches its listener to the gridView
        // created there.
        initComponent();
        initEvent();
		return view;
	}
	
	public void init()
	{
		// 禁止回头重复创建
		if (!isInited)
		{
			// 更新本地App信息
			if (SharedPreferenceHelper.getInstance( mContext ).loadBooleanKey( "isgetappinfo", false ))
			{
				synAppInfo( false );
        	}
			refreshAdapter();
		}
	}
	/**
	 * 更新app
	 * 
	 */
	public void handler_CMD_GETAPPINFO()
	{
		// 手动强制更新App信息
		synAppInfo( false );
	}
	// activity 销毁时的处理
	public void onActivityDestroy()
	{
	}
    /** 初始化组件*/
    private void initComponent() {
    	// The refresh image is the anchor for the drop-down popup window made below.
    	mRefreshImage = (ImageView) view.findViewById(R.id.mainapp_header_btn_refresh);
    	gridView = (GridView) view.findViewById(R.id.appsplug_grid);
    	adapter = new AppAdapter( mContext );
		gridView.setAdapter( adapter );
    	
    	mDropDownPopWindow = new DropDownPopWindow( mContext, mRefreshImage );
    }
    
    public void onRefresh(){
        // 刷新App信息
        synAppInfo( true );
    }

    // 刷新展示的App Adpater
    private void refreshAdapter() {
    	// Creating the adapter here needs gridView, so onCreateView must have run first.
    	if (adapter == null) {
    		adapter = new AppAdapter( mContext );
    		gridView.setAdapter( adapter );
    	}    
    	// The database load runs only when the adapter has no apps. The adapter is then always
    	// given the shared global list.
    	if (adapter.getAppList() == null || adapter.getAppList().size() == 0 )
    	{
    		SynOapApp.getAppInfoByDB( 9 );
    	}
    	adapter.setAppList( ContactGlobalVariable.getInstance().getAppList() );
		adapter.notifyDataSetChanged();
    }

    @Override
    public boolean canToLoadHeader()
    {
        // Answers the ListStatusListener query with false, so no header is loaded.
        return false;
    }

    @Override
    public void selectedUserFid( long fid, String mName )
    {
    }

    /**
     * 重置方法
     */
    public void clearAdapter() {
    	if (adapter != null) {
    		// An empty Vector, not null, so getAppList callers still get a list and onResume skips
    		// the redraw.
    		adapter.setAppList(new Vector<OapApp>());
    		adapter.notifyDataSetChanged();
    	}
    }

    /**
     * 初始化事件
     */
    protected void initEvent() {
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                // 记录应用点击信息(app id,app code,app name)
				HashMap<String,String> params = new HashMap<String,String>();
				OapApp appInfo = (OapApp) adapter.getItem( position );
				if (appInfo != null)
				{
					params.put("appid", "" + appInfo.appid);
					params.put("appcode", appInfo.code);
					params.put("appname", appInfo.name);
					FlurryAgent.logEvent("应用-应用名称",params);	
					// Category entries open MainAppListActivity with the menu type code and type
					// name as extras. Other entries go to SynOapApp.jumpActivity.
					if (appInfo.displayType){
						Intent nextIntent = new Intent(mContext, MainAppListActivity.class);
			    	   	nextIntent.putExtra( "typecode", appInfo.menutype );
			    	   	nextIntent.putExtra( "typename", appInfo.typename );
			    	   	mContext.startActivity(nextIntent);
					} else {
						SynOapApp.jumpActivity( appInfo.appid, appInfo.code, null, mContext, true );
	            	}
				}
			}
		});
	}
    
    /**同步App信息/挂载参数;是否下拉刷新*/
    private void synAppInfo(boolean pIsRefresh){
    }
    protected ProgressDialog m_dialog;
	protected boolean showBegin;

    private void onBegin(String title, String str)
	{
		// Shows an indeterminate dialog that the user can cancel with back. It is kept in
		// m_dialog.
		m_dialog = ProgressDialog.show(mContext, title, str, true);
		m_dialog.setCancelable(true);
	}   
}
