package com.nd.android.u.chat.bean;

import java.util.ArrayList;

/*
 menu item in public number。
 it may has sub menu item，but leaf node doesn't has.
 */
public class PublicNumberMenuButton {

	public final static String VIEWTYPE = "view";
	public final static String EVENTTYPE = "click";

	public String type = "";
	public String name = "";
	public String key = "";
	public String url = "";
	public ArrayList<PublicNumberMenuButton> subButtons = new ArrayList<PublicNumberMenuButton>();

	public boolean hasSubButton() {
		return (!subButtons.isEmpty());
	}
}
