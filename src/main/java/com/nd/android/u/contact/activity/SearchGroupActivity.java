/*
 * Lets the user search groups either by group id or by keyword. Tapping a mode's header row or
 * icon expands that mode's input and collapses the other. It also focuses the input, raises the
 * soft keyboard and records the mode in type. The search button reads the field for the current
 * mode, rejects empty text with a toast, and opens SearchGroupResultActivity with the text and the
 * type as extras.
 */
package com.nd.android.u.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.contact.R;
import com.nd.android.u.utils.ToastUtils;

/**
 * 搜索群组
 */
public class SearchGroupActivity extends HeaderActivity {
    protected static final String TAG = "SearchGroupActivity";
	private EditText groupIdEdit = null;// 群组编号

	private Button searchbtn = null;// 搜索按钮

	private EditText keyEdit = null;// 关键字

	private RelativeLayout relative1 = null;// 第一个搜索方式的布局

	private RelativeLayout relative2 = null;// 第二个搜索方式的布局

	private LinearLayout linear1 = null;// 第一种搜索方式

	private LinearLayout linear2 = null;// 第二种搜索方式

	private ImageView img1 = null;// 选择按钮1

	private ImageView img2 = null;// 选择按钮2

	private InputMethodManager imm;// 输入法服务

	/*
	 * 0：按群组编号查询
	 * 
	 * 1：按关键字查询
	 */
	private int type = 0;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		// Views are only built when the base creation succeeds, yet true is returned either way.
		if (super._onCreate(savedInstanceState)) {
			setContentView(R.layout.search_group);
			initComponent();
			initEvent();
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The title and the hidden right button are applied again on every start, not only on
		// creation.
		initComponentValue();
	}

	@Override
	public void initComponent() {
		super.initComponent();
		groupIdEdit = (EditText) findViewById(R.id.search_group_edit_workid);
		keyEdit = (EditText) findViewById(R.id.search_group_edit_studentid);
		relative1 = (RelativeLayout) findViewById(R.id.search_group_relative_userid);
		relative2 = (RelativeLayout) findViewById(R.id.search_group_relative_nickname);
		linear1 = (LinearLayout) findViewById(R.id.search_group_layout_userid);
		linear2 = (LinearLayout) findViewById(R.id.search_group_layout_nickname);
		img1 = (ImageView) findViewById(R.id.search_group_img1);
		img2 = (ImageView) findViewById(R.id.search_group_img2);
		searchbtn = (Button) findViewById(R.id.search_group_btn);
		relative1.setOnClickListener(imgOnClick);
		relative2.setOnClickListener(imgOnClick);
		img1.setOnClickListener(imgOnClick);
		img2.setOnClickListener(imgOnClick);
		searchbtn.setOnClickListener(friendSearchOnClicked);
		// Kept so the click handlers can raise the keyboard for the field they just focused.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		setActivityTitle(R.string.search_group);
		rightBtn.setVisibility(View.GONE);
	}

	/**
	 * 搜索节点点击
	 */
	private View.OnClickListener imgOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.search_group_img2 || id == R.id.search_group_relative_nickname) {
				// Tapping the mode that is already open does nothing, so focus and keyboard are
				// not requested again.
				if (type != 1) {
					linear2.setVisibility(View.VISIBLE);
					linear1.setVisibility(View.GONE);
					img2.setBackgroundResource(R.drawable.expand);
					img1.setBackgroundResource(R.drawable.expander_ic_folder);
					keyEdit.requestFocus();
					imm.showSoftInput(keyEdit, 0);
					type = 1;
				}
			} else if (id == R.id.search_group_img1 || id == R.id.search_group_relative_userid) {
				if (type != 0) {
					linear1.setVisibility(View.VISIBLE);
					linear2.setVisibility(View.GONE);
					groupIdEdit.requestFocus();
					img1.setBackgroundResource(R.drawable.expand);
					img2.setBackgroundResource(R.drawable.expander_ic_folder);
					imm.showSoftInput(groupIdEdit, 0);
					type = 0;
				}
			}
		}
	};

	/**
	 * 搜索按钮点击
	 */
	View.OnClickListener friendSearchOnClicked = new View.OnClickListener() {
		// Kept as listener fields; each click overwrites only the one for the current mode.
		String groupid;

		String key;

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			switch (type) {
			case 0:
				groupid = groupIdEdit.getText().toString();
				// Only an exactly empty field is rejected; a group id of spaces goes through
				// untrimmed, while a keyword is trimmed by the result screen.
				if (groupid == null || groupid.equals("")) {
					ToastUtils.display(SearchGroupActivity.this,
							R.string.please_enter_group_name);
					return;
				}
				bundle.putString("groupid", groupid);
				break;
			case 1:
				key = keyEdit.getText().toString();
				if (key == null || key.equals("")) {
					ToastUtils.display(SearchGroupActivity.this,
							R.string.please_enter_key);
					return;
				}
				bundle.putString("key", key);
				break;
			}
			Intent intent = new Intent();
			intent.setClass(SearchGroupActivity.this,
					SearchGroupResultActivity.class);
			// The result screen reads type to choose between the "groupid" and "key" extras, so
			// type must match the key put above.
			bundle.putInt("type", type);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
}
