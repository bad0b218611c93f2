package com.nd.weibo.buss.nd.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.nd.weibo.WeiBoException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads local image files one at a time and returns the ids the server assigned.
 */
public class NdUploadSdk 
{
	/**
	 * A SDKMethod upload image list
	 * 
	 * @param context
	 * @param lstImageLocList
	 * @return list of uploaded image ids
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public ArrayList<String> uploadImageList(Context context,
			ArrayList<String> lstImageLocList) throws IllegalStateException,
			IOException, JSONException, WeiBoException
	{
		// Each upload is sequential. The first failure throws and discards ids already uploaded,
		// and empty ids are skipped.
		ArrayList<String> lstRetList = new ArrayList<String>(
				lstImageLocList.size());

		for (String imageLoc : lstImageLocList)
		{
			String strId = uploadImage(context, imageLoc);
			if (!TextUtils.isEmpty(strId))
			{
				lstRetList.add(strId);
			}
		}
		return lstRetList;
	}

	/**
	 * A SDKMethod upload an image
	 * 
	 * @param context
	 * @param strImageLoc
	 * @return String
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws JSONException
	 * @throws WeiBoException
	 */
	public String uploadImage(Context context, String strImageLoc)
			throws IllegalStateException, IOException, JSONException, WeiBoException
	{
		String strId = "";
		NdHttpToolkit toolkit = new NdHttpToolkit(context,
				RequireUrl.UPLOAD_IMAGE);

		File imageFile = new File(strImageLoc);
		// HTTP POST file
		int nRet = toolkit.httpUploadFile(context, imageFile, "image");

		String response = toolkit.getResponse();
		// The response is parsed before the status check, so a non-JSON body throws JSONException.
		// On failure, "" is returned if parseWeiboErrMsg does not throw.
		JSONObject obj = new JSONObject(response);
		if (nRet == HttpURLConnection.HTTP_OK)
		{
			strId = obj.optString("image_id");
		}else {
            NdHttpToolkit.parseWeiboErrMsg(context, nRet, obj);
		}

		return strId;
	}

}
