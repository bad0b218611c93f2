/*
 * Logs in as 1002 on a fresh StubServer and walks the receive-experience flow. The starting total
 * is read through AjaxCom, and the activity's list is awaited. Its only row's button is clicked to
 * receive. The new total and a second receive request are then checked directly against the
 * server.
 */
package com.nd.android.u.tast.experience.activity;

import static org.junit.Assert.assertEquals;
import static server.StubSession.await;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.experience.adapter.ReceiveExperienceAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import server.StubSession;
import server.StubSession.Condition;

/**
 * Receiving experience (ReceiveExperienceActivity) against the stand-in server: after the first
 * sign-in its action is listed to receive, and receiving it adds its experience once.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveExperienceJobTest {
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        StubSession.logIn("1002");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void theFirstSignInsExperienceIsReceivedOnce() throws Exception {
        AjaxCom ajax = new AjaxCom();
        // The total starts at 5; the row below is worth 10, so after receiving it the total is 15.
        assertEquals(5, ajax.getscoreTotalscore());
        ReceiveExperienceActivity activity = Robolectric.buildActivity(ReceiveExperienceActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv);
        // The adapter is filled in the background, and the wait ends once it has a row.
        await(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一次签到：", ((TextView) row.findViewById(R.id.leftText)).getText().toString());
        assertEquals("10经验", ((TextView) row.findViewById(R.id.exp_and_money_tv)).getText().toString());

        // The row's rightButton sends the receive request, and success is announced by a toast.
        row.findViewById(R.id.rightButton).performClick();
        await(new Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        final ReceiveExperienceAdapter adapter = (ReceiveExperienceAdapter) list.getAdapter();
        // The adapter's own item is marked RECEIVED, read straight from its mStatus field.
        assertEquals(ReceiveExperienceAdapter.RECEIVE_EXP_STATUS.RECEIVED, adapter.getItem(0).mStatus);
        // Read back from the server through getUserscore(0): 5 + 10 = 15.
        assertEquals(15, ajax.getUserscore(0).getJSONObject("score").getInt("totalexp"));
        // received once: the server no longer gives it
        assertEquals(404, ajax.getReceivescore("SIGNIN", 1).getInt("code"));
    }
}
