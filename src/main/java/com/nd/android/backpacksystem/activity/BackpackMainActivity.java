/*
 * Shows the backpack main fragment from the layout and, on destroy, hands the red rose amount to
 * BackpackCallOtherModel when the shared data is loaded.
 */
package com.nd.android.backpacksystem.activity;

import android.os.Bundle;

import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.fragment.BackpackMainFragment;

public class BackpackMainActivity extends BackpackBaseActivity {

    public BackpackMainFragment mBackpackMainFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backpack_main);
        mBackpackMainFragment = (BackpackMainFragment)getSupportFragmentManager()
            .findFragmentById(R.id.fragment);
    }

    @Override
    protected void onDestroy() {
        // Skipped when the singleton holds no data, so no amount is passed on before anything was
        // loaded.
        if (BackpackSystemData.INSTANCE.hasData()) {
            BackpackCallOtherModel.setRedRoseAmount(BackpackSystemData.INSTANCE.getRedRoseAmount());
        }
        super.onDestroy();
    }
}
