/*
 * Shows a title and a tip message either with a single OK button or with Cancel and OK buttons,
 * depending on which constructor built it. onCreate inflates one layout that holds both button
 * groups, wires every button to the one shared click listener, and makes only the group for the
 * chosen mode visible. The listener passes -1 for Cancel or 0 for either OK button to an optional
 * OnDlgTipDismissListener, then dismisses the dialog. In single-button mode the Back key also
 * reports 0.
 */
package com.nd.android.u.cloud.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.allcommon.R;

public class DlgTip extends Dialog
{
    private RelativeLayout mlayoutOnlyTip;
    private LinearLayout   mlayoutSwitch;
    private TextView          m_tvTitle;
    private TextView          m_tvTextTip; 
    private Button            m_btnCancel;
    private Button            m_btnOK;
    private Button            mbtnOK;
    private String m_strDlgTitle;
    private String m_strTip;
    private String m_strCancel;
    private String m_strOK;
    /**
     * Set to true only by the single-button constructor; it picks the visible button group in
     * onCreate and enables the Back-key report in onKeyDown.
     */
    private boolean mbOnlyTip = false;
    private OnDlgTipDismissListener m_DismissListener;
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel reports -1, and both OK buttons (two-button layout and single-button layout)
            // report 0; with no listener set, a click only dismisses.
            if(R.id.button_cancel ==id)
            {
                if(m_DismissListener != null)
                {
                    m_DismissListener.getTipResult(-1);
                }
                dismiss();
            }
            else if (R.id.button_ok == id || R.id.btn_ok == id)
            {
                if(m_DismissListener != null)
                {
                    m_DismissListener.getTipResult(0);
                }
                dismiss();
            }  
        }
    };
    
    /**
     * Single-button mode; Resid is passed to Dialog as the theme, and the cancel text is left
     * empty because that button's group is hidden.
     */
    public DlgTip(Context context,String strDlgTitle,String strTip,String strOK, int Resid)
    {
        super(context,Resid);
        m_strDlgTitle = strDlgTitle;
        m_strTip = strTip;
        m_strOK = strOK;
        m_strCancel = "";
        mbOnlyTip = true;
    }
    
    /**
     * Two-button mode; mbOnlyTip keeps its default false.
     */
    public DlgTip(Context context,String strDlgTitle,String strTip,String strCancel,String strOK, int Resid)
    {
        super(context,Resid);
        m_strDlgTitle = strDlgTitle;
        m_strTip = strTip;
        m_strOK = strOK;
        m_strCancel = strCancel;        
    }
    
    /**
     * Optional; the result callback fires before the dialog dismisses itself.
     */
    public void setOnAfterDismissListener(OnDlgTipDismissListener dismissListener)
    {
        m_DismissListener = dismissListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_tip);

        mlayoutSwitch = (LinearLayout)findViewById(R.id.layout_switch);
        m_btnCancel = (Button)findViewById(R.id.button_cancel);
        m_btnOK = (Button)findViewById(R.id.button_ok);
        m_btnCancel.setOnClickListener(clickListener);
        m_btnOK.setOnClickListener(clickListener);
        m_tvTitle = (TextView)findViewById(R.id.dlg_title);
        m_tvTitle.setText(m_strDlgTitle);
        
        m_btnOK.setText(m_strOK);
        m_btnCancel.setText(m_strCancel);
        
        m_tvTextTip = (TextView)findViewById(R.id.dlg_tv_tip);
        m_tvTextTip.setText(m_strTip);
        
        mlayoutOnlyTip = (RelativeLayout)findViewById(R.id.layout_only_tip);
        // The single-button group's OK button is wired even in two-button mode; only visibility
        // separates the two groups.
        mbtnOK = (Button)findViewById(R.id.btn_ok);
        mbtnOK.setOnClickListener(clickListener);
        if(mbOnlyTip)
        {
            mlayoutSwitch.setVisibility(View.GONE);
            mlayoutOnlyTip.setVisibility(View.VISIBLE);
        }
        else
        {
            mlayoutSwitch.setVisibility(View.VISIBLE);
            mlayoutOnlyTip.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        switch(keyCode) 
        {  
            case KeyEvent.KEYCODE_BACK:  
               // In single-button mode with a listener, Back reports 0 and dismisses; in every
               // case the key still goes on to the base Dialog handling.
               if(mbOnlyTip && m_DismissListener != null)
                {
                    m_DismissListener.getTipResult(0);
                    DlgTip.this.dismiss();
                }
        }  
        return super.onKeyDown(keyCode, event);  
    }  
    
    /**
     * Receives -1 for Cancel and 0 for OK or, in single-button mode, Back.
     */
    public interface OnDlgTipDismissListener
    {
        void getTipResult(int m_nTipResult);
    }
}
