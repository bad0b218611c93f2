/*
 * Lists rewards the user can claim and claims them in the background. Unclaimed rows show a button
 * that first checks for an active network and then starts ReceiveExpTask. The task calls the claim
 * service and updates the shared score held in TaskGlobalVariable. On level-up it reloads the
 * whole score and lottery count; otherwise it adds the gained exp and money to the totals. On the
 * UI thread it then closes the progress dialog and tells the listener about any level-up. Last,
 * upDate marks the item received, refreshes the list and calls onUpdate.
 */
package com.nd.android.u.tast.experience.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.utils.JSONObjecthelper;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReceiveExperienceAdapter extends BaseAdapter
{
    /**
     * Callbacks fired on the UI thread after a successful claim: onLevelUpNotify only when the
     * server reports a level-up, then onUpdate from upDate.
     */
    public interface OnUpdateLevelListener
    {
        void onLevelUpNotify();
        void onUpdate();
    }
    
    public enum RECEIVE_EXP_STATUS
    {
        NOT_RECEIVED,
        RECEIVED;
    }
    /**
     * Plain mutable row data; getView overwrites mMoney with 0, and upDate changes mStatus.
     */
    public static class ReceiveExperienceItem
    {
        public RECEIVE_EXP_STATUS mStatus;
        public int mExp;
        public int mMoney;
        public String mItemCode;
        public int mActionId;
        public String mItemName;
    }
    
    private Activity mActivity;
    private LayoutInflater mInflater;
    private ListView mListView;
    private List<ReceiveExperienceItem> mList;
    private OnUpdateLevelListener mListener;

    public ReceiveExperienceAdapter(Activity activity, ListView lv,
            OnUpdateLevelListener listener)
    {
        this.mActivity = activity;
        this.mListView = lv;
        mInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }

    /**
     * The previous list object is emptied in place before the reference is swapped, so any other
     * holder of it sees it empty; no notifyDataSetChanged is called here.
     */
    public void setData(List<ReceiveExperienceItem> list)
    {
        if(mList != null){mList.clear();}
        this.mList = list;
    }
    
    /**
     * Marks every item matching both code and action id as received, duplicates included, then
     * refreshes and calls onUpdate even if none matched; a null list skips all of it, and itemCode
     * must be non-null.
     */
    public void upDate(String itemCode, int actionId) 
    {
    	if(mList != null)
    	{
	        for(int i=0; i<mList.size(); i++) 
	        {
	            if(itemCode.equals(mList.get(i).mItemCode) 
	                    && mList.get(i).mActionId == actionId) 
	            {
	                mList.get(i).mStatus = RECEIVE_EXP_STATUS.RECEIVED;
	            }
	        }
	        notifyDataSetChanged();
	        if (mListener != null) {
	            mListener.onUpdate();
	        }
    	}
    }

    public int getCount()
    {
        return mList == null ? 0 : mList.size();
    }

    public ReceiveExperienceItem getItem(int position)
    {
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Each call inflates a new row, so the row's text, visibility and listener are set from the
     * item alone.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ReceiveExperienceItem item = getItem(position);
        
        View convertView2 = convertView;
        {
            convertView2 = mInflater.inflate(R.layout.receive_experience_item, null);
        }
        
        TextView tvLeft = (TextView) convertView2.findViewById(R.id.leftText);
        TextView tvExpAndMoney = (TextView)convertView2.findViewById(R.id.exp_and_money_tv);
        // Money is set to 0 on the item itself, so only the last branch, the exp-only text, can
        // run.
        item.mMoney = 0;
        if (item.mExp > 0 && item.mMoney > 0)
        {
            String mealtime_tip_string = "%s：";
            String tipName = String.format(Locale.getDefault(), mealtime_tip_string, item.mItemName);
            
            mealtime_tip_string = "%d经验，%d金币";
            String tipExpAndMoney = String.format(Locale.getDefault(), mealtime_tip_string, item.mExp, item.mMoney);
            
            tvExpAndMoney.setText(tipExpAndMoney);
            tvLeft.setText(tipName);
        }
        else if (item.mMoney > 0)
        {
            String mealtime_tip_string = "%s：";
            String tipName = String.format(Locale.getDefault(), mealtime_tip_string, item.mItemName);
            
            mealtime_tip_string = "%d金币";
            String tipExpAndMoney = String.format(Locale.getDefault(), mealtime_tip_string, item.mMoney);
            
            tvExpAndMoney.setText(tipExpAndMoney);
            tvLeft.setText(tipName);
        }
        else
        {
            
            // E.g. name "Sign" and exp 5 give a left text of the name plus a full-width colon, and
            // a right text of 5 followed by the experience unit.
            String mealtime_tip_string = "%s：";
            String tipName = String.format(Locale.getDefault(), mealtime_tip_string, item.mItemName);
            
            mealtime_tip_string = "%d经验";
            String tipExpAndMoney = String.format(Locale.getDefault(), mealtime_tip_string, item.mExp);
            
            tvExpAndMoney.setText(tipExpAndMoney);
            tvLeft.setText(tipName);
        }

        Button btnRight = (Button) convertView2.findViewById(R.id.rightButton);
        ImageView ivRight = (ImageView) convertView2.findViewById(R.id.rightImage);
        // A null status matches neither branch, so the layout's default button and image
        // visibility is kept.
        if (item.mStatus == RECEIVE_EXP_STATUS.NOT_RECEIVED)
        {
            btnRight.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.GONE);
            
            // The listener captures this item's code and action id, so a claim always targets the
            // row that was tapped.
            btnRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    receiveExp(item.mItemCode, item.mActionId);
                }
            });
        }
        else if (item.mStatus == RECEIVE_EXP_STATUS.RECEIVED)
        {
            btnRight.setVisibility(View.GONE);
            ivRight.setVisibility(View.VISIBLE);
        }
        convertView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        
        return convertView2;
    }
    
    /**
     * Offline taps only show a toast; online taps start one new task per tap, with the action id
     * passed as a string.
     */
    private void receiveExp(String itemcode, int actionid)
    {
        if(!isOnline(mActivity))
        {
            Toast.makeText(mActivity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
        else
        {
            new ReceiveExpTask().execute(itemcode, String.valueOf(actionid));
        }
    }
    
    /**
     * No active network, or one not yet connected, counts as offline.
     */
    private boolean isOnline(Context context)
    {
        ConnectivityManager connMgr = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    
    /**
     * Claims one reward. The code and action id are kept in fields so onPostExecute can pass them
     * to upDate.
     */
    private class ReceiveExpTask extends AsyncTask<String, Void, Integer>
    {
        String itemCode = "";
        int actionId = 0;
        private ProgressDialog mPD;
        /**
         * Written in doInBackground and read in onPostExecute to decide on the level-up callback.
         */
        private int levelUp = 0;
        
        @Override
        protected void onPreExecute()
        {
            mPD = ProgressDialog.show(mActivity, "",
                    "领取中，请稍候");
        }
        
        @Override
        protected Integer doInBackground(String... params)
        {
            int exp = 0;
            int money = 0;
            itemCode = params[0];
            // The id was made with String.valueOf in receiveExp, so it parses back to the same
            // int.
            actionId = Integer.valueOf(params[1]);
            
            AjaxCom ac = new AjaxCom();
            JSONObject resultJson = null;
            
            try {
                resultJson = ac.getReceivescore(itemCode, actionId);
            } catch (HttpAuthException e) {
                Log.e("ReceiveExperienceAdapter", e.getMessage());
            } catch (ResponseException e) {
                Log.e("ReceiveExperienceAdapter", e.getMessage());
            } catch (HttpServerException e) {
                Log.e("ReceiveExperienceAdapter", e.getMessage());
            } catch (HttpException e) {
                Log.e("ReceiveExperienceAdapter", e.getMessage());
            }
            
            // Any network exception leaves resultJson null, which is reported as a failure with
            // -1.
            if (resultJson == null) {
                return -1;
            }
            
            // Only a code of 200 counts as success; missing fields read as 0 through optInt.
            if (resultJson.optInt("code") == HttpStatus.SC_OK) {
                exp = resultJson.optInt("exp");
                levelUp = resultJson.optInt("levelup");
                money = resultJson.optInt("money");
            }
            else {
                return -1;
            }
            // On level-up the local totals are not incremented; the full score is reloaded
            // instead.
            if (levelUp > 0) {
                JSONObject scoreJson = null;
                try {
                    scoreJson = ac.getUserscore(0L);
                } catch (HttpAuthException e) {
                    e.printStackTrace();
                } catch (ResponseException e) {
                    e.printStackTrace();
                } catch (HttpServerException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                int getScoreCode = JSONObjecthelper.getInt(scoreJson, "code");
                // Both a null reply and a non-200 code leave the shared score unchanged.
                if (scoreJson != null && getScoreCode == HttpStatus.SC_OK)
                {
                    TaskGlobalVariable.getInstance().mOapScore.setScoreData(scoreJson);
                    try {
                        int count = TaskComFactory.getInstance()
                                                  .getLotteryCom().getItemByType(10000);
                        TaskGlobalVariable.getInstance().mOapScore.setLotterychance(count);
                    } catch (ResponseException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // Without a level-up, the gained exp and money are added to the shared totals.
                TaskGlobalVariable.getInstance().mOapScore.setTotalexp(TaskGlobalVariable.getInstance().mOapScore.getTotalexp() + exp);
                TaskGlobalVariable.getInstance().mOapScore.setTotalmoney(TaskGlobalVariable.getInstance().mOapScore.getTotalmoney() + money);
            }

            // Exp can be 0 on success, so only -1 marks a failure.
            return exp;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            // The dialog is dismissed in both outcomes.
            if (mPD != null) {
                mPD.dismiss();
                mPD = null;
            }
            if (result == -1)
            {
                Toast.makeText(mActivity, "领取失败",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The level-up callback fires before upDate, so onLevelUpNotify always comes
                // before onUpdate.
                if (levelUp > 0 && mListener != null) {
                    mListener.onLevelUpNotify();
                }
                upDate(itemCode, actionId);
                Toast.makeText(mActivity, "领取成功", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
