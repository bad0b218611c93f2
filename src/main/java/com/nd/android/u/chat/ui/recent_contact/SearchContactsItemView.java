/*
 * Renders one row of a contact search result and routes its two taps. updateContent fills the
 * avatar, the remark name and a subtitle that tells local results from network results. It shows
 * the add icon only for non-friends and binds click handlers that capture the given activity, item
 * and forwarding parameters. The add tap goes through onClickAdd, which picks a self-warning, an
 * already-friend toast or one of two request dialogs. The row tap goes through onClickItem, which
 * either forwards content or opens a profile or a chat.
 */
package com.nd.android.u.chat.ui.recent_contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.Entity.ForwardingParam;
import com.nd.android.u.chat.ChatGlobalVariable;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.PersonContactItem;
import com.nd.android.u.chat.business.image.SimpleChatHeadImageLoader;
import com.nd.android.u.chat.ui.message_chat.ChatActivity;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.bean.SearchContactsItem;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import de.greenrobot.event.EventBus;

public class SearchContactsItemView extends RelativeLayout
{
	private View mRoot;
	private ImageView mIvPic;
	private TextView mTvMsgTitle;
	private TextView mTvMsgContent;
	private ImageView mIvAdd;

	public SearchContactsItemView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		// Inflating with this as root attaches the layout to the view, so mRoot is the
		// RelativeLayout itself and the lookups below search its inflated children.
		mRoot = LayoutInflater.from(getContext()).inflate(
				R.layout.search_contacts_item, this);

		mIvPic = (ImageView) mRoot.findViewById(R.id.pic);
		mTvMsgTitle = (TextView) mRoot.findViewById(R.id.msg_title);
		mTvMsgContent = (TextView) mRoot.findViewById(R.id.msg_content);
		mIvAdd = (ImageView) mRoot.findViewById(R.id.add);

	}

	public void updateContent(final Activity activity,final SearchContactsItem item,
			final ForwardingParam forwardingParam, boolean localSearch)
	{

		long id = item.getId();
		// The default face is set first so that a recycled row drops the previous contact's
		// picture before displayByUser runs.
		mIvPic.setImageResource(R.drawable.face_default);
		SimpleChatHeadImageLoader.displayByUser(mIvPic, id);
		mTvMsgTitle.setText(TextHelper
				.getFliteStr(ChatCallOtherModel.OrganizationEntry
						.getUserComment(id)));

		if (localSearch)
		{
			mTvMsgContent.setText("通讯录搜索结果");
		}
		else
		{
			mTvMsgContent.setText("网络搜索结果");
		}
		
		int addVisibility;

		if (item.isFriend()){
			addVisibility = View.GONE;
		} else{
			addVisibility = View.VISIBLE;
			// The listener is replaced only on non-friend rows; on friend rows the icon is hidden,
			// so a listener left over from a recycled row cannot be tapped.
			mIvAdd.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v)
				{
					onClickAdd(activity,item);
				}
			});
		}

		mIvAdd.setVisibility(addVisibility);

		mRoot.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onClickItem(activity,item, forwardingParam);
			}
		});

	}

	private void onClickAdd(Context ctx,SearchContactsItem data){
		OapUser user = ChatCallOtherModel.OrganizationEntry
					.getOapUser(data.getId());

			// The checks run in order: own account, already in the friend group, different unit
			// (friend request dialog), same unit (follow request dialog). For example, a user with
			// the caller's unitid who is not yet a friend gets the follow dialog.
			if (user.getFid() == ApplicationVariable.INSTANCE.getCurrentUser()
					.getUid())
			{
				ToastUtils.display(ctx, R.string.canot_add_self);
			}else if (ChatCallOtherModel.OrganizationEntry
					.isInMyFriendGroup(user.getFid()))
			{
				ToastUtils
						.display(
								ctx, "\""
										+ user.getUserName()
										+ "("
										+ user.getFid()
										+ ")\""
										+ this
												.getResources()
												.getString(
														R.string.already_be_friend));
			}
			else if (user.getUnitid() != ApplicationVariable.INSTANCE
					.getCurrentUser().getUnitid())
			{
				ChatCallOtherModel.OrganizationEntry
						.openAddFriendRequestDialog(ctx, user);
			}
			else
			{
				ChatCallOtherModel.OrganizationEntry
						.openAddFriendFollowRequestDialog(ctx, user);
			}
	}

	private void onClickItem(Activity activity,SearchContactsItem item,
			ForwardingParam forwardingParam)
	{
		long uid = item.getId();
		// When the global transmit flag is on, a tap forwards the pending content to this contact
		// instead of navigating; only the id is filled in on the PersonContactItem.
		if (ChatGlobalVariable.getInstance().isIstransmit())
		{
			PersonContactItem persionitem = new PersonContactItem();
			persionitem.setId(String.valueOf(uid));
			persionitem.onForwarding(activity, forwardingParam);
		}
		else
		{
			// Tapping your own entry opens your profile rather than a chat.
			if (uid == ApplicationVariable.INSTANCE.getCurrentUser().getUid())
			{
				ChatCallOtherModel.WeiboEntry.gotoTweetProfileActivity(activity, uid);
			}
			else
			{
				if (uid == ApplicationVariable.INSTANCE.getCurrentUser()
						.getUid())
				{
					// 提示不能和自己聊天
					ToastUtils.display(R.string.chat_to_self);
					return;
				}

				// 发送一个事件关闭搜索
				EventBus.getDefault().post("recent_contact_close_search_ui");

				Intent intent = new Intent(activity, ChatActivity.class);
				Bundle b = new Bundle();

				// ChatActivity receives the contact id under the extra key fid.
				b.putLong("fid", uid);
				intent.putExtras(b);

				activity.startActivity(intent);
			}

		}

	}

}
