/*
 * Runs the birthday features against StubServer, with the data rewritten so that one contact's
 * birthday falls today and another's tomorrow. It covers BirthdayRemindPro's reminder texts, the
 * profile banner and blessing button of user 10002, and the task list's birthday item opening
 * BirthdayActivity. Setup writes the adjusted data to a temporary file, points the server at it
 * through the stub.data property and starts it. It then closes any open contact database and logs
 * in as 1001. Teardown stops the server, clears the property and deletes the file. The UI tests
 * poll with await until background loads show their result.
 */
package com.nd.android.u.tast.birthday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.StubSession.await;
import static server.StubSession.logIn;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvatra.activity.XYTweetProfileOtherActivity;
import com.nd.android.u.contact.business.BirthdayRemindPro;
import com.nd.android.u.contact.dataStructure.BirthdayRemindUser;
import com.nd.android.u.contact.db.NDDatabase;
import com.nd.android.u.tast.birthday.activity.BirthdayActivity;
import com.nd.android.u.tast.experience.activity.MoreExperienceActivity;
import com.nd.android.u.tast.experience.adapter.MoreExperienceAdapter;
import com.nd.weibo.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import server.StubSession.Condition;

/**
 * Birthdays against the stand-in server, with 李娜's birthday today and 王芳's tomorrow: the
 * reminders of the coming days (BirthdayRemindPro), the profile's birthday banner and its one
 * blessing a day, and the task list's way to the birthday wall.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayJobTest {
    private StubServer server;
    private Path data;

    @Before
    public void start() throws Exception {
        // Only the MM-dd part of each date is replaced, which keeps the birth years from the data
        // file.
        DateTimeFormatter monthDay = DateTimeFormatter.ofPattern("MM-dd");
        // The exact quoted dates are replaced, so the data file must contain them verbatim or the
        // birthdays stay where they were.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                .replace("\"1982-06-15\"", "\"1982-" + LocalDate.now().format(monthDay) + "\"")
                .replace("\"1990-11-20\"", "\"1990-" + LocalDate.now().plusDays(1).format(monthDay) + "\"");
        data = Files.createTempFile("birthdays", ".json");
        Files.write(data, json.getBytes(StandardCharsets.UTF_8));
        // Set before StubServer.start, so that the server starts on the rewritten data.
        System.setProperty("stub.data", data.toString());
        server = StubServer.start();
        // the contact database of an earlier login holds its user and reminders: open mine
        if (NDDatabase.getInstance() != null) {
            NDDatabase.getInstance().close();
        }
        // Logging in after the close lets the login open user 1001's own contact database.
        logIn("1001");
    }

    @After
    public void stop() throws Exception {
        // The server is stopped before the data file it reads is deleted.
        server.stop();
        System.clearProperty("stub.data");
        Files.delete(data);
    }

    @Test(timeout = 60000)
    public void todaysAndTomorrowsBirthdaysAreReminded() {
        // processNewRemind must report success before the history holds the new reminders;
        // getBirthRemHistory(0, 10) then reads up to ten of them.
        assertTrue(BirthdayRemindPro.processNewRemind());
        List<String> reminders = new ArrayList<String>();
        for (BirthdayRemindUser user : BirthdayRemindPro.getBirthRemHistory(0, 10)) {
            reminders.add(user.getDescription());
        }
        // The tomorrow reminder embeds its date as zero-padded MM月dd日, so it is formatted the same
        // way here.
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM月dd日"));
        // containsAll lets other reminders from the data file be present without failing; on
        // failure the whole list is shown as the message.
        assertTrue(reminders.toString(), reminders.containsAll(Arrays.asList("今天是李娜的生日，送上祝福吧",
                "明天(" + tomorrow + ")是王芳的生日，送份礼物吧")));
    }

    @Test(timeout = 60000)
    public void theProfileShowsTheBirthdayBannerAndTakesOneBlessingADay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XYTweetProfileOtherActivity.class)
                .putExtra("uid", 10002L);
        XYTweetProfileOtherActivity profile = Robolectric.buildActivity(XYTweetProfileOtherActivity.class, intent)
                .setup().get();
        final View banner = profile.findViewById(R.id.birthday_banner);
        // The banner becomes visible only after the profile's data arrives, so the test waits
        // rather than asserting right after setup.
        await(new Condition() {
            public boolean holds() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        final TextView hearts = (TextView) profile.findViewById(R.id.heart_num);
        assertEquals("0", hearts.getText().toString());

        View bless = profile.findViewById(R.id.blessing_btn);
        // A successful blessing raises the heart count from 0 to 1 and hides the button.
        bless.performClick();
        await(new Condition() {
            public boolean holds() {
                return "1".equals(hearts.getText().toString());
            }
        });
        assertEquals(View.GONE, bless.getVisibility());
        // a second blessing the same day is refused as such
        bless.performClick();
        // performClick runs the handler even though the button is gone; the refusal arrives as a
        // toast and the count stays at 1.
        await(new Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("今天已经祝福过了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", hearts.getText().toString());
    }

    @Test(timeout = 60000)
    public void theTaskListLeadsToTheBirthdayWall() throws Exception {
        MoreExperienceActivity tasks = Robolectric.buildActivity(MoreExperienceActivity.class).setup().get();
        // The list id comes from the task library's R, not from this app's R.
        final ListView list = (ListView) tasks.findViewById(com.nd.android.u.tasklib.R.id.lv);
        await(new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        MoreExperienceAdapter adapter = (MoreExperienceAdapter) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Keeps the last row whose item code is BIRTHBLESS; row stays −1 when no item has that
            // code.
            row = "BIRTHBLESS".equals(adapter.getItem(i).getmItemCode()) ? i : row;
        }
        // The row view comes with its click handler, and clicking it starts an activity that the
        // shadow records.
        adapter.getView(row, null, list).performClick();
        Intent started = shadowOf(tasks).getNextStartedActivity();
        assertEquals(BirthdayActivity.class.getName(), started.getComponent().getClassName());
    }
}
