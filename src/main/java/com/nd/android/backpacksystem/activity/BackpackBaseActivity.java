/*
 * Base activity that keeps the shared BackpackSystemData singleton alive across recreation.
 * onSaveInstanceState writes its three lists (item properties, my items, received items) into the
 * Bundle. When onCreate gets a saved state, it clears the singleton and refills it from those
 * lists. The shown subclasses call super.onCreate before their own setup, so the data is back
 * before they build views.
 */
package com.nd.android.backpacksystem.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.data.ReceiveItems;

import java.util.ArrayList;
import java.util.List;

public class BackpackBaseActivity extends FragmentActivity {

    private static final String MY_ITEM_LIST = "my_item_list";
    private static final String BASE_ITEM_PROPERTY_LIST = "base_item_property_list";
    private static final String RECEIVE_ITEM_LIST = "receive_item_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Clearing first means the append calls below rebuild the lists instead of adding to
            // what the singleton still holds.
            BackpackSystemData.INSTANCE.clearData();
            // The Bundle returns plain Parcelables, so each is cast back to its concrete type;
            // onSaveInstanceState writes all three keys, so none comes back null.
            List<Parcelable> parcelableList = savedInstanceState.getParcelableArrayList(BASE_ITEM_PROPERTY_LIST);
            List<BaseItemProperty> itemPropertyList = new ArrayList<BaseItemProperty>();
            for (Parcelable p : parcelableList) {
                itemPropertyList.add((BaseItemProperty) p);
            }
            BackpackSystemData.INSTANCE.addItemProperty(itemPropertyList);

            parcelableList = savedInstanceState.getParcelableArrayList(MY_ITEM_LIST);
            List<MyItems> myItems = new ArrayList<MyItems>();
            for (Parcelable p : parcelableList) {
                myItems.add((MyItems) p);
            }
            BackpackSystemData.INSTANCE.appendMyItems(myItems);

            parcelableList = savedInstanceState.getParcelableArrayList(RECEIVE_ITEM_LIST);
            List<ReceiveItems> receiveItems = new ArrayList<ReceiveItems>();
            for (Parcelable p : parcelableList) {
                receiveItems.add((ReceiveItems) p);
            }
            BackpackSystemData.INSTANCE.appendReceiveItems(receiveItems);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each list is copied into a new ArrayList because putParcelableArrayList takes only
        // ArrayList; the elements must be Parcelable.
        outState.putParcelableArrayList(MY_ITEM_LIST, new ArrayList<MyItems>(BackpackSystemData.INSTANCE.getMyItemList()));
        outState.putParcelableArrayList(BASE_ITEM_PROPERTY_LIST,
                new ArrayList<BaseItemProperty>(
                        BackpackSystemData.INSTANCE.getBaseItemPropertyList()
                ));
        outState.putParcelableArrayList(RECEIVE_ITEM_LIST, new ArrayList<ReceiveItems>(BackpackSystemData.INSTANCE.getReceiveItemList()));
    }
}
