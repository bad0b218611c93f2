/*
 * Screen for keeping the user's list of quick-reply texts. It loads them from the quick-reply DAO,
 * seeding the store from a string-array resource when it returns nothing. It shows them through
 * QuickReplyAdapter and lets a DragListViewController reorder rows by dragging or select one by
 * tapping. Selecting a row switches the bottom bar from add mode to modify/delete mode and
 * attaches an "add" footer row that switches back. Reordering only changes the in-memory list and
 * sets a flag, and the whole list is written back to the DAO in onPause.
 */
package com.nd.android.u.chat.ui.chat_relative_quickreply;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.QuickReply;
import com.nd.android.u.chat.bean.QuickReplyList;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.db.dao.QuickReplyDao;
import com.nd.android.u.chat.ui.BaseActivity;
import com.nd.android.u.chat.ui.widge.DragListViewController;
import com.nd.android.u.utils.ToastUtils;

public class QuickReplyAcitivty extends BaseActivity implements View.OnClickListener{
	private QuickReplyDao mQuickReplyDao;
	private DragListViewController mDragListViewController;
	private QuickReplyAdapter mQuickReplyAdapter;
	private QuickReplyList mQuickReplyList;
	private ListView lvQuickReply;
	private View	 mFooterView;
	private Button btAdd;
	private Button btDel;
	private Button btModify;
	private EditText etText;
	/**
	 * Modes for changeLayout; any value other than SHOW_DEL is handled as add mode.
	 */
	private static final int SHOW_ADD = 0;
	private static final int SHOW_DEL = 1;
	/**
	 * Id given to the footer so the shared onClick can tell a footer tap apart from the buttons'
	 * resource ids.
	 */
	private static final int FOOTER_VIEW_ID = 99;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_reply);
		initView();
	}
	
	private void initView(){
		btAdd = (Button)findViewById(R.id.btAdd);
		btDel = (Button)findViewById(R.id.btDel);
		btModify = (Button)findViewById(R.id.btModify);
		etText = (EditText)findViewById(R.id.etText);
		TextView tvTitle = (TextView)findViewById(R.id.header_text_title);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText(R.string.quick_reply);
		findViewById(R.id.header_btn_left).setOnClickListener(this);
		findViewById(R.id.header_layout_right).setVisibility(View.INVISIBLE);
		btAdd.setOnClickListener(this);
		btDel.setOnClickListener(this);
		btModify.setOnClickListener(this);
		// Must run before the adapter is built, because the adapter keeps the list reference
		// passed to it; reversing the order would hand it null.
		getReplyTexts();
		lvQuickReply = (ListView)findViewById(R.id.lvQuickReply);
		mQuickReplyAdapter = new QuickReplyAdapter(this, mQuickReplyList);
		// The footer is attached before setAdapter, the order that older ListView releases require
		// for addFooterView.
		getFooterView();
		lvQuickReply.addFooterView(mFooterView);
		lvQuickReply.setAdapter(mQuickReplyAdapter);
		lvQuickReply.getAdapter();
		mDragListViewController = new DragListViewController(this,lvQuickReply);
		mDragListViewController.manageList();		
		mDragListViewController.setOnEventListener(listener);
		mbIsResorted = false;
		// Starting in add mode removes the footer just attached, so the list first appears without
		// it.
		changeLayout(SHOW_ADD);
	}
	
	private void getFooterView(){
		mFooterView = mQuickReplyAdapter.getFooterView();
		mFooterView.setTag(false);
		mFooterView.setId(FOOTER_VIEW_ID);
		mFooterView.setOnClickListener(this);
	}
	
	/**
	 * Detaching and reattaching the adapter around removeFooterView makes the ListView rebuild its
	 * wrapped adapter without the footer row.
	 */
	private void removeFooterView(){
		lvQuickReply.setAdapter(null);
		lvQuickReply.removeFooterView(mFooterView);
		lvQuickReply.setAdapter(mQuickReplyAdapter);
	}
	
	/**
	 * Index of the row being edited, or -1 when none; set by a row tap and reset after a
	 * successful delete.
	 */
	private int mPosition = -1;
	/**
	 * Once true, onModity skips its own DAO update and onPause writes every entry back.
	 */
	private boolean mbIsResorted = false;

	private DragListViewController.onEventListener listener = new DragListViewController.onEventListener(){
		@Override
		public void onSwitch(int from, int to) {
			if (from != to){
				mbIsResorted = true;
				mQuickReplyList.exchange(from, to);
				mQuickReplyAdapter.notifyDataSetChanged();
				changeLayout(SHOW_ADD);
			}
		}

		@Override
		public void onClick(int position) {
			// Positions outside the list are ignored; with 5 replies, position 5 (the footer row)
			// fails the check.
			if (position >= 0 && position< mQuickReplyList.size()){
				etText.setText(mQuickReplyList.get(position).getText());
				changeLayout(SHOW_DEL);
				etText.requestFocus();
				mPosition = position;
			}
		}
	};
	
	private void getReplyTexts(){
		mQuickReplyDao = ChatDaoFactory.getInstance().getQuickReplyDao();
		mQuickReplyList = mQuickReplyDao.getReply();
		// Each default text gets its array index as its order, e.g. the third string gets order 2,
		// and is inserted into the DAO one at a time.
		if (mQuickReplyList == null || mQuickReplyList.size() == 0){
			String[] replys = getResources().getStringArray(R.array.quick_reply);
			mQuickReplyList = new QuickReplyList();
			for (int i=0,len=replys.length; i<len; i++){
				QuickReply qr = new QuickReply();
				qr.setText(replys[i]);
				qr.setOrder(i);
				mQuickReplyList.add(qr);
				mQuickReplyDao.insertReply(qr);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
        if(viewID == R.id.header_btn_left)
        {
            finish();
        }else if(viewID == R.id.btDel) {
        	onDel();
        }else if(viewID == R.id.btAdd) {
        	onAdd();
        }else if(viewID == R.id.btModify) {
        	onModity();
        }else if(viewID == FOOTER_VIEW_ID) {
        	changeLayout(SHOW_ADD);	
        }
	}

	/**
	 * The row is removed from memory only after the DAO reports success, which keeps the list and
	 * the store matching. Nothing happens when no row is selected.
	 */
	private void onDel(){
		if (mPosition > -1 && mPosition < mQuickReplyList.size()){
			QuickReply qr = mQuickReplyList.get(mPosition);
			boolean result = mQuickReplyDao.deleteReply(qr);
			if (result){
				mPosition = -1;
				mQuickReplyList.remove(qr);
				mQuickReplyAdapter.notifyDataSetChanged();
				changeLayout(SHOW_ADD);
			}else{
				ToastUtils.display(this, R.string.quick_reply_del_fail);
			}
		}
	}
	private void onAdd(){
		String strText = etText.getText().toString().trim();
		if (isIllegalText(strText)){
			return;
		}
		QuickReply qr = new QuickReply();
		qr.setText(strText);
		// The order is the current size, so a new reply goes last; with entries ordered 0 to 2 it
		// gets 3.
		qr.setOrder(mQuickReplyList.size());
		
		long id = mQuickReplyDao.insertReply(qr);
		// A negative id from the insert counts as failure, and the list and the edit box are left
		// unchanged.
		if (id < 0){
			ToastUtils.display(this, R.string.quick_reply_add_fail);
		}else{
			mQuickReplyList.add(qr);
			mQuickReplyAdapter.notifyDataSetChanged();
			hideSoftInput();
			etText.setText("");
		}
	}
	private void onModity(){
		String strText = etText.getText().toString().trim();
		if (isIllegalText(strText)){
			return;
		}
		// The text is changed in memory first. After a reorder, the DAO write is deferred to
		// onPause, which updates every entry and so also saves this text.
		if (mPosition >= 0){
			QuickReply qr = mQuickReplyList.get(mPosition);
			qr.setText(strText);
			if (!mbIsResorted){
				long nRet = mQuickReplyDao.updateReply(qr);
				if (nRet < 0){
					ToastUtils.display(this, R.string.quick_reply_modify_fail);
				}else{
					mQuickReplyAdapter.notifyDataSetChanged();
				}
			}
			hideSoftInput();
		}
	}
	/**
	 * Returns true and shows a toast when the trimmed text is empty or isExist reports it is
	 * already in the list; callers then abort.
	 */
	private boolean isIllegalText(String strText){
		boolean bResult = false;
		if (TextUtils.isEmpty(strText)){
			ToastUtils.display(this, R.string.quick_reply_empty);
			bResult = true;
		}else if (mQuickReplyList.isExist(strText)){
			ToastUtils.display(this, R.string.quick_reply_add_repeat);
			bResult = true;
		}
		return bResult;
	}
	
	private void changeLayout(int flag){
		if (flag == SHOW_DEL){
			btAdd.setVisibility(View.GONE);
			btModify.setVisibility(View.VISIBLE);
			btDel.setVisibility(View.VISIBLE);
			// The footer is added only when absent, and the adapter is set again so the change
			// takes effect.
			int nCount = lvQuickReply.getFooterViewsCount();
			if (nCount == 0){
				lvQuickReply.addFooterView(mFooterView);
				lvQuickReply.setAdapter(mQuickReplyAdapter);
			}
		}else {
			btAdd.setVisibility(View.VISIBLE);
			btModify.setVisibility(View.GONE);
			btDel.setVisibility(View.GONE);
			etText.setText("");
			removeFooterView();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops at the first failed update with a toast, leaving the remaining entries unwritten.
		// The flag is never cleared, so every later pause writes the list again.
		if (mbIsResorted){
			mQuickReplyList.resort();
			for (QuickReply qr:mQuickReplyList){
				long nResult = mQuickReplyDao.updateReply(qr);
				if (nResult < 0){
					ToastUtils.display(this, R.string.quick_reply_modify_fail);
					return;
				}
			}
		}
	}
}
