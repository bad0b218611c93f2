/*
 * Tests login and messaging against a StubServer that is started fresh for each test. normalLogin
 * sends the job-number login over HTTP, and login asserts success and returns the session data.
 * Client asks the LBS socket for the message server's address, connects, and reads framed replies;
 * its logIn sends 117 with the sid and, on status 200, 36864. The tests send one-to-one, offline
 * and group texts with the app's assemblers and read the delivered frames field by field with
 * ParseCmdUtil. They also cover a sid no login issued, repeated wrong passwords, and ticket login
 * tied to the blowfish.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.utils.AssemblyIMSCmd;
import com.nd.android.u.ims.utils.AssemblyIMSGroupCmd;
import com.nd.android.u.ims.utils.DataNarrow;
import com.nd.android.u.ims.utils.ParseCmdUtil;
import com.nd.android.u.ims.utils.ReverseDataNarrow;
import com.nd.rj.common.login.jobnumber.JobNumberNormalLogin;
import com.nd.rj.common.login.jobnumber.JobNumberTicketLogin;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse;
import com.nd.rj.common.serverinterfaces.ResolvedBusinessResponse.ResponseResolvedResult;
import com.nd.rj.common.util.EncryptTool;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logs users of the stand-in's data file in over HTTP with the app's job-number login, and over
 * the socket with the app's frames (LBS request, 117, 36864), then sends texts between them.
 * The addresses come from the app's own start (appStrConfig).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndChatTest {

    private StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ResolvedBusinessResponse normalLogin(String jobNumber, String password) {
        JobNumberNormalLogin.NormalLoginRequestParams params = new JobNumberNormalLogin.NormalLoginRequestParams();
        params.mAccount = jobNumber;
        // The password is hashed with EncryptTool.getMD5str over GB2312 and lower-cased before
        // sending, never sent as typed.
        params.mPassword = EncryptTool.getMD5str(password, "GB2312").toLowerCase();
        // The blowfish is derived from the job number, so the ticket test can give the same value
        // again.
        params.mBlowfish = "blowfish-" + jobNumber;
        JobNumberNormalLogin request = new JobNumberNormalLogin();
        // resolveResponse turns the raw answer into a ResolvedBusinessResponse, whose result and
        // business object the tests inspect.
        return request.resolveResponse(request.communicate(RuntimeEnvironment.getApplication(), null, params));
    }

    private static JobNumberNormalLogin.NormalLoginSuccessResponse login(String jobNumber) {
        // Every successful login here uses password 123456; any result other than
        // S_BUSINESS_SUCCESS fails the test at once.
        ResolvedBusinessResponse resolved = normalLogin(jobNumber, "123456");
        assertEquals(ResponseResolvedResult.S_BUSINESS_SUCCESS, resolved.getResolvedResult());
        return (JobNumberNormalLogin.NormalLoginSuccessResponse) resolved.getBusinessResponseObj();
    }

    /** A socket client: asks the LBS for the message server as the app does, then connects. */
    private static final class Client {
        final long uid;
        /**
         * One socket per client, kept open across all sends and reads until close.
         */
        final Socket socket = new Socket();
        final InputStream in;
        final OutputStream out;

        Client(long uid) throws IOException {
            this.uid = uid;
            InetSocketAddress ims;
            // The LBS connection serves one question and is closed by try-with-resources before
            // the message server is reached.
            try (Socket lbs = new Socket(ChatConfiguration.LBS_URL, ChatConfiguration.LBS_PORT)) {
                lbs.getOutputStream().write(AssemblyIMSCmd.getInstance().lbscb());
                DataInputStream lin = new DataInputStream(lbs.getInputStream());
                // The LBS answer has a 20-byte header whose int at offset 16 is the body length.
                // The body holds the IPv4 address as an int at offset 0 and the port as a short at
                // offset 4, both read with ReverseDataNarrow.
                byte[] head = new byte[20];
                lin.readFully(head);
                byte[] body = new byte[ReverseDataNarrow.bytesToInt(head, 16)];
                lin.readFully(body);
                ims = new InetSocketAddress(ReverseDataNarrow.longToIP(ReverseDataNarrow.bytesToInt(body, 0)),
                        ReverseDataNarrow.bytesToShort(body, 4));
            }
            // 5 seconds to connect and 5 seconds per read, so a reply that never comes fails the
            // test instead of hanging it.
            socket.connect(ims, 5000);
            socket.setSoTimeout(5000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        /** Sends a frame built by the app's assemblers, with this client's uid in the header. */
        void send(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        /** The next frame of the command, passing over others (friends' status changes, say). */
        MsgData read(int cmd) throws IOException {
            // Wrapping the stream anew on each call loses nothing, because DataInputStream reads
            // exactly the bytes asked of it.
            DataInputStream din = new DataInputStream(in);
            while (true) {
                byte[] head = new byte[28];
                // Frame header: 28 bytes, with 54328 as the int at offset 0, the status code as a
                // short at 4, the command as a short at 18, the sequence as an int at 20 and the
                // body length as an int at 24.
                din.readFully(head);
                assertEquals(54328, DataNarrow.bytesToInt(head, 0));
                MsgData msg = new MsgData();
                msg.setwStatusCode(DataNarrow.bytesToShort(head, 4));
                msg.setwCmd(DataNarrow.bytesToShort(head, 18));
                msg.setDwSeq(DataNarrow.bytesToInt(head, 20));
                byte[] body = new byte[DataNarrow.bytesToInt(head, 24)];
                din.readFully(body);
                msg.setBody(body);
                // Frames of other commands are read in full and dropped, which keeps the stream
                // aligned on the next header.
                if (msg.getwCmd() == cmd) {
                    return msg;
                }
            }
        }

        /** 117 with the sid, then 36864; returns the status of 117. */
        int logIn(String sid) throws IOException {
            // 117 carries the sid from the HTTP login; only on status 200 does the client go on to
            // 36864, whose reply must also be 200.
            send(AssemblyIMSCmd.getInstance().U_CMD_117(sid, uid));
            MsgData reply = read(117);
            if (reply.getwStatusCode() == 200) {
                send(AssemblyIMSCmd.getInstance().U_CMD_36864(1, "", 1, "", 6, 1001, 1));
                assertEquals(200, read(36864).getwStatusCode());
            }
            // The 117 status is returned even when it is not 200, so a refused sid can be checked
            // by the caller.
            return reply.getwStatusCode();
        }

        void close() throws IOException {
            socket.close();
        }
    }

    private static Client online(JobNumberNormalLogin.NormalLoginSuccessResponse user) throws IOException {
        Client c = new Client(user.mUid);
        assertEquals(200, c.logIn(user.mSid));
        return c;
    }

    @Test
    public void textFromOneUserReachesAnother() throws IOException {
        JobNumberNormalLogin.NormalLoginSuccessResponse zhang = login("1001");
        JobNumberNormalLogin.NormalLoginSuccessResponse li = login("1002");
        Client a = online(zhang);
        Client b = online(li);

        // IMSGlobalVariable holds the uid the assemblers build frames for, so every test sets it
        // to the sending client before building a frame.
        IMSGlobalVariable.getInstance().setUid(a.uid);
        byte[] text = AssemblyIMSCmd.getInstance().U_CMD_32(0, li.mUid, "下午开会");
        a.send(text);
        MsgData ack = a.read(32);
        assertEquals(200, ack.getwStatusCode());
        // The ack carries the same sequence as the request, which is read from the request frame's
        // int at offset 20.
        assertEquals(DataNarrow.bytesToInt(text, 20), ack.getDwSeq());

        // The receiver gets command 31 rather than 32. Its body holds a byte 0 and the sender uid,
        // then a long, an int and a long that the test skips, then the text after its short
        // length.
        MsgData got = b.read(31);
        ParseCmdUtil p = new ParseCmdUtil();
        p.setSrc(got.getBody());
        assertEquals(0, p.getByte());
        assertEquals(zhang.mUid, p.getLong());
        p.getLong();
        p.getInt();
        p.getLong();
        assertEquals("下午开会", p.getString(p.getShort()));
        a.close();
        b.close();
    }

    @Test
    public void textToAnOfflineUserComesInItsOfflineList() throws IOException {
        JobNumberNormalLogin.NormalLoginSuccessResponse zhang = login("1001");
        Client a = online(zhang);
        IMSGlobalVariable.getInstance().setUid(a.uid);
        // 10003 is the uid that job number 1003 receives when it logs in later, so this text goes
        // to a user who is not yet online.
        a.send(AssemblyIMSCmd.getInstance().U_CMD_32(0, 10003, "明天见"));
        assertEquals(200, a.read(32).getwStatusCode());

        Client c = online(login("1003"));
        IMSGlobalVariable.getInstance().setUid(c.uid);
        // 119 asks for the offline list. It starts with a short count, here 1; each entry has a
        // long, the command 31, a short and a byte, and then the same layout as an online text.
        c.send(AssemblyIMSCmd.getInstance().U_CMD_119(0));
        MsgData list = c.read(119);
        ParseCmdUtil p = new ParseCmdUtil();
        p.setSrc(list.getBody());
        assertEquals(1, p.getShort());
        p.getLong();
        assertEquals(31, p.getShort());
        p.getShort();
        p.getByte();
        assertEquals(zhang.mUid, p.getLong());
        p.getLong();
        p.getInt();
        p.getLong();
        assertEquals("明天见", p.getString(p.getShort()));

        // Asking again gives a count of 0, so a delivered offline list is emptied.
        c.send(AssemblyIMSCmd.getInstance().U_CMD_119(0));
        p.setSrc(c.read(119).getBody());
        assertEquals(0, p.getShort());
        a.close();
        c.close();
    }

    @Test
    public void groupTextIsPushedToTheOtherMembers() throws IOException {
        Client a = online(login("1001"));
        Client b = online(login("1002"));
        // Both members send 65025 for group 30001 and need status 200 before any group text is
        // sent.
        for (Client c : new Client[] {a, b}) {
            IMSGlobalVariable.getInstance().setUid(c.uid);
            c.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65025("30001", 0));
            assertEquals(200, c.read(65025).getwStatusCode());
        }
        IMSGlobalVariable.getInstance().setUid(a.uid);
        // The group text goes out as 65088; the sender's ack comes back on 65088 and the push to
        // the other member on 65344.
        a.send(AssemblyIMSGroupCmd.getInstance().U_CMD_65088("30001", 0, 0, "周三教研"));
        assertEquals(200, a.read(65088).getwStatusCode());

        MsgData push = b.read(65344);
        ParseCmdUtil p = new ParseCmdUtil();
        p.setSrc(push.getBody());
        // Push body: the group id string, a short, a short that must be 1, a long, a short that
        // must be 0, an int, a short, the sender uid, a long, a string, and then the text.
        assertEquals("30001", p.getString());
        p.getShort();
        assertEquals(1, p.getShort());
        p.getLong();
        assertEquals(0, p.getShort());
        p.getInt();
        p.getShort();
        assertEquals(a.uid, p.getLong());
        p.getLong();
        p.getString();
        assertEquals("周三教研", p.getString());
        a.close();
        b.close();
    }

    @Test
    public void socketRefusesASidThatNoLoginGave() throws IOException {
        // 10001 with a sid that no login issued: 117 must answer with a status other than 200.
        Client c = new Client(10001);
        assertNotEquals(200, c.logIn("not-a-session"));
        c.close();
    }

    @Test
    public void wrongPasswordsFailAndThenAskForACaptcha() {
        // Three wrong passwords in a row. The first failure does not yet ask for a captcha; after
        // the third, even the right password fails with mIsNeedCaptcha set.
        ResolvedBusinessResponse first = normalLogin("1003", "654321");
        assertEquals(ResponseResolvedResult.F_BUSINESS_FAIL, first.getResolvedResult());
        assertFalse(((JobNumberNormalLogin.NormalLoginFailedResponse) first.getBusinessResponseObj()).mIsNeedCaptcha);
        normalLogin("1003", "654321");
        normalLogin("1003", "654321");
        ResolvedBusinessResponse locked = normalLogin("1003", "123456");
        assertEquals(ResponseResolvedResult.F_BUSINESS_FAIL, locked.getResolvedResult());
        assertTrue(((JobNumberNormalLogin.NormalLoginFailedResponse) locked.getBusinessResponseObj()).mIsNeedCaptcha);
    }

    @Test
    public void ticketLoginNeedsTheBlowfishTheTicketWasGivenWith() {
        JobNumberNormalLogin.NormalLoginSuccessResponse first = login("1002");
        JobNumberTicketLogin request = new JobNumberTicketLogin();
        JobNumberTicketLogin.TicketLoginRequestParams params = new JobNumberTicketLogin.TicketLoginRequestParams();
        params.mTicket = first.mTicket;
        // The same blowfish that the normal login for 1002 used, so the ticket is accepted and
        // yields the same uid.
        params.mBlowfish = "blowfish-1002";
        ResolvedBusinessResponse again = request.resolveResponse(
                request.communicate(RuntimeEnvironment.getApplication(), null, params));
        assertEquals(ResponseResolvedResult.S_BUSINESS_SUCCESS, again.getResolvedResult());
        assertEquals(first.mUid, ((JobNumberTicketLogin.TicketLoginSuccessResponse) again.getBusinessResponseObj()).mUid);

        // Any other blowfish makes the same ticket fail.
        params.mBlowfish = "another-device";
        assertEquals(ResponseResolvedResult.F_BUSINESS_FAIL, request.resolveResponse(
                request.communicate(RuntimeEnvironment.getApplication(), null, params)).getResolvedResult());
    }
}
