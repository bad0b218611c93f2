/*
 * Shows up to three bottom menu buttons for a public-number chat and opens a popup selection view
 * anchored at the tapped button to list its items. The host activity supplies the menu and
 * receives switch and click events through PubNumBottomListener, which onAttach takes from the
 * activity. When an item is picked, the network and login state are checked first. A single-thread
 * executor then runs the item, while a main-thread handler shows a loading layout for up to two
 * seconds. mpositon and mhidepositon record which button was last opened and which was last
 * dismissed, so that a tap on a just-dismissed button does not reopen it.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberMenuButton;
import com.nd.android.u.chat.bean.PublicNumberMenuInfo;
import com.nd.android.u.chat.chatUtils.ChatViewUtil;
import com.nd.android.u.controller.PublicNumberController;
import com.nd.android.u.ims.ImsSendCommand;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PspBottomFragment extends Fragment implements View.OnClickListener
{

    /**
     * Replaced wholesale by showMenuByList and may become null there, so every reader checks for
     * null or empty.
     */
    private ArrayList<PublicNumberMenuButton> mMenubtnlist = new ArrayList<PublicNumberMenuButton>();
    
    /**
     * Stays null when the activity does not implement PubNumBottomListener; the menu is then
     * treated as empty and switch or click events go nowhere.
     */
    private PubNumBottomListener mpubNumBottomCallBack;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is only printed, so attaching to an activity without the listener
            // still succeeds.
            mpubNumBottomCallBack = (PubNumBottomListener)activity;
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
    }
    
    public static PspBottomFragment newInstance()
    {
        return new PspBottomFragment();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // initView must run before getMenuFromDB because showMenuByList writes into the bound
        // views; getView is non-null here because onCreateView has already returned the layout.
        initView();
        initEvent();
        getMenuFromDB();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.chat_pub_bottom, container, false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    private static final int FIRSTITEM = 0;
    private static final int SECONDITEM = 1;
    private static final int THIRDITEM = 2;
    private static final int INTIITEMVALUE = -1;
    /**
     * mpositon is the button last tapped to open and mhidepositon the button whose popup was last
     * dismissed; -1 means none.
     */
    private int mpositon = INTIITEMVALUE;
    private int mhidepositon = INTIITEMVALUE;
    /**
     * One thread makes menu item tasks run strictly one at a time, in the order they were
     * submitted.
     */
    private static final int MAX_THREAD_COUNT = 1;
    private RelativeLayout mpopFirstItem;
    private RelativeLayout mpopSecondItem;
    private RelativeLayout mpopthirdItem;
    private TextView mpopFirsttv;
    private TextView mpopSecondtv;
    private TextView mpopthirdtv;
    private ImageView mpopFirstImgV;
    private ImageView mpopSecondImgV;
    private ImageView mpopthirdImgV;
    private LinearLayout mimgSwitch;
    private LinearLayout mloaddatalyt;
    /**
     * Built lazily on the first tap that finds a non-empty menu, and never rebuilt afterwards.
     */
    private ChinaPubNumSelectionView mpopSelectView;
    
    private void initView()
    {
        mpopFirstItem = (RelativeLayout)(getView().findViewById(R.id.chat_pop_frist_item_rl));
        mpopSecondItem = (RelativeLayout)(getView().findViewById(R.id.chat_pop_second_item_rl));
        mpopthirdItem = (RelativeLayout)(getView().findViewById(R.id.chat_pop_third_item_rl));
        
        mpopFirsttv = (TextView)(getView().findViewById(R.id.chat_pop_frist_item_tv));
        mpopSecondtv = (TextView)(getView().findViewById(R.id.chat_pop_second_item_tv));
        mpopthirdtv = (TextView)(getView().findViewById(R.id.chat_pop_third_item_tv));
        
        mpopFirstImgV = (ImageView)(getView().findViewById(R.id.chat_pop_frist_item_ImgV));
        mpopSecondImgV = (ImageView)(getView().findViewById(R.id.chat_pop_second_item_ImgV));
        mpopthirdImgV = (ImageView)(getView().findViewById(R.id.chat_pop_third_item_ImgV));
        
        mimgSwitch = (LinearLayout)(getView().findViewById(R.id.chat_pub_num_lv_switch));
        
        mloaddatalyt = (LinearLayout)(getView().findViewById(R.id.loading_data_lyt));
        // Hidden until a GetInfoTask posts SHOW through the handler.
        mloaddatalyt.setVisibility(View.GONE);
        
    }
    
    private void initEvent()
    {
        mpopFirstItem.setOnClickListener(this);
        mpopSecondItem.setOnClickListener(this);
        mpopthirdItem.setOnClickListener(this);
        mimgSwitch.setOnClickListener(this);
        
    }
    
    @Override
    public void onClick(View v)
    {
        // While no selection view exists and the menu is empty, every tap is ignored, including
        // the switch button.
        if (mpopSelectView == null)
        {
            if ((mMenubtnlist == null) || mMenubtnlist.isEmpty())
            {
                return;
            }
            
            mpopSelectView = new ChinaPubNumSelectionView(getActivity(), mMenubtnlist, mcallback);
        }
        
        int viewId = v.getId();
        
        if (viewId == R.id.chat_pop_frist_item_rl)
        {
            // Example: tapping the first button sets mpositon to 0 and shows the popup, and its
            // dismissal sets mhidepositon to 0. A second tap then finds both at 0, clears
            // mhidepositon and shows nothing, and a third tap opens the popup again.
            if ((mhidepositon == mpositon) && (mpositon == FIRSTITEM))
            {
                mhidepositon = INTIITEMVALUE;
                mpositon = FIRSTITEM;
            }
            else
            {
                mpositon = FIRSTITEM;
                // 此时是否开启菜单
                mpopSelectView.setAnchor(mpopFirstItem, FIRSTITEM);
                mpopSelectView.showLikePopDownSelection();
            }
            
        }
        else if (viewId == R.id.chat_pop_second_item_rl)
        {
            // Same open and dismiss toggle as the first button, using position 1.
            if ((mhidepositon == mpositon) && (mpositon == SECONDITEM))
            {
                mhidepositon = INTIITEMVALUE;
                mpositon = SECONDITEM;
            }
            else
            {
                mpositon = SECONDITEM;
                // 此时是否开启菜单
                mpopSelectView.setAnchor(mpopSecondItem, SECONDITEM);
                mpopSelectView.showLikePopDownSelection();
            }
            
        }
        else if (viewId == R.id.chat_pop_third_item_rl)
        {
            // Same open and dismiss toggle as the first button, using position 2.
            if ((mhidepositon == mpositon) && (mpositon == THIRDITEM))
            {
                mhidepositon = INTIITEMVALUE;
                mpositon = THIRDITEM;
            }
            else
            {
                mpositon = THIRDITEM;
                // 此时是否开启菜单
                mpopSelectView.setAnchor(mpopthirdItem, THIRDITEM);
                mpopSelectView.showLikePopDownSelection();
            }
            
        }
        else if (viewId == R.id.chat_pub_num_lv_switch)
        {
            // Hands control to the host activity; nothing happens without a listener.
            if (mpubNumBottomCallBack != null)
            {
                mpubNumBottomCallBack.onClickSwitchBtn();
            }
        }
        
    }
    
    /**
     * Receives the selection view's events: item picks, and popup show and dismiss per anchor
     * position, which drive the arrow icons and mhidepositon.
     */
    private ChinaPubNumSelectionView.OnItemClickCallBack mcallback = new ChinaPubNumSelectionView.OnItemClickCallBack()
    {
        
        @Override
        public void onItemClick(PublicNumberMenuButton pspMenuInfo)
        {
            // The network is checked before the login state. If the device is offline, only a
            // toast is shown. If it is online but not logged in, a reconnect is requested and the
            // item is dropped, so the user must pick it again.
            if (!IMSStateManager.getInstance().isNetworkAvailable())
            {
                ToastUtils.display(R.string.get_fail_network_error);
                
            }else if(!IMSStateManager.getInstance().isOnline()){
                
                ToastUtils.display(R.string.get_fail);
                
                ImsSendCommand.getInstance().sendDoReconnectLogin();
                
            }else
            {
                
                getInfoByItemOnclick(pspMenuInfo);
                
            }
            
        }
        
        // Records the dismissed position so the next tap on that same button is swallowed, and
        // turns its arrow back down.
        @Override
        public void dismissOption(int positon)
        {
            switch (positon)
            {
                case FIRSTITEM:
                    mhidepositon = FIRSTITEM;
                    mpopFirstImgV.setBackgroundResource(R.drawable.chat_menu_icon_down);
                    break;
                
                case SECONDITEM:
                    mhidepositon = SECONDITEM;
                    mpopSecondImgV.setBackgroundResource(R.drawable.chat_menu_icon_down);
                    break;
                
                case THIRDITEM:
                    mhidepositon = THIRDITEM;
                    mpopthirdImgV.setBackgroundResource(R.drawable.chat_menu_icon_down);
                    break;
                
                default:
                    break;
            }
            
        }
        
        @Override
        public void showOption(int positon)
        {
            
            switch (positon)
            {
                case FIRSTITEM:
                    mpopFirstImgV.setBackgroundResource(R.drawable.chat_menu_icon_up);
                    break;
                
                case SECONDITEM:
                    mpopSecondImgV.setBackgroundResource(R.drawable.chat_menu_icon_up);
                    break;
                
                case THIRDITEM:
                    mpopthirdImgV.setBackgroundResource(R.drawable.chat_menu_icon_up);
                    break;
                
                default:
                    break;
            }
        }
        
    };
    
    public void getInfoByItemOnclick(PublicNumberMenuButton pspMenuInfo)
    {
        // The executor is created on first use, so a fragment whose items are never picked starts
        // no thread.
        if (mExecutorService == null)
        {
            mExecutorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
        }
        try
        {
            mExecutorService.submit(new GetInfoTask(pspMenuInfo));
        }
        catch (RejectedExecutionException e)
        {
            // A rejected task is only printed and the item is silently skipped.
            e.printStackTrace();
        }
    }
    
    private ExecutorService mExecutorService;
    
    private static final long SHOWLOADTIEM = 2 * 1000;
    
    private static final int SHOW = 1;
    private static final int HIDE = 0;
    
    /**
     * Carries one picked menu button onto the executor thread and drives the loading indicator
     * around its handling.
     */
    private final class GetInfoTask implements Runnable
    {
        private PublicNumberMenuButton mpspMenuInfo;
        
        private GetInfoTask(final PublicNumberMenuButton pspMenuInfo)
        {
            this.mpspMenuInfo = pspMenuInfo;
        }
        
        @Override
        public void run()
        {
            // 消除掉原有的任务
            handler.removeMessages(HIDE);
            // The handler belongs to the thread that built the fragment, so these messages change
            // the view there rather than on the executor thread.
            handler.sendEmptyMessage(SHOW);
            
            // 延时后自动隐藏加载提示
            Message msg = handler.obtainMessage();
            msg.what = HIDE;
            // Example: a SHOW at time t is followed by a HIDE at t + 2000 ms, unless the next task
            // removes it first or a view-type item sends an immediate HIDE.
            handler.sendMessageDelayed(msg, SHOWLOADTIEM);
            
            // Runs on the executor thread after the indicator messages are queued.
            dealMenuSubbuttonOnClick(mpspMenuInfo);
            
        }
    }
    
    private void getMenuFromDB()
    {
        if (mpubNumBottomCallBack != null)
        {
            // The listener's returned menu info is used directly, so a null result would fail
            // here.
            PublicNumberMenuInfo info = mpubNumBottomCallBack.getMenu();
            showMenuByList(info.getMenuBottons());
        }
        else
        {
            showMenuByList(null);
        }
    }
    
    public void showMenuByList(ArrayList<PublicNumberMenuButton> buttons)
    {
        // Buttons beyond the third are stored but never shown.
        mMenubtnlist = buttons;
        
        if ((mMenubtnlist == null) || mMenubtnlist.isEmpty())
        {
            // An empty or missing menu asks the host to switch away from the menu bar at once.
            if (mpubNumBottomCallBack != null)
            {
                mpubNumBottomCallBack.onClickSwitchBtn();
            }
            
        }
        else
        {
            int size = mMenubtnlist.size();
            switch (size)
            {
                // This case cannot be reached, because an empty list is handled by the branch
                // above.
                case 0:
                    
                    break;
                case 1:
                    mpopFirstItem.setVisibility(View.VISIBLE);
                    mpopSecondItem.setVisibility(View.GONE);
                    mpopthirdItem.setVisibility(View.GONE);
                    
                    showView(mMenubtnlist.get(0), mpopFirsttv, mpopFirstImgV);
                    break;
                
                case 2:
                    mpopFirstItem.setVisibility(View.VISIBLE);
                    mpopSecondItem.setVisibility(View.VISIBLE);
                    mpopthirdItem.setVisibility(View.GONE);
                    
                    showView(mMenubtnlist.get(0), mpopFirsttv, mpopFirstImgV);
                    
                    showView(mMenubtnlist.get(1), mpopSecondtv, mpopSecondImgV);
                    
                    break;
                
                // Covers three or more buttons; only the first three are laid out.
                default:
                    
                    mpopFirstItem.setVisibility(View.VISIBLE);
                    mpopSecondItem.setVisibility(View.VISIBLE);
                    mpopthirdItem.setVisibility(View.VISIBLE);
                    
                    showView(mMenubtnlist.get(0), mpopFirsttv, mpopFirstImgV);
                    
                    showView(mMenubtnlist.get(1), mpopSecondtv, mpopSecondImgV);
                    
                    showView(mMenubtnlist.get(2), mpopthirdtv, mpopthirdImgV);
                    
                    break;
            }
        }
        
    }
    
    private void showView(PublicNumberMenuButton mpspmenubtn, TextView tv, ImageView imgv)
    {
        tv.setText(mpspmenubtn.name);
        
        // The arrow icon appears only for buttons that have sub-buttons, since only those open a
        // selection list.
        if (mpspmenubtn.hasSubButton())
        {
            imgv.setVisibility(View.VISIBLE);
        }
        else
        {
            imgv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Toggles the loading layout on SHOW and HIDE; any other message code is ignored.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            
            switch (msg.what)
            {
                case SHOW:
                    
                    mloaddatalyt.setVisibility(View.VISIBLE);
                    
                    break;
                
                case HIDE:
                    
                    mloaddatalyt.setVisibility(View.GONE);
                    break;
            }
        };
    };
    
    /**
     * Must be implemented by the hosting activity. It provides the menu, handles the switch button
     * and sends click-type items as event messages.
     */
    public interface PubNumBottomListener
    {
        public PublicNumberMenuInfo getMenu();
        
        public void onClickSwitchBtn();
        
        public void sendEventTextMsg(PublicNumberMenuButton pspMenuInfo);
    }
    
    private void dealMenuSubbuttonOnClick(PublicNumberMenuButton mpspMenuInfo)
    {
        // Type is matched against the literal strings. A type other than "click" or "view" does
        // nothing, and the indicator then waits for the delayed HIDE.
        if (mpspMenuInfo.type.equals("click"))
        {
            if (mpubNumBottomCallBack != null)
            {
                mpubNumBottomCallBack.sendEventTextMsg(mpspMenuInfo);
            }
            
        }
        else if (mpspMenuInfo.type.equals("view"))
        {
            // 可以开启webview
            String mCovUrl =
                PublicNumberController
                    .appendSidUidToUrl(mpspMenuInfo.url, ApplicationVariable.INSTANCE.getLocalSid(), ApplicationVariable.INSTANCE.getOapUid() + "");
            
            ChatViewUtil.openWebView(getActivity(), mCovUrl);
            
            // Hides the indicator at once instead of waiting out the two-second delay.
            handler.sendEmptyMessage(HIDE);
            
        }
        
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
}
