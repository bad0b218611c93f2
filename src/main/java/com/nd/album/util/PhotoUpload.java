/*
 * Uploads a photo held in memory as a byte array. For album photos, requestUpload first asks the
 * server about the file. An HTTP 400 reply is parsed as JSON and marked "exist", and any other
 * HTTP error gives null. If the reply sets upload_flag, uploadProcess sends the bytes in 100 KB
 * chunks, and sendUploadEnd's reply is returned. Group photos go in one uploadGImage call with the
 * whole array.
 */
package com.nd.album.util;

import com.common.http.HttpException;
import com.nd.album.com.AlbumCom;
import com.nd.android.u.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUpload {
	private static final String TAG = "PhotoUpload";

	@SuppressWarnings("finally")
	public static JSONObject upoadPhotoByte(String file_dna,
			byte[] bytes, String album_id ,String upload_file_name) throws
			JSONException, HttpException {
		JSONObject retjson = null;
		int file_size = bytes.length;
		try {
			retjson = AlbumCom.getInstance().requestUpload(file_dna, album_id, upload_file_name,
					file_size);
		} catch (HttpException e) {
			// A 400 status means the server already knows the file: its message is the JSON
			// result, tagged exist=true; other statuses return null instead of rethrowing.
			if (e.getStatusCode() == 400) {
				retjson = new JSONObject(e.getMessage());
				retjson.put("exist", true);
				return retjson;
			} else
				return null;
		}
		if (retjson != null) {
			// getBoolean throws JSONException if upload_flag is absent; when it is false the first
			// reply is returned as is.
			boolean upload_flag = retjson.getBoolean("upload_flag");
			if (upload_flag) {
				String mUploadID = retjson.getString("upload_id");
				uploadProcess(0, mUploadID, file_size, bytes);
				Log.i(TAG, "step 2:");
				retjson = AlbumCom.getInstance().sendUploadEnd(mUploadID, 0, 0);
				Log.i(TAG, "step 3:");
			}
		}
		return retjson;
	}
	
	@SuppressWarnings("finally")
	public static JSONObject upoadGPhotoByte(String file_dna,
			byte[] bytes,String album_id ,String upload_file_name,String gid) throws
			JSONException, HttpException {
		int file_size = bytes.length;
		String file_description = "group album";
		JSONObject retjson = null;
		retjson = AlbumCom.getInstance().uploadGImage(file_dna,album_id,upload_file_name,
				file_description,file_size,gid,bytes);
		return retjson;
	}	
	
	/**
	 * Sends bytes from offset on, at most 100*1024 per uploadImage call, recursing one frame per
	 * chunk. Example: 250,000 bytes go as offsets 0, 102400, 204800 with lengths 102400, 102400,
	 * 45200.
	 */
	private static void uploadProcess(long offset, String mUploadID,
			int file_size, byte[] bytes) throws JSONException,
			HttpException {
		//step 2:上传图片
		long len = 100 * 1024;
		if(offset + len > file_size){
			len = file_size - offset;
		}
		// Recursion stops once offset reaches file_size; an empty array sends no chunk.
		if(len > 0){
			byte[] chunk = new byte[(int)len];
			for(long i = offset; i < offset + len; i++)
				chunk[(int)(i - offset)] = bytes[(int)i];
			Log.i(TAG, "upload_id="+mUploadID+"&flen="+len+"&offset="+offset);
			AlbumCom.getInstance().uploadImage(mUploadID, offset, len, chunk);
			offset = offset + len;
			uploadProcess(offset, mUploadID, file_size, bytes);
		}
	}
}
