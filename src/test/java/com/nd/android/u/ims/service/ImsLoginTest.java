/*
 * Runs the real HTTP job-number login, then drives MessageSendClient.LoginByIMS against StubServer
 * with either the returned session id or an unknown one. It checks the result and
 * IMSStateManager's online state. Setup loads the product config and starts the server. Teardown
 * closes the client, clears the static client and thread fields, forces the offline state and
 * clears the user, so no login state carries into the next test.
 */
package com.nd.android.u.ims.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.cloud.helper.InitDiffProductUtils;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse.ResponseResolvedResult;
import com.nd.rj.common.util.EncryptTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/**
 * Logging in to the message server with the app's own client: the LBS lookup, the socket, the
 * receive thread, 117 with the session id and 36864, after which the client is online. The send
 * thread's part (LoginByIMS) runs on a thread of the test's own, so no send thread outlives the
 * test. Addresses come from the app's own config reading (asset appStrConfig); the server is the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImsLoginTest {
	private StubServer server;
	private MessageSendClient client;

	@Before
	public void start() throws Exception {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		InitDiffProductUtils.initConfigContent(RuntimeEnvironment.getApplication());
		server = StubServer.start();
	}

	@After
	public void stop() {
		if (client != null) {
			// Null if the test failed before logIn built a client.
			client.closeResourceByLogout();
		}
		// These statics were filled in by logIn; clearing them keeps later tests from finding this
		// test's client or thread.
		ReceiveMessageServiceBase.messageSendClient = null;
		ReceiveMessageServiceBase.messageSendThread = null;
		// Forced offline so the next test's isOnline check starts from offline rather than from
		// this test's state.
		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_OFFLINE);
		ApplicationVariable.INSTANCE.setCurrentUserInfo(null);
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void clientLogsInWithTheSessionOfTheHttpLogin() throws Exception {
		assertTrue(logIn(true));
		assertTrue(IMSStateManager.getInstance().isOnline());
	}

	@Test
	public void unknownSessionIsRefused() throws Exception {
		assertEquals(false, logIn(false));
		assertEquals(false, IMSStateManager.getInstance().isOnline());
	}

	private boolean logIn(boolean realSid) throws Exception {
		JobNumberNormalLogin.NormalLoginRequestParams params = new JobNumberNormalLogin.NormalLoginRequestParams();
		params.mAccount = "1001";
		// The password is sent as the lowercase MD5 of 123456 encoded in GB2312.
		params.mPassword = EncryptTool.getMD5str("123456", "GB2312").toLowerCase();
		params.mBlowfish = "blowfish-1001";
		JobNumberNormalLogin request = new JobNumberNormalLogin();
		ResolvedBusinessResponse resolved = request.resolveResponse(
				request.communicate(RuntimeEnvironment.getApplication(), null, params));
		// The HTTP login must succeed in both tests; only the session id handed to the message
		// server differs.
		assertEquals(ResponseResolvedResult.S_BUSINESS_SUCCESS, resolved.getResolvedResult());
		JobNumberNormalLogin.NormalLoginSuccessResponse user =
				(JobNumberNormalLogin.NormalLoginSuccessResponse) resolved.getBusinessResponseObj();

		UserInfo userInfo = new UserInfo();
		userInfo.setOapUid(user.mUid);
		// An id the server never issued, used for the refusal test.
		userInfo.setSessionId(realSid ? user.mSid : "not-a-session");
		ApplicationVariable.INSTANCE.setCurrentUserInfo(userInfo);

		client = new MessageSendClient(new Handler(Looper.getMainLooper()));
		ReceiveMessageServiceBase.messageSendClient = client;
		// A one-element array lets the anonymous thread hand back its boolean; it stays false if
		// the login never returns.
		final boolean[] result = new boolean[1];
		Thread sendThread = new Thread() {
			public void run() {
				result[0] = client.LoginByIMS();
			}
		};
		// Registered as the service's send thread before it starts, so the send step of the login
		// runs on this thread.
		ReceiveMessageServiceBase.messageSendThread = sendThread;
		sendThread.start();
		// Waits up to 40 seconds. After a timely finish the join makes result[0] visible here;
		// otherwise false is returned.
		sendThread.join(40000);
		return result[0];
	}
}
