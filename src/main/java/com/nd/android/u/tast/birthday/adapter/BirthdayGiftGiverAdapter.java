/*
 * Lists users who sent the current user gifts, one Myblesslist entry per row, with avatar, name, a
 * fixed action text, relative send time and a chat button. The list is given only through the
 * two-argument constructor; with no list the adapter reports zero rows. The chat button logs a
 * Flurry event and opens a conversation with that user. parserTime turns a time in seconds into a
 * relative "minutes/hours/days ago" text.
 */
package com.nd.android.u.tast.birthday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.birthday.dataStructure.Myblesslist;
import com.nd.android.u.tast.taskInterfaceImpl.TaskCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.android.u.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class BirthdayGiftGiverAdapter extends BaseAdapter {
	private final String TAG = "BirthdayGiftGiverAdapter";
	private List<Myblesslist> list = null;
	private Context mContext;
	
	public BirthdayGiftGiverAdapter(Context _context){
		super();
		mContext = _context;
	}
	
	/**
	 * @param _list 给自己送礼物的人
	 */
	public BirthdayGiftGiverAdapter(Context _context,List<Myblesslist> _list){
		super();
		mContext = _context;
		list = _list;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView, which reads list without a check, is not
		// reached without one.
		return  (null==list)?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return  (null==list)?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A holder is made and stored in the tag only for a new view; recycled views reuse it
		// below.
		if(convertView == null){
			Holder holder = new Holder();
			LayoutInflater inflate = LayoutInflater.from(mContext);
			convertView = inflate.inflate(R.layout.birthday_giftgiver_item, null);
			holder.iv_avatars = (ImageView) convertView.findViewById(R.id.iv_avatars);
			holder.tv_action = (TextView) convertView.findViewById(R.id.tv_action);
			holder.tv_givername = (TextView) convertView.findViewById(R.id.tv_givername);
			holder.tv_prompt = (TextView) convertView.findViewById(R.id.tv_prompt);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_blessinfo = (TextView) convertView.findViewById(R.id.tv_blessinfo);
			holder.iv_smile = (ImageView) convertView.findViewById(R.id.iv_smile);
			holder.tv_gold = (TextView) convertView.findViewById(R.id.tv_gold);
			holder.btn_chat = (Button) convertView.findViewById(R.id.btn_chat);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		// Final so the chat listener can capture this row's entry.
		final Myblesslist info = list.get(position);
		HeadImageLoader.displayImage(info.getUid(), TaskCallOtherModel.toContactGetSysAvatarID(info
				.getUid()), holder.iv_avatars);
		
		holder.tv_action.setText("送给你礼物");
		holder.tv_givername.setText(info.getUsername());
		// addtime is in seconds; multiplying by a long literal gives milliseconds as a long.
		holder.tv_time.setText(TimeUtils.getVTLastTime(new Date(info.getAddtime()*1000l), true));
		// A new listener on every bind ties the button to the entry the row now shows.
		holder.btn_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.onEvent("个人主页发起聊天");
				TaskCallOtherModel.openConversationByUser(mContext, info.getUid());
			}
		});
		
		return convertView;
	}

	class Holder{
		private ImageView iv_avatars,iv_smile;
		private TextView tv_action,tv_givername,tv_prompt,
		                tv_time,tv_blessinfo,tv_gold;
		private Button btn_chat;
	}
	
	/**
	 * 将以秒为单位的时间转换为相对当前时间的描述（分钟前、小时前、天前）.
	 * 
	 * @param time 时间，单位秒
	 * @return 相对时间描述
	 */
	public String parserTime(long time) {
		String result = "";
		long resultTime = 0;
		long current = System.currentTimeMillis();
		// The absolute difference is used, so a time in the future also reads as "ago".
		if (current > time*1000) {
			resultTime = (current - time*1000)/1000;
		} else {
			resultTime = (time*1000 - current)/1000;
		}
		// Every unit is rounded up by one, e.g. 125 seconds gives 2 + 1 = 3 minutes and 7300
		// seconds gives 2 + 1 = 3 hours.
		if (resultTime < 60*60) {
			int num = (int) (resultTime / 60);
			num += 1;
			result = num + "分钟前";
		} else if ( 60*60 < resultTime && resultTime < 60*60*24) {
			int num = (int) (resultTime / 60 / 60);
			num += 1;
			result = num  + "小时前";
		} else if (resultTime > 60*60*24) {
			int num = (int) (resultTime / 60 / 60 / 24);
			num += 1;
			result = num  + "天前";
			
		}
		return result;
	}

}
