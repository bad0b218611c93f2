/*
 * Binds followed public-account entries to grid cells. setPspList copies the references from the
 * given list into the adapter's own synchronized list. getView reuses cells through the Holder
 * tag, binds the entry, wires its delete button to DelBtnListener and tags the cell with its pspid
 * under R.id.psp_icon. That tag and the Holder let PspListFragment find and rebind a single
 * account's cell.
 */
package com.nd.android.u.chat.ui.message_pub;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PublicNumberInfo;
import com.nd.android.u.controller.PortraitManager;
import com.nd.android.u.controller.PublicNumberController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Title: PspListFragmentAdapter</p>
 * <p>Description: P公共平台列表适配器</p>
 */
public class PspListFragmentAdapter extends BaseAdapter {

	/**
	 * Changes to the caller's list are not seen after setPspList, but edits to the shared
	 * PublicNumberInfo objects are.
	 */
	public List<PublicNumberInfo> mPspList = Collections.synchronizedList(new ArrayList<PublicNumberInfo>());
	private Context mContext;
	private DelBtnListener mcallback;

	public PspListFragmentAdapter(Context _Context, DelBtnListener _Callback) {

		this.mContext = _Context;
		this.mcallback = _Callback;
	}
	
	/**
	 * A null list empties the adapter.
	 */
	public void setPspList(ArrayList<PublicNumberInfo> pspList){
		if(pspList != null){
			mPspList.clear();
			mPspList.addAll(pspList);
		}else{
			mPspList.clear();
		}
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return mPspList == null ? 0 : mPspList.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return mPspList == null ? null : mPspList.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is replaced.
		return position;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Holder holder = new Holder();
			LayoutInflater inflate = LayoutInflater.from(mContext);
			convertView = inflate.inflate(R.layout.chat_psp_gridlist_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.psp_icon);
			holder.authImage = (ImageView) convertView.findViewById(R.id.psp_auth_public);
			holder.delImgrv = (RelativeLayout) convertView.findViewById(R.id.psp_del_icon_rv);
			holder.name = (TextView) convertView.findViewById(R.id.psp_name);
			holder.dismissed = (TextView) convertView.findViewById(R.id.tvDismissed);

			convertView.setTag(holder);
		}

		Holder holder = (Holder) convertView.getTag();

		final PublicNumberInfo pspinfo = mPspList.get(position);

		holder.setData(pspinfo);


		// The listener is set again on each bind so a recycled cell's button acts on the entry now
		// shown.
		holder.delImgrv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

				mcallback.delBtnClick(pspinfo);
					
				}
			});

		// Stored as a Long, which the fragment's request observer checks with instanceof before
		// comparing ids.
		convertView.setTag(R.id.psp_icon, pspinfo.pspid);

		
		return convertView;
	}
	
	public interface DelBtnListener {
		public void delBtnClick(PublicNumberInfo mInfo);
	}
	
	public static class Holder {
		ImageView	image;			// 头像
		ImageView	authImage;		// 是否认证图标
		TextView name;
		RelativeLayout	delImgrv;		// 移除按钮
		TextView dismissed;
		PublicNumberInfo info;

		public void setData(PublicNumberInfo pspinfo) {
			if (pspinfo != null) {
				// Only auth equal to 1 shows the verification badge.
				if (pspinfo.auth == 1) {
					authImage.setVisibility(View.VISIBLE);
				} else {
					authImage.setVisibility(View.GONE);
				}

				info = pspinfo;

				// The text color and dismissed label are set only for named entries.
				if (TextUtils.isEmpty(pspinfo.name)) {
					name.setText(pspinfo.pspid + "");
				}
				else {
					if (PublicNumberController.isDimissed(pspinfo.pspid))
					{
						// Dismissed accounts get grey text and the label. INVISIBLE keeps the
						// label's space, so the cell layout does not shift.
						name.setTextColor(0xffbababa);
						dismissed.setVisibility(View.VISIBLE);
					}
					else
					{
						name.setTextColor(0xff000000);
						dismissed.setVisibility(View.INVISIBLE);
					}
					name.setText(pspinfo.name);}
				// The portrait is loaded by pspid for every non-null entry.
				PortraitManager.INSTANCE.displayPublicNumberPortrait(pspinfo.pspid, image, true);
			}
		}
	};
	
}
