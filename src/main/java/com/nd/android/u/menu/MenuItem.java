/*
 * Immutable pair of menu title and drawable id, built by MenuItemhelper and passed in lists to
 * PopGridViewMenu.
 */
package com.nd.android.u.menu;

/**
 * One entry of a popup menu: its text and its icon (a drawable id, 0 for none).
 */
public class MenuItem {
	private final String title;
	private final int iconResId;

	public MenuItem(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}
}
