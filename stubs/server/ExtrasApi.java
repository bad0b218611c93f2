/*
 * Stand-in for the back ends of the app's extras (part of the stub server, see StubServer): group
 * shared files (OAP gshare/*), tasks, daily sign-in, experience to receive and birthday blessings
 * (OA /ajax/*), the lottery and its prize pictures (OA /v2/point/api/*) and the backpack (flower
 * server itemc/*: item types, my items, use, give, received). It keeps the files uploaded, the
 * sign-ins made, the experience received and the items given.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the extras' state in memory behind synchronized methods and locks on store wherever
 * store.given is read. A shared file arrives in two steps. Chunks go to gshare/upload, where pos 0
 * opens a new fkey and each later pos must equal the bytes received so far. gshare/uploade then
 * files the data under a new fid with its size, time and hashes. Sign-ins, blessings and given
 * flowers count toward the actions whose experience receivescore hands out. That experience, like
 * the guide's and a blessing's, passes through gain, which gives one raffle ticket for each level
 * crossed, and each lottery draw takes one ticket back. A single counter numbers upload keys, file
 * ids, wins and voice messages.
 */
final class ExtrasApi {

    /** Room of a group's shared files. */
    private static final long CAPACITY = 100L * 1024 * 1024;
    /** A draw uses up one raffle ticket (backpack item type). */
    private static final long RAFFLE_TICKET = 10000;
    /** Experience of a level. */
    private static final long LEVEL_SCORE = 100;
    /** Experience a daily sign-in gives. */
    private static final long SIGN_SCORE = 5;
    /** Experience the welcome guide gives, once. */
    private static final long INITWIZARD_SCORE = 20;

    private final Store store;
    private final WeiboApi weibo;
    private final AtomicLong ids = new AtomicLong(1);
    /** fid -> finfo (with "category") */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, byte[]> fileData = new LinkedHashMap<String, byte[]>();
    /** fkey -> an upload in progress {finfo, bytes so far} */
    private final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();
    /** id -> a voice message given with an item */
    private final Map<String, byte[]> voices = new LinkedHashMap<String, byte[]>();
    /** the lottery's winning draws, oldest first */
    private final List<Map<String, Object>> wins = new ArrayList<Map<String, Object>>();
    private final java.util.Random random = new java.util.Random();
    /** uid -> experience earned (sign-ins and experience prizes) */
    private final Map<Long, Long> exp = new LinkedHashMap<Long, Long>();
    /** birthday blessings, each {from, to, time} */
    private final List<long[]> blesses = new ArrayList<long[]>();
    /** uid -> the days it signed in */
    private final Map<Long, List<LocalDate>> signs = new LinkedHashMap<Long, List<LocalDate>>();
    /** uid -> the actions whose experience it received */
    private final Map<Long, List<Long>> received = new LinkedHashMap<Long, List<Long>>();
    /** the users who received the welcome guide's experience */
    private final java.util.Set<Long> wizardDone = new java.util.HashSet<Long>();

    ExtrasApi(Store store, WeiboApi weibo) {
        this.store = store;
        this.weibo = weibo;
    }

    // ---- group shared files (OAP) ----

    synchronized HttpApi.Reply gshare(String api, Map<String, String> q, byte[] body, String contentType, long me) {
        Map<String, Object> req = contentType.startsWith("multipart") ? new LinkedHashMap<String, Object>()
                : Json.object(new String(body, StandardCharsets.UTF_8));
        String gid = q.containsKey("gid") ? q.get("gid") : String.valueOf(req.get("gid"));
        Map<String, Object> file = files.get(q.containsKey("fid") ? q.get("fid") : String.valueOf(req.get("fid")));
        if (file != null) {
            gid = String.valueOf(file.get("gid"));
        }
        List<Long> members = store.groupMembers(gid);
        if (members == null || !members.contains(me)) {
            return HttpApi.fail(403, "不是群成员");
        }
        switch (api) {
        case "gshare/list": {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> f : files.values()) {
                if (gid.equals(String.valueOf(f.get("gid")))) {
                    items.add(f);
                }
            }
            if (q.containsKey("offset")) {
                int from = (int) Math.min(items.size(), Json.num(q.get("offset"), 0));
                int to = (int) Math.min(items.size(), from + Json.num(q.get("limit"), items.size()));
                return HttpApi.ok(new ArrayList<Object>(items.subList(from, to)));
            }
            return HttpApi.ok(HttpApi.map("total", items.size(), "items", items));
        }
        case "gshare/query":
            return file == null ? HttpApi.fail(404, "文件不存在") : HttpApi.ok(HttpApi.map("finfo", file));
        case "gshare/remove":
        case "gshare/rename":
            if (file == null) {
                return HttpApi.fail(404, "文件不存在");
            }
            if (api.endsWith("remove")) {
                files.remove(String.valueOf(file.get("fid")));
                fileData.remove(String.valueOf(file.get("fid")));
            } else {
                file.put("name", req.get("name"));
            }
            return HttpApi.ok(HttpApi.map());
        case "gshare/info": {
            long used = 0;
            for (Map<String, Object> f : files.values()) {
                if (gid.equals(String.valueOf(f.get("gid")))) {
                    used += Json.num(f.get("size"), 0);
                }
            }
            return HttpApi.ok(HttpApi.map("capacity", CAPACITY, "used", used));
        }
        case "gshare/upload": {
            byte[] chunk = WeiboApi.multipartPart(body, contentType, "upfile");
            long pos = Json.num(field(body, contentType, "pos"), -1);
            if (chunk == null || pos < 0) {
                return HttpApi.fail(400, "缺少文件");
            }
            String fkey = pos == 0 ? "up" + ids.getAndIncrement() : field(body, contentType, "fkey");
            Object[] up = uploads.get(fkey);
            if (pos == 0) {
                String name = field(body, contentType, "filename");
                for (Map<String, Object> f : files.values()) {
                    if (gid.equals(String.valueOf(f.get("gid"))) && String.valueOf(f.get("name")).equals(name)) {
                        return HttpApi.fail(409, "群里已有同名文件");
                    }
                }
                Map<String, Object> finfo = HttpApi.map("name", name, "gid", gid, "uid", me,
                        "username", store.nickname(me), "md5", field(body, contentType, "md5"),
                        "category", q.getOrDefault("category", "0"));
                up = new Object[] {finfo, new ByteArrayOutputStream()};
                uploads.put(fkey, up);
            }
            if (up == null) {
                return HttpApi.fail(404, "上传不存在");
            }
            ByteArrayOutputStream data = (ByteArrayOutputStream) up[1];
            if (pos != data.size()) {
                return HttpApi.fail(400, "分块位置不对");
            }
            data.write(chunk, 0, chunk.length);
            return HttpApi.ok(HttpApi.map("fkey", fkey));
        }
        case "gshare/uploade": {
            Object[] up = uploads.remove(String.valueOf(req.get("fkey")));
            if (up == null) {
                return HttpApi.fail(404, "上传不存在");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> finfo = (Map<String, Object>) up[0];
            byte[] data = ((ByteArrayOutputStream) up[1]).toByteArray();
            String fid = String.valueOf(ids.getAndIncrement());
            finfo.put("fid", fid);
            finfo.put("size", data.length);
            finfo.put("ctime", System.currentTimeMillis() / 1000);
            finfo.put("sha1", Store.digest("SHA-1", data));
            if (String.valueOf(finfo.get("md5")).isEmpty() || "null".equals(String.valueOf(finfo.get("md5")))) {
                finfo.put("md5", Store.digest("MD5", data));
            }
            files.put(fid, finfo);
            fileData.put(fid, data);
            return HttpApi.ok(HttpApi.map("fkey", fid));
        }
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    /** gshare/down: the file's bytes, or null when there is no such file or the user isn't in its group. */
    synchronized byte[] download(Map<String, String> q, long me) {
        Map<String, Object> f = files.get(q.get("fid"));
        if (f == null) {
            return null;
        }
        List<Long> members = store.groupMembers(String.valueOf(f.get("gid")));
        return members != null && members.contains(me) ? fileData.get(q.get("fid")) : null;
    }

    private static String field(byte[] body, String contentType, String name) {
        byte[] v = WeiboApi.multipartPart(body, contentType, name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    // ---- tasks, sign-in, blessings, lottery (OA) ----

    /** The OA paths of the extras; req holds the JSON body and the query. Null for another path. */
    synchronized HttpApi.Reply oa(String path, Map<String, Object> req, long me) {
        List<LocalDate> mine = signs.computeIfAbsent(me, k -> new ArrayList<LocalDate>());
        LocalDate today = LocalDate.now();
        switch (path) {
        case "/ajax/score/getitemlist": {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> t : store.tasks) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(t);
                Object code = t.get("itemcode");
                boolean done = "SIGNIN".equals(code) ? mine.contains(today)
                        : "FLOWER".equals(code) ? weibo.sentFlowerToday(me)
                        : "BIRTHBLESS".equals(code) ? blessedToday(me)
                        : "SCORE".equals(code) && actions(me, false).isEmpty();
                item.put("status", done ? 1 : 0);
                if ("SCORE".equals(code)) {
                    // the experience waiting to be received
                    long waiting = 0;
                    for (Object a : actions(me, false)) {
                        waiting += Json.num(((Map<?, ?>) a).get("exp"), 0);
                    }
                    item.put("exp", waiting);
                }
                items.add(item);
            }
            return HttpApi.ok(HttpApi.map("code", 200, "items", items));
        }
        case "/ajax/sign/getsignlist": {
            String month = String.valueOf(req.get("signmonth"));
            StringBuilder list = new StringBuilder();
            for (int d = 1; d <= 31; d++) {
                String day = String.format("%s-%02d", month, d);
                list.append(mine.stream().anyMatch(x -> x.toString().equals(day)) ? '1' : '0');
            }
            return HttpApi.ok(HttpApi.map("code", 200, "signlist", list.toString()));
        }
        case "/ajax/sign/gettodaystatus":
            return HttpApi.ok(HttpApi.map("code", 200, "status", mine.contains(today) ? 1 : 0));
        case "/ajax/sign/usersign":
            if (mine.contains(today)) {
                return HttpApi.ok(HttpApi.map("code", 403, "msg", "今天已经签到"));
            }
            mine.add(today);
            exp.merge(me, SIGN_SCORE, Long::sum);
            return HttpApi.ok(HttpApi.map("code", 200, "score", HttpApi.map("totalscore", exp.get(me))));
        case "/ajax/score/info": {
            // a level for every LEVEL_SCORE of experience
            long uid = Json.num(req.get("uid"), 0) > 0 ? Json.num(req.get("uid"), 0) : me;
            long total = exp.getOrDefault(uid, 0L);
            long level = total / LEVEL_SCORE + 1;
            boolean signed = signs.getOrDefault(uid, new ArrayList<LocalDate>()).contains(today);
            return HttpApi.ok(HttpApi.map("code", 200, "score", HttpApi.map("uid", uid, "totalexp", total,
                    "lotterychance", store.countOf(uid, RAFFLE_TICKET), "totalmoney", 0, "updatetime", now(),
                    "signstatus", signed ? 1 : 0, "levelinfo", HttpApi.map("level", level,
                            "minscore", (level - 1) * LEVEL_SCORE, "maxscore", level * LEVEL_SCORE))));
        }
        case "/ajax/score/getactionlist":
            return HttpApi.ok(HttpApi.map("code", 200, "action", actions(me, true)));
        case "/ajax/score/receivescore": {
            long id = Json.num(req.get("actionid"), 0);
            for (Object o : actions(me, false)) {
                Map<?, ?> a = (Map<?, ?>) o;
                if (Json.num(a.get("actionid"), 0) == id && String.valueOf(a.get("itemcode")).equals(req.get("itemcode"))) {
                    received.computeIfAbsent(me, k -> new ArrayList<Long>()).add(id);
                    long score = Json.num(a.get("exp"), 0);
                    return HttpApi.ok(HttpApi.map("code", 200, "exp", score, "money", Json.num(a.get("money"), 0),
                            "levelup", gain(me, score)));
                }
            }
            return HttpApi.ok(HttpApi.map("code", 404, "msg", "没有可领取的经验"));
        }
        case "/ajax/score/initwizard":
            // the student has been through the welcome guide (class/studentinfo's wizard)
            store.users.get(me).put("wizard", 1);
            if (!wizardDone.add(me)) {
                return HttpApi.ok(HttpApi.map("code", 201, "msg", "已经领取过", "exp", 0, "money", 0, "levelup", 0));
            }
            return HttpApi.ok(HttpApi.map("code", 200, "exp", INITWIZARD_SCORE, "money", 0,
                    "levelup", gain(me, INITWIZARD_SCORE)));
        case "/ajax/birthday/birthuserlist": {
            // the colleagues whose birthday is today
            Map<String, Object> self = store.users.get(me);
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> u : store.users.values()) {
                long uid = Json.num(u.get("uid"), 0);
                if (uid != me && Json.num(u.get("unitid"), 0) == Json.num(self.get("unitid"), -1)
                        && birthdayToday(u)) {
                    out.add(HttpApi.map("uid", uid, "username", u.get("nickname"), "unit_id", u.get("unitid"),
                            "deptid", u.get("deptid"), "deptname", deptName(u), "blesscount", blessings(uid).size(),
                            "isblessed", blessedBy(uid, me) ? 1 : 0));
                }
            }
            return HttpApi.ok(HttpApi.map("code", 200, "birth_users", out, "updatetime", now()));
        }
        case "/ajax/birthday/birthuser": {
            Map<String, Object> u = store.users.get(Json.num(req.get("uid"), -1));
            if (u == null) {
                return HttpApi.ok(HttpApi.map("code", 404, "msg", "用户不存在"));
            }
            // "data" only on the user's birthday, when his profile shows the banner
            long uid = Json.num(u.get("uid"), 0);
            return HttpApi.ok(!birthdayToday(u) ? HttpApi.map("code", 200, "uid", uid)
                    : HttpApi.map("code", 200, "uid", uid, "data", HttpApi.map("birthday", u.get("birthday"),
                            "blesscount", blessings(uid).size(), "isblessed", blessedBy(uid, me) ? 1 : 0)));
        }
        case "/ajax/birthday/bless": {
            long uid = Json.num(req.get("uid"), 0);
            Map<String, Object> u = store.users.get(uid);
            if (u == null || uid == me || !birthdayToday(u)) {
                return HttpApi.ok(HttpApi.map("code", 404, "msg", "今天不是他的生日"));
            }
            if (blessedBy(uid, me)) {
                return HttpApi.ok(HttpApi.map("code", 201, "uid", uid, "msg", "已经祝福过了"));
            }
            // the day's first blessing does the task of the task list and gives its experience
            long score = 0;
            for (Map<String, Object> t : store.tasks) {
                score += "BIRTHBLESS".equals(t.get("itemcode")) && !blessedToday(me) ? Json.num(t.get("exp"), 0) : 0;
            }
            blesses.add(new long[] {me, uid, now()});
            gain(me, score);
            return HttpApi.ok(HttpApi.map("code", 200, "uid", uid, "msg", "祝福已送出",
                    "blesscount", blessings(uid).size(), "exp", score, "money", 0, "updatetime", now()));
        }
        case "/ajax/birthday/myblesslist": {
            List<Object> out = new ArrayList<Object>();
            for (long[] b : blessings(me)) {
                Map<String, Object> from = store.users.get(b[0]);
                out.add(0, HttpApi.map("uid", b[0], "username", from.get("nickname"), "workid", from.get("workid"),
                        "addtime", b[2]));
            }
            int size = (int) Json.num(req.get("size"), 20);
            int from = (int) Math.min(out.size(), (Json.num(req.get("page"), 1) - 1) * size);
            return HttpApi.ok(HttpApi.map("code", 200, "total", out.size(), "updatetime", now(),
                    "bless_users", new ArrayList<Object>(out.subList(from, Math.min(out.size(), from + size)))));
        }
        case "/v2/point/api/jackpot/list": {
            List<Object> cells = new ArrayList<Object>();
            for (Map<String, Object> c : store.jackpotCells) {
                Map<String, Object> cell = new LinkedHashMap<String, Object>(c);
                cell.remove("stock");
                cell.remove("exp");
                cell.put("status", left(c) ? 1 : 0);
                cells.add(cell);
            }
            return HttpApi.ok(HttpApi.map("turnid", store.jackpotTurn, "categories", cells));
        }
        case "/v2/point/api/lottery": {
            if (Json.num(req.get("turnid"), -1) != store.jackpotTurn) {
                return HttpApi.fail(409, "奖池已过期，请重新加载");
            }
            List<Map<String, Object>> open = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : store.jackpotCells) {
                if (left(c)) {
                    open.add(c);
                }
            }
            if (open.isEmpty()) {
                return HttpApi.fail(407, "奖品已经被抽完");
            }
            if (store.take(me, 0, Json.num(req.get("itemtype"), RAFFLE_TICKET), 1) == null) {
                return HttpApi.fail(403, "抽奖次数已用完");
            }
            Map<String, Object> cell = open.get(random.nextInt(open.size()));
            if (Json.num(cell.get("stock"), -1) > 0) {
                // a prize with a stock: every cell of it counts down together
                for (Map<String, Object> c : store.jackpotCells) {
                    if (Json.num(c.get("prize_id"), 0) == Json.num(cell.get("prize_id"), -1)) {
                        c.put("stock", Json.num(c.get("stock"), 0) - 1);
                    }
                }
            }
            Map<String, Object> win = HttpApi.map("id", ids.getAndIncrement(), "uid", me,
                    "user_name", store.nickname(me), "rank", cell.get("rank"), "prize_name", cell.get("prize_name"),
                    "short_name", cell.get("short_name"), "create_dt", now(), "prize_id", cell.get("prize_id"),
                    "cate_id", cell.get("cate_id"), "flag", cell.get("flag"),
                    // an experience prize is credited at once: status 1, which 我的奖品 shows as 已领取
                    "status", Json.num(cell.get("exp"), 0) > 0 ? 1 : 0);
            wins.add(win);
            exp.merge(me, Json.num(cell.get("exp"), 0), Long::sum);
            return HttpApi.ok(win);
        }
        case "/v2/point/api/log/marquee":
            return HttpApi.ok(HttpApi.map("prize", newestWins(w -> true, 0, 20)));
        case "/v2/point/api/log/user":
            return HttpApi.ok(HttpApi.map("prize", newestWins(w -> Json.num(w.get("uid"), 0) == me,
                    Json.num(req.get("start"), 0), Json.num(req.get("size"), 20))));
        case "/v2/point/api/log/rank": {
            long rank = Json.num(req.get("rank"), 0);
            List<Object> all = newestWins(w -> Json.num(w.get("rank"), 0) == rank, 0, Integer.MAX_VALUE);
            return HttpApi.ok(HttpApi.map("total", all.size(), "prize", newestWins(
                    w -> Json.num(w.get("rank"), 0) == rank, Json.num(req.get("start"), 0), Json.num(req.get("size"), 20))));
        }
        case "/v2/point/api/log/del": {
            long id = Json.num(req.get("id"), -1);
            boolean removed = wins.removeIf(w -> Json.num(w.get("id"), 0) == id && Json.num(w.get("uid"), 0) == me);
            return removed ? HttpApi.ok(HttpApi.map()) : HttpApi.fail(404, "记录不存在");
        }
        case "/v2/point/api/log/list":
        case "/v2/point/api/prize/list": {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map<String, Object> c : store.jackpotCells) {
                long rank = Json.num(c.get("rank"), 0);
                String key = String.valueOf(rank);
                if (out.containsKey(key)) {
                    continue;
                }
                // one prize each, however many cells of the wheel it has
                List<Object> prizes = new ArrayList<Object>();
                List<Long> ids = new ArrayList<Long>();
                for (Map<String, Object> d : store.jackpotCells) {
                    if (Json.num(d.get("rank"), 0) == rank && !ids.contains(Json.num(d.get("prize_id"), 0))) {
                        ids.add(Json.num(d.get("prize_id"), 0));
                        Map<String, Object> prize = new LinkedHashMap<String, Object>(d);
                        prize.remove("stock");
                        prize.remove("exp");
                        prize.put("status", left(d) ? 1 : 0);
                        prizes.add(prize);
                    }
                }
                if (path.endsWith("prize/list")) {
                    out.put(key, HttpApi.map("prize", prizes));
                } else {
                    List<Object> won = newestWins(w -> Json.num(w.get("rank"), 0) == rank, 0, Integer.MAX_VALUE);
                    out.put(key, HttpApi.map("alltotal", won.size(), "total", won.size(), "rank", rank, "prize", won));
                }
            }
            return HttpApi.ok(out);
        }
        default:
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Adds experience; each level it reaches gives a raffle ticket. Returns the levels gained. */
    private long gain(long me, long score) {
        long before = exp.getOrDefault(me, 0L) / LEVEL_SCORE;
        long after = exp.merge(me, score, Long::sum) / LEVEL_SCORE;
        if (after > before) {
            store.addItems(me, RAFFLE_TICKET, after - before);
        }
        return after - before;
    }

    /**
     * The actions of the data file ("actions") that the user has done often enough, each as
     * getactionlist shows it with status 1 once its experience is received; all, or only those
     * still to receive.
     */
    private List<Object> actions(long me, boolean all) {
        List<Long> got = received.getOrDefault(me, new ArrayList<Long>());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : store.actions) {
            Object code = a.get("itemcode");
            long times = "SIGNIN".equals(code) ? signs.getOrDefault(me, new ArrayList<LocalDate>()).size()
                    : "BIRTHBLESS".equals(code) ? blesses.stream().filter(b -> b[0] == me).count()
                    : "FLOWER".equals(code) ? flowersGiven(me) : 0;
            boolean done = got.contains(Json.num(a.get("actionid"), 0));
            if (times >= Json.num(a.get("need"), 1) && (all || !done)) {
                Map<String, Object> action = new LinkedHashMap<String, Object>(a);
                action.remove("need");
                action.put("status", done ? 1 : 0);
                out.add(action);
            }
        }
        return out;
    }

    /** How many times the user gave flowers. */
    private long flowersGiven(long me) {
        long n = 0;
        synchronized (store) {
            for (Map<String, Object> g : store.given) {
                if (Json.num(g.get("fuid"), 0) == me && Json.num(g.get("itemtype"), 0) / 10000 == 2) {
                    n++;
                }
            }
        }
        return n;
    }

    private boolean blessedToday(long me) {
        long dayStart = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        return blesses.stream().anyMatch(b -> b[0] == me && b[2] >= dayStart);
    }

    /** Whether a jackpot cell's prize is still there (a stock below 0 never runs out). */
    private static boolean left(Map<String, Object> cell) {
        return Json.num(cell.get("stock"), -1) != 0;
    }

    private List<Object> newestWins(java.util.function.Predicate<Map<String, Object>> keep, long start, long size) {
        List<Object> out = new ArrayList<Object>();
        for (int k = wins.size() - 1; k >= 0; k--) {
            if (keep.test(wins.get(k))) {
                out.add(wins.get(k));
            }
        }
        int from = (int) Math.min(out.size(), Math.max(0, start));
        return new ArrayList<Object>(out.subList(from, (int) Math.min(out.size(), from + size)));
    }

    private static boolean birthdayToday(Map<String, Object> u) {
        String b = String.valueOf(u.get("birthday"));
        return b.length() >= 10 && b.substring(5, 10).equals(LocalDate.now().toString().substring(5, 10));
    }

    @SuppressWarnings("unchecked")
    private String deptName(Map<String, Object> u) {
        Map<String, Object> unit = store.units.get(Json.num(u.get("unitid"), 0));
        for (Object o : unit == null ? new ArrayList<Object>() : (List<Object>) unit.get("depts")) {
            Map<String, Object> d = (Map<String, Object>) o;
            if (Json.num(d.get("deptid"), 0) == Json.num(u.get("deptid"), -1)) {
                return String.valueOf(d.get("deptname"));
            }
        }
        return "";
    }

    /** This year's blessings to a user, oldest first, each {from, to, time}. */
    private List<long[]> blessings(long uid) {
        long yearStart = LocalDate.now().withDayOfYear(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        List<long[]> out = new ArrayList<long[]>();
        for (long[] b : blesses) {
            if (b[1] == uid && b[2] >= yearStart) {
                out.add(b);
            }
        }
        return out;
    }

    private boolean blessedBy(long uid, long from) {
        for (long[] b : blessings(uid)) {
            if (b[0] == from) {
                return true;
            }
        }
        return false;
    }

    // ---- backpack (flower server) ----

    synchronized HttpApi.Reply itemc(String api, Map<String, String> q, byte[] body, long me, String base) {
        Map<String, Object> req = Json.object(new String(body, StandardCharsets.UTF_8));
        long nowMicros = System.currentTimeMillis() * 1000;
        switch (api) {
        case "itemc/itemtypelist": {
            // an item type without an icon of its own gets the plain one served at itemc/icon
            List<Object> types = new ArrayList<Object>();
            for (Map<String, Object> t : store.itemTypes) {
                Map<String, Object> type = new LinkedHashMap<String, Object>(t);
                if (String.valueOf(type.get("iconurl")).isEmpty()) {
                    type.put("iconurl", base + "itemc/icon?type=" + type.get("itemtype"));
                }
                types.add(type);
            }
            return HttpApi.ok(HttpApi.map("data", types));
        }
        case "itemc/myitemlist": {
            List<Object> data = new ArrayList<Object>();
            for (Map<String, Object> item : store.backpack(me)) {
                if (Json.num(item.get("pack_num"), 0) > 0) {
                    data.add(item);
                }
            }
            return HttpApi.ok(HttpApi.map("servertime", nowMicros, "data", page(data, q)));
        }
        case "itemc/recvlist": {
            List<Object> data = new ArrayList<Object>();
            synchronized (store) {
                for (Map<String, Object> g : store.given) {
                    if (Json.num(g.get("tuid"), 0) == me) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>(g);
                        row.put("updatetime", Json.num(g.get("updatetime"), 0) * 1000000);
                        row.put("servertime", nowMicros);
                        data.add(0, row);
                    }
                }
            }
            return HttpApi.ok(HttpApi.map("data", page(data, q)));
        }
        case "itemc/useitem": {
            long amount = Json.num(req.get("amount"), 1);
            Map<String, Object> item = store.take(me, Json.num(req.get("itemid"), 0), -1, amount);
            if (item == null) {
                return HttpApi.fail(403, "物品不足");
            }
            Map<String, Object> type = store.itemType(Json.num(item.get("itemtype"), 0));
            List<Object> got = new ArrayList<Object>();
            if (type != null && type.get("contains") instanceof Map) {
                Map<?, ?> c = (Map<?, ?>) type.get("contains");
                long count = Json.num(c.get("count"), 0) * amount;
                store.addItems(me, Json.num(c.get("itemtype"), 0), count);
                got.add(HttpApi.map("itemtype", c.get("itemtype"), "count", count));
            }
            return HttpApi.ok(HttpApi.map("getitems", got));
        }
        case "itemc/give": {
            long tuid = Json.num(req.get("tuid"), 0);
            long amount = Json.num(req.get("amount"), 1);
            Map<String, Object> type = null;
            Map<String, Object> item = null;
            if (store.users.containsKey(tuid) && tuid != me) {
                item = store.take(me, Json.num(req.get("itemid"), 0), -1, amount);
            }
            if (item != null) {
                type = store.itemType(Json.num(item.get("itemtype"), 0));
                if (type != null && Json.num(type.get("monopoly"), 0) == 1) {
                    store.addItems(me, Json.num(item.get("itemtype"), 0), amount);
                    item = null;
                }
            }
            if (item == null) {
                return HttpApi.fail(403, "不能赠送");
            }
            String url = "";
            if (req.containsKey("voicedata")) {
                String id = String.valueOf(ids.getAndIncrement());
                voices.put(id, java.util.Base64.getMimeDecoder().decode(String.valueOf(req.get("voicedata"))));
                url = base + "itemc/voice/" + id + "." + req.getOrDefault("voiceext", "amr");
            }
            store.give(me, tuid, Json.num(item.get("itemtype"), 0), amount,
                    req.containsKey("message") ? String.valueOf(req.get("message")) : null, url);
            return HttpApi.ok(HttpApi.map("itemid_num", item.get("pack_num"), "url", url));
        }
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    /** itemc/icon?type=T: a plain placeholder icon, one solid colour for each kind of item. */
    static byte[] icon(long itemtype) throws java.io.IOException {
        return png(48, itemtype < 20000 ? 0xF5A623 : itemtype < 30000 ? 0xE0245E : 0x7B4FD6);
    }

    /**
     * jackpot/img?cid=C or prize/img?pid=P, with size: a plain placeholder picture of the prize,
     * one solid colour for each rank; null when there is no such prize.
     */
    synchronized byte[] prizeImage(Map<String, String> q) throws java.io.IOException {
        for (Map<String, Object> c : store.jackpotCells) {
            if (q.containsKey("cid") ? Json.num(c.get("cate_id"), 0) == Json.num(q.get("cid"), -1)
                    : Json.num(c.get("prize_id"), 0) == Json.num(q.get("pid"), -1)) {
                long rank = Json.num(c.get("rank"), 0);
                return png((int) Math.max(16, Math.min(512, Json.num(q.get("size"), 128))),
                        rank == 1 ? 0xD4AF37 : rank == 2 ? 0x4A90E2 : rank == 3 ? 0x7ED321 : 0x9B9B9B);
            }
        }
        return null;
    }

    /** A square PNG of one colour. */
    static byte[] png(int size, int rgb) throws java.io.IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(rgb));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** itemc/voice/ID.EXT: the voice message given with an item, or null. */
    synchronized byte[] voice(String name) {
        return voices.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
    }

    /** A page by start and count. */
    private static List<Object> page(List<Object> l, Map<String, String> q) {
        int start = (int) Math.min(l.size(), Json.num(q.get("start"), 0));
        int end = (int) Math.min(l.size(), start + Json.num(q.get("count"), l.size()));
        return new ArrayList<Object>(l.subList(start, end));
    }
}
