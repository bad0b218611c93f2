/*
 * Stand-in for the account and organisation back ends (part of the stub server, see StubServer):
 * the login API's account paths (LOGIN_API_SERVICE_URL: user/password, student/verify, reg, bind
 * and appeal, join/bind, account/bind), the OAP passport check and unit binding (passport/check,
 * org/userbind, org/userbindapply, unit/servicesim), the join and registration server (join/* at
 * the OA root and at api.example, register/*) and the 91 passport's SMS paths and sign-in
 * (ndsoap/* at uap.service.example and uap.example) with the cookie login (passport/cookielogin).
 *
 * An identity is a user of a unit in the data file; it is bound to an account when it has a
 * uap_uid, and the account's name is its uap_account (else its username). The codes it "sends"
 * by SMS are printed on the server's output, as a phone would show them. A 91 passport account
 * is one of the data file's passports (bound to no identity yet) or the uap_account of an
 * identity, with its password; its sign-in gives a cookie that names its uap_uid.
 */
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountApi {

    private final Store store;
    private final StudentApi students;
    /** phone or email -> the last code sent to it to join a unit; "ndsoap/" + phone -> the passport's */
    private final Map<String, String> codes = new LinkedHashMap<String, String>();
    /** the requests to join a unit, each {unitid, classid, username, mobilephone, applydesc, uid, time} */
    private final List<Map<String, Object>> bindApplies = new ArrayList<Map<String, Object>>();
    /** the students' appeals, each {unitid, username, idcardno, mobilephone, email, specialty, type, time} */
    private final List<Map<String, Object>> appeals = new ArrayList<Map<String, Object>>();
    /** the applications for a service (unit/servicesim), each {uid, appid, code, msg, time} */
    private final List<Map<String, Object>> serviceApplies = new ArrayList<Map<String, Object>>();
    /** the cookies of the 91 passport's sign-ins -> {uap_uid, account} */
    private final Map<String, Object[]> cookies = new LinkedHashMap<String, Object[]>();

    AccountApi(Store store, StudentApi students) {
        this.store = store;
        this.students = students;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A reply of the login API and the join server: HTTP 200 with the code and message in the body. */
    private static HttpApi.Reply answer(int code, String msg) {
        return HttpApi.ok(HttpApi.map("code", code, "msg", msg));
    }

    private static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    /** The name of the account an identity is bound to. */
    private static String account(Map<String, Object> u) {
        return str(u.get("uap_account")).isEmpty() ? str(u.get("username")) : str(u.get("uap_account"));
    }

    private static boolean bound(Map<String, Object> u) {
        return Json.num(u.get("uap_uid"), 0) > 0;
    }

    /** The identity of a unit (any unit when unitid is absent) with this name and id card number. */
    private Map<String, Object> identity(Object unitid, Object name, Object idcardno) {
        for (Map<String, Object> u : store.users.values()) {
            if ((unitid == null || Json.num(u.get("unitid"), 0) == Json.num(unitid, -1))
                    && str(u.get("nickname")).equals(str(name)) && !str(idcardno).isEmpty()
                    && str(u.get("idcardno")).equals(str(idcardno))) {
                return u;
            }
        }
        return null;
    }

    /** The identities of a person by name and phone or email. */
    private List<Map<String, Object>> identities(Object name, Object mobile, Object email) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : store.users.values()) {
            if (str(u.get("nickname")).equals(str(name)) && (!str(mobile).isEmpty()
                    ? str(u.get("mobilephone")).equals(str(mobile)) : !str(email).isEmpty() && str(u.get("email")).equals(str(email)))) {
                out.add(u);
            }
        }
        return out;
    }

    /** Whether an account name is taken by a user's account, login name, job or student number. */
    private boolean taken(String name) {
        for (Map<String, Object> u : store.users.values()) {
            if (name.equals(account(u)) || name.equals(u.get("username")) || name.equals(u.get("workid"))
                    || name.equals(u.get("studentid")) || name.equals(u.get("secphone"))) {
                return true;
            }
        }
        for (Map<String, Object> p : store.passports) {
            if (name.equals(p.get("account"))) {
                return true;
            }
        }
        return false;
    }

    private synchronized long newUapUid() {
        long max = 20000;
        for (Map<String, Object> u : store.users.values()) {
            max = Math.max(max, Json.num(u.get("uap_uid"), 0));
        }
        for (Map<String, Object> p : store.passports) {
            max = Math.max(max, Json.num(p.get("uap_uid"), 0));
        }
        return max + 1;
    }

    /** Binds an identity to an account. */
    private static void bind(Map<String, Object> u, long uapUid, String account) {
        u.put("uap_uid", uapUid);
        u.put("uap_account", account);
        u.remove("authcode");
        u.put("updatetime", now());
    }

    /** Sends a code to a phone or email: kept under the key and printed as the SMS would show it. */
    private synchronized void send(String key, String to) {
        String code = store.newCaptchaCode();
        codes.put(key, code);
        System.out.println("stub server: SMS to " + to + ": 验证码 " + code);
    }

    private synchronized boolean codeMatches(String key, Object sent) {
        return !str(sent).isEmpty() && str(sent).equals(codes.get(key));
    }

    /** A new session of a user, with a ticket for the blowfish: {sid, ticket}. */
    private String[] login(long uid, Object blowfish) {
        String sid = store.newToken();
        store.sessions.put(sid, uid);
        String ticket = store.newToken();
        store.tickets.put(ticket, new Object[] {uid, str(blowfish)});
        return new String[] {sid, ticket};
    }

    private Map<String, Object> unitUser(Map<String, Object> u) {
        Map<String, Object> unit = store.units.get(Json.num(u.get("unitid"), 0));
        return HttpApi.map("unit_id", u.get("unitid"), "unitname", unit == null ? "" : unit.get("unitname"),
                "uid", u.get("uid"), "username", u.get("nickname"));
    }

    // ---- the login API (/loginapi/) ----

    /** The login API's account paths; me is the session's user or null. Null for another path. */
    synchronized HttpApi.Reply loginApi(String path, Map<String, Object> req, Long me) {
        switch (path) {
        case "user/password": {
            if (me == null) {
                return HttpApi.fail(401, "会话已失效，请重新登录");
            }
            Map<String, Object> self = store.users.get(me);
            if (!str(self.get("password")).equals(str(req.get("curr_password")))) {
                return HttpApi.refuse(403, "当前密码不正确");
            }
            if (str(req.get("new_password")).isEmpty()) {
                return HttpApi.refuse(400, "新密码不能为空");
            }
            self.put("password", str(req.get("new_password")));
            return HttpApi.ok(HttpApi.map("code", 200));
        }
        case "student/verify": {
            Map<String, Object> u = identity(req.get("unitid"), req.get("username"), req.get("idcardno"));
            if (u == null) {
                return answer(417, "姓名与身份证号不符");
            }
            if (bound(u)) {
                return HttpApi.ok(HttpApi.map("code", 418, "msg", "该身份已绑定帐号", "uap_account", account(u)));
            }
            return answer(200, "核对成功");
        }
        case "student/reg": {
            Map<String, Object> u = identity(req.get("unitid"), req.get("username"), req.get("idcardno"));
            String name = str(req.get("uap_account"));
            if (u == null) {
                return answer(417, "姓名与身份证号不符");
            }
            if (bound(u)) {
                return HttpApi.ok(HttpApi.map("code", 418, "msg", "该身份已绑定帐号", "uap_account", account(u)));
            }
            if (name.isEmpty() || str(req.get("password")).isEmpty()) {
                return answer(400, "请填写帐号和密码");
            }
            if (taken(name)) {
                return answer(419, "帐号已存在");
            }
            long uapUid = newUapUid();
            bind(u, uapUid, name);
            u.put("password", str(req.get("password")));
            students.joined(Json.num(u.get("uid"), 0));
            String[] login = login(Json.num(u.get("uid"), 0), req.get("blowfish"));
            return HttpApi.ok(HttpApi.map("code", 200, "msg", "注册成功", "uap_uid", uapUid, "oap_uid", u.get("uid"),
                    "uap_sid", login[0], "ticket", login[1]));
        }
        case "student/bind": {
            if (me == null) {
                return HttpApi.fail(401, "会话已失效，请重新登录");
            }
            Map<String, Object> u = identity(req.get("unitid"), req.get("username"), req.get("idcardno"));
            if (u == null) {
                return answer(417, "姓名与身份证号不符");
            }
            if (bound(u)) {
                return HttpApi.ok(HttpApi.map("code", 418, "msg", "该身份已绑定帐号", "uap_account", account(u)));
            }
            Map<String, Object> self = store.users.get(me);
            if (self == null) {
                // the own session of a 91 account bound to no identity: the account and its sessions are this identity's now
                for (Map<String, Object> p : store.passports) {
                    self = Json.num(p.get("uap_uid"), 0) == -me ? HttpApi.map("uap_uid", -me, "uap_account", p.get("account")) : self;
                }
                long uid = Json.num(u.get("uid"), 0);
                store.sessions.replaceAll((sid, owner) -> owner.equals(me) ? uid : owner);
            }
            bind(u, Json.num(self.get("uap_uid"), 0) > 0 ? Json.num(self.get("uap_uid"), 0) : newUapUid(), account(self));
            students.joined(Json.num(u.get("uid"), 0));
            return HttpApi.ok(HttpApi.map("code", 200, "msg", "绑定成功", "oap_uid", u.get("uid")));
        }
        case "student/appeal": {
            if (str(req.get("username")).isEmpty() || str(req.get("idcardno")).isEmpty()
                    || str(req.get("mobilephone")).isEmpty()) {
                return answer(400, "请填写姓名、身份证号和手机号");
            }
            appeals.add(HttpApi.map("unitid", req.get("unit_id"), "username", req.get("username"),
                    "idcardno", req.get("idcardno"), "mobilephone", req.get("mobilephone"), "email", str(req.get("email")),
                    "specialty", str(req.get("specialty")), "type", req.get("type"), "time", now()));
            return answer(200, "申诉已提交，请等待学校审核");
        }
        case "join/bind": {
            if (me == null) {
                return HttpApi.fail(401, "会话已失效，请重新登录");
            }
            if (!codeMatches(str(req.get("mobile")), req.get("verifycode"))) {
                return answer(403, "验证码错误");
            }
            Map<String, Object> self = store.users.get(me);
            List<Map<String, Object>> chosen = chosen(req.get("users"), req.get("name"), req.get("mobile"));
            if (chosen == null) {
                return answer(404, "没有找到您在该单位的身份");
            }
            return bindAll(chosen, self);
        }
        case "account/bind": {
            if (me == null) {
                return HttpApi.fail(401, "会话已失效，请重新登录");
            }
            if (!str(store.users.get(me).get("password")).equals(str(req.get("password")))) {
                return answer(403, "工号密码不正确");
            }
            Object[] signIn = cookies.get(str(req.get("logincookie")));
            if (signIn == null) {
                return answer(403, "91通行证登录已失效，请重新登录");
            }
            bind(store.users.get(me), (Long) signIn[0], (String) signIn[1]);
            return HttpApi.ok(HttpApi.map("code", 200, "msg", "绑定成功", "uap_uid", signIn[0]));
        }
        default:
            return null;
        }
    }

    /** The identities a request names as users [{unit_id, uid}], each of this person; null when one is not. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> chosen(Object users, Object name, Object mobile) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object o : users instanceof List ? (List<Object>) users : new ArrayList<Object>()) {
            Map<String, Object> one = o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
            Map<String, Object> u = store.users.get(Json.num(one.get("uid"), -1));
            if (u == null || Json.num(u.get("unitid"), 0) != Json.num(one.get("unit_id"), -1)
                    || !identities(name, mobile, null).contains(u)) {
                return null;
            }
            out.add(u);
        }
        return out.isEmpty() ? null : out;
    }

    /** Binds the identities to the account of self: 409 when all of them already are. */
    private HttpApi.Reply bindAll(List<Map<String, Object>> chosen, Map<String, Object> self) {
        long uapUid = Json.num(self.get("uap_uid"), 0) > 0 ? Json.num(self.get("uap_uid"), 0) : newUapUid();
        int done = 0;
        for (Map<String, Object> u : chosen) {
            if (bound(u) && Json.num(u.get("uap_uid"), 0) != uapUid) {
                return HttpApi.ok(HttpApi.map("code", 416, "msg", "该身份已绑定其他帐号", "uap_account", account(u)));
            }
        }
        for (Map<String, Object> u : chosen) {
            if (!bound(u)) {
                bind(u, uapUid, account(self));
                done++;
            }
        }
        if (Json.num(self.get("uap_uid"), 0) <= 0) {
            bind(self, uapUid, account(self));
        }
        return done == 0 ? answer(409, "您已加入该单位") : answer(200, "加入成功");
    }

    // ---- the OAP passport check, cookie login and unit binding (/oap/) ----

    /**
     * passport/cookielogin: the identity bound to the account of a 91 sign-in's cookie (the one
     * of uid when it is given) logs in; an account bound to none gets a session of its own, without
     * a uid or unit (403 when a uid is asked for).
     */
    synchronized HttpApi.Reply cookieLogin(Map<String, Object> req) {
        Object[] signIn = cookies.get(str(req.get("cookie")));
        if (signIn == null) {
            return HttpApi.fail(403, "91通行证登录已失效，请重新登录");
        }
        for (Map<String, Object> u : store.users.values()) {
            if (Json.num(u.get("uap_uid"), 0) == (Long) signIn[0]
                    && (Json.num(req.get("uid"), 0) <= 0 || Json.num(req.get("uid"), 0) == Json.num(u.get("uid"), 0))) {
                // the ticket's blowfish as the ticket login compares it
                String[] login = login(Json.num(u.get("uid"), 0), String.valueOf(req.get("blowfish")));
                return HttpApi.ok(HttpApi.map("uap_sid", login[0], "uap_uid", signIn[0], "uid", u.get("uid"),
                        "unitid", u.get("unitid"), "ticket", login[1], "nickname", u.get("nickname"), "type", u.get("type")));
            }
        }
        if (Json.num(req.get("uid"), 0) <= 0) {
            String sid = store.newToken();
            store.sessions.put(sid, -(Long) signIn[0]);
            return HttpApi.ok(HttpApi.map("uap_sid", sid, "uap_uid", signIn[0]));
        }
        return HttpApi.fail(403, "该91通行证未绑定单位帐号");
    }

    /** passport/check: the user of the session uap_sid. */
    HttpApi.Reply passportCheck(Map<String, Object> req) {
        Long uid = store.sessions.get(str(req.get("uap_sid")));
        if (uid == null) {
            return HttpApi.fail(403, "会话已失效，请重新登录");
        }
        Map<String, Object> u = store.users.get(uid);
        return HttpApi.ok(HttpApi.map("uap_uid", u.get("uap_uid"), "uid", uid, "unitid", u.get("unitid"),
                "uap_account", account(u), "type", u.get("type"), "isorgadmin", Json.num(u.get("admin"), 0)));
    }

    /** The OAP paths of units: org/userbind, org/userbindapply, unit/servicesim. Null for another path. */
    synchronized HttpApi.Reply org(String path, Map<String, Object> req, long me) {
        switch (path) {
        case "org/userbind": {
            // an authorisation code that the unit gave one of its people binds that identity
            Map<String, Object> u = null;
            for (Map<String, Object> one : store.users.values()) {
                if (!str(req.get("authcode")).isEmpty() && str(req.get("authcode")).equals(one.get("authcode"))) {
                    u = one;
                }
            }
            if (u == null) {
                return HttpApi.fail(404, "授权码不存在");
            }
            Map<String, Object> unit = store.units.get(Json.num(u.get("unitid"), 0));
            if (Json.num(req.get("query"), 0) == 1) {
                Map<String, Object> master = store.users.get(Json.num(unit.get("master_uid"), 0));
                return HttpApi.ok(HttpApi.map("unit_id", unit.get("unitid"), "unit_name", unit.get("unitname"),
                        "unit_shortname", unit.get("shortname"), "unit_master", master == null ? "" : master.get("nickname"),
                        "unit_code", unit.get("code"), "unit_type", unit.get("unittype")));
            }
            Map<String, Object> self = store.users.get(me);
            bind(u, Json.num(self.get("uap_uid"), 0) > 0 ? Json.num(self.get("uap_uid"), 0) : newUapUid(), account(self));
            if (!bound(self)) {
                bind(self, Json.num(u.get("uap_uid"), 0), account(self));
            }
            return HttpApi.ok(store.publicUser(u));
        }
        case "org/userbindapply": {
            if (!store.units.containsKey(Json.num(req.get("unitid"), -1))) {
                return HttpApi.fail(404, "单位不存在");
            }
            bindApplies.add(HttpApi.map("unitid", req.get("unitid"), "classid", Json.num(req.get("classid"), 0),
                    "username", str(req.get("username")), "mobilephone", str(req.get("mobilephone")),
                    "applydesc", str(req.get("applydesc")), "uid", me, "time", now()));
            return HttpApi.ok(HttpApi.map());
        }
        case "unit/servicesim":
            serviceApplies.add(HttpApi.map("uid", me, "appid", req.get("appid"), "code", req.get("code"),
                    "msg", str(req.get("msg")), "time", now()));
            return HttpApi.ok(HttpApi.map());
        default:
            return null;
        }
    }

    // ---- the join and registration server (join/*, register/*) ----

    /**
     * join/* and register/* (path without the leading slash); req holds the JSON body, form the
     * url-encoded one; me is the session's user or null. Null for another path.
     */
    synchronized HttpApi.Reply join(String path, Map<String, Object> req, byte[] body, Long me) {
        Map<String, String> form = form(body);
        switch (path) {
        case "join/verify": {
            Object to = !str(req.get("mobile")).isEmpty() ? req.get("mobile") : req.get("email");
            if (identities(req.get("name"), req.get("mobile"), req.get("email")).isEmpty()) {
                return answer(404, "没有找到与姓名和手机号相符的身份");
            }
            send(str(to), str(to));
            return answer(200, "验证码已发送");
        }
        case "join/verifycheck":
        case "join/bindcheck": {
            Object to = !str(req.get("mobile")).isEmpty() ? req.get("mobile") : req.get("email");
            boolean check = path.equals("join/verifycheck") || !str(req.get("verifycode")).isEmpty();
            if (check && !codeMatches(str(to), req.get("verifycode"))) {
                return answer(403, "验证码错误");
            }
            List<Map<String, Object>> found = identities(req.get("name"), req.get("mobile"), req.get("email"));
            if (found.isEmpty()) {
                return answer(404, "没有找到与姓名和手机号相符的身份");
            }
            List<Object> users = new ArrayList<Object>();
            if (path.equals("join/bindcheck")) {
                long mine = me == null ? 0 : Json.num(store.users.get(me).get("uap_uid"), 0);
                boolean all = true;
                for (Map<String, Object> u : found) {
                    if (bound(u) && Json.num(u.get("uap_uid"), 0) != mine) {
                        return HttpApi.ok(HttpApi.map("code", 416, "msg", "该身份已绑定其他帐号", "uap_account", account(u)));
                    }
                    all &= bound(u);
                    if (!bound(u)) {
                        users.add(unitUser(u));
                    }
                }
                if (all) {
                    return answer(409, "您已加入该单位");
                }
            } else {
                for (Map<String, Object> u : found) {
                    users.add(unitUser(u));
                }
            }
            return HttpApi.ok(HttpApi.map("code", 200, "users", users));
        }
        case "join/verifyidcard": {
            List<Object> users = new ArrayList<Object>();
            for (Map<String, Object> u : store.users.values()) {
                if (str(u.get("nickname")).equals(str(req.get("name"))) && !str(req.get("idcard")).isEmpty()
                        && str(req.get("idcard")).equals(u.get("idcardno"))) {
                    users.add(unitUser(u));
                }
            }
            return users.isEmpty() ? answer(404, "姓名与身份证号不符")
                    : HttpApi.ok(HttpApi.map("code", 200, "users", users));
        }
        case "register/loginjoin":
        case "register/regjoin": {
            // the form: name, account, password, mobile or email, verifycode, users[i][unit_id], users[i][uid]
            String to = !str(form.get("mobile")).isEmpty() ? form.get("mobile") : str(form.get("email"));
            if (!codeMatches(to, form.get("verifycode"))) {
                return answer(403, "验证码错误");
            }
            List<Object> listed = new ArrayList<Object>();
            for (int i = 0; form.containsKey("users[" + i + "][uid]"); i++) {
                listed.add(HttpApi.map("uid", form.get("users[" + i + "][uid]"), "unit_id", form.get("users[" + i + "][unit_id]")));
            }
            List<Map<String, Object>> chosen = chosen(listed, form.get("name"), form.get("mobile"));
            if (chosen == null) {
                return answer(404, "没有找到您在该单位的身份");
            }
            String name = str(form.get("account"));
            long uapUid;
            if (path.equals("register/loginjoin")) {
                Map<String, Object> owner = null;
                for (Map<String, Object> u : store.users.values()) {
                    if (bound(u) && name.equals(account(u)) && str(u.get("password")).equals(str(form.get("password")))) {
                        owner = u;
                    }
                }
                if (owner == null) {
                    return answer(403, "帐号或密码错误");
                }
                uapUid = Json.num(owner.get("uap_uid"), 0);
            } else {
                if (name.isEmpty() || str(form.get("password")).isEmpty()) {
                    return answer(400, "请填写帐号和密码");
                }
                if (taken(name)) {
                    return answer(419, "帐号已存在");
                }
                uapUid = newUapUid();
            }
            for (Map<String, Object> u : chosen) {
                if (bound(u) && Json.num(u.get("uap_uid"), 0) != uapUid) {
                    return HttpApi.ok(HttpApi.map("code", 416, "msg", "该身份已绑定其他帐号", "uap_account", account(u)));
                }
            }
            for (Map<String, Object> u : chosen) {
                bind(u, uapUid, name);
                u.put("password", str(form.get("password")));
            }
            Map<String, Object> first = chosen.get(0);
            String[] login = login(Json.num(first.get("uid"), 0), "");
            return HttpApi.ok(HttpApi.map("code", 200, "logininfo", HttpApi.map("sid", login[0],
                    "oap_uid", first.get("uid"), "unit_id", first.get("unitid"), "uap_uid", uapUid)));
        }
        case "register/regbind": {
            // a new account named by the mobile: oapcode is the join code, uapcode the passport's
            String mobile = str(req.get("mobile"));
            if (!codeMatches(mobile, req.get("oapcode")) || !codeMatches("ndsoap/" + mobile, req.get("uapcode"))) {
                return answer(403, "验证码错误");
            }
            if (taken(mobile)) {
                return answer(419, "该手机号已注册");
            }
            List<Map<String, Object>> chosen = chosen(req.get("users"), req.get("name"), mobile);
            if (chosen == null) {
                return answer(404, "没有找到您在该单位的身份");
            }
            long uapUid = newUapUid();
            for (Map<String, Object> u : chosen) {
                if (bound(u)) {
                    return HttpApi.ok(HttpApi.map("code", 416, "msg", "该身份已绑定其他帐号", "uap_account", account(u)));
                }
            }
            for (Map<String, Object> u : chosen) {
                bind(u, uapUid, mobile);
                u.put("password", str(req.get("password")));
            }
            Map<String, Object> first = chosen.get(0);
            String[] login = login(Json.num(first.get("uid"), 0), "");
            return HttpApi.ok(HttpApi.map("code", 200, "logininfo", HttpApi.map("sid", login[0]),
                    "oap_uid", first.get("uid"), "unit_id", first.get("unitid"), "uap_uid", uapUid));
        }
        default:
            return null;
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (String part : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                try {
                    out.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                    // not a form: no field
                }
            }
        }
        return out;
    }

    // ---- the 91 passport's SMS paths (ndsoap/*) ----

    /** ndsoap/* (path without the leading slash). Null for another path. */
    synchronized HttpApi.Reply ndsoap(String path, Map<String, Object> req) {
        if (path.startsWith("ndsoap/getsecphone/")) {
            long uapUid = Json.num(path.substring("ndsoap/getsecphone/".length()), -1);
            for (Map<String, Object> u : store.users.values()) {
                if (Json.num(u.get("uap_uid"), 0) == uapUid && !str(u.get("secphone")).isEmpty()) {
                    return HttpApi.ok(HttpApi.map("phone", u.get("secphone")));
                }
            }
            return HttpApi.fail(404, "未绑定手机");
        }
        String phone = str(req.get("phone"));
        switch (path) {
        case "ndsoap/login": {
            // the sign-in: the password's MD5, as the passport's client sends it
            String name = str(req.get("account"));
            Map<String, Object> owner = null;
            for (Map<String, Object> p : store.passports) {
                owner = name.equals(p.get("account")) ? p : owner;
            }
            for (Map<String, Object> u : store.users.values()) {
                owner = owner == null && name.equals(u.get("uap_account")) ? u : owner;
            }
            if (owner == null || !Store.passwordMatches(owner, str(req.get("password")))) {
                return HttpApi.fail(403, "91通行证帐号或密码错误");
            }
            String cookie = store.newToken();
            cookies.put(cookie, new Object[] {Json.num(owner.get("uap_uid"), 0), name});
            return HttpApi.ok(HttpApi.map("cookie", cookie, "uap_uid", owner.get("uap_uid")));
        }
        case "ndsoap/chkaliasexists":
            // 200: no account has the phone yet
            return taken(phone) ? HttpApi.fail(409, "该手机号已被使用") : HttpApi.ok(HttpApi.map("code", 200));
        case "ndsoap/alias_sendcode":
        case "ndsoap/sendcode":
            if (phone.isEmpty()) {
                return HttpApi.fail(400, "请填写手机号");
            }
            send("ndsoap/" + phone, phone);
            return HttpApi.ok(HttpApi.map("msg", "发送短信验证码成功"));
        case "ndsoap/bindsecphone": {
            String secphone = str(req.get("secphone"));
            if (!codeMatches("ndsoap/" + secphone, req.get("verifycode"))) {
                return HttpApi.fail(403, "验证码错误");
            }
            long uapUid = Json.num(req.get("uid"), -1);
            boolean any = false;
            for (Map<String, Object> u : store.users.values()) {
                if (Json.num(u.get("uap_uid"), 0) == uapUid) {
                    u.put("secphone", secphone);
                    any = true;
                }
            }
            // the client takes this text as the success of the binding too
            return any ? HttpApi.ok(HttpApi.map("msg", "发送短信验证码成功")) : HttpApi.fail(404, "用户不存在");
        }
        default:
            return null;
        }
    }
}
