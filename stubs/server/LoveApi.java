/*
 * Stand-in for the secret-love server (part of the stub server, see StubServer), under the OA
 * server's root (OAP_LT_SERVER_URL): /v2/api/secretlove/addlover, dellover, lovemeinfo,
 * myloverinfo, rank and rankad. A user secretly loves at most QUOTA others at a time; whom he
 * loves stays hidden from them unless they love him too, and then both are told through the
 * message server. It keeps the loves that users add.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LoveApi {

    /** How many users one may love at a time. */
    private static final int QUOTA = 5;
    /** Users the rank's advert shows. */
    private static final int AD_SIZE = 4;
    private static final long WEEK = 7L * 24 * 3600;
    /** The secret-love app's id (Configuration.SECRETLOVEAPPID), as its messages carry it. */
    private static final int APPID = 1067;

    private final Store store;
    /** the loves, oldest first, each {from, to, since (seconds)} */
    private final List<long[]> loves = new ArrayList<long[]>();

    LoveApi(Store store) {
        this.store = store;
    }

    /** The secret-love paths; req holds the JSON body and the query. Null for another path. */
    synchronized HttpApi.Reply handle(String path, Map<String, Object> req, long me) {
        switch (path) {
        case "/v2/api/secretlove/addlover": {
            long to = Json.num(req.get("loveruid"), 0);
            if (!store.users.containsKey(to) || to == me) {
                return answer(404, "用户不存在", HttpApi.map());
            }
            if (love(me, to) != null) {
                return answer(409, "你已经暗恋TA了", HttpApi.map());
            }
            if (lovesOf(me).size() >= QUOTA) {
                return answer(403, "最多只能暗恋" + QUOTA + "个人，请先取消一些暗恋", HttpApi.map());
            }
            // Loves are kept only in this in-memory list, so they last only while the stub server
            // runs.
            loves.add(new long[] {me, to, now()});
            if (love(to, me) != null) {
                // they love each other: each is told whom, as the secret-love app's message
                store.ims.appMessage(me, notice(to));
                store.ims.appMessage(to, notice(me));
            }
            return answer(200, "暗恋成功", HttpApi.map());
        }
        case "/v2/api/secretlove/dellover": {
            long[] l = love(me, Json.num(req.get("loveruid"), 0));
            if (l == null) {
                return answer(404, "你没有暗恋TA", HttpApi.map());
            }
            loves.remove(l);
            return answer(200, "已取消暗恋", HttpApi.map());
        }
        case "/v2/api/secretlove/lovemeinfo": {
            // how many love me; by name only those whom I love too
            List<Object> mutual = new ArrayList<Object>();
            long total = 0;
            for (long[] l : loves) {
                if (l[1] == me) {
                    total++;
                    long[] mine = love(me, l[0]);
                    if (mine != null) {
                        mutual.add(info(mine, l));
                    }
                }
            }
            return answer(200, "", HttpApi.map("total", total, "mutual", mutual));
        }
        case "/v2/api/secretlove/myloverinfo": {
            List<Object> info = new ArrayList<Object>();
            for (long[] l : lovesOf(me)) {
                info.add(info(l, love(l[1], me)));
            }
            return answer(200, "", HttpApi.map("total", info.size(), "quota", QUOTA - info.size(), "info", info));
        }
        case "/v2/api/secretlove/rank": {
            long since = Json.num(req.get("history"), 0) == 1 ? now() - WEEK : 0;
            long gender = Json.num(req.get("gender"), 0);
            long dept = Json.num(req.get("deptid"), 0);
            long rankMin = Math.max(1, Json.num(req.get("rank_min"), 1));
            long rankMax = Json.num(req.get("rank_max"), 0);
            long count = Json.num(req.get("count"), 30);
            List<Object> data = new ArrayList<Object>();
            List<long[]> rows = new ArrayList<long[]>();
            for (long[] row : ranking(since, me)) {
                Map<String, Object> u = store.users.get(row[0]);
                if ((gender <= 0 || Json.num(u.get("gender"), 0) == gender)
                        && (dept <= 0 || Json.num(u.get("deptid"), 0) == dept)) {
                    rows.add(row);
                }
            }
            for (int k = 0; k < rows.size() && data.size() < count; k++) {
                if (k + 1 >= rankMin && (rankMax <= 0 || k + 1 <= rankMax)) {
                    data.add(HttpApi.map("rank", k + 1, "total", rows.get(k)[1], "uid", rows.get(k)[0]));
                }
            }
            return answer(200, "", HttpApi.map("data", data));
        }
        case "/v2/api/secretlove/rankad": {
            List<Object> data = new ArrayList<Object>();
            for (long[] row : ranking(0, me)) {
                if (data.size() < AD_SIZE) {
                    data.add(row[0]);
                }
            }
            return HttpApi.ok(HttpApi.map("code", 200, "data", data));
        }
        default:
            return null;
        }
    }

    /** The answer {code, msg, result}; the code tells how it went. */
    private static HttpApi.Reply answer(int code, String msg, Map<String, Object> result) {
        return HttpApi.ok(HttpApi.map("code", code, "msg", msg, "result", result));
    }

    /** The app message telling a user that the other one loves him too. */
    private String notice(long other) {
        return Json.write(HttpApi.map("appid", APPID, "permcode", "secretlove",
                "msgbody", "你暗恋的" + store.nickname(other) + "也暗恋着你"));
    }

    private long[] love(long from, long to) {
        for (long[] l : loves) {
            if (l[0] == from && l[1] == to) {
                return l;
            }
        }
        return null;
    }

    private List<long[]> lovesOf(long from) {
        List<long[]> out = new ArrayList<long[]>();
        for (long[] l : loves) {
            if (l[0] == from) {
                out.add(l);
            }
        }
        return out;
    }

    /** One love as the app lists it: whom, since when, and since when the other loves back. */
    private Map<String, Object> info(long[] l, long[] back) {
        return HttpApi.map("uid", l[1], "nickname", store.nickname(l[1]), "begintime", String.valueOf(l[2]),
                "begintime2", back == null ? "" : String.valueOf(back[2]), "endtime", "",
                "mutual", back == null ? 0 : 1);
    }

    /** The users of the caller's unit loved since the time given, most loved first, each {uid, how many love him}. */
    private List<long[]> ranking(long since, long me) {
        Map<Long, Long> counts = new LinkedHashMap<Long, Long>();
        for (long[] l : loves) {
            // A loved user with no unitid counts as unit 0, while a caller with none compares as
            // -1, so such a caller gets no rows from the rank or its advert.
            if (l[2] >= since && Json.num(store.users.get(l[1]).get("unitid"), 0)
                    == Json.num(store.users.get(me).get("unitid"), -1)) {
                counts.merge(l[1], 1L, Long::sum);
            }
        }
        List<long[]> rows = new ArrayList<long[]>();
        for (Map.Entry<Long, Long> e : counts.entrySet()) {
            rows.add(new long[] {e.getKey(), e.getValue()});
        }
        rows.sort((a, b) -> Long.compare(b[1], a[1]));
        return rows;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
