/*
 * Logs a job number in through the app's own JobNumberNormalLogin request and puts the uid and
 * session id of the answer into ApplicationVariable's current user, so a screen test runs as that
 * user. logIn builds on loginAnswer, which resolves the reply as soon as communicate returns it on
 * the calling thread. await then lets the main looper run whatever background loads have posted,
 * checking the condition between rounds.
 */
package server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.ApplicationVariable;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.util.EncryptTool;

import org.robolectric.RuntimeEnvironment;

/**
 * For the tests of single screens: a job-number login at the stand-in server (password 123456)
 * with the app's own request, its session made the current user's, and a wait on the main looper.
 */
public final class StubSession {

    private StubSession() {
    }

    /** Logs the job number in and makes it the current user; returns its uid. */
    public static long logIn(String jobNumber) {
        JobNumberNormalLogin.NormalLoginSuccessResponse ok = loginAnswer(jobNumber);
        // A new UserInfo carries just the uid and session id taken from the answer.
        UserInfo user = new UserInfo();
        user.setOapUid(ok.mUid);
        user.setSessionId(ok.mSid);
        ApplicationVariable.INSTANCE.setCurrentUserInfo(user);
        return ok.mUid;
    }

    /** The server's answer to the job number's login, its uid and session among it. */
    public static JobNumberNormalLogin.NormalLoginSuccessResponse loginAnswer(String jobNumber) {
        JobNumberNormalLogin.NormalLoginRequestParams params = new JobNumberNormalLogin.NormalLoginRequestParams();
        params.mAccount = jobNumber;
        // The password goes as the MD5 of 123456 taken over its GB2312 bytes, forced to lowercase
        // hex.
        params.mPassword = EncryptTool.getMD5str("123456", "GB2312").toLowerCase();
        // Built from the job number, so each account sends its own value.
        params.mBlowfish = "blowfish-" + jobNumber;
        JobNumberNormalLogin request = new JobNumberNormalLogin();
        ResolvedBusinessResponse resolved = request.resolveResponse(
                request.communicate(RuntimeEnvironment.getApplication(), null, params));
        // If the login fails and the resolved object is of another type, this cast throws
        // ClassCastException; a null passes the cast and then throws NullPointerException in logIn
        // at ok.mUid.
        return (JobNumberNormalLogin.NormalLoginSuccessResponse) resolved.getBusinessResponseObj();
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the background loads have posted what makes cond hold. */
    public static void await(Condition cond) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds; when cond still fails after that, the
        // method just returns without an exception, and when cond holds at once it returns before
        // any idle.
        for (int i = 0; i < 400 && !cond.holds(); i++) {
            Thread.sleep(25);
            // The sleep gives background threads time to post; idle then runs everything queued on
            // the main looper so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
