/*
 * Drives the backpack's send-gift dialog from start to finish against a StubServer that each test
 * starts for itself. Two users log in through StubSession, and the tests rely on the most recent
 * logIn being the acting user. The giver's BackpackMainActivity then loads the shared
 * BackpackSystemData item list, and the dialog's send is followed until the activity finishes.
 * Each test then logs back in as the receiver and reads the result. It does so either through
 * GiftBoxFragment.fetchRecvList or by rebuilding the activity over a cleared BackpackSystemData.
 * BackpackSystemData is a singleton, so it is cleared both before and after each test.
 */
package com.nd.android.backpacksystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.StubSession.await;
import static server.StubSession.logIn;

import android.widget.EditText;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.data.ReceiveItems;
import com.nd.android.backpacksystem.fragment.GiftBoxFragment;
import com.nd.android.backpacksystem.widget.DlgSendGiftWithMsg;
import com.nd.android.u.cloud.bean.OapUserSimple;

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
 * Giving flowers with a message (DlgSendGiftWithMsg) against the stand-in server: the count is
 * kept within what I own, my backpack holds fewer afterwards, and the receiver's gift box shows
 * the gift with its message; a gift given lands in the receiver's backpack.
 */
@RunWith(RobolectricTestRunner.class)
public class GiveGiftJobTest {
    /**
     * Item type ids, matched against MyItems.getItemTypeId and ReceiveItems.mItemType;
     * OpenGiftJobTest repeats the same values.
     */
    private static final int FLOWERS = 20000;
    private static final int GIFT_BOX = 30000;

    private StubServer server;

    @Before
    public void start() throws Exception {
        // A fresh server per test; stop() shuts it down in @After, so one test's server state
        // never reaches the next.
        server = StubServer.start();
        // Cleared before the activity loads, so the await conditions below cannot be met by items
        // an earlier test left in the singleton.
        BackpackSystemData.INSTANCE.clearData();
    }

    @After
    public void stop() {
        server.stop();
        BackpackSystemData.INSTANCE.clearData();
    }

    private static MyItems flowers() {
        return item(FLOWERS);
    }

    /**
     * Searches the current backpack list for the first item of the given type. It returns null
     * while the list has not loaded that type yet, which is what the await conditions poll for.
     */
    private static MyItems item(int type) {
        for (MyItems item : BackpackSystemData.INSTANCE.getMyItemList()) {
            if (item.getItemTypeId() == type) {
                return item;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void flowersWithMessageReachTheReceiver() throws Exception {
        // logIn returns the user's uid. The receiver logs in first only to learn its uid; the
        // giver's login right after makes the giver the user whose backpack the activity loads.
        long receiver = logIn("1001");
        long giver = logIn("1003");
        // setup() takes the activity through create, start and resume, which starts the backpack
        // load that the await below waits on.
        final BackpackMainActivity activity = Robolectric.buildActivity(BackpackMainActivity.class).setup().get();
        await(new Condition() {
            public boolean holds() {
                return flowers() != null;
            }
        });
        // Read once before sending, and used both for the cap check and for the final count; for
        // example, owning 10 must leave 8 after giving 2.
        final int owned = flowers().getAmount();

        OapUserSimple to = new OapUserSimple();
        to.fid = receiver;
        DlgSendGiftWithMsg dialog = new DlgSendGiftWithMsg(activity, R.style.BackpackDialog, null);
        dialog.setData(to, flowers().getItemId());
        dialog.show();
        EditText count = (EditText) dialog.findViewById(R.id.etSendCount);
        // Types more than is owned, for example "110" when 10 are owned; the dialog must rewrite
        // the field to "10".
        count.setText(String.valueOf(owned + 100));
        // no more than I own
        assertEquals(String.valueOf(owned), count.getText().toString());
        count.setText("2");
        ((EditText) dialog.findViewById(R.id.etBlessing)).setText("生日快乐");
        // doSend is called directly rather than through a button. The activity finishing is the
        // only signal that the send completed, and the test timeout bounds the wait.
        dialog.doSend();
        await(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        // flowers() looks the item up again in BackpackSystemData, so this checks the count as
        // refreshed after the send.
        assertEquals(owned - 2, flowers().getAmount());

        // Switches the session back to the receiver, so that the gift-box request below is made as
        // that user.
        logIn("1001");
        // Reads the receiver's received list straight from the server with the arguments 0 and 20,
        // without building GiftBoxFragment's view.
        List<ReceiveItems> box = GiftBoxFragment.fetchRecvList(RuntimeEnvironment.getApplication(), 0, 20);
        ReceiveItems gift = null;
        // Matches on both the sender and the item type, because the receiver may hold gifts of
        // other kinds or from other senders.
        for (ReceiveItems item : box) {
            if (item.mFromUid == giver && item.mItemType == FLOWERS) {
                gift = item;
            }
        }
        assertEquals(2, gift.mAmount);
        assertEquals("生日快乐", gift.mMessage);
    }

    @Test(timeout = 60000)
    public void aGivenGiftBoxLandsInTheReceiversBackpack() throws Exception {
        long receiver = logIn("1001");
        logIn("1003");
        final BackpackMainActivity activity = Robolectric.buildActivity(BackpackMainActivity.class).setup().get();
        await(new Condition() {
            public boolean holds() {
                return item(GIFT_BOX) != null;
            }
        });
        OapUserSimple to = new OapUserSimple();
        to.fid = receiver;
        DlgSendGiftWithMsg dialog = new DlgSendGiftWithMsg(activity, R.style.BackpackDialog, null);
        dialog.setData(to, item(GIFT_BOX).getItemId());
        dialog.show();
        // Nothing is typed into the count or message fields, so the dialog sends with its default
        // values.
        dialog.doSend();
        await(new Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());

        logIn("1001");
        // Clears the giver's loaded list, so the await below can only be met by the receiver's own
        // backpack as the new activity loads it.
        BackpackSystemData.INSTANCE.clearData();
        // Building a new activity, now under the receiver's session, is what triggers the reload.
        Robolectric.buildActivity(BackpackMainActivity.class).setup();
        await(new Condition() {
            public boolean holds() {
                return item(GIFT_BOX) != null;
            }
        });
        // the one every user starts with, and the one given
        assertEquals(2, item(GIFT_BOX).getAmount());
    }
}
