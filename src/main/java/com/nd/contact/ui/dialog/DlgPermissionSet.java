/*
 * Shows a title-less dialog whose list offers three permission choices and returns the chosen one
 * to a listener the caller supplies. The constructor stores the starting row index, and onCreate
 * builds the three titles and binds the adapter. Each row tap moves m_iPermission and redraws, so
 * only that row is black. The Set button reports 2 minus the selected row and dismisses; Cancel
 * dismisses without calling the listener.
 */
package com.nd.contact.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.weibo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DlgPermissionSet extends Dialog {
	private Button m_btnCancel;
	private Button m_btnSet;
	/**
	 * Index of the highlighted row (0, 1 or 2), seeded from the constructor and changed by each
	 * row tap; getView compares positions against it.
	 */
	private int m_iPermission;
	
	private MyAdapter m_Adapter;
	private ListView m_lvPermission;
	/**
	 * Each map holds one row title under the key "ItemTitle", which getView reads back; the order
	 * rows are added here fixes the indexes used for highlighting and for the reported value.
	 */
	ArrayList<HashMap<String, Object>> m_listItem; // 存放文字信息
	/**上下文,用于获取资源**/
	private Context m_context;
	private OnDlgPmsDismissListener mDismissListener;
	/**
	 * Optional; if it is never set, the Set button only dismisses.
	 */
	public void setOnAfterDismissListener(OnDlgPmsDismissListener dismissListener) {
		mDismissListener = dismissListener;
	}
	public interface OnDlgPmsDismissListener {
		/**
		 * Receives the value computed at Set time, which is 2 minus the row index, so the first
		 * row yields 2 and the last yields 0.
		 */
		public abstract void getPermission(int iPermission);
	}
	public DlgPermissionSet(final Context context, int iPermission, int Resid) {
		super(context, Resid);
		m_iPermission = iPermission;
		m_context = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.permission_set);
		
		m_btnCancel = (Button) findViewById(R.id.button_cancel);
		m_btnSet = (Button) findViewById(R.id.button_set);
		m_lvPermission = (ListView) findViewById(R.id.list_view_permission);
		
		//初始化资源
		initListItems();
		m_Adapter = new MyAdapter(m_context);
		m_lvPermission.setAdapter(m_Adapter);
		m_lvPermission.setOnItemClickListener(itemClickListener);
		
		m_btnCancel.setOnClickListener(clickListener);
		m_btnSet.setOnClickListener(clickListener);
	}
	
	/**
	 * 初始化ListView资源
	 */
	private void initListItems() {
		m_listItem = new ArrayList<HashMap<String, Object>>();
		// 添加列表项
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemTitle", m_context.getResources().getString(R.string.permission_to_all_xy));
		m_listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemTitle", m_context.getResources().getString(R.string.permission_to_friends));
		m_listItem.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemTitle", m_context.getResources().getString(R.string.permission_hide));
		m_listItem.add(map);
	}
	
	/**
	 * 自定义的MyAdapter,继承自BaseAdapter
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		// 计算多少项数据需要显示
		public int getCount() {
			return m_listItem.size();
		}
		// 获取数据索引
		public Object getItem(int position) {
			return null;
		}
		// 获取资源id
		public long getItemId(int position) {
			return 0;
		}
		// 该适配器显示的view
		public View getView(int position, View convertView, ViewGroup parent) {			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.permission_list_item, null);
			}
			TextView tvPermission = (TextView) convertView.findViewById(R.id.permission_list_item);
			tvPermission.setText(m_listItem.get(position).get("ItemTitle").toString());
			
			if (position == m_iPermission) {
				tvPermission.setTextColor(Color.BLACK);
			} else {
				tvPermission.setTextColor(Color.GRAY);
			}
			
			return convertView;
		}
	}
	
	/**
	 * 指定数据项改变事件
	 */
	private AdapterView.OnItemClickListener itemClickListener  = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the highlight moves here and nothing is reported until Set;
			// notifyDataSetChanged makes getView recolor every visible row.
			m_iPermission = position;
			m_Adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 做点击事件监听的回调函数
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.button_cancel) {
                dismiss();
            }else if (id == R.id.button_set) {
				if (mDismissListener != null)
				{// 实现自定义接口
					// Reverses the row order: row 0 reports 2, row 1 reports 1, row 2 reports 0.
					mDismissListener.getPermission(2 - m_iPermission);
				}
				dismiss();
            }
        }
    };
}
