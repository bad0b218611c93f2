/*
 * Inserts two overlapping batches of photos for one user through AlbumDAOImpl and reads the album
 * back. It checks the count, the order, and that the repeated photo carries its newer values. The
 * album is cleared first so that rows left from another run cannot change the counts.
 */
package com.nd.album.db.dao;

import static org.junit.Assert.assertEquals;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.Image;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Syncing a user's cloud album into the local cache (the album module's 71001): the photos are
 * kept newest first, and syncing again updates a photo instead of storing it twice.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSyncTest {

    /**
     * Builds an Image from a JSON record with the given ids, md5 and praise count; the URLs embed
     * pid so an assertion can tell which record a row came from.
     */
    private static Image photo(long uid, long pid, String md5, int praises) throws Exception {
        Image image = new Image();
        image.setImageInfo(uid, new JSONObject("{\"pid\":" + pid + ",\"uid\":" + uid + ",\"file_md5\":\"" + md5
                + "\",\"url_160\":\"http://a/160/" + pid + "\",\"url_480\":\"http://a/480/" + pid
                + "\",\"nav_cnt\":3,\"praise_cnt\":" + praises + ",\"comment_cnt\":1,\"my_praise\":0}"));
        return image;
    }

    @Test
    public void syncKeepsNewestFirstAndUpdatesKnownPhotos() throws Exception {
        ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
        AlbumDAOImpl.INSTANCE.deleteAlbum(10001);

        List<Image> first = new ArrayList<Image>();
        first.add(photo(10001, 501, "dna-a", 0));
        first.add(photo(10001, 502, "dna-b", 0));
        AlbumDAOImpl.INSTANCE.insertAlbum(first);

        List<Image> again = new ArrayList<Image>();
        // 502 comes again with 4 praises instead of 0, so the stored row must be updated, giving 3
        // photos rather than 4.
        again.add(photo(10001, 502, "dna-b", 4));
        again.add(photo(10001, 503, "dna-c", 0));
        AlbumDAOImpl.INSTANCE.insertAlbum(again);

        List<Image> album = AlbumDAOImpl.INSTANCE.findAlbum(10001);
        assertEquals(3, album.size());
        // Highest pid first: 503, then 502, with 501 last.
        assertEquals(503, album.get(0).getImageId());
        assertEquals(502, album.get(1).getImageId());
        assertEquals(4, album.get(1).getPraisecnt());
        assertEquals("http://a/160/502", album.get(1).getUrl_160());
        // Another user's album stays empty, so rows are kept per uid.
        assertEquals(0, AlbumDAOImpl.INSTANCE.findAlbum(10002).size());
    }
}
