/*
 * Dialog that holds a SendGiftWheelView from its layout and passes a gift list to it through
 * setData.
 */
package com.nd.android.backpacksystem.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.struct.MyGiftInfo;
import com.nd.android.backpacksystem.view.SendGiftWheelView;

import java.util.ArrayList;

/**
 * 
 * 类说明: 赠送礼物转盘对话框
 * 
 */
public class DlgSendGiftWheel extends Dialog implements View.OnClickListener
{
    public DlgSendGiftWheel(Activity activity, int theme)
    {
        super(activity, theme);
        setContentView(R.layout.dlg_send_gift_wheel);
        mSendGiftWheelView = (SendGiftWheelView) findViewById(R.id.llSendGiftWheelView);
    }

    /**
     * The list is handed straight to the wheel view, which the constructor already found.
     */
    public void setData(ArrayList<MyGiftInfo> giftInfoList)
    {
        mSendGiftWheelView.setData(giftInfoList);
    }

    /**
     * Nothing in this class registers this listener, and the body is empty.
     */
    @Override
    public void onClick(View v)
    {
    }

    private SendGiftWheelView mSendGiftWheelView;

}
