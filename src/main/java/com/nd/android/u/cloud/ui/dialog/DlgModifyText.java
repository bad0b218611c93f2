/*
 * Dialog with one text field that checks its input by a type chosen at construction, then hands
 * the trimmed value to a listener and closes. onCreate builds the view and sets the input type,
 * default text and hint for that type, and one shared click listener handles cancel, save and
 * reset. Phone and email values must match a pattern, and discussion names must be 2 to 18
 * characters long.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.ToastUtils;

import java.util.regex.Pattern;

public class DlgModifyText extends Dialog{
	public static final int TEXT_TYPE_PHONE = 0;
	public static final int TEXT_TYPE_EMAIL = 1;
	public static final int TEXT_TYPE_DISCUSSION = 2;
	
	private static final int DISCUSSION_NAME_MAX_LENGTH = 18;
	private static final int DISCUSSION_NAME_MIN_LENGTH = 2;
	
	/**
	 * Any type other than email or discussion, including the default -1, is checked with the phone
	 * pattern on save.
	 */
	private int m_iTextType = -1;
	
	public interface OnDlgModifyTextDismissListener
	{
		void GetTextValue(String strDisplayName);
	}
	
	private Button m_btnCancel;
	private Button m_btnSave;
	private Button m_btnReset;
	private EditText m_etTextValue;
	private TextView m_tvTitle;
	
	private Context m_context;
	private String m_strDlgTitle;
	private String m_strHint;
	private String m_strDefaultValue;
	
	private OnDlgModifyTextDismissListener m_DismissListener;
	
	/**
	 * Resid is passed to Dialog as its theme.
	 */
	public DlgModifyText(Context context, int iTextType, String strDlgTitle,  String strHint, String strDefaultVaule, int Resid) {
		super(context, Resid);
		m_context = context;
		m_iTextType = iTextType;
		m_strDlgTitle = strDlgTitle;
		m_strHint = strHint;
		m_strDefaultValue = strDefaultVaule;
	}
	
	public void setOnAfterDismissListener(OnDlgModifyTextDismissListener DismissListener){
		m_DismissListener = DismissListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_modify_text);
		m_btnCancel = (Button)findViewById(R.id.button_cancel);
		m_btnSave = (Button)findViewById(R.id.button_ok);	
		m_btnReset = (Button)findViewById(R.id.button_reset);
		m_btnCancel.setOnClickListener(clickListener);
		m_btnSave.setOnClickListener(clickListener);
		m_btnReset.setOnClickListener(clickListener);
		m_tvTitle = (TextView)findViewById(R.id.dlg_title);
		m_tvTitle.setText(m_strDlgTitle);
		m_etTextValue = (EditText)findViewById(R.id.text_value);
		m_etTextValue.setHint(m_context.getString(R.string.personal_input, m_strHint));
		if (m_iTextType == TEXT_TYPE_PHONE) {
			m_etTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// A default value is shown with the cursor placed after its last character.
		if (!TextUtils.isEmpty(m_strDefaultValue)) {
			m_etTextValue.setText(m_strDefaultValue);
			m_etTextValue.setSelection(m_strDefaultValue.length());
		}
		// For discussion names the length hint replaces the generic hint, and the LengthFilter
		// stops typing past 18 characters.
		if (TEXT_TYPE_DISCUSSION == m_iTextType) {
			String hint = m_context.getString(R.string.discussion_name_limit_hint, DISCUSSION_NAME_MAX_LENGTH);
			m_etTextValue.setHint(hint);
			InputFilter[] filters = new InputFilter[1];    
			filters[0] = new InputFilter.LengthFilter(DISCUSSION_NAME_MAX_LENGTH); 
			m_etTextValue.setFilters(filters);
		}
	}
	
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.button_cancel)
			{
				DlgModifyText.this.dismiss();
			}
			else if (id == R.id.button_ok){
				String strTextValue = m_etTextValue.getText().toString().trim();
				// The value is trimmed first, so input made only of spaces counts as empty and
				// gets the save prompt.
				if (TextUtils.isEmpty(strTextValue)) {
					Toast.makeText(m_context, m_context.getString(R.string.personal_save, m_strHint), Toast.LENGTH_LONG).show();
					return;
				} else if (m_iTextType != TEXT_TYPE_DISCUSSION){
					String strTip = m_context.getString(R.string.personal_input, m_strHint);
					String strRegEx;
					if (m_iTextType == TEXT_TYPE_EMAIL) {
						strRegEx = "^[0-9a-z._-]+@(([0-9a-z]+)[.])+[a-z]{2,3}$";//邮箱正则表达式
					} else {
						// matches() checks the whole value, so the phone number must be exactly 11
						// digits starting with 1: "12345678901" passes, while 10 or 12 digits
						// fail.
						strRegEx = "1\\d{10}";
					}
					Pattern pt = Pattern.compile(strRegEx);
					if (!pt.matcher(strTextValue).matches()) {
						Toast.makeText(m_context, strTip, Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					//判断群聊的名字的长度
					if (strTextValue.length() > DISCUSSION_NAME_MAX_LENGTH) {
						// The checks apply after trimming: "a " becomes "a", whose length of 1 is
						// below the minimum of 2.
						ToastUtils.display(m_context, R.string.discussion_name_limit_max);
						return;
					} else if (strTextValue.length() < DISCUSSION_NAME_MIN_LENGTH) {
						ToastUtils.display(m_context, R.string.discussion_name_limit_min);
						return;
					}
				}
				// Without a listener, a valid save leaves the dialog open and the value goes
				// nowhere.
				if (m_DismissListener != null)
				{
					getValueAndDismiss();
				}
			}
			else if (id == R.id.button_reset){
				m_etTextValue.setText("");
			}
		}
	};
	private void getValueAndDismiss()
	{
		m_DismissListener.GetTextValue(m_etTextValue.getText().toString().trim());
		this.dismiss();
	}
}
