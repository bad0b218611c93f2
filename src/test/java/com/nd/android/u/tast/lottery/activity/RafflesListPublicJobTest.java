/*
 * Exercises the lottery against StubServer. Users draw through OapLotteryCom. RafflesListActivity
 * is then opened to check how a flag-2 prize is shown. RafflesListPublicActivity is opened to
 * check that each of three ranks lists one prize and the winner count from the draws just made. A
 * prize picture is also fetched over HTTP and its width checked. Both activities load in the
 * background, so the tests poll with short sleeps and main-looper idles.
 */
package com.nd.android.u.tast.lottery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.commonInterface.task.Raffles;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.com.OapLotteryCom;
import com.nd.android.u.tast.lottery.dataStructure.LotPrise;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import server.StubSession;

/**
 * The lottery's public winners (RafflesListPublicActivity) against the stand-in server: after my
 * draws each rank shows each of its prizes once and counts its winners; the prizes' pictures are
 * served. 我的奖品 (RafflesListActivity) shows an experience prize as received.
 */
@RunWith(RobolectricTestRunner.class)
public class RafflesListPublicJobTest {
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        StubSession.logIn("1003");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void myExperiencePrizesShowAsReceived() throws Exception {
        // the staff draw (three tickets each) until one wins an experience prize, credited at the draw
        boolean won = false;
        for (int k = 0; k < 3 && !won; k++) {
            // k runs from 0 to 2, logging in as 1003, 1002 and then 1001, and stops at the first
            // win, so the winner stays logged in for the list below.
            StubSession.logIn(String.valueOf(1003 - k));
            OapLotteryCom lottery = new OapLotteryCom();
            // getLotList fills a list that is thrown away and returns the turn that the draws use.
            int turn = lottery.getLotList(new ArrayList<LotPrise>());
            for (int i = 0; i < 3 && !won; i++) {
                // Three tickets per user; a draw with flag 2 ends both loops.
                won = lottery.getLotResult(OapLotteryCom.LOT_COMMON_TYPE, turn).getFlag() == 2;
            }
        }
        // Fails if none of the up to nine draws gave a flag-2 prize.
        assertTrue(won);

        // 我的奖品
        RafflesListActivity activity = Robolectric.buildActivity(RafflesListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.record_list_view);
        // Polls up to 400 times at 25 ms each, about 10 seconds, idling the main looper so that
        // posted results can set the adapter.
        for (int i = 0; i < 400 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Raffles items with flag 2 are checked; every other row is skipped.
            if (item instanceof Raffles && ((Raffles) item).getFlag() == 2) {
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(activity.getString(R.string.lot_prise_geted),
                        ((TextView) row.findViewById(R.id.giftdescript)).getText().toString());
                // The button for getting the prize is hidden because the prize was already
                // credited at the draw.
                assertEquals(View.GONE, row.findViewById(R.id.btn_get_lot).getVisibility());
                shown++;
            }
        }
        assertTrue(shown > 0);
    }

    @Test(timeout = 60000)
    public void eachRankListsItsPrizesOnceAndCountsItsWinners() throws Exception {
        OapLotteryCom lottery = new OapLotteryCom();
        // winners is indexed by the rank each draw returns; only ranks 1 to 3 are compared below.
        int turn = lottery.getLotList(new ArrayList<LotPrise>());
        int[] winners = new int[4];
        for (int i = 0; i < 3; i++) {
            winners[lottery.getLotResult(OapLotteryCom.LOT_COMMON_TYPE, turn).getRank()]++;
        }

        RafflesListPublicActivity activity = Robolectric.buildActivity(RafflesListPublicActivity.class).setup().get();
        LinearLayout ranks = (LinearLayout) activity.findViewById(R.id.ldadd);
        // Waits until all three rank blocks have been added, for up to about 10 seconds.
        for (int i = 0; i < 400 && ranks.getChildCount() < 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, ranks.getChildCount());
        List<String> counts = new ArrayList<String>();
        List<String> expected = new ArrayList<String>();
        for (int rank = 1; rank <= 3; rank++) {
            LinearLayout block = (LinearLayout) ranks.getChildAt(rank - 1);
            // one prize in each rank of the data file's wheel, however many cells it has
            assertEquals(1, ((LinearLayout) block.findViewById(R.id.llPriseTypeAdd)).getChildCount());
            counts.add(((TextView) block.findViewById(R.id.tv_winners_num)).getText().toString());
            // No winners shows (暂无); otherwise the count is shown in parentheses, so two rank-1
            // draws give (2人).
            expected.add(winners[rank] == 0 ? "(暂无)" : "(" + winners[rank] + "人)");
        }
        assertEquals(expected, counts);

        HttpURLConnection picture = (HttpURLConnection) new URL(
                OapLotteryCom.LOT_NEW_SERVER_URL + "jackpot/img?cid=2&unitid=1001&size=280").openConnection();
        // The picture is requested at size 280, so the decoded image must be 280 pixels wide.
        assertEquals(200, picture.getResponseCode());
        assertEquals(280, ImageIO.read(picture.getInputStream()).getWidth());
    }
}
