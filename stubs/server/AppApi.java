/*
 * Stand-in for the unit's applications, notices and upgrades (part of the stub server, see
 * StubServer): the OAP app paths (app/typemenu, msgcounturl, msgcount, ver, menuicon, typeicon,
 * isperm, and app/page, the page a web app of the data file opens), the notice desk's unread count
 * (/notice/unread_num at desk.oa.example), the notices sent by SMS, e-mail or IM (OAP msg/*) and
 * the upgrade server's release and package (/v2/app/api/release and package at updates.example).
 *
 * An app of the data file that has "items" is a web app: its page lists them, and those a user has
 * not seen on it are his unread count. A notice reaches the unit's people that its receiver type,
 * ids and kinds choose; a message that one of them sends back to the sender is its reply. A
 * release's package is made from the release itself, so its size and md5 are those of the bytes
 * served.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps apps, notices, replies and upgrades in memory and answers from that state and the Store's
 * data. Every entry point that touches this state is synchronized on the instance. The fields
 * seen, notices and replies grow only while the object lives. One counter numbers both smsid and
 * replyid, so the two never share a value. A one-person SMS calls reply before its own notice is
 * added, so it can only answer an earlier SMS. The page method records how many items the user has
 * seen, which brings msgcount to zero until the app's item list grows. The release method and
 * packageOf both build the package with pack, whose fixed entry time keeps the bytes, and so the
 * size and md5, the same on every call.
 */
final class AppApi {

    /**
     * The kinds of people a notice is for (receiver_admit bits): staff, students, parents,
     * teachers. The data file's staff (type 1) are a unit's staff and a school's teachers; it has
     * no parents, who are reached through their children (type 2).
     */
    private static final int STAFF = 1;
    private static final int STUDENTS = 2;
    private static final int PARENTS = 4;
    private static final int TEACHERS = 8;
    /** querysms's status of a notice whose every message has been handled. */
    private static final int DONE = 2;

    private final Store store;
    private final AtomicLong ids = new AtomicLong(1);
    /** "appid/code/uid" -> the number of the app's items the user has seen */
    private final Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
    /** the notices sent, oldest first, each {smsid, from, kind, body, title, time, to: [{uid, username, phone, status, time2, errorcode}]} */
    private final List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    /** the replies to notices, each {replyid, smsid, uid, phone1, phone2, time1, smsbody} */
    private final List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();

    AppApi(Store store) {
        this.store = store;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static String time(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> app(Object appid, Object code) {
        for (Object o : store.apps) {
            Map<String, Object> a = (Map<String, Object>) o;
            if (Json.num(a.get("appid"), -1) == Json.num(appid, -2) && str(a.get("code")).equals(str(code))) {
                return a;
            }
        }
        return null;
    }

    /** The items of a web app that the user has not seen on its page. */
    private int unread(Map<String, Object> app, long uid) {
        int items = app.get("items") instanceof List ? ((List<?>) app.get("items")).size() : 0;
        return items - seen.getOrDefault(app.get("appid") + "/" + app.get("code") + "/" + uid, 0);
    }

    // ---- apps (OAP app/*) ----

    /** The OAP app paths (without "/oap/"); base is this server's address. Null for another path. */
    @SuppressWarnings("unchecked")
    synchronized HttpApi.Reply app(String path, Map<String, String> q, long me, String base) {
        switch (path) {
        case "app/typemenu":
            return HttpApi.ok(store.appTypes);
        case "app/msgcounturl": {
            // a web app's count is asked at app/msgcount; an app with nothing to count has no address
            Map<String, Object> a = app(q.get("appid"), q.get("code"));
            if (a == null) {
                return HttpApi.fail(404, "应用不存在");
            }
            return HttpApi.ok(HttpApi.map("url", a.get("items") instanceof List ? base + "oap/app/msgcount?appid="
                    + a.get("appid") + "&code=" + a.get("code") + "&sid={SID}&uid={UID}" : ""));
        }
        case "app/msgcount": {
            Map<String, Object> a = app(q.get("appid"), q.get("code"));
            if (a == null) {
                return HttpApi.fail(404, "应用不存在");
            }
            return HttpApi.ok(HttpApi.map(str(a.get("code")), unread(a, me)));
        }
        case "app/isperm": {
            // the apps of the data file are every unit's
            boolean unit = false;
            for (Map<String, Object> u : store.units.values()) {
                unit |= str(u.get("code")).equals(q.get("code"));
            }
            boolean perm = false;
            for (Object o : store.apps) {
                perm |= Json.num(((Map<String, Object>) o).get("appid"), -1) == Json.num(q.get("appid"), -2);
            }
            return HttpApi.ok(HttpApi.map("perm", unit && perm ? 1 : 0));
        }
        case "app/ver": {
            Map<String, Object> rel = newest(Json.num(q.get("appid"), -1), q.get("product"), 0);
            if (rel == null) {
                return HttpApi.fail(404, "没有该应用的版本");
            }
            Map<String, Object> out = release(rel, base);
            out.put("coercever", Json.num(rel.get("coercever"), 0));
            return HttpApi.ok(out);
        }
        default:
            return null;
        }
    }

    /** app/page: a web app's page, its items; the user has seen them all then. Null for no such app. */
    @SuppressWarnings("unchecked")
    synchronized byte[] page(Map<String, String> q, long me) {
        Map<String, Object> a = app(q.get("appid"), q.get("code"));
        if (a == null || !(a.get("items") instanceof List)) {
            return null;
        }
        List<Object> items = (List<Object>) a.get("items");
        seen.put(a.get("appid") + "/" + a.get("code") + "/" + me, items.size());
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(str(a.get("name")))).append("</title></head><body><h3>")
                .append(escape(str(a.get("name")))).append("</h3><ul>");
        for (Object item : items) {
            html.append("<li>").append(escape(str(item))).append("</li>");
        }
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** app/menuicon (by appid) and app/typeicon (by code): a drawn icon, size fNN; null for no such one. */
    @SuppressWarnings("unchecked")
    synchronized byte[] icon(String path, Map<String, String> q) throws java.io.IOException {
        int seed = -1;
        if (path.equals("/oap/app/menuicon")) {
            Map<String, Object> a = app(q.get("appid"), q.get("code"));
            seed = a == null ? -1 : (int) Json.num(a.get("appid"), 0);
        } else {
            for (Map<String, Object> t : store.appTypes) {
                if (str(t.get("typecode")).equals(q.get("code"))) {
                    seed = str(t.get("typecode")).hashCode() & 0xFFFF;
                }
            }
        }
        if (seed < 0) {
            return null;
        }
        String size = str(q.get("size"));
        int px = size.startsWith("f") ? (int) Json.num(size.substring(1), 64) : 64;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(16, Math.min(px, 256)),
                Math.max(16, Math.min(px, 256)), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color((0x3A7BD5 + seed * 0x2F4F) & 0xFFFFFF));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** The notice desk's unread count of a user: {"1011": the notices that reached him}. */
    synchronized Map<String, Object> noticeUnread(long uid) {
        int n = 0;
        for (Map<String, Object> notice : notices) {
            for (Object o : (List<?>) notice.get("to")) {
                Map<?, ?> to = (Map<?, ?>) o;
                n += Json.num(to.get("uid"), 0) == uid && Json.num(to.get("status"), 0) == 1 ? 1 : 0;
            }
        }
        return HttpApi.map("1011", n);
    }

    // ---- notices (OAP msg/*) ----

    /** The people a notice is for: its receiver type and ids, and the kinds of people it admits. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> receivers(Map<String, Object> req, Map<String, Object> self) {
        int type = (int) Json.num(req.get("receiver_type"), 0);
        List<Long> ids = new ArrayList<Long>();
        if (req.get("receiver_ids") instanceof List) {
            for (Object o : (List<Object>) req.get("receiver_ids")) {
                ids.add(Json.num(o, -1));
            }
        }
        long admit = req.containsKey("receiver_admit") ? Json.num(req.get("receiver_admit"), 0)
                : STAFF | STUDENTS | PARENTS | TEACHERS;
        // a school's (unit type 1) notice to the whole unit always carries the staff bit, its row
        // hidden: its teachers come by 老师 alone
        Map<String, Object> unit = store.units.get(Json.num(self.get("unitid"), 0));
        long staffKinds = type == 1 && ids.isEmpty() && unit != null && Json.num(unit.get("unittype"), 0) == 1
                ? TEACHERS : STAFF | TEACHERS;
        // the teachers of the sections' or classes' students: their departments' managers, as unit/classes
        // finds a teacher's own classes
        List<Long> taught = new ArrayList<Long>();
        for (Map<String, Object> u : store.users.values()) {
            for (Object o : unit == null ? new ArrayList<Object>() : (List<Object>) unit.get("depts")) {
                if ((type == 2 || type == 3) && ids.contains(Json.num(u.get(type == 2 ? "section" : "class_id"), -1))
                        && Json.num(((Map<String, Object>) o).get("deptid"), 0) == Json.num(u.get("deptid"), -1)) {
                    taught.add(Json.num(((Map<String, Object>) o).get("manager_uid"), 0));
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : store.users.values()) {
            // 1: the unit, or its departments by id (5 is how the app records a department's); 2:
            // sections and 3: classes, with their teachers; 4: people, whoever they are
            boolean chosen = type == 1 || type == 5 ? Json.num(u.get("unitid"), 0) == Json.num(self.get("unitid"), -1)
                    && (ids.isEmpty() || ids.contains(Json.num(u.get("deptid"), 0)))
                    : type == 2 || type == 3 ? ids.contains(Json.num(u.get(type == 2 ? "section" : "class_id"), -1))
                            || taught.contains(Json.num(u.get("uid"), 0))
                    : type == 4 && ids.contains(Json.num(u.get("uid"), 0));
            // parents are reached through their children's records
            boolean kind = type == 4 || (admit & staffKinds) != 0 && Json.num(u.get("type"), 0) == 1
                    || (admit & (STUDENTS | PARENTS)) != 0 && Json.num(u.get("type"), 0) == 2;
            if (chosen && kind) {
                out.add(u);
            }
        }
        return out;
    }

    private Map<String, Object> notice(String smsid, long me) {
        for (Map<String, Object> n : notices) {
            if (n.get("smsid").equals(smsid) && Json.num(n.get("from"), 0) == me) {
                return n;
            }
        }
        return null;
    }

    /** The OAP msg/* paths (without "/oap/"). Null for another path. */
    @SuppressWarnings("unchecked")
    synchronized HttpApi.Reply msg(String path, Map<String, String> q, Map<String, Object> req, long me) {
        Map<String, Object> self = store.users.get(me);
        switch (path) {
        case "msg/sendsms":
        case "msg/sendemail1": {
            // sendemail1 carries an e-mail (mailtitle, mailbody) or an IM (type, msgbody)
            String kind = path.equals("msg/sendsms") ? "sms" : req.containsKey("mailbody") ? "email" : "im";
            String body = str(req.get(kind.equals("sms") ? "smsbody" : kind.equals("email") ? "mailbody" : "msgbody"));
            if (body.isEmpty()) {
                return HttpApi.fail(400, "内容不能为空");
            }
            List<Map<String, Object>> to = receivers(req, self);
            if (to.isEmpty()) {
                return HttpApi.fail(404, "没有找到接收对象");
            }
            long time = now();
            String smsid = String.valueOf(ids.getAndIncrement());
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> u : to) {
                // a message reaches a phone, a mailbox or the app; without one it fails
                String address = kind.equals("sms") ? str(u.get("mobilephone")) : kind.equals("email") ? str(u.get("email")) : "app";
                rows.add(HttpApi.map("uid", u.get("uid"), "username", u.get("nickname"), "phone", str(u.get("mobilephone")),
                        "status", address.isEmpty() ? 0 : 1, "time2", time(time), "errorcode", address.isEmpty() ? 1 : 0));
            }
            if (kind.equals("sms") && to.size() == 1) {
                reply(self, to.get(0), body, time);
            }
            notices.add(HttpApi.map("smsid", smsid, "from", me, "kind", kind, "title", str(req.get("mailtitle")),
                    "body", body, "time", time, "to", rows));
            return HttpApi.ok(HttpApi.map("smsid", smsid));
        }
        case "msg/querysms": {
            Map<String, Object> n = notice(str(q.get("smsid")), me);
            if (n == null) {
                return HttpApi.fail(404, "没有这条短信");
            }
            int ok = 0;
            List<Object> rows = (List<Object>) n.get("to");
            for (Object o : rows) {
                ok += Json.num(((Map<?, ?>) o).get("status"), 0) == 1 ? 1 : 0;
            }
            return HttpApi.ok(HttpApi.map("smsid", n.get("smsid"), "total", rows.size(), "success", ok,
                    "failed", rows.size() - ok, "status", DONE));
        }
        case "msg/querysmsdetail": {
            Map<String, Object> n = notice(str(q.get("smsid")), me);
            if (n == null) {
                return HttpApi.fail(404, "没有这条短信");
            }
            List<Object> rows = (List<Object>) n.get("to");
            int start = (int) Math.max(0, Math.min(rows.size(), Json.num(q.get("start"), 0)));
            int end = (int) Math.min(rows.size(), start + Json.num(q.get("size"), rows.size()));
            return HttpApi.ok(HttpApi.map("total", rows.size(), "details", new ArrayList<Object>(rows.subList(start, end))));
        }
        case "msg/querysmsreplys": {
            if (notice(str(q.get("smsid")), me) == null) {
                return HttpApi.fail(404, "没有这条短信");
            }
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> r : replies) {
                if (r.get("smsid").equals(q.get("smsid"))) {
                    out.add(r);
                }
            }
            return HttpApi.ok(HttpApi.map("total", out.size(), "replys", out));
        }
        case "msg/queryreplysms": {
            for (Map<String, Object> r : replies) {
                Map<String, Object> n = notice(str(r.get("smsid")), me);
                if (r.get("replyid").equals(q.get("replyid")) && n != null) {
                    return HttpApi.ok(r);
                }
            }
            return HttpApi.fail(404, "没有这条回复");
        }
        default:
            return null;
        }
    }

    /** An SMS from one person to another answers the other's last SMS that reached him, if any. */
    @SuppressWarnings("unchecked")
    private void reply(Map<String, Object> from, Map<String, Object> to, String body, long time) {
        for (int k = notices.size() - 1; k >= 0; k--) {
            Map<String, Object> n = notices.get(k);
            if (!n.get("kind").equals("sms") || Json.num(n.get("from"), 0) != Json.num(to.get("uid"), -1)) {
                continue;
            }
            for (Object o : (List<Object>) n.get("to")) {
                Map<?, ?> row = (Map<?, ?>) o;
                if (Json.num(row.get("uid"), 0) == Json.num(from.get("uid"), -1) && Json.num(row.get("status"), 0) == 1) {
                    replies.add(HttpApi.map("replyid", String.valueOf(ids.getAndIncrement()), "smsid", n.get("smsid"),
                            "uid", from.get("uid"), "phone1", str(from.get("mobilephone")),
                            "phone2", str(to.get("mobilephone")), "time1", time(time), "smsbody", body));
                    return;
                }
            }
        }
    }

    // ---- upgrades (/v2/app/api/*) ----

    /** The newest release of the data file for the app and product that is newer than ver; null when none. */
    Map<String, Object> newest(long appid, String product, long ver) {
        Map<String, Object> newest = null;
        for (Map<String, Object> rel : store.releases) {
            if (Json.num(rel.get("appid"), -1) == appid && str(rel.get("product")).equals(product)
                    && Json.num(rel.get("ver"), 0) > (newest == null ? ver : Json.num(newest.get("ver"), 0))) {
                newest = rel;
            }
        }
        return newest;
    }

    /** A release as the upgrade server gives it: its package's address, size and md5 added. */
    Map<String, Object> release(Map<String, Object> rel, String base) {
        byte[] pkg = pack(rel);
        Map<String, Object> out = new LinkedHashMap<String, Object>(rel);
        out.put("url", base + "v2/app/api/package?appid=" + rel.get("appid") + "&product=" + rel.get("product")
                + "&ver=" + rel.get("ver"));
        out.put("size", pkg.length);
        out.put("md5", Store.digest("MD5", pkg));
        return out;
    }

    /** The package of a release of the data file, or null when there is no such release. */
    byte[] packageOf(Map<String, String> q) {
        for (Map<String, Object> rel : store.releases) {
            if (str(rel.get("appid")).equals(q.get("appid")) && str(rel.get("product")).equals(q.get("product"))
                    && str(rel.get("ver")).equals(q.get("ver"))) {
                return pack(rel);
            }
        }
        return null;
    }

    /** A release's package: a zip of its description, the same bytes each time. */
    private static byte[] pack(Map<String, Object> rel) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(b);
            java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry("release.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("product=" + rel.get("product") + "\nver=" + rel.get("ver") + "\nvername=" + rel.get("vername")
                    + "\nnotes=" + rel.get("notes") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return b.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
