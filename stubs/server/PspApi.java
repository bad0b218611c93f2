/*
 * Stand-in for the public-number server (part of the stub server, see StubServer), at the root of
 * the HTTP port (CHAT_PUBLIC_NUMBER_URL): /91u/psp/defaultlist, sublist and info, /91u/menu/get
 * and /91u/media/logo. The public numbers come from the data file ("publicnumbers"); a user's
 * subscriptions are what it asked for over the message server (65137 and 65138).
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PspApi {

    private final Store store;

    PspApi(Store store) {
        this.store = store;
    }

    /** The answer: a Reply, or the bytes of a logo. */
    Object handle(String path, Map<String, String> q, long me, String base) throws java.io.IOException {
        Map<String, Object> psp = store.publicNumber(Json.num(q.get("pspid"), -1));
        switch (path) {
        case "/91u/psp/defaultlist":
        case "/91u/psp/sublist": {
            boolean subs = path.endsWith("sublist");
            List<Object> list = new ArrayList<Object>();
            for (Map<String, Object> p : store.publicNumbers) {
                long pspid = Json.num(p.get("pspid"), 0);
                Object[] sub = store.pspSubscription(me, pspid);
                boolean subscribed = sub != null && (Integer) sub[0] == 1;
                if (subs ? subscribed : Json.num(p.get("default"), 0) == 1) {
                    list.add(pspJson(p, me, sub));
                }
            }
            int start = (int) Math.min(list.size(), Json.num(q.get("start"), 0));
            int end = (int) Math.min(list.size(), start + Json.num(q.get("size"), 100));
            return HttpApi.ok(HttpApi.map("total", list.size(), "psp", new ArrayList<Object>(list.subList(start, end))));
        }
        case "/91u/psp/info": {
            if (psp == null) {
                return HttpApi.ok(HttpApi.map("code", 404, "msg", "公众号不存在"));
            }
            Map<String, Object> out = pspJson(psp, me, store.pspSubscription(me, Json.num(psp.get("pspid"), 0)));
            out.put("code", 0);
            out.put("logo", base + "91u/media/logoimg?pspid=" + psp.get("pspid"));
            out.put("qrurl", "");
            out.put("mode", Json.num(psp.get("mode"), 0));
            return HttpApi.ok(out);
        }
        case "/91u/menu/get":
            if (psp == null || psp.get("menu") == null) {
                return HttpApi.ok(HttpApi.map("code", 404, "msg", "该公众号没有菜单"));
            }
            return HttpApi.ok(HttpApi.map("code", 0, "menu", String.valueOf(psp.get("menu"))));
        case "/91u/media/logo":
            return psp == null ? HttpApi.ok(HttpApi.map("code", 404, "msg", "公众号不存在"))
                    : HttpApi.ok(HttpApi.map("code", 0, "url", base + "91u/media/logoimg?pspid=" + psp.get("pspid"),
                            "updatetime", 0));
        case "/91u/media/logoimg":
            // a plain placeholder logo, one colour for all public numbers
            return psp == null ? null : ExtrasApi.icon(-1);
        default:
            return HttpApi.fail(404, "无此接口");
        }
    }

    private java.util.Map<String, Object> pspJson(Map<String, Object> p, long me, Object[] sub) {
        long pspid = Json.num(p.get("pspid"), 0);
        return HttpApi.map("pspid", pspid, "name", p.get("name"), "type", Json.num(p.get("type"), 0),
                "description", p.get("description"), "auth", Json.num(p.get("auth"), 0), "subway", 0,
                "subcount", store.pspSubscribers(pspid), "status", sub == null ? 0 : sub[0],
                "sub_time", sub == null ? "" : String.valueOf(sub[1]), "unsub_time", sub == null ? "" : String.valueOf(sub[2]));
    }
}
