/*
 * Backs a list of extra-experience tasks, showing one row per task with a layout chosen by its
 * status: failed, finished, or still open. setData sorts the items by status and, when there is no
 * root view, drops the first sign-in item. Rows are rebuilt on every getView call. Each row's tap
 * is routed by its item code to an activity, a web page, the album module through
 * CommonInterfaceManager, or a sign-in calendar popup. The popup's cell size comes from the screen
 * width and is computed once in the constructor, only when a root view is given.
 */
package com.nd.android.u.tast.experience.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.birthday.activity.BirthdayActivity;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity.MORE_EXP_STATUS;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity.MoreExperienceItem;
import com.nd.android.u.tast.experience.activity.ReceiveExperienceActivity;
import com.nd.android.u.tast.experience.activity.TaskWebViewActivity;
import com.nd.android.u.tast.experience.calendar.SignInPopWindow;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Rows come from mList, which setData replaces and reorders in place.
 */
public class MoreExperienceAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private Activity mActivity;
    /**
     * Popup cell size in pixels, set by initPopup only when a root view is given; otherwise both
     * stay 0 and are passed as 0 to SignInPopWindow.
     */
    private int pop_Cell_Width = 0;
    private int pop_Cell_Height = 0;
    /**
     * Anchor view for the sign-in popup; null also turns on the sign-in item removal in setData.
     */
    private View mRootView = null;
    /**
     * Day handed unchanged to SignInPopWindow when the finished sign-in row's button is pressed.
     */
    private String signDate;
    public MoreExperienceAdapter(Activity activity, 
            View rootView, ListView lv, String day)
    {
        this.mActivity = activity;
        this.mRootView = rootView;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initPopup reads mActivity's window, so mActivity must already be assigned here.
        if (mRootView != null)
            initPopup();
        signDate = day;
    }
    private List<MoreExperienceItem> mList;
    /**
     * The list must be non-null and modifiable, because it is sorted and may have an element
     * removed in place; it is kept by reference and no notifyDataSetChanged is called here.
     */
    public void setData(List<MoreExperienceItem> list)
    {
        this.mList = list;
        Collections.sort(mList, new Comparator<MoreExperienceItem>() {
            @Override
            public int compare(MoreExperienceItem object1,
                    MoreExperienceItem object2)
            {
                // Orders items by ascending status ordinal; Collections.sort is stable, so items
                // with the same status keep their incoming order.
                if (object1.getmStatus().ordinal() == object2.getmStatus().ordinal())
                    return 0;
                if (object1.getmStatus().ordinal() > object2.getmStatus().ordinal())
                    return 1;
                return -1;
            }
        });
        // The removal runs after sorting, so the sign-in item dropped is the first in status
        // order, not in the caller's order; e.g. with two SIGNIN items only the one sorted earlier
        // goes.
        if (mRootView == null) // not interface of date widget
        {
            // only the first sign-in item is removed
            for (Iterator<MoreExperienceItem> iter = mList.iterator(); iter.hasNext();) 
            {
                MoreExperienceItem element = iter.next();
                if (element.getmItemCode().equals("SIGNIN"))
                {
                    iter.remove();
                    break;
                }
            }
        }
    }

    public int getCount()
    {
        // A null list, before setData is called, shows as an empty list rather than failing.
        return mList == null ? 0 : mList.size();
    }

    public MoreExperienceItem getItem(int position)
    {
        // No bounds check: a position outside 0..size-1 throws from List.get.
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * convertView is never reused; each call inflates a new row whose layout depends on status,
     * FAIL and FINISH get their own views and any other status gets the normal view.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final MoreExperienceItem item = getItem(position);

        if (item.getmStatus() == MORE_EXP_STATUS.FAIL) {
            return getFailView(item);
        } else if (item.getmStatus() == MORE_EXP_STATUS.FINISH) {
            return getFinishView(item);
        }

        return getNormalView(item);
    }
    
    /**
     * Sends the activity and a two-element uid array, uap uid first and oap uid second, to the
     * album module; the returned code is not checked.
     */
    private void uploadPhoto()
    {
        long oapUid = ApplicationVariable.INSTANCE.getOapUid();
        long uapUid = ApplicationVariable.INSTANCE.getUapUid();

        BaseCommonStruct param = new BaseCommonStruct();
        param.obj1 = mActivity;
        param.obj2 = new long[] { uapUid, oapUid };

        CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ALBUM_MODELID,
                CIConst.ALBUM_ACTIVITY_TO_PERBROWSER_72002, param);
    }
    
    /**
     * Failed tasks show only the name and a regret image.
     */
    private View getFailView(final MoreExperienceItem item) {
        View v = mInflater.inflate(R.layout.more_experience_item2, null);
        TextView tvLeft = (TextView) v.findViewById(R.id.leftText);
        tvLeft.setText(item.getmItemname());

        ImageView ivRight = (ImageView) v.findViewById(R.id.rightImage);
        ivRight.setImageResource(R.drawable.more_regret);

        // The empty listener still makes the row handle its own taps, so a tap on it does nothing.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        return v;
    }

    /**
     * Finished tasks show a finished image; sign-in, flower and birthday rows stay actionable, and
     * any other code shows only the middle text.
     */
    private View getFinishView(final MoreExperienceItem item)
    {
        View v = mInflater.inflate(R.layout.more_experience_item3, null);
        TextView tvLeft = (TextView) v.findViewById(R.id.leftText);
        tvLeft.setText(item.getmItemname());
        TextView tvMiddle = (TextView) v.findViewById(R.id.middleText);
        Button btnMiddle = (Button) v.findViewById(R.id.middleButton);

        // Only the button opens the popup; the row itself gets no click listener in this branch.
        if (item.getmItemCode().equals("SIGNIN"))
        {
            btnMiddle.setVisibility(View.VISIBLE);
            tvMiddle.setVisibility(View.GONE);
            btnMiddle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String[] special_day_list = mActivity.getResources().getStringArray(R.array.special_day_list);
                    // Each tap builds and shows a new popup from the current cell size,
                    // special-day array and signDate.
                    SignInPopWindow popup = new SignInPopWindow(mActivity,
                       mRootView,pop_Cell_Width, pop_Cell_Height,
                       "", 0, 0, 0,
                    0, true, "", special_day_list, signDate);
                    popup.init();
                    popup.showPopWindow();
                }
            });
        }
        else if (item.getmItemCode().equals("FLOWER"))
        {
            // Both middle widgets are hidden; the whole row opens the flower task through the main
            // module.
            btnMiddle.setVisibility(View.GONE);
            tvMiddle.setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    BaseCommonStruct msg = new BaseCommonStruct();
                    msg.obj1 = mActivity;
                    
                    int result = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID,
                            CIConst.MAIN_TO_FLOWER_TASK_90006, msg);
                    
                    // A non-OK code is only logged, with no message to the user.
                    if (result != CIConst.COM_RET_OK)
                    {
                        Log.e("MoreExperienceAdapter", "toFlowerTaskActivity result:" + result
                                + "  --id:90006");
                    }
                }
            });
        }
        else if (item.getmItemCode().equals("BIRTHBLESS"))
        {
            btnMiddle.setVisibility(View.GONE);
            tvMiddle.setVisibility(View.GONE);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	Intent intent = new Intent(mActivity, BirthdayActivity.class);
                	mActivity.startActivity(intent);
                }
            });
        }
        else
        {
            // Other finished codes show the layout's middle text and have no click action.
            btnMiddle.setVisibility(View.GONE);
            tvMiddle.setVisibility(View.VISIBLE);
        }

        ImageView ivRight = (ImageView) v.findViewById(R.id.rightImage);
        ivRight.setImageResource(R.drawable.more_finished);
        return v;
    }
    
    /**
     * Open tasks show the name, an optional condition and the reward text; a tap routes by item
     * code.
     */
    private View getNormalView(final MoreExperienceItem item)
    {
        View v = mInflater.inflate(R.layout.more_experience_item1, null);
        TextView tvLeft = (TextView) v.findViewById(R.id.leftText);
        TextView tvMiddle = (TextView) v.findViewById(R.id.middle);
        TextView tvRight = (TextView) v.findViewById(R.id.rightText);

        tvLeft.setText(item.getmItemname());

        // SCORE hides the condition; VOTE_FB also hides the reward text; any other code shows its
        // condition.
        if (item.getmItemCode().equals("SCORE"))
        {
        	tvMiddle.setVisibility(View.GONE);
        }
        else if (item.getmItemCode().equals("VOTE_FB"))
        {
        	tvMiddle.setVisibility(View.GONE);
        	tvRight.setVisibility(View.GONE);
        }
        else
        {
        	tvMiddle.setVisibility(View.VISIBLE);
        	tvMiddle.setText(item.getmCondition());
        }
        
        StringBuffer textbuf = new StringBuffer();
        // The item's money is set to 0 on the shared item object before the check, so the first
        // two branches cannot run and the text is always the exp form.
        item.setmMoney(0);
        if (item.getmExp() > 0 && item.getmMoney() > 0)
        {
        	textbuf.append(item.getmExp());
        	textbuf.append(mActivity.getString(R.string.experience));
        	textbuf.append(",");
        	textbuf.append(item.getmMoney());
        	textbuf.append(mActivity.getString(R.string.xymoney));
        }
        else if (item.getmMoney() > 0)
        {
        	textbuf.append(item.getmMoney());
        	textbuf.append(mActivity.getString(R.string.xymoney));
        }
        else
        {
        	// E.g. exp 5 gives "5" followed by the experience string; exp 0 gives "0" followed by
        	// it.
        	textbuf.append(item.getmExp());
        	textbuf.append(mActivity.getString(R.string.experience));
        }

        tvRight.setText(textbuf.toString());
        
        // Codes that match no branch, and VOTE_FB's hidden reward, leave the tap doing nothing.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (item.getmItemCode().equals("SCORE"))
                {
                	Intent intent = new Intent(mActivity,
                			ReceiveExperienceActivity.class);
                	mActivity.startActivity(intent);
                }
                else if (item.getmItemCode().equals("PHOTO"))
                {
                	uploadPhoto();
                }
                else if (item.getmItemCode().equals("FLOWER"))
                {
                    BaseCommonStruct msg = new BaseCommonStruct();
                    msg.obj1 = mActivity;

                    int result = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID,
                            CIConst.MAIN_TO_FLOWER_TASK_90006, msg);

                    if (result != CIConst.COM_RET_OK)
                    {
                        Log.e("MoreExperienceAdapter", "send flower onClick result:" + result
                                + "  --id:90006");
                    }
                }
                else if (item.getmItemCode().equals("BIRTHBLESS"))
                {
                	Intent intent = new Intent(mActivity,
                			BirthdayActivity.class);
                	mActivity.startActivity(intent);
                }
                else if (item.getmItemCode().equals("VOTE")
                		|| item.getmItemCode().equals("VOTE_FB"))
                {
	                Intent intent = new Intent(mActivity,TaskWebViewActivity.class);
			        intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_URL, item.getmUrl());
			        intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, item.getmItemname());
				    intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_BOTTOMHIDE, true);
				    intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_HASCOOKIE, false);
                    intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_CHECK_OVERRIDEURL, true);
				    intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_ZOOMSUPPORT, false);
                    // Only VOTE sets the refresh extra to false; VOTE_FB leaves it unset, so the
                    // web view uses its own default.
                    if (item.getmItemCode().equals("VOTE"))
				        intent.putExtra(TaskWebViewActivity.EXTARS_WEBVIEW_REFRESH, false);
		            mActivity.startActivity(intent);
                }
                else if(item.getmItemCode().equals("SIGNIN"))
                {
                	// The open sign-in row leads to the date widget screen.
                	Intent birthdayIntent=new Intent(mActivity, DateWidgetActivity.class);
					mActivity.startActivity(birthdayIntent);
                }
            }
        });
        return v;
    }

    /**
     * Splits the screen width, minus a margin on each side, into 7 equal columns; e.g. width 720
     * and margin 20 give (720-40)/7 = 97 px wide and 97*2/3 = 64 px high, using integer division.
     */
    private void initPopup() {
        WindowManager wm = mActivity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int margin = (int) mActivity.getResources().getDimension(R.dimen.pop_margin);
        pop_Cell_Width = (screenWidth - margin * 2) / 7;
        pop_Cell_Height = pop_Cell_Width * 2 / 3;

    }
}
