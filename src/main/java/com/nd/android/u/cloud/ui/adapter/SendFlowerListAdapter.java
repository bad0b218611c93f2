/*
 * Fills a three-column waterfall grid of people who can be sent flowers, turning each
 * PhotoWallItem into a tile with avatar, name and department. Tapping the avatar opens that
 * person's weibo profile. Tapping the flower icon logs an analytics event and opens a
 * SendFlowerDialog loaded with the current item id and flower count from ContactGlobalVariable.
 * When the dialog reports success, flowerDialogListener stores the returned backpack and updates
 * that global count, so the next dialog starts with the new amount.
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.commonInterface.ISendFlowerDialogListener;
import com.flurry.android.FlurryAgent;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.nd.android.u.cloud.adapter.BaseListViewAdapter;
import com.nd.android.u.cloud.bean.BackPackItem;
import com.nd.android.u.cloud.view.widge.waterfall.PhotoWallItem;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.weibo.ui.wbflow.SendFlowerDialog;
import com.nd.weibo.util.WeiboActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendFlowerListAdapter extends BaseListViewAdapter implements PLA_AdapterView.OnItemClickListener{

	public Context mContext = null;
	public final float VIEW_ITEM_PADDING = 2f;
	public final int WATERFALL_MODE_COL = 3;
	
	public SendFlowerListAdapter(Context context) {
		super(context, null);
		mContext = context;
	}

	public SendFlowerListAdapter(Context context, ArrayList<Object> arrays) {
		super(context, arrays);
		mContext = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		final SendFlowerViewHolder holder;
		// Items supplied to this adapter must be PhotoWallItem instances, or this cast throws.
		final PhotoWallItem photoWallItem = (PhotoWallItem)getItem(position);
		if(view == null){
			holder = new SendFlowerViewHolder();
			view = LinearLayout.inflate(context, R.layout.send_flower_task_item, null);
						
			holder.userShowIv = (ImageView) view.findViewById(R.id.iv_avatar);
			holder.userNameTv = (TextView) view.findViewById(R.id.tv_name);
			holder.depNameTv = (TextView) view.findViewById(R.id.tv_departname);
			holder.sendFlowerIv = (ImageView)view.findViewById(R.id.iv_sendflower);
			view.setTag(holder);
		}else{
			holder = (SendFlowerViewHolder)view.getTag();;
		}
		// Size is applied on every bind so recycled tiles follow the current screen width.
		setImageViewSize(holder.userShowIv);
		holder.userNameTv.setText(photoWallItem.userNameStr);
		holder.depNameTv.setText(photoWallItem.depNameStr);
		HeadImageLoader.displayImage(photoWallItem.uid, -1, (byte)6, holder.userShowIv);
		// Listeners are made on every bind and capture the final item, so a recycled tile acts on
		// the person it shows now.
		holder.userShowIv.setOnClickListener(new View.OnClickListener() {//点击图片方法区
			public void onClick(View v) {
				WeiboActivityUtils.toTweetProfileActivity(mContext, photoWallItem.uid);
			}
		});
		holder.sendFlowerIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FlurryAgent.onEvent("送花");
				SendFlowerDialog sFDialog = new SendFlowerDialog(mContext, flowerDialogListener);
				// Item id and count are read from the global store at click time, so each dialog
				// sees values saved by earlier successes.
				sFDialog.mItemId = ContactGlobalVariable.getInstance().mItemid;
				sFDialog.mFlowerNum = ContactGlobalVariable.getInstance().mFlowerNum;
				sFDialog.showDialog(photoWallItem.uid);
			}
		});
		return view;
	}
	
	protected ISendFlowerDialogListener flowerDialogListener = new ISendFlowerDialogListener() {
		
		@Override
		public void onSuccessNum(Context mcontext,int sNum,List<BackPackItem> backPackList) {
			// A null result becomes an empty list, so the global store never receives null.
			if(backPackList == null) {
				backPackList = new ArrayList<BackPackItem>();
			}
			ContactGlobalVariable.getInstance().setFlowerBackPackList(backPackList);
			Map<Long, BackPackItem> flowerBackPackMap = ContactGlobalVariable.getInstance().getFlowerBackPackMap();
			// The count changes only when the backpack holds the selected item id; otherwise the
			// previous count stays.
			if(flowerBackPackMap != null && flowerBackPackMap.containsKey(ContactGlobalVariable.getInstance().mItemid)) {
				ContactGlobalVariable.getInstance().mFlowerNum = flowerBackPackMap.get(ContactGlobalVariable.getInstance().mItemid).amount;
			}
		}
		
		@Override
		public void onCancel(Context mcontext) {
			
		}
	};

	public void setImageViewSize(ImageView imageView) {
		ViewGroup.LayoutParams lParams = imageView.getLayoutParams();
		// Width is one third of the screen minus twice the item padding; for example, a 1080-pixel
		// screen with dip2px giving 8 pixels for 4 dp gives 360 - 8 = 352.
		int iW = ApplicationVariable.INSTANCE.displayMetrics.widthPixels / WATERFALL_MODE_COL - DisplayUtil.dip2px(mContext, VIEW_ITEM_PADDING * 2);
		// Shifting right by one halves, so the height is 1.5 times the width: 352 * 3 = 1056, and
		// 1056 >> 1 = 528.
		int iH = (iW * 3) >> 1;
		lParams.width = iW;
		lParams.height = iH;
		imageView.setLayoutParams(lParams);
	}
	
	@Override
	public void onItemClick(com.huewu.pla.lib.internal.PLA_AdapterView<?> parent,
			View view, int position, long id) {
		
	}
	
	private static final class SendFlowerViewHolder {
		ImageView userShowIv = null;
		TextView userNameTv = null;
		TextView depNameTv = null;
		ImageView sendFlowerIv = null;
	}
}
