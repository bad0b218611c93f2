/*
 * Runs NdWeiboManager's friends feed against an in-process com.sun HttpServer. The server records
 * each request's method and path and answers every request with whatever the answer field holds.
 * startServer picks a free port only when Configuration.TWEET_SERVER_URL is unset, then binds to
 * the port and path of RequireUrl.BASE_URL. Each test sets answer before a call and reads requests
 * afterwards to see what the manager asked.
 */
package com.nd.weibo.buss.nd.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nd.android.u.Configuration;
import com.nd.weibo.buss.nd.sdk.RequireUrl;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The friends-circle feed (the main frame's FRIENDCIRCLETAB): a forced refresh asks the microblog
 * server for the newest page, parses it and caches it; a refresh that is not forced shows the cache
 * without asking; paging asks for the topics older than the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTimelineJobTest {

    private HttpServer server;
    /**
     * Filled on the server's thread and read by the test after each manager call has returned.
     */
    private final List<String> requests = new ArrayList<String>();
    /**
     * The body sent for every request; the test changes it between calls to script the next
     * response.
     */
    private String answer;

    @Before
    public void startServer() throws Exception {
        // Only the first test run in this JVM chooses the address; later tests keep whatever is
        // already set.
        if (Configuration.TWEET_SERVER_URL == null) {
            // Port 0 makes the OS pick a free port, which is noted and released so HttpServer can
            // bind it.
            ServerSocket free = new ServerSocket(0);
            Configuration.TWEET_SERVER_URL = "http://127.0.0.1:" + free.getLocalPort() + "/weibo/";
            free.close();
        }
        // RequireUrl keeps the address it was first loaded with: serve on that one.
        URI base = new URI(RequireUrl.BASE_URL);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        // The context matches every path below the base path, so both the list URL and the paged
        // URL reach this handler.
        server.createContext(base.getPath(), exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count, not the character count, since the answers
            // contain Chinese text.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void refreshParsesAndCachesThePageAndPagingAsksForOlderTopics() throws Exception {
        // Two topics: 12 has a user and one image, and 11 is a forward whose root_topic holds
        // topic 5.
        answer = "{\"total\":2,\"topics\":["
                + "{\"tid\":12,\"content\":\"新的\",\"post_time\":200,\"user\":{\"uid\":3,\"nickname\":\"小王\"},"
                + "\"image\":[{\"id\":\"a\",\"image_thumb\":\"http://t/a\"}]},"
                + "{\"tid\":11,\"content\":\"旧的\",\"post_time\":100,\"user\":{\"uid\":4,\"nickname\":\"小李\"},"
                + "\"type\":\"forward\",\"root_topic\":{\"exists\":1,\"topic\":{\"tid\":5,\"content\":\"原文\"}}}]}";
        NdWeiboManager manager = NdWeiboManager.getInstance(RuntimeEnvironment.getApplication());

        TopicInfoList fresh = manager.getNewFriendsTopicInfoList(true);
        assertEquals(2, fresh.size());
        assertEquals(2, fresh.mTotal);
        assertEquals("小王", fresh.get(0).user.nickname);
        assertEquals("http://t/a", fresh.get(0).image.get(0).image_thumb);
        assertEquals("原文", fresh.get(1).root_topic.topic.content);
        // The forced refresh made exactly one GET, on the bare list path.
        assertEquals("GET " + new URI(RequireUrl.GET_TWEET_LIST).getPath(), requests.get(0));

        // Not forced: the cached page comes back, newest first, and the server is not asked.
        TopicInfoList cached = manager.getNewFriendsTopicInfoList(false);
        // Still one recorded request, so the call that was not forced never reached the server.
        assertEquals(1, requests.size());
        assertEquals(2, cached.size());
        TopicInfo first = cached.get(0);
        assertEquals(12, first.tid);
        assertEquals("小王", first.user.nickname);
        assertEquals("a", first.image.get(0).id);
        assertEquals(5, cached.get(1).root_topic.topic.tid);

        answer = "{\"total\":0,\"topics\":[]}";
        // 11 is the tid of the oldest topic shown; the manager appends it as /id_max/11 to the
        // list path.
        TopicInfoList older = manager.getOldFriendsTopicInfoList(11);
        assertEquals(0, older.size());
        assertEquals("GET " + new URI(RequireUrl.GET_TWEET_LIST).getPath() + "/id_max/11", requests.get(1));
    }

    @Test
    public void aFailedRefreshGivesNull() throws Exception {
        answer = "not json";
        // The parse failure is not thrown out of the manager; the call returns null instead.
        assertNull(NdWeiboManager.getInstance(RuntimeEnvironment.getApplication()).getNewFriendsTopicInfoList(true));
    }
}
