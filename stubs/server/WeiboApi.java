/*
 * Stand-in for the app's microblog and flower servers (part of the stub server, see StubServer):
 * /weibo/ (TWEET_SERVER_URL, session in the UAP-SID header) and /flower/ (FLOWER_SERVER_URL,
 * ?cuid=&sid=). It keeps what the clients post: topics, replies, praises, follows, uploaded
 * images and flowers, and lists them back newest first, 20 a page.
 */
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

final class WeiboApi {

    private static final int PAGE = 20;

    private final Store store;
    private final AtomicLong ids = new AtomicLong(1);
    private final Map<Long, Map<String, Object>> topics = new LinkedHashMap<Long, Map<String, Object>>();
    private final Map<Long, Map<String, Object>> replies = new LinkedHashMap<Long, Map<String, Object>>();
    /** praise rows {id, tid, uid, praise_time} */
    private final List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();
    /** follow rows {id, uid (follower), idol, ts, change_type}; change_type 0 rows are unfollows */
    private final List<Map<String, Object>> follows = new ArrayList<Map<String, Object>>();
    /** image id -> {bytes, ext, width, height} */
    private final Map<String, Object[]> images = new LinkedHashMap<String, Object[]>();
    /** "uid/mtype" -> flower text message */
    private final Map<String, String> flowerMessages = new LinkedHashMap<String, String>();
    /** "uid/mtype" -> flower voice message {bytes, ext} */
    private final Map<String, Object[]> flowerVoices = new LinkedHashMap<String, Object[]>();
    private final Map<Long, String> guideVer = new LinkedHashMap<Long, String>();
    private final Map<Long, Long> sinaUid = new LinkedHashMap<Long, Long>();
    /** "uid/count" -> the next id when the user last read the first page of the count's list */
    private final Map<String, Long> readUpTo = new LinkedHashMap<String, Long>();

    /** The lists whose first page marks the rows of an unread count (remind_api/unread) read. */
    private static final Map<String, String> READ_BY = new LinkedHashMap<String, String>();
    static {
        READ_BY.put("GET topic_api/friends_timeline", "unread_t");
        READ_BY.put("GET relation_api/fans", "fans");
        READ_BY.put("GET reply_api/to_me", "cmt");
        READ_BY.put("GET topic_api/at_me", "t_at");
        READ_BY.put("GET reply_api/at_me", "cmt_at");
        READ_BY.put("GET praise_api/my_praised", "t_praise");
    }

    /** Flowers are the backpack items of these types. */
    private static final long FLOWER = 20000;
    private static final long FLOWER_TYPES_END = 30000;
    /** the app id of the flower and ranking notices (the app's TASKAPPID) */
    private static final int FLOWER_APPID = 1064;

    WeiboApi(Store store) {
        this.store = store;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The endpoint (first two segments) and the "/key/value" pairs after it. */
    private static Map<String, String> pathParams(String[] seg) {
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (int k = 2; k + 1 < seg.length; k += 2) {
            p.put(seg[k], seg[k + 1]);
        }
        return p;
    }

    static String[] segments(String rawRest) {
        String[] seg = rawRest.split("/");
        for (int k = 0; k < seg.length; k++) {
            try {
                seg[k] = URLDecoder.decode(seg[k], "UTF-8");
            } catch (Exception e) {
                // keep it as sent
            }
        }
        return seg;
    }

    // ---- microblog ----

    synchronized HttpApi.Reply weibo(String method, String rawRest, byte[] body, String contentType, long me,
            String base) {
        String[] seg = segments(rawRest);
        if (seg.length < 2) {
            return HttpApi.fail(404, "无此接口");
        }
        String api = seg[0] + "/" + seg[1];
        Map<String, String> p = pathParams(seg);
        Map<String, Object> req = "POST".equals(method) && !contentType.startsWith("multipart")
                ? Json.object(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<String, Object>();
        long idMax = Json.num(p.get("id_max"), 0);
        String read = READ_BY.get(method + " " + api);
        if (read != null && idMax == 0 && Json.num(p.get("uid"), me) == me) {
            readUpTo.put(me + "/" + read, ids.get());
        }
        switch (method + " " + api) {
        case "GET topic_api/public_timeline":
            return topicList(t -> true, idMax, me, base, false);
        case "GET topic_api/friends_timeline": {
            List<Long> mine = idolsOf(me);
            mine.add(me);
            return topicList(t -> mine.contains(Json.num(t.get("uid"), 0)), idMax, me, base, false);
        }
        case "GET topic_api/user_timeline": {
            long uid = Json.num(p.get("uid"), me);
            return topicList(t -> Json.num(t.get("uid"), 0) == uid, idMax, me, base, false);
        }
        case "GET topic_api/hashtags": {
            String kw = String.valueOf(p.get("keyword"));
            long group = Json.num(p.get("group_id"), 0);
            return topicList(t -> String.valueOf(t.get("content")).contains(kw)
                    && (group == 0 || Json.num(t.get("group_id"), 0) == group), idMax, me, base, false);
        }
        case "GET topic_api/at_me":
            return topicList(t -> mentions(t.get("content"), me), idMax, me, base, true);
        case "GET topic_api/reposts": {
            long root = Json.num(p.get("tid"), 0);
            return topicList(t -> Json.num(t.get("root_tid"), 0) == root, idMax, me, base, true);
        }
        case "GET topic_api/user_timeline_names": {
            long uid = Json.num(p.get("uid"), me);
            List<Object> out = new ArrayList<Object>();
            List<Map<String, Object>> all = newest(topics.values(), t -> Json.num(t.get("uid"), 0) == uid, idMax, "tid");
            for (Map<String, Object> t : page(all, p)) {
                long tid = Json.num(t.get("tid"), 0);
                List<Object> rl = new ArrayList<Object>();
                for (Map<String, Object> r : newest(replies.values(), r -> Json.num(r.get("to_tid"), 0) == tid, 0, "rid")) {
                    rl.add(HttpApi.map("reply", replyJson(r, base)));
                }
                List<Object> pl = new ArrayList<Object>();
                for (Map<String, Object> pr : praises) {
                    if (Json.num(pr.get("tid"), 0) == tid) {
                        pl.add(praisor(pr));
                    }
                }
                out.add(HttpApi.map("id", tid, "topic", topicJson(t, me, base),
                        "replys", HttpApi.map("replylist", rl, "total", rl.size()),
                        "praises", HttpApi.map("praisors", pl, "total", pl.size())));
            }
            return HttpApi.ok(HttpApi.map("topics", out, "total", all.size()));
        }
        case "POST topic_api/topic": {
            Map<String, Object> t = newTopic(me, req, "first");
            t.put("category", req.containsKey("category") ? req.get("category") : "text");
            t.put("extra_id", req.containsKey("extra_id") ? req.get("extra_id") : "");
            return HttpApi.ok(topicJson(t, me, base));
        }
        case "POST topic_api/repost": {
            Map<String, Object> root = topics.get(Json.num(req.get("root_tid"), 0));
            if (root == null) {
                return HttpApi.fail(404, "原微博已删除");
            }
            Map<String, Object> t = newTopic(me, req, "forward");
            t.put("category", "text");
            t.put("root_tid", root.get("tid"));
            root.put("forwards", Json.num(root.get("forwards"), 0) + 1);
            return HttpApi.ok(topicJson(t, me, base));
        }
        case "DELETE topic_api/topic": {
            Map<String, Object> t = topics.get(Json.num(p.get("tid"), 0));
            if (t == null || Json.num(t.get("uid"), 0) != me) {
                return HttpApi.fail(404, "微博不存在");
            }
            topics.remove(t.get("tid"));
            return HttpApi.ok(HttpApi.map());
        }
        case "GET topic_api/tallys": {
            List<Object> out = new ArrayList<Object>();
            for (String s : String.valueOf(p.get("tids")).split(",")) {
                long tid = Json.num(s, 0);
                Map<String, Object> t = topics.get(tid);
                out.add(t == null ? HttpApi.map("tid", tid, "exists", 0)
                        : HttpApi.map("tid", tid, "exists", 1, "praised", praised(tid, me) ? 1 : 0,
                                "replys", t.get("replys"), "forwards", t.get("forwards"),
                                "praises", t.get("praises"), "glances", t.get("glances")));
            }
            return HttpApi.ok(out);
        }
        case "POST topic_api/glances": {
            Object tids = req.get("tids");
            for (Object o : tids instanceof List ? (List<?>) tids : new ArrayList<Object>()) {
                Map<String, Object> t = topics.get(Json.num(o, 0));
                if (t != null) {
                    t.put("glances", Json.num(t.get("glances"), 0) + 1);
                }
            }
            return HttpApi.ok(HttpApi.map());
        }
        case "POST image_api/upload": {
            byte[] img = multipartPart(body, contentType, "image");
            if (img == null) {
                return HttpApi.fail(400, "没有图片");
            }
            String id = String.valueOf(ids.getAndIncrement());
            boolean gif = img.length > 3 && img[0] == 'G' && img[1] == 'I' && img[2] == 'F';
            images.put(id, new Object[] {img, gif ? "gif" : "jpg"});
            return HttpApi.ok(HttpApi.map("image_id", id));
        }
        case "GET reply_api/replys": {
            long tid = Json.num(p.get("tid"), 0);
            return replyList(r -> Json.num(r.get("to_tid"), 0) == tid, idMax, base, false);
        }
        case "GET reply_api/to_me":
            return replyList(toMe(me), idMax, base, false);
        case "GET reply_api/at_me":
            return replyList(r -> mentions(r.get("content"), me), idMax, base, true);
        case "POST reply_api/reply": {
            Map<String, Object> t = topics.get(Json.num(p.get("tid"), 0));
            if (t == null) {
                return HttpApi.fail(404, "微博不存在");
            }
            long rid = ids.getAndIncrement();
            Map<String, Object> r = HttpApi.map("rid", rid, "uid", me, "to_tid", t.get("tid"),
                    "to_rid", Json.num(p.get("rid"), 0), "content", decoded(req.get("content")),
                    "post_time", now(), "from_string", "手机");
            replies.put(rid, r);
            t.put("replys", Json.num(t.get("replys"), 0) + 1);
            return HttpApi.ok(replyJson(r, base));
        }
        case "DELETE reply_api/reply": {
            Map<String, Object> r = replies.get(Json.num(p.get("rid"), 0));
            if (r == null) {
                return HttpApi.fail(404, "评论不存在");
            }
            replies.remove(r.get("rid"));
            Map<String, Object> t = topics.get(Json.num(r.get("to_tid"), 0));
            if (t != null) {
                t.put("replys", Math.max(0, Json.num(t.get("replys"), 0) - 1));
            }
            return HttpApi.ok(HttpApi.map());
        }
        case "POST praise_api/praise":
        case "DELETE praise_api/praise": {
            long tid = Json.num(p.get("tid"), 0);
            Map<String, Object> t = topics.get(tid);
            if (t == null || praised(tid, me) == "POST".equals(method)) {
                return HttpApi.fail(404, t == null ? "微博不存在" : "已经赞过或未赞");
            }
            if ("POST".equals(method)) {
                praises.add(HttpApi.map("id", ids.getAndIncrement(), "tid", tid, "uid", me, "praise_time", now()));
            } else {
                praises.removeIf(pr -> Json.num(pr.get("tid"), 0) == tid && Json.num(pr.get("uid"), 0) == me);
            }
            t.put("praises", Json.num(t.get("praises"), 0) + ("POST".equals(method) ? 1 : -1));
            return HttpApi.ok(HttpApi.map());
        }
        case "GET praise_api/praisors": {
            long tid = Json.num(p.get("tid"), 0);
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> pr : newest(praises, pr -> Json.num(pr.get("tid"), 0) == tid, idMax, "id")) {
                out.add(praisor(pr));
            }
            return HttpApi.ok(HttpApi.map("praisors", limit(out), "total", out.size()));
        }
        case "GET praise_api/my_praised": {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> pr : newest(praises, onMine(me), idMax, "id")) {
                out.add(HttpApi.map("id", pr.get("id"), "user", userJson(Json.num(pr.get("uid"), 0)),
                        "topic", topicJson(topics.get(Json.num(pr.get("tid"), 0)), me, base),
                        "praise_time", pr.get("praise_time")));
            }
            return HttpApi.ok(HttpApi.map("topics", limit(out)));
        }
        case "POST relation_api/idol":
        case "POST relation_api/idols": {
            List<Object> out = new ArrayList<Object>();
            String uids = p.containsKey("idol_uid") ? p.get("idol_uid") : p.get("idol_uids");
            for (String s : String.valueOf(uids).split(",")) {
                long idol = Json.num(s, 0);
                if (store.users.containsKey(idol) && idol != me && !idolsOf(me).contains(idol)) {
                    follows.add(HttpApi.map("id", ids.getAndIncrement(), "uid", me, "idol", idol,
                            "ts", now(), "change_type", 1));
                }
                out.add(idolJson(me, idol, null));
            }
            return HttpApi.ok(HttpApi.map("idols", out));
        }
        case "DELETE relation_api/idol": {
            long idol = Json.num(p.get("idol_uid"), 0);
            if (!idolsOf(me).contains(idol)) {
                return HttpApi.fail(404, "未关注");
            }
            follows.add(HttpApi.map("id", ids.getAndIncrement(), "uid", me, "idol", idol, "ts", now(),
                    "change_type", 0));
            List<Object> out = new ArrayList<Object>();
            out.add(idolJson(me, idol, null));
            return HttpApi.ok(HttpApi.map("idols", out));
        }
        case "GET relation_api/idols":
        case "GET relation_api/fans": {
            long uid = Json.num(p.get("uid"), me);
            boolean fans = seg[1].equals("fans");
            List<Object> out = new ArrayList<Object>();
            // newest first, below id_max when it is given: the lists page by the id of their last row
            for (Map<String, Object> f : newest(current(), r -> Json.num(r.get(fans ? "idol" : "uid"), 0) == uid,
                    idMax, "id")) {
                out.add(idolJson(me, Json.num(f.get(fans ? "uid" : "idol"), 0), f));
            }
            return HttpApi.ok(HttpApi.map(fans ? "fans" : "idols", page(out, p)));
        }
        case "GET relation_api/relation": {
            long other = Json.num(p.get("uid"), 0);
            int status = (idolsOf(me).contains(other) ? 1 : 0) + (idolsOf(other).contains(me) ? 2 : 0);
            return HttpApi.ok(HttpApi.map("status", status));
        }
        case "GET relation_api/idols_change": {
            long uid = Json.num(p.get("uid"), me);
            long ts = Json.num(p.get("ts"), 0);
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> f : ts == 0 ? current() : follows) {
                if (Json.num(f.get("uid"), 0) == uid && Json.num(f.get("ts"), 0) >= ts) {
                    out.add(idolJson(me, Json.num(f.get("idol"), 0), f));
                }
            }
            return HttpApi.ok(HttpApi.map("idols", page(out, p)));
        }
        case "GET relation_api/recommend":
        case "GET relation_api/recommend_s": {
            List<Object> out = new ArrayList<Object>();
            List<Long> idols = idolsOf(me);
            for (long uid : store.users.keySet()) {
                if (uid != me && !idols.contains(uid)) {
                    out.add(seg[1].equals("recommend") ? HttpApi.map("idols", userJson(uid)) : userJson(uid));
                }
            }
            return HttpApi.ok(HttpApi.map("users", page(out, p)));
        }
        case "GET relation_api/recommend_jm": {
            // the people of the caller's unit who are neither his friends nor followed by him yet, those with most
            // friends in common with him first
            List<Long> idols = idolsOf(me);
            List<Long> mine = store.friendsOf(me);
            List<long[]> rows = new ArrayList<long[]>();
            for (Map<String, Object> u : store.users.values()) {
                long uid = Json.num(u.get("uid"), 0);
                if (uid != me && !idols.contains(uid) && !mine.contains(uid)
                        && Json.num(u.get("unitid"), 0) == Json.num(store.users.get(me).get("unitid"), -1)) {
                    rows.add(new long[] {uid, store.friendsOf(uid).stream().filter(mine::contains).count()});
                }
            }
            rows.sort((a, b) -> Long.compare(b[1], a[1]));
            List<Object> out = new ArrayList<Object>();
            for (long[] row : rows) {
                out.add(HttpApi.map("number", row[1], "user", userJson(row[0])));
            }
            return HttpApi.ok(HttpApi.map("users", page(out, p)));
        }
        case "GET user_api/page": {
            long uid = Json.num(p.get("uid"), me);
            if (!store.users.containsKey(uid)) {
                return HttpApi.fail(404, "用户不存在");
            }
            List<Map<String, Object>> own = newest(topics.values(), t -> Json.num(t.get("uid"), 0) == uid, 0, "tid");
            Map<String, Object> out = HttpApi.map("uid", uid, "nickname", store.nickname(uid),
                    "fans", fansOf(uid).size(), "idols", idolsOf(uid).size(), "topics", own.size(),
                    "is_following", idolsOf(me).contains(uid) ? 1 : 0,
                    "weibo_uid", sinaUid.getOrDefault(uid, 0L));
            if (!own.isEmpty()) {
                out.put("latest_tid", own.get(0).get("tid"));
                out.put("latest_topic", topicJson(own.get(0), me, base));
            }
            return HttpApi.ok(out);
        }
        case "POST user_api/weibo_uid":
            sinaUid.put(me, Json.num(req.get("weibo_uid"), 0));
            return HttpApi.ok(HttpApi.map());
        case "GET remind_api/unread": {
            List<Long> idols = idolsOf(me);
            return HttpApi.ok(HttpApi.map("uid", me,
                    "unread_t", unread(me, "unread_t", topics.values(),
                            t -> idols.contains(Json.num(t.get("uid"), 0)), "tid"),
                    "fans", unread(me, "fans", current(), f -> Json.num(f.get("idol"), 0) == me, "id"),
                    "cmt", unread(me, "cmt", replies.values(), toMe(me), "rid"),
                    "t_at", unread(me, "t_at", topics.values(), t -> mentions(t.get("content"), me), "tid"),
                    "cmt_at", unread(me, "cmt_at", replies.values(), r -> mentions(r.get("content"), me), "rid"),
                    "t_praise", unread(me, "t_praise", praises, onMine(me), "id")));
        }
        case "GET user_api/guide_ver":
            return HttpApi.ok(HttpApi.map("guide_ver", guideVer.getOrDefault(me, "")));
        case "POST user_api/guide_ver":
            guideVer.put(me, String.valueOf(req.get("guide_ver")));
            return HttpApi.ok(HttpApi.map());
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    /** GET image_api/image/ID: an uploaded image, or null. */
    synchronized Object[] image(String rawRest) {
        String[] seg = rawRest.split("/");
        return seg.length >= 3 && seg[1].equals("image") ? images.get(seg[2]) : null;
    }

    private Map<String, Object> newTopic(long me, Map<String, Object> req, String type) {
        long tid = ids.getAndIncrement();
        Map<String, Object> self = store.users.get(me);
        Map<String, Object> t = HttpApi.map("tid", tid, "uid", me, "weibo_tid", Json.num(req.get("weibo_tid"), 0),
                "group_id", Json.num(req.get("group_id"), 0), "unit_id", self.get("unitid"), "root_tid", 0,
                "content", decoded(req.get("content")), "article", "", "from_string", "手机", "post_time", now(),
                "type", type, "scope", 0, "forwards", 0, "replys", 0, "praises", 0, "glances", 0,
                "flower_count", 0, "picked", 0);
        topics.put(tid, t);
        return t;
    }

    private static String decoded(Object content) {
        try {
            return content == null ? "" : URLDecoder.decode(String.valueOf(content), "UTF-8");
        } catch (Exception e) {
            return String.valueOf(content);
        }
    }

    private static boolean mentions(Object content, long uid) {
        return String.valueOf(content).contains("<M " + uid + ">");
    }

    /** Replies of others to the user's topics (reply_api/to_me). */
    private Predicate<Map<String, Object>> toMe(long me) {
        return r -> {
            Map<String, Object> t = topics.get(Json.num(r.get("to_tid"), 0));
            return t != null && Json.num(t.get("uid"), 0) == me && Json.num(r.get("uid"), 0) != me;
        };
    }

    /** Praises of the user's topics (praise_api/my_praised). */
    private Predicate<Map<String, Object>> onMine(long me) {
        return pr -> {
            Map<String, Object> t = topics.get(Json.num(pr.get("tid"), 0));
            return t != null && Json.num(t.get("uid"), 0) == me;
        };
    }

    /** How many rows kept were made since the user last read the count's list. */
    private <T extends Map<String, Object>> int unread(long me, String count, Iterable<T> all, Predicate<T> keep,
            String idKey) {
        long from = readUpTo.getOrDefault(me + "/" + count, 0L);
        int n = 0;
        for (T m : all) {
            if (keep.test(m) && Json.num(m.get(idKey), 0) >= from) {
                n++;
            }
        }
        return n;
    }

    private boolean praised(long tid, long uid) {
        for (Map<String, Object> pr : praises) {
            if (Json.num(pr.get("tid"), 0) == tid && Json.num(pr.get("uid"), 0) == uid) {
                return true;
            }
        }
        return false;
    }

    /** The follows in force now: the last row of each (follower, idol), when it is a follow. */
    private List<Map<String, Object>> current() {
        Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> f : follows) {
            String key = f.get("uid") + "/" + f.get("idol");
            last.remove(key);
            last.put(key, f);
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : last.values()) {
            if (Json.num(f.get("change_type"), 0) == 1) {
                out.add(f);
            }
        }
        return out;
    }

    private List<Long> idolsOf(long uid) {
        List<Long> out = new ArrayList<Long>();
        for (Map<String, Object> f : current()) {
            if (Json.num(f.get("uid"), 0) == uid) {
                out.add(Json.num(f.get("idol"), 0));
            }
        }
        return out;
    }

    private List<Long> fansOf(long uid) {
        List<Long> out = new ArrayList<Long>();
        for (Map<String, Object> f : current()) {
            if (Json.num(f.get("idol"), 0) == uid) {
                out.add(Json.num(f.get("uid"), 0));
            }
        }
        return out;
    }

    /** The rows kept, newest first, with ids (under idKey) below idMax when it is given. */
    private static <T extends Map<String, Object>> List<T> newest(Iterable<T> all, Predicate<T> keep, long idMax,
            String idKey) {
        List<T> out = new ArrayList<T>();
        for (T m : all) {
            if (keep.test(m) && (idMax <= 0 || Json.num(m.get(idKey), 0) < idMax)) {
                out.add(m);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static <T> List<T> limit(List<T> l) {
        return new ArrayList<T>(l.subList(0, Math.min(PAGE, l.size())));
    }

    /** A page by /page/N (from 1) and /page_size/N, else the first 20. */
    private static <T> List<T> page(List<T> l, Map<String, String> p) {
        int size = (int) Json.num(p.get("page_size"), PAGE);
        int from = (int) Math.max(0, (Json.num(p.get("page"), 1) - 1) * size);
        return new ArrayList<T>(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
    }

    private HttpApi.Reply topicList(Predicate<Map<String, Object>> keep, long idMax, long me, String base,
            boolean wrapped) {
        List<Map<String, Object>> all = newest(topics.values(), keep, idMax, "tid");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : limit(all)) {
            Map<String, Object> json = topicJson(t, me, base);
            out.add(wrapped ? HttpApi.map("id", t.get("tid"), "topic", json) : json);
        }
        return HttpApi.ok(HttpApi.map("topics", out, "total", all.size()));
    }

    private HttpApi.Reply replyList(Predicate<Map<String, Object>> keep, long idMax, String base, boolean withId) {
        List<Map<String, Object>> all = newest(replies.values(), keep, idMax, "rid");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> r : limit(all)) {
            Map<String, Object> item = HttpApi.map("reply", replyJson(r, base));
            if (withId) {
                item.put("id", r.get("rid"));
            }
            out.add(item);
        }
        return HttpApi.ok(HttpApi.map("replylist", out, "total", all.size()));
    }

    Map<String, Object> userJson(long uid) {
        Map<String, Object> u = store.users.get(uid);
        return HttpApi.map("uid", uid, "nickname", store.nickname(uid), "avatar", "",
                "gender", u == null ? 0 : u.get("gender"), "sys_avatar_id", 0);
    }

    private Map<String, Object> topicJson(Map<String, Object> t, long me, String base) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(t);
        long tid = Json.num(t.get("tid"), 0);
        out.put("praised", praised(tid, me) ? 1 : 0);
        out.put("user", userJson(Json.num(t.get("uid"), 0)));
        List<Object> imgs = new ArrayList<Object>();
        String extra = String.valueOf(t.get("extra_id"));
        for (String id : extra.isEmpty() || "null".equals(extra) ? new String[0] : extra.split(",")) {
            Object[] img = images.get(id);
            if (img != null) {
                String url = base + "image_api/image/" + id;
                imgs.add(HttpApi.map("id", id, "image_original", url, "image_middle", url, "image_thumb", url,
                        "image_width", 0, "image_height", 0, "image_size", ((byte[]) img[0]).length,
                        "image_ext", img[1]));
            }
        }
        out.put("image", imgs);
        out.put("attach", new ArrayList<Object>());
        long root = Json.num(t.get("root_tid"), 0);
        if (root != 0) {
            Map<String, Object> r = topics.get(root);
            out.put("root_topic", r == null ? HttpApi.map("exists", 0)
                    : HttpApi.map("exists", 1, "topic", topicJson(r, me, base)));
        }
        return out;
    }

    private Map<String, Object> replyJson(Map<String, Object> r, String base) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(r);
        out.put("user", userJson(Json.num(r.get("uid"), 0)));
        Map<String, Object> t = topics.get(Json.num(r.get("to_tid"), 0));
        out.put("to_topic", t == null ? HttpApi.map("exists", 0)
                : HttpApi.map("exists", 1, "topic", topicJson(t, Json.num(r.get("uid"), 0), base)));
        long toRid = Json.num(r.get("to_rid"), 0);
        if (toRid != 0) {
            Map<String, Object> to = replies.get(toRid);
            out.put("to_reply", to == null ? HttpApi.map("exists", 0)
                    : HttpApi.map("exists", 1, "reply", replyJson(to, base)));
        }
        return out;
    }

    private Map<String, Object> praisor(Map<String, Object> pr) {
        return HttpApi.map("id", pr.get("id"), "praise_time", pr.get("praise_time"),
                "user", userJson(Json.num(pr.get("uid"), 0)));
    }

    private Map<String, Object> idolJson(long me, long uid, Map<String, Object> row) {
        Map<String, Object> out = HttpApi.map("id", row == null ? 0 : row.get("id"),
                "is_following", idolsOf(me).contains(uid) ? 1 : 0, "idols", idolsOf(uid).size(),
                "fans", fansOf(uid).size(), "user", userJson(uid), "weibo_uid", sinaUid.getOrDefault(uid, 0L));
        if (row != null) {
            out.put("change_type", row.get("change_type"));
            out.put("ts", row.get("ts"));
        }
        return out;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] multipartPart(byte[] body, String contentType, String name) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String bd = new String(boundary, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf(bd, at)) >= 0) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (headEnd < 0) {
                return null;
            }
            String head = text.substring(at, headEnd);
            int next = text.indexOf("\r\n" + bd, headEnd + 4);
            if (next < 0) {
                return null;
            }
            if (head.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    // ---- flowers ----

    synchronized HttpApi.Reply flower(String method, String rawRest, Map<String, String> q, byte[] body, long me,
            String base) {
        String[] seg = segments(rawRest);
        String api = seg.length >= 2 ? seg[0] + "/" + seg[1] : rawRest;
        Map<String, Object> req = Json.object(new String(body, StandardCharsets.UTF_8));
        switch (api) {
        case "flower_api/left":
            return HttpApi.ok(HttpApi.map("item_sum", store.countOf(me, Json.num(q.get("type"), FLOWER))));
        case "flower_api/send_batch": {
            Map<?, ?> send = req.get("sendflower") instanceof Map ? (Map<?, ?>) req.get("sendflower") : null;
            long tuid = send == null ? 0 : Json.num(send.get("tuid"), 0);
            long amount = Json.num(req.get("amount"), 0);
            if (!store.users.containsKey(tuid) || tuid == me || amount <= 0) {
                return HttpApi.fail(400, "收花人或数量不对");
            }
            Map<String, Object> item = store.take(me, Json.num(req.get("itemid"), 0),
                    Json.num(req.get("itemtype"), FLOWER), amount);
            if (item == null) {
                return HttpApi.fail(403, "鲜花不足");
            }
            int rank = rankOf(tuid);
            store.give(me, tuid, Json.num(item.get("itemtype"), FLOWER), amount, null, null);
            // the receiver is told (鲜花通知), and, when it rose on the ranking, shown its place (排行通知)
            store.ims.appMessage(tuid, notice("flower", HttpApi.map("type", 1, "uid", me,
                    "content", store.nickname(me) + "送给你" + amount + "朵鲜花")));
            if (rankOf(tuid) < rank) {
                store.ims.appMessage(tuid, notice("paihang", HttpApi.map("type", 1, "title", "鲜花排行榜",
                        "content", "你在鲜花排行榜上升到了第" + rankOf(tuid) + "名")));
            }
            List<Object> left = new ArrayList<Object>();
            left.add(HttpApi.map("itemid", item.get("itemid"), "amount", item.get("pack_num"),
                    "itemtype", item.get("itemtype"), "del_time", item.get("del_time")));
            return HttpApi.ok(HttpApi.map("sendflower", HttpApi.map("fuid", me, "tuid", tuid, "amount", amount),
                    "servertime", now(), "itemids", left));
        }
        case "flower_api/recv":
        case "flower_api/send": {
            boolean recv = api.endsWith("recv");
            long who = Json.num(req.get(recv ? "tuid" : "fuid"), me);
            Map<Long, Long> counts = new LinkedHashMap<Long, Long>();
            long total = 0;
            // the giver or receiver of the latest gift first; with order "1", the most flowers first
            List<long[]> gifts = flowers();
            Collections.reverse(gifts);
            for (long[] f : gifts) {
                if (f[recv ? 1 : 0] == who) {
                    counts.merge(f[recv ? 0 : 1], f[2], Long::sum);
                    total += f[2];
                }
            }
            List<Map.Entry<Long, Long>> rows = new ArrayList<Map.Entry<Long, Long>>(counts.entrySet());
            if (Json.num(req.get("order"), 0) == 1) {
                rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            }
            List<Object> data = new ArrayList<Object>();
            for (Map.Entry<Long, Long> e : rows) {
                data.add(HttpApi.map("count", e.getValue(), recv ? "fuid" : "tuid", e.getKey()));
            }
            int pos = (int) Json.num(req.get("pos"), 0);
            int size = (int) Json.num(req.get("size"), PAGE);
            data = data.subList(Math.min(pos, data.size()), Math.min(pos + size, data.size()));
            return HttpApi.ok(recv ? HttpApi.map("flowertotal", total, "data", data)
                    : HttpApi.map("number", total, "data", data));
        }
        case "flower_api/rank":
        case "flower_api/friend_rank": {
            long dept = Json.num(req.get("deptid"), 0);
            long gender = Json.num(req.get("gender"), 0);
            List<Long> friends = store.friendsOf(me);
            friends.add(me);
            List<long[]> rows = new ArrayList<long[]>();
            for (Map<String, Object> u : store.users.values()) {
                long uid = Json.num(u.get("uid"), 0);
                if ((dept > 0 && Json.num(u.get("deptid"), 0) != dept)
                        || (gender > 0 && Json.num(u.get("gender"), 0) != gender)
                        || (api.endsWith("friend_rank") ? !friends.contains(uid)
                                : Json.num(u.get("unitid"), 0) != Json.num(store.users.get(me).get("unitid"), -1))) {
                    continue;
                }
                long got = 0;
                for (long[] f : flowers()) {
                    if (f[1] == uid) {
                        got += f[2];
                    }
                }
                rows.add(new long[] {uid, got});
            }
            rows.sort((a, b) -> Long.compare(b[1], a[1]));
            List<Object> data = new ArrayList<Object>();
            int count = (int) Json.num(req.get("count"), PAGE);
            // a page starts at rank_min, the one after the last rank the app has
            long rankMin = Math.max(1, Json.num(req.get("rank_min"), 1));
            for (int k = (int) rankMin - 1; k < rows.size() && data.size() < count; k++) {
                data.add(HttpApi.map("rank", k + 1, "total", rows.get(k)[1], "uid", rows.get(k)[0]));
            }
            return HttpApi.ok(HttpApi.map(api.endsWith("friend_rank") ? "result" : "data", data));
        }
        case "flower_api/rank_ad": {
            // the photo wall's adverts: the women, then the men, of the caller's unit who got the most flowers
            List<Object> data = new ArrayList<Object>();
            for (long gender = 2; gender >= 1; gender--) {
                List<long[]> rows = new ArrayList<long[]>();
                for (Map<String, Object> u : store.users.values()) {
                    long uid = Json.num(u.get("uid"), 0);
                    long got = 0;
                    for (long[] f : flowers()) {
                        got += f[1] == uid ? f[2] : 0;
                    }
                    if (Json.num(u.get("gender"), 0) == gender && got > 0
                            && Json.num(u.get("unitid"), 0) == Json.num(store.users.get(me).get("unitid"), -1)) {
                        rows.add(new long[] {uid, got});
                    }
                }
                rows.sort((x, y) -> Long.compare(y[1], x[1]));
                List<Object> uids = new ArrayList<Object>();
                for (int k = 0; k < rows.size() && k < 4; k++) {
                    uids.add(rows.get(k)[0]);
                }
                data.add(uids);
            }
            return HttpApi.ok(HttpApi.map("data", data));
        }
        case "flower_api/get_message": {
            long fuid = Json.num(q.get("fuid"), me);
            String key = fuid + "/" + q.getOrDefault("mtype", "1");
            return HttpApi.ok(messageJson(key, base));
        }
        case "flower_api/set_message": {
            String key = me + "/" + Json.num(req.get("mtype"), 1);
            if (req.containsKey("voicedata")) {
                String data = String.valueOf(req.get("voicedata"));
                byte[] voice;
                try {
                    voice = Base64.getMimeDecoder().decode(data);
                } catch (IllegalArgumentException e) {
                    voice = data.getBytes(StandardCharsets.UTF_8);
                }
                flowerMessages.remove(key);
                flowerVoices.put(key, new Object[] {voice, String.valueOf(req.getOrDefault("voiceext", "amr"))});
            } else {
                flowerVoices.remove(key);
                flowerMessages.put(key, String.valueOf(req.get("message")));
            }
            return HttpApi.ok(messageJson(key, base));
        }
        case "flower_api/del_message":
            flowerMessages.remove(me + "/" + q.getOrDefault("mtype", "1"));
            flowerVoices.remove(me + "/" + q.getOrDefault("mtype", "1"));
            return HttpApi.ok(HttpApi.map());
        case "flower_api/user_info": {
            long fuid = Json.num(q.get("fuid"), me);
            long got = 0;
            boolean sent = false;
            for (long[] f : flowers()) {
                if (f[1] == fuid) {
                    got += f[2];
                    sent |= f[0] == me;
                }
            }
            Map<String, Object> out = messageJson(fuid + "/1", base);
            out.put("flower", got);
            out.put("issend", sent ? 1 : 0);
            return HttpApi.ok(out);
        }
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    /** An app message of the flower app with the code and body that the app's FlowerRelApplication reads. */
    private static String notice(String permcode, Map<String, Object> body) {
        return Json.write(HttpApi.map("appid", FLOWER_APPID, "permcode", permcode, "msgbody", Json.write(body)));
    }

    /** The user's place on his unit's flower ranking, as flower_api/rank lists it. */
    private int rankOf(long uid) {
        List<long[]> rows = new ArrayList<long[]>();
        for (long u : store.users.keySet()) {
            if (Json.num(store.users.get(u).get("unitid"), 0) != Json.num(store.users.get(uid).get("unitid"), -1)) {
                continue;
            }
            long got = 0;
            for (long[] f : flowers()) {
                if (f[1] == u) {
                    got += f[2];
                }
            }
            rows.add(new long[] {u, got});
        }
        rows.sort((a, b) -> Long.compare(b[1], a[1]));
        int place = 1;
        while (place <= rows.size() && rows.get(place - 1)[0] != uid) {
            place++;
        }
        return place;
    }

    /** {message}, {voiceurl} or {} for the flower message kept under "uid/mtype". */
    private Map<String, Object> messageJson(String key, String base) {
        if (flowerMessages.containsKey(key)) {
            return HttpApi.map("message", flowerMessages.get(key));
        }
        Object[] voice = flowerVoices.get(key);
        return voice == null ? HttpApi.map()
                : HttpApi.map("voiceurl", base + "flower_api/voice/" + key.replace('/', '_') + "." + voice[1]);
    }

    /** GET flower_api/voice/UID_MTYPE.EXT: a voice flower message, or null. */
    synchronized byte[] voice(String rawRest) {
        String[] seg = rawRest.split("/");
        if (seg.length < 3) {
            return null;
        }
        String name = seg[2].contains(".") ? seg[2].substring(0, seg[2].indexOf('.')) : seg[2];
        Object[] voice = flowerVoices.get(name.replace('_', '/'));
        return voice == null ? null : (byte[]) voice[0];
    }

    synchronized boolean sentFlowerToday(long uid) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        for (long[] f : flowers()) {
            if (f[0] == uid && f[3] >= dayStart) {
                return true;
            }
        }
        return false;
    }

    /** The flowers given, oldest first, each {fuid, tuid, amount, time}. */
    private List<long[]> flowers() {
        List<long[]> out = new ArrayList<long[]>();
        synchronized (store) {
            for (Map<String, Object> g : store.given) {
                long type = Json.num(g.get("itemtype"), 0);
                if (type >= FLOWER && type < FLOWER_TYPES_END) {
                    out.add(new long[] {Json.num(g.get("fuid"), 0), Json.num(g.get("tuid"), 0),
                        Json.num(g.get("count"), 0), Json.num(g.get("updatetime"), 0)});
                }
            }
        }
        return out;
    }
}
