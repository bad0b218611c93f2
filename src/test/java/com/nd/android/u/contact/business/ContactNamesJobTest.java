package com.nd.android.u.contact.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.ApplicationVariable;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.bean.BindUser;
import com.nd.android.u.cloud.bean.SearchContract;
import com.nd.android.u.cloud.helper.SharedPreferenceHelper;
import com.nd.android.u.contact.dao.OapClassDao;
import com.nd.android.u.contact.dao.OapJMClassDao;
import com.nd.android.u.contact.dao.OapUserDao;
import com.nd.android.u.contact.dataStructure.FriendGroups;
import com.nd.android.u.contact.dataStructure.OapClass;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.contact.db.NDDatabase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.StubSession;

/**
 * Colleagues by their names: the friends that the friend list's sync (SynOapFriendGroupPro) keeps
 * are stored under their names, so the contact search (SearchUnitMemberActivity's) finds 李娜 by 李.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactNamesJobTest {
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        // the contact database of an earlier login holds its user: open mine
        if (NDDatabase.getInstance() != null) {
            NDDatabase.getInstance().close();
        }
        StubSession.logIn("1001");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void theContactSearchFindsAFriendByHisName() throws Exception {
        SynOapFriendGroupPro.getInstance().loadOapFriendGroups(10001);
        List<String> found = new ArrayList<String>();
        for (SearchContract c : ContactDaoFactory.getImpl(OapUserDao.class).searchContracByKey(0, 20, "李")) {
            found.add(c.getUsername());
        }
        assertEquals(Collections.singletonList("李娜"), found);
    }

    /** The recent-contact search passes a search of spaces on: it lists the friends not filtered out. */
    @Test(timeout = 60000)
    public void aSearchOfSpacesListsTheFriendsNotFilteredOut() throws Exception {
        SynOapFriendGroupPro.getInstance().loadOapFriendGroups(10001);
        List<String> found = new ArrayList<String>();
        for (SearchContract c : ContactDaoFactory.getImpl(OapUserDao.class).searchFilterContracByKey(0, 20, " ",
                new ArrayList<Long>(Arrays.asList(10003L)))) {
            found.add(c.getUsername());
        }
        assertEquals(Collections.singletonList("李娜"), found);
    }

    /** Deleting a group with friends in it puts them in the default group, where their relations are stored. */
    @Test(timeout = 60000)
    public void aDeletedGroupsFriendsGoToTheDefaultGroup() throws Exception {
        SynOapFriendGroupPro.getInstance().loadOapFriendGroups(10001);
        FriendGroups groups = new FriendGroups(10001);
        groups.addFriendGroup(1, "同学");
        groups.addFriendGroup(2, "家人");
        groups.addFriend(2, 10003, null);
        groups.deleteFriendGroup(2);
        assertEquals(0, groups.findFgidByFid(10003));
    }

    /** A reload of the class directory that cannot reach the server keeps the classes stored before. */
    @Test(timeout = 60000)
    public void aClassReloadThatFailsKeepsTheStoredClasses() throws Exception {
        SynOapJMClassPro.getInstance().loadOapJMClass();
        SharedPreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).saveBooleanKey(
                ApplicationVariable.INSTANCE.getCurrentUser().getUid() + "-isContactDBInit", true);
        server.stop();
        SynOapJMClassPro.getInstance().loadOapJMClass();
        assertEquals(2, ContactDaoFactory.getImpl(OapJMClassDao.class).searchOapClasss().size());
    }

    /** A skeleton node holding two classes, each with an empty "classes" array, keeps both, without null entries. */
    @Test(timeout = 60000)
    public void aSkeletonKeepsEachOfItsClasses() throws Exception {
        server.stop();
        byte[] body = ("{\"classver\":1,\"orgver\":1,\"userver\":1,\"skeleton\":[{\"id\":500,\"pid\":0,"
                + "\"uids\":[10004,10005,10006],\"classes\":[{\"id\":501,\"uids\":[10004,10005],\"classes\":[]},"
                + "{\"id\":502,\"uids\":[10006],\"classes\":[]}]}]}").getBytes(StandardCharsets.UTF_8);
        HttpServer oa = HttpServer.create(new InetSocketAddress("127.0.0.1",
                new URI(Configuration.V2_API_SERVICE_URL).getPort()), 0);
        oa.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        oa.start();
        try {
            assertEquals("[JMClass [id=501, uids=[10004, 10005], classes=[]], JMClass [id=502, uids=[10006], classes=[]]]",
                    ContactOapComFactory.getInstance().getOapJMClassCom().getClassCache(1).getSkeletons().get(0)
                            .getClasses().toString());
        } finally {
            oa.stop(0);
        }
    }

    /** A class sync that the server answers with its full-reload status (405) reloads the classes. */
    @Test(timeout = 60000)
    public void aClassSyncAnsweredWithAFullReloadReloadsTheClasses() throws Exception {
        OapClass gone = new OapClass();
        gone.setClassid(999);
        ContactDaoFactory.getImpl(OapClassDao.class).insertOapClass(gone);
        BindUser me = ApplicationVariable.INSTANCE.getCurrentUser();
        assertTrue(SynOapClassPro.getInstance().initOapClassInfo(me.getUnitid(), me.getUid()));
        List<Integer> ids = new ArrayList<Integer>();
        for (OapClass c : ContactDaoFactory.getImpl(OapClassDao.class).searchOapClasss()) {
            ids.add(c.getClassid());
        }
        assertEquals(Arrays.asList(501, 502), ids);
    }
}
