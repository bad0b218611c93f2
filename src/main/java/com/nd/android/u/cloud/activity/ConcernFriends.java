/*
 * Shows a grid of recommended users, lets the user tick which ones to follow, and on the header's
 * right button saves everything to the server. The recommendations load in a ProgressTask, and
 * ticks are kept in m_listConcernFriends, which setSelect changes and getView reads back. Saving
 * is a chain: uploadPortrait, then a handler message, then commitOtherDataToServer, then
 * CommitToServer in the background, then commitTaskListener on the UI thread. On success the code
 * opens the next screen and calls FirstLoginOptionData.finishAllActivity, which this activity
 * registered with in onCreate.
 */
package com.nd.android.u.cloud.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.album.R;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.WeiBoModuler;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.business.OapComFactory;
import com.nd.android.u.cloud.data.FirstLoginOptionData;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weibo.manager.XYWeiboManager;
import com.nd.cropimage.bussiness.PortraitModify;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.util.ProgressTask;
import com.nd.weibo.WeiBoException;
import com.nd.weibo.buss.Manager;
import com.nd.weibo.buss.type.UserInfoList;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcernFriends extends HeaderActivity implements AdapterView.OnItemClickListener, PortraitModify.OnActivityListener {
	private static final String TAG = "ConcernFriends";

	private ProgressDialog m_dialog;
	protected BindUser m_user;
	protected GenericTask m_CommitTask;
	
	private ImageAdapter mAdapter;
	GridView mGridView;
	
	private Bitmap m_bmPortrait;
	private Bitmap m_bmShowPicture;
	/**
	 * True when the bitmaps came from the saved state, so initComponentValue keeps them instead of
	 * reading FirstLoginOptionData again.
	 */
	private boolean m_bUsedSavedInstance = false;
	
	TextView m_tvTitle;//标题
	Button m_btnRight;//上一步，第一步没有，下一步，最后一步为完成;
	
	protected int mWidth;
	private UserInfoList m_listFriends;
	/**
	 * User ids the user has ticked. setSelect adds and removes them, getView reads them to draw
	 * the marks, and CommitToServer sends them.
	 */
	private ArrayList<Long> m_listConcernFriends;
	
	/**
	 * Holds the result of WeiBoModuler.setVersion, which alone decides whether the commit task
	 * reports OK or FAILED.
	 */
	private boolean setRet;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restart, the bitmaps saved in onSaveInstanceState are read back under the same
		// FirstLoginOptionData keys.
		if(savedInstanceState != null) {
			m_bUsedSavedInstance = true;
			m_bmPortrait = savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getPortraitKey());
			m_bmShowPicture = savedInstanceState.getParcelable(FirstLoginOptionData.getInstance().getShowPictureKey());
		}
		initComponent();
		initEvent();
		
		// Registers with FirstLoginOptionData so that finishAllActivity can close this screen with
		// the others; onDestroy removes it again.
		FirstLoginOptionData.getInstance().addActivity(ConcernFriends.this);
	}
	
	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		if (super._onCreate(savedInstanceState)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(com.nd.android.u.oap.xy.R.layout.concern_friends);
		}
		// Returns true whatever the superclass returned, but the layout is only set when the
		// superclass returned true.
		return true;
	}
	
	@Override
    protected void initComponent() {
		super.initComponent();
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // 屏幕分辨率宽
		int hegiht = display.getHeight(); // 屏幕分辨率高
		// 如果是非正常方向
		if (width > hegiht) {
			width = hegiht;
		}
		mWidth = width;
		
		m_tvTitle = (TextView) findViewById(R.id.header_text_title);
		m_btnRight = (Button) findViewById(R.id.header_btn_right);
		m_btnRight.setVisibility(View.VISIBLE);
		m_btnRight.setText(getString(com.nd.android.u.oap.xy.R.string.next_step));
		
		mGridView = (GridView) findViewById(com.nd.android.u.oap.xy.R.id.image_grid_layout);
		mAdapter = new ImageAdapter();
		mGridView.setAdapter(mAdapter);
		
		m_listConcernFriends = new ArrayList<Long>();
		
		m_user = ApplicationVariable.INSTANCE.getCurrentUser();
	}
	
	@Override
	protected void initComponentValue() {
		super.initComponentValue();
		m_tvTitle.setText(getString(com.nd.android.u.oap.xy.R.string.concern_friend_step_five_of_five));
		
		// doInBackground returns 0 even when WeiBoException is caught, and then leaves
		// m_listFriends as it was.
		ProgressTask task = new ProgressTask(ConcernFriends.this, com.nd.android.u.oap.xy.R.string.getting_recommend_users) {
			@Override
			protected Integer doInBackground(Void... arg0) {
				try {
					m_listFriends = XYWeiboManager.INSTANCE.getRecommends();
				} catch (WeiBoException e) {
					e.printStackTrace();
				}
				return 0;
			}

			@Override
			protected void doSuccess() {
				mAdapter.setList(m_listFriends);
				mAdapter.notifyDataSetChanged();
			}
		};
		// initComponentValue runs from onStart, so the recommendations are fetched again every
		// time the activity starts.
		task.execute();
		
		// Takes the bitmaps from FirstLoginOptionData only when none were restored from saved
		// state.
		if(!m_bUsedSavedInstance) {	
			m_bmPortrait = FirstLoginOptionData.getInstance().getPortraitBitmap();
			
			m_bmShowPicture = FirstLoginOptionData.getInstance().getShowPicture();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			long id) {
		if(mAdapter != null){
			mAdapter.setSelect(view, position);
		}
	}
	
	/**
	 * 同步性别图标
	 * <p>
	 * </p>
	 * 
	 * @param imageView
	 *            图标
	 * @param gender
	 *            性别
	 */
	public void setSexImage(ImageView imageView, int gender) {
		if (gender == 1) { //男
			imageView.setBackgroundResource(com.nd.android.u.oap.xy.R.drawable.bt_male);
		} else if(gender == 2) {	//女
			imageView.setBackgroundResource(com.nd.android.u.oap.xy.R.drawable.bt_famale);
		} else {//默认为男
			imageView.setBackgroundResource(com.nd.android.u.oap.xy.R.drawable.bt_male);
		}
	}
	
	protected View.OnClickListener detailOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.header_btn_right:
				// The dialog stays up until handler case 0 or 2 dismisses it, or until
				// commitTaskListener does after the commit.
				m_dialog = ProgressDialog.show(
						ConcernFriends.this,
						getResources().getString(com.nd.android.u.oap.xy.R.string.remind),
						getResources().getString(com.nd.android.u.oap.xy.R.string.saving_userinfo), true);
				m_dialog.show();
				
				uploadPortrait();
				break;
			default:
				break;
			}
		}
	};
	
	// Result of the portrait upload: 0 = bad picture, 1 = uploaded, 2 = failed
	private Handler handler = new Handler() {
		// Messages are ignored while m_dialog is null. Case 1 leaves the dialog open, because the
		// commit task still has to run.
		@Override
		public void handleMessage(Message msg) {
			if (m_dialog != null) {
				switch (msg.what) {
				case 0:
					ToastUtils.display(com.nd.android.u.oap.xy.R.string.portrait_error_picture);
					m_dialog.dismiss();
					break;
				case 1:
					commitOtherDataToServer();
					break;
				case 2:
					ToastUtils.display(ConcernFriends.this, com.nd.android.u.oap.xy.R.string.lost_your_apply_message);
					m_dialog.dismiss();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	
	@Override
	protected void initEvent() {
		super.initEvent();
		mGridView.setOnItemClickListener(this);
		m_btnRight.setOnClickListener(detailOnClick);
	}
	
	private void uploadPortrait() {
		// With no portrait there is nothing to upload, so the commit starts at once and skips the
		// handler.
		if(m_bmPortrait != null){
			PortraitModify modifier = new PortraitModify(ConcernFriends.this, this,
					m_bmPortrait, m_bmShowPicture, handler);
			
			modifier.updateImage();
		}else{
			commitOtherDataToServer();
		}
	}
	
	private void commitOtherDataToServer() {
		
		// Stops a second commit while one is RUNNING; a task that is pending or finished is
		// replaced.
		if (m_CommitTask != null) {
			if (m_CommitTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
		}
		
		m_CommitTask = new CommitToServer();
		m_CommitTask.setListener(commitTaskListener);
		// The params stay empty, because CommitToServer reads the activity's fields directly.
		TaskParams params = new TaskParams();

		m_CommitTask.execute(params);
	}
	
	/**
	 * Follows the ticked users, records them as friends locally and on the server, then calls
	 * setVersion and updates the score. Only setVersion's result reaches the listener.
	 */
	private class CommitToServer extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			StringBuffer errorMsg = new StringBuffer();
			// Joins the ticked ids for the error text; for example, ids 5 and 7 give "5+7+".
			String concerns = "";
			if(m_listConcernFriends != null && m_listConcernFriends.size() > 0){	//批量关注
				for (Long l : m_listConcernFriends) {
					long id = l;
					concerns = concerns + id;
					concerns = concerns + "+";
				}
				try {
					boolean ret = Manager.getInstance(ConcernFriends.this).follow(m_listConcernFriends, false);
					if(!ret){
						errorMsg.append("follow error:" + concerns + "--");
					}
					
					// Each ticked id is added to friend group 0 locally, whatever follow returned.
					for (Long l : m_listConcernFriends) {
						long fid = l; 
						GlobalVariable.getInstance().getFriendGroups().addFriend(0, fid, null);
					}
					
					//提交加好友
		    		try {
						// Friend requests go out for the same ids. An HttpException is only
						// logged, whatever its status code, and does not change the task result.
						OapComFactory.getInstance().getOapFriendGroupcom().friendApply(m_listConcernFriends, "");
					} catch (HttpException e) {
						switch (e.getStatusCode()) {
						case HttpStatus.SC_FORBIDDEN:
							e.printStackTrace();
							break;
						case HttpStatus.SC_NOT_ACCEPTABLE:
							e.printStackTrace();
							break;
						default:
							e.printStackTrace();
							break;
						}
					}
		    		
				}catch (Exception e) {
					e.printStackTrace();
					errorMsg.append("tagChange Exception:" + concerns + "--");
				}
				
			}
			
			setRet = WeiBoModuler.setVersion();
			if(setRet){
				AjaxCom ac = new AjaxCom();
				JSONObject actionJson = null;
				try {
					actionJson = ac.getInitwizardScore();
					int code = actionJson.getInt("code");
					// The code treats both 200 and 201 as success; any other code leaves the score
					// unchanged.
					if(code == 200 || code == 201){
						int getExp = JSONObjecthelper.getInt(actionJson, "exp");
						int getMoney = JSONObjecthelper.getInt(actionJson, "money");
						
						JSONObject getScoreJson = null;
						// On a level-up the full score is fetched again. Otherwise the exp and
						// money from the reply are added to the stored totals, so a total exp of
						// 100 with exp 20 becomes 120.
						if(JSONObjecthelper.getInt(actionJson, "levelup") > 0){
							try {
								getScoreJson = ac.getUserscore(0L);// 获取积分
							} catch (HttpAuthException e) {
								e.printStackTrace();
							} catch (ResponseException e) {
								e.printStackTrace();
							} catch (HttpServerException e) {
								e.printStackTrace();
							} catch (HttpException e) {
								e.printStackTrace();
							}
							int getScoreCode = JSONObjecthelper.getInt(getScoreJson, "code");
							// getScoreJson stays null when one of the exceptions above was caught,
							// and this check then skips setScoreData.
							if(getScoreJson != null && getScoreCode== 200){
								GlobalVariable.getInstance().mOapScore.setScoreData(getScoreJson);
							}
						}else{
							GlobalVariable.getInstance().mOapScore.setTotalexp( GlobalVariable.getInstance().mOapScore.getTotalexp() + getExp);
							GlobalVariable.getInstance().mOapScore.setTotalmoney( GlobalVariable.getInstance().mOapScore.getTotalmoney() + getMoney);
						}
					}
				} catch (HttpAuthException e) {
					e.printStackTrace();
				} catch (ResponseException e) {
					e.printStackTrace();
				} catch (HttpServerException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return setRet ? TaskResult.OK : TaskResult.FAILED;
		}

	}
	
	protected TaskListener commitTaskListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// cancel comes before dismiss on the same dialog.
			if(m_dialog != null){
				m_dialog.cancel();
				m_dialog.dismiss();
			}
			
			if (result == TaskResult.OK) {
				ToastUtils.display(ConcernFriends.this, com.nd.android.u.oap.xy.R.string.save_userinfo);
				
				// The next screen is started first, then every activity registered in
				// FirstLoginOptionData is finished, this one included.
				finshAndGo();
				FirstLoginOptionData.getInstance().finishAllActivity();
			} else {
				ToastUtils.display(ConcernFriends.this,com.nd.android.u.oap.xy.R.string.lost_your_apply_message);
			}
		}
	};
	
	private void finshAndGo(){
		// The unit id comes from the current user, else from the last logged-in user, else it
		// stays 0.
		int unitId= 0;
		if(ApplicationVariable.INSTANCE.getCurrentUser() != null){
			unitId = ApplicationVariable.INSTANCE.getCurrentUser().getUnitid();
		}else{
			UserInfo usInfo = ApplicationVariable.INSTANCE.getLastLoginUser();
			if(usInfo != null){
				unitId = usInfo.getOapUnitId();
			}
		}
		// The default unit goes to BootLotteryActivity. Any other unit opens MainFrameActivty with
		// the extra "id" set to 2.
		if(Configuration.DEFAULTUNITID == unitId){
			Intent intent = new Intent(ConcernFriends.this, BootLotteryActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent();
			intent.setClass(this, MainFrameActivty.class);
			Bundle mbudle = new Bundle();
			mbudle.putInt("id", 2);
			intent.putExtras(mbudle);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initComponentValue();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves both bitmaps under the keys that onCreate reads back.
		outState.putParcelable(FirstLoginOptionData.getInstance().getPortraitKey(), m_bmPortrait);
		outState.putParcelable(FirstLoginOptionData.getInstance().getShowPictureKey(), m_bmShowPicture);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		FirstLoginOptionData.getInstance().removeActivity(ConcernFriends.this);
		super.onDestroy();
	}
	
	@Override
	public void succeedChanging(String myUriStr, String myShowUriStr) {
	}
	
	class ImageAdapter extends BaseAdapter {

		/**
		 * Set from m_listFriends in doSuccess; getItem, setSelect and getView read users from it.
		 */
		UserInfoList list;
		
		public void setList(UserInfoList list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			// The count comes from m_listFriends while the items come from list, so the later
			// reads check position against list.size().
			return m_listFriends == null ? 0 : m_listFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * 单击事件选择加好友与否
		 * @param convertView
		 * @param position
		 */
		public void setSelect(View convertView, int position){
			// The tick mark's visibility is the toggle: VISIBLE means selected, GONE means not
			// selected.
			if(convertView != null){
				Holder holder = (Holder)convertView.getTag();
				if(holder.mivClicked.getVisibility() == View.VISIBLE){
					holder.mivClicked.setVisibility(View.GONE);
					if(list != null && position < list.size()){
						long lFid = list.get(position).uid;
						// Long.valueOf makes this remove the matching id object and not the
						// element at that index, as remove(long) would.
						m_listConcernFriends.remove(Long.valueOf(lFid));
					}
				}else if(View.GONE == holder.mivClicked.getVisibility()){
					holder.mivClicked.setVisibility(View.VISIBLE);
					if(list != null && position < list.size()){
						long lFid = list.get(position).uid;
						// Adds the id only when the mark was GONE. Because getView sets the mark
						// from the list, an id already in the list is not added twice.
						m_listConcernFriends.add(lFid);
					}
				}
			}
		}
		
		/**
		 * Reads the selection from the mark on the view; a null view counts as not selected.
		 */
		public boolean getViewIsSelected(View convertView){
			boolean bSelected = false;
			if(convertView != null){
				Holder holder = (Holder)convertView.getTag();
				if(holder.mivClicked.getVisibility() == View.VISIBLE){
					bSelected = true;
				}
			}
			return bSelected;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ConcernFriends.this).inflate(com.nd.android.u.oap.xy.R.layout.image_grid_item_concern, null);
				holder = new Holder();
				holder.mFaceImageView = (ImageView) convertView.findViewById(com.nd.android.u.oap.xy.R.id.image_grid_item_img_face);
				holder.mivClicked = (ImageView) convertView.findViewById(com.nd.android.u.oap.xy.R.id.clicked_to_concern);
				
				// New cells start unselected. Every cell's mark is set again below from m_listConcernFriends.
				holder.mivClicked.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mFaceImageView.getLayoutParams();
				if(lp != null && mWidth != 0){
					// Four square faces per row with a 10 px margin; for example, mWidth 720 gives
					// 170 px.
					lp.width = mWidth / 4 - 10;
					lp.height = mWidth / 4 - 10;
					holder.mFaceImageView.setLayoutParams(lp);
				}else if(mWidth != 0){
					// When the face view has no layout params, square RelativeLayout params of the
					// same size are created.
					RelativeLayout.LayoutParams lpNew = new RelativeLayout.LayoutParams(mWidth / 4 - 10, mWidth / 4 - 10);
					holder.mFaceImageView.setLayoutParams(lpNew);
				}
				
				holder.mtvName = (TextView) convertView
						.findViewById(com.nd.android.u.oap.xy.R.id.image_grid_item_text_name);
				

				convertView.setTag(holder);
			}
			
			if(list != null && position < list.size()){
				long uid = list.get(position).uid;
				// contains boxes the long uid to a Long, so a recycled cell shows its mark only
				// when this user is ticked.
				holder.mivClicked.setVisibility(m_listConcernFriends.contains(uid) ? View.VISIBLE : View.GONE);
				// Loads the avatar into the reused face view using the user's system avatar id
				// from UserCacheManager.
				HeadImageLoader.displayImage(uid, UserCacheManager.getSysAvatarId(uid), holder.mFaceImageView);
				holder.mtvName.setText(String.valueOf(list.get(position).nickname));
			}
			

			return convertView;
		}
		
		/**
		 * Caches a cell's views in its tag so recycled cells skip findViewById.
		 */
		class Holder {
			ImageView mFaceImageView;
			TextView mtvName;
			ImageView mivClicked;
		}
		
	}
	
}
