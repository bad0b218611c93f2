/*
 * Declares tag reads for a uid, with or without a limit, single and list inserts, and deletion by
 * uid.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.cloud.bean.TagInfo;

import java.util.List;

public interface TagDao {
	List<TagInfo> findTagByLimit(long uid,int limit);
	List<TagInfo> findTag(long uid);
	long insertTagList(List<TagInfo> taginfoList);
	long insertTag(TagInfo taginfo);
	boolean deleteTag(long uid);
}
