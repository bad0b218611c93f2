/*
 * Combines a text field with a clear button and a drop-down button. The clear button is visible
 * only while the field holds text. Tapping it clears this field, or, when an InputWidgetInteract
 * is set, asks that interface to clear all widgets. Tapping the drop-down opens a popup of saved
 * users, anchored on the view given to setPopupAnchorView; a chosen user fills the account and
 * password through the same interface.
 */
package com.nd.rj.common.login.jobnumber;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.LoginPro;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;

/**
 * 
 * @desc 带下拉框的输入控件
 * 
 */
public class InputWidget extends RelativeLayout implements View.OnClickListener {
	/**
	 * 文本输入框
	 */
	private EditText mEtInput;
	/**
	 * 下拉框
	 */
	private View mDropDown;
	/**
	 * 下拉框锚点View，为父控件
	 */
	private View mPopupAnchorView;
	/**
	 * 交互接口，Activity实现改接口，用来实现清空及填充功能
	 */
	private InputWidgetInteract mWidgetInteract;

	/**
	 * Constructor method description
	 * 
	 * @param context
	 * @param attrs
	 */
	public InputWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Initialize the UI
	 * 
	 * @param context
	 *            上下文
	 */
	private void initView(Context context) {
		// Inflates into this layout, so viewRoot is the widget itself.
		View viewRoot = LayoutInflater.from(context).inflate(
				R.layout.view_input, this, true);
		mDropDown = viewRoot.findViewById(R.id.ll_drop_down);
		mDropDown.setOnClickListener(this);
		final View cleanInput = viewRoot.findViewById(R.id.ll_clean_input);
		cleanInput.setOnClickListener(this);
		mEtInput = (EditText) viewRoot.findViewById(R.id.input);
		mEtInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including setText and cleanInput, so the clear button
				// follows the current content.
				cleanInput.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE
						: View.VISIBLE);
			}
		});
	}

	/**
	 * 设置带有下拉框永久存在的View
	 * 
	 * @param popupAnchorView
	 *            父控件
	 * 
	 */
	public void setPopupAnchorView(View popupAnchorView) {
		mPopupAnchorView = popupAnchorView;
	}

	/**
	 * 设置交互接口
	 * 
	 * @param interact
	 *            交互接口
	 */
	public void setInputWidgetInteract(InputWidgetInteract interact) {
		mWidgetInteract = interact;
	}

	/**
	 * 设置文本输入框的提示
	 * 
	 * @param resId
	 *            资源id
	 */
	public void setHint(int resId) {
		mEtInput.setHint(resId);
	}

	/**
	 * 设置文本输入框的内容
	 * 
	 * @param text
	 *            文本内容
	 */
	public void setText(String text) {
		mEtInput.setText(text);
	}

	/**
	 * 获取文本输入框的内容
	 * 
	 * @return 文本内容
	 */
	public String getText() {
		return mEtInput.getText().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_drop_down) {
			onClickDropDown();
		} else if (id == R.id.ll_clean_input) {
			// Without an interact, the clear button only empties this field; with one, the
			// interface decides what to clear and gets false for isHideEdit.
			if (mWidgetInteract == null) {
				onClickCleanInput();
			} else {
				mWidgetInteract.onCleanAllWidget(false);
			}
		}

	}

	/**
	 * 当点击点击下拉框时回掉
	 */
	private void onClickDropDown() {
		// Both the anchor and the interact must be set, otherwise the tap does nothing.
		if (mPopupAnchorView != null && mWidgetInteract != null) {
			NdUserLoginPopup popup = new NdUserLoginPopup(mPopupAnchorView,
					new NdUserLoginPopup.IUserOper() {
						@Override
						public void onSelectUser(Object obj) {
							// A null selection asks the interact to clear all widgets with
							// isHideEdit true.
							if (obj == null) {
								mWidgetInteract.onCleanAllWidget(true);
							} else {
								String name = "";
								String pass = "";
								// UserInfo and JobNumberUserInfo expose the same data through
								// different getters; any other type leaves name and pass empty, so
								// nothing is filled.
								if (obj instanceof UserInfo) {
									UserInfo user = (UserInfo) obj;
									name = user.getUserName();
									pass = user.getUserPass();
								} else if (obj instanceof JobNumberUserInfo) {
									JobNumberUserInfo user = (JobNumberUserInfo) obj;
									name = user.getUser_name();
									pass = user.getUser_pass();
								}
								// Fields are filled only when a name was found. The stored
								// password itself is never written to the password field: it gets
								// an empty string when none is stored, and the value from
								// getDefaultShowPassword otherwise.
								if (!TextUtils.isEmpty(name)) {
									mWidgetInteract.setAccountWidget(name);
									pass = TextUtils.isEmpty(pass) ? ""
											: HeartPasswordTransformationMethod
													.getDefaultShowPassword();
									mWidgetInteract.setPasswordWidget(pass);
								}
							}
						}
					});
			popup.show(0, LoginPro.getAllUserList(getContext()));
		}
	}

	/**
	 * 点击后清除输入内容
	 */
	private void onClickCleanInput() {
		cleanInput();
	}
	
	public void cleanInput() {
		mEtInput.setText("");
	}

	/**
	 * 设置文本输入框的id
	 * 
	 * @param editTextId
	 *            控件id
	 */
	public void setEditTextId(int editTextId) {
		mEtInput.setId(editTextId);
		
	}

	/**
	 * 设置输入类型，密码类型使用自定义的密码显示方式
	 * 
	 * @param inputType
	 *            输入类型
	 */
	public void setInputType(int inputType) {
		// Only an exact TYPE_TEXT_VARIATION_PASSWORD gets the text class added and the custom
		// transformation. Passing 0x80 yields 0x81, while a caller passing 0x81 takes the else
		// branch without the custom transformation.
		if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
			mEtInput.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
			mEtInput.setTransformationMethod(new HeartPasswordTransformationMethod());
		} else {
			mEtInput.setInputType(inputType);
		}
	}

	/**
	 * 设置下拉框的可见状态
	 * 
	 * @param state
	 *            可见状态
	 */
	public void setDropDownViewState(int state) {
		mDropDown.setVisibility(state);
	}

	/**
	 * 
	 * @desc 界面交互接口
	 * 
	 */
	public interface InputWidgetInteract {
		/**
		 * 清除所有的信息
		 * 
		 * @param isHideEdit
		 *            隐藏清除框
		 */
		void onCleanAllWidget(boolean isHideEdit);

		/**
		 * 设置用户名框的内容
		 * 
		 * @param str
		 *            用户名
		 */
		public void setAccountWidget(String str);

		/**
		 * 
		 * @desc 设置密码框的内容
		 * @param str
		 *            密码
		 * @return void
		 */
		public void setPasswordWidget(String str);
	}
}
