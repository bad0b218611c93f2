/*
 * Builds request URLs for a photo-album web service, sends them through one shared HTTP helper,
 * and turns the JSON replies into Image objects, id lists or raw JSON for callers. Personal-album
 * calls tag the query with apitype=u. Group-album calls tag it with apitype=g and add a checkcode,
 * the MD5 of the app name, gid, endpoint-specific fields and a fixed string literal. Both kinds
 * append the current user's session and unit ids when a user is logged in. Uploads follow a fixed
 * order of steps: request an upload id, send the bytes, then send an end marker. List reads page
 * through results, either in batches or recursively, until the reported total is covered.
 */
package com.nd.album.com;

import com.common.ApplicationVariable;
import com.common.http.HttpComExt;
import com.common.http.HttpException;
import com.common.http.ResponseException;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.utils.JSONObjecthelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.MD5Arithmetic;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片管理 服务器端网络通讯类
 */
public class AlbumCom {
	/**
	 * Shared instance, created eagerly in the static block, so the null check in getInstance only
	 * matters if the field is reset later.
	 */
	private static AlbumCom instance;
	/**
	 * One HTTP helper shared by every instance because it is static; the instance methods use this
	 * field directly rather than calling getOapApi().
	 */
	private static HttpComExt oapApi;
	private final String TAG = "AlbumCom";
	public AlbumCom(){}
	
	/**
	 * Lazily creates the helper if it is null. The static block has already set it, so this
	 * normally returns the existing object.
	 */
	public static HttpComExt getOapApi() {
		if (oapApi == null) {
			oapApi = new HttpComExt();
		}
		return oapApi;
	}

	static{
		// Runs when the class loads, so both fields are non-null before any method runs.
		instance = new AlbumCom();
		oapApi = new HttpComExt();
	}
	
	/**
	 * The constructor is public, so other instances can exist, but they all share the same static
	 * helper.
	 */
	public static AlbumCom getInstance(){
		if(null == instance){
			instance = new AlbumCom();
		}
		return instance;
	}
	
	/**
	 * 
	 * <p>Title: 根据pid获得图片详细信息</p>
	 * <p>Description: </p>
	 * @param pic_id
	 * @return
	 */
	public Image getPhotoInfoByPid(long pic_id){
		// URL shape: the base service URL, then photo/{pic_id}, then app, apitype=u and the
		// APPCODE fragment, plus sid and unitid only when a current user exists.
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo/");
		url.append(pic_id);
		url.append("?app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		JSONObject rsultJson = null;
		Image photoFullInfo = null;
		// An HttpException is printed and turned into a null return, so callers must handle null
		// instead of catching the exception.
		try {
			rsultJson = oapApi.get(url.toString()).asJSONObject();
			photoFullInfo = new Image();
			photoFullInfo.setJsonObject(rsultJson);
		} catch (HttpException e) {
			e.printStackTrace();
			photoFullInfo = null;
		}
		return photoFullInfo;
	}
	
	/**
	 * 
	 * <p>Title: 获得所有图片信息 确实超过上限时才分批次获取</p>
	 * <p>Description: </p>
	 * @param uap_uid
	 * @return
	 * @throws HttpException
	 */
	public ArrayList<Image> getAllPhoto(long uap_uid) throws HttpException{
		
		// Starts at offset 0 with a batch size of 30 and all optional flags 0, so
		// getAllphotoInfoJson leaves out pos-dependent flags such as fithumb, pid and
		// getcommenturl.
		return repeatGetAllphotoInfo(uap_uid, 0, 30, 0, 0, 0);
	}
	
	
	/**
	 * 
	 * <p>Title: 获得所有图片信息，超出部分分批获取</p>
	 * <p>Description: </p>
	 * @param uap_uid
	 * @param start
	 * @param pos
	 * @param fithumb
	 * @param pid
	 * @param getcommenturl
	 * @return
	 * @throws HttpException
	 */
	public ArrayList<Image> repeatGetAllphotoInfo(long uap_uid, int start, int pos, int fithumb, int pid, int getcommenturl) throws HttpException{
		// Stays null if the first reply is null, and the caller gets null. Otherwise the list
		// holds the first page followed by any extra batches.
		ArrayList<Image> photoList = null;
		JSONObject rsultJson = getAllphotoInfoJson(uap_uid, start, pos, fithumb, pid, getcommenturl);
		if(null != rsultJson){
			photoList = new ArrayList<Image>();
			// total counts the entries in this reply's data object. limit_total is the full number
			// available and decides whether more batches are needed.
			int total = JSONObjecthelper.getInt(rsultJson,"total");
			int limit_total = JSONObjecthelper.getInt(rsultJson,"limit_total");
			JSONObject photosData = JSONObjecthelper.getJSONObject(rsultJson, "data");
			// data is a JSON object keyed by the strings "0", "1", … rather than an array, so each
			// entry is looked up by its index as text.
			for (int i = 0; i < total; i++) {
				Image photo = new Image();
				JSONObject photoJson = JSONObjecthelper.getJSONObject(photosData, String.valueOf(i));
				photo.setJsonObject(photoJson);
				photoList.add(photo);
			}
			if(limit_total > total){
				//有剩余的
				ArrayList<Image> listtemp = null;
				// Splits what is left into batches of pos. pos must be non-zero here because it is
				// a divisor; getAllPhoto passes 30.
				int remaining = limit_total - total;
				int fixtotal = remaining / pos;
				int residue = remaining % pos;
				// A small remainder (at most half a batch) is folded into the last batch instead
				// of getting its own request, and at least one batch is always made. For example,
				// with pos 30 and limit_total 75, remaining is 45, fixtotal is 1 and residue 15 is
				// not greater than 15, so one request covers start 30 with pos 45. With
				// limit_total 80, residue 20 adds a second batch: start 30/pos 30, then start
				// 60/pos 20.
				if(residue > pos / 2 || fixtotal == 0){
					fixtotal++;
				}
				
				for(int i = 0; i < fixtotal; i++){
					// start moves forward before each request, so the first extra batch begins
					// right after the first page. This assumes the first page returned exactly pos
					// items.
					start += pos;
					if(i == fixtotal - 1){
						// The last batch's size is whatever remains up to limit_total. This
						// overwrites pos, so it must come after the earlier batches have used the
						// regular size.
						pos = limit_total - start;
					}
					listtemp = getFixPhoto(uap_uid, start, pos, fithumb, pid, getcommenturl);
						// A batch whose reply was null is skipped. The other batches are still
						// appended.
						if(listtemp != null){
							photoList.addAll(listtemp);
					}

				}
			}
		}
		return photoList;
	}
	/**
	 * Fetches and parses one batch the same way as the first page, but ignores limit_total, so it
	 * never starts further batches.
	 */
	private ArrayList<Image> getFixPhoto(long uap_uid, int start, int pos, int fithumb, int pid, int getcommenturl) throws HttpException{
		ArrayList<Image> fixList = null;
		JSONObject rsultJson = getAllphotoInfoJson(uap_uid, start, pos, fithumb, pid, getcommenturl);
		if(null != rsultJson){
			fixList = new ArrayList<Image>();
			int total = JSONObjecthelper.getInt(rsultJson,"total");
			JSONObject photosData = JSONObjecthelper.getJSONObject(rsultJson, "data");
			for (int i = 0; i < total; i++) {
				Image image = new Image();
				JSONObject imageJson = JSONObjecthelper.getJSONObject(photosData, String.valueOf(i));
				image.setJsonObject(imageJson);
				fixList.add(image);
			}
		}
		return fixList;
	}
	
	/**
	 * 
	 * <p>Title: 获得所有图片信息</p>
	 * <p>Description: </p>
	 * @param uap_uid
	 * 		uap用户id
	 * @param start 
	 * 起始位置
	 * @param pos
	 * 显示记录数
	 * @param fithumb
	 * 是否求第一张图片的缩略图地址，默认不求
	 * @param pid
	 * 按明细图片id过滤
	 * @param getcommenturl
	 * 是否获取评论框，默认不求
	 * @throws HttpException 
	 */
	public ArrayList<Image> getAllphotoInfo(long uap_uid,int start,int pos,int fithumb,int pid,int getcommenturl) throws HttpException{
		// A single page with no follow-up requests. It returns null only when the reply JSON is
		// null and an empty list when total is 0.
		ArrayList<Image> photoList = null;
		JSONObject rsultJson = getAllphotoInfoJson(uap_uid, start, pos, fithumb, pid, getcommenturl);
		if(null != rsultJson){
			photoList = new ArrayList<Image>();
			int total = JSONObjecthelper.getInt(rsultJson,"total");
			JSONObject photosData = JSONObjecthelper.getJSONObject(rsultJson, "data");
			for (int i = 0; i < total; i++) {
				Image photo = new Image();
				JSONObject photoJson = JSONObjecthelper.getJSONObject(photosData, String.valueOf(i));
				photo.setJsonObject(photoJson);
				photoList.add(photo);
			}
		}
		return photoList;
	}
	
	/**
	 * 
	 * <p>Title: 获取所有图片信息</p>
	 * <p>Description: </p>
	 * @param uap_uid
	 * 		uap用户id
	 * @param start 
	 * 起始位置
	 * @param pos
	 * 显示记录数
	 * @param fithumb
	 * 是否求第一张图片的缩略图地址，默认不求
	 * @param pid
	 * 按明细图片id过滤
	 * @param getcommenturl
	 * 是否获取评论框，默认不求
	 * @throws HttpException 
	 */
	public JSONObject getAllphotoInfoJson(long uap_uid,int start,int pos,int fithumb,int pid,int getcommenturl) throws HttpException{
		JSONObject rsultJson = null;
		StringBuilder url = new StringBuilder();
		// Only uid and start are always sent. The other numeric parameters are added only when
		// greater than zero, so 0 means leave it to the server's default.
		url.append(Configuration.getAlbumServiceUrl()).append("photo");
		url.append("?uid="+uap_uid);
		url.append("&start="+start);
		if(pos > 0){
			url.append("&pos="+pos);
		}
		if(fithumb > 0){
			url.append("&fithumb="+fithumb);
		}
		if(pid > 0){
			url.append("&pid="+pid);
		}
		if(getcommenturl > 0){
			url.append("&getcommenturl="+getcommenturl);
		}
		// short=1 and likedcnt=1 are sent on every list request, whatever the caller passes.
		url.append("&short=1&likedcnt=1");
		url.append("&app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		// Any HttpException goes straight to the caller. This method does not catch it.
		rsultJson = oapApi.get(url.toString()).asJSONObject();
		return rsultJson;
	}
	
	/**
	 * 
	 * <p>Title: 获得默认相册信息</p>
	 * <p>Description: </p>
	 * @param uap_uid
	 * @return
	 * @throws HttpException
	 */
	public JSONObject getDefaultAlbumIdJson(long uap_uid) throws HttpException{
		JSONObject rsultJson = null;
		StringBuilder url = new StringBuilder();
		// The album_default value is fixed in the URL, and the uid selects the user.
		url.append(Configuration.getAlbumServiceUrl()).append("album?album_default=5");
		url.append("&uid="+uap_uid);
		url.append("&app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		// 会话id不写入日志
		Log.i(TAG, "getDefaultAlbumurl:"+url.toString().replaceAll("&sid=[^&]*", "&sid=***"));
		// Logged before sending, with the sid masked by the regex; the unmasked URL is what is
		// actually sent.
		rsultJson = oapApi.get(url.toString()).asJSONObject();
		return rsultJson;
	}
	/**
	 * <p>Title: </p>
	 * <p>Description: 获得默认相册id</p>
	 * @param uap_uid
	 * @return
	 * @throws HttpException
	 */
	public String getDefaultAlbumId(long uap_uid) throws HttpException{
        // 获取默认相册ID，失败时重试一次
        JSONObject result = null;
        String album_id = null;
        // Tries once more on an HttpException. If the second attempt also fails, its exception
        // goes to the caller.
        try{
            result = getDefaultAlbumIdJson(uap_uid);
        } catch (HttpException e){
            result = getDefaultAlbumIdJson(uap_uid);
        }
        // Returns null when the reply is null; otherwise it returns whatever the helper reads from
        // album_id.
        if (result != null) {
            album_id = JSONObjecthelper.getString(result, "album_id");
        }
		return album_id;
	}
	
	
	/**
	 * 
	 * <p>Title: 上传图片请求上传请求，并返回参数设置</p>
	 * <p>Description: </p>
	 * @param file_dna
	 * 		文件dna
	 * @param album_id
	 * 相册id 
	 * @param upload_file_name
	 * 文件名称
	 * @param file_size
	 * 文件大小
	 * @return
	 * @throws JSONException
	 * @throws HttpException
	 */
	public JSONObject requestUpload(String file_dna, String album_id, String upload_file_name, int file_size) throws JSONException, HttpException{
		JSONObject photoUploadJson = null;
		
		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo");
		url.append("?app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		// checkdup=1 is added only to this upload request, asking the server to check for a
		// duplicate of the file_dna.
		url.append("&checkdup=1");
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		//set json
		JSONObject inputjson = new JSONObject();
		// The file metadata travels in the JSON body, while the session and app data stay in the
		// query string.
		inputjson.put("file_dna", file_dna);
		inputjson.put("album_id", album_id);
		inputjson.put("upload_file_name", upload_file_name);
		inputjson.put("file_size", file_size);
		
		// 会话id不写入日志
		Log.i(TAG, "请求上传断点信息url = " + url.toString().replaceAll("&sid=[^&]*", "&sid=***"));
		Log.i(TAG, "参数 = " + inputjson.toString());
		
		// The reply is returned unparsed. Callers read the upload parameters from it before
		// calling uploadImage and sendUploadEnd.
		photoUploadJson = oapApi.post(url.toString(), inputjson).asJSONObject();
		
		return photoUploadJson;
	}
	
	/**
	 * 
	 * <p>Title: </p>
	 * <p>Description: 上传图片</p>
	 * @param upload_id
	 * 		上次请求生成的upload_id
	 * @param offset_start
	 * 上次文件结束位置，即本次开始位置
	 * @param file_len
	 * 上次文件结束位置 + 本次分块长度  即本次结束位置
	 * @throws JSONException
	 * @throws HttpException
	 */
	public void uploadImage(String upload_id, long offset_start, long file_len, byte[] b) throws JSONException, HttpException{
		//set url
		StringBuilder url = new StringBuilder();
		// The upload id goes into the path, and offset/flen give the byte range this chunk covers.
		// A worked case: a second 4096-byte chunk after 4096 bytes would send offset 4096 and flen
		// 8192.
		url.append(Configuration.getAlbumServiceUrl()).append("upload/");
		url.append(upload_id);
		url.append("?offset="+offset_start);
		url.append("&flen="+file_len);
		url.append("&app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		// The chunk is posted as raw bytes with no JSON body, and the reply is not read.
		oapApi.dopost(url.toString(), b);
	}
	
	/**
	 * 
	 * <p>Title: </p>
	 * <p>Description: 发送文件上传结束标志</p>
	 * @param upload_id
	 * @param flen
	 * @param createcomment
	 * @return
	 * @throws HttpException
	 */
	public JSONObject sendUploadEnd(String upload_id,int flen, int createcomment) throws HttpException{
		// Ends a personal upload. This must come after all uploadImage calls for the same
		// upload_id.
		JSONObject rsultJson = null;
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("upload/");
		url.append(upload_id);
		url.append("?flen="+flen);
		url.append("&createcomment="+createcomment);
		url.append("&app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		// The body is null because all the parameters are in the query string.
		rsultJson = oapApi.post(url.toString(), null).asJSONObject();
		return rsultJson;
	}
	
	/**
	 * 
	 * <p>Title: 删除图片</p>
	 * <p>Description: </p>
	 * @param pid 图片id
	 * @throws HttpException
	 */
	public void delPhoto(long pid) throws HttpException{
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("photo/");
		url.append(pid);
		url.append("?app="+Configuration.ALBUMAPPNAME);
		url.append("&apitype=u");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		// Deletes through an HTTP DELETE request and returns nothing; failures arrive only as
		// exceptions.
		oapApi.delete(url.toString());
	}
	
	
	/**
	 * 建立新的群组相册
	 * 
	 * @param albumName
	 * @param albumDesc
	 * @param gid
	 * @return 相册id，失败时为-1
	 * @throws HttpException
	 * @throws ResponseException
	 * @throws JSONException
	 */
	public long addGAlbum(String albumName,String albumDesc,String gid)
			throws JSONException, ResponseException, HttpException {
		// checkcode for album creation is the MD5 of app + gid + the fixed literal. Changing the
		// order of the parts produces a different digest.
		String app = Configuration.ALBUMAPPNAME;
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app)).append(gid).append("ALBUM_SECRET_PLACEHOLDER").toString());
		JSONObject inputjson = new JSONObject();
		inputjson.put("album_name", albumName);
		inputjson.put("album_desc", albumDesc);
		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append("galbum/create?app="+app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if(ApplicationVariable.INSTANCE.getCurrentUserInfo() != null){
			url.append("&sid="+ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
			url.append("&unitid=" + ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);

		// Name and description go in the JSON body; gid and checkcode go in the query string.
		JSONObject rstjson = oapApi.post(url.toString(), inputjson).asJSONObject();
		// Stays -1 only when the reply is null. A reply without album_id makes getLong throw a
		// JSONException instead.
		long album_id = -1;
		if(rstjson != null){
			System.out.println("addGroupAlbum:"+rstjson.getLong("album_id"));
			album_id = rstjson.getLong("album_id");
		}
		
		return album_id;
	}
	
	/**
	 * 删除群组相册
	 * 
	 * @param album_id
	 * @param gid
	 * @throws HttpException
	 * @throws JSONException
	 */
	public void delGALbum(String album_id,String gid)
			throws JSONException, HttpException {

		String app = Configuration.ALBUMAPPNAME;
		// For deletion, album_id is added to the digest between gid and the literal, so the
		// checkcode ties the request to that album.
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(album_id).append(
						"ALBUM_SECRET_PLACEHOLDER").toString());
		//set json
		JSONObject inputjson = new JSONObject();
		inputjson.put("album_id", album_id);
		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"galbum/del?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);

		// The reply is ignored; a failure shows up only as a thrown exception.
		oapApi.post(url.toString(), inputjson);
	}

	/**
	 * 获得第一个群组相册ID，没有相册时返回-1
	 * @param gid
	 * @param category
	 * @return
	 * @throws HttpException 
	 * @throws JSONException 
	 * @throws ResponseException 
	 */
	public long getFirstGAlbumID(String gid,int category) throws ResponseException, HttpException, JSONException {

		String app = Configuration.ALBUMAPPNAME;
		// The digest covers only app and gid, so the same checkcode works for any album query in
		// the group.
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(
						"ALBUM_SECRET_PLACEHOLDER").toString());

		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"galbum/info?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		//pos=1,因为要获得一个
		url.append("&start=").append(0).append("&pos=").append(1);
		url.append("&category=").append(category);

		// 会话id不写入日志
		System.out.println("getGroupAlbum url:"+url.toString().replaceAll("&sid=[^&]*", "&sid=***"));
		JSONObject rsultJson = oapApi.get(url.toString()).asJSONObject();
		// -1 is returned when the reply is null, total is 0 or less, or data or its first entry is
		// missing.
		long albumId = -1;
		if (rsultJson != null) {
			System.out.println("total GroupAlbum:"+rsultJson.getLong("total"));
			Long total = rsultJson.getLong("total");
			// getLong throws a JSONException if total is absent, so a reply without total never
			// reaches this test.
			if (total > 0) {
				JSONObject photosData = JSONObjecthelper.getJSONObject(
						rsultJson, "data");
				if (photosData != null) {
					JSONObject albumJSON = JSONObjecthelper.getJSONObject(
							photosData, "0");
					if (albumJSON != null) {
						System.out.println("GroupAlbumID:"+albumJSON.getLong("album_id"));
						albumId = albumJSON.getLong("album_id");
					}
				}
			}
		}
		return albumId;
	}

	/**
	 * 群组相册的上传用例
	 * 
	 * @param file_dna
	 * @param album_id
	 * @param pic_title
	 * @param pic_desc
	 * @param file_size
	 * @param gid
	 * @param datas
	 * @throws HttpException 
	 * @throws JSONException 
	 * @throws ResponseException 
	 */
	public JSONObject uploadGImage(String file_dna, String album_id,
			String pic_title,String pic_desc, int file_size, String gid,byte[] datas)
	throws ResponseException, JSONException, HttpException {
		// Runs the three group upload steps in order: request, send the bytes, then finish.
		JSONObject result;
		try{
			result = uploadGImage1(file_dna, album_id, pic_title, pic_desc, file_size, gid);
		}catch (HttpException e) {
			// A 400 status is treated as a result rather than an error: the exception message is
			// parsed as JSON and marked exist=true. If the message is not valid JSON, a
			// JSONException is thrown.
			if(e.getStatusCode() == 400){
				// 图片已存在
				result = new JSONObject(e.getMessage());
				result.put("exist", true);
				return result;
			}
			// Any other HTTP status makes the whole upload return null without sending data.
			return null;
		}
		// When step one returns no upload_id, or an empty one, its reply is returned as is and no
		// bytes are sent.
		if(result.has("upload_id")){
			String upload_id = result.getString("upload_id");
			if(upload_id != null && !"".equals(upload_id)){
				// The bytes must be sent before uploadGImage3; the final reply replaces the
				// step-one result.
				uploadGImage2(upload_id, gid, datas);
				result = uploadGImage3(upload_id,gid);
			}
		}
		return result;
	}

	/**
	 * 请求上传 1
	 * 
	 * @param file_dna
	 * @param album_id
	 * @param pic_title
	 * @param pic_desc
	 * @param file_size
	 * @param gid
	 * @return JSONObject
	 * @throws JSONException
	 * @throws ResponseException
	 * @throws HttpException
	 */
	private JSONObject uploadGImage1(String file_dna, String album_id,
			String pic_title,String pic_desc, int file_size, String gid)
			throws JSONException, ResponseException, HttpException {

		String app = Configuration.ALBUMAPPNAME;
		// The digest adds file_dna and album_id after gid, in that order, matching the values
		// placed in the JSON body below.
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(file_dna).append(album_id).append(
						"ALBUM_SECRET_PLACEHOLDER").toString());
		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"gphoto/upload1?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		//set json
		JSONObject inputjson = new JSONObject();
		inputjson.put("file_dna", file_dna);
		inputjson.put("album_id", album_id);
		inputjson.put("pic_title", pic_title);
		inputjson.put("pic_desc", pic_desc);
		inputjson.put("file_size", file_size);
		
		// Errors propagate as HttpException, and uploadGImage uses that to spot the 400 case.
		return oapApi.post(url.toString(), inputjson).asJSONObject();
	}
	
	/**
	 * 上传图片
	 * 
	 * @param upload_id
	 * @param gid
	 */

	private void uploadGImage2(String upload_id, String gid,
			byte[] dataBuffer) throws HttpException {

		String app = Configuration.ALBUMAPPNAME;
		// Steps two and three both hash app + gid + upload_id + the literal, so they produce the
		// same checkcode for one upload.
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(upload_id).append(
						"ALBUM_SECRET_PLACEHOLDER").toString());

		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"gphoto/upload2?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&upload_id=").append(upload_id);
		url.append("&checkcode=").append(ckcmd5);
		// The whole image is sent in one raw post. There is no offset, so there is no chunking as
		// in uploadImage.
		oapApi.dopost(url.toString(), dataBuffer);
	}
	
	/**
	 * 发送文件上传结束标志
	 * 
	 * @param upload_id
	 * @param gid
	 * @return JSONObject
	 * @throws HttpException
	 * @throws JSONException
	 */
	private JSONObject uploadGImage3(String upload_id, String gid)
			throws HttpException, JSONException {

		// Sends the end marker with a null body. The reply is the final upload result returned to
		// uploadGImage's caller.
		String app = Configuration.ALBUMAPPNAME;
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(upload_id).append(
						"ALBUM_SECRET_PLACEHOLDER").toString());

		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"gphoto/upload3?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&upload_id=").append(upload_id);
		url.append("&checkcode=").append(ckcmd5);

		// Returns the parsed reply of the finishing call.
		return oapApi.post(url.toString(), null).asJSONObject();
	}

	/**
	 * 获得群组照片，album_id不为空时按相册获取，否则按pic_id获取
	 * 
	 * @param album_id
	 * @param pic_id
	 * @return
	 * @throws IOException
	 */
	public ArrayList<Image> getGPhotoInfo(String gid, String album_id,
			String pic_id, String time, String start, String pos, boolean isGetAll)
			throws HttpException, IOException {

		// The checkcode covers only app and gid, no matter which album or picture is being read.
		String app = Configuration.ALBUMAPPNAME;
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(
						"ALBUM_SECRET_PLACEHOLDER").toString());
		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"gphoto/info?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		// album_id takes precedence: when both are given, pic_id is not sent.
		if(album_id != null ){
			url.append("&album_id=").append(album_id);
		}else if(pic_id != null ){
			url.append("&pic_id=").append(pic_id);
		}
		url.append("&checkcode=").append(ckcmd5);
		if(time != null){
			url.append("&time=").append(time);
		}
		// start and pos default to 0 and 20 for the local arithmetic but are sent only when given.
		// A non-numeric string throws NumberFormatException.
		int start_IntValue = 0;
		if(start != null){
			url.append("&start=").append(start);
			start_IntValue = Integer.parseInt(start);
		}
		
		int pos_IntValue = 20;
		if(pos != null){
			url.append("&pos=").append(pos);
			pos_IntValue = Integer.parseInt(pos);
		}
		// total is the full count on the server, not the size of this page, which is why the page
		// size is computed below.
		JSONObject rsultJson = oapApi.get(url.toString()).asJSONObject();
		int total_IntValue = JSONObjecthelper.getInt(rsultJson, "total");
		// pos_real is min(pos, total − start). For example, total 33, start 20, pos 20 gives 13,
		// so only keys "0" to "12" are read.
		int pos_real = pos_IntValue;
		// A total of 0 returns null instead of an empty list. The recursive call relies on that
		// and its caller checks for null.
		if (total_IntValue != 0) {
			ArrayList<Image> albumPhotoslist = new ArrayList<Image>();
			if(total_IntValue - start_IntValue > pos_IntValue){
				pos_real = pos_IntValue;
			}else{
				pos_real = total_IntValue - start_IntValue;
			}
			for (int i = 0; i < pos_real; i++) {

				Image image = new Image();
				JSONObject photosData = JSONObjecthelper.getJSONObject(
						rsultJson, "data");
				JSONObject photoJSON = JSONObjecthelper.getJSONObject(
						photosData, String.valueOf(i));
				
				// Each photo's thumb object is read at keys "0" and "3"; each entry's url and type
				// are rewritten into a signed group URL by getGPhotoURL.
				JSONObject thumb = JSONObjecthelper.getJSONObject(photoJSON, "thumb");
				String url_160 = null;
				String url_480 =null;
				JSONObject json_url = JSONObjecthelper.getJSONObject(thumb, "0");
				url_160 = getGPhotoURL(gid,JSONObjecthelper.getString(json_url, "url"),JSONObjecthelper.getString(json_url, "type"));
				json_url = JSONObjecthelper.getJSONObject(thumb, "3");
				url_480 = getGPhotoURL(gid,JSONObjecthelper.getString(json_url, "url"),JSONObjecthelper.getString(json_url, "type"));
				
				image.setGroupAlbumJsonObject(photoJSON,url_160,url_480);
				// gid must parse as a long, or a NumberFormatException ends the whole read.
				image.setGid(Long.parseLong(gid));
				albumPhotoslist.add(image);
			}
			//if need to getall and   total > start + max
			if(isGetAll && (start_IntValue + pos_real < total_IntValue)){
				//for example: total=33 max = 30 通过循环分别获取从0获取到30-33
				ArrayList<Image>  morePhotos = getGPhotoInfo(gid, album_id, pic_id, time, String.valueOf(start_IntValue + pos_real), null, isGetAll);
				if(morePhotos != null){
					albumPhotoslist.addAll(morePhotos);
					return albumPhotoslist;
				}
			
			}
			// Returned whether or not more pages were fetched; an extra page that came back null
			// just leaves this list unchanged.
			return albumPhotoslist;
		}
		return null;

	
	}
	
	/**
	 * 获取群组相册照片访问地址：替换url中的type，并附加gid、校验码和会话参数
	 * 
	 * @param url
	 * @param type
	 * @return
	 * @throws IOException
	 * @throws HttpException
	 */
	public static String getGPhotoURL(String gid,String url, String type)
			throws IOException, HttpException {
		// Returns an empty string when the url is null, empty or lacks pic_id, or when index
		// parsing fails.
		String gUrl = "";
		String app = Configuration.ALBUMAPPNAME;
		if (url != null && !"".equals(url) && url.contains("pic_id")) {
			String pid = null;
			try{
				String temp = null;
				if(url.contains("pic_id")){
					
					// The pid is the text between the first "=" after "pic_id" and the next "&",
					// or to the end of the string if no "&" follows.
					temp = url.substring(url.indexOf("pic_id"));//取得pic_id=7849072&type=120_120
					//取得&前的值
					if(temp.contains("&")){
						pid = temp.substring(temp.indexOf("=")+1,temp.indexOf("&"));
					}else{
						pid = temp.substring(temp.indexOf("=")+1);
					}
				}
				 
				if(url.contains("type")){
					temp = url.substring(url.indexOf("type"));
					//有无&符号
					if(temp.contains("&")){
						// The old type parameter is removed and a new one appended at the end. For
						// "photo?pic_id=5&type=a&x=1" with type b, the result is
						// "photo?pic_id=5&x=1&type=b".
						temp = url.substring(0, url.indexOf("type"))+temp.substring(temp.indexOf("&")+1)+"&type="+type;
					}else{
						// When type is the last parameter, only its value is replaced:
						// "photo?pic_id=5&type=a" becomes "photo?pic_id=5&type=b".
						temp = url.substring(0, url.indexOf("type"))+"type="+type;
					}
					//达到更改url中type的目的
					url = temp;
				}else{
					temp = temp+"&type="+type;
				}
				// The digest includes the extracted pid and the new type, so both must be worked
				// out before this line.
				String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
					.append(gid).append(pid).append(type).append(
							"ALBUM_SECRET_PLACEHOLDER").toString());

				StringBuilder sb = new StringBuilder();
				sb.append(url);
				sb.append("&gid=").append(gid);
				sb.append("&checkcode=").append(ckcmd5);
				if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
					sb.append("&sid="
							+ ApplicationVariable.INSTANCE.getCurrentUserInfo().getSessionId());
					sb.append("&unitid="
							+ ApplicationVariable.INSTANCE.getCurrentUserInfo().getOapUnitId());
				}
				sb.append("&apitype=g");
				sb.append("&" + Image.APPCODE);
				gUrl = sb.toString();
				
			}catch(StringIndexOutOfBoundsException s){
				// A malformed url is logged and "" is returned instead of throwing.
				Log.e("getGPhotoURL", "getGPhotoURL index out of bounds");
				s.printStackTrace();
			}
		}
		return gUrl;
	}

	/**
	 * 删除群组的照片
	 * 
	 * @param gid
	 * @param album_id
	 * @param pic_id
	 * @throws HttpException 
	 * @throws ResponseException 
	 * @throws JSONException 
	 */
	public void delGPhoto(String gid, String album_id, String pic_id, int category)
			throws JSONException, ResponseException, HttpException {
		// Without an album id, the first album of the given category is looked up. If none exists
		// the method returns silently and sends no delete request.
		if(album_id == null){
			//如果没有输入相册ID
			long id = getFirstGAlbumID(gid, category);
			if(id> 0){
				album_id = String.valueOf(id);
			}else{
				return;
			}
		}

		String app = Configuration.ALBUMAPPNAME;
		// The delete checkcode hashes app + gid + album_id + pic_id + the literal, the same album
		// and picture ids sent in the body.
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app))
				.append(gid).append(album_id).append(pic_id)
				.append("ALBUM_SECRET_PLACEHOLDER").toString());

		//set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"gphoto/del?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		url.append("&checkcode=").append(ckcmd5);
		//set json
		JSONObject inputjson = new JSONObject();
		inputjson.put("album_id", album_id);
		inputjson.put("pic_id", pic_id);

		// The reply is ignored; failure is only signalled by an exception.
		oapApi.post(url.toString(), inputjson);
	}
	
	/**
	 * 获得群组图片ID
	 * 
	 * @param gid
	 * @param album_id
	 * @param time
	 * @param start
	 * @param pos
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public ArrayList<Long> getGPhotoIds(String gid, String album_id,
			String time, String start, String pos, boolean isGetAll)
			throws HttpException, IOException {

		// Uses the same gphoto/info endpoint as getGPhotoInfo, but with short=9 to ask for slimmer
		// records, from which only pic_id is read.
		String app = Configuration.ALBUMAPPNAME;
		String ckcmd5 = MD5Arithmetic.md5Sum(new StringBuilder(String.valueOf(app)).append(gid)
				.append("ALBUM_SECRET_PLACEHOLDER").toString());
		// set url
		StringBuilder url = new StringBuilder();
		url.append(Configuration.getAlbumServiceUrl()).append(
				"gphoto/info?app=" + app);
		url.append("&apitype=g");
		url.append("&" + Image.APPCODE);
		if (ApplicationVariable.INSTANCE.getCurrentUserInfo() != null) {
			url.append("&sid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getSessionId());
			url.append("&unitid="
					+ ApplicationVariable.INSTANCE.getCurrentUserInfo()
							.getOapUnitId());
		}
		url.append("&gid=").append(gid);
		if (album_id != null) {
			url.append("&album_id=").append(album_id);
		}
		url.append("&checkcode=").append(ckcmd5);
		if (time != null) {
			url.append("&time=").append(time);
		}
		// 返回精简信息
		url.append("&short=9");

		// Same defaults as getGPhotoInfo: start 0 and pos 20 locally, sent only when given.
		int start_IntValue = 0;
		if (start != null) {
			url.append("&start=").append(start);
			start_IntValue = Integer.parseInt(start);
		}

		int pos_IntValue = 20;
		if (pos != null) {
			url.append("&pos=").append(pos);
			pos_IntValue = Integer.parseInt(pos);
		}
		// Unlike getGPhotoInfo, a total of 0 gives an empty list, never null.
		JSONObject rsultJson = oapApi.get(url.toString()).asJSONObject();

		ArrayList<Long> albumPhotoslist = new ArrayList<Long>();
		int total_IntValue = JSONObjecthelper.getInt(rsultJson, "total");
		int pos_real = pos_IntValue;
		// pos_real = min(pos, total − start). When start is at or past total, it is 0 or negative
		// and the loop below does nothing.
		if (total_IntValue - start_IntValue > pos_IntValue) {
			pos_real = pos_IntValue;
		} else {
			pos_real = total_IntValue - start_IntValue;
		}
		for (int i = 0; i < pos_real; i++) {
			JSONObject photosData = JSONObjecthelper.getJSONObject(rsultJson,
					"data");
			JSONObject photoJSON = JSONObjecthelper.getJSONObject(photosData,
					String.valueOf(i));
			// Each entry contributes only its pic_id as a long. Other fields of the record are
			// ignored.
			long pid = JSONObjecthelper.getLong(photoJSON, "pic_id");
			albumPhotoslist.add(pid);
		}
		// if need to getall and total > start + max
		if (isGetAll && (start_IntValue + pos_real < total_IntValue)) {
			// for example: total=33 max = 30 通过循环分别获取从0获取到30-33
			ArrayList<Long> morePhotoIds = getGPhotoIds(gid, album_id, time,
					String.valueOf(start_IntValue + pos_real), null, isGetAll);
			// The recursive call never returns null, so this check always passes and pages are
			// joined in order.
			if (morePhotoIds != null) {
				albumPhotoslist.addAll(morePhotoIds);
			}
		}
		// Holds ids from this page followed by all later pages when isGetAll is true.
		return albumPhotoslist;

	}
}
