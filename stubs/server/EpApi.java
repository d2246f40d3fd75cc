// Stand-in for the enterprise issuing backend (com.wt.sl.sdkep.net.EpApiService, base URL EpConfig.getOurUrl()):
// SDK users, session tokens and the unified orders with their issuing state live in memory. An order goes
// 0 (to review) -> review -> 30 (card to issue) -> 8003/1003/8004 -> 20 (OBU to issue) -> 2070/8005/1009/1141
// -> 40 (to activate) -> 2140/1009/2141 -> 80 (issued); a rejected review gives 91, a reported card failure 99.
package server;

import static server.BackendServer.i;
import static server.BackendServer.mac;
import static server.BackendServer.now;
import static server.BackendServer.obuVehicleData;
import static server.BackendServer.period;
import static server.BackendServer.s;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wt.sl.sdkep.util.EpOrderStatusEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EpApi {
    /** SDK users: userCode -> phone, and phone -> password (password login). */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    public static final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Session tokens -> phone; a token missing here (expired) is answered with code 401. */
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Orders by unifiedOrderId, in the fields of VehicleListRes.RecordDTO (plus "orderType"); see addOrder. */
    public static final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Open card/OBU transactions by id: the order they belong to, tradeNo, obuId. */
    private static final Map<Integer, Map<String, Object>> transactions = new ConcurrentHashMap<>();
    /** Vehicle written to each OBU when it was issued, by obuId. */
    private static final Map<String, JsonObject> obuVehicles = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(7000);

    public static void register(BackendServer server) {
        server.route("issueapi/sysuser/login", r -> session(users.get(String.valueOf(r.param("token")))));
        server.route("issueapi/sysuser/passwordLogin", r -> {
            String phone = String.valueOf(r.param("phone"));
            return session(String.valueOf(r.param("passWord")).equals(passwords.get(phone)) ? phone : null);
        });
        server.route("issueapi/unifiedOrder/list", r -> authed(r, () -> list(r.json())));
        server.route("issueapi/unifiedOrder/checkFeeType", r -> authed(r, () -> {
            JsonObject p = r.json();
            return data("feeType", feeType(i(p, "carType"), i(p, "approvedCount"), i(p, "axleCount"), i(p, "length"), i(p, "totalMass")));
        }));
        server.route("issueapi/unifiedOrder/review", r -> authed(r, () -> review(r.json())));
        server.route("issueapi/etcCardActive/8003", r -> authed(r, () -> cardApply(r.json())));
        server.route("issueapi/etcCardActive/1003", r -> authed(r, () -> {
            JsonObject p = r.json();
            Map<String, Object> t = transaction(p, "etcCardActiveId");
            if (t == null || !s(p, "tradeNo").equals(t.get("tradeNo"))) return fail(500, "交易不存在");
            // the card's write command with the MAC over command and card random appended
            return data("data", s(p, "data") + mac(s(p, "data") + s(p, "random")), "etcCardActiveId", i(p, "etcCardActiveId"));
        }));
        server.route("issueapi/etcCardActive/8004", r -> authed(r, () -> {
            JsonObject p = r.json();
            Map<String, Object> t = transaction(p, "etcCardActiveId");
            if (t == null || !s(p, "tradeNo").equals(t.get("tradeNo"))) return fail(500, "交易不存在");
            transactions.remove(i(p, "etcCardActiveId"));
            if (i(p, "oprState") == 1) {
                JsonObject order = orders.get((String) t.get("order"));
                order.addProperty("etcNo", (String) t.get("cardNo"));
                order.addProperty("cardStatus", 1);
                order.addProperty("cardTime", now());
                status(order, 20);
            }
            return ok();
        }));
        server.route("issueapi/etcCardActive/8002", r -> authed(r, () -> {
            JsonObject p = r.json();
            JsonObject order = orders.get(s(p, "unifiedOrderId"));
            if (order == null) return fail(500, "订单不存在");
            order.addProperty("failedMsg", s(p, "description"));
            status(order, 99);
            return ok();
        }));
        server.route("issueapi/etcObuIssue/2070", r -> authed(r, () -> obuApply(r.json())));
        server.route("issueapi/etcObuIssue/8005", r -> authed(r, () -> {
            JsonObject p = r.json();
            Map<String, Object> t = transaction(p, "etcObuIssueId");
            if (t == null || !s(p, "obuId").equals(t.get("obuId"))) return fail(500, "OBU发行申请不存在");
            JsonObject body = period();
            body.addProperty("etcObuIssueId", i(p, "etcObuIssueId"));
            body.addProperty("tradeNo", (String) t.get("tradeNo"));
            body.add("vehicle", vehicle(orders.get((String) t.get("order"))));
            return data(body);
        }));
        server.route("issueapi/etcObuIssue/1009", r -> authed(r, () -> obuCommand(r.json())));
        server.route("issueapi/etcObuIssue/1141", r -> authed(r, () -> {
            JsonObject p = r.json();
            Map<String, Object> t = transaction(p, "etcObuIssueId");
            if (t == null || !s(p, "tradeNo").equals(t.get("tradeNo"))) return fail(500, "交易不存在");
            transactions.remove(i(p, "etcObuIssueId"));
            JsonObject order = orders.get((String) t.get("order"));
            obuVehicles.put((String) t.get("obuId"), vehicle(order));
            order.addProperty("obuId", (String) t.get("obuId"));
            order.addProperty("obuNo", s(p, "obuNo"));
            order.addProperty("obuStatus", 1);
            order.addProperty("obuTime", now());
            status(order, 40);
            return ok();
        }));
        server.route("issueapi/etcObuActive/1009", r -> authed(r, () -> obuCommand(r.json())));
        server.route("issueapi/etcObuActive/2140", r -> authed(r, () -> {
            JsonObject p = r.json();
            JsonObject order = orders.get(s(p, "unifiedOrderId"));
            if (order == null || order.get("orderStatus").getAsInt() != 40 || !s(p, "obuId").equals(s(order, "obuId")))
                return fail(500, "该OBU不能激活");
            int id = seq.incrementAndGet();
            transactions.put(id, new LinkedHashMap<>(Map.of("order", s(p, "unifiedOrderId"), "obuId", s(p, "obuId"))));
            JsonObject body = period();
            body.addProperty("etcObuActiveId", id);
            body.addProperty("obuNo", s(order, "obuNo"));
            body.addProperty("cardNo", s(order, "etcNo"));
            body.add("vehicle", vehicle(order));
            return data(body);
        }));
        server.route("issueapi/etcObuActive/2141", r -> authed(r, () -> {
            JsonObject p = r.json();
            Map<String, Object> t = transaction(p, "etcObuActiveId");
            if (t == null || !s(p, "obuId").equals(t.get("obuId"))) return fail(500, "激活记录不存在");
            transactions.remove(i(p, "etcObuActiveId"));
            JsonObject order = orders.get((String) t.get("order"));
            order.addProperty("activeStatus", 1);
            order.addProperty("activeTime", now());
            status(order, 80);
            return ok();
        }));
    }

    private interface Body {
        Object get() throws Exception;
    }

    /** Runs the endpoint for a valid sysToken only; an unknown or expired token gets code 401. */
    private static Object authed(BackendServer.Request r, Body body) throws Exception {
        String token = r.header("sysToken");
        return token != null && tokens.containsKey(token) ? body.get() : fail(401, "登录已过期");
    }

    private static Object session(String phone) {
        if (phone == null) return fail(500, "账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return data("phoneNumber", phone, "token", token);
    }

    private static Object list(JsonObject p) {
        int status = i(p, "orderStatus"), page = Math.max(1, i(p, "pageNumber")), size = Math.max(1, i(p, "pageSize"));
        String key = s(p, "keyWord"), start = s(p, "startTime"), end = s(p, "endTime");
        List<Object> types = new ArrayList<>();
        if (p.has("orderType")) p.getAsJsonArray("orderType").forEach(e -> types.add(e.getAsInt()));
        List<JsonObject> found = new ArrayList<>();
        synchronized (orders) {
            for (JsonObject o : orders.values()) {
                int st = i(o, "orderStatus");
                String created = s(o, "createTime");
                if (!types.isEmpty() && !types.contains(i(o, "orderType"))) continue;
                if (status != 0 && (status == 10 ? st > 10 : st != status)) continue;
                if (!key.isEmpty() && !s(o, "plateNumber").contains(key) && !s(o, "unifiedOrderId").contains(key)) continue;
                if (!start.isEmpty() && created.compareTo(start) < 0 || !end.isEmpty() && created.compareTo(end) > 0) continue;
                found.add(o);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("current", page);
        body.put("size", size);
        body.put("total", found.size());
        body.put("pages", (found.size() + size - 1) / size);
        body.put("currentDate", now());
        body.put("record", found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
        return data(body);
    }

    /** Toll class of the vehicle: passenger 1-4 by seats, truck 11-16 by axles (two axles: by length and mass). */
    static int feeType(int carType, int seats, int axles, int lengthMm, int massKg) {
        if (carType == 1) return seats <= 9 ? 1 : seats <= 19 ? 2 : seats <= 39 ? 3 : 4;
        int base = carType == 3 ? 20 : 10;
        if (axles <= 2) return base + (lengthMm < 6000 && massKg < 4500 ? 1 : 2);
        return base + Math.min(axles, 6);
    }

    private static Object review(JsonObject p) {
        JsonObject order = orders.get(s(p, "unifiedOrderId"));
        if (order == null || order.get("orderStatus").getAsInt() > 10) return fail(500, "订单不在待审核状态");
        if (i(p, "orderStatus") == 91) {
            order.addProperty("reviewMsg", s(p, "message"));
            order.addProperty("reviewStatus", 2);
            status(order, 91);
        } else {
            for (String f : new String[]{"feeType", "carType", "vehicleUserType", "vehicleUseCharacter"}) order.addProperty(f, i(p, f));
            if (p.has("vehicleAxleCount")) order.addProperty("vehicleAxleCount", i(p, "vehicleAxleCount"));
            order.addProperty("reviewStatus", 1);
            order.addProperty("reviewTime", now());
            status(order, 30);
        }
        return ok();
    }

    private static Object cardApply(JsonObject p) {
        JsonObject order = orders.get(s(p, "unifiedOrderId"));
        if (order == null || order.get("orderStatus").getAsInt() != 30) return fail(500, "订单不在待发卡状态");
        int id = seq.incrementAndGet();
        String tradeNo = "T" + id;
        transactions.put(id, new LinkedHashMap<>(Map.of("order", s(p, "unifiedOrderId"), "tradeNo", tradeNo, "cardNo", s(p, "cardNo"))));
        JsonObject body = period();
        body.addProperty("etcCardActiveId", id);
        body.addProperty("tradeNo", tradeNo);
        body.add("vehicle", vehicle(order));
        return data(body);
    }

    private static Object obuApply(JsonObject p) {
        JsonObject order = orders.get(s(p, "unifiedOrderId"));
        if (order == null || order.get("orderStatus").getAsInt() != 20) return fail(500, "订单不在待发OBU状态");
        if (!s(p, "vehPlate").equals(s(order, "plateNumber")) || i(p, "vehColor") != i(order, "vehiclePlateColor"))
            return fail(500, "车牌与订单不一致");
        if (!s(p, "cardNo").equals(s(order, "etcNo"))) return fail(500, "卡片与订单不一致");
        int id = seq.incrementAndGet();
        transactions.put(id, new LinkedHashMap<>(Map.of("order", s(p, "unifiedOrderId"), "tradeNo", "T" + id, "obuId", s(p, "obuId"))));
        JsonObject body = period();
        body.addProperty("etcObuIssueId", id);
        body.addProperty("obuNo", "61" + String.format("%014d", id));
        body.addProperty("cardNo", s(order, "etcNo"));
        body.add("vehicle", vehicle(order));
        return data(body);
    }

    /** 1009: type 3 decodes the vehicle on the OBU, other types sign the OBU's write command (MAC over command and random). */
    private static Object obuCommand(JsonObject p) throws Exception {
        String obuId = s(p, "obuId");
        if (i(p, "type") == 3) {
            JsonObject v = obuVehicles.get(obuId);
            if (v == null) return fail(500, "OBU未发行");
            return data("data", obuVehicleData(v));
        }
        if (s(p, "cmd").isEmpty() || s(p, "random").isEmpty()) return fail(500, "缺少OBU指令或随机数");
        return data("mac", mac(s(p, "cmd") + s(p, "random")), "etcObuIssueId", i(p, "etcObuOptId"));
    }

    private static JsonObject vehicle(JsonObject order) {
        JsonObject v = new JsonObject();
        v.addProperty("vehPlate", s(order, "plateNumber"));
        v.addProperty("vehColor", i(order, "vehiclePlateColor"));
        v.addProperty("type", i(order, "feeType"));
        v.addProperty("vehUserType", i(order, "vehicleUserType"));
        v.addProperty("approvedCount", i(order, "vehicleApprovedCount"));
        v.addProperty("totalMass", i(order, "vehicleTotalMass"));
        v.addProperty("vehLength", i(order, "vehicleLength"));
        v.addProperty("axleCount", i(order, "vehicleAxleCount"));
        v.addProperty("ownerName", s(order, "ownerName"));
        return v;
    }

    /** Adds an order (JSON in the fields of VehicleListRes.RecordDTO); a new order is to be reviewed. */
    public static JsonObject addOrder(String json) {
        JsonObject order = JsonParser.parseString(json).getAsJsonObject();
        if (!order.has("orderStatus")) order.addProperty("orderStatus", 0);
        if (!order.has("createTime")) order.addProperty("createTime", now());
        if (!order.has("orderStatusValue")) order.addProperty("orderStatusValue", statusText(i(order, "orderStatus")));
        orders.put(s(order, "unifiedOrderId"), order);
        return order;
    }

    private static Map<String, Object> transaction(JsonObject p, String idField) {
        return transactions.get(i(p, idField));
    }

    /** The status text a record carries, as the SDK's EpOrderStatusEnum names it. */
    private static String statusText(int status) {
        for (EpOrderStatusEnum e : EpOrderStatusEnum.values()) if (e.getValue() == status) return e.desc;
        return "";
    }

    private static void status(JsonObject order, int status) {
        order.addProperty("orderStatus", status);
        order.addProperty("orderStatusValue", statusText(status));
        order.addProperty("updateTime", now());
    }

    private static Map<String, Object> data(Object... pairs) {
        Map<String, Object> body = new LinkedHashMap<>();
        for (int k = 0; k < pairs.length; k += 2) body.put((String) pairs[k], pairs[k + 1]);
        return data(body);
    }

    private static Map<String, Object> data(Object body) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("msg", "成功");
        out.put("data", body);
        return out;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("msg", "成功");
        return out;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", msg);
        return out;
    }
}
