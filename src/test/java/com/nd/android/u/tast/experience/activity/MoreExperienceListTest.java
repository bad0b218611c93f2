/*
 * Feeds a fixed items JSON through DateWidgetActivity.parseItems into MoreExperienceAdapter twice,
 * once without a calendar view and once with one. It checks which items are listed, their order
 * and status, and the texts of a to-do row.
 */
package com.nd.android.u.tast.experience.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.experience.activity.DateWidgetActivity.MORE_EXP_STATUS;
import com.nd.android.u.tast.experience.adapter.MoreExperienceAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ways to earn more experience (MoreExperienceActivity through DateWidgetActivity): only the
 * open tasks are listed, those still to do first, and sign-in only on the calendar page.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreExperienceListTest {

    /**
     * Five items: SIGNIN and FLOWER with status 1, VOTE with status 2, PHOTO with status 0 plus a
     * condition and exp, and SCORE closed with isopen 0.
     */
    private static final String ITEMS = "{\"code\":200,\"items\":["
            + "{\"itemname\":\"每日签到\",\"itemcode\":\"SIGNIN\",\"status\":1,\"isopen\":1},"
            + "{\"itemname\":\"投票\",\"itemcode\":\"VOTE\",\"status\":2,\"isopen\":1},"
            + "{\"itemname\":\"关闭的任务\",\"itemcode\":\"SCORE\",\"status\":0,\"isopen\":0},"
            + "{\"itemname\":\"上传照片\",\"itemcode\":\"PHOTO\",\"condition\":\"上传1张照片\",\"exp\":5,\"status\":0,\"isopen\":1},"
            + "{\"itemname\":\"送花\",\"itemcode\":\"FLOWER\",\"status\":1,\"isopen\":1}]}";

    @Test
    public void openTasksToDoFirstAndSignInOnlyOnTheCalendar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(activity);

        // With a null second argument, SCORE (closed) and SIGNIN drop out, leaving PHOTO, FLOWER
        // and VOTE, so the count is 3.
        MoreExperienceAdapter list = new MoreExperienceAdapter(activity, null, lv, null);
        list.setData(DateWidgetActivity.parseItems(new JSONObject(ITEMS)));
        assertEquals(3, list.getCount());
        assertEquals("上传照片", list.getItem(0).getmItemname());
        // The positions show the mapping: status 0 (PHOTO) sorts first as still to do, status 1
        // becomes FINISH and status 2 becomes FAIL.
        assertEquals(MORE_EXP_STATUS.FINISH, list.getItem(1).getmStatus());
        assertEquals("送花", list.getItem(1).getmItemname());
        assertEquals(MORE_EXP_STATUS.FAIL, list.getItem(2).getmStatus());

        View todo = list.getView(0, null, lv);
        // The to-do row shows the item's condition text in the middle and its exp with 经验
        // appended, so exp 5 reads 5经验.
        assertEquals("上传1张照片", ((TextView) todo.findViewById(R.id.middle)).getText().toString());
        assertEquals("5经验", ((TextView) todo.findViewById(R.id.rightText)).getText().toString());

        // Any non-null view as the second argument keeps SIGNIN, giving 4 items with SIGNIN
        // second, after the to-do PHOTO.
        MoreExperienceAdapter calendar = new MoreExperienceAdapter(activity, new View(activity), lv, null);
        calendar.setData(DateWidgetActivity.parseItems(new JSONObject(ITEMS)));
        assertEquals(4, calendar.getCount());
        assertEquals("每日签到", calendar.getItem(1).getmItemname());
    }
}
