/*
 * Checks that personality tags ticked on TagDetailActivity survive a save and a reopen. Setup
 * starts the StubServer and logs in as 1001 with StubSession, keeping an intent that opens the tag
 * screen for that user's uid. ticked waits until the list has an adapter, then reads the names at
 * the checked positions. The test ticks two tags, saves, waits for the screen to finish, then
 * opens a second instance and expects exactly those two.
 */
package com.nd.android.u.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.StubSession.await;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import com.nd.android.u.contact.R;
import com.nd.android.u.contact.db.NDDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.StubSession;
import server.StubSession.Condition;

/**
 * My personality tags (TagDetailActivity) against the stand-in server: the tags ticked from the
 * app's catalogue (res/raw/tags.xml) are saved and come back ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class TagDetailJobTest {
    private StubServer server;
    /**
     * Intent that opens the tag screen for the logged-in user's uid under OAP_ID. It is built once
     * in setup and reused for both openings.
     */
    private Intent mine;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        // the contact database of an earlier login holds its user: open mine
        if (NDDatabase.getInstance() != null) {
            NDDatabase.getInstance().close();
        }
        long uid = StubSession.logIn("1001");
        mine = new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class).putExtra("OAP_ID", uid);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The names of the ticked tags, once the list has loaded. */
    private List<String> ticked(TagDetailActivity activity) throws InterruptedException {
        final ListView list = (ListView) activity.findViewById(R.id.tag_detail_list);
        await(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        List<String> names = new ArrayList<String>();
        // The checked positions come from the list's choice state; positions never set read as
        // false.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (checked.get(i)) {
                names.add((String) list.getAdapter().getItem(i));
            }
        }
        return names;
    }

    @Test(timeout = 60000)
    public void tagsTickedFromTheCatalogueAreSavedAndComeBackTicked() throws Exception {
        final TagDetailActivity activity = Robolectric.buildActivity(TagDetailActivity.class, mine).setup().get();
        // The user must start with no ticked tags.
        assertEquals(new ArrayList<String>(), ticked(activity));
        ListView list = (ListView) activity.findViewById(R.id.tag_detail_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = (String) list.getAdapter().getItem(i);
            // Every row is set, ticking the two wanted names and unticking all the others, so only
            // those two can be saved.
            list.setItemChecked(i, name.equals("篮球") || name.equals("摄影"));
        }
        activity.findViewById(R.id.tag_detail_save).performClick();
        // The save ends by finishing the screen, so the test waits for that before reopening.
        await(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());

        TagDetailActivity again = Robolectric.buildActivity(TagDetailActivity.class, mine).setup().get();
        // The second opening must come back with exactly these two, in the catalogue's list order.
        assertEquals(Arrays.asList("篮球", "摄影"), ticked(again));
    }
}
