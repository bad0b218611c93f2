/*
 * Interprets incoming chat payloads for the ranking, flower, present and lottery app codes, and
 * picks the activity each code opens. processJson parses the payload for a code and copies fields
 * such as content, type, uid, points or a formatted lottery text onto the ImsMessage. It returns 0
 * for an unknown code, 1 when handled and 2 when the present or lottery payload yields nothing.
 * doAction builds an intent through setIntent and starts it only when the code maps to an
 * activity, which the lottery code does not.
 */
package com.nd.android.u.cloud.customapplication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.android.backpacksystem.activity.BackpackMainActivity;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.customapp.ICustomApplication;
import com.nd.android.u.chat.business.message.AnalyMessageHelper;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.chat.ui.message_app.flower.FlowerMessageListActivity;
import com.nd.android.u.cloud.OapApplication;
import com.nd.android.u.cloud.activity.wbrank.FlowerRankMessageActivity;
import com.nd.android.u.utils.JSONObjecthelper;

import org.json.JSONObject;

public class FlowerRelApplication implements ICustomApplication
{
	private final int APPID=Configuration.TASKAPPID;
	
	public FlowerRelApplication()
	{	
		
	}
	
	@Override
	public int processJson(String appcode,String inputdata, ImsMessage mimsg)
	{
		// PAIHANG and FLOWER report 1 even when their helpers return early on a null message,
		// empty payload or unparsable JSON; only PRESEND and LOTTERY can report 2.
		int hasprocess=0;
		if(appcode.equals(Configuration.PAIHANGCODE))
		{
			processPAIHANGJson(inputdata,mimsg);
			hasprocess=1;
		}
		else if(appcode.equals(Configuration.FLOWERCODE))
		{
			processFLOWERJson(inputdata,mimsg);
			hasprocess=1;
		}else if(appcode.equals(Configuration.PRESEND_CODE)){
			// The regex \\\\ matches a single backslash, so every backslash is stripped before
			// parsing. The parsed content becomes the message data, and optString yields an empty
			// string when content is absent.
			JSONObject root = AnalyMessageHelper.analyMessageByJSON(inputdata.replaceAll("\\\\",""));
			if (root == null) {
				hasprocess = 2;
			} else {
				mimsg.data = root.optString("content");
				hasprocess=1;
			}
		}else if(appcode.equals(Configuration.LOTTERYCODE))
		{
			hasprocess =this.processLOTTERYJson(inputdata,mimsg);
		}
		return hasprocess;
	}
	
	@Override
	public int processXML(String inputdata, ImsMessage mimsg)
	{
		//未用
		return 0;
	}

	@Override
	public boolean doAction(Context context,String appcode) 
	{
		boolean hasdo=false;
		Intent intent=new Intent();
		hasdo=setIntent(context,intent,appcode);
		if(hasdo)
		{
			context.startActivity(intent);
		}
		return hasdo;
	}

	/**
	 * Builds display text for a lottery message. Type 1 formats the count into lottery_type1. Any
	 * other type produces text only when the payload uid equals the message's receiver uid, so a
	 * result for another user returns 2 and leaves the message unchanged.
	 */
	public int processLOTTERYJson(String inputdata,ImsMessage mimsg)
	{
		if(mimsg==null||TextUtils.isEmpty(inputdata))
			return 2;

		String redata = null;
		JSONObject root = AnalyMessageHelper.analyMessageByJSON(inputdata);
		if (root != null)
		{
			if (JSONObjecthelper.getInt(root, "type") == 1)
			{
				int count = JSONObjecthelper.getInt(root, "count");
				redata = String.format(OapApplication.getInstance().getString(R.string.lottery_type1), count);
			}
			else
			{
				long uid = JSONObjecthelper.getLong(root, "uid");
				if(uid==mimsg.getToUid())
				{
					int rank = JSONObjecthelper.getInt(root, "rank");
					String strrank = "";
					// Ranks 1 to 9 map to prize-name strings, rank 10 keeps the empty string, and
					// any other value uses the trophy string; e.g. rank 3 formats thirdprize and
					// prize_name into lottery_type2.
					switch (rank)
					{
						case 1:
							strrank = OapApplication.getInstance().getString(R.string.firstprize);
							break;
						case 2:
							strrank = OapApplication.getInstance().getString(R.string.secondprize);
							break;
						case 3:
							strrank = OapApplication.getInstance().getString(R.string.thirdprize);
							break;
						case 4:
							strrank = OapApplication.getInstance().getString(R.string.fourprize);
							break;
						case 5:
							strrank = OapApplication.getInstance().getString(R.string.fiveprize);
							break;		
						case 6:
							strrank = OapApplication.getInstance().getString(R.string.sixprize);
							break;		
						case 7:
							strrank = OapApplication.getInstance().getString(R.string.sevenprize);
							break;		
						case 8:
							strrank = OapApplication.getInstance().getString(R.string.eightprize);
							break;		
						case 9:
							strrank = OapApplication.getInstance().getString(R.string.nineprize);
							break;		
						case 10:
							break;
						default:
							strrank = OapApplication.getInstance().getString(R.string.trophy);
							break;
					}
					String prize_name = JSONObjecthelper.getString(root, "prize_name");
					redata = String.format(OapApplication.getInstance().getString(R.string.lottery_type2), strrank, prize_name);
				}
			}
		}

		// Null or empty text, from a failed parse or a non-matching uid, returns 2 so the caller
		// knows the message was not filled.
		if(!TextUtils.isEmpty(redata))
		{
			mimsg.setData(redata);
			return 1;
		}
		else
		{
			return 2;
		}

	}

	private void processPAIHANGJson(String inputdata,ImsMessage mimsg)
	{
		if(mimsg==null||TextUtils.isEmpty(inputdata))
			return ;

		JSONObject root = AnalyMessageHelper.analyMessageByJSON(inputdata.replaceAll("\\\\", ""));

		if(root==null)
			return ;

		// The type is stored on the message before branching. Type 1 also carries a title, while
		// other types carry only content.
		int type=JSONObjecthelper.getInt(root, "type");
		mimsg.setTextType(type);
		if(type==1)
		{
			String title = JSONObjecthelper.getString(root, "title");
			String data  = JSONObjecthelper.getString(root, "content");
			mimsg.setTitle(title);
			mimsg.setData(data);
		}
		else
		{
			String data = JSONObjecthelper.getString(root,"content");
			mimsg.setData(data);
		}
	}
	
	private void processFLOWERJson(String inputdata,ImsMessage mimsg)
	{
		if(mimsg==null||TextUtils.isEmpty(inputdata))
			return ;

		JSONObject root = AnalyMessageHelper.analyMessageByJSON(inputdata.replaceAll("\\\\", ""));
		if(root==null)
			return ;

		// Copies the content and the flower type, uid, point and exp fields onto the message's
		// flower-specific setters.
		String content = JSONObjecthelper.getString(root,"content");
		int type=JSONObjecthelper.getInt(root, "type");
		long uid=JSONObjecthelper.getLong(root, "uid");
		int point=JSONObjecthelper.getInt(root, "point");
		int exp=JSONObjecthelper.getInt(root, "exp");
		mimsg.setData(content);
		mimsg.setmFlowerDataType(type);
		mimsg.setmFlowerDataUid(uid);
		mimsg.setmFlowerDataPoint(point);
		mimsg.setmFlowerDataExp(exp);
	}
	
	
	/**
	 * 跳转
	 */
	@Override public boolean setIntent(Context context,Intent postIntent,String appcode)
	{	
		boolean hasset=false;
		if(postIntent==null)
			return hasset;
		if(appcode.equals(Configuration.PAIHANGCODE))
		{
			postIntent.setClass(context, FlowerRankMessageActivity.class);
			// The ranking screen receives this class's APPID, taken from Configuration.TASKAPPID,
			// and the code as the APPID and APPCODE extras.
			postIntent.putExtra("APPID", APPID);
			postIntent.putExtra("APPCODE", appcode);
			hasset=true;
		}
		else if(appcode.equals(Configuration.FLOWERCODE))
		{
			postIntent.setClass(context, FlowerMessageListActivity.class);
			hasset=true;
		} else if(appcode.equals(Configuration.PRESEND_CODE)){
			postIntent.setClass(context, BackpackMainActivity.class);
			// The backpack screen is opened with fragment_type 258. LOTTERY and unknown codes fall
			// through and return false.
			postIntent.putExtra("fragment_type", 258);
			hasset = true;
		}
		return hasset;
	}
	
	@Override
	public void destroy() 
	{

	}
}
