/*
 * Caches the menu of one public number as raw JSON text in data, stores the fetch time in
 * milliseconds, and turns that text into a tree of PublicNumberMenuButton objects. parseFromCursor
 * loads the row through ReflectUtil and then calls parseMenuData, so the button list follows the
 * stored data. isExpired tells callers when the cached text is missing or two hours old.
 */
package com.nd.android.u.chat.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.android.u.chat.chatUtils.ReflectUtil;
import com.nd.android.u.chat.db.IDbOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicNumberMenuInfo implements IDbOperation {

	public long pspid = 0;
	public long time = 0;
	public String data = "";
	public long expire = 0;

	/**
	 * Two hours in seconds (7200), compared against the elapsed seconds in isExpired.
	 */
	private final static int EXPIRED_TIME = 2 * 60 * 60;
	private ArrayList<PublicNumberMenuButton> mMenuBottons;

	public PublicNumberMenuInfo(long pspId){
		pspid = pspId;
		mMenuBottons = new ArrayList<PublicNumberMenuButton>();
	}	
	
	@Override
	public ContentValues convertToContentValues() {
		return ReflectUtil.convertToContentValues(this);
	}

	@Override
	public void parseFromCursor(Cursor cursor) {
		ReflectUtil.parseFromCursor(this, cursor);
		parseMenuData();
	}

	@Override
	public String getPrimaryKey() {
		return "pspid";
	}

	@Override
	public Object getPrimaryKeyValue() {
		return pspid;
	}

	@Override
	public ContentValues getUpdateContentValues() {
		return convertToContentValues();
	}

	public boolean isExpired() {
		if (TextUtils.isEmpty(data)) {
			return true;
		}

		long nowTime = System.currentTimeMillis();
		// Integer division truncates the elapsed time: 7,199,999 ms is 7199 s and not expired,
		// while 7,200,000 ms is 7200 s and expired.
		if (((nowTime - time) / 1000) >= EXPIRED_TIME) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when data has no "button" key, which leaves the previous list untouched. It
	 * also returns false when the JSON is malformed, and then the list is emptied, including any
	 * buttons added before the error.
	 */
	public boolean parseMenuData() {
		boolean ret = true;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(data);
			if (jsonObj.has("button")) {
				if (mMenuBottons == null) {
					mMenuBottons = new ArrayList<PublicNumberMenuButton>();
				} else {
					mMenuBottons.clear();
				}
				JSONArray ja = jsonObj.optJSONArray("button");
				JSONObject menuKeyValue;
				if (ja != null) {
					int menuSize = ja.length();
					for (int i = 0; i < menuSize; i++) {
						menuKeyValue = ja.getJSONObject(i);
						PublicNumberMenuButton pnmb = new PublicNumberMenuButton();
						// An entry with "sub_button" is treated as a parent: its key is not read,
						// and its children come from parseMenuSubButton.
						if (menuKeyValue.has("sub_button")) {
							pnmb.name = menuKeyValue.optString("name");
							pnmb.type = menuKeyValue.optString("type");
							pnmb.url = menuKeyValue.optString("url");
							JSONArray mi = menuKeyValue
									.optJSONArray("sub_button");
							if (mi != null) {
								parseMenuSubButton(mi, pnmb);
							}
						} else {
							pnmb.key = menuKeyValue.optString("key");
							pnmb.name = menuKeyValue.optString("name");
							pnmb.type = menuKeyValue.optString("type");
							pnmb.url = menuKeyValue.optString("url");
						}
						mMenuBottons.add(pnmb);
					}
				}
			} else {
				ret = false;
			}
		} catch (JSONException e) {
			ret = false;
			mMenuBottons.clear();
		}
		return ret;
	}

	/**
	 * Reads one level only, so a "sub_button" inside a child is ignored. A non-object element
	 * makes getJSONObject throw, and parseMenuData catches that.
	 */
	private static void parseMenuSubButton(JSONArray jsonArray,
			PublicNumberMenuButton parent) throws JSONException {
		int size = jsonArray.length();
		JSONObject jsonObj;
		for (int i = 0; i < size; i++) {
			jsonObj = jsonArray.getJSONObject(i);
			PublicNumberMenuButton item = new PublicNumberMenuButton();
			item.key = jsonObj.optString("key");
			item.name = jsonObj.optString("name");
			item.type = jsonObj.optString("type");
			item.url = jsonObj.optString("url");
			parent.subButtons.add(item);
		}
	}

	public ArrayList<PublicNumberMenuButton> getMenuBottons() {
		return mMenuBottons;
	}

	/**
	 * Returns false until a parse has added at least one button.
	 */
	public boolean hasMenu() {
		return (!mMenuBottons.isEmpty());
	}
}
