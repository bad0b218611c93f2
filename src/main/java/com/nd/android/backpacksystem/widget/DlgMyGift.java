/*
 * Shows one backpack item in a dialog with buttons to use or give it. After construction, setData
 * looks up the item's property in the BackpackSystemData singleton, derives its ItemType, and
 * fills the icon, name, count, brief and button states. Flowers and raffle tickets are used by
 * opening another screen and closing the dialog. Other types are used, and every item is given,
 * through an ItemProcess chosen from the type. Click handling reads the item stored by setData, so
 * setData must be called before the dialog is shown.
 */
package com.nd.android.backpacksystem.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.EmptyProcess;
import com.nd.android.backpacksystem.data.FlowersProcess;
import com.nd.android.backpacksystem.data.GiftsProcess;
import com.nd.android.backpacksystem.data.ItemProcess;
import com.nd.android.backpacksystem.data.ItemType;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.data.RaffleTicketsProcess;
import com.nd.android.backpacksystem.listener.DialogCallBack;
import com.nd.android.backpacksystem.serverinterface.impl.AbstractUseItem;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * 类说明: 道具的使用对话框
 * 
 */
public class DlgMyGift extends Dialog
{
    /**
     * The content view is set first because initView finds the buttons inside it. Listeners are
     * attached here, but the item views stay unfilled until setData.
     */
    public DlgMyGift(Activity activity, int theme, DialogCallBack dialogCallBack)
    {
        super(activity, theme);
        setContentView(R.layout.dlg_my_gift);
        mActivity = activity;
        mDialogCallBack = dialogCallBack;
        initView();
        initEvent();
    }

    /**
     * The ItemType comes from the property found by the item's type id, not from the item itself.
     * Until this runs, mMyGiftInfo and mItemProperty are null and a click would fail.
     */
    public void setData(MyItems info)
    {
        mMyGiftInfo = info;
        mItemProperty = BackpackSystemData.INSTANCE.getItemProperty(mMyGiftInfo.getItemTypeId());
        mItemType = ItemType.valueToType(mItemProperty.getItemTypeId());
        initData();
    }

    private void initView()
    {
        mBtnUseGift = (Button) findViewById(R.id.btnUseGift);
        mBtnSendGift = (Button) findViewById(R.id.btnSendGift);
    }

    private void initData()
    {
        String strTemp = null;

        ImageView ivGiftImage = (ImageView) findViewById(R.id.ivGiftImage);
        // The default icon is set first so it shows when there is no URL, and until the loader
        // replaces it.
        ivGiftImage.setImageResource(R.drawable.icon_gift_normal);
        if (!TextUtils.isEmpty(mItemProperty.getIconUrl()))
        {
        	ImageLoader.getInstance().displayImage(mItemProperty.getIconUrl(), ivGiftImage);
        }

        TextView tvGiftName = (TextView) findViewById(R.id.tvGiftName);
        strTemp = mItemProperty.getName();
        if(!TextUtils.isEmpty(strTemp))
        {
            tvGiftName.setText(strTemp);
        }
        else
        {
        	// Clearing the name keeps a name from an earlier setData call from staying on screen.
        	tvGiftName.setText("");
        }

        TextView tvGiftTotal = (TextView) findViewById(R.id.tvGiftTotal);
        // An amount of zero hides the count. INVISIBLE keeps the count's space in the layout.
        if (mMyGiftInfo.getAmount() != 0)
        {
            tvGiftTotal.setVisibility(View.VISIBLE);
            tvGiftTotal.setText(String.valueOf(mMyGiftInfo.getAmount()));
        }
        else
        {
            tvGiftTotal.setVisibility(View.INVISIBLE);
        }

        TextView tvGiftContent = (TextView) findViewById(R.id.tvGiftContent);
        strTemp = mItemProperty.getBrief();
        if(!TextUtils.isEmpty(strTemp))
        {
            tvGiftContent.setVisibility(View.VISIBLE);
            tvGiftContent.setText(strTemp);
        }
        else
        {
            tvGiftContent.setVisibility(View.INVISIBLE);
        }

        // Flowers and raffle tickets get the "use" label, and every other type gets "open".
        if (isDoUse())
        {
            mBtnUseGift.setText(R.string.use);
        }
        else
        {
            mBtnUseGift.setText(R.string.open);
        }

        // Raffle tickets lose the give button, as GONE, once hasGraduate returns true.
        if (mItemType == ItemType.RAFFLE_TICKETS)
        {
            if (BackpackSystemData.INSTANCE.hasGraduate())
            {
                mBtnSendGift.setVisibility(View.GONE);
            }
            else
            {
                mBtnSendGift.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            mBtnSendGift.setVisibility(View.VISIBLE);
        }
        // This check runs last, so it overrides the branches above. For example, a raffle ticket
        // flagged CAN_NOT_GIVE ends INVISIBLE even when hasGraduate is false.
        BaseItemProperty itemType = BackpackSystemData.INSTANCE.getItemProperty(mMyGiftInfo.getItemTypeId());
        if (itemType != null&&itemType.getExclusiveFlag()==BaseItemProperty.EXCLUSIVE_FLAG.CAN_NOT_GIVE) {
            mBtnSendGift.setVisibility(View.INVISIBLE);
        }
    }

    private void initEvent()
    {
        mBtnUseGift.setOnClickListener(onClick);
        mBtnSendGift.setOnClickListener(onClick);
    }

    private boolean isDoUse()
    {
        return isFlowersType() || isRaffleTickets();
    }

    private boolean isFlowersType()
    {
        return ItemType.FLOWERS == mItemType;
    }

    private boolean isRaffleTickets()
    {
        return ItemType.RAFFLE_TICKETS == mItemType;
    }

    /**
     * For flowers and raffle tickets, this passes the item to another screen and closes the
     * dialog. For other types, it sends the item id and amount to that type's process and leaves
     * the dialog open; the process reports back through mDialogCallBack. For example, a GIFTS item
     * with amount 3 reaches GiftsProcess.doUse with mAmount 3.
     */
    public void doUseGift()
    {
        if (isDoUse())
        {
            if (isFlowersType())
            {
                BackpackCallOtherModel.toFlowerTaskActivity(mActivity, mMyGiftInfo);
            }
            if (isRaffleTickets())
            {
                BackpackCallOtherModel.toLotMainActivity(mActivity, mMyGiftInfo);
            }
            cancel();
        }
        else
        {

            AbstractUseItem.AbstractRequestParams itemInfo = new AbstractUseItem.AbstractRequestParams();
            itemInfo.mItemId = mMyGiftInfo.getItemId();
            itemInfo.mAmount = mMyGiftInfo.getAmount();
            getItemProcess().doUse(mActivity, itemInfo, mDialogCallBack);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int vId = v.getId();
            if (vId == R.id.btnUseGift)
            {
                doUseGift();
            }
            else if (vId == R.id.btnSendGift)
            {
                // Giving always closes the dialog right after handing the item id to the process.
                getItemProcess().doGive(mActivity, mMyGiftInfo.getItemId());
                cancel();
            }
        }
    };

    /**
     * A new process object is built on each call from the property's type id. Any type not listed
     * here gets EmptyProcess.
     */
    private ItemProcess getItemProcess()
    {
        ItemType itemType = ItemType.valueToType(mItemProperty.getItemTypeId());
        return itemType == ItemType.FLOWERS ? new FlowersProcess()
                : itemType == ItemType.GIFTS ? new GiftsProcess()
                        : itemType == ItemType.RAFFLE_TICKETS ? new RaffleTicketsProcess() : new EmptyProcess();
    }

	private Activity mActivity;
	private Button mBtnUseGift;
	private Button mBtnSendGift;

	private BaseItemProperty mItemProperty;
	private ItemType mItemType;
	private MyItems mMyGiftInfo;
    private DialogCallBack mDialogCallBack;

}
