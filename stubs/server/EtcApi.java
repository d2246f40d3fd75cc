// Stand-in for the backend's ETC endpoints (card application, emergency contacts, application tracking, after-sales,
// product conversion, cancellation): keeps each user's applications, contacts, cards and records in memory.
// Photo "recognition" reads the uploaded file as text lines "field=value" (what a test writes into the photo).
package server;

import static server.BackendServer.now;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EtcApi {
    /** ApiService paths sit below EnvConfig.WEB_URL. */
    private static final String P = "clgg/";
    /** Per user code: applications, signed ETC users, emergency contacts, issued cards, cancellations, records. */
    public static final Map<String, List<Map<String, Object>>> applications = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> etcUsers = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> contacts = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> cards = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> cancellations = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> serviceRecords = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> upgradeLog = new ConcurrentHashMap<>();
    public static final Map<String, List<Map<String, Object>>> payOrders = new ConcurrentHashMap<>();
    /** Per user code: products the user may still buy ("all", "0", "1"); product conversion status (1 may convert). */
    public static final Map<String, String> productTypes = new ConcurrentHashMap<>();
    public static final Map<String, Integer> upgradeStatus = new ConcurrentHashMap<>();
    /** Installation outlets, invitation codes, bank card BINs (card number prefix -> {bank, cardType}). */
    public static final List<Map<String, Object>> websites = new ArrayList<>();
    public static final List<String> invitationCodes = new ArrayList<>();
    public static final Map<String, Map<String, Object>> cardBins = new ConcurrentHashMap<>();
    /** SMS codes sent, by serial number (umsMsgNo): {phone, code}; the code is logged as a real SMS gateway would send it. */
    public static final Map<String, String[]> sms = new ConcurrentHashMap<>();
    private static final Map<String, String> loanIds = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(1000);

    public static void register(BackendServer server) {
        server.route(P + "icbc/etc/sg", r -> ok("result", loanIds.computeIfAbsent(String.valueOf(r.param("mobile")), m -> "L" + seq.incrementAndGet())));
        server.route(P + "product/upgrade/queryByUserCode", r -> {
            Map<String, Object> ry = map("retCode", "0000", "rspBody", upgradeStatus.getOrDefault(user(r), 0));
            return ok("ry", ry);
        });
        server.route(P + "product/upgrade/updateStatus", r -> {
            int status = Integer.parseInt(r.param("status"));
            if (upgradeStatus.getOrDefault(user(r), 0) != 1) return fail("no product conversion pending");
            upgradeStatus.put(user(r), status);
            list(upgradeLog, user(r)).add(0, map("createTime", now(), "status", status));
            return ok();
        });
        server.route(P + "product/upgrade/updateStatusLogPage", r -> page(list(upgradeLog, user(r)), "updateStatusLogPage", "total"));
        server.route(P + "icbc/etc/limitProductType", r -> ok("productTypes", productTypes.getOrDefault(user(r), "all")));
        server.route(P + "validateAndCacheCardInfo.json", r -> {
            String no = String.valueOf(r.param("cardNo"));
            for (Map.Entry<String, Map<String, Object>> e : cardBins.entrySet())
                if (no.startsWith(e.getKey())) return new HashMap<>(e.getValue());
            return map("validated", false);
        });
        server.route(P + "vehicleInfo/idCard", r -> map("success", true, "identify", map("words_result", recognize(r, "words"))));
        server.route(P + "vehicleInfo/scan", r -> map("success", true, "identify", map("words_result", recognize(r, "words"))));
        server.route(P + "vehicleInfo/bankCard", r -> map("success", true, "identify", map("result", recognize(r, null))));
        server.route(P + "icbc/etc/sendMessage", r -> {
            String phone = r.param("phoneNo"), card = r.param("cardNo");
            if (blank(phone) || blank(card)) return fail("phone and card number are required");
            String no = String.valueOf(seq.incrementAndGet()), code = String.format("%06d", Math.abs((no + phone).hashCode()) % 1000000);
            sms.put(no, new String[]{phone, code});
            System.out.println("[EtcApi] SMS to " + phone + ": serial " + no + " code " + code);
            return ok("umsMsgNo", no);
        });
        server.route(P + "icbc/etc/getIsOpenUser", r -> ok("icbcEtcUsers", list(etcUsers, user(r))));
        server.route(P + "icbc/etc/checkIsExist", r -> {
            Map<String, String> f = fields(r);
            for (Map.Entry<String, List<Map<String, Object>>> e : applications.entrySet())
                for (Map<String, Object> a : e.getValue())
                    if (!blank(f.get("vehiclePlate")) && f.get("vehiclePlate").equals(a.get("vehiclePlate")))
                        return fail("this plate already has an ETC application");
            for (Map.Entry<String, List<Map<String, Object>>> e : etcUsers.entrySet())
                for (Map<String, Object> u : e.getValue())
                    if (!e.getKey().equals(user(r)) && !blank(f.get("bankCardNo"))
                            && f.get("bankCardNo").equals(((Map<?, ?>) u.get("icbcEtcBankCard")).get("bankCardNo")))
                        return fail("this bank card is bound to another account");
            return ok();
        });
        // Password-free deduction signing (and re-signing for a new card): the SMS code must be the one sent.
        server.route(P + "icbc/etc/getInfoByPassFree", r -> {
            Map<String, String> f = fields(r);
            String[] sent = sms.get(String.valueOf(f.get("umsMsgNo")));
            if (sent == null || !sent[1].equals(f.get("msgCode")) || !sent[0].equals(f.get("phone")))
                return fail("wrong SMS code");
            return ok("agreementNo", "A" + seq.incrementAndGet(), "carnoTail", tail(f.get("bankCardNo")));
        });
        // Opens the ETC user from the signed applicant's data.
        server.route(P + "icbc/etc/openUser", r -> {
            Map<String, String> f = fields(r);
            if (blank(f.get("bankCardNo")) || blank(f.get("certifiNo"))) return fail("bank card and ID number are required");
            List<Map<String, Object>> users = list(etcUsers, user(r));
            Map<String, Object> u = null;
            for (Map<String, Object> x : users) if (f.get("certifiNo").equals(x.get("certifiNo"))) u = x;
            if (u == null) users.add(u = map("id", String.valueOf(seq.incrementAndGet()), "creditStatus", "0"));
            u.putAll(map("name", f.get("name"), "certifiNo", f.get("certifiNo"), "userAddress", f.get("idAddress"),
                    "userPhoneNo", f.get("ecardNoPhoneNo"), "idcardFrontImageUrl", f.get("idcardFrontImage"),
                    "idcardBehindImageUrl", f.get("idcardBehindImage"),
                    "icbcEtcBankCard", map("bankCardNo", f.get("bankCardNo"), "bankCardNoType", f.get("bankCardNoType"),
                            "bankCardImageUrl", f.get("bankCardImage"))));
            return ok("etcUserId", u.get("id"));
        });
        server.route(P + "icbc/emergency/getInfos", r -> ok("icbcEtcEmergencyContacts", list(contacts, user(r))));
        server.route(P + "icbc/emergency/insertOrUpdate", r -> {
            Map<String, String> f = fields(r);
            List<Map<String, Object>> list = list(contacts, user(r));
            if ("1".equals(f.get("type"))) {
                for (Map<String, Object> c : list)
                    if (String.valueOf(c.get("id")).equals(f.get("id")))
                        for (String k : new String[]{"name", "phone", "idcardNo", "relationType"})
                            if (!blank(f.get(k))) c.put(k, f.get(k));
                return ok();
            }
            if (blank(f.get("name")) || blank(f.get("phone"))) return fail("name and phone are required");
            list.add(map("id", seq.incrementAndGet(), "name", f.get("name"), "phone", f.get("phone"), "idcardNo", f.get("idcardNo"),
                    "relationType", f.get("relationType"), "userCode", user(r)));
            return ok();
        });
        server.route(P + "icbc/emergency/delete", r -> {
            list(contacts, user(r)).removeIf(c -> String.valueOf(c.get("id")).equals(r.param("id")));
            return ok();
        });
        server.route(P + "icbc/etc/getEtcInvitationCode", r -> map("success", true, "number", invitationCodes.contains(r.param("invitationCode")) ? 1 : 0));
        BackendServer.Handler plate = r -> {
            String p = fields(r).getOrDefault("plate", fields(r).get("vehiclePlate"));
            if (blank(p)) return fail("plate is required");
            for (List<Map<String, Object>> apps : applications.values())
                for (Map<String, Object> a : apps) if (p.equals(a.get("vehiclePlate"))) return fail("this plate already has an ETC card");
            return ok();
        };
        server.route(P + "icbc/etc/verifyVehicleNo", plate);
        server.route(P + "icbc/etc/verifyVehicleNoBySQT", plate);
        server.route(P + "icbc/etc/getAllWebsite", r -> ok("installWebsites", websites));
        BackendServer.Handler apply = r -> {
            Map<String, String> f = fields(r);
            for (String k : new String[]{"name", "certifiNo", "bankCardNo", "vehiclePlate", "vehicleType"})
                if (blank(f.get(k))) return fail(k + " is required");
            Object free = plate.handle(r);
            if (Boolean.FALSE.equals(((Map<?, ?>) free).get("success"))) return free;
            list(applications, user(r)).add(map("id", String.valueOf(seq.incrementAndGet()), "applyNo", "AP" + seq.incrementAndGet(),
                    "createTime", now(), "vehiclePlate", f.get("vehiclePlate"), "productType", f.get("productType"),
                    "vehicleType", f.get("vehicleType"), "bankCardNo", f.get("bankCardNo"), "status", "0", "fields", plain(f)));
            return ok();
        };
        server.route(P + "etc/cardApply/apply", apply);
        server.route(P + "icbc/etc/signCreditReport", r -> {
            for (Map<String, Object> u : list(etcUsers, user(r))) u.put("creditStatus", "1");
            return ok();
        });
        server.route(P + "icbc/etc/getCheckStatus", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> a : list(applications, user(r))) {
                Map<String, Object> row = new LinkedHashMap<>(a);
                row.remove("fields");
                rows.add(row);
            }
            List<Map<String, Object>> users = list(etcUsers, user(r));
            return ok("icbcETCStatusVoList", rows, "creditStatus", users.isEmpty() ? null : users.get(0).get("creditStatus"));
        });
        server.route(P + "icbc/etc/getTurnBackInfo", r -> {
            Map<String, Object> a = application(r.param("applyNo"));
            if (a == null || !"9".equals(a.get("status"))) return fail("no returned application");
            @SuppressWarnings("unchecked") Map<String, String> f = new HashMap<>((Map<String, String>) a.get("fields"));
            f.putIfAbsent("vehicleColor", f.get("vehicleColo"));
            for (String k : new ArrayList<>(f.keySet())) if (k.endsWith("Image")) f.put(k + "Url", f.get(k));
            return ok("turnBackMessage", a.get("checkLog"), "etcCardInfo", map("invitationCode", f.get("invitationCode")),
                    "icbcEtcTruckInfo", f);
        });
        server.route(P + "icbc/etc/getEtcDetail", r -> {
            Map<String, Object> a = application(r.param("applyNo"));
            if (a == null) return fail("no such application");
            return ok("icbcEtcCheckLog", a.get("checkLog"), "files", a.getOrDefault("files", new ArrayList<>()));
        });
        BackendServer.Handler resubmit = r -> {
            Map<String, String> f = fields(r);
            Map<String, Object> a = application(f.get("applyNo"));
            if (a == null) return fail("no such application");
            @SuppressWarnings("unchecked") Map<String, String> old = (Map<String, String>) a.get("fields");
            for (Map.Entry<String, String> e : plain(f).entrySet()) if (!blank(e.getValue())) old.put(e.getKey(), e.getValue());
            @SuppressWarnings("unchecked") List<Object> files = (List<Object>) a.computeIfAbsent("files", k -> new ArrayList<>());
            for (String k : new String[]{"images", "images2", "images3"})
                if (!blank(f.get(k))) for (String name : f.get(k).split(",")) files.add(map("creditReport", name));
            a.put("status", "0");
            return ok();
        };
        server.route(P + "icbc/etc/editInfoByUser", resubmit);
        server.route(P + "icbc/etc/changeTruckInfo", resubmit);
        server.route(P + "icbc/etc/commitSingle", resubmit);
        server.route(P + "icbc/etc/changeBankCard", r -> {
            Map<String, String> f = fields(r);
            if (blank(f.get("bankCardNo"))) return fail("bank card number is required");
            for (Map<String, Object> u : list(etcUsers, user(r)))
                if (blank(f.get("icbcEtcUserId")) || String.valueOf(u.get("id")).equals(f.get("icbcEtcUserId")))
                    u.put("icbcEtcBankCard", map("bankCardNo", f.get("bankCardNo"), "bankCardNoType", f.get("bankCardNoType"),
                            "bankCardImageUrl", f.get("bankCardImage")));
            for (Map<String, Object> a : list(applications, user(r))) a.put("bankCardNo", f.get("bankCardNo"));
            return ok();
        });
        server.route(P + "icbc/etc/after/getServiceRecord", r -> {
            List<Map<String, Object>> rows = list(serviceRecords, user(r));
            int pageNum = Integer.parseInt(String.valueOf(r.param("pageNum") == null ? "1" : r.param("pageNum")));
            int size = Integer.parseInt(String.valueOf(r.param("pageSize") == null ? "10" : r.param("pageSize")));
            int from = Math.min(rows.size(), (pageNum - 1) * size);
            return ok("serviceRecord", map("rows", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))),
                    "currPage", pageNum, "totalPage", (rows.size() + size - 1) / size));
        });
        server.route(P + "icbc/etc/cancel/getEtcCardCancleList", r -> ok("etcList", list(cards, user(r))));
        server.route(P + "icbc/etc/cancel/getList", r -> ok("etcList", list(cancellations, user(r))));
        server.route(P + "icbc/etc/cancel/processCancellation", r -> {
            Map<String, String> f = fields(r);
            String no = f.getOrDefault("etcNo", f.get("cardNo"));
            for (Map<String, Object> c : list(cancellations, user(r)))
                if (String.valueOf(c.get("eCardNo")).equals(no)) {
                    c.put("status", "0".equals(c.get("status")) ? "1" : "2");
                    return ok();
                }
            for (Map<String, Object> c : list(cards, user(r)))
                if (String.valueOf(c.get("eCardNo")).equals(no)) {
                    list(cards, user(r)).remove(c);
                    Map<String, Object> p = new LinkedHashMap<>(c);
                    p.put("id", seq.incrementAndGet());
                    p.put("status", "0");
                    p.put("createTime", now());
                    list(cancellations, user(r)).add(p);
                    return ok();
                }
            return fail("no such card");
        });
        server.route(P + "icbc/etc/cancel/getProgressDetails", r -> {
            for (List<Map<String, Object>> all : cancellations.values())
                for (Map<String, Object> c : all) if (String.valueOf(c.get("eCardNo")).equals(r.param("etcNo"))) return ok("data", c);
            return fail("no such cancellation");
        });
        server.route(P + "etc/cardApply/payOrders", r -> ok("data", list(payOrders, user(r))));
    }

    /** Test data: an application of a user already under review with this status and remark; returns its number. */
    public static String addApplication(String user, String plate, String status, String remark) {
        Map<String, String> f = new HashMap<>();
        String[] kv = {"vehiclePlate", plate, "vehicleColo", "0", "vehicleType", "11", "ownerName", "张三", "certifiVehType", "重型半挂牵引车",
                "model", "XQ4250", "useCharacter", "1", "vehiclelicNo", "LVIN0000000000001", "vehicleEngineNo", "E123456", "vehLength", "6800",
                "vehWidth", "2500", "vehHeight", "3800", "registerDate", "20240601", "seats", "2", "totalMass", "18000", "axleCount", "3",
                "maintenanceMass", "8000", "permittedTowWeigh", "40000", "truck", "0", "userType", "0", "fileNum", "F001",
                "invitationCode", "INV", "productType", "0"};
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        String applyNo = "AP" + seq.incrementAndGet();
        list(applications, user).add(map("id", String.valueOf(seq.incrementAndGet()), "applyNo", applyNo, "createTime", now(),
                "vehiclePlate", plate, "productType", "0", "vehicleType", "11", "bankCardNo", "6222020000000001", "status", "0", "fields", f));
        review(applyNo, status, remark);
        return applyNo;
    }

    /** Test data: an after-sales service record; a card's cancellation with its status. */
    public static Map<String, Object> record(String orderNo, String plate) {
        return map("serviceOrderNo", orderNo, "vehiclePlate", plate, "ecardNo", "", "obuNo", "", "status", "已完成", "createTime", now());
    }

    public static Map<String, Object> cancellation(int id, String plate, String cardNo, String status) {
        return map("id", id, "name", "张三", "vehiclePlate", plate, "eCardNo", cardNo, "obuNo", "", "status", status, "createTime", now());
    }

    /** Test data: an opened ETC user with its bound bank card. */
    public static Map<String, Object> etcUser(String id, String name, String certifiNo, String bankCardNo) {
        return map("id", id, "name", name, "certifiNo", certifiNo, "userAddress", "", "userPhoneNo", "", "creditStatus", "1",
                "icbcEtcBankCard", map("bankCardNo", bankCardNo, "bankCardNoType", "1", "bankCardImageUrl", ""));
    }

    /** Test data: an emergency contact, a card BIN answer, an installation outlet. */
    public static Map<String, Object> contact(String name, String phone) {
        return map("id", seq.incrementAndGet(), "name", name, "phone", phone, "idcardNo", "", "relationType", "1");
    }

    public static Map<String, Object> bin(String bank, String cardType) {
        return map("bank", bank, "cardType", cardType, "validated", true);
    }

    public static Map<String, Object> website(String name, String province, String city, String county) {
        return map("simpleName", name, "allName", name, "linkMan", "", "linkPhone", "", "telphone", "", "address", province + city + county,
                "province", province, "city", city, "county", county);
    }

    /** The last SMS code sent to a phone. */
    public static String lastCode(String phone) {
        String code = null;
        for (Map.Entry<String, String[]> e : new java.util.TreeMap<>(sms).entrySet()) if (e.getValue()[0].equals(phone)) code = e.getValue()[1];
        return code;
    }

    /** What was submitted for the application of a plate. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> fieldsOf(String plate) {
        for (List<Map<String, Object>> apps : applications.values())
            for (Map<String, Object> a : apps) if (plate.equals(a.get("vehiclePlate"))) return (Map<String, String>) a.get("fields");
        return null;
    }

    public static String statusOf(String applyNo) {
        return (String) application(applyNo).get("status");
    }

    public static void clear() {
        for (Map<?, ?> m : new Map<?, ?>[]{applications, etcUsers, contacts, cards, cancellations, serviceRecords, upgradeLog, payOrders,
                productTypes, upgradeStatus, cardBins, sms}) m.clear();
        websites.clear();
        invitationCodes.clear();
    }

    /** The reviewer's decision on an application: status ("3" supplement, "9" return for changes, ...) and remark. */
    public static void review(String applyNo, String status, String remark) {
        Map<String, Object> a = application(applyNo);
        a.put("status", status);
        a.put("checkLog", map("createTime", now(), "remark", remark));
    }

    private static String user(BackendServer.Request r) {
        String u = fields(r).get("userCode");
        return u == null ? "" : u;
    }

    private static Map<String, Object> application(String applyNo) {
        for (List<Map<String, Object>> apps : applications.values())
            for (Map<String, Object> a : apps) if (String.valueOf(a.get("applyNo")).equals(applyNo)) return a;
        return null;
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> all, String user) {
        return all.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private static Object page(List<Map<String, Object>> rows, String key, String totalKey) {
        return ok(key, map("rows", rows, totalKey, rows.size()));
    }

    /** Query, JSON, form and multipart text fields of a request (multipart file parts give their file name). */
    static Map<String, String> fields(BackendServer.Request r) {
        Map<String, String> f = new HashMap<>(r.query);
        String ct = r.header("content-type");
        if (ct != null && ct.startsWith("multipart/")) {
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9);
            for (String part : r.body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0) continue;
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4).replaceAll("\r\n$", "");
                int fn = part.indexOf("filename=\"");
                if (fn >= 0 && fn < head) {
                    f.put(name + ".content", value);
                    value = part.substring(fn + 10, part.indexOf('"', fn + 10));
                }
                f.merge(name, value, (a, b) -> a + "," + b);
            }
        } else if (r.body != null && r.body.trim().startsWith("{")) {
            JsonObject json = r.json();
            if (json.has("reqData") && json.get("reqData").isJsonPrimitive())
                json = com.google.gson.JsonParser.parseString(json.get("reqData").getAsString()).getAsJsonObject();
            json.entrySet().forEach(e -> f.put(e.getKey(), e.getValue().isJsonNull() ? null
                    : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        } else if (r.body != null && r.body.contains("=")) {
            f.putAll(BackendServer.decode(r.body));
        }
        return f;
    }

    private static Map<String, String> plain(Map<String, String> f) {
        Map<String, String> out = new HashMap<>(f);
        out.keySet().removeIf(k -> k.endsWith(".content"));
        return out;
    }

    /** Reads the uploaded photo's "field=value" lines; with a sub-key each value becomes {key: value}. */
    private static Map<String, Object> recognize(BackendServer.Request r, String subKey) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : fields(r).entrySet()) {
            if (!e.getKey().endsWith(".content")) continue;
            for (String line : e.getValue().split("\n")) {
                int i = line.indexOf('=');
                if (i > 0) out.put(line.substring(0, i).trim(), subKey == null ? line.substring(i + 1).trim() : map(subKey, line.substring(i + 1).trim()));
            }
        }
        return out;
    }

    private static String tail(String card) {
        return card == null || card.length() < 4 ? "" : card.substring(card.length() - 4);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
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
