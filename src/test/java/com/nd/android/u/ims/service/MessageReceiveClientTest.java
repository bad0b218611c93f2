/*
 * Connects a real loopback socket pair and registers the client end for reads with a selector,
 * which is handed to MessageReceiveClient. Each delivery writes bytes on the server end and then
 * calls handleKey once. Every complete server-time frame sets IMSGlobalVariable's cwork time,
 * which setup resets to 0. So the value read after a delivery shows which frames were whole by
 * then.
 */
package com.nd.android.u.ims.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.ApplicationVariable;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.utils.DataNarrow;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The receive client reassembles server frames from what the socket delivers: two frames in one
 * read, a frame split across reads (in its header and in its body), and garbage before the magic.
 * Server-time frames (cmd 66) are used because their effect, IMSGlobalVariable's cwork time, is
 * visible.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReceiveClientTest {
	/**
	 * Opened in connect and closed in close; serverSide is the accepted end the test writes on.
	 */
	private ServerSocketChannel server;
	private SocketChannel serverSide;
	private SocketChannel clientSide;
	private Selector selector;
	private SelectionKey key;
	private MessageReceiveClient client;

	@Before
	public void connect() throws Exception {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		server = ServerSocketChannel.open();
		// Port 0 lets the system pick a free port.
		server.bind(new InetSocketAddress("127.0.0.1", 0));
		clientSide = SocketChannel.open(server.getLocalAddress());
		serverSide = server.accept();
		// Only the client end is non-blocking, as a channel must be before it is registered with a
		// selector; the server end writes in blocking mode.
		clientSide.configureBlocking(false);
		selector = Selector.open();
		key = clientSide.register(selector, SelectionKey.OP_READ);
		client = new MessageReceiveClient(new Handler(Looper.getMainLooper()));
		// The client gets the selector, while handleKey below is given the key directly.
		client.setSocketChannel(selector);
		IMSGlobalVariable.getInstance().setCwrokTime(0);
	}

	@After
	public void close() throws Exception {
		selector.close();
		clientSide.close();
		serverSide.close();
		server.close();
	}

	@Test
	public void framesSplitAcrossReadsAreReassembled() throws Exception {
		byte[] first = serverTimeFrame(1111);
		byte[] second = serverTimeFrame(2222);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(first);
		// 42 bytes: all 32 of the first frame and the first 10 of the second, which end inside its
		// 28-byte header.
		out.write(second, 0, 10);

		deliver(out.toByteArray());
		// The first frame is applied, while the second frame's 10 bytes have to be held for later.
		assertEquals(1111, IMSGlobalVariable.getInstance().getCwrokTime());

		// the rest of the header and half of the body: still incomplete
		deliver(slice(second, 10, 30));
		assertEquals(1111, IMSGlobalVariable.getInstance().getCwrokTime());

		// Bytes 30 to 32 complete the second frame's body, so its time is applied.
		deliver(slice(second, 30, second.length));
		assertEquals(2222, IMSGlobalVariable.getInstance().getCwrokTime());
	}

	@Test
	public void garbageBeforeTheMagicIsSkipped() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Eight bytes come before the frame, which must still be found and applied.
		out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });
		out.write(serverTimeFrame(3333));
		deliver(out.toByteArray());
		assertEquals(3333, IMSGlobalVariable.getInstance().getCwrokTime());
	}

	@Test
	public void aFrameJustUnderTheBufferSizeIsReadWhole() throws Exception {
		// a body of 65520 bytes: the frame, with its 28-byte header, is larger than the 64 KiB buffer
		byte[] big = new byte[28 + 65520];
		// Copies a full 32-byte frame, so the body starts with time 4444 and the rest of the body
		// stays zero.
		System.arraycopy(serverTimeFrame(4444), 0, big, 0, 32);
		// Overwrites the body length at offset 24, giving 28 + 65520 = 65548 bytes to deliver.
		DataNarrow.intToBytes(65520, big, 24);
		deliver(big);
		assertEquals(4444, IMSGlobalVariable.getInstance().getCwrokTime());
		// A normal frame right after shows that no bytes of the big frame were left over to
		// misalign the next one.
		deliver(serverTimeFrame(5555));
		assertEquals(5555, IMSGlobalVariable.getInstance().getCwrokTime());
	}

	private void deliver(byte[] data) throws Exception {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		while (buffer.hasRemaining()) {
			serverSide.write(buffer);
		}
		// Waits up to two seconds for the client end to become readable. The selected set is
		// cleared because handleKey is given the key directly.
		selector.select(2000);
		selector.selectedKeys().clear();
		// handleKey must return 0 for every delivery in these tests.
		assertEquals(0, client.handleKey(key));
	}

	/**
	 * A server-to-client frame as the stand-in server writes it: status 200, cmd 66, int time.
	 */
	private static byte[] serverTimeFrame(int time) {
		// A 28-byte header and a 4-byte body: leading int at 0, status at 4, a long at 6, an int
		// at 14, command at 18, an int at 20 and body length at 24.
		byte[] frame = new byte[32];
		DataNarrow.intToBytes(54328, frame, 0);
		DataNarrow.shortToBytes(200, frame, 4);
		DataNarrow.longToBytes(0, frame, 6);
		DataNarrow.intToBytes(0, frame, 14);
		DataNarrow.shortToBytes(66, frame, 18);
		DataNarrow.intToBytes(9, frame, 20);
		// Body length 4, for the one int of time written at 28.
		DataNarrow.intToBytes(4, frame, 24);
		DataNarrow.intToBytes(time, frame, 28);
		return frame;
	}

	private static byte[] slice(byte[] src, int from, int to) {
		byte[] result = new byte[to - from];
		System.arraycopy(src, from, result, 0, result.length);
		return result;
	}
}
