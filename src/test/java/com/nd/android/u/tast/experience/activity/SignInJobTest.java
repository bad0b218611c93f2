/*
 * Logs in as 1002 on a fresh StubServer, opens DateWidgetActivity and presses its sign-in button.
 * It then checks the button's state and label, the activity's result code and the calendar cell's
 * sign-in mark for today.
 */
package com.nd.android.u.tast.experience.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static server.StubSession.await;

import android.widget.Button;
import android.widget.LinearLayout;

import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.experience.calendar.DateWidgetDayCell;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import server.StubSession;
import server.StubSession.Condition;

/**
 * Signing in on the calendar (DateWidgetActivity) against the stand-in server: the button signs
 * today in once, the month's list then marks today, and the caller hears result code 2.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest {

    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        StubSession.logIn("1002");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test(timeout = 60000)
    public void signInMarksTodayAndTellsTheCaller() throws Exception {
        DateWidgetActivity activity = Robolectric.buildActivity(DateWidgetActivity.class).setup().get();
        final Button signIn = (Button) activity.findViewById(R.id.btnSignIn);
        // Child 1 of the calendar layout holds the day rows; the first cell of its first row is
        // the one queried.
        LinearLayout grid = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.llCalendar)).getChildAt(1);
        final DateWidgetDayCell cell = (DateWidgetDayCell) ((LinearLayout) grid.getChildAt(0)).getChildAt(0);
        // The day of month carries no leading zero, so the seventh is queried as "7".
        final String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

        signIn.performClick();
        // the loads of onCreate run before the sign-in, one after another
        await(new Condition() {
            public boolean holds() {
                // A value of "1" marks the day as signed in.
                return "1".equals(cell.getis_SignIn(today));
            }
        });
        // After sign-in the button is disabled and relabelled, and the activity's result is
        // RESULT_SIGNED for whichever caller started it.
        assertFalse(signIn.isEnabled());
        assertEquals(activity.getString(R.string.task_signed_today), signIn.getText().toString());
        assertEquals(DateWidgetActivity.RESULT_SIGNED, shadowOf(activity).getResultCode());
        assertEquals("1", cell.getis_SignIn(today));
    }
}
