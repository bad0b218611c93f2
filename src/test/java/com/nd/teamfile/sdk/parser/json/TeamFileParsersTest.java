/*
 * Feeds literal JSON bodies to each group-file parser and checks the resulting objects field by
 * field, including what each parser does when fields are missing. FileInfoListParser reads both
 * the whole list (an object with items) and the paged list (a bare array). FileInfoParser reads a
 * single file, and ErrMsgParser, CapacityParser and UserParser read their own answers.
 */
package com.nd.teamfile.sdk.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nd.teamfile.sdk.type.ErrMsg;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.ServerCapacity;
import com.nd.teamfile.sdk.type.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The group-file answers of the OAP server, read the way TeamFile hands them to the parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamFileParsersTest {

    /**
     * FILE_A carries every field the parser reads; FILE_B leaves out username, md5 and sha1,
     * showing which fields may be absent.
     */
    private static final String FILE_A = "{\"fid\":\"f-1\",\"name\":\"计划.doc\",\"gid\":30001,\"size\":2048,"
            + "\"uid\":10001,\"username\":\"张伟\",\"ctime\":1700000000,\"md5\":\"m1\",\"sha1\":\"s1\"}";
    private static final String FILE_B = "{\"fid\":\"f-2\",\"name\":\"b.txt\",\"gid\":30001,\"size\":5,\"uid\":10002,\"ctime\":1700000100}";

    @Test
    public void wholeListReadsEveryFileAsUploaded() throws JSONException {
        FileInfoList list = new FileInfoListParser().parseServerData(
                new JSONObject("{\"total\":2,\"items\":[" + FILE_A + "," + FILE_B + "]}"));

        assertEquals(2, list.size());
        FileInfo a = list.get(0);
        assertEquals("f-1", a.getId());
        assertEquals("计划.doc", a.getName());
        assertEquals(30001L, a.getGid());
        assertEquals(2048L, a.getSize());
        assertEquals(10001L, a.getCreaterUid());
        assertEquals("张伟", a.getCreateUsername());
        // seconds on the wire, milliseconds in the app (FileUploadManager stores currentTimeMillis)
        assertEquals(1700000000000L, a.getCreateTime());
        assertEquals("m1", a.getMd5());
        assertEquals("s1", a.getSha1());
        // state 0 is a pending upload, which FileDb.setFileInfoList would not store
        assertEquals(1, a.getState());
        assertEquals(1, list.get(1).getState());
        // A missing username yields null rather than an empty string, and parsing never sets a
        // local cache path.
        assertNull(list.get(1).getCreateUsername());
        assertNull(list.get(1).getLocalCachePath());
    }

    @Test
    public void listWithoutItemsIsEmptyAndPagedListIsABareArray() throws JSONException {
        // A body with no items array gives an empty list, not null and not an exception.
        assertTrue(new FileInfoListParser().parseServerData(new JSONObject("{\"total\":0}")).isEmpty());

        // The array order is kept as given, B before A, with no sorting by time.
        FileInfoList paged = new FileInfoListParser().parse(new JSONArray("[" + FILE_B + "," + FILE_A + "]"));
        assertEquals("f-2", paged.get(0).getId());
        assertEquals("f-1", paged.get(1).getId());
    }

    @Test
    public void fileWithoutIdOrNameIsRefused() {
        // One body lacks fid and the other lacks name; each must make FileInfoParser throw
        // JSONException.
        for (String bad : new String[] { "{\"name\":\"x\"}", "{\"fid\":\"f-9\"}" }) {
            try {
                new FileInfoParser().parse(new JSONObject(bad));
                fail("parsed " + bad);
            } catch (JSONException expected) {
                // TeamFileManager turns this into a null answer
            }
        }
    }

    @Test
    public void errorBodyGivesItsMessage() throws JSONException {
        ErrMsg err = new ErrMsgParser().parse(new JSONObject("{\"code\":409,\"msg\":\"同名文件已存在\"}"));
        assertEquals("同名文件已存在", err.getMsg());
        // An empty body still gives an ErrMsg object, with a null message.
        assertNull(new ErrMsgParser().parse(new JSONObject("{}")).getMsg());
    }

    @Test
    public void capacityNeedsBothNumbers() throws JSONException {
        // Both numbers are read as longs, capacity 1 GiB and used 50 MiB here.
        ServerCapacity c = new CapacityParser().parse(new JSONObject("{\"capacity\":1073741824,\"used\":52428800}"));
        assertEquals(1073741824L, c.getCapacity());
        assertEquals(52428800L, c.getUsedSize());
        try {
            // A body with capacity alone throws, so a partial answer never yields a ServerCapacity
            // with a default used size.
            new CapacityParser().parse(new JSONObject("{\"capacity\":10}"));
            fail("capacity without used");
        } catch (JSONException expected) {
            // FileListActivity then shows 0/0
        }
    }

    @Test
    public void userGivesUidAndName() throws JSONException {
        // Fields the parser does not read, such as sign, are ignored.
        UserInfo u = new UserParser().parse(new JSONObject("{\"uid\":10002,\"name\":\"李娜\",\"sign\":\"x\"}"));
        assertEquals(10002L, u.getUid());
        assertEquals("李娜", u.getName());
    }
}
