/*
 * Turns a raw XML resource into MenuItem objects with a pull parser, and resolves each icon name
 * to a drawable id in the app's own package. The helper holds no state except its lazily built
 * singleton, so one instance serves every caller.
 */
package com.nd.android.u.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import com.nd.android.u.utils.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a raw menu file: {@code <menu><item title="文字" icon="drawable_name"/>...</menu>}, one item
 * per entry in the order the menu shows them.
 */
public class MenuItemhelper {
	private static final String TAG = "MenuItemhelper";
	private static MenuItemhelper instance;

	public static synchronized MenuItemhelper getInstance() {
		if (instance == null) {
			instance = new MenuItemhelper();
		}
		return instance;
	}

	public List<MenuItem> getMenuItemList(Context context, int rawId) {
		List<MenuItem> items = new ArrayList<MenuItem>();
		Resources res = context.getResources();
		InputStream in = null;
		try {
			in = res.openRawResource(rawId);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String title = parser.getAttributeValue(null, "title");
					String icon = parser.getAttributeValue(null, "icon");
					// getIdentifier returns 0 when no drawable has that name, which is the same
					// value a missing icon attribute gets.
					int iconId = icon == null ? 0 : res.getIdentifier(icon, "drawable", context.getPackageName());
					items.add(new MenuItem(title, iconId));
				}
			}
		} catch (Exception e) {
			// Any parse or resource error stops the loop, but the items read so far are still
			// returned, so a broken file gives a partial or empty list and never null.
			Log.e(TAG, "getMenuItemList: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return items;
	}
}
