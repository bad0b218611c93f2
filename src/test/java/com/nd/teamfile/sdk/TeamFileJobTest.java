package com.nd.teamfile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.Configuration;
import com.nd.teamfile.exception.TeamFileException;
import com.nd.teamfile.sdk.type.FileInfo;
import com.nd.teamfile.sdk.type.FileInfoList;
import com.nd.teamfile.sdk.type.ServerCapacity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.StubSession;

/**
 * A group's shared files against the stand-in server, through TeamFile as FileService and
 * FileListActivity use it: upload in chunks, see it listed, download it, delete it; and the
 * group's managers, who may delete any member's file.
 */
@RunWith(RobolectricTestRunner.class)
public class TeamFileJobTest {
    private static final long GROUP = 30001;

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        StubSession.logIn("1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void uploadListDownloadDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamFile teamFile = TeamFile.getInstance(app);
        // a bit more than one 512 KB chunk, so the upload takes two posts and the finish call
        byte[] content = new byte[600 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        File local = new File(app.getFilesDir(), "教案.bin");
        FileOutputStream out = new FileOutputStream(local);
        out.write(content);
        out.close();

        String fid = teamFile.uploadFile(GROUP, local, 0);
        FileInfo info = teamFile.getFileInfo(fid, 0);
        assertEquals("教案.bin", info.getName());
        assertEquals(content.length, info.getSize());

        FileInfoList list = teamFile.getAllFileInfoList(GROUP, 0);
        assertTrue(contains(list, fid));
        ServerCapacity capacity = teamFile.getServerCapacity(GROUP, 0);
        assertTrue(capacity.getUsedSize() >= content.length);

        try {
            teamFile.uploadFile(GROUP, local, 0);
            fail("a second file of the same name");
        } catch (TeamFileException expected) {
            assertEquals(409, expected.getCode());
        }

        String path = teamFile.downloadFile(GROUP, fid, info.getName(), 0);
        assertNotNull(path);
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(new File(path).toPath())));
        // a name that leaves the cache folder is not downloaded
        assertEquals(null, teamFile.downloadFile(GROUP, fid, "../x.bin", 0));

        teamFile.deleteFile(fid);
        assertFalse(contains(teamFile.getAllFileInfoList(GROUP, 0), fid));
    }

    @Test(timeout = 60000)
    public void aDownloadThatCannotBeSavedLeavesTheHostReachable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TeamFile teamFile = TeamFile.getInstance(app);
        File local = new File(app.getFilesDir(), "课表.bin");
        FileOutputStream out = new FileOutputStream(local);
        out.write(new byte[1024]);
        out.close();
        String fid = teamFile.uploadFile(GROUP, local, 0);

        // the client keeps two connections to a host: more failed saves than that, then a list
        String url = Configuration.getOAPServiceUrl() + String.format(RequestUrl.DOWNLOAD_FILE, GROUP, fid, 0);
        File inMissingFolder = new File(app.getFilesDir(), "no-such-folder/课表.bin");
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, new TeamHttpToolkit(app, url).downloadFile(inMissingFolder));
        }
        assertTrue(contains(teamFile.getAllFileInfoList(GROUP, 0), fid));
        teamFile.deleteFile(fid);
    }

    @Test(timeout = 60000)
    public void theGroupsCreatorIsAManagerWhoMayDeleteOthersFiles() {
        // what FileListActivity asks before it lets someone delete a file he did not upload
        BaseCommonStruct msg = new BaseCommonStruct();
        msg.lPara = GROUP;
        assertEquals(0, CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10314, msg));
        assertEquals(Collections.singletonList(10001L), msg.obj2);
    }

    private static boolean contains(FileInfoList list, String fid) {
        for (FileInfo f : list) {
            if (fid.equals(f.getId())) {
                return true;
            }
        }
        return false;
    }
}
