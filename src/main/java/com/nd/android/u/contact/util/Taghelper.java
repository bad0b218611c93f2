/*
 * Loads the tag catalogue from the raw tags XML resource once, when the singleton is created. Each
 * tagitem element becomes a TagInfo, grouped by its groupname attribute in mtagMaps. mgroupNames
 * and mcomments record groups in order of first appearance, so index n in both lists refers to the
 * same group. getGroupName and getComment read those lists by index and return an empty string
 * when the index is out of range.
 */
package com.nd.android.u.contact.util;

import android.util.Xml;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.contact.R;
import com.nd.android.u.utils.RegexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Taghelper {
	private static final String TAG = "Taghelper";
	/**
	 * The instance is built when the class loads, which parses the XML at that moment, so the
	 * application context must already be set.
	 */
	private static Taghelper instance = new Taghelper();
	private HashMap<String,ArrayList<TagInfo>> mtagMaps = new HashMap<String,ArrayList<TagInfo>>();
	private ArrayList<String> mgroupNames = new ArrayList<String>(); 
	private ArrayList<String> mcomments = new ArrayList<String>();
	
	public HashMap<String,ArrayList<TagInfo>> getTagMaps() {
		return mtagMaps;
	}

	public void setTagMaps(HashMap<String,ArrayList<TagInfo>> tagMaps) {
		mtagMaps = tagMaps;
	}

	
	
	public ArrayList<String> getGroupNames() {
		return mgroupNames;
	}

	public void setGroupNames(ArrayList<String> groupNames) {
		this.mgroupNames = groupNames;
	}

	public static Taghelper getInstance()
	{
		if (instance == null) 
		{
			instance = new Taghelper();
		}
		return instance;
	}
	
	private Taghelper() 
	{
		// The maps and lists are never cleared, so calling initTagDataByXml a second time appends
		// duplicate tags and group names.
		initTagDataByXml();
	}
	
	public List<TagInfo> initTagDataByXml() {
		InputStream inStream = ApplicationVariable.INSTANCE.applicationContext.getResources().openRawResource(R.raw.tags);
		List<TagInfo> list = null;
		TagInfo scriptItem = null;
		String groupname = "";
		XmlPullParser xmlPull = Xml.newPullParser();
		try {
			xmlPull.setInput(inStream, "UTF-8");
			int eventCode = xmlPull.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventCode) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<TagInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (xmlPull.getName().equalsIgnoreCase("tagitem")) {
						scriptItem = new TagInfo();
						String tagid = xmlPull.getAttributeValue(null,"tid");
						// A tid that isNumeric rejects leaves the tag id unset instead of failing
						// the parse.
						if(RegexUtils.isNumeric(tagid))
						{
							scriptItem.setTagid(new Integer(tagid));
						}
						scriptItem.setTagname(xmlPull.getAttributeValue(null, "tagname"));
						groupname = xmlPull.getAttributeValue(null,"groupname");
						scriptItem.setGroupname(groupname);
						if (mtagMaps.containsKey(scriptItem.getGroupname())) {
							mtagMaps.get(scriptItem.getGroupname()).add(scriptItem);
						}else {
							ArrayList<TagInfo> infos = new ArrayList<TagInfo>();
							infos.add(scriptItem);
							mtagMaps.put(scriptItem.getGroupname(), infos);
							mgroupNames.add(scriptItem.getGroupname());
							// The comment is taken only from the first tagitem of each group;
							// comments on later items in the same group are ignored.
							mcomments.add(xmlPull.getAttributeValue(null, "comment"));
						}						
					}
					break;
				case XmlPullParser.END_TAG:
					if (null != scriptItem) {
						if (xmlPull.getName().equalsIgnoreCase("smiley")) {
							list.add(scriptItem);
							scriptItem = null;
						}
					}
					break;
				}
				eventCode = xmlPull.next();
			}
			return list;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	public ArrayList<String> getComments() {
		return mcomments;
	}

	public void setComments(ArrayList<String> comments) {
		this.mcomments = comments;
	}

	public String getGroupName(int currentNo) {
		// An index at or past the end of the list gives an empty string.
		if(mgroupNames!=null&&currentNo<mgroupNames.size())
		{
			return mgroupNames.get(currentNo);
		}
		return "";		
	}

	public String getComment(int currentNo) {
		if(mcomments!=null&&currentNo<mcomments.size())
		{
			return mcomments.get(currentNo);
		}
		return "";	
	}
	
}
