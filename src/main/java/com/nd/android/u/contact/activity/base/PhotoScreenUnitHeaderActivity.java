/*
 * Provides a header with a back button, search icon, title and edit field for unit/department
 * photo screens. Tapping the search icon or the title opens SearchDepartActivity with the current
 * unitid and deptid as extras, then closes this screen. Subclasses set unitid and deptid and can
 * change the title through setActivityTitle.
 */
package com.nd.android.u.contact.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.SearchDepartActivity;

public class PhotoScreenUnitHeaderActivity extends BaseActivity implements View.OnClickListener
{
	protected Button leftBtn;
	protected ImageView searchBtn;
	protected TextView titleText;
	protected LinearLayout rightLayout;
	protected EditText searchEdit;

	/**
	 * Sent as the "unitid" and "departid" extras when search opens.
	 */
	protected int unitid;
	protected int deptid;
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState)
    {
        if(super._onCreate(savedInstanceState))
        {
            return true;
        }

        return false;
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void initComponent()
    {
        super.initComponent();

        // The subclass layout must contain these header ids, because initEvent sets listeners on
        // each view.
        leftBtn = (Button) findViewById(R.id.header_btn_left);
        searchBtn = (ImageView) findViewById(R.id.header_bt_search);
        titleText = (TextView) findViewById(R.id.header_text_title);
        rightLayout = (LinearLayout) findViewById(R.id.header_layout_right);
        searchEdit = (EditText) findViewById(R.id.header_edit_title);
    }

    protected final void setActivityTitle(String title)
    {
        titleText.setText(title);
    }

    @Override
    protected void initEvent()
    {
        leftBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        titleText.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v)
    {
        if(v.getId() == R.id.header_btn_left)
        {
            leftBtnHandle();
        }
        else if(v.getId() == R.id.header_bt_search || v.getId() == R.id.header_text_title)
        {
            Intent intent = new Intent(this,SearchDepartActivity.class);
            intent.putExtra("unitid", unitid);
            intent.putExtra("departid", deptid);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so leaving the search screen does
            // not return here.
            finish();
        }

    }

    protected final void leftBtnHandle()
    {
        finish();
    }
}
