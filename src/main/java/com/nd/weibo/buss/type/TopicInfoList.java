/*
 * Holds a list of posts and adds lookups by post id or timestamp, plus a search for where a post
 * fits by post_time. Every lookup is a linear scan from index 0. When nothing matches in a
 * non-empty list, a lookup returns a fallback value (0, false or the last item's tid) instead of
 * throwing. The position search relies on the list being ordered newest first.
 */
package com.nd.weibo.buss.type;

import java.util.ArrayList;

public class TopicInfoList extends ArrayList<TopicInfo> implements BaseType{
	private static final long serialVersionUID = 1L;
	public final static int TYPE_FRIENDS_TIME_LINE = 0;
	public final static int TYPE_USER = 1;
	public final static int TYPE_PUBLIC = 2;
	public final static int ADDPOS_GREATER = -5;
	public final static int ADDPOS_LESS = -1;
	public final static int ADDPOS_CONTAINS = -9;
	
	// 总数
	public int mTotal;

	/**
	 * 返回当前微博的添加位置。 列表为空时返回0； 比第一条新，返回ADDPOS_LESS（-1）；
	 * 比最后一条旧，返回ADDPOS_GREATER（-5）； 否则返回第一条比它旧的微博的下标，找不到时返回ADDPOS_GREATER。
	 * 
	 * @param ti
	 * @return 添加位置
	 */
	public int getAddPosOfItem(TopicInfo ti) {
		// Assumes post_time descends along the list. With times [300,200,100]: 400 gives
		// ADDPOS_LESS; 150 passes the range check and the loop stops at index 2, the first older
		// item; 300 returns 1; 100 or 50 find no strictly older item and fall through to
		// ADDPOS_GREATER.
		int size = this.size();
		if (size == 0)
			return 0;
		long timestamp_add = ti.post_time;
		TopicInfo curti;
		if (timestamp_add > get(0).post_time)
			return ADDPOS_LESS;
		else if (timestamp_add >= get(size() - 1).post_time) {
			for (int i = 0; i < size; i++) {
				curti = get(i);
				if (timestamp_add > curti.post_time)
					return i;
			}
		}
		return ADDPOS_GREATER;
	}

	/**
	 * 删除用户自己删除的微博
	 * 
	 * @param ID
	 *            微博ID
	 */
	public void removeItemByID(long ID) {
		// Removes only the first post with this tid. The break right after remove ends the
		// for-each before its iterator advances again, which would otherwise throw
		// ConcurrentModificationException.
		for (TopicInfo ti : this) {
			if (ID == ti.tid) {
				remove(ti);
				break;
			}
		}
	}

	/**
	 * 获取指定微博ID
	 * 
	 * @param timestamp
	 *            时间戳
	 * @return 微博ID
	 */
	public long getTweetIDByTimestamp(long timestamp) {
		// Looks for an exact post_time match. When there is none it returns the last post's tid,
		// and on an empty list get(-1) throws IndexOutOfBoundsException.
		for (TopicInfo ti : this) {
			if (ti.post_time == timestamp)
				return ti.tid;
		}
		return get(size() - 1).tid;
	}

	/**
	 * 通过时间戳，获取第一条比它新的微博的时间戳
	 * 
	 * @param timestamp
	 * @return 找不到时返回0
	 */
	public long getNewerTweetIDByTimestamp(long timestamp) {
		// Returns the post_time, not the tid, of the first item in list order whose time is later
		// than the argument. With [300,200,100] and 150 that is 300.
		for (TopicInfo ti : this) {
			if (ti.post_time > timestamp)
				return ti.post_time;
		}
		return 0;
	}

	/**
	 * 获取指定微博在此集合中的序列号
	 * 
	 * @param tweetID
	 * @return
	 */
	public int indexOfTweet(long tweetID) {
		// When no post matches, the result is 0, the same value as a match at the first position.
		for (TopicInfo ti : this) {
			if (ti.tid == tweetID) {
				return indexOf(ti);
			}
		}
		return 0;
	}

	/**
	 * 指定截取数据
	 * 
	 * @param fromIndex
	 *            从
	 * @param toIndex
	 *            到
	 * @return 截取的数据
	 */
	@Override
	public TopicInfoList subList(int fromIndex, int toIndex) {
		// Unlike ArrayList.subList, this clamps toIndex to size and copies the range into a new,
		// independent TopicInfoList. For size 5, subList(2, 10) copies items 2 to 4. fromIndex is
		// not clamped.
		int cnt = toIndex;
		if (toIndex > this.size())
			cnt = this.size();
		TopicInfoList list = new TopicInfoList();
		list.addAll(super.subList(fromIndex, cnt));
		return list;
	}

	/**
	 * 获取指定微博ID
	 * 
	 * @param tweetID
	 *            微博ID
	 * @return 新浪ID
	 */
	public long getSinaID(long tweetID) {
		// Returns the matching post's weibo_tid, or 0 when no post has this tid.
		for (TopicInfo ti : this) {
			if (ti.tid == tweetID) {
				return ti.weibo_tid;
			}
		}
		return 0;
	}

	/**
	 * 判定是否只是新浪微博
	 * 
	 * @param tweetID
	 * @return
	 */
	public boolean isOnlySina(long tweetID) {
		for (TopicInfo ti : this) {
			if (ti.tid == tweetID) {
				return ti.isOnlySina;
			}
		}
		return false;
	}

	/**
	 * 删除用户自己删除的微博
	 * 
	 * @param ID
	 *            微博ID
	 */
	public void deleteById(long ID,TopicInfo info) {
		for (TopicInfo ti : this) {
			if (ID == ti.tid) {
				remove(ti);
				break;
			}
		}
	}
}
