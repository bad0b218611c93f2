/*
 * Builds a single PhotoScreenUnitTreeNodeView row for unit 1001 inside a plain Robolectric
 * activity, clicks its checkbox, and reads the activity's result through its shadow. The row ends
 * the activity that hosts it, so the test's activity plays the picker.
 */
package com.nd.android.u.contact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;

import com.common.ApplicationVariable;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.dataStructure.OapUnit;
import com.nd.android.u.contact.dataStructure.TreeNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Picking a unit in the unit tree ends the picker with the unit as its result, which the ranking
 * filter (TopRankActivity.onActivityResult, request 0) reads back as unitid, departid and nodename.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoScreenUnitPickTest {

    @Test
    public void pickingAUnitReturnsItAsTheResult() {
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        ApplicationVariable.INSTANCE.applicationContext = picker.getApplicationContext();
        OapUnit unit = new OapUnit();
        unit.setUnitid(1001);
        unit.setName("总部");
        // The node wraps the unit; setName gives the text that comes back as nodename.
        TreeNode node = new TreeNode(unit);

        PhotoScreenUnitTreeNodeView row = new PhotoScreenUnitTreeNodeView(picker);
        row.setNode(node);
        // The same node is both shown and selected, so the click picks it.
        row.setSelectedTreeNode(node);
        row.findViewById(R.id.treenode_group_item_cb).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1001, result.getIntExtra("unitid", 0));
        // The default of -1 shows that departid was put, with the value 0, rather than left
        // missing.
        assertEquals(0, result.getIntExtra("departid", -1));
        assertEquals("总部", result.getStringExtra("nodename"));
    }
}
