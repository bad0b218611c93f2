/*
 * Checks priority and online gating in a SendMessagePool of its own. A login frame marked with upm
 * priority comes out first even though it was queued last, and the plain 119 frame comes next. The
 * mid-priority chat frame stays in the pool while offline. It is handed out only once the state is
 * online and the pool is notified.
 */
package com.nd.android.u.ims.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Application;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.ims.bean.IMSPFrame;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The send pool with frames prioritised as CallPlatformIImpl queues them: login signals go before
 * queued traffic, and chat frames wait in the pool while offline instead of being handed to the
 * send thread (which would put them back and spin). A pool of its own keeps other tests' frames out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendMessagePoolTest {

	@After
	public void offline() {
		// Resets the shared connect state so that later tests start offline.
		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_OFFLINE);
	}

	@Test
	public void chatFramesWaitForLoginAndSignalsGoFirst() {
		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_OFFLINE);
		SendMessagePool pool = new SendMessagePool();
		AssemblyIMSCmd cmd = AssemblyIMSCmd.getInstance();

		// No priority is set on this frame, so it is taken after the upm-priority login frame.
		pool.setMessage(new IMSPFrame(119, cmd.U_CMD_119(0)));
		IMSPFrame chat = new IMSPFrame(32, cmd.U_CMD_32(0, 1002L, 40, "hi"));
		chat.setGenerateId("gen-40");
		chat.setMidPriority();
		pool.setMessage(chat);
		IMSPFrame login = new IMSPFrame(66037, cmd.U_CMD_502(0, 0L, 1, 5));
		login.setUpmPriority();
		pool.setMessageAndNotify(login);

		assertEquals(66037, pool.getMessage(true).getCmd());
		// The chat frame queued ahead of 119 is passed over while offline, so 119 is returned here
		// and the chat frame is still in the pool.
		assertEquals(119, pool.getMessage(false).getCmd());
		assertTrue(pool.isExitMessagePoolById("gen-40"));

		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_ONLINE);
		// The notify after going online lets the held chat frame be handed out by the next
		// getMessage.
		pool.notifytMessagePool();
		assertEquals(32, pool.getMessage(false).getCmd());
		assertFalse(pool.isExitMessagePoolById("gen-40"));
	}
}
