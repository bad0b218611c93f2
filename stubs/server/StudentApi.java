/*
 * Stand-in for the OA server's student paths (part of the stub server, see StubServer), under
 * /v2/api/: the class directory (class/snapshotver, infos, studentlist, sync, syncclass,
 * syncstudent), a student's record (class/studentinfo), the welcome guide's picture and hometown
 * and high school (guide/getpic, guide/pic, guide/setinfo), finding schoolmates (student/search,
 * student/recommended) and the passport photos (student/papersurl, student/papers).
 *
 * A student is a user of type 2 with his class (class_id, classname), grade, college, hometown
 * (nativecode) and high school codes; "wizard" is 1 once he has been through the welcome guide,
 * "paperstime" is when the school took his passport photo (none when absent). The classes are
 * those of the students, at version 1, as nothing changes them. Pictures are drawn in one
 * colour. When a student joins his unit (AccountApi), those to whom he is now recommended are told.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StudentApi {

    /** How a recommended person is related: the same hometown, the same school. */
    private static final int HOME = 1;
    private static final int SCHOOLMATE = 2;
    /** The version of the class directory. */
    private static final int VERSION = 1;

    private final Store store;

    StudentApi(Store store) {
        this.store = store;
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    private static boolean student(Map<String, Object> u) {
        return Json.num(u.get("type"), 0) == 2;
    }

    /** Whether two people went to the same high school (or share a class). */
    private static boolean schoolmates(Map<String, Object> a, Map<String, Object> b) {
        return !str(a.get("highschoolcode")).isEmpty() && str(a.get("highschoolcode")).equals(b.get("highschoolcode"))
                || Json.num(a.get("class_id"), 0) > 0 && Json.num(a.get("class_id"), 0) == Json.num(b.get("class_id"), -1);
    }

    private static boolean townsmen(Map<String, Object> a, Map<String, Object> b) {
        return !str(a.get("nativecode")).isEmpty() && str(a.get("nativecode")).equals(b.get("nativecode"));
    }

    /** One page of a list by page number (from 1) and size. */
    private static List<Object> page(List<Object> all, Map<String, Object> req) {
        int size = (int) Math.max(1, Json.num(req.get("size"), 20));
        int from = (int) Math.min(all.size(), (Math.max(1, Json.num(req.get("page"), 1)) - 1) * size);
        return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The classes of a unit: class id -> its students. */
    private Map<Long, List<Map<String, Object>>> classes(Object unitid) {
        Map<Long, List<Map<String, Object>>> out = new java.util.TreeMap<Long, List<Map<String, Object>>>();
        for (Map<String, Object> u : store.users.values()) {
            if (student(u) && Json.num(u.get("class_id"), 0) > 0 && Json.num(u.get("unitid"), 0) == Json.num(unitid, -1)) {
                out.computeIfAbsent(Json.num(u.get("class_id"), 0), k -> new ArrayList<Map<String, Object>>()).add(u);
            }
        }
        return out;
    }

    private static List<Long> ids(Object list) {
        List<Long> out = new ArrayList<Long>();
        for (String id : str(list).split(",")) {
            if (Json.num(id, -1) >= 0) {
                out.add(Json.num(id, -1));
            }
        }
        return out;
    }

    /**
     * The JSON paths; req holds the query and the body (JSON or form), base is this server's
     * address. Null for another path.
     */
    synchronized HttpApi.Reply handle(String path, Map<String, Object> req, long me, String base) {
        Map<String, Object> self = store.users.get(me);
        switch (path) {
        case "/v2/api/class/snapshotver": {
            // the classes of the asker's unit, each with its students
            List<Object> skeleton = new ArrayList<Object>();
            for (Map.Entry<Long, List<Map<String, Object>>> c : classes(self.get("unitid")).entrySet()) {
                List<Object> uids = new ArrayList<Object>();
                for (Map<String, Object> u : c.getValue()) {
                    uids.add(u.get("uid"));
                }
                skeleton.add(HttpApi.map("id", c.getKey(), "pid", 0, "uids", uids));
            }
            return HttpApi.ok(HttpApi.map("classver", VERSION, "orgver", VERSION, "userver", VERSION, "skeleton", skeleton));
        }
        case "/v2/api/class/infos": {
            List<Object> out = new ArrayList<Object>();
            Map<Long, List<Map<String, Object>>> all = classes(self.get("unitid"));
            for (long id : ids(req.get("classid"))) {
                List<Map<String, Object>> students = all.get(id);
                if (students != null) {
                    String name = str(students.get(0).get("classname"));
                    out.add(HttpApi.map("id", id, "name", name, "shortname", name, "gid", 0, "usercount", students.size(),
                            "manager1", 0, "manager2", 0, "orgver", VERSION, "classver", VERSION));
                }
            }
            return HttpApi.ok(HttpApi.map("total", out.size(), "classes", out));
        }
        case "/v2/api/class/studentlist": {
            // by uids, or by class; a student's number goes as workid
            List<Long> uids = ids(req.get("uid"));
            long classid = Json.num(req.get("classid"), -1);
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> u : store.users.values()) {
                if (student(u) && (uids.isEmpty() || uids.contains(Json.num(u.get("uid"), 0)))
                        && (classid == -1 || classid == Json.num(u.get("class_id"), 0))) {
                    Map<String, Object> one = store.publicUser(u);
                    one.put("workid", str(u.get("studentid")));
                    one.put("userver", VERSION);
                    out.add(one);
                }
            }
            return HttpApi.ok(HttpApi.map("total", out.size(), "students", out));
        }
        case "/v2/api/class/sync":
        case "/v2/api/class/syncclass":
        case "/v2/api/class/syncstudent":
            // nothing has changed since the version the directory starts at
            return HttpApi.ok(new ArrayList<Object>());
        case "/v2/api/class/studentinfo": {
            Map<String, Object> u = store.users.get(Json.num(req.get("uid"), me));
            if (u == null) {
                return HttpApi.fail(404, "用户不存在");
            }
            return HttpApi.ok(HttpApi.map("uid", u.get("uid"), "class_id", Json.num(u.get("class_id"), 0),
                    "username", u.get("username"), "nickname", u.get("nickname"), "spell1", str(u.get("spell1")),
                    "spell2", str(u.get("spell2")), "workid", str(u.get("workid")), "signature", str(u.get("signature")),
                    "nativecode", str(u.get("nativecode")), "highschoolcode", str(u.get("highschoolcode")),
                    "gender", Json.num(u.get("gender"), 0), "mobilephone", str(u.get("mobilephone")),
                    "email", str(u.get("email")), "sysavatar", Json.num(u.get("sysavatar"), 0), "isactive", 1,
                    "birthday", str(u.get("birthday")), "updatetime", str(Json.num(u.get("updatetime"), 0)),
                    "userver", Json.num(u.get("updatetime"), 0), "wizard", Json.num(u.get("wizard"), 0)));
        }
        case "/v2/api/guide/getpic": {
            Map<String, Object> unit = store.units.get(Json.num(req.get("unit_id"), -1));
            String type = str(req.get("type"));
            if (unit == null || !(type.equals("Android_large") || type.equals("Android_small"))) {
                return HttpApi.ok(HttpApi.map("msg", "没有该单位的引导图片"));
            }
            return HttpApi.ok(HttpApi.map("url", base + "v2/api/guide/pic?unit_id=" + unit.get("unitid") + "&type=" + type,
                    "time", "0"));
        }
        case "/v2/api/guide/setinfo": {
            // the hometown and high school the student gives, and the people they make him know
            if (!str(req.get("areacode")).isEmpty()) {
                self.put("nativecode", str(req.get("areacode")));
            }
            if (!str(req.get("highschoolcode")).isEmpty()) {
                self.put("highschoolcode", str(req.get("highschoolcode")));
            }
            int classmates = 0;
            int townsmen = 0;
            List<Object> data = new ArrayList<Object>();
            for (Map<String, Object> u : store.users.values()) {
                if (u == self || !student(u)) {
                    continue;
                }
                boolean school = schoolmates(self, u);
                boolean home = townsmen(self, u);
                classmates += school ? 1 : 0;
                townsmen += home ? 1 : 0;
                if (school || home) {
                    data.add(HttpApi.map("uid", u.get("uid"), "name", u.get("nickname"),
                            "relationship", school ? SCHOOLMATE : HOME));
                }
            }
            return HttpApi.ok(HttpApi.map("code", 200, "info", HttpApi.map("areacode", str(self.get("nativecode")),
                    "highschoolcode", str(self.get("highschoolcode")), "classmatenum", classmates,
                    "townsmennum", townsmen), "data", data));
        }
        case "/v2/api/student/search": {
            // every condition given must match; gender 0 is either
            List<Object> data = new ArrayList<Object>();
            for (Map<String, Object> u : store.users.values()) {
                if (u == self || !student(u)
                        || Json.num(req.get("gender"), 0) != 0 && Json.num(req.get("gender"), 0) != Json.num(u.get("gender"), 0)) {
                    continue;
                }
                boolean match = true;
                for (String[] c : new String[][] {{"nativecode", "nativecode"}, {"grade", "grade"},
                        {"college", "college"}, {"highschool", "highschoolcode"}}) {
                    match &= str(req.get(c[0])).isEmpty() || str(req.get(c[0])).equals(str(u.get(c[1])));
                }
                if (match) {
                    data.add(HttpApi.map("uid", u.get("uid"), "name", u.get("nickname"), "gender", Json.num(u.get("gender"), 0),
                            "classname", str(u.get("classname")), "specialty", str(u.get("specialty")),
                            "grade", str(u.get("grade")), "nativecode", str(u.get("nativecode"))));
                }
            }
            return HttpApi.ok(HttpApi.map("total", data.size(), "data", page(data, req)));
        }
        case "/v2/api/student/recommended": {
            List<Object> data = recommended(me);
            return HttpApi.ok(HttpApi.map("total", data.size(), "data", page(data, req)));
        }
        case "/v2/api/student/papersurl": {
            // the photos of those asked that are newer than the asker's
            List<Object> out = new ArrayList<Object>();
            for (String id : str(req.get("uids")).split(",")) {
                Map<String, Object> u = store.users.get(Json.num(id, -1));
                long time = u == null ? 0 : Json.num(u.get("paperstime"), 0);
                if (time > 0 && time > Json.num(req.get("updatetime"), 0)) {
                    out.add(HttpApi.map("uid", u.get("uid"), "url", base + "v2/api/student/papers?uid=" + u.get("uid")
                            + "&size=" + str(req.get("size")), "updatetime", time));
                }
            }
            return HttpApi.ok(out);
        }
        default:
            return null;
        }
    }

    /** The students of the same school or hometown as the user who are not yet his friends. */
    private List<Object> recommended(long me) {
        Map<String, Object> self = store.users.get(me);
        List<Long> friends = store.friendsOf(me);
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> u : store.users.values()) {
            long uid = Json.num(u.get("uid"), 0);
            if (u == self || !student(u) || friends.contains(uid)) {
                continue;
            }
            if (schoolmates(self, u) || townsmen(self, u)) {
                data.add(HttpApi.map("rfid", uid, "username", u.get("nickname"),
                        "flag", schoolmates(self, u) ? SCHOOLMATE : HOME));
            }
        }
        return data;
    }

    /**
     * A student has joined his unit: each student to whom he is now recommended is told how many
     * people are recommended to him (the app's FRIEND_RECOMMAND message).
     */
    synchronized void joined(long uid) {
        for (Map<String, Object> u : store.users.values()) {
            List<Object> theirs = student(u) ? recommended(Json.num(u.get("uid"), 0)) : new ArrayList<Object>();
            if (theirs.stream().anyMatch(r -> Json.num(((Map<?, ?>) r).get("rfid"), 0) == uid)) {
                store.ims.appMessage(Json.num(u.get("uid"), 0), "<body appid=\"11\" permcode=\"1112\"><app business=\"FRIEND_RECOMMAND\"><total>"
                        + theirs.size() + "</total></app></body>");
            }
        }
    }

    /**
     * The pictures: guide/pic (the welcome guide's, by unit and type) and student/papers (a
     * student's passport photo, by uid and size such as f152). Null when there is none.
     */
    synchronized byte[] picture(String path, Map<String, String> q) throws java.io.IOException {
        if (path.equals("/v2/api/guide/pic")) {
            Map<String, Object> unit = store.units.get(Json.num(q.get("unit_id"), -1));
            return unit == null ? null : ExtrasApi.png("Android_small".equals(q.get("type")) ? 240 : 480, 0x2E86C1);
        }
        Map<String, Object> u = store.users.get(Json.num(q.get("uid"), -1));
        if (u == null || Json.num(u.get("paperstime"), 0) <= 0) {
            return null;
        }
        String size = String.valueOf(q.get("size"));
        int px = size.startsWith("f") ? (int) Json.num(size.substring(1), 152) : 152;
        return ExtrasApi.png(Math.max(16, Math.min(px, 640)), 0x9CC3E6);
    }
}
