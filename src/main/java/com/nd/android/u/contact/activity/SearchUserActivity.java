/*
 * Entry screen for adding a friend by name: it takes a username from an edit box and opens
 * SearchUserResultActivity with that name. Tapping the user-id row or its icon focuses the edit
 * box, changes the icon and raises the soft keyboard. The search button trims the text and shows a
 * toast instead of navigating when the text is blank. The layout and listeners are set up in
 * _onCreate, while onStart re-applies the title and hides the right header button each time the
 * screen becomes visible.
 */
package com.nd.android.u.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.contact.R;
import com.nd.android.u.utils.ToastUtils;

public class SearchUserActivity extends HeaderActivity {

    protected static final String TAG = "SearchUserActivity";
    private InputMethodManager imm; // 把键盘弹出来
    private EditText usernameedit = null;
    private Button searchbtn = null;
    private RelativeLayout relative1 = null;
    private ImageView img1 = null;

    /**
     * 点击userid关联输入框
     */
    private View.OnClickListener imgOnClick = new View.OnClickListener() {
        // Focus must move to the edit box before showSoftInput, so that the keyboard is attached
        // to it.
        public void onClick(View v) {
            usernameedit.requestFocus();
            img1.setBackgroundResource(R.drawable.expand);
            imm.showSoftInput(usernameedit, 0); // 把键盘弹出来
        }
    };

    /**
     * 按搜索
     */
    View.OnClickListener friendSearchOnClicked = new View.OnClickListener() {
        String username;

        public void onClick(View v) {
            username = usernameedit.getText().toString();
            // Whitespace-only input counts as empty, so "   " shows the please-enter-name toast
            // and the method returns without navigating.
            if (username != null && !username.trim().equals("")) {
                username = username.trim();
            } else {
                ToastUtils.display(SearchUserActivity.this, R.string.please_enter_name);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(SearchUserActivity.this, SearchUserResultActivity.class);
            Bundle bundle = new Bundle();
            // The key "username" must match the one SearchUserResultActivity reads in
            // initComponentValue.
            bundle.putString("username", username);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 创建函数，初始化界面
     */
    @Override
    protected final boolean _onCreate(Bundle savedInstanceState) {
        // Views are built only when the base class accepts creation, yet the method always reports
        // true.
        if (super._onCreate(savedInstanceState)) {
            setContentView(R.layout.search_user);
            initComponent();
            initEvent();
        }

        return true;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the title and the hidden right button are
        // set again after the screen returns to the front.
        initComponentValue();
    }

    /**
     * 初始化各个控件
     */
    @Override
    public final void initComponent() {
        super.initComponent();
        usernameedit = (EditText) findViewById(R.id.searchuser_edit_name);
        relative1 = (RelativeLayout) findViewById(R.id.searchuser_relative_userid);
        img1 = (ImageView) findViewById(R.id.searchuser_img1);
        searchbtn = (Button) findViewById(R.id.searchuser_btn);
        relative1.setOnClickListener(imgOnClick);
        img1.setOnClickListener(imgOnClick);
        searchbtn.setOnClickListener(friendSearchOnClicked);
        // imm is set here, so imgOnClick needs initComponent to have run before it is clicked.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    /**
     * 初始化各个控件的初始值
     */
    @Override
    protected final void initComponentValue() {
        super.initComponentValue();
        setActivityTitle(R.string.addfriend);
        rightBtn.setVisibility(View.GONE);
    }
}
