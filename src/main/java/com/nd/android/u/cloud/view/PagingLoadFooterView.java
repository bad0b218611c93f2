/*
 * Footer row for paging lists that inflates the given layout without a parent and adds it at
 * wrap-content size, centered horizontally. The one-argument constructor is private, so a layout
 * id must always be supplied.
 */
package com.nd.android.u.cloud.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 加载更多Footer Vew控件
 */
public class PagingLoadFooterView extends LinearLayout{
	private PagingLoadFooterView(Context context) {
		super(context);
	}
	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param layoutId 布局资源ID
	 */
	public PagingLoadFooterView(Context context,int layoutId){
		this(context);
		View moreView =  LayoutInflater.from(context).inflate(layoutId, null);
		setGravity(Gravity.CENTER_HORIZONTAL);
		addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}
}
