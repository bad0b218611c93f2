/*
 * Shows a three-level region tree as one flat list that the adapter reads directly. Top-level rows
 * come from AdministrativeRegionsHandle. Clicking a row toggles it, removes the rows of deeper
 * levels and, when it was collapsed, inserts its direct children right after it. On start, the
 * code from the intent (or from saved state) is expanded through its parents. OK returns the old
 * code, the new code and whether they differ; Cancel sets no result. initView must run before
 * initEvent, which must run before initData, because each one uses the views, adapter and rows
 * built by the one before.
 */
package com.nd.address.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nd.address.bean.Address;
import com.nd.rj.common.administrativeregions.lib.AdministrativeRegionsHandle;
import com.nd.rj.common.administrativeregions.lib.Fileds;
import com.nd.rj.common.administrativeregions.lib.Level;
import com.nd.rj.common.administrativeregions.lib.SQLiteHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联动选择执行目标文件操作
 */
public class AddressSelector extends Activity {

	/**
	 * The code passed in by the caller; OK compares the final code against this value.
	 */
	private String mInitCode = null;
	/**
	 * When false, OK is disabled while the current row has children or is deselected, so only a
	 * leaf can be confirmed.
	 */
	private boolean mInitClick = true;
	/**
	 * The code of the last clicked row; it is saved across re-creation.
	 */
	private String mCurCode = null;
	private ListView mListView;
	private TreeViewAdapter mAdapter;
	/**
	 * The flat list the adapter reads; children sit directly after their parent, so the order is
	 * depth-first.
	 */
	private List<Address> mAddresses = new ArrayList<Address>();
	private final String SAVE_CODE = "curCode";
	public static final String IS_OK_CLICK = "isClick";
	public static final String CODE = "code";
	private Button mBtnOK;
	private Button mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		mInitCode = getIntent().getStringExtra(CODE);
		mInitClick = getIntent().getBooleanExtra(IS_OK_CLICK, true);
		// On re-creation, the list is rebuilt around the last clicked code, but mInitCode still
		// comes from the intent, so hasChange compares against the caller's code.
		if (savedInstance != null) {
			mCurCode = savedInstance.getString(SAVE_CODE);
			initView();
			initEvent();
			initData(mCurCode);
		}else{
			mCurCode = mInitCode;
			initView();
			initEvent();
			initData(mInitCode);
		}
	}

	private void initEvent() {
		// A null parent code asks for the top-level regions.
		mAddresses.addAll(Fileds2Address(AdministrativeRegionsHandle.INSTANCE
				.getDirectChildrenByCode(null)));
		mAdapter = new TreeViewAdapter(mAddresses, this);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (position < 0 || position >= mAddresses.size())
							return;

						if (mAddresses.isEmpty())
							return;
						Address element = mAddresses.get(position);
						mCurCode = element.getCode();
						// The state before toggling decides the action: a collapsed row expands,
						// and an expanded row collapses.
						boolean lastSelected = element.isSelected();
						element.setSelected(!lastSelected);
						// 根据当前元素等级,修改该等级选择状态.其余等级状态不变,清空子目录子元素.点开,加载本身
						// 的子目录.
						switch (element.getLevel()) {
						// Clicking an expanded province flips it to unselected and removes its
						// level-2 and level-3 rows, which collapses it. Clicking a collapsed one
						// makes loadData mark it selected again and insert its children.
						case LEVEL_1:
							clearData(Level.LEVEL_2);
							clearData(Level.LEVEL_3);
							setSelectStatus(mCurCode, Level.LEVEL_1);
							if (!lastSelected) {
								loadData(mCurCode);
							}else{
								mAdapter.notifyDataSetChanged();
							}

							break;
						case LEVEL_2:
							clearData(Level.LEVEL_3);
							setSelectStatus(mCurCode, Level.LEVEL_2);
							if (!lastSelected) {
								loadData(mCurCode);
							}else{
								mAdapter.notifyDataSetChanged();
							}

							break;
						// Level-3 rows have no children to load, so the click only toggles the row
						// and clears the other level-3 rows.
						case LEVEL_3:
							setSelectStatus(mCurCode, Level.LEVEL_3);
							mAdapter.notifyDataSetChanged();
							break;
						default:
							break;
						}

					}
				});

		mBtnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				
				// mCurCode may be null, for example when no code was passed in and
				// nothing was clicked.
				data.putExtra("hasChange", mCurCode == null ? mInitCode != null : !mCurCode.equals(mInitCode));
				// newCode is the last clicked code, even if that row was then clicked again and
				// deselected.
				data.putExtra("oldCode", mInitCode);
				data.putExtra("newCode", mCurCode);
				setResult(RESULT_OK, data);
				AddressSelector.this.finish();
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives the default cancelled result.
				AddressSelector.this.finish();
			}
		});

	}

	private void initView() {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and view ids are looked up by name in the running package rather than through
		// a generated R class.
		setContentView(getResources().getIdentifier("activity_address_selector", "layout", getPackageName()));
		// The database is opened here because initEvent and initData query it right after this
		// runs.
		SQLiteHandle.INSTANCE.openDatabase(this);

		mListView = (ListView) findViewById(getResources().getIdentifier("lv_address_selector", "id", getPackageName()));
		mBtnOK = (Button) findViewById(getResources().getIdentifier("btn_OK", "id", getPackageName()));
		mBtnCancel = (Button) findViewById(getResources().getIdentifier("btn_cancel", "id", getPackageName()));
	}

	// -----------------数据源操作----------------------//
	/**
	 * 根据传入的parentCode加载 其直接子元素
	 * @param parentCode
	 * @return 返回 parentCode的 位置
	 */
	private int loadData(String parentCode) {
		// Finds the parent by a linear scan of the rows currently shown; if it is absent, nothing
		// is inserted and -1 is returned. Example: rows [A, B, C] with loadData(B) give [A, B, b1,
		// b2, C], and the list scrolls to index 1.
		int pos = -1;
		int size = mAddresses.size();
		for (int i = 0; i < size; i++) {
			if (mAddresses.get(i).getCode().equals(parentCode)) {
				pos = i;
				mAddresses.get(i).setSelected(true);
				break;
			}
		}
		if (pos != -1) {
			mAddresses.addAll(pos + 1, Fileds2Address(AdministrativeRegionsHandle.INSTANCE
					.getDirectChildrenByCode(parentCode)));
			
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(pos);
		}
		return pos;
	}

	private List<Address> Fileds2Address(List<Fileds> fileds) {

		List<Address>  tAddresses = new ArrayList<Address>();
		for (Fileds f : fileds) {
			Address a = new Address(f.getName(true),f.getCode(),f.getLevel());
			tAddresses.add(a);
		}
		return tAddresses;
	}
	
	/**
	 * 清除指定等级的元素
	 * @param type
	 */
	private void clearData(Level type) {
		// Iterates over a copy, so removing rows from mAddresses does not shift the indices being
		// read. Rows are removed by object, not by position.
		List<Address>  tAddresses = new ArrayList<Address>();
		tAddresses.addAll(mAddresses);
		int size = mAddresses.size();
		for (int i = 0; i < size; i++) {
			if (tAddresses.get(i).getLevel() == type) {
				mAddresses.remove(tAddresses.get(i));
			}
		}
	}

	/**
	 * 按照之前保留的选中Code 操作选中状态
	 * 
	 * @param code
	 * @param type
	 */
	private void setSelectStatus(String code, Level type) {
		// Deselects every other row of the given level. For the row with the given code, it
		// decides whether OK is enabled.
		int size = mAddresses.size();
		for (int i = 0; i < size; i++) {
			Address element = mAddresses.get(i);
			if (element.getLevel() == type) {
				if (!element.getCode().equals(code)) {
					element.setSelected(false);
				} else {// 只有入口地址参数无效 或者 点击是 选中子节点或非子节点才可以点击OK
					// The clicked row has already been toggled. Example: with mInitClick false,
					// collapsing a province leaves it unselected, so OK is disabled.
					if (!mInitClick && (mAdapter.isHasChildren(code) || !element.isSelected())) {
						mBtnOK.setEnabled(false);
					} else {
						mBtnOK.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * 根据传入的code,定位选中项
	 * 
	 * @param code
	 */
	private void initData(String code) {
		// A null or invalid code leaves only the top-level rows, and the OK state is left
		// unchanged.
		if (code != null && Fileds.isCodeValid(code)) {
			Map<Level, Fileds> maps = AdministrativeRegionsHandle.INSTANCE
					.getAllParentByCode(code);
			Fileds level1Parent = maps.get(Level.LEVEL_1);
			// No level-1 parent means the code is itself top-level, so only its own children are
			// loaded.
			if (level1Parent == null) {
				loadData(code);
				setBtnState(code);
			} else {
				Fileds level2Parent = maps.get(Level.LEVEL_2);
				// A level-2 parent means the code is level 3: both parents are expanded, then the
				// code's row is found among the level-3 rows.
				if (level2Parent != null) {
					loadData(level1Parent.getCode());
					loadData(level2Parent.getCode());
					int pos = 0;
					int size = mAddresses.size();
					for (int i = 0; i < size; i++) {
						Address element = mAddresses.get(i);
						if (element.getLevel() == Level.LEVEL_3) {
							if (element.getCode().equals(code)) {
								element.setSelected(true);
								mBtnOK.setEnabled(true);
								pos = i;
								break;
							}
						}
						
					}
					mAdapter.notifyDataSetChanged();
					// Leaves up to three rows visible above the selection; a match at index 10
					// scrolls to index 7. With no match, pos stays 0.
					if (pos >= 3) {
						mListView.setSelection(pos-3);
					} else {
						mListView.setSelection(pos);
					}
				} else {
					// The code is level 2: its province is expanded, then its own children.
					loadData(level1Parent.getCode());
					loadData(code);
					setBtnState(code);
				}
					
			}
		}
	}

	private void setBtnState(String code) {
		// With mInitClick false, OK is enabled only for a code with no children.
		if (!mInitClick && mAdapter.isHasChildren(code)) {
			mBtnOK.setEnabled(false);
		} else {
			mBtnOK.setEnabled(true);
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving mCurCode lets re-creation re-expand to the last clicked row instead of the
		// caller's code.
		outState.putString(SAVE_CODE, mCurCode);
		
	}

	
}
