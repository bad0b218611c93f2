/*
 * Section row for SelectItemView that shows the grade name and matches selections by grade id, so
 * separate OapGrade objects with the same id count as one selection.
 */
package com.nd.android.u.cloud.view.widge;

import android.content.Context;
import android.os.Handler;

import com.nd.android.u.contact.dataStructure.OapGrade;

import java.util.ArrayList;

/**
 * 选择学部列表的一行：勾选时加入已选列表，已选列表由空变非空时发消息2，变空时发消息1
 */
public class SelectSectionView extends SelectItemView<OapGrade> {

	public SelectSectionView(Context context, ArrayList<OapGrade> selectList, Handler handler) {
		super(context, selectList, handler);
	}

	@Override
	protected String nameOf(OapGrade item) {
		return item.getGradename();
	}

	@Override
	protected int idOf(OapGrade item) {
		return item.getGradeid();
	}
}
