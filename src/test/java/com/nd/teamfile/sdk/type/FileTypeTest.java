/*
 * Builds FileType from file names under the external cache's teamfile folder and checks the
 * viewing Intent it gives for each extension. The test first stores the application context in
 * ApplicationVariable, which FileType's Intent building relies on for the content Uri.
 */
package com.nd.teamfile.sdk.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.common.ApplicationVariable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a downloaded group file (FileListActivity.openFile, chat's doOpenFile): media and known
 * documents go to a viewer through the app's FileProvider, AMR voice and unknown types stay in
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTypeTest {

    @Test
    public void viewerIntentByExtension() {
        ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
        // Only the names matter here, and the files are never created.
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "teamfile");

        Intent photo = new FileType(new File(cache, "合影.JPG")).getIntent();
        assertEquals(Intent.ACTION_VIEW, photo.getAction());
        assertEquals("image/*", photo.getType());
        // A content Uri together with the read-grant flag lets the receiving viewer open the file
        // without access to its path.
        assertEquals("content", photo.getData().getScheme());
        assertTrue((photo.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertEquals("video/*", new FileType(new File(cache, "a.mp4")).getIntent().getType());
        assertEquals("audio/*", new FileType(new File(cache, "a.mp3")).getIntent().getType());

        // played by the app's own AudioPlayer
        assertNull(new FileType(new File(cache, "语音.amr")).getIntent());
        // A name without an extension and an unknown extension both give null, so callers must
        // handle a missing Intent.
        assertNull(new FileType(new File(cache, "noextension")).getIntent());
        assertNull(new FileType(new File(cache, "a.unknownext")).getIntent());
    }
}
