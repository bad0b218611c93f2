/*
 * Looks up a group's managers by group ID, returned as a list of longs.
 */
package com.common.commonInterface;

import java.util.ArrayList;

public interface IGetGroupManager {

	public ArrayList<Long> getGroupManager(long GroupId);
}
