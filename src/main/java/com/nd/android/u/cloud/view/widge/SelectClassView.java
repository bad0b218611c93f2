/*
 * Class row for SelectItemView that shows the class name and matches selections by class id, so
 * separate OapClass objects with the same id count as one selection.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.Handler;

import com.nd.android.u.contact.dataStructure.OapClass;

import java.util.ArrayList;

/**
 * 选择班级列表的一行：勾选时加入已选列表，已选列表由空变非空时发消息2，变空时发消息1
 */
public class SelectClassView extends SelectItemView<OapClass> {

	public SelectClassView(Context context, ArrayList<OapClass> selectList, Handler handler) {
		super(context, selectList, handler);
	}

	@Override
	protected String nameOf(OapClass item) {
		return item.getClassname();
	}

	@Override
	protected int idOf(OapClass item) {
		return item.getClassid();
	}
}
