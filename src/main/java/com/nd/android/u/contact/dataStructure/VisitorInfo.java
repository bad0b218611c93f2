/*
 * Holds one visitor record as three long values, filled either through the setters or all at once
 * from a JSON object by setJson.
 */
package com.nd.android.u.contact.dataStructure;

import com.nd.android.u.utils.JSONObjecthelper;

import java.io.Serializable;

import org.json.JSONObject;

public class VisitorInfo implements Serializable
{
	private long mfid;
	private long mtuid;
	private long mdateline;

	public final long getFid()
	{
		return mfid;
	}

	public final void setFid(long fid)
	{
		this.mfid = fid;
	}

	public final long getDateline()
	{
		return mdateline;
	}

	public final void setDateline(long dateline)
	{
		this.mdateline = dateline;
	}

	public final long getTuid()
	{
		return mtuid;
	}

	public final void setTuid(long tuid)
	{
		this.mtuid = tuid;
	}

	/**
	 * Overwrites all three fields in one pass, and fid is read from the JSON key "fuid", not
	 * "fid".
	 */
	public final void setJson(JSONObject jsonData)
	{
		mtuid = JSONObjecthelper.getLong(jsonData, "tuid");
		mfid = JSONObjecthelper.getLong(jsonData, "fuid");
		mdateline = JSONObjecthelper.getLong(jsonData, "dateline");
	}
}
