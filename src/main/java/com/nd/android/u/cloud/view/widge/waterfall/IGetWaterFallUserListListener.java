package com.nd.android.u.cloud.view.widge.waterfall;

import java.util.ArrayList;

/**
 * @category 分页列表数据接口
 */
public interface IGetWaterFallUserListListener {

	/**
	 * 初始化数据
	 * @return 数据对象
	 */
	public ArrayList<FlowTag> initData();
	
	/**
	 * 检查是否有下一页
	 * @param pageNo 页号
	 */
	public boolean isNextPage(int pageNo);

	/**
	 * 下一页
	 * @param pageNo 页号
	 * @param pageSize 每页记录数
	 */
	public int onNextPageExecute(int pageNo, int pageSize);
}
