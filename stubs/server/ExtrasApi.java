/*
 * Stand-in for the back ends of the app's extras (part of the stub server, see StubServer): group
 * shared files (OAP gshare/*), tasks and daily sign-in and birthday blessings (OA /ajax/*), the
 * lottery log (OA /v2/point/api/*) and the received-items list of the backpack (flower server
 * itemc/recvlist). It keeps the files uploaded and the sign-ins made.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class ExtrasApi {

    /** Room of a group's shared files. */
    private static final long CAPACITY = 100L * 1024 * 1024;
    /** Experience a daily sign-in gives. */
    private static final long SIGN_SCORE = 5;

    private final Store store;
    private final WeiboApi weibo;
    private final AtomicLong ids = new AtomicLong(1);
    /** fid -> finfo (with "category") */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, byte[]> fileData = new LinkedHashMap<String, byte[]>();
    /** fkey -> an upload in progress {finfo, bytes so far} */
    private final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();
    /** uid -> the days it signed in */
    private final Map<Long, List<LocalDate>> signs = new LinkedHashMap<Long, List<LocalDate>>();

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
                up = new Object[] {finfo, new java.io.ByteArrayOutputStream()};
                uploads.put(fkey, up);
            }
            if (up == null) {
                return HttpApi.fail(404, "上传不存在");
            }
            java.io.ByteArrayOutputStream data = (java.io.ByteArrayOutputStream) up[1];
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
            byte[] data = ((java.io.ByteArrayOutputStream) up[1]).toByteArray();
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

    synchronized HttpApi.Reply oa(String path, Map<String, Object> req, long me) {
        List<LocalDate> mine = signs.computeIfAbsent(me, k -> new ArrayList<LocalDate>());
        LocalDate today = LocalDate.now();
        switch (path) {
        case "/ajax/score/getitemlist": {
            List<Object> items = new ArrayList<Object>();
            for (Map<String, Object> t : store.tasks) {
                Map<String, Object> item = new LinkedHashMap<String, Object>(t);
                boolean done = "SIGNIN".equals(t.get("itemcode")) ? mine.contains(today)
                        : "FLOWER".equals(t.get("itemcode")) && weibo.sentFlowerToday(me);
                item.put("status", done ? 1 : 0);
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
            return HttpApi.ok(HttpApi.map("code", 200, "score", HttpApi.map("totalscore", mine.size() * SIGN_SCORE)));
        case "/ajax/birthday/myblesslist":
            // no blessing is sent through this stand-in yet
            return HttpApi.ok(HttpApi.map("code", 200, "total", 0, "updatetime", System.currentTimeMillis() / 1000,
                    "bless_users", new ArrayList<Object>()));
        case "/v2/point/api/log/rank":
            // no lottery is drawn through this stand-in yet
            return HttpApi.ok(HttpApi.map("total", 0, "prize", new ArrayList<Object>()));
        default:
            return null;
        }
    }

    // ---- backpack (flower server) ----

    synchronized HttpApi.Reply itemc(String api, Map<String, String> q, long me) {
        if (!api.equals("itemc/recvlist")) {
            return HttpApi.fail(404, "无此接口");
        }
        List<Object> data = new ArrayList<Object>();
        long nowMicros = System.currentTimeMillis() * 1000;
        for (long[] f : weibo.flowersTo(me)) {
            data.add(HttpApi.map("fuid", f[0], "itemtype", 20000, "count", f[2], "message", "", "voiceurl", "",
                    "updatetime", f[3] * 1000000, "servertime", nowMicros));
        }
        int start = (int) Math.min(data.size(), Json.num(q.get("start"), 0));
        int end = (int) Math.min(data.size(), start + Json.num(q.get("count"), data.size()));
        return HttpApi.ok(HttpApi.map("data", new ArrayList<Object>(data.subList(start, end))));
    }
}
