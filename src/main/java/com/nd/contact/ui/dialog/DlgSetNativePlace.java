/*
 * Lets the user pick a native place from a province wheel and a dependent city wheel, then reports
 * a province and city string pair to a listener. Both constructors load the province names and a
 * parallel table of city arrays from application resources; the four-argument one also runs
 * searchIndex to preselect the names it is given. onCreate builds the two wheels from
 * miDefaultProChoise and miDefaultCity. Each province change swaps the city wheel's items through
 * PickerAdapter.resetItem. Confirm reads both wheels, blanks the province or the city for certain
 * entries, calls the listener and dismisses; Cancel only dismisses.
 */
package com.nd.contact.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.wheel.ArrayWheelAdapter;
import com.nd.android.u.wheel.OnWheelChangedListener;
import com.nd.android.u.wheel.WheelView;
import com.nd.weibo.R;

/** 设置籍贯对话框 */
public class DlgSetNativePlace extends Dialog {
	
	private WheelView m_wvProvince;
	private WheelView m_wvCity;
	private Button m_btnCancel;
	private Button m_btnConfirm;
	//省市数组
	private String[] m_allProvinces;
	/**
	 * Row i holds the cities of m_allProvinces[i], so this table must follow the order of the
	 * province resource array; if the orders differ, the wrong cities are shown and reported.
	 */
	private String[][] m_allCities;
	//默认值
	private int miDefaultProChoise = 4;
	/**
	 * City row selected when the dialog opens, counted within the default province's city array.
	 */
	private int miDefaultCity = 0;
	
	public interface OnDlgNativePlaceDismissListener {
		public abstract void GetNativePlace(String strProvince, String strCity);
	}
	private OnDlgNativePlaceDismissListener m_DismissListener;
	
	public void setOnAfterDismissListener(OnDlgNativePlaceDismissListener dismissListener) {
		m_DismissListener = dismissListener;
	}
	
	/**
	 * Used to build the adapters and to fetch the strings compared in GetNativePlace; the arrays
	 * themselves are loaded through the application-wide context.
	 */
	Context m_contex;
	public DlgSetNativePlace(final Context context, int Resid) {
		super(context, Resid);
		m_contex = context;
		
		// This three-argument constructor leaves the defaults at province row 4 and city row 0.
		m_allProvinces = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.province);
	    m_allCities = new String[][]{
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.anhui), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.aomen), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.beijing),
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.chongqing),
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.fujian), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.gansu), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.guangdong), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.guangxi), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.guizhou), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hainan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.haiwai), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hebei), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.henan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.heilongjiang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hubei), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hunan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.jilin), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.jiangsu), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.jiangxi), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.liaoning), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.neimenggu), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.ningxia), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.qita), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.qinghai), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shandong), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shanxi), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shanxi2), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shanghai), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.sichuang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.taiwang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.tianjin), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.xizang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hongkong), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.xinjiang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.yunnan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.zhejiang)
	    };
	}
	
	/**
	 * strProvince and strCity must be non-null, because searchIndex calls compareTo on each of
	 * them.
	 */
	public DlgSetNativePlace(final Context context, int Resid, String strProvince, String strCity) {
		super(context, Resid);
		m_contex = context;
		
		m_allProvinces = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.province);
	    m_allCities = new String[][]{
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.anhui), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.aomen), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.beijing),
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.chongqing),
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.fujian), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.gansu), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.guangdong), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.guangxi), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.guizhou), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hainan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.haiwai), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hebei), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.henan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.heilongjiang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hubei), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hunan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.jilin), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.jiangsu), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.jiangxi), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.liaoning), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.neimenggu), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.ningxia), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.qita), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.qinghai), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shandong), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shanxi), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shanxi2), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.shanghai), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.sichuang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.taiwang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.tianjin), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.xizang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.hongkong), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.xinjiang), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.yunnan), 
	    	ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.zhejiang)
	    };
	    
		// Runs after both arrays are loaded, because it indexes into m_allCities with the province
		// row it finds.
		searchIndex(strProvince, strCity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_set_native_place);
		
		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnConfirm = (Button) findViewById(R.id.button_confirm);
		
	    // 注册按钮点击监听器
		m_btnCancel.setOnClickListener(clickListener);
		m_btnConfirm.setOnClickListener(clickListener);
		
	    m_wvProvince = (WheelView) findViewById(R.id.wheel_province);
	    m_wvCity = (WheelView) findViewById(R.id.wheel_city);
	    
	    m_wvProvince.setCyclic(true);
	    m_wvProvince.setViewAdapter(new PickerAdapter(m_contex, m_allProvinces, 0));
	    m_wvProvince.setCurrentItem(miDefaultProChoise);
	    
	    // The city wheel starts with the default province's cities so that its rows line up with
	    // the preselected province.
	    m_wvCity.setViewAdapter(new PickerAdapter(m_contex, m_allCities[miDefaultProChoise], 0));
	    // Wrap-around scrolling is turned on only when there are more than four cities; shorter
	    // lists scroll without wrapping.
	    m_wvCity.setCyclic(m_allCities[miDefaultProChoise].length > 4);
	    m_wvCity.setCurrentItem(miDefaultCity);
	    
	    OnWheelChangedListener m_listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCities(newValue);
			}
	    };
	    
	    // The listener is added after the initial setCurrentItem, so the preselection does not
	    // trigger updateCities, which would reset the chosen city to row 0. Only the province
	    // wheel is observed; the city row is read at confirm time.
	    m_wvProvince.addChangingListener(m_listener);
	}
	
	/**
     * 点击按钮事件
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	int id = v.getId();
        	if (id == R.id.button_cancel) {
            	dismiss();
            } else if (id == R.id.button_confirm) {
            	GetNativePlace();
            }
        }
    };
    
    /**
     * 设置籍贯并关闭对话框
     */
    private void GetNativePlace() {
    	String strProvince, strCity;
    	// Both wheel positions index the arrays directly; the city row fits the province's array
    	// because updateCities resets the city wheel whenever the province changes.
    	int nIndexOfProvince = m_wvProvince.getCurrentItem();
    	
    	strProvince = m_allProvinces[nIndexOfProvince];
    	strCity = m_allCities[nIndexOfProvince][m_wvCity.getCurrentItem()];
    	
    	// When the province matches the haiwai or qita string, the city is reported empty, so only
    	// the province text is sent.
    	if (m_contex.getResources().getString(R.string.haiwai).compareTo(strProvince) == 0
    			|| m_contex.getResources().getString(R.string.qita).compareTo(strProvince) == 0) {
    		strCity = "";
    	} else if (m_contex.getResources().getString(R.string.beijing).compareTo(strProvince) == 0
    			|| m_contex.getResources().getString(R.string.tianjin).compareTo(strProvince) == 0
    			|| m_contex.getResources().getString(R.string.shanghai).compareTo(strProvince) == 0
    			|| m_contex.getResources().getString(R.string.chongqing).compareTo(strProvince) == 0
    			|| m_contex.getResources().getString(R.string.hongkong).compareTo(strProvince) == 0
    			|| m_contex.getResources().getString(R.string.aomen).compareTo(strProvince) == 0) {
    		strProvince = "";
    	}
    	
    	if (m_DismissListener != null) {// 实现自定义接口
    		// A null province or city is replaced by an empty string, so the listener never
    		// receives null.
    		m_DismissListener.GetNativePlace(strProvince == null ? "" : strProvince, strCity == null ? "" : strCity);
    	}
    	
    	dismiss();
    }
    
    /**
     *选择器改变时引起更新事件
     */
    private void updateCities(int iNewValue) {
    	// Moves to row 0 before swapping the items, so an old row index beyond the end of a
    	// shorter city list is never kept.
    	m_wvCity.setCyclic(m_allCities[iNewValue].length > 4);
    	m_wvCity.setCurrentItem(0);
    	((PickerAdapter)m_wvCity.getViewAdapter()).resetItem(m_allCities[iNewValue]);
    }
    
    /**
     * 根据省、市，确定默认选项
     */
    private void searchIndex(String strProvince, String strCity) {
    	int iIndex = 0;
    	int iLength = m_allProvinces.length;
    	
    	// Exact, case-sensitive match on the province name; when nothing matches, the earlier
    	// default stays and the city search runs against that province's list.
    	for (iIndex = 0; iIndex < iLength; iIndex++) {
    		if (strProvince.compareTo(m_allProvinces[iIndex]) == 0) {
    			miDefaultProChoise = iIndex;
    			break;
    		}
    	}
    	
    	String[] mCitiesOfProvince = m_allCities[miDefaultProChoise];
    	iLength = mCitiesOfProvince.length;
    	
    	// Same exact match for the city, searched only within the chosen province; if nothing
    	// matches, city row 0 stays.
    	for (iIndex = 0; iIndex < iLength; iIndex++) {
    		if (strCity.compareTo(mCitiesOfProvince[iIndex]) == 0) {
    			miDefaultCity = iIndex;
    			break;
    		}
    	}
    	
    }
    
    /**
     * 自定义的滚动选择器适配器
     * 重写了其configureTextView函数以达到自己的需要
     */
	private class PickerAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        /**
         * Text size passed to setTextSize for every item.
         */
        private static final int TEXT_SIZE = 24;
        /**
         * Color applied to all items in the constructor and applied again in configureTextView for
         * the highlighted row.
         */
        private static final int CUR_COLOR = 0xff111111;
        
    	/**
    	 * @param context
    	 * @param items 字符串数组
    	 * @param current 当前选项的索引
    	 */
        public PickerAdapter(Context context, String[] items, int current) {
            super(context, items);
            // Row index to highlight; both call sites in this dialog pass 0.
            this.currentValue = current;
            this.setTextSize(TEXT_SIZE);
            this.setTextColor(CUR_COLOR);
        }
        
        /**
         * 重置滚动选择器中的项目
         * @param items 字符串数组
         */
        public void resetItem(String[] items) {
        	// Replaces the backing array, then raises the invalidated event so that the wheel
        	// redraws with the new province's cities.
        	super.resetArray(items);
        	notifyDataInvalidatedEvent();
        }
        
        @Override
        protected void configureTextView(TextView view) {
			super.configureTextView(view);
        	// currentItem is the index last passed to getItem, so only the row whose index equals
        	// currentValue gets the highlight color here.
        	if (currentItem == currentValue) {
        		view.setTextColor(CUR_COLOR);
        	}
        	// The sans-serif face is set on every item, whether or not it is highlighted.
        	view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index before delegating, so that configureTextView can compare it with
            // currentValue.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
