/*
 * A labelled text input row with an optional clear button and an optional function button. When
 * built from XML, the constructor only calls super, and onFinishInflate binds the children once
 * they exist. When built in code, the second constructor inflates the layout itself and binds at
 * once. A TextWatcher keeps the clear button's visibility in step with the text, and the other
 * methods set the label, hint, value, backgrounds, input type and bottom margin on the bound
 * views.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.DisplayUtil;

public class Item_Input extends LinearLayout {

	private TextView tvName;
	private EditText etValue;
	private ImageButton mClearImageButton;

	/**
	 * Defaults to true, so rows built from XML always get a working clear button.
	 */
	private boolean mIsShowClear = true;

	public Item_Input(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The null check keeps initView from running a second time once the children are bound.
		if (etValue == null) {
			initView(getContext());
		}
	}

	public Item_Input(final Context context, boolean showClear) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.item_input, this);

		mIsShowClear = showClear;

		initView(context);
	}

	protected void initView(Context context) {
		tvName = (TextView) findViewById(R.id.tvName);
		etValue = (EditText) findViewById(R.id.etValue);
		mClearImageButton = (ImageButton) findViewById(R.id.image_btn_clear);
		// When clearing is disabled, the button is made invisible and stays that way, because the
		// watcher below also checks this flag.
		if (mIsShowClear) {
			mClearImageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					etValue.setText("");
				}
			});
		} else {
			mClearImageButton.setVisibility(INVISIBLE);
		}

		etValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides the button, and non-empty text shows it only when clearing is
				// enabled. The watcher fires only on changes, so before any typing the state comes
				// from the layout or the branch above.
				if (s == null || s.toString().equals("")) {
					mClearImageButton.setVisibility(INVISIBLE);
				} else {
					if (mIsShowClear) {
						mClearImageButton.setVisibility(VISIBLE);
					} else {
						mClearImageButton.setVisibility(INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void setText(int resid) {
		tvName.setText(resid);
	}

	public void setText(String text) {
		tvName.setText(text);
	}

	public void setHint(int resid){
		// A resource id of 0 is skipped, so the hint from the layout stays.
		if (resid != 0)
			etValue.setHint(resid);
	}
	
	public void setValue(String text){
		etValue.setText(text);
	}
	
	public void hideName(){
		tvName.setVisibility(View.GONE);		
	}
	
	public void diableEditText(){		
		etValue.setEnabled(false);
	}

	public void setBackgrounds(int parentBackground, int etBackground) {
		// The parent background is applied to this layout's first child.
		getChildAt(0).setBackgroundResource(parentBackground);
		setEtBackground(etBackground);
	}

	public void setEtBackground(int etBackground) {
		etValue.setBackgroundResource(etBackground);
	}

	private Button btFunction;

	public Button showButton(int resid, OnClickListener clickListener) {
		// The button is looked up on first use, and each call sets its text, visibility and
		// listener again.
		btFunction = (Button) findViewById(R.id.btFunction);
		btFunction.setText(resid);
		btFunction.setVisibility(View.VISIBLE);
		btFunction.setOnClickListener(clickListener);
		return btFunction;
	}

	public void setInputType(int type) {
		etValue.setInputType(type);
	}

	public void setPasswordType() {
		// The text class combined with the password variation masks the typed characters.
		etValue.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public String getValue() {
		return etValue.getText().toString();
	}
	
	public void setTextChangeListener(TextWatcher textWatcher)
	{
		etValue.addTextChangedListener(textWatcher);
	}
	
	public void setMarginBottom(float dp)
	{
		// This reads the current layout params, so the view must already have them, for example
		// after being added to a parent. The new params keep the width and height, and dp is
		// converted to pixels for the bottom margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.getLayoutParams());
		lp.bottomMargin = DisplayUtil.dip2px(getContext(), dp);
		this.setLayoutParams(lp);
	}

}
