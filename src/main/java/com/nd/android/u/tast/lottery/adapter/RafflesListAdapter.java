/*
 * Shows a user's lottery prize history as list rows and runs two row actions, claiming and
 * deleting, through one background task. getView picks each row's text, button and click handler
 * from the prize's status and flag. It also loads the prize image from a URL built from the prize
 * id, unit id and size, and shows the delete button only on the row marked in the static isChecked
 * map. A button tap starts a LotteryProcessTask with a type and a position, and
 * mLotProcessTaskListener then shows and dismisses a progress dialog, updates or removes the row
 * and refreshes the list. A tap is ignored while a task is running, and releaseTask cancels a
 * running task.
 */
package com.nd.android.u.tast.lottery.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.task.Raffles;
import com.common.commonInterface.task.RafflesList;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.TaskGlobalVariable;
import com.nd.android.u.tast.buss.TaskModelManager;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.com.TaskComFactory;
import com.nd.android.u.tast.experience.activity.ReceiveExperienceActivity;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

public class RafflesListAdapter extends BaseAdapter {

	public RafflesList mRafflesList;
	private Context mContext;	
	/**
	 * Static, so every instance of this adapter shares it. getView unboxes get(position), so each
	 * shown position needs an entry, which init supplies.
	 */
	public static Map<Integer, Boolean> isChecked = new HashMap<Integer, Boolean>();
    private ProgressDialog m_dialog;
    private int imageSize=128;
    /**
     * The prize id, unitid and size query values are appended to this base for each row.
     */
    private String UrlString=OapLotteryCom.LOT_NEW_SERVER_URL+"prize/img?pid=";
    private int unitid=ApplicationVariable.INSTANCE.getUnitid();
    
	public RafflesListAdapter(Context context,RafflesList rafflesList) {
		this.mContext = context;
		this.mRafflesList = rafflesList;
		init();
	}
	
    /**
     * Puts false for each index from 0 to size-1, which clears any marked row. Keys at or past the
     * size are left as they are. It runs from the constructor and again after loadMore.
     */
    public void init() {
    	for(int i=0;i<mRafflesList.size();i++)
    	{
    	    isChecked.put(i, false);
    	}
      }

	@Override
	public int getCount() {
		return mRafflesList.size();
	}

	@Override
	public Raffles getItem(int position) {
		return mRafflesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only for a newly inflated row. A recycled row reuses its
		// holder and drops the old content click listener, because only the status 0, flag 1
		// branch sets a new one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottert_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.giftimg);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.giftname);
			viewHolder.txtTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.txtContent = (TextView) convertView.findViewById(R.id.giftdescript);
			viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			viewHolder.btn_get_lot = (Button) convertView.findViewById(R.id.btn_get_lot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.txtContent.setOnClickListener(null);
		}
		final Raffles ra = getItem(position);

		viewHolder.txtName.setText(ra.getPrize_name());
		viewHolder.txtTime.setText(ra.getCreate_dt());
		
		// Statuses 0 and 1 share this branch and status 2 is handled below. For any other status,
		// no text or button state is set here.
		if((ra.getPrize_status()==0)||(ra.getPrize_status()==1))
		{
			if (ra.getPrize_status()==0) 
			{
				// Status 0 with flag 1 shows the 14-character text with characters 12 to 14 (the
				// last two) in blue. Tapping the text opens a chat with the customer service uid.
				if(ra.getFlag()==1)
				{
					viewHolder.btn_get_lot.setVisibility(View.GONE);
					SpannableStringBuilder strBuilder = new SpannableStringBuilder("待发放，如有疑问，请联系客服");
				    strBuilder.setSpan(new ForegroundColorSpan(Color.BLUE), 12, 14, 0);
					viewHolder.txtContent.setText(strBuilder);
					viewHolder.txtContent.setOnClickListener(new View.OnClickListener() { 
				  		  public void onClick(View v) { 
				  			  TaskCallOtherModel.toChatActivity(mContext, TaskGlobalVariable.getInstance().getCustomerUid());
				  		  } 
				 	}); 
				}
				else
				{
					// With flag 3 the row shows the received text and hides the button. With flag
					// 2 it shows the unconfirmed text and a claim button that opens
					// ReceiveExperienceActivity.
					if(ra.getFlag()==3)
					{
						viewHolder.txtContent.setText(R.string.lot_prise_geted);
						viewHolder.btn_get_lot.setVisibility(View.GONE);
					}
					else if(ra.getFlag()==2)
					{
						viewHolder.txtContent.setText(R.string.lot_prise_uncomfirm);
						viewHolder.btn_get_lot.setText(R.string.lot_btn_get_prise);
						viewHolder.btn_get_lot.setVisibility(View.VISIBLE);
						viewHolder.btn_get_lot.setOnClickListener(new Button.OnClickListener(){
							
							 public void onClick (View v){
								 Intent intent=new Intent();
					            	intent =new Intent(mContext, ReceiveExperienceActivity.class);
					            	mContext.startActivity(intent);
							}});
					}
				}

			}
			else
			{
				viewHolder.txtContent.setText(R.string.lot_prise_geted);
				viewHolder.btn_get_lot.setVisibility(View.GONE);
			}
			// For flag 1, the button gets the sell label and a handler that opens the add-goods
			// screen with the prize name and a size-128 image URL, but the button is left hidden
			// here.
			if(ra.getFlag()==1)
			{
				String imgPath280=UrlString+ra.getPrize_id()+"&unitid="+unitid+"&size="+128;
				viewHolder.btn_get_lot.setText(R.string.lot_btn_sell_prise);
				viewHolder.btn_get_lot.setVisibility(View.GONE);
				viewHolder.btn_get_lot.setOnClickListener(new Button.OnClickListener(){
					
					 public void onClick (View v){
						 TaskCallOtherModel.toAddGoodsActivity(mContext, ra.getPrize_name(), imgPath280);
					}});
			}
		}else if(ra.getPrize_status()==2)
		{
			// Status 2 with flag 1 shows the server's comment and hides the button. Any other flag
			// gets the claim button.
			if(ra.getFlag()==1)
			{
				viewHolder.btn_get_lot.setVisibility(View.GONE);
				viewHolder.txtContent.setText(ra.getComment());
			}
			else
			{
				viewHolder.txtContent.setText(R.string.lot_prise_uncomfirm);
				viewHolder.btn_get_lot.setText(R.string.lot_btn_get_prise);
				viewHolder.btn_get_lot.setVisibility(View.VISIBLE);
				viewHolder.btn_get_lot.setOnClickListener(new Button.OnClickListener(){
					
					 public void onClick (View v){
						 // When flag is 1 this starts a type 1 task for the row, unless a task is
						 // already running. Otherwise it opens ReceiveExperienceActivity.
						 if(ra.getFlag()==1) {
					        	if (mProcessTask != null && mProcessTask.getStatus() == AsyncTask.Status.RUNNING) {
									return;
								}
								
								mProcessTask = new LotteryProcessTask();
								mProcessTask.setListener(mLotProcessTaskListener);
								
								TaskParams params = new TaskParams();
								params.put("type", 1);
								params.put("pos", position);

								mProcessTask.execute(params);
				        	
				        }
				        else
				        {
				        	Intent intent=new Intent();
			            	intent =new Intent(mContext, ReceiveExperienceActivity.class);
			            	mContext.startActivity(intent);
				        }
					}});
			}
		}
		
		// For prize id 7 and unitid 3 this is UrlString followed by "7&unitid=3&size=128".
		String imgPath64=UrlString+ra.getPrize_id()+"&unitid="+unitid+"&size="+imageSize;
		TaskComFactory.appendSid2Url(imgPath64, ApplicationVariable.INSTANCE.getSid()); 
		ImageLoader.getInstance().displayImage(imgPath64, viewHolder.img, TaskModelManager.INSTANCE.taskImageOptions);
        
		// The delete button appears only on the marked row and only when its status is 1. Tapping
		// it starts a type 2 task for this position.
		if(isChecked.get(position)&&(ra.getPrize_status() == 1))
		{
			viewHolder.btn_delete.setVisibility(View.VISIBLE);
			viewHolder.btn_delete.setOnClickListener(new Button.OnClickListener(){
				
				 public void onClick (View v){
					
			        	if (mProcessTask != null && mProcessTask.getStatus() == AsyncTask.Status.RUNNING) {
							return;
						}
						
						mProcessTask = new LotteryProcessTask();
						mProcessTask.setListener(mLotProcessTaskListener);
						
						TaskParams params = new TaskParams();
						params.put("type", 2);
						params.put("pos", position);

						mProcessTask.execute(params);
				        
					}});
		}
		else
		{
			viewHolder.btn_delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	static final class ViewHolder {

		TextView txtName;
		TextView txtContent;
		ImageView img;
		TextView txtTime;
		Button btn_delete;
		Button btn_get_lot;
		
	}
	
	/**
	 * Appends rf's items in order. A null rf adds nothing but still resets the marks and refreshes
	 * the list.
	 */
	public void loadMore(RafflesList rf) {
		if (rf != null) {
			for (int i = 0; i < rf.size(); i++) {
				Raffles ra = rf.get(i);
				mRafflesList.add(ra);
			}
		}
		init();
		notifyDataSetChanged();
	}
	
	/**
	 * Marks position and clears every other index from 0 to isChecked.size()-1. A position outside
	 * that range clears all marks and adds no entry.
	 */
	public void setChecked(int position)
	{
		for(int i=0;i<isChecked.size();i++)
		{
			if(i==position)
			{
				isChecked.put(i, true);
			}
			else
			{
				isChecked.put(i, false);
			}
		}

	}
	public void disCheck(int position)
	{
		isChecked.put(position, false);
	}
	
	private class LotteryProcessTask extends GenericTask {
		
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			int type=0;
			int pos=0;
			try
			{
				type=params[0].getInt("type");
				pos=params[0].getInt("pos");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// A pos past the end of the list gives IO_ERROR, so getItem is never called out of
			// range.
			if(pos>=mRafflesList.size())
			{
				return TaskResult.IO_ERROR;
			}
			lotHisData data=new lotHisData();
			// Type 1 only records type and pos and returns OK. The status change itself is made in
			// onPostExecute.
			if(type==1)
			{
				data.type=1;
				data.pos=pos;
				getItem(pos);
				
				paraData=data;
				return TaskResult.OK;
			}
			else if(type==2)
			{
				data.type=2;
				data.pos=pos;
				final Raffles ra=getItem(pos);
				// Type 2 deletes the record by id on the server. HTTP 200 gives OK, and any other
				// code gives FAILED with the delete-failed message.
				int ret=TaskComFactory.getInstance().getLotteryCom().delLotHis(ra.getId());
				if(ret==HttpStatus.SC_OK)
				{
					paraData=data;
					return TaskResult.OK;
				}
				else
				{
					data.message=mContext.getString(R.string.lot_his_delete_fail);
					paraData=data;
					return TaskResult.FAILED;
				}
			}
			else
			{
				return TaskResult.IO_ERROR;	
			}
		}
	}
	
	/**
	 * The latest task started by a button. Its RUNNING status is checked so that only one task
	 * runs at a time.
	 */
	private GenericTask mProcessTask;
	
    /**
     * Carries the type, pos and failure message from the background task to the listener through
     * paraData.
     */
    private class lotHisData 
    {
    	int type;
    	int pos;
    	String message="";
    }
	/**
	 * Shows a cancelable progress dialog before each task and dismisses it when the task finishes.
	 */
	private TaskListener mLotProcessTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (m_dialog != null) m_dialog.dismiss();
			if (result == TaskResult.OK && task.paraData != null) {
				lotHisData data=(lotHisData)task.paraData;
				
				// The list may change while the task runs, so pos is checked again before it is
				// used.
				if(data.pos>=mRafflesList.size())
				{
					ToastUtils.displayTimeLong(mContext, mContext.getString(R.string.lot_get_error_para));
				}
				else
				{
					// Flag 1 sets status 0 and any other flag sets status 1. For example, a flag 1
					// row at status 2 becomes status 0 and is redrawn with the waiting text.
					if(data.type==1)
					{
						Raffles ra=getItem(data.pos);
						if(ra.getFlag()==1)
						{
							ra.setPrize_status(0);
						}
						else
						{
							ra.setPrize_status(1);	
						}
						notifyDataSetChanged();
						ToastUtils.displayTimeLong(mContext, mContext.getString(R.string.lot_get_prise_success));
					}else if(data.type==2)
					{
						
						ToastUtils.displayTimeLong(mContext, mContext.getString(R.string.lot_his_delete_success));
						// Removes the item and its mark. disCheck then puts a false entry back
						// under that key, so isChecked.get does not return null for the row that
						// now sits at that position.
						mRafflesList.remove(data.pos);
						isChecked.remove(data.pos);
						disCheck(data.pos);
						notifyDataSetChanged();
					}
					else
					{
						ToastUtils.displayTimeLong(mContext, mContext.getString(R.string.lot_get_error_para));
					}
				}
			} else if (result == TaskResult.FAILED && task.paraData != null) {
				lotHisData data=(lotHisData)task.paraData;
				ToastUtils.displayTimeLong(mContext, data.message);
			} else if(task.message!=null&&"-1".equals(task.getMessage())){
				ToastUtils.display(mContext, "网络异常");
			}else{
				ToastUtils.display(mContext, "网络通信失败");
			}
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
			m_dialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.lot_process_waiting), true);
			m_dialog.setCancelable(true);
		}
	};
	/**
	 * Cancels with interruption, but only when the task is RUNNING. A pending or finished task is
	 * left alone.
	 */
	public void releaseTask(){
		if (mProcessTask != null && mProcessTask.getStatus() == AsyncTask.Status.RUNNING) {
			mProcessTask.cancel(true);
		}
	}
}
