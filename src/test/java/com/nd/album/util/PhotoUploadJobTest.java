/*
 * Logs user 1002 in against StubServer by building the UserInfo from its login answer. It then
 * uploads a generated photo into the default album through PhotoUpload, finds it in AlbumCom's
 * listing and uploads it again. The server is started before each test and stopped after it.
 */
package com.nd.album.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.common.ApplicationVariable;
import com.nd.album.com.AlbumCom;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.utils.MD5Arithmetic;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import server.StubSession;

/**
 * Uploading a photo to my cloud album against the stand-in server (AlbumBrowserActivity's upload
 * task): the photo goes up in chunks into the default album and is listed after; the same photo
 * again is reported as already there.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadJobTest {

    /** user 1002's UAP uid in the stand-in's data file: the album knows its owners by it */
    private static final long UAP_UID = 20002;

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        JobNumberNormalLogin.NormalLoginSuccessResponse ok = StubSession.loginAnswer("1002");
        UserInfo user = new UserInfo();
        // Both uids are set: the OAP uid from the login answer, and the UAP uid that the album
        // calls use.
        user.setOapUid(ok.mUid);
        user.setUapUid(UAP_UID);
        user.setSessionId(ok.mSid);
        ApplicationVariable.INSTANCE.setCurrentUserInfo(user);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void photoGoesUpInChunksAndIsListed() throws Exception {
        // more than two 100 KB chunks
        byte[] photo = new byte[250 * 1024];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        // The MD5 of the bytes is what the upload is checked by, both times. At 100 KB a chunk,
        // 250 KB goes up as 100, 100 and 50 KB.
        String dna = MD5Arithmetic.getMD5OfBytes(photo);
        String albumId = AlbumCom.getInstance().getDefaultAlbumId(UAP_UID);
        assertNotNull(albumId);

        JSONObject uploaded = PhotoUpload.upoadPhotoByte(dna, photo, albumId, "春游.png");
        Image image = new Image();
        // The upload's JSON answer is read as an Image owned by UAP_UID to get its id and dna.
        image.setExistJsonObject(uploaded, UAP_UID);
        assertEquals(dna, image.getFile_dna());

        List<Image> album = AlbumCom.getInstance().getAllPhoto(UAP_UID);
        boolean listed = false;
        for (Image i : album) {
            // Id and dna must match together, so another photo with the same id would not count.
            listed |= i.getImageId() == image.getImageId() && dna.equals(i.getFile_dna());
        }
        assertTrue(listed);

        JSONObject again = PhotoUpload.upoadPhotoByte(dna, photo, albumId, "春游.png");
        // Uploading the same dna again is reported through the exist flag in the answer.
        assertTrue(again.optBoolean("exist"));
    }
}
