/*
 * Stand-in for the album server (part of the stub server, see StubServer), under /album/
 * (ALBUM_SERVICE_URL): users' cloud albums (apitype=u: photo, album, upload, cmmnt, pliked) and
 * groups' albums (apitype=g: galbum/*, gphoto/*). It keeps the photos uploaded, with their
 * comments and likes, and serves their bytes at file?pid=. Personal photos carry the owner's uap
 * uid as "uid", as the client's lists ask by it; group photos and comments carry the oap uid of
 * the one who uploaded or wrote them. The group check code is not checked.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class AlbumApi {

    private static final int GROUP_PAGE = 20;

    private final Store store;
    private final AtomicLong ids = new AtomicLong(1);
    /** album id -> {album_id, owner uid (user albums) or gid (group albums), album_name, album_desc, group} */
    private final Map<Long, Map<String, Object>> albums = new LinkedHashMap<Long, Map<String, Object>>();
    /** pid -> photo {pid, uid (uap), album_id, create_time, update_time, file_md5, name, size, bytes, oap_uid} */
    private final Map<Long, Map<String, Object>> photos = new LinkedHashMap<Long, Map<String, Object>>();
    /** upload id -> {album_id, file_md5, name, size, bytes so far, uploader uid} */
    private final Map<String, Object[]> uploads = new LinkedHashMap<String, Object[]>();
    /** comments {cid, uid (oap), pid, content, dateline, nickname} */
    private final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    /** likes, each "pid/uid" */
    private final List<String> likes = new ArrayList<String>();

    AlbumApi(Store store) {
        this.store = store;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long uapUid(long uid) {
        return Json.num(store.users.get(uid).get("uap_uid"), uid);
    }

    /** The oap uid of a uap uid (or of an oap uid), 0 when no user has it. */
    private long userOf(long anyUid) {
        for (Map<String, Object> u : store.users.values()) {
            if (Json.num(u.get("uap_uid"), -1) == anyUid || Json.num(u.get("uid"), -1) == anyUid) {
                return Json.num(u.get("uid"), 0);
            }
        }
        return 0;
    }

    /** The answer: a Reply, or the bytes of a photo (null when there is none). */
    synchronized Object handle(String method, String rest, Map<String, String> q, byte[] body, long me,
            String base) {
        Map<String, Object> req = Json.object(new String(body, StandardCharsets.UTF_8));
        String[] seg = rest.split("/");
        String api = seg[0];
        String id = seg.length > 1 ? seg[1] : null;
        if ("g".equals(q.get("apitype")) || api.equals("galbum") || api.equals("gphoto")) {
            return group(rest, q, req, body, me, base);
        }
        switch (method + " " + api) {
        case "GET file": {
            Map<String, Object> p = photos.get(Json.num(q.get("pid"), -1));
            return p == null ? null : p.get("bytes");
        }
        case "GET album": {
            long owner = userOf(Json.num(q.get("uid"), uapUid(me)));
            return owner == 0 ? HttpApi.fail(404, "用户不存在") : HttpApi.ok(HttpApi.map("album_id",
                    String.valueOf(Json.num(defaultAlbum(owner).get("album_id"), 0))));
        }
        case "GET photo": {
            if (id != null) {
                Map<String, Object> p = photos.get(Json.num(id, -1));
                return p == null ? HttpApi.fail(404, "照片不存在") : HttpApi.ok(photoJson(p, me, base));
            }
            long uap = Json.num(q.get("uid"), uapUid(me));
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : photos.values()) {
                if (Json.num(p.get("uid"), 0) == uap && !isGroupPhoto(p)) {
                    all.add(0, p);
                }
            }
            int start = (int) Math.min(all.size(), Json.num(q.get("start"), 0));
            int end = (int) Math.min(all.size(), start + Json.num(q.get("pos"), 30));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (int k = start; k < end; k++) {
                data.put(String.valueOf(k - start), photoJson(all.get(k), me, base));
            }
            return HttpApi.ok(HttpApi.map("total", end - start, "limit_total", all.size(), "data", data));
        }
        case "POST photo": {
            Map<String, Object> album = albums.get(Json.num(req.get("album_id"), -1));
            if (album == null || isGroup(album) || Json.num(album.get("owner"), 0) != me) {
                return HttpApi.fail(404, "相册不存在");
            }
            for (Map<String, Object> p : photos.values()) {
                if (p.get("album_id").equals(album.get("album_id"))
                        && String.valueOf(p.get("file_md5")).equals(String.valueOf(req.get("file_dna")))) {
                    // the same picture is already in the album: HTTP 400 with the photo
                    Map<String, Object> dup = photoJson(p, me, base);
                    dup.put("msg", "照片已存在");
                    return new HttpApi.Reply(400, dup);
                }
            }
            String upload = newUpload(album, req.get("file_dna"), req.get("upload_file_name"), req.get("file_size"), me);
            return HttpApi.ok(HttpApi.map("upload_flag", true, "upload_id", upload));
        }
        case "POST upload": {
            Object[] up = uploads.get(id);
            if (up == null) {
                return HttpApi.fail(404, "上传不存在");
            }
            ByteArrayOutputStream data = (ByteArrayOutputStream) up[4];
            long flen = Json.num(q.get("flen"), 0);
            if (flen > 0) {
                if (Json.num(q.get("offset"), -1) != data.size() || body.length != flen) {
                    return HttpApi.fail(400, "分块不对");
                }
                data.write(body, 0, body.length);
                return HttpApi.ok(HttpApi.map());
            }
            Map<String, Object> p = finish(id);
            if (p == null) {
                return HttpApi.fail(400, "文件不完整");
            }
            Map<String, Object> out = photoJson(p, me, base);
            out.put("jifen_code", 0);
            return HttpApi.ok(out);
        }
        case "DELETE photo": {
            Map<String, Object> p = photos.get(Json.num(id, -1));
            if (p == null || Json.num(p.get("uid"), 0) != uapUid(me)) {
                return HttpApi.fail(404, "照片不存在");
            }
            photos.remove(p.get("pid"));
            return HttpApi.ok(HttpApi.map());
        }
        case "POST cmmnt": {
            long pid = Json.num(req.get("pid"), -1);
            if (!photos.containsKey(pid)) {
                return HttpApi.fail(404, "照片不存在");
            }
            if ("addphotocomment".equals(req.get("code"))) {
                Map<String, Object> c = HttpApi.map("cid", ids.getAndIncrement(), "uid", me, "pid", pid,
                        "content", req.get("comment"), "dateline", String.valueOf(now()), "nickname", store.nickname(me));
                comments.add(c);
                return HttpApi.ok(HttpApi.map("result", c));
            }
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> c : comments) {
                if (Json.num(c.get("pid"), 0) == pid) {
                    mine.add(0, c);
                }
            }
            int count = (int) Json.num(req.get("count"), 20);
            int from = (int) Math.min(mine.size(), (Math.max(1, Json.num(req.get("page"), 1)) - 1) * count);
            int to = Math.min(mine.size(), from + count);
            Map<String, Object> items = new LinkedHashMap<String, Object>();
            for (int k = from; k < to; k++) {
                items.put(String.valueOf(k - from), mine.get(k));
            }
            return HttpApi.ok(HttpApi.map("result", HttpApi.map("limit", to - from, "total", mine.size(), "items", items)));
        }
        case "POST pliked":
        case "DELETE pliked": {
            long pid = Json.num(q.get("pic_id"), -1);
            String like = pid + "/" + me;
            if (!photos.containsKey(pid) || likes.contains(like) == "POST".equals(method)) {
                return HttpApi.fail(404, "照片不存在或已赞");
            }
            if ("POST".equals(method)) {
                likes.add(like);
            } else {
                likes.remove(like);
            }
            return HttpApi.ok(HttpApi.map());
        }
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    private Object group(String rest, Map<String, String> q, Map<String, Object> req, byte[] body, long me,
            String base) {
        String gid = q.get("gid");
        if (rest.equals("gphoto/file")) {
            Map<String, Object> p = photos.get(Json.num(q.get("pic_id"), -1));
            return p == null ? null : p.get("bytes");
        }
        List<Long> members = store.groupMembers(gid);
        if (members == null || !members.contains(me)) {
            return HttpApi.fail(403, "不是群成员");
        }
        switch (rest) {
        case "galbum/create": {
            long albumId = ids.getAndIncrement();
            albums.put(albumId, HttpApi.map("album_id", albumId, "owner", gid, "album_name", req.get("album_name"),
                    "album_desc", req.get("album_desc"), "group", 1));
            return HttpApi.ok(HttpApi.map("album_id", albumId));
        }
        case "galbum/del": {
            Map<String, Object> album = groupAlbum(req.get("album_id"), gid);
            if (album == null) {
                return HttpApi.fail(404, "相册不存在");
            }
            albums.remove(album.get("album_id"));
            photos.values().removeIf(p -> p.get("album_id").equals(album.get("album_id")));
            return HttpApi.ok(HttpApi.map());
        }
        case "galbum/info": {
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : albums.values()) {
                if (isGroup(a) && gid.equals(String.valueOf(a.get("owner")))) {
                    mine.add(a);
                }
            }
            int start = (int) Math.min(mine.size(), Json.num(q.get("start"), 0));
            int end = (int) Math.min(mine.size(), start + Json.num(q.get("pos"), GROUP_PAGE));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (int k = start; k < end; k++) {
                Map<String, Object> a = mine.get(k);
                data.put(String.valueOf(k - start), HttpApi.map("album_id", a.get("album_id"),
                        "album_name", a.get("album_name"), "album_desc", a.get("album_desc")));
            }
            return HttpApi.ok(HttpApi.map("total", mine.size(), "data", data));
        }
        case "gphoto/upload1": {
            Map<String, Object> album = groupAlbum(req.get("album_id"), gid);
            if (album == null) {
                return HttpApi.fail(404, "相册不存在");
            }
            for (Map<String, Object> p : photos.values()) {
                if (p.get("album_id").equals(album.get("album_id"))
                        && String.valueOf(p.get("file_md5")).equals(String.valueOf(req.get("file_dna")))) {
                    Map<String, Object> dup = groupPhotoJson(p, me, base, gid);
                    dup.put("msg", "照片已存在");
                    return new HttpApi.Reply(400, dup);
                }
            }
            return HttpApi.ok(HttpApi.map("upload_id",
                    newUpload(album, req.get("file_dna"), req.get("pic_title"), req.get("file_size"), me)));
        }
        case "gphoto/upload2": {
            Object[] up = uploads.get(q.get("upload_id"));
            if (up == null) {
                return HttpApi.fail(404, "上传不存在");
            }
            ((ByteArrayOutputStream) up[4]).write(body, 0, body.length);
            return HttpApi.ok(HttpApi.map());
        }
        case "gphoto/upload3": {
            Map<String, Object> p = finish(q.get("upload_id"));
            return p == null ? HttpApi.fail(400, "文件不完整") : HttpApi.ok(groupPhotoJson(p, me, base, gid));
        }
        case "gphoto/info": {
            long albumId = Json.num(q.get("album_id"), -1);
            long picId = Json.num(q.get("pic_id"), -1);
            List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : photos.values()) {
                Map<String, Object> a = albums.get(Json.num(p.get("album_id"), -1));
                if (a != null && isGroup(a) && gid.equals(String.valueOf(a.get("owner")))
                        && (albumId == -1 || Json.num(p.get("album_id"), 0) == albumId)
                        && (picId == -1 || Json.num(p.get("pid"), 0) == picId)
                        && Json.num(p.get("update_time"), 0) >= Json.num(q.get("time"), 0)) {
                    all.add(0, p);
                }
            }
            int start = (int) Math.min(all.size(), Json.num(q.get("start"), 0));
            int end = (int) Math.min(all.size(), start + Json.num(q.get("pos"), GROUP_PAGE));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            for (int k = start; k < end; k++) {
                data.put(String.valueOf(k - start), "9".equals(q.get("short"))
                        ? HttpApi.map("pic_id", all.get(k).get("pid")) : groupPhotoJson(all.get(k), me, base, gid));
            }
            return HttpApi.ok(HttpApi.map("total", all.size(), "data", data));
        }
        case "gphoto/del": {
            Map<String, Object> p = photos.get(Json.num(req.get("pic_id"), -1));
            if (p == null || groupAlbum(p.get("album_id"), gid) == null) {
                return HttpApi.fail(404, "照片不存在");
            }
            photos.remove(p.get("pid"));
            return HttpApi.ok(HttpApi.map());
        }
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    private static boolean isGroup(Map<String, Object> album) {
        return Json.num(album.get("group"), 0) == 1;
    }

    private boolean isGroupPhoto(Map<String, Object> p) {
        Map<String, Object> a = albums.get(Json.num(p.get("album_id"), -1));
        return a == null || isGroup(a);
    }

    private Map<String, Object> groupAlbum(Object albumId, String gid) {
        Map<String, Object> a = albums.get(Json.num(albumId, -1));
        return a != null && isGroup(a) && String.valueOf(a.get("owner")).equals(gid) ? a : null;
    }

    private Map<String, Object> defaultAlbum(long owner) {
        for (Map<String, Object> a : albums.values()) {
            if (!isGroup(a) && Json.num(a.get("owner"), 0) == owner) {
                return a;
            }
        }
        long albumId = ids.getAndIncrement();
        Map<String, Object> a = HttpApi.map("album_id", albumId, "owner", owner, "album_name", "默认相册",
                "album_desc", "", "group", 0);
        albums.put(albumId, a);
        return a;
    }

    private String newUpload(Map<String, Object> album, Object md5, Object name, Object size, long me) {
        String upload = "u" + ids.getAndIncrement();
        uploads.put(upload, new Object[] {album.get("album_id"), String.valueOf(md5), String.valueOf(name),
            Json.num(size, 0), new ByteArrayOutputStream(), me});
        return upload;
    }

    /** Ends an upload: the photo, or null when its bytes don't come to its size. */
    private Map<String, Object> finish(String uploadId) {
        Object[] up = uploads.get(uploadId);
        if (up == null || ((ByteArrayOutputStream) up[4]).size() != (Long) up[3]) {
            return null;
        }
        uploads.remove(uploadId);
        byte[] bytes = ((ByteArrayOutputStream) up[4]).toByteArray();
        long pid = ids.getAndIncrement();
        Map<String, Object> p = HttpApi.map("pid", pid, "uid", uapUid((Long) up[5]), "album_id", up[0],
                "create_time", String.valueOf(now()), "update_time", String.valueOf(now()),
                "file_md5", Store.digest("MD5", bytes), "name", up[2], "bytes", bytes, "oap_uid", up[5]);
        photos.put(pid, p);
        return p;
    }

    private Map<String, Object> photoJson(Map<String, Object> p, long me, String base) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(p);
        out.remove("bytes");
        out.remove("oap_uid");
        String url = base + "file?pid=" + p.get("pid");
        out.put("url_160", url);
        out.put("url_480", url);
        long pid = Json.num(p.get("pid"), 0);
        int liked = 0;
        for (String l : likes) {
            if (l.startsWith(pid + "/")) {
                liked++;
            }
        }
        int said = 0;
        for (Map<String, Object> c : comments) {
            if (Json.num(c.get("pid"), 0) == pid) {
                said++;
            }
        }
        out.put("nav_cnt", 0);
        out.put("praise_cnt", liked);
        out.put("comment_cnt", said);
        out.put("my_praise", likes.contains(pid + "/" + me) ? 1 : 0);
        return out;
    }

    private Map<String, Object> groupPhotoJson(Map<String, Object> p, long me, String base, String gid) {
        Map<String, Object> out = photoJson(p, me, base);
        String url = base + "gphoto/file?pic_id=" + p.get("pid") + "&type=";
        out.put("pic_id", p.get("pid"));
        out.put("uid", p.get("oap_uid"));
        Map<String, Object> thumb = new LinkedHashMap<String, Object>();
        thumb.put("0", HttpApi.map("url", url + "160_160", "type", "160_160"));
        thumb.put("3", HttpApi.map("url", url + "480_480", "type", "480_480"));
        out.put("thumb", thumb);
        return out;
    }
}
