/*
 * Shows DlgGroupRevSet inside a Robolectric activity with stored type 0, checks which radio button
 * it opens on, clicks another option, and checks what its listener receives. The listener only
 * records values, so the test sees the dialog's own output before any mapping to a type.
 */
package com.nd.android.u.contact.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.ApplicationVariable;
import com.common.commonInterface.IGroupReceiveSettingListener;
import com.nd.android.u.contact.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The group receive setting: the dialog opens on the stored type and hands the picked option to
 * its listener, which maps option 0/1/2 to type 1/2/0 (GroupManagerActivity.getPermission).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DlgGroupRevSetTest {

    @Test
    public void opensOnStoredTypeAndReportsPick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationVariable.INSTANCE.applicationContext = activity.getApplicationContext();
        final List<Integer> picked = new ArrayList<Integer>();
        // 0 is the stored receive type the dialog opens on, passed together with the style from
        // resources.
        DlgGroupRevSet dlg = new DlgGroupRevSet(activity, 0, R.style.Style_Self_Info_Dlg);
        dlg.setOnAfterDismissListener(new IGroupReceiveSettingListener() {
            @Override
            public void getPermission(int permission) {
                picked.add(permission);
            }
        });
        dlg.show();

        // The radio group is reached as the parent of the view with id 3, and its option buttons
        // are then taken by child index.
        RadioGroup group = (RadioGroup) dlg.findViewById(3).getParent();
        // Type 0 (masked) is the third option.
        assertTrue(((RadioButton) group.getChildAt(2)).isChecked());

        ((RadioButton) group.getChildAt(1)).performClick();
        // Runs what the click queued on the main looper, so the listener has been called before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(1, picked.size());
        // Clicking child 1 delivers 1, the option's index, not the type it maps to.
        assertEquals(Integer.valueOf(1), picked.get(0));
    }
}
