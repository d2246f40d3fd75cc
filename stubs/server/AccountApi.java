// Stand-in for the backend's account endpoints (SMS codes, login/register, passwords, WeChat login, profile, phone
// change, account cancellation) and the user centre's data (vehicles, addresses, intention orders, coupons, order
// counts, feedback, certification): users and their data live in memory. SMS codes are logged, as a gateway would
// send them; WeChat auth codes are issued by wechatCode(openId), as the WeChat app would hand them to the client.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountApi {
    /** Users by phone; each a map of the profile fields PersonalData reads plus "password". */
    public static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** Last SMS code sent to each phone, and phones whose code was checked (validateCode) for a password reset. */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> verified = new ConcurrentHashMap<>();
    /** Session tokens -> user code; WeChat auth codes -> openId; openId -> phone bound to it. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    public static final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    public static final Map<String, String> wechatBindings = new ConcurrentHashMap<>();
    /** Per user code: vehicles, addresses, intention orders, feedback, coupons/points and order counts. */
    public static final Map<String, List<Map<String, Object>>> vehicles = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> orders = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> feedback = new ConcurrentHashMap<>();
    public static final Map<String, int[]> tickets = new ConcurrentHashMap<>();
    public static final Map<String, int[]> orderCounts = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(1000);
    private static final Random random = new Random();

    public static void register(BackendServer server) {
        server.route("clgg/user/sendCheckCode/*", r -> sendCode(last(r, 0)));
        server.route("clgg/user/validateCode/*", r -> {
            String phone = last(r, 1);
            if (!codeOk(phone, last(r, 0))) return status(false, "验证码错误");
            verified.put(phone, true);
            return status(true, "验证成功");
        });
        server.route("clgg/user/sLogin", AccountApi::login);
        server.route("clgg/user/appResetPassword", r -> {
            Map<String, String> f = fields(r);
            String phone = first(f, "phone", "mobile", "account");
            Map<String, Object> user = users.get(String.valueOf(phone));
            if (user == null) return status(false, "该手机号未注册");
            if (verified.remove(phone) == null) return status(false, "请先验证手机号");
            user.put("password", first(f, "password", "newPassword"));
            return status(true, "密码修改成功");
        });
        server.route("clgg/user/modifyPassword", r -> {
            Map<String, String> f = fields(r);
            Map<String, Object> user = byCode(userCode(r));
            if (user == null) user = users.get(String.valueOf(first(f, "phone", "mobile", "account")));
            if (user == null) return status(false, "用户不存在");
            if (!String.valueOf(user.get("password")).equals(first(f, "oldPassword", "oldPwd"))) return status(false, "原密码错误");
            user.put("password", first(f, "newPassword", "password"));
            return status(true, "密码修改成功");
        });
        server.route("clgg/sys/user/weChatLogin", r -> {
            String openId = wechatCodes.remove(String.valueOf(r.param("code")));
            if (openId == null) return fail("微信授权失败");
            String phone = wechatBindings.get(openId);
            Map<String, Object> out = session(phone == null ? null : users.get(phone));
            out.put("isBound", phone != null);
            out.put("openid", openId);
            // WeChat issues its own unionid, but this stub derives it from the openId by putting
            // "u" in front. For example, openId "abc" always gives unionid "uabc", so the value
            // can be predicted without WeChat.
            out.put("unionid", "u" + openId);
            return out;
        });
        server.route("clgg/sys/user/weBoundPhone", r -> {
            Map<String, String> f = fields(r);
            String phone = first(f, "phone", "mobile");
            if (!codeOk(phone, first(f, "vCode", "code", "checkCode"))) return fail("验证码错误");
            wechatBindings.put(String.valueOf(first(f, "openId", "openid")), phone);
            return session(users.computeIfAbsent(phone, AccountApi::newUser));
        });
        server.route("clgg/api/client/list", r -> {
            Map<String, Object> user = byCode(userCode(r));
            if (user == null) return fail("登录已过期，请重新登录");
            Map<String, Object> data = new LinkedHashMap<>(user);
            data.remove("password");
            return ok("data", data);
        });
        server.route("clgg/api/client/update", r -> {
            Map<String, Object> user = byCode(userCode(r));
            if (user == null) return fail("登录已过期，请重新登录");
            Map<String, String> f = fields(r);
            for (String k : new String[]{"gender", "nickName", "realName", "clientSign", "inviteCode"})
                if (f.get(k) != null) user.put(k, f.get(k));
            return ok();
        });
        server.route("clgg/api/client/update/account", r -> {
            String oldPhone = r.param("oldPhone"), phone = r.param("phone");
            Map<String, Object> user = byCode(r.param("userCode"));
            if (user == null || !String.valueOf(user.get("userName")).equals(oldPhone)) return fail("账号不存在");
            if (users.containsKey(phone)) return fail("该手机号已注册");
            if (!codeOk(phone, r.param("vCode"))) return fail("验证码错误");
            users.remove(oldPhone);
            user.put("userName", phone);
            user.put("mobile", phone);
            users.put(phone, user);
            return ok();
        });
        server.route("clgg/api/client/upload", r -> {
            Map<String, Object> user = byCode(userCode(r));
            if (user == null) return fail("登录已过期，请重新登录");
            String file = fields(r).getOrDefault("file", "head.png");
            user.put("headImg", BackendServer.get().baseUrl + "image/" + user.get("userCode") + "/" + file);
            return ok("url", user.get("headImg"));
        });
        server.route("clgg/sys/user/logout", r -> {
            String phone = r.param("phone");
            Map<String, Object> user = users.get(String.valueOf(phone));
            if (user == null || !user.get("userCode").equals(r.param("userCode"))) return fail("账号不存在");
            if (!codeOk(phone, r.param("vCode"))) return fail("验证码错误");
            cancel(user);
            return ok("msg", "注销成功");
        });
        server.route("clgg/api/client/unsubscribe/*", r -> {
            Map<String, Object> user = byCode(last(r, 0));
            if (user == null) return fail("账号不存在");
            cancel(user);
            return ok();
        });
        server.route("clgg/api/vehicleInfo/list", r -> ok("vehicleInfoList", list(vehicles, r.param("userCode"))));
        server.route("clgg/api/vehicleInfo/add", r -> {
            Map<String, String> f = fields(r);
            String plate = first(f, "carNumber", "vehicleNo", "carNo", "plateNo");
            String vin = first(f, "vinNumber", "vin", "vinNo");
            if (blank(plate)) return fail("请输入车牌号");
            if (blank(vin) || vin.length() != 17) return fail("请输入17位车架号");
            List<Map<String, Object>> own = list(vehicles, first(f, "userCode", "userId"));
            for (Map<String, Object> v : own) if (plate.equals(v.get("carNumber"))) return fail("该车辆已添加");
            own.add(map("carNumber", plate, "vinNumber", vin));
            return ok("msg", "添加成功");
        });
        server.route("clgg/api/vehicleInfo/remove", r -> {
            String vinShort = String.valueOf(r.param("vinShort"));
            boolean removed = list(vehicles, r.param("userId")).removeIf(v -> String.valueOf(v.get("vinNumber")).endsWith(vinShort));
            return removed ? ok() : fail("车辆不存在");
        });
        server.route("clgg/address/list", r -> ok("data", list(addresses, userCode(r))));
        server.route("clgg/address/save", r -> {
            if (userCode(r) == null) return fail("登录已过期，请重新登录");
            Map<String, Object> a = address(fields(r), map("id", seq.incrementAndGet()));
            list(addresses, userCode(r)).add(a);
            return map("success", true, "message", "保存成功");
        });
        server.route("clgg/address/update", r -> {
            Map<String, String> f = fields(r);
            for (Map<String, Object> a : list(addresses, userCode(r)))
                if (String.valueOf(a.get("id")).equals(f.get("id"))) {
                    address(f, a);
                    return map("success", true, "message", "保存成功");
                }
            return map("success", false, "message", "地址不存在");
        });
        server.route("clgg/address/delete", r -> list(addresses, userCode(r)).removeIf(a -> String.valueOf(a.get("id")).equals(r.param("id")))
                ? map("success", true, "message", "删除成功") : map("success", false, "message", "地址不存在"));
        server.route("clgg/api/intention/list", r -> {
            String phone = first(fields(r), "phone", "mobile", "userName");
            Map<String, Object> user = phone == null ? null : users.get(phone);
            if (user == null) return map("code", 1, "msg", "没有查到数据");
            return map("code", 0, "data", map("list", list(orders, String.valueOf(user.get("userCode")))));
        });
        server.route("clgg/integralFlowing/getPointDiscountCoupon", r -> {
            if (userCode(r) == null) return fail("登录已过期，请重新登录");
            int[] t = tickets.getOrDefault(userCode(r), new int[2]);
            return ok("data", map("couponNum", t[0], "integralTotal", t[1]));
        });
        server.route("clgg/truckOrder/sendListCount", r -> map("success", true, "data", counts(r.param("userCode"))[0]));
        server.route("clgg/truckOrder/receiverListCount", r -> map("success", true, "data", counts(r.param("userCode"))[1]));
        server.route("clgg/feedBack/add", r -> {
            Map<String, String> f = fields(r);
            String content = first(f, "content", "feedbackContent");
            if (blank(content)) return fail("请输入反馈内容");
            list(feedback, first(f, "userCode", "userId")).add(new LinkedHashMap<>(f));
            return ok("msg", "提交成功");
        });
        server.route("clgg/vehicleInfo/passport", r -> map("success", true, "identify", map("words_result", recognize(r))));
        server.route("clgg/api/vehicleInfo/updateByUserCode", r -> {
            Map<String, Object> user = byCode(fields(r).get("userCode"));
            if (user == null) return fail("登录已过期，请重新登录");
            user.put("realName", fields(r).get("name"));
            user.put("personalAuthentication", "1");
            return ok();
        });
        server.route("clgg/api/vehicleInfo/saveEnterpriseAuth", r -> {
            Map<String, String> f = fields(r);
            Map<String, Object> user = byCode(f.get("userCode"));
            if (user == null) return fail("登录已过期，请重新登录");
            if (!codeOk(f.get("phone"), f.get("vCode"))) return fail("验证码错误");
            user.put("companyAuthentication", "1");
            user.put("enterpriseName", f.get("companyName"));
            user.put("enterpriseDefault", "1");
            return ok();
        });
    }

    /** The user code of a request: the session token in Authorization (with or without its type), else a userCode field. */
    public static String userCode(BackendServer.Request r) {
        String auth = r.header("Authorization");
        if (auth != null) {
            String code = tokens.get(auth.substring(auth.lastIndexOf(' ') + 1));
            if (code != null) return code;
        }
        return fields(r).get("userCode");
    }

    /** The user with this phone, registered as an SMS login would register it. */
    public static Map<String, Object> user(String phone) {
        return users.computeIfAbsent(phone, AccountApi::newUser);
    }

    /** A login reply (userCode, jwtToken, tokenType, phone) for this phone's user, as the login endpoint gives it. */
    public static Map<String, Object> newSession(String phone) {
        return session(user(phone));
    }

    /** An auth code the WeChat app would return to the client for this WeChat user. */
    public static String wechatCode(String openId) {
        String code = "wx" + seq.incrementAndGet();
        wechatCodes.put(code, openId);
        return code;
    }

    public static Map<String, Object> byCode(String userCode) {
        for (Map<String, Object> u : users.values()) if (u.get("userCode").equals(userCode)) return u;
        return null;
    }

    private static Object sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return status(false, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS] to " + phone + ": verification code " + code);
        return status(true, "验证码已发送");
    }

    private static boolean codeOk(String phone, String code) {
        return code != null && code.equals(smsCodes.get(String.valueOf(phone)));
    }

    /** loginType "1": SMS code (registers an unknown phone); otherwise the password of a registered user. */
    private static Object login(BackendServer.Request r) {
        Map<String, String> f = fields(r);
        String phone = first(f, "account", "phone", "mobile", "userName", "username");
        String type = first(f, "loginType", "userType", "type");
        Map<String, Object> user = users.get(String.valueOf(phone));
        if ("1".equals(type)) {
            if (!codeOk(phone, first(f, "code", "vCode", "checkCode", "loginFrom"))) return fail("验证码错误");
            smsCodes.remove(phone);
            if (user == null) users.put(phone, user = newUser(phone));
        } else {
            if (user == null) return fail("该手机号未注册");
            if (user.get("password") == null || !user.get("password").equals(first(f, "password", "pwd"))) return fail("账号或密码错误");
        }
        return session(user);
    }

    private static Map<String, Object> newUser(String phone) {
        String code = String.valueOf(seq.incrementAndGet()); // numeric: screens read it with toInt()
        return map("userCode", code, "userId", code, "userName", phone, "mobile", phone, "nickName", "",
                "realName", "", "headImg", "", "articlePath", "", "gender", "", "clientSign", "", "inviteCode", "",
                "personalAuthentication", "0", "companyAuthentication", "0", "enterpriseName", "", "enterpriseDefault", "0");
    }

    /** A login reply: a new token for the user, or an unsuccessful reply without one. */
    private static Map<String, Object> session(Map<String, Object> user) {
        if (user == null) return map("success", true);
        String token = UUID.randomUUID().toString();
        tokens.put(token, String.valueOf(user.get("userCode")));
        return ok("userCode", user.get("userCode"), "userName", user.get("userName"), "phone", user.get("userName"),
                "jwtToken", token, "tokenType", "Bearer", "msg", "登录成功");
    }

    private static void cancel(Map<String, Object> user) {
        users.remove(String.valueOf(user.get("userName")));
        tokens.values().removeIf(c -> c.equals(user.get("userCode")));
        wechatBindings.values().removeIf(p -> p.equals(user.get("userName")));
    }

    private static Map<String, Object> address(Map<String, String> f, Map<String, Object> a) {
        for (String k : new String[]{"province", "city", "area", "addr", "contacts", "mobile"}) if (f.get(k) != null) a.put(k, f.get(k));
        a.put("enabled", Boolean.parseBoolean(f.get("enabled")));
        return a;
    }

    private static int[] counts(String user) {
        return orderCounts.getOrDefault(String.valueOf(user), new int[2]);
    }

    /** Reads the uploaded photo's "field=value" lines (what a test writes into the photo) as {field: {words: value}}. */
    private static Map<String, Object> recognize(BackendServer.Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : fields(r).entrySet()) {
            if (!e.getKey().endsWith(".content")) continue;
            for (String line : e.getValue().split("\n")) {
                int i = line.indexOf('=');
                if (i > 0) out.put(line.substring(0, i).trim(), map("words", line.substring(i + 1).trim()));
            }
        }
        return out;
    }

    /** The n-th path segment from the end. */
    private static String last(BackendServer.Request r, int n) {
        String[] s = r.path.split("/");
        return s[s.length - 1 - n];
    }

    /** Query, JSON, form and multipart text fields of a request (a file part gives its file name, and its text as name.content). */
    static Map<String, String> fields(BackendServer.Request r) {
        Map<String, String> f = new HashMap<>(r.query);
        String ct = r.header("content-type");
        if (ct != null && ct.startsWith("multipart/")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9);
            for (String part : r.body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\"");
                if (head < 0 || n < 0) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4).replaceAll("\r\n$", "");
                int fn = part.indexOf("filename=\"");
                if (fn >= 0 && fn < head) {
                    f.put(name + ".content", value);
                    value = part.substring(fn + 10, part.indexOf('"', fn + 10));
                }
                f.put(name, value);
            }
        } else if (r.body != null && r.body.trim().startsWith("{")) {
            JsonObject json = r.json();
            json.entrySet().forEach(e -> f.put(e.getKey(), e.getValue().isJsonNull() ? null
                    : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else if (r.body != null && r.body.contains("=")) {
            f.putAll(BackendServer.decode(r.body));
        }
        return f;
    }

    private static String first(Map<String, String> f, String... keys) {
        for (String k : keys) if (f.get(k) != null && !f.get(k).isEmpty()) return f.get(k);
        return null;
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> all, String user) {
        return all.computeIfAbsent(String.valueOf(user), k -> new ArrayList<>());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> status(boolean ok, String msg) {
        return map("success", true, "status", ok, "msg", msg);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("success", true);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return map("success", false, "msg", msg);
    }
}
