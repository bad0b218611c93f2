/*
 * A checkbox row for choosing recipients from search results. It edits in place a selection list
 * and a group member list supplied by its owner. The row tap and the checkbox listener apply the
 * same rules: users already in the group are refused, and the selection is capped. A row tap
 * updates the list and then calls setChecked, which can fire the checkbox listener again. That
 * second pass finds the list already updated, so no user is added twice.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.OapGroupRelation;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.contact.R;
import com.nd.android.u.image.ProfileHeadImageCacheCallback;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectRecipientView extends LinearLayout {

	private TextView usernameText;
	private ImageView faceImg;
    private LinearLayout userLayout;
    private TextView phoneText;
    private CheckBox recipient_cb;
    private SearchContract user;
    /**
     * Shared with the owner and mutated in place; initComponentValue iterates it, so it must not
     * be null.
     */
    private ArrayList<SearchContract> selectcontractlist;
    /**
     * A selection is refused when the size is above 19, so at most 20 entries fit. Size 19 accepts
     * one more user to reach 20, and size 20 refuses.
     */
    private static final int maxnum = 20-1;
    private ProfileHeadImageCacheCallback callback;
    private List<OapGroupRelation> grouplist;
    private Context mcontext;
	
	public SelectRecipientView(Context context,ProfileHeadImageCacheCallback _callback,ArrayList<SearchContract> _selectcontractlist,List<OapGroupRelation> _grouplist) {
		super(context);
		this.grouplist = _grouplist;
		this.selectcontractlist = _selectcontractlist;
		mcontext = context;
		callback = _callback;
		getView();
	}
	
	public final void getView(){
		LayoutInflater.from(mcontext).inflate(R.layout.select_recipient_item,this,true);
		userLayout = (LinearLayout)findViewById(R.id.user_item_layout);
		usernameText = (TextView) findViewById(R.id.phonecontact_item_tx_name);
		faceImg = (ImageView)findViewById(R.id.user_item_img_face);
		phoneText = (TextView)findViewById(R.id.phonecontact_item_tx_phoneNumber);
		recipient_cb = (CheckBox)findViewById(R.id.recipient_cb);
		userLayout.setOnClickListener(myonclicklistener);
		recipient_cb.setOnCheckedChangeListener(myCheckedListener);
	}
	/**
	 * The list and the user flag are updated before setChecked, so the checked listener that fires
	 * next sees the final state and makes no further change.
	 */
	protected OnClickListener myonclicklistener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			if (recipient_cb.isChecked()) {
				user.setChecked(false);
				if(selectcontractlist.contains(user))
					selectcontractlist.remove(user);
				recipient_cb.setChecked(false);
			} else {
				// Reverting an unchecked box changes nothing, so the refusal shows only the toast.
				if(isGroupContainUser(user)){
					recipient_cb.setChecked(false);
					ToastUtils.display(mcontext, R.string.one_exist_in_the_group);
				}else{
					if(!selectcontractlist.contains(user)){
						if(selectcontractlist.size()>maxnum){
							recipient_cb.setChecked(false);
							ToastUtils.display(mcontext, R.string.group_member_max_20);
							return;
						}else{
							user.setChecked(true);
							selectcontractlist.add(user);
						}
					}
					recipient_cb.setChecked(true);
				}
			}
		}
		
		
	};
	/**
	 * Also runs when initComponentValue sets the box during binding, and then acts on the newly
	 * bound user.
	 */
	CompoundButton.OnCheckedChangeListener myCheckedListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				if(isGroupContainUser(user)){
					// Reverting the box calls this listener again with false, which clears the
					// user's flag and removes it if present.
					recipient_cb.setChecked(false);
					ToastUtils.display(mcontext, R.string.one_exist_in_the_group);
					return;
				}
				if(!selectcontractlist.contains(user)){
					if(selectcontractlist.size()>maxnum){
						recipient_cb.setChecked(false);
						ToastUtils.display(mcontext, R.string.group_member_max_20);
						return;
					}else{
						user.setChecked(true);
						selectcontractlist.add(user);
					}
				}
			}else{
				user.setChecked(false);
				if(selectcontractlist.contains(user))
					selectcontractlist.remove(user);
			}
		}
	};
	/**
	 * Matches by fid only. A null group list means no match.
	 */
	private boolean isGroupContainUser(SearchContract _user){
		OapGroupRelation groupdetail;
		if(grouplist!=null){
			for(Iterator<OapGroupRelation> iterator=grouplist.iterator();iterator.hasNext();){
				groupdetail =  iterator.next();
	        	  if(_user.getFid()==groupdetail.getFid()){
	        		  return true;
	        	  }
	      	}
		}
		return false;
	}
	
	/**
	 * If the selection list already holds an entry with the same fid, that instance is bound
	 * instead. The checked flag and later contains/remove calls then act on the object kept in the
	 * list.
	 */
	public final void initComponentValue(SearchContract searchcontract) {
		if(searchcontract != null){
			long fid = searchcontract.getFid();
			for (SearchContract olduser : selectcontractlist) {
				if (fid == olduser.getFid()) {
					searchcontract = olduser;
					break;
				}
			}
			user = searchcontract;
			usernameText.setText(TextHelper.getFliteStr(user.getUsername()));
			phoneText.setText(TextHelper.getFliteStr(user.getSignature()));
			HeadImageLoader.displayImage(fid, user.getSysavatar(), faceImg);
			if (user.isChecked()) {
				recipient_cb.setChecked(true);
			} else {
				recipient_cb.setChecked(false);
			}
		}
	}
	
}
