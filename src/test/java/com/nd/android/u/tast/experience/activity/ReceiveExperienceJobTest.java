package com.nd.android.u.tast.experience.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.tasklib.R;
import com.nd.android.u.tast.com.AjaxCom;
import com.nd.android.u.tast.experience.adapter.ReceiveExperienceAdapter;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.util.EncryptTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Receiving experience (ReceiveExperienceActivity) against the stand-in server: after the first
 * sign-in its action is listed to receive, and receiving it adds its experience once.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveExperienceJobTest {
    private StubServer server;

    @Before
    public void logIn() throws Exception {
        server = StubServer.start();
        JobNumberNormalLogin.NormalLoginRequestParams params = new JobNumberNormalLogin.NormalLoginRequestParams();
        params.mAccount = "1002";
        params.mPassword = EncryptTool.getMD5str("123456", "GB2312").toLowerCase();
        params.mBlowfish = "blowfish-1002";
        JobNumberNormalLogin request = new JobNumberNormalLogin();
        ResolvedBusinessResponse resolved = request.resolveResponse(
                request.communicate(RuntimeEnvironment.getApplication(), null, params));
        JobNumberNormalLogin.NormalLoginSuccessResponse ok =
                (JobNumberNormalLogin.NormalLoginSuccessResponse) resolved.getBusinessResponseObj();
        UserInfo user = new UserInfo();
        user.setOapUid(ok.mUid);
        user.setSessionId(ok.mSid);
        ApplicationVariable.INSTANCE.setCurrentUserInfo(user);
    }

    @After
    public void stop() {
        server.stop();
    }

    private interface Condition {
        boolean holds();
    }

    private static void await(Condition cond) throws InterruptedException {
        for (int i = 0; i < 400 && !cond.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test(timeout = 60000)
    public void theFirstSignInsExperienceIsReceivedOnce() throws Exception {
        AjaxCom ajax = new AjaxCom();
        assertEquals(5, ajax.getscoreTotalscore());
        ReceiveExperienceActivity activity = Robolectric.buildActivity(ReceiveExperienceActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv);
        await(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一次签到：", ((TextView) row.findViewById(R.id.leftText)).getText().toString());
        assertEquals("10经验", ((TextView) row.findViewById(R.id.exp_and_money_tv)).getText().toString());

        row.findViewById(R.id.rightButton).performClick();
        await(new Condition() {
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        final ReceiveExperienceAdapter adapter = (ReceiveExperienceAdapter) list.getAdapter();
        assertEquals(ReceiveExperienceAdapter.RECEIVE_EXP_STATUS.RECEIVED, adapter.getItem(0).mStatus);
        assertEquals(15, ajax.getUserscore(0).getJSONObject("score").getInt("totalexp"));
        // received once: the server no longer gives it
        assertEquals(404, ajax.getReceivescore("SIGNIN", 1).getInt("code"));
    }
}
