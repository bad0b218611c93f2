/*
 * Stand-in for the share-file service that chat pictures, voice and files go through (part of the
 * stub server, see StubServer), under /sharefile/ (CHAT_SHARE_FILE_SERVICE_URL): check.php gives a
 * share-file session for a login sid; pictures are posted whole (ops/upload_rest.php), voice and
 * files in chunks (ofs/upload_c_rest.php, upload_u_rest.php, upload_e_rest.php); carry.php copies
 * a file for forwarding; ops/down.php and ofs/down.php give the bytes back. Answers are
 * {result, ...} with 200, 403 (no share-file session) or 406 (login sid unknown).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class SfsApi {

    private final Store store;
    private final AtomicLong ids = new AtomicLong(1);
    /** share-file sid -> uid */
    private final Map<String, Long> sessions = new LinkedHashMap<String, Long>();
    /** fkey -> {owner uid, name, size, bytes (a ByteArrayOutputStream while uploading), done} */
    private final Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();

    SfsApi(Store store) {
        this.store = store;
    }

    private static Map<String, Object> result(int code, Object... kv) {
        Map<String, Object> m = HttpApi.map(kv);
        m.put("result", code);
        if (code != 200) {
            m.put("errorinfo", code == 406 ? "登录会话无效" : code == 403 ? "共享文件会话无效" : "请求有误");
        }
        return m;
    }

    /** The answer to a share-file call: a JSON map, or the bytes of a download (null when none). */
    synchronized Object handle(String api, Map<String, String> q, Map<String, String> cookies, byte[] body,
            String contentType) {
        if (api.equals("check.php")) {
            Long uid = store.sessions.get(q.get("s"));
            if (uid == null) {
                return result(406);
            }
            String sid = store.newToken();
            sessions.put(sid, uid);
            return result(200, "sid", sid);
        }
        if (api.equals("ofs/down.php") || api.equals("ops/down.php")) {
            Object[] f = files.get(q.get("k"));
            return f == null || !(Boolean) f[4] ? null : ((ByteArrayOutputStream) f[3]).toByteArray();
        }
        Long me = null;
        for (String sid : new String[] {cookies.get("PHPSESSID"), cookies.get("OAPSID"), q.get("sid")}) {
            if (sid != null && sessions.containsKey(sid)) {
                me = sessions.get(sid);
            }
        }
        if (me == null && api.equals("ops/upload_rest.php")) {
            me = store.sessions.get(q.get("s"));
        }
        if (me == null) {
            return result(403);
        }
        Map<String, String> form = form(body, contentType);
        switch (api) {
        case "ops/upload_rest.php": {
            byte[] data = WeiboApi.multipartPart(body, contentType, "upfile");
            if (data == null) {
                return result(400);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(data, 0, data.length);
            String fkey = "f" + ids.getAndIncrement();
            files.put(fkey, new Object[] {me, "upfile.jpg", (long) data.length, out, true});
            return result(200, "fkey", fkey);
        }
        case "ofs/upload_c_rest.php": {
            String fkey = "f" + ids.getAndIncrement();
            files.put(fkey, new Object[] {me, form.get("n"), Json.num(form.get("sz"), 0), new ByteArrayOutputStream(),
                false});
            return result(200, "fkey", fkey);
        }
        case "ofs/upload_u_rest.php": {
            Object[] f = files.get(form.get("k"));
            byte[] chunk = WeiboApi.multipartPart(body, contentType, "chunk");
            ByteArrayOutputStream out = f == null ? null : (ByteArrayOutputStream) f[3];
            if (out == null || chunk == null || (Boolean) f[4] || Json.num(form.get("rs"), -1) != out.size()
                    || Json.num(form.get("re"), -1) != out.size() + chunk.length - 1) {
                return result(400);
            }
            out.write(chunk, 0, chunk.length);
            return result(200);
        }
        case "ofs/upload_e_rest.php": {
            Object[] f = files.get(form.get("k"));
            if (f == null || ((ByteArrayOutputStream) f[3]).size() != (Long) f[2]) {
                return result(400);
            }
            f[4] = true;
            return result(200);
        }
        case "ofs/carry.php": {
            Object[] f = files.get(q.get("k"));
            if (f == null || !(Boolean) f[4]) {
                return result(400);
            }
            String fkey = "f" + ids.getAndIncrement();
            files.put(fkey, new Object[] {me, f[1], f[2], f[3], true});
            return result(200, "fkey", fkey);
        }
        default:
            return result(404);
        }
    }

    /** The fields of a form body: url-encoded, or the text parts of a multipart body. */
    private static Map<String, String> form(byte[] body, String contentType) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (contentType.startsWith("multipart")) {
            for (String name : new String[] {"k", "rs", "re", "n", "sz", "m", "s", "sh"}) {
                byte[] v = WeiboApi.multipartPart(body, contentType, name);
                if (v != null) {
                    out.put(name, new String(v, StandardCharsets.UTF_8));
                }
            }
            return out;
        }
        for (String part : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                try {
                    out.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }
}
