/*
 * Checks RecvList's parsing and BackpackSystemData's received list without a server. A JSON answer
 * built from gift entries is resolved into ReceiveItems, appended twice to the singleton and read
 * back in order. The list is then written to a Parcel and read back, as saved state would be. The
 * singleton is cleared before the appends and at the end, so no other test sees these rows.
 */
package com.nd.android.backpacksystem.data;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.nd.android.backpacksystem.serverinterface.RequestResult;
import com.nd.android.backpacksystem.serverinterface.ResolvedResponse;
import com.nd.android.backpacksystem.serverinterface.impl.RecvList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The gift box (GiftBoxFragment's list): received gifts read by RecvList are kept in
 * BackpackSystemData, one row per gift, newest first, and survive the activity's saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxListTest {

    /**
     * Builds one element of the answer's data array. Only the sender, the item type and updatetime
     * vary; count, message, voiceurl and servertime are the same in every entry.
     */
    private static String gift(long fuid, long type, long updatetime) {
        return "{\"fuid\":" + fuid + ",\"itemtype\":" + type + ",\"count\":1,\"message\":\"生日快乐\","
                + "\"voiceurl\":\"\",\"updatetime\":" + updatetime + ",\"servertime\":1700000500000000}";
    }

    @SuppressWarnings("unchecked")
    @Test
    public void everyGiftIsOneRowNewestFirst() throws Exception {
        // The first two entries differ only in updatetime, yet both must survive as separate rows.
        String answer = "{\"data\":[" + gift(10002, 30001, 1700000100000000L) + ","
                + gift(10002, 30001, 1700000300000000L) + "," + gift(10003, 20000, 1700000200000000L) + ","
                // not an item type of the backpack: dropped
                + gift(10003, 5, 1700000400000000L) + "]}";
        // what GiftBoxFragment.fetchRecvList does with the server's answer
        ResolvedResponse response = new RecvList().resolveResponse(new RequestResult(200, answer));
        assertEquals(true, response.isSuccess());
        // Unchecked cast: resolveResponse returns its result as a plain object.
        List<ReceiveItems> received = (List<ReceiveItems>) response.getResolvedObj();

        BackpackSystemData.INSTANCE.clearData();
        BackpackSystemData.INSTANCE.appendReceiveItems(received);
        // a refresh brings the same gifts again: no duplicates
        BackpackSystemData.INSTANCE.appendReceiveItems(received);

        List<ReceiveItems> box = BackpackSystemData.INSTANCE.getReceiveItemList();
        // Four entries minus the dropped one gives 3, and the second append must add nothing.
        assertEquals(3, box.size());
        // Newest first by updatetime: the ...300 entry comes first, then the 10003 flowers at
        // ...200, then the ...100 entry.
        assertEquals(1700000300000000L, box.get(0).mUpdateTime);
        assertEquals(10003L, box.get(1).mFromUid);
        assertEquals(1700000100000000L, box.get(2).mUpdateTime);

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(box);
        // Rewinds to the start so that the read below begins where the write began.
        parcel.setDataPosition(0);
        List<ReceiveItems> restored = parcel.createTypedArrayList(ReceiveItems.CREATOR);
        parcel.recycle();
        // The restored row must keep its key, text and server time, the fields a restored list
        // would need to show and match the same gift.
        assertEquals(box.get(0).getKey(), restored.get(0).getKey());
        assertEquals("生日快乐", restored.get(0).mMessage);
        assertEquals(box.get(0).mServerTime, restored.get(0).mServerTime);
        BackpackSystemData.INSTANCE.clearData();
    }
}
