/*
 * Opens a gift package when its item is used. doUse checks the network and the request parameters,
 * then runs OpenGifts, which sends a UseGifts request off the UI thread. The background step turns
 * the response into a message and records whether it succeeded. The post step closes the progress
 * dialog, then either shows that message and asks the callback to refresh, or reports failure.
 * Giving is left to BaseProcess.
 */
package com.nd.android.backpacksystem.data;

import android.app.Activity;
import android.app.ProgressDialog;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.helper.Utils;
import com.nd.android.backpacksystem.listener.DialogCallBack;
import com.nd.android.backpacksystem.serverinterface.RequestResult;
import com.nd.android.backpacksystem.serverinterface.ResolvedResponse;
import com.nd.android.backpacksystem.serverinterface.ServerInterface;
import com.nd.android.backpacksystem.serverinterface.impl.AbstractUseItem;
import com.nd.android.backpacksystem.serverinterface.impl.UseGifts;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.utils.CommUtil;

import java.util.List;

/**
 * 礼物类型的处理逻辑
 */
public class GiftsProcess extends BaseProcess
{
	@Override
	public void doUse(Activity activity, Object object, DialogCallBack callBack)
	{
		if (!CommUtil.JudgeNetWorkStatus(activity))
		{
			// With no network a toast is shown and nothing is sent.
			Utils.showCustomToast(activity, R.string.network_error_to_set_network, null);
			return;
		}
		// Any other object type, or parameters that fail isObjectValid, ends the call with no
		// feedback to the user.
		if (object instanceof AbstractUseItem.AbstractRequestParams)
		{
			AbstractUseItem.AbstractRequestParams requestParams = (AbstractUseItem.AbstractRequestParams) object;
			if (requestParams.isObjectValid())
			{
				new OpenGifts(activity, callBack).execute(requestParams);
			}
		}
	}

	@Override
	public void doGive(Activity activity, long itemId)
	{
		super.doGive(activity, itemId);
	}

	/**
	 * 异步打开礼包
	 */
	private class OpenGifts extends NdTinyHttpAsyncTask<AbstractUseItem.AbstractRequestParams, Void, String>
	{
		private Activity mActivity;
		private DialogCallBack mDialogCallBack;
		/**
		 * Set in doInBackground and read in onPostExecute; it stays false for every outcome except
		 * a valid, successful response.
		 */
		private boolean isSuccess = false;
		private AbstractUseItem.AbstractRequestParams mAbstractRequestParams;
		private ProgressDialog mProgressDialog;

		/**
		 * @param activity
		 * @param d
		 *            callBack
		 */
		OpenGifts(Activity activity, DialogCallBack d)
		{
			mActivity = activity;
			mDialogCallBack = d;
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog is indeterminate and not cancelable, so the user waits until
			// onPostExecute closes it.
			mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(R.string.open_gifts_please_wait), true, false);
		}

		@Override
		protected String doInBackground(AbstractUseItem.AbstractRequestParams... params)
		{
			mAbstractRequestParams = params[0];
			ServerInterface request = new UseGifts();
			RequestResult requestResult = request.communicate(mActivity, null, params[0]);
			ResolvedResponse resolvedResponse = request.resolveResponse(requestResult);

			String resultContent;
			// There are three outcomes: an invalid response gives the generic failure text, a
			// success builds a summary from the resolved list, and a server failure uses the
			// server's message when the resolved object is a String.
			if (!resolvedResponse.isObjectValid())
			{
				resultContent = mActivity.getString(R.string.open_gifts_fail);
			}
			else if (resolvedResponse.isSuccess())
			{
				// 获得成功
				@SuppressWarnings("unchecked")
				List<UseGifts.UseGiftsResponse> list = (List<UseGifts.UseGiftsResponse>) resolvedResponse.getResolvedObj();
				isSuccess = true;
				resultContent = getResultContent(mAbstractRequestParams.mItemId, list);
			}
			else
			{
				// 获得失败
				Object object = resolvedResponse.getResolvedObj();
				if (object instanceof String)
				{
					resultContent = (String) object;
				}
				else
				{
					resultContent = mActivity.getString(R.string.open_gifts_fail);
				}
			}
			return resultContent;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Closed before the finishing check, so the dialog never outlives the task.
			mProgressDialog.cancel();
			if (mActivity.isFinishing() || mDialogCallBack == null)
			{
				return;
			}
			// On failure the result text is not shown here; only doFail is called.
			if (isSuccess)
			{
				Utils.showCustomToast(mActivity, result, null);
				mDialogCallBack.doRefresh(null);
			}
			else
			{
				mDialogCallBack.doFail();
			}
		}

		/**
		 * 打开礼包的结果显示的字段
		 * 
		 * @param giftItemId
		 *            礼包的id
		 * @param useGifts
		 *            解析响应包之后得到的具体内容
		 * @return 显示的字符串
		 */
		private String getResultContent(long giftItemId, List<UseGifts.UseGiftsResponse> useGifts)
		{
			StringBuilder sb = new StringBuilder();
			// Reads the gift item from the shared store; if the item is no longer there, the "used
			// successfully" prefix is left out.
			MyItems giftItem = BackpackSystemData.INSTANCE.getMyItem(giftItemId);
			if (giftItem != null)
			{
				BaseItemProperty giftItemProperty = BackpackSystemData.INSTANCE.getItemProperty(giftItem
						.getItemTypeId());
				if (giftItemProperty != null)
				{
					sb.append(giftItemProperty.getName()).append("礼包使用成功");
				}
			}
			if (!useGifts.isEmpty())
			{
				sb.append("，获得了");
				for (UseGifts.UseGiftsResponse useGif : useGifts)
				{
					BaseItemProperty bip = BackpackSystemData.INSTANCE.getItemProperty(useGif.mItemType);
					if (bip != null)
					{
						// Entries are appended with no separator, and types with no loaded
						// property are skipped; for example, gift "A" yielding 3 of a type named
						// "B" gives "A礼包使用成功，获得了3朵B".
						sb.append(useGif.mAmount).append('朵').append(bip.getName());
					}
				}
			}
			return sb.toString();
		}
	}
}
