/*
 * Logs in several job numbers through StubSession and records secret loves directly with
 * WeiboCallOtherModel.addHiddenLove. The tests then open the screens with Robolectric and wait for
 * their loads with StubSession.await before asserting. Each test starts its own StubServer and
 * stops it afterwards, and each has a 60-second timeout. find walks the view tree depth-first to
 * reach the list inside the rank page.
 */
package com.nd.android.u.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static server.StubSession.await;
import static server.StubSession.logIn;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.bean.RankInfo;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.business.ContactOapComFactory;
import com.nd.android.u.contact.dataStructure.HiddenLoveInfo;
import com.nd.android.u.contact.view.TopRankHiddenLoveView;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import server.StubSession.Condition;

/**
 * Secret love against the stand-in server: loves added as the profile's 暗恋TA adds them show on
 * 暗恋 (HiddenLoveManageActivity) with the count of who loves me, and can be cancelled there; the
 * 秘爱榜 page of TopRankActivity and the photo wall's advert rank the most loved.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretLoveJobTest {
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in with the job number and secretly loves the user, as the profile's 暗恋TA does. */
    private static void love(String jobNumber, long uid) {
        // addHiddenLove runs for the session of the last logIn, so each love is recorded for the
        // given job number.
        logIn(jobNumber);
        // The StringBuilder is passed empty, and only the boolean result is checked.
        assertTrue(WeiboCallOtherModel.addHiddenLove(uid, new StringBuilder()));
    }

    @Test(timeout = 60000)
    public void myLovesAndWhoLovesMeShowOnTheManagerAndCancelThere() throws Exception {
        love("1002", 10001);
        love("1001", 10002);
        // The activity opens under the session of the last logIn, which is 1001.
        final HiddenLoveManageActivity activity = Robolectric.buildActivity(HiddenLoveManageActivity.class)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lvContent);
        await(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null;
            }
        });
        // The count label must be the screen's text for one lover. The single row is the current
        // user's love, with mutual equal to 1.
        assertEquals("有1人秘爱你", ((TextView) activity.findViewById(R.id.tvNum)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        HiddenLoveInfo info = (HiddenLoveInfo) list.getAdapter().getItem(0);
        assertEquals("李娜", info.nickname);
        assertEquals(1, info.mutual);

        // The remove button is clicked on a row made by getView. After the only love is removed,
        // the list is hidden.
        list.getAdapter().getView(0, null, list).findViewById(R.id.visitor_item_img_remove).performClick();
        await(new Condition() {
            public boolean holds() {
                return list.getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, list.getVisibility());
        // The cancel is checked from the other side: logged in as 1002, the count of those who
        // love the current user is 0.
        logIn("1002");
        assertEquals(0, ContactOapComFactory.getInstance().getOapSecretLoveCom().getHiddenLoveMeCount(null));
    }

    @Test(timeout = 60000)
    public void theLoveRankAndThePhotoWallAdvertPutTheMostLovedFirst() throws Exception {
        // Three loves: 10001 gets two and 10003 gets one, so the rank must put 10001 first with a
        // total of 2 and 10003 second with a total of 1.
        love("1002", 10001);
        love("1003", 10001);
        love("1001", 10003);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopRankActivity.class);
        intent.putExtra(TopRankActivity.PARAM_TOPTYPE, 1);
        TopRankActivity activity = Robolectric.buildActivity(TopRankActivity.class, intent).setup().get();
        // The rank view is found by class inside the decor view, and then its first ListView is
        // taken.
        final ListView list = listOf(find(activity.getWindow().getDecorView(), TopRankHiddenLoveView.class));
        await(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() >= 2;
            }
        });
        // The adapter positions are offset by the number of header views, so the first ranked item
        // sits right after the headers.
        RankInfo first = (RankInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        RankInfo second = (RankInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        assertEquals(Arrays.asList(10001L, 2, "张伟"), Arrays.asList(first.uid, first.total, first.userName));
        assertEquals(Arrays.asList(10003L, 1), Arrays.asList(second.uid, second.total));

        // The advert is a list of uid lists. Exactly one list is expected here, holding both loved
        // users, the most loved first.
        List<List<Long>> advert = ContactOapComFactory.getInstance().getOapSecretLoveCom().getHiddenLoveRandAd();
        assertEquals(Collections.singletonList(Arrays.asList(10001L, 10003L)), advert);
        assertFalse(activity.isFinishing());
    }

    /**
     * Returns the view itself if it is of the class. Otherwise it returns the first match among
     * the children, searched in order and depth-first, or null when none matches.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ListView in the page, which may be the page itself, or null.
     */
    private static ListView listOf(View page) {
        return find(page, ListView.class);
    }
}
