/*
 * Serializable record for one attachment's URL, name, byte size, download count and id, with
 * public fields and no behavior.
 */
package com.nd.weibo.buss.type;

import java.io.Serializable;

public class Attach implements BaseType, Serializable{
	private static final long serialVersionUID = 1L;
	
	public String attach_url;//附件URL
	public String attach_name;//附件名称
	public long attach_size;//附件大小,byte为单位
	public int attach_download;//下载次数
	public long id;//附件id
}
