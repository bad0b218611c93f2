/*
 * Opens user 1003's backpack in BackpackMainActivity against a StubServer. It finds the gift box
 * on the item grid and uses it through DlgMyGift's use button. It then checks the shared
 * BackpackSystemData: the box is gone and the flower count has grown by five. Setup starts the
 * server, logs in and clears the data singleton, in that order; teardown stops the server and
 * clears the singleton again. item reads the model while grid finds the shelf in the view tree, so
 * the test checks both what is stored and what is shown.
 */
package com.nd.android.backpacksystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.StubSession.await;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.widget.DlgMyGift;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import server.StubSession;
import server.StubSession.Condition;

/**
 * My backpack against the stand-in server: the items load onto the shelf of my gifts, and opening
 * the gift box (DlgMyGift → GiftsProcess) turns it into the flowers it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenGiftJobTest {
    private static final int FLOWERS = 20000;
    private static final int GIFT_BOX = 30000;

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        StubSession.logIn("1003");
        BackpackSystemData.INSTANCE.clearData();
    }

    @After
    public void stop() {
        server.stop();
        BackpackSystemData.INSTANCE.clearData();
    }

    /**
     * Returns the first backpack item of the given type, or null while that type is not in the
     * loaded list.
     */
    private static MyItems item(int type) {
        for (MyItems item : BackpackSystemData.INSTANCE.getMyItemList()) {
            if (item.getItemTypeId() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * A depth-first search in child order that returns the first GridView it meets, v itself if v
     * is one, or null when the tree holds none.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void openingTheGiftBoxGivesItsFlowers() throws Exception {
        BackpackMainActivity activity = Robolectric.buildActivity(BackpackMainActivity.class).setup().get();
        await(new Condition() {
            public boolean holds() {
                return item(GIFT_BOX) != null;
            }
        });
        // Searching from the decor view covers the whole window, whichever fragment holds the
        // grid; the first GridView found is taken to be the shelf.
        final GridView shelf = grid(activity.getWindow().getDecorView());
        await(new Condition() {
            public boolean holds() {
                // The adapter may still be filling after the model has loaded, so the test waits
                // until it shows at least three entries before searching it.
                return shelf.getAdapter().getCount() >= 3;
            }
        });
        // The count is taken before the box is opened; the final assertion expects exactly this
        // value plus five.
        final int flowers = item(FLOWERS).getAmount();
        int position = -1;
        for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
            if (((MyItems) shelf.getAdapter().getItem(i)).getItemTypeId() == GIFT_BOX) {
                position = i;
                break;
            }
        }
        assertTrue(position >= 0);

        // There is no row view to pass, so null is given, and the position also serves as the row
        // id.
        shelf.performItemClick(null, position, position);
        // The click must have opened a dialog straight away; the latest shown dialog is taken as
        // the one it opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DlgMyGift);
        dialog.findViewById(R.id.btnUseGift).performClick();
        await(new Condition() {
            public boolean holds() {
                // All three parts must hold, so the assertions below do not run against a
                // half-applied update in which the box is gone but the flowers are not yet
                // counted.
                return item(GIFT_BOX) == null && item(FLOWERS) != null && item(FLOWERS).getAmount() > flowers;
            }
        });

        assertNull(item(GIFT_BOX));
        assertEquals(flowers + 5, item(FLOWERS).getAmount());
    }
}
