/*
 * Resolves resource ids by name and type through Resources.getIdentifier in the app's own package,
 * so the resources must be in the host app. Like getIdentifier, each method returns 0 when nothing
 * of that name and type exists.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;

/**
 * Finds the upgrade screen's resources by name, so the library needs no R class of its own.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
