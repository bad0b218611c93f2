/*
 * Exercises FileDb directly with lists built by FileInfoListParser from literal JSON. It refreshes
 * group 7 twice and then reads the stored list back to check content, order and row identity.
 */
package com.nd.teamfile.db;

import static org.junit.Assert.assertEquals;

import com.nd.teamfile.sdk.parser.json.FileInfoListParser;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Refreshing a group's shared files (TeamFileManager.getFileInfoListFromServer): the server's list
 * replaces the stored one, a file still waiting for upload stays, and the list shows newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListRefreshTest {

    @Test
    public void serverListReplacesStoredFilesAndKeepsPendingUpload() throws Exception {
        FileDb db = FileDb.getInstance(RuntimeEnvironment.getApplication());
        FileInfo pending = new FileInfo();
        // An empty id and state 0 mark a file still waiting for upload. Long.MAX_VALUE as create
        // time sorts it ahead of any server time in newest-first order.
        pending.setId("");
        pending.setName("待传.txt");
        pending.setGid(7);
        pending.setState(0);
        pending.setCreateTime(Long.MAX_VALUE);
        pending.setFilepath("/sdcard/待传.txt");
        db.addFileInfo(pending);

        // The first refresh stores file old, and the second must drop it, because a refresh
        // replaces the group's uploaded files instead of merging them.
        db.setFileInfoList(new FileInfoListParser().parseServerData(new JSONObject(
                "{\"items\":[{\"fid\":\"old\",\"name\":\"old.txt\",\"gid\":7,\"ctime\":100}]}")), 7);
        db.setFileInfoList(new FileInfoListParser().parseServerData(new JSONObject(
                "{\"items\":[{\"fid\":\"a\",\"name\":\"a.txt\",\"gid\":7,\"ctime\":200},"
                        + "{\"fid\":\"b\",\"name\":\"b.txt\",\"gid\":7,\"ctime\":300}]}")), 7);

        FileInfoList stored = db.getFileInfoList(7);
        // 3 entries = the pending file plus a and b, with old gone. By time descending: pending
        // (MAX_VALUE), then b (ctime 300), then a (ctime 200).
        assertEquals(3, stored.size());
        assertEquals("待传.txt", stored.get(0).getName());
        assertEquals(0, stored.get(0).getState());
        assertEquals("b", stored.get(1).getId());
        assertEquals("a", stored.get(2).getId());
        // The row found by local path has the same key id as the listed entry, so the pending file
        // survived as the same row rather than being inserted again.
        assertEquals(db.getFileInfoByPath("/sdcard/待传.txt").getKeyId(), stored.get(0).getKeyId());
    }
}
