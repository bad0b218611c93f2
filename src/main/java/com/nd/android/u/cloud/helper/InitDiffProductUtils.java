/*
 * Loads per-product settings at startup from a JSON asset named appStrConfig into static fields,
 * and reads a version history list from an XML asset. initConfigContent reads the asset text
 * through readFileFromAssets. It first fills each public field of XYExtentConfig whose name
 * matches a JSON key, using reflection. It then copies the fixed keys listed in ConfigConst into
 * Configuration and ChatConfiguration. getVersionResume reads its asset path from XYExtentConfig,
 * so if that field is filled from JSON, initConfigContent has to run first.
 */
package com.nd.android.u.cloud.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.cloud.XYExtentConfig;
import com.nd.android.u.utils.JSONObjecthelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitDiffProductUtils {

	/**
	 * JSON key names for the settings that go into Configuration and ChatConfiguration, whose
	 * field names often differ from the keys; for example, the key WEIBO_SERVER_URL feeds
	 * Configuration.TWEET_SERVER_URL.
	 */
	class ConfigConst {
		private static final String WEIBO_CLOUND_ID = "WEIBO_CLOUND_ID";

		private static final String WEIBO_APP_KEY = "WEIBO_APP_KEY";

		private static final String WEIBO_APP_SECRET = "WEIBO_APP_SECRET";

		private static final String WEIBO_SERVER_URL = "WEIBO_SERVER_URL";

		private static final String WEIBO_FLOWER_SERVER_URL = "WEIBO_FLOWER_SERVER_URL";

		private static final String WEIBO_ALBUMAPPNAME = "WEIBO_ALBUMAPPNAME";

		private static final String MAIN_DEFAULT_UNITID = "MAIN_DEFAULT_UNITID";

		private static final String MAIN_DOWNLOAD_PATH = "MAIN_DOWNLOAD_PATH";

		private static final String MAIN_FLURRYKEY = "MAIN_FLURRYKEY";

		private static final String MAIN_LOGIN_API_SERVICE_URL = "MAIN_LOGIN_API_SERVICE_URL";

		private static final String MAIN_OA_SERVER = "MAIN_OA_SERVER";

		private static final String MAIN_OAP_APPID = "MAIN_OAP_APPID";

		private static final String MAIN_OAP_SERVER = "MAIN_OAP_SERVER";

		private static final String MAIN_PATH = "MAIN_PATH";

		private static final String MAIN_SUGGESTPRODID = "MAIN_SUGGESTPRODID";

		private static final String MAIN_SUGGESTPRODNAME = "MAIN_SUGGESTPRODNAME";

		private static final String MAIN_UPGRADE_PRODUCT = "MAIN_UPGRADE_PRODUCT";

		private static final String MAIN_UPGRADE_URL = "MAIN_UPGRADE_URL";

		private static final String CHAT_LBS_IP = "CHAT_LBS_IP";

		private static final String CHAT_LBS_IP_PORT = "CHAT_LBS_IP_PORT";

		private static final String CHAT_LBS_URL = "CHAT_LBS_URL";

		private static final String CHAT_LBS_PORT = "CHAT_LBS_PORT";

		private static final String CHAT_SHARE_FILE_SERVICE_URL = "CHAT_SHARE_FILE_SERVICE_URL";

		private static final String CHAT_PUBLIC_NUMBER_URL = "CHAT_PUBLIC_NUMBER_URL";

		private static final String CHAT_ACTION_KEEPALIVE = "CHAT_ACTION_KEEPALIVE";

		private static final String BACKPACK_GRADUATE_TIME = "BACKPACK_GRADUATE_TIME";
	}

	/**
	 * An empty or missing-text asset changes nothing. Malformed JSON throws from the JSONObject
	 * constructor before any field is set, and an IOException is thrown while the asset is read;
	 * both are only printed, and every field keeps its old value.
	 */
	public static void initConfigContent(Context context) {
		String fileContent;

		try {
			fileContent = readFileFromAssets(context, "appStrConfig",
					"UTF-8");

			if (!TextUtils.isEmpty(fileContent)) {
				JSONObject jObject = new JSONObject(fileContent);

				if (jObject != null) {
					// fill the public fields of XYExtentConfig by their names
					Field[] fields = XYExtentConfig.class.getFields();
					if (fields != null) {
						try {
							for (Field field : fields) {
								String fname = field.getName();
								Class<?> fcls = field.getType();
								// Only String, int/Integer, long/Long and boolean/Boolean fields
								// are filled; a field of any other type is skipped and keeps its
								// value.
								if (fcls.equals(String.class)) {
									// Passing the class object as the target works for static
									// fields, because Field.set ignores the object argument for
									// them.
									field.set(XYExtentConfig.class,
											JSONObjecthelper.getString(jObject,
													fname));
								} else if (fcls.equals(Integer.class)
										|| fcls.getName().equals("int")) {
									field.set(XYExtentConfig.class,
											JSONObjecthelper.getInt(jObject,
													fname));
								} else if (fcls.equals(Long.class)
										|| fcls.getName().equals("long")) {
									field.set(XYExtentConfig.class,
											JSONObjecthelper.getLong(jObject,
													fname));
								} else if (fcls.equals(Boolean.class)
										|| fcls.getName().equals("boolean")) {
									// Booleans are stored as numbers in the JSON: 1 gives true,
									// and 0, 2 or any other value gives false.
									boolean bln = JSONObjecthelper.getInt(
											jObject, fname) == 1;
									field.set(XYExtentConfig.class, bln);
								}
							}
						} catch (IllegalAccessException e) {
							// Either exception ends the whole loop, so the fields after the
							// failing one keep their old values, while the explicit assignments
							// below still run.
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}

					// weibo sdk datas
					Configuration.CLOUNDID = JSONObjecthelper.getString(
							jObject, ConfigConst.WEIBO_CLOUND_ID);
					Configuration.WEIBO_APP_KEY = JSONObjecthelper.getString(
							jObject, ConfigConst.WEIBO_APP_KEY);
					Configuration.WEIBO_APP_SECRET = JSONObjecthelper
							.getString(jObject, ConfigConst.WEIBO_APP_SECRET);

					Configuration.TWEET_SERVER_URL = JSONObjecthelper
							.getString(jObject, ConfigConst.WEIBO_SERVER_URL);

					Configuration.FLOWER_SERVER_URL = JSONObjecthelper
							.getString(jObject,
									ConfigConst.WEIBO_FLOWER_SERVER_URL);
					Configuration.ALBUMAPPNAME = JSONObjecthelper.getString(
							jObject, ConfigConst.WEIBO_ALBUMAPPNAME);

					// main sdk data
					Configuration.DEFAULTUNITID = JSONObjecthelper.getInt(
							jObject, ConfigConst.MAIN_DEFAULT_UNITID);
					Configuration.DOWNLOAD_PATH = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_DOWNLOAD_PATH);
					Configuration.FLURRYKEY = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_FLURRYKEY);
					Configuration.LOGIN_API_SERVICE_URL = JSONObjecthelper
							.getString(jObject,
									ConfigConst.MAIN_LOGIN_API_SERVICE_URL);
					Configuration.OASERVICEURL = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_OA_SERVER);
					Configuration.OAP_APPID = JSONObjecthelper.getInt(jObject,
							ConfigConst.MAIN_OAP_APPID);
					Configuration.OAPSERVICEURL = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_OAP_SERVER);
					Configuration.PATH = JSONObjecthelper.getString(jObject,
							ConfigConst.MAIN_PATH);
					Configuration.SUGGESTPRODID = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_SUGGESTPRODID);
					Configuration.SUGGESTPRODNAME = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_SUGGESTPRODNAME);
					// The upgrade keys do not match their targets by name: MAIN_UPGRADE_PRODUCT
					// goes to MYPRODUCT and MAIN_UPGRADE_URL goes to OFFICIALWEBSITE_URL.
					Configuration.MYPRODUCT = JSONObjecthelper.getString(
							jObject, ConfigConst.MAIN_UPGRADE_PRODUCT);
					Configuration.OFFICIALWEBSITE_URL = JSONObjecthelper
							.getString(jObject, ConfigConst.MAIN_UPGRADE_URL);

					// chat sdk data
					ChatConfiguration.LBS_IP = JSONObjecthelper.getString(
							jObject, ConfigConst.CHAT_LBS_IP);
					ChatConfiguration.LBS_IP_PORT = JSONObjecthelper.getInt(
							jObject, ConfigConst.CHAT_LBS_IP_PORT);
					ChatConfiguration.LBS_URL = JSONObjecthelper.getString(
							jObject, ConfigConst.CHAT_LBS_URL);
					ChatConfiguration.LBS_PORT = JSONObjecthelper.getInt(jObject,
							ConfigConst.CHAT_LBS_PORT);

					ChatConfiguration.SHARE_FILE_SERVICE_URL = JSONObjecthelper
							.getString(jObject,
									ConfigConst.CHAT_SHARE_FILE_SERVICE_URL);
					// public number sdk data
					ChatConfiguration.PSP_URL = JSONObjecthelper.getString(
							jObject, ConfigConst.CHAT_PUBLIC_NUMBER_URL);

					// The keep-alive action is stored on Configuration, not ChatConfiguration,
					// even though its key has the CHAT_ prefix.
					Configuration.ACTION_KEEPALIVE = JSONObjecthelper
							.getString(jObject,
									ConfigConst.CHAT_ACTION_KEEPALIVE);
					// backpack sdk data
					Configuration.JUDGE_GRADUATE_TIME = JSONObjecthelper
							.getString(jObject,
									ConfigConst.BACKPACK_GRADUATE_TIME);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when ctx is null or fileName is empty, so callers must handle null as well as
	 * empty text. AssetManager.open throws IOException when no asset has that name.
	 */
	private static String readFileFromAssets(Context ctx, String fileName,
			String encoding) throws IOException {
		String content = null;
		if (ctx != null && !TextUtils.isEmpty(fileName)) {
			AssetManager am = ctx.getAssets();
			InputStream is = am.open(fileName);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			content = EncodingUtils.getString(buffer, encoding);

			outStream.close();
			is.close();
		}
		return content;

	}

	/**
	 * Returns the text of each item element in document order. It returns an empty list when there
	 * are no items and null on a parse or read error.
	 */
	public static ArrayList<String> getVersionResume(Context ctx) {
		String filePath = XYExtentConfig.MAIN_VERSION_HISTORY;
		ArrayList<String> datas;
		String encoding = "UTF-8";
		XmlPullParser parser = Xml.newPullParser();
		try {
			datas = new ArrayList<String>();
			AssetManager am = ctx.getAssets();
			InputStream is = am.open(filePath);
			parser.setInput(is, encoding);
			// The event type starts at START_DOCUMENT, and each pass moves on one event with
			// next() until END_DOCUMENT.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("item")) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, which the next() call below then steps past. It throws
						// XmlPullParserException if the item contains child elements.
						String content = parser.nextText();
						// Turns the two-character sequence backslash followed by n into a real
						// line break; for example, Fix crash\nAdd chat becomes two lines.
						content = content.replace("\\n", "\n");
						datas.add(content);
					}
					break;
				default:
					break;
				}
				parser.next();
			}
			is.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return datas;
	}
}
