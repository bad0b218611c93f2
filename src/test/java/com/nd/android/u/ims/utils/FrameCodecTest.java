/*
 * Builds frames with AssemblyIMSCmd and AssemblyIMSGroupCmd and reads them back, using DataNarrow
 * for the 28-byte header and ParseCmdUtil for the body, checking each field's offset and value.
 */
package com.nd.android.u.ims.utils;

import static org.junit.Assert.assertEquals;


import android.app.Application;

import com.nd.android.u.ims.IMSGlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A frame written by the program's own builders and read back with the codec the receiver uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameCodecTest {

	@Test
	public void chatFrameIsWrittenAndReadBack() {
		// This uid is written into the header at offset 6; a value above the int range shows that
		// it is stored as a full long.
		IMSGlobalVariable.getInstance().setUid(123456789012L);
		String text = "你好, hello&<img>";
		// The arguments are msgtype 0, recipient 1002 and sequence 77, which appear at body offset
		// 0, body offset 1 and header offset 20.
		byte[] frame = AssemblyIMSCmd.getInstance().U_CMD_32(0, 1002L, 77, text);

		// 28-byte header
		assertEquals(54328, DataNarrow.bytesToInt(frame, 0));
		assertEquals(0, DataNarrow.bytesToShort(frame, 4));
		assertEquals(123456789012L, DataNarrow.bytesToLong(frame, 6));
		assertEquals(32, DataNarrow.bytesToShort(frame, 18));
		assertEquals(77, DataNarrow.bytesToInt(frame, 20));
		// The length at offset 24 counts only the body and leaves out the 28 header bytes.
		assertEquals(frame.length - 28, DataNarrow.bytesToInt(frame, 24));

		// body: byte msgtype, long to_uid, str content (the length counts UTF-8 bytes)
		byte[] body = new byte[frame.length - 28];
		System.arraycopy(frame, 28, body, 0, body.length);
		ParseCmdUtil parser = ParseCmdUtil.getInstance();
		parser.setSrc(body);
		assertEquals(0, parser.getByte());
		assertEquals(1002L, parser.getLong());
		// Chinese, ASCII, an ampersand and angle brackets all come back unchanged, so the content
		// is neither escaped nor re-encoded.
		assertEquals(text, parser.getString());
	}

	@Test
	public void groupCommandAbove32767IsReadUnsigned() {
		byte[] frame = AssemblyIMSGroupCmd.getInstance().U_CMD_65088("30001", 2, 0, 5, "群消息");
		// 65088 is above 32767, so bytesToShort must read it unsigned rather than as 65088 − 65536
		// = −448.
		assertEquals(65088, DataNarrow.bytesToShort(frame, 18));

		byte[] body = new byte[frame.length - 28];
		System.arraycopy(frame, 28, body, 0, body.length);
		ParseCmdUtil parser = ParseCmdUtil.getInstance();
		parser.setSrc(body);
		assertEquals("30001", parser.getString());
		// a child cursor reads a sub-record without moving the main cursor
		parser.setChildindex();
		// The child cursor reads the shorts 2 and 0 while the main cursor still sits at the first
		// 2; moveIndex(2) then skips the 0 to reach the text.
		assertEquals(2, parser.getChildShort());
		assertEquals(0, parser.getChildShort());
		assertEquals(2, parser.getShort());
		parser.moveIndex(2);
		assertEquals("群消息", parser.getString());
	}
}
