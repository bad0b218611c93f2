/*
 * Wraps one request URL per instance and sends it through an AutoWeiboLoginHttpRequest, keeping
 * the last status code and body so callers read getResponse after DoGet, DoPost or DoDelete.
 * Uploads build a UTF-8 multipart entity. GIFs go in raw; other images are downsampled, turned
 * upright from their EXIF tag and re-encoded as JPEG, with size limits chosen by network type. One
 * DoPost overload skips the login-aware helper and uses its own DefaultHttpClient with a timeout
 * and proxy. Static helpers decode sampled bitmaps, read files into byte bodies and turn a server
 * error JSON into a thrown WeiBoException.
 */
package com.nd.weibo.buss.nd.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.WeiBoException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdHttpToolkit {
	private String mUrl;
	/**
	 * mRetCode and mResponse are overwritten by every DoGet, DoPost(HttpEntity) and DoDelete call,
	 * so they only describe the most recent request made through httpToolkit; the timeout DoPost
	 * overload leaves them untouched.
	 */
	private int mRetCode;
	private String mResponse;
	private String mSid;
	private AutoWeiboLoginHttpRequest httpToolkit;

	public static final String WEIBO_LOG_TAG = "WEIBO_DEBUG";
	public static int HTTP_WEIBO_NOEXIST = 105;
	public static boolean WEIBO_DEBUG = false;
	public static boolean WEIBO_RESPONSE_DEBUG = false;

	public NdHttpToolkit(Context context, String strUrl) {
		super();
		UserInfo userInfo = ApplicationVariable.INSTANCE.getLastLoginUser();

		httpToolkit = (AutoWeiboLoginHttpRequest) AutoWeiboLoginHttpRequest
				.getInstance(context, 1, Configuration.LOGIN_TYPE);
		mUrl = strUrl;
		if (WEIBO_DEBUG)
			Log.e(WEIBO_LOG_TAG, mUrl);
		// The sid is pushed into the helper only when a last-logged-in user exists and the stored
		// sid is non-empty; otherwise no sid is set here.
		if (userInfo != null) {
			mSid = GlobalSetting.getSid(context);
			setSid();
		}
	}

	// 重登录或者未登录时，需要重新设置sid
	private void setSid() {
		if (!TextUtils.isEmpty(mSid)) {
			httpToolkit.setSid(mSid);
		}
	}

	public int getRetCode() {
		return mRetCode;
	}

	public String getResponse() {
		if (WEIBO_RESPONSE_DEBUG)
			Log.e(WEIBO_LOG_TAG, this.mResponse);
		return mResponse;
	}
	
	/**
	 * Fails before building anything if there is no active network, throwing WeiBoException with
	 * code 300. The extension test lowercases the name, so "A.GIF" also takes the raw GIF path. A
	 * null file still posts an empty multipart entity, so mRetCode and mResponse are updated
	 * either way.
	 */
	@SuppressLint("DefaultLocale")
	public int httpUploadFile(Context context, File file, String name)
			throws IllegalStateException, IOException, WeiBoException {
		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName(HTTP.UTF_8));
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			throw new WeiBoException(300, " ");
		}
		// 如果为gif图
		if (file != null && file.getName().toLowerCase().endsWith(".gif")) {
			ByteArrayBody bab = convertGIFToByteArray(file);
			entity.addPart(name, bab);
		}
		// 不是wifi,网速比较差,需要减小图片尺寸
		else if (file != null && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			ByteArrayBody bab = compressAndRotate(file, 640, 600, 80);
			entity.addPart(name, bab);

		} else {
			if (file != null) {
				ByteArrayBody bab = compressAndRotate(file, 1920, 1024, 80);
				entity.addPart(name, bab);
			}

		}
		return DoPost(entity);
	}

	public int DoGet() {
		StringBuilder sb = new StringBuilder();
		// The body is collected into a fresh builder on each call, so mResponse never carries text
		// from an earlier request.
		mRetCode = httpToolkit.doGet(mUrl, sb);
		mResponse = sb.toString();
		return mRetCode;
	}

	public int DoPost(JSONObject jsonObj) {
		return DoPost(jsonObj.toString());
	}

	public int DoPost(JSONArray jsonArray) {
		return DoPost(jsonArray.toString());
	}

	public int DoPost(HttpEntity entity) {
		StringBuilder sb = new StringBuilder();
		mRetCode = httpToolkit.doPost(mUrl, entity, sb);
		mResponse = sb.toString();
		return mRetCode;
	}
	
	public int DoDelete() {
		StringBuilder sb = new StringBuilder();
		mRetCode = httpToolkit.doDelete(mUrl, sb);
		mResponse = sb.toString();
		return mRetCode;
	}

	/**
	 * A null string sends the request with a null entity. The text is encoded as UTF-8 and
	 * labelled application/json; if the charset is rejected the method returns 0 without sending
	 * and without changing mRetCode or mResponse.
	 */
	public int DoPost(String entityString) {
		HttpEntity entity = null;
		if (entityString != null) {
			StringEntity s;
			try {
				// S必须要指定UTF-8，servlet端才能正常处理中文
				s = new StringEntity(entityString, "UTF-8");
				s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				s.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
						"UTF-8"));
				entity = s;
			} catch (UnsupportedCharsetException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return DoPost(entity);
	}

	/**
	 * Bypasses httpToolkit, so no sid is attached and mRetCode and mResponse are not changed; the
	 * body goes only into strResponse. timeOut is applied in milliseconds to both connecting and
	 * reading.
	 */
	public int DoPost(JSONObject jsonObj, StringBuffer strResponse,
			int timeOut, HttpHost proxyHost) {
		HttpClient client = null;
		BufferedReader in = null;
		int nRet = 0;
		// 请求已得到响应后置为0，此后出错仍返回响应状态码
		int error = R.string.error_unable_to_connect_server_99;
		try {
			client = new DefaultHttpClient();
			HttpPost request = new HttpPost(mUrl);
			// 因这个协议传送的json数据有可能带有中文，需要使用UTF-8转换
			String str = jsonObj.toString();
			// S必须要指定UTF-8，servlet端才能正常处理中文
			StringEntity s = new StringEntity(str, "UTF-8");
			s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			s.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING, "UTF-8"));
			HttpEntity entity = s;
			request.setEntity(entity);
			// 设置代理
			if (proxyHost != null) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxyHost);
			}
			// 设置超时时间
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					timeOut);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					timeOut);
			HttpResponse response = client.execute(request);
			error = 0;

			// Only 200 and 201 bodies are read. Each line is appended followed by the platform
			// line separator, so the result ends with one too. Other statuses return the code and
			// leave strResponse unchanged.
			nRet = response.getStatusLine().getStatusCode();
			if (nRet == HttpStatus.SC_OK || nRet == HttpStatus.SC_CREATED) {
				in = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				String NL = System.getProperty("line.separator");
				String line;
				while ((line = in.readLine()) != null) {
					strResponse.append(line + NL);
				}
				in.close();
				return nRet;
			}
			return nRet;
		} catch (UnknownHostException e) {
			// A DNS failure returns the error_unknowhost string resource id instead of an HTTP
			// status, so a caller has to tell resource ids apart from status codes.
			nRet = R.string.error_unknowhost;
		} catch (Exception e) {
			if (error != 0) {
				nRet = error;
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// A failure closing the reader is reported by appending its message to the
					// caller's response buffer.
					strResponse.append(e.getMessage());
				}
			}
		}
		return nRet;
	}

	/**
	 * 压缩并按拍摄方向旋转图片
	 */
	private ByteArrayBody compressAndRotate(File file, int maxWidth,
			int maxHeight, int quality) {
		// Returns null when the file is missing or when sampling fails to decode it.
		if (!file.exists()) {
			return null;
		}

		// 获取原图信息
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);

		// Sampling keeps the decoded bitmap near maxWidth x maxHeight, so rotation and compression
		// then work on the smaller image.
		Bitmap bm = decodeSampledBitmapFromFile(file.getPath(), maxWidth,
				maxHeight);
		if (bm == null) {
			return null;
		}
		Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
		// Rotation happens only for EXIF 90, 180 or 270 degrees, and the output is JPEG whatever
		// the source format.
		int degree = getDegree(file.getPath());
		if (degree > 0) {
			// 旋转角度
			bm = this.rotateBitmap(bm, degree);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(compressFormat, quality, bos);

		// The bitmap is recycled as soon as its bytes are in bos, since nothing reads it
		// afterwards.
		bm.recycle();

		String name = file.getName();
		// The suffix test is case-sensitive, so "IMG.JPG" is sent as "IMG.JPG.jpg".
		if (!isImage(name)) {
			name = name + ".jpg";
		}

		ByteArrayBody bab = new ByteArrayBody(bos.toByteArray(), name);

		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bab;
	}

	/**
	 * Copies the file byte for byte so GIF animation survives. Returns null if the file is missing
	 * or any read fails, and closes both streams in finally on every path.
	 */
	private ByteArrayBody convertGIFToByteArray(File file) {
		if (!file.exists()) {
			return null;
		}

		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(file);
			bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int readNum = -1;
			while ((readNum = fis.read(buf)) != -1) {
				bos.write(buf, 0, readNum);
			}

			String name = file.getName();
			if (!isImage(name)) {
				name = name + ".gif";
			}

			return new ByteArrayBody(bos.toByteArray(), name);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();

				if (bos != null)
					bos.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 
	 * 从文件流解析,将文件转换成字节流
	 * 
	 * @param file
	 *            文件
	 * 
	 */
	public static ByteArrayBody tansferToByteArray(File file) {
		// Unlike convertGIFToByteArray, keeps the file name unchanged and reads in 1000-byte
		// chunks; returns null if the file is missing or reading fails.
		if (file.exists()) {
			FileInputStream fi;
			try {
				fi = new FileInputStream(file);

				ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
				// 每次读取字节，并存储到out中
				byte[] b = new byte[1000];
				int n;
				while ((n = fi.read(b)) != -1) {
					out.write(b, 0, n);
				}
				fi.close();
				out.close();
				return new ByteArrayBody(out.toByteArray(), file.getName());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Only lower-case .png, .jpg and .gif endings count.
	 */
	private boolean isImage(String fileName) {
		String[] photoSuffixes = new String[] { ".png", ".jpg", ".gif" };
		for (String suffix : photoSuffixes) {
			if (fileName.endsWith(suffix)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Decodes the same file twice: first for its bounds, then for its pixels at the sample size
	 * from calculateInSampleSize. With limits 1920x1024, a 4000x3000 file is decoded at about
	 * 1333x1000.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename,
			int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * 
	 * 
	 * @param path
	 *            文件路径
	 * @param reqMaxWidth
	 *            最大的孔宽度
	 * @param maxRate
	 *            最大的长款比
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path,
			int reqMaxWidth, double maxRate) {
		// First decode with inJustDecodeBounds=true to check dimensions
		Bitmap bitmap = null;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// The ratio is computed in floating point, so a 1000x300 image gives rate 3.33. A zero
		// outWidth or outHeight (undecodable file) returns null here.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return bitmap;
		}
		double rate = (options.outWidth < options.outHeight) ? (double) options.outHeight
				/ options.outWidth : (double) options.outWidth / options.outHeight;
		if (rate > maxRate) {
			return bitmap;
		}
		options.inSampleSize = 1;
		int orgWidth = 0;

		// Scales by the longer side using ceiling division: a 2500-pixel longer side with
		// reqMaxWidth 1000 gives 2500/1000 = 2, remainder 500, so inSampleSize becomes 3.
		orgWidth = (options.outHeight > options.outWidth) ? options.outHeight
				: options.outWidth;

		if (orgWidth > reqMaxWidth) {
			options.inSampleSize = orgWidth / reqMaxWidth;
			if ((orgWidth % reqMaxWidth) > 0) {
				options.inSampleSize++;
			}
		}

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image

		int orgWidth = 0;
		int inSampleSize = 1;
		int tagWidth = 0;
		// Compares the image's shorter side with the smaller requested dimension and rounds their
		// ratio. For 4000x3000 against 1920x1024 that gives round(3000/1024) = 3, and 12,000,000/9
		// is under the 3,932,160 cap, so 3 is returned. Images whose shorter side is at or below
		// the target keep 1.
		orgWidth = (options.outHeight > options.outWidth) ? options.outWidth
				: options.outHeight;
		tagWidth = (reqHeight > reqWidth) ? reqWidth : reqHeight;

		if (orgWidth > tagWidth) {
			inSampleSize =


			Math.round((float) orgWidth / (float) tagWidth);

			// 长宽比悬殊的图片，继续增大采样率以限制总像素数
			final float totalPixels = options.outWidth * options.outHeight;
			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			// Raises the divisor until the sampled pixel count is at most twice the requested
			// area. For a 6000x1000 panorama against 640x600, round(1000/600) = 2 gives 1,500,000
			// pixels, above the 768,000 cap, so it rises to 3, which gives 666,666.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
			return inSampleSize;
		}
		// 原图尺寸小于等于规定尺寸，不缩小
		return inSampleSize;
	}

	/**
	 * The source is recycled only after the rotated copy exists; if making the copy runs out of
	 * memory, the unrotated original is returned still usable.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			try {
				Bitmap tempBmp = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				bitmap = tempBmp;
			} catch (OutOfMemoryError e) {
				// 内存不足时不旋转，返回原图
			}
		}

		return bitmap;
	}

	/**
	 * Any failure reading EXIF leaves orientation 0, giving 0 degrees. Mirrored and transposed
	 * orientations also map to 0, so only pure rotations are corrected.
	 */
	private int getDegree(String filename) {
		int result = 0;
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(filename);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		} catch (Exception e) {
		}

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			result = 90;
			break;

		case ExifInterface.ORIENTATION_ROTATE_180:
			result = 180;
			break;

		case ExifInterface.ORIENTATION_ROTATE_270:
			result = 270;
			break;
		}
		return result;
	}

	/**
	 * Never returns normally. It always throws WeiBoException carrying retCode and the server's
	 * "msg" text, or the system_error string when "msg" is absent or empty, so callers rely on it
	 * to turn any non-success response into an exception.
	 */
	public static void parseWeiboErrMsg(Context context, int retCode,
			JSONObject obj) throws WeiBoException, JSONException {

		String errorMsg = obj.optString("msg");
		if (NdHttpToolkit.WEIBO_DEBUG)
			Log.e(WEIBO_LOG_TAG, "parseWeiboErrMsg : " + errorMsg);
		if (TextUtils.isEmpty(errorMsg))
			errorMsg = context.getResources().getString(R.string.system_error);
		throw new WeiBoException(retCode, errorMsg);
	}

	public static void parseWeiboErrMsg(Context context, int retCode,
			String obj) throws WeiBoException, JSONException {
		// Throws JSONException instead when the body is not a JSON object.
		parseWeiboErrMsg(context, retCode, new JSONObject(obj));
	}

}
