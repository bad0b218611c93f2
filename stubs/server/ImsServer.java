/*
 * Stand-in for the app's two socket servers (part of the stub server, see StubServer): the LBS,
 * which hands out the message server's address, and the message server itself. It speaks the
 * frames that the client's codec writes (a 28-byte big-endian header, then the body) for login,
 * heartbeat, server time, friends' status, person-to-person texts, voice and files with offline
 * storage, group login, texts, membership and transfer (with the management messages that tell
 * the members of a change), joining a group, profile changes, the public numbers' commands and
 * messages, and the app messages that the other servers send (Store.ims); the texts it keeps are
 * the cloud message pages (imroam).
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class ImsServer {

    static final int MAGIC = 54328;
    static final int OK = 200;
    /** The longest body a client sends, as its codec allows. */
    static final int MAX_BODY = 256 * 1024;

    private final Store store;
    private ServerSocket lbs;
    private ServerSocket ims;
    private final AtomicLong points = new AtomicLong(1);
    /** uid -> its logged-in connections */
    private final Map<Long, List<Conn>> online = new ConcurrentHashMap<Long, List<Conn>>();
    /** uid -> records kept while it was offline, each {msg id, body, cmd (31 or 20481)} */
    private final Map<Long, List<Object[]>> offline = new ConcurrentHashMap<Long, List<Object[]>>();
    /** gid -> the group's messages, each {msg id, msg type, time, sub-record} */
    private final Map<String, List<Object[]>> groupHistory = new ConcurrentHashMap<String, List<Object[]>>();
    /** "uid/uid", the lower first -> the chat texts (type 0) between the two, each {sender, time, text} */
    private final Map<String, List<Object[]>> chatHistory = new ConcurrentHashMap<String, List<Object[]>>();
    /** "uid/gid" -> id of the last group message handed to that user */
    private final Map<String, Long> groupSeen = new ConcurrentHashMap<String, Long>();

    ImsServer(Store store) {
        this.store = store;
        store.ims = this;
    }

    void start(int lbsPort, int imsPort) throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        ims = new ServerSocket();
        ims.setReuseAddress(true);
        ims.bind(new InetSocketAddress(lo, imsPort));
        lbs = new ServerSocket();
        lbs.setReuseAddress(true);
        lbs.bind(new InetSocketAddress(lo, lbsPort));
        thread("lbs", () -> {
            while (!lbs.isClosed()) {
                try (Socket s = lbs.accept()) {
                    answerLbs(s);
                } catch (IOException e) {
                    // closed, or a client that went away
                }
            }
        });
        thread("ims", () -> {
            while (!ims.isClosed()) {
                try {
                    Conn c = new Conn(ims.accept());
                    thread("ims-conn", c);
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    void stop() {
        for (ServerSocket listener : new ServerSocket[] {lbs, ims}) {
            try {
                if (listener != null) {
                    listener.close();
                }
            } catch (IOException e) {
                // already closed
            }
        }
        for (List<Conn> l : online.values()) {
            for (Conn c : l) {
                c.close();
            }
        }
    }

    private static void thread(String name, Runnable r) {
        Thread t = new Thread(r, "stub-" + name);
        t.setDaemon(true);
        t.start();
    }

    /**
     * The LBS: reads the 20-byte little-endian request and answers with a header and an 18-byte
     * body, the message server's IPv4 address and port.
     */
    private void answerLbs(Socket s) throws IOException {
        byte[] req = new byte[20];
        new DataInputStream(s.getInputStream()).readFully(req);
        ByteBuffer in = ByteBuffer.wrap(req).order(ByteOrder.LITTLE_ENDIAN);
        byte[] addr = ims.getInetAddress().getAddress();
        ByteBuffer out = ByteBuffer.allocate(20 + 18).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(in.getInt(0)).putShort(in.getShort(4)).putInt(0).putShort(in.getShort(10))
                .putInt(in.getInt(12)).putInt(18);
        out.putInt(((addr[0] & 0xff) << 24) | ((addr[1] & 0xff) << 16) | ((addr[2] & 0xff) << 8) | (addr[3] & 0xff));
        out.putShort((short) ims.getLocalPort());
        OutputStream os = s.getOutputStream();
        os.write(out.array());
        os.flush();
    }

    // ---- frames ----

    /** A body being written, big-endian. */
    static final class Body {
        private ByteBuffer b = ByteBuffer.allocate(256);

        private void room(int n) {
            if (b.remaining() < n) {
                ByteBuffer nb = ByteBuffer.allocate(Math.max(b.capacity() * 2, b.position() + n));
                b.flip();
                nb.put(b);
                b = nb;
            }
        }

        Body b(int v) { room(1); b.put((byte) v); return this; }
        Body s(int v) { room(2); b.putShort((short) v); return this; }
        Body i(int v) { room(4); b.putInt(v); return this; }
        Body l(long v) { room(8); b.putLong(v); return this; }
        Body raw(byte[] v) { room(v.length); b.put(v); return this; }
        Body str(String v) {
            byte[] d = v.getBytes(StandardCharsets.UTF_8);
            return s(d.length).raw(d);
        }

        byte[] bytes() {
            byte[] out = new byte[b.position()];
            System.arraycopy(b.array(), 0, out, 0, out.length);
            return out;
        }
    }

    /** A body being read, big-endian. */
    static final class Reader {
        private final ByteBuffer b;

        Reader(byte[] body) {
            b = ByteBuffer.wrap(body);
        }

        int b() { return b.get() & 0xff; }
        int s() { return b.getShort() & 0xffff; }
        int i() { return b.getInt(); }
        long l() { return b.getLong(); }
        boolean has(int n) { return b.remaining() >= n; }
        String str() {
            byte[] d = new byte[s()];
            b.get(d);
            return new String(d, StandardCharsets.UTF_8);
        }
    }

    static byte[] frame(int cmd, int status, long uin, int seq, byte[] body) {
        ByteBuffer f = ByteBuffer.allocate(28 + body.length);
        f.putInt(MAGIC).putShort((short) status).putLong(uin).putInt(0).putShort((short) cmd)
                .putInt(seq).putInt(body.length).put(body);
        return f.array();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A user's logged-in points as others see them: none when it is offline or invisible. */
    private List<Conn> visiblePoints(long uid) {
        List<Conn> points = new ArrayList<Conn>(online.getOrDefault(uid, new ArrayList<Conn>()));
        return points.isEmpty() || points.get(0).status == 3 ? new ArrayList<Conn>() : points;
    }

    /** Hands a record (31 or 20481) to the user's logged-in points, or keeps it for its 119 list. */
    private void deliver(long to, long id, byte[] record, int cmd) {
        List<Conn> there = online.get(to);
        if (there == null || there.isEmpty()) {
            offline.computeIfAbsent(to, k -> new CopyOnWriteArrayList<Object[]>()).add(new Object[] {id, record, cmd});
        } else {
            for (Conn c : there) {
                c.send(cmd, OK, 0, record);
            }
        }
    }

    /**
     * An app message (msg type 100) from the server to a user, as the flower and friend servers
     * send their notices: 31 with sender 0, or the user's 119 list.
     */
    void appMessage(long to, String content) {
        long id = store.newMsgId();
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        deliver(to, id, new Body().b(100).l(0).l(0).i(now()).l(id).s(data.length).raw(data).bytes(), 31);
    }

    /**
     * A group's management message to a user (10003 info changed, 10004 quit, 10005/10006 members
     * added/removed, 10007 a request to join, 10008 its answer, 10009 a member's new role): 65346
     * to its logged-in points, or a 65360 record of its 119 list while it is offline.
     */
    private void groupNotice(long to, String gid, int type, int msgType, byte[] sub) {
        long id = store.newMsgId();
        List<Conn> there = online.get(to);
        if (there == null || there.isEmpty()) {
            byte[] record = new Body().str(gid).s(type).l(0).l(id).l(id).s(msgType).i(now()).s(sub.length).raw(sub)
                    .bytes();
            offline.computeIfAbsent(to, k -> new CopyOnWriteArrayList<Object[]>()).add(new Object[] {id, record, 65360});
        } else {
            byte[] push = new Body().str(gid).s(type).s(1).l(id).s(msgType).i(now()).s(sub.length).raw(sub).bytes();
            for (Conn c : there) {
                c.send(65346, OK, 0, push);
            }
        }
    }

    /** The same management message to each of the users. */
    private void groupNotice(Iterable<Long> to, String gid, int type, int msgType, byte[] sub) {
        for (long m : to) {
            groupNotice(m, gid, type, msgType, sub);
        }
    }

    /**
     * imroam/chat (by fid) and imroam/groupchat (by gid, for a member only): the texts between the
     * user and fid, or of the group, oldest first, each with its sender's name, its time and its
     * text (the packed content's text, see words), as an HTML page; null for a group the
     * user is not in.
     */
    byte[] roam(boolean group, Map<String, String> q, long me) {
        List<Object[]> texts = new ArrayList<Object[]>();
        if (group) {
            List<Long> members = store.chatMembers(String.valueOf(q.get("gid")));
            if (members == null || !members.contains(me)) {
                return null;
            }
            for (Object[] m : groupHistory.getOrDefault(q.get("gid"), new ArrayList<Object[]>())) {
                Reader r = new Reader((byte[]) m[3]);
                long sender = r.l();
                r.l();
                r.str();
                texts.add(new Object[] {sender, m[2], r.str()});
            }
        } else {
            long fid = Json.num(q.get("fid"), 0);
            texts = chatHistory.getOrDefault(Math.min(me, fid) + "/" + Math.max(me, fid), texts);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>云端消息"
                + "</title></head><body><ul>");
        for (Object[] t : texts) {
            html.append("<li><b>").append(AppApi.escape(store.nickname((Long) t[0]))).append("</b> ")
                    .append(AppApi.time(((Integer) t[1]).longValue())).append("<br>")
                    .append(AppApi.escape(words((String) t[2]))).append("</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The text of a packed content (text, then "&<img>*type:pos:id*...<img>&", then the font), with
     * the placeholder character at each entry's pos put as the app's words: [表情] for a smiley (257),
     * [图片] (image_info) for a picture.
     */
    private static String words(String content) {
        String[] parts = content.split("&<(img|fmt)>");
        StringBuilder text = new StringBuilder(parts[0]);
        String[] entries = content.contains("&<img>") ? parts[1].replace("<img>&", "").split("\\*")
                : new String[0];
        for (int i = entries.length - 1; i > 0; i--) {
            int pos = Integer.parseInt(entries[i].split(":")[1]);
            text.replace(pos, pos + 1, entries[i].startsWith("257:") ? "[表情]" : "[图片]");
        }
        return text.toString();
    }

    /** A public number's message as the app's XML reader takes it: a text (type 0). */
    private static String pspXml(long pspid, long time, String text) {
        String body = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<msg><sender>" + pspid + "</sender><time>" + time + "</time><type>0</type><body><span>" + body
                + "</span></body></msg>";
    }

    // ---- a client connection ----

    private final class Conn implements Runnable {
        final Socket socket;
        final long point = points.getAndIncrement();
        final Set<String> groups = ConcurrentHashMap.newKeySet();
        long uid;
        boolean verified;
        /** this point's status (0 offline, 1 online, 2 away, 3 invisible, 4 busy) and its text */
        int status;
        String statusDesc = "";

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(int cmd, int status, int seq, byte[] body) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame(cmd, status, uid, seq, body));
                out.flush();
            } catch (IOException e) {
                // the reading thread sees the broken line and closes the connection
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        void close() {
            List<Conn> mine = online.get(uid);
            if (mine != null && mine.remove(this)) {
                tellFriends();
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    // find the magic, a byte at a time
                    int flag = in.readInt();
                    while (flag != MAGIC) {
                        flag = (flag << 8) | in.readUnsignedByte();
                    }
                    in.readUnsignedShort();
                    long uin = in.readLong();
                    in.readInt();
                    int cmd = in.readUnsignedShort();
                    int seq = in.readInt();
                    int len = in.readInt();
                    if (len < 0 || len > MAX_BODY) {
                        break;
                    }
                    byte[] body = new byte[len];
                    in.readFully(body);
                    try {
                        handle(cmd, uin, seq, new Reader(body));
                    } catch (RuntimeException e) {
                        // a body shorter than its command needs: the frame is passed over
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            close();
        }

        private void handle(int cmd, long uin, int seq, Reader r) {
            if (cmd == 117) {
                Long owner = store.sessions.get(r.str());
                verified = owner != null && owner == uin;
                uid = uin;
                send(117, verified ? OK : 401, seq, new byte[0]);
                return;
            }
            if (!verified) {
                send(cmd, 401, seq, new byte[0]);
                return;
            }
            switch (cmd) {
            case 36864: {
                status = r.s();
                statusDesc = r.str();
                List<Conn> mine = online.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Conn>());
                mine.remove(this);
                Body b = new Body().s(mine.size());
                for (Conn c : mine) {
                    b.l(c.point).str("手机");
                }
                mine.add(this);
                send(36864, OK, seq, b.l(point).bytes());
                tellFriends();
                break;
            }
            case 16:
                status = r.s();
                statusDesc = r.str();
                tellFriends();
                break;
            case 39:
            case 36867: {
                // 39 answers each online user's status, 36867 (as 53) its points too
                int n = r.s();
                List<List<Conn>> seen = new ArrayList<List<Conn>>();
                for (int k = 0; k < n; k++) {
                    List<Conn> points = visiblePoints(r.l());
                    if (!points.isEmpty()) {
                        seen.add(points);
                    }
                }
                Body b = new Body().s(seen.size());
                for (List<Conn> points : seen) {
                    Conn first = points.get(0);
                    b.l(first.uid).s(first.status).str(first.statusDesc);
                    if (cmd == 36867) {
                        b.s(points.size());
                        for (Conn c : points) {
                            b.l(c.point).str("手机");
                        }
                    }
                }
                send(cmd == 39 ? 39 : 53, OK, seq, b.bytes());
                break;
            }
            case 17:
                send(17, OK, seq, new byte[0]);
                break;
            case 66:
                send(66, OK, seq, new Body().i(now()).bytes());
                break;
            case 119:
                sendOffline(seq);
                break;
            case 32:
                text(seq, r);
                break;
            case 20480:
                file(seq, r);
                break;
            case 65137:
            case 65138:
            case 65139:
            case 65140:
            case 65141: {
                // public numbers: 65137 subscribes, 65138 unsubscribes; logging in and receiving
                // are taken as asked
                String key = r.str();
                int type = r.s();
                boolean known = cmd > 65138 || store.pspSubscribe(uid, Json.num(key, -1), cmd == 65137);
                send(cmd, known ? OK : 404, seq, new Body().str(key).s(type).bytes());
                if (cmd == 65141) {
                    pspMessages(key, type, r);
                }
                break;
            }
            case 65142: {
                // a reply to a public number: acked with its id; a public number with an automatic
                // reply (data file key "reply") answers it directly (65394)
                String key = r.str();
                int type = r.s();
                send(65142, OK, seq, new Body().str(key).s(type).l(store.newMsgId()).bytes());
                Map<String, Object> psp = store.publicNumber(Json.num(key, -1));
                if (psp != null && psp.get("reply") != null) {
                    send(65394, OK, 0, new Body().str(key).s(type).s(1).l(store.newMsgId()).i(now())
                            .str(pspXml(Json.num(key, -1), now(), String.valueOf(psp.get("reply")))).bytes());
                }
                break;
            }
            case 9:
                close();
                break;
            case 65025:
            case 65027:
                groupLogin(cmd, seq, r);
                break;
            case 65088:
                groupText(seq, r);
                break;
            case 65061:
            case 65063:
                groupMembers(cmd, seq, r);
                break;
            case 65026:
            case 65057:
            case 65058:
                groupLeave(cmd, seq, r);
                break;
            case 65056:
                modifyGroup(seq, r);
                break;
            case 65064:
                transferGroup(seq, r);
                break;
            case 65060:
                joinGroup(seq, r);
                break;
            case 65062:
                approveJoin(seq, r);
                break;
            case 30010:
            case 30011: {
                // a new signature or avatar: kept, and relayed to the others logged in
                Body b = new Body().l(uid);
                if (cmd == 30010) {
                    String sign = r.str();
                    store.users.get(uid).put("signature", sign);
                    b.str(sign);
                } else {
                    int isAvatar = r.i();
                    int sysavatar = r.i();
                    store.users.get(uid).put("sysavatar", sysavatar);
                    b.i(isAvatar).i(sysavatar);
                }
                for (List<Conn> points : online.values()) {
                    for (Conn c : points) {
                        if (c.uid != uid) {
                            c.send(cmd, OK, 0, b.bytes());
                        }
                    }
                }
                break;
            }
            default:
                // acks (36869, 36877, 30001, 30030, 65089...) and the rest need no answer
                break;
            }
        }

        /** 51 to the online users that have this user among their friends: its status as others see it. */
        private void tellFriends() {
            List<Conn> points = visiblePoints(uid);
            int st = points.isEmpty() ? 0 : points.get(0).status;
            String desc = points.isEmpty() ? "" : points.get(0).statusDesc;
            for (Map.Entry<Long, List<Map<String, Object>>> e : store.friendTags.entrySet()) {
                boolean friend = false;
                for (Map<String, Object> tag : e.getValue()) {
                    for (Object f : (List<?>) tag.get("friends")) {
                        friend |= Json.num(f, 0) == uid;
                    }
                }
                if (friend) {
                    for (Conn c : online.getOrDefault(e.getKey(), new ArrayList<Conn>())) {
                        c.send(51, OK, 0, new Body().l(uid).s(st).str(desc).bytes());
                    }
                }
            }
        }

        /** 119: hands over up to 20 of the texts kept while the user was offline. */
        private void sendOffline(int seq) {
            List<Object[]> queue = offline.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<Object[]>());
            Body b = new Body();
            List<Object[]> taken = new ArrayList<Object[]>();
            for (Object[] m : queue) {
                if (taken.size() == 20) {
                    break;
                }
                taken.add(m);
            }
            b.s(taken.size());
            for (Object[] m : taken) {
                byte[] record = (byte[]) m[1];
                b.l((Long) m[0]).s((Integer) m[2]).s(record.length).raw(record);
            }
            queue.removeAll(taken);
            send(119, OK, seq, b.bytes());
        }

        /**
         * 32: acks the text with its new id and delivers it as 31, or keeps it for the 119 list;
         * the sender's other logged-in points get it as 36868.
         */
        private void text(int seq, Reader r) {
            int type = r.b();
            long to = r.l();
            String content = r.str();
            if (!store.users.containsKey(to)) {
                send(32, 404, seq, new byte[0]);
                return;
            }
            long id = store.newMsgId();
            if (type == 0) {
                chatHistory.computeIfAbsent(Math.min(uid, to) + "/" + Math.max(uid, to),
                        k -> new CopyOnWriteArrayList<Object[]>()).add(new Object[] {uid, now(), content});
            }
            send(32, OK, seq, new Body().i(0).l(id).bytes());
            byte[] data = content.getBytes(StandardCharsets.UTF_8);
            byte[] record = new Body().b(type).l(uid).l(point).i(now()).l(id).s(data.length).raw(data).bytes();
            for (Conn c : online.getOrDefault(uid, new ArrayList<Conn>())) {
                if (c != this) {
                    // the sender's other points get a copy
                    c.send(36868, OK, 0, new Body().b(type).l(point).l(to).i(now()).s(data.length).raw(data)
                            .str("").l(id).bytes());
                }
            }
            deliver(to, id, record, 31);
        }

        /**
         * 20480: a voice or file message (sub-command 1007) is acked like a text and reaches the
         * recipient as 20481, or its 119 list; the recipient's "received" notice (1008) reaches
         * the sender as 20481 sub-command 1006.
         */
        private void file(int seq, Reader r) {
            long to = r.l();
            r.l();
            int sub = r.s();
            r.b();
            String session = r.str();
            int fileType = r.b();
            r.b();
            String name = r.str();
            long size = r.l();
            String hash = r.str();
            String owner = r.str();
            String fkey = r.str();
            if (!store.users.containsKey(to)) {
                send(20480, 404, seq, new byte[0]);
                return;
            }
            long id = store.newMsgId();
            Body record = new Body().l(id).i(now()).l(uid).l(point).str(store.nickname(uid));
            if (sub == 1008) {
                record.s(1006).b(0).str(session).b(1);
            } else {
                String info = r.str();
                send(20480, OK, seq, new Body().i(0).l(id).bytes());
                record.s(1007).b(5).str(session).b(fileType).b(0).str(name).l(size).str(hash).str(owner)
                        .str(fkey).str(info);
            }
            deliver(to, id, record.bytes(), 20481);
        }

        /**
         * 65025 logs into a group and 65027 starts its messages: both answer gid and type, 404
         * when there is no such group for this user; 65027 then pushes the messages not yet seen,
         * at most the count asked.
         */
        private void groupLogin(int cmd, int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            int count = r.has(2) ? r.s() : 20;
            long start = r.has(8) ? r.l() : 0;
            List<Long> members = store.chatMembers(gid);
            boolean member = members != null && members.contains(uid);
            if (member) {
                groups.add(gid);
            }
            send(cmd, member ? OK : 404, seq, new Body().str(gid).s(type).bytes());
            if (!member) {
                return;
            }
            if (cmd == 65027) {
                String key = uid + "/" + gid;
                long after = Math.max(start, groupSeen.getOrDefault(key, 0L));
                List<Object[]> unseen = new ArrayList<Object[]>();
                for (Object[] m : groupHistory.getOrDefault(gid, new ArrayList<Object[]>())) {
                    if ((Long) m[0] > after) {
                        unseen.add(m);
                    }
                }
                if (unseen.size() > count) {
                    unseen = unseen.subList(unseen.size() - count, unseen.size());
                }
                if (!unseen.isEmpty()) {
                    pushGroup(gid, type, unseen);
                }
            }
        }

        /**
         * 65061 adds and 65063 removes members (creator only for removal); the answer is a status,
         * 201 for members added. The members, those removed among them, then get 10005 with the ones
         * named but the sender, stored already or not, or 10006 with the ones removed.
         */
        @SuppressWarnings("unchecked")
        private void groupMembers(int cmd, int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            int n = r.s();
            List<Long> uids = new ArrayList<Long>();
            for (int k = 0; k < n; k++) {
                uids.add(r.l());
            }
            Map<String, Object> g = store.groups.get(Json.num(gid, -1));
            List<Long> members = store.groupMembers(gid);
            boolean allowed = members != null && members.contains(uid)
                    && (cmd == 65061 || Json.num(g.get("creatorid"), 0) == uid);
            List<Long> changed = new ArrayList<Long>();
            if (allowed) {
                List<Object> stored = (List<Object>) g.get("members");
                synchronized (stored) {
                    for (long u : uids) {
                        boolean was = stored.removeIf(m -> Json.num(m, 0) == u);
                        if (cmd == 65061 && store.users.containsKey(u)) {
                            stored.add(u);
                        }
                        if (cmd == 65061 ? u != uid && store.users.containsKey(u) : was) {
                            changed.add(u);
                        }
                        store.touch("group", u);
                    }
                }
            }
            send(cmd, !allowed ? 403 : cmd == 65061 ? 201 : OK, seq, new byte[0]);
            if (!changed.isEmpty()) {
                Body sub = new Body().l(uid).s(changed.size());
                for (long u : changed) {
                    sub.l(u);
                }
                Set<Long> told = new java.util.LinkedHashSet<Long>(members);
                told.addAll(changed);
                groupNotice(told, gid, type, cmd == 65061 ? 10005 : 10006, sub.bytes());
            }
        }

        /**
         * 65056: the creator (any member of a discussion) changes the group's name, notice,
         * introduction or join permission; the answer is a status, and the members get 10003 with
         * the changes.
         */
        private void modifyGroup(int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            String modify = r.str();
            Map<String, Object> g = store.groups.get(Json.num(gid, -1));
            List<Long> members = store.groupMembers(gid);
            boolean allowed = g != null && (Json.num(g.get("discussion"), 0) == 1 ? members.contains(uid)
                    : Json.num(g.get("creatorid"), 0) == uid);
            if (allowed) {
                Map<String, Object> changes = Json.object(modify);
                for (String key : new String[] {"gname", "notice", "introduction", "joinperm"}) {
                    if (changes.containsKey(key)) {
                        g.put(key, changes.get(key));
                    }
                }
                for (long m : members) {
                    store.touch("group", m);
                }
            }
            send(65056, allowed ? OK : 403, seq, new byte[0]);
            if (allowed) {
                groupNotice(members, gid, type, 10003, modify.getBytes(StandardCharsets.UTF_8));
            }
        }

        /**
         * 65064: the creator hands the group to one of its members (role 16, the leader, the one
         * role the app sends); the answer is gid and type with a status, and the members get
         * 10009 with the new leader.
         */
        private void transferGroup(int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            r.s();
            int role = r.s();
            r.s();
            long target = r.l();
            Map<String, Object> g = store.groups.get(Json.num(gid, -1));
            List<Long> members = store.groupMembers(gid);
            boolean allowed = g != null && role == 16 && Json.num(g.get("creatorid"), 0) == uid
                    && target != uid && members.contains(target);
            if (allowed) {
                g.put("creatorid", target);
                for (long m : members) {
                    store.touch("group", m);
                }
            }
            send(65064, allowed ? OK : 403, seq, new Body().str(gid).s(type).bytes());
            if (allowed) {
                groupNotice(members, gid, type, 10009, new Body().l(0).s(1).s(role).s(1).l(target).bytes());
            }
        }

        /**
         * 65060, a request to join: by the group's join permission (1 anyone, 0 asks the creator,
         * else none) the user joins (201, and the members get 10005), waits for the creator, who
         * gets 10007 (202), or is refused (403); 404 when there is no such group.
         */
        private void joinGroup(int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            String note = r.str();
            Map<String, Object> g = store.groups.get(Json.num(gid, -1));
            long perm = g == null ? -1 : Json.num(g.get("joinperm"), 0);
            int status = g == null ? 404 : perm == 1 ? 201 : perm == 0 ? 202 : 403;
            List<Long> members = store.groupMembers(gid);
            if (status == 201) {
                addMember(g, uid);
            } else if (status == 202) {
                store.groupApplies.add(gid + "/" + uid);
            }
            send(65060, status, seq, new Body().str(gid).s(type).bytes());
            if (status == 201) {
                groupNotice(members, gid, type, 10005, new Body().l(uid).s(1).l(uid).bytes());
            } else if (status == 202) {
                groupNotice(Json.num(g.get("creatorid"), 0), gid, type, 10007,
                        new Body().s(0).str(note).s(1).l(uid).bytes());
            }
        }

        /**
         * 65062: the creator's answer to a request to join (result 1 agrees); the one who asked
         * gets 10008 from the creator, and on agreement the members, the new one too, get 10005.
         */
        private void approveJoin(int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            long target = r.l();
            int approvalType = r.s();
            int result = r.b();
            String reason = r.str();
            Map<String, Object> g = store.groups.get(Json.num(gid, -1));
            boolean asked = g != null && Json.num(g.get("creatorid"), 0) == uid
                    && store.groupApplies.remove(gid + "/" + target);
            send(65062, asked ? OK : 404, seq, new Body().str(gid).s(type).bytes());
            if (!asked) {
                return;
            }
            if (result == 1) {
                addMember(g, target);
            }
            groupNotice(target, gid, type, 10008,
                    new Body().s(approvalType).b(result).str(reason).s(1).l(uid).bytes());
            if (result == 1) {
                groupNotice(store.groupMembers(gid), gid, type, 10005, new Body().l(uid).s(1).l(target).bytes());
            }
        }

        @SuppressWarnings("unchecked")
        private void addMember(Map<String, Object> g, long member) {
            List<Object> stored = (List<Object>) g.get("members");
            synchronized (stored) {
                stored.removeIf(m -> Json.num(m, 0) == member);
                stored.add(member);
            }
            store.touch("group", member);
        }

        /**
         * After 65141 (start receiving) the public number's messages (data file key "messages",
         * each {msgid, time, text}) after the start id, at most the count asked, as 65393.
         */
        @SuppressWarnings("unchecked")
        private void pspMessages(String key, int type, Reader r) {
            int count = r.has(2) ? r.s() : 20;
            long start = r.has(8) ? r.l() : 0;
            Map<String, Object> psp = store.publicNumber(Json.num(key, -1));
            List<Map<String, Object>> unseen = new ArrayList<Map<String, Object>>();
            if (psp != null && psp.get("messages") instanceof List) {
                for (Object o : (List<Object>) psp.get("messages")) {
                    if (Json.num(((Map<String, Object>) o).get("msgid"), 0) > start) {
                        unseen.add((Map<String, Object>) o);
                    }
                }
            }
            if (unseen.size() > count) {
                unseen = unseen.subList(unseen.size() - count, unseen.size());
            }
            if (unseen.isEmpty()) {
                return;
            }
            Body b = new Body().str(key).s(type).s(unseen.size());
            for (Map<String, Object> m : unseen) {
                long time = Json.num(m.get("time"), now());
                b.l(Json.num(m.get("msgid"), 0)).i((int) time)
                        .str(pspXml(Json.num(key, -1), time, String.valueOf(m.get("text"))));
            }
            send(65393, OK, 0, b.bytes());
        }

        /**
         * 65026 logs out of a group, 65058 quits it and 65057 (creator only) dismisses it; each
         * answers gid and type, and on quitting or dismissing the other members are told.
         */
        @SuppressWarnings("unchecked")
        private void groupLeave(int cmd, int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            Map<String, Object> g = store.groups.get(Json.num(gid, -1));
            List<Long> members = store.groupMembers(gid);
            int status = members == null ? 404 : members.contains(uid) ? OK : 403;
            if (status == OK && cmd == 65057 && Json.num(g.get("creatorid"), 0) != uid) {
                status = 403;
            }
            if (status == OK) {
                groups.remove(gid);
                if (cmd == 65058) {
                    List<Object> stored = (List<Object>) g.get("members");
                    synchronized (stored) {
                        stored.removeIf(m -> Json.num(m, 0) == uid);
                    }
                    store.touch("group", uid);
                } else if (cmd == 65057) {
                    store.groups.remove(Json.num(gid, -1));
                    for (long m : members) {
                        store.touch("group", m);
                    }
                }
            }
            send(cmd, status, seq, new Body().str(gid).s(type).bytes());
            if (status == OK && cmd != 65026) {
                // the other members are told: 10004 who quit, 10001 the group is dismissed
                members.remove(uid);
                groupNotice(members, gid, type, cmd == 65058 ? 10004 : 10001,
                        cmd == 65058 ? new Body().s(1).l(uid).bytes() : new byte[0]);
            }
        }

        /** 65088: acks the group text and pushes it as 65344 to the members logged into the group. */
        private void groupText(int seq, Reader r) {
            String gid = r.str();
            int type = r.s();
            int msgType = r.s();
            String data = r.str();
            List<Long> members = store.chatMembers(gid);
            if (members == null || !members.contains(uid)) {
                send(65088, 404, seq, new Body().str(gid).s(type).l(0).bytes());
                return;
            }
            long id = store.newMsgId();
            byte[] sub = new Body().l(uid).l(point).str(store.nickname(uid)).str(data).bytes();
            Object[] m = {id, msgType, now(), sub};
            groupHistory.computeIfAbsent(gid, k -> new CopyOnWriteArrayList<Object[]>()).add(m);
            groupSeen.put(uid + "/" + gid, id);
            send(65088, OK, seq, new Body().str(gid).s(type).l(id).bytes());
            List<Object[]> one = new ArrayList<Object[]>();
            one.add(m);
            for (long member : members) {
                for (Conn c : online.getOrDefault(member, new ArrayList<Conn>())) {
                    if (c != this && c.groups.contains(gid)) {
                        c.pushGroup(gid, type, one);
                    }
                }
            }
        }

        void pushGroup(String gid, int type, List<Object[]> msgs) {
            Body b = new Body().str(gid).s(type).s(msgs.size());
            long last = 0;
            for (Object[] m : msgs) {
                byte[] sub = (byte[]) m[3];
                b.l((Long) m[0]).s((Integer) m[1]).i((Integer) m[2]).s(sub.length).raw(sub);
                last = (Long) m[0];
            }
            groupSeen.merge(uid + "/" + gid, last, Math::max);
            send(65344, OK, 0, b.bytes());
        }
    }
}
