// Stand-in for the card/OBU issuing backend (app.base.TransmitCardApi, base URL AppConfig.getApiBaseUrl()): one
// endpoint whose envelope {accessKey, businessType, reqData, sqBusinessType} names the message code. Clients, orders
// (HandleOrdersModel fields), issued cards and OBUs and the open trades live in memory. An order goes 0 (to audit)
// -8002-> 1 -8003/1003/8004-> 3 (card issued) -2070/8005/1009/1141-> 4 (OBU issued) -8006-> 7 (done); 2 = rejected,
// 5 = issuing failed (8002 with state 5). 2140/1009/2141 activate an issued OBU; 1062/1060/1003/1061 replace a card,
// 1150/2070/1140/1009/1141 an OBU. Also the self-service gate icbc/etc/threeElements (plate, name and phone of an order).
package server;

import static server.BackendServer.i;
import static server.BackendServer.mac;
import static server.BackendServer.now;
import static server.BackendServer.obuVehicleData;
import static server.BackendServer.period;
import static server.BackendServer.s;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TransmitApi {
    /** Orders by orderId, in the fields of HandleOrdersModel; see addOrder. */
    public static final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Logged-in clients: clientNo -> optBy. */
    public static final Map<String, String> clients = new ConcurrentHashMap<>();
    /** Issued cards by card number and OBUs by OBU id: the order they belong to. */
    public static final Map<String, String> cards = new ConcurrentHashMap<>();
    public static final Map<String, JsonObject> obus = new ConcurrentHashMap<>();
    /** Replacement orders by user code, in the fields of ChangeCardSignBean.CardUpdateBean; status 0 card and OBU to
     *  replace, 1 card replaced, 2 OBU replaced, 3 both. */
    public static final Map<String, List<JsonObject>> exchanges = new ConcurrentHashMap<>();
    /** Open trades by tradeNo: the message that opened it and its data. */
    private static final Map<String, JsonObject> trades = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(5000);

    public static void register(BackendServer server) {
        server.route("clgg/icbc/etc/threeElements", TransmitApi::threeElements);
        server.route("clgg/icbc/etc/after/getList", r -> {
            Map<String, Object> out = check(true, "成功");
            out.put("cardUpdate", exchanges.getOrDefault(String.valueOf(r.param("userCode")), new ArrayList<>()));
            return out;
        });
        server.route("clgg/icbc/etc/after/getHkHqLimit", r -> {
            JsonObject e = exchange(String.valueOf(r.param("serviceOrderNo")));
            if (e == null) return check(false, "换补订单不存在");
            // unitType 0 the card, 1 the OBU: open while that part is not replaced yet
            String st = s(e, "status");
            boolean open = "1".equals(r.param("unitType")) ? st.equals("0") || st.equals("1") : st.equals("0") || st.equals("2");
            Map<String, Object> out = check(true, open ? "可以办理" : "该订单已办理");
            out.put("status", open ? "1" : "0");
            return out;
        });
        server.route("api/icbc/etc/transmitCardInfos", r -> {
            JsonObject envelope = r.json();
            String code = s(envelope, "businessType");
            JsonObject p = envelope.has("reqData") ? JsonParser.parseString(envelope.get("reqData").getAsString()).getAsJsonObject() : new JsonObject();
            // a request that names its client (clientNo, shuntClientNo or optBy) must name a logged-in one
            boolean named = !s(p, "clientNo").isEmpty() || !s(p, "shuntClientNo").isEmpty() || !s(p, "optBy").isEmpty();
            if (!code.equals("1149") && named && !clients.containsKey(s(p, "clientNo")) && !clients.containsValue(s(p, "optBy"))
                    && !clients.containsKey(s(p, "shuntClientNo"))) return fail("请先登录");
            return handle(code, p);
        });
    }

    /** The self-service gate (ApiService.verifyThreeElements): an order of this plate, name and phone. */
    private static Object threeElements(BackendServer.Request r) {
        boolean plate = false;
        synchronized (orders) {
            for (JsonObject o : orders.values()) {
                if (!s(o, "vehiclePlate").equals(r.param("plateNo"))) continue;
                plate = true;
                if (s(o, "userName").equals(r.param("name")) && s(o, "tel").equals(r.param("phone"))) return check(true, "验证成功");
            }
        }
        return check(false, plate ? "车牌号与申请人信息不一致" : "未查询到有效订单");
    }

    private static Map<String, Object> check(boolean success, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", success);
        out.put("msg", msg);
        return out;
    }

    private static Object handle(String code, JsonObject p) throws Exception {
        switch (code) {
            case "1149": {
                String clientNo = "C" + seq.incrementAndGet();
                clients.put(clientNo, "OP" + clientNo);
                return ok("clientNo", clientNo, "optBy", "OP" + clientNo, "userName", s(p, "name"));
            }
            case "8001": return list(p);
            case "8002": {
                JsonObject order = orders.get(s(p, "orderId"));
                int state = i(p, "state");
                if (order == null || (state != 5 && i(order, "state") != 0)) return fail("订单状态不允许审核");
                order.addProperty("state", state);
                order.addProperty("description", s(p, "description"));
                order.addProperty("auditTime", now());
                return ok();
            }
            case "8003": {
                JsonObject order = orders.get(s(p, "orderId"));
                if (order == null || i(order, "state") != 1) return fail("订单不在待发卡状态");
                JsonObject body = trade("8003", s(p, "orderId"), s(p, "cardNo"));
                body.add("vehicle", vehicle(order));
                return ok(body);
            }
            case "1003": {
                JsonObject t = trades.get(s(p, "tradeNo"));
                if (t == null) return fail("交易不存在");
                String mac = mac(s(p, "data") + s(p, "random"));
                return ok("data", s(p, "data") + mac, "mac", mac);
            }
            case "8004": {
                JsonObject t = trades.remove(s(p, "tradeNo"));
                if (t == null) return fail("交易不存在");
                if (i(p, "oprState") == 1) {
                    JsonObject order = orders.get(s(t, "order"));
                    order.addProperty("cardNo", s(t, "card"));
                    order.addProperty("state", 3);
                    cards.put(s(t, "card"), s(t, "order"));
                }
                return ok();
            }
            case "2070": {
                String orderId = cards.get(s(p, "cardNo"));
                JsonObject order = orderId == null ? null : orders.get(orderId);
                if (order == null || !s(p, "vehPlate").equals(s(order, "vehiclePlate"))) return fail("卡片与车辆不一致");
                JsonObject body = trade("2070", orderId, s(p, "cardNo"));
                body.addProperty("obuId", s(p, "obuId"));
                body.addProperty("obuNo", "61" + String.format("%014d", seq.incrementAndGet()));
                body.addProperty("cardNo", s(p, "cardNo"));
                body.addProperty("userType", i(order, "userType"));
                body.add("vehicle", vehicle(order));
                trades.get(s(body, "tradeNo")).add("answer", body);
                return ok(body);
            }
            case "8005": {
                for (JsonObject t : trades.values())
                    if (t.has("answer") && s(t.getAsJsonObject("answer"), "obuId").equals(s(p, "obuId"))) return ok(t.getAsJsonObject("answer"));
                return fail("OBU发行申请不存在");
            }
            case "1140": {
                JsonObject body = trade("1140", "", "");
                body.add("vehicle", p.get("vehicle"));
                return ok(body);
            }
            case "1009": return obuCommand(p);
            case "1141": {
                JsonObject t = trades.remove(s(p, "tradeNo"));
                if (t == null) return fail("交易不存在");
                JsonObject answer = t.has("answer") ? t.getAsJsonObject("answer") : new JsonObject();
                JsonObject obu = new JsonObject();
                obu.addProperty("order", s(t, "order"));
                obu.addProperty("obuNo", s(answer, "obuNo"));
                obu.add("vehicle", answer.has("vehicle") ? answer.get("vehicle") : new JsonObject());
                obus.put(s(p, "obuId"), obu);
                replaced(s(p, "exchangeOrderId"), "obuNoNew", s(answer, "obuNo"), 2);
                JsonObject order = orders.get(s(t, "order"));
                if (order != null) {
                    order.addProperty("obuId", s(p, "obuId"));
                    order.addProperty("obuNo", s(answer, "obuNo"));
                    order.addProperty("state", 4);
                }
                return ok();
            }
            case "8006": {
                JsonObject order = orders.get(s(p, "orderId"));
                // an issued OBU (4), or with optType 1 the reported failure (5)
                if (order == null || (i(order, "state") != 4 && !(i(order, "state") == 5 && i(p, "optType") == 1))) return fail("订单不能推送");
                order.addProperty("pushState", 1);
                if (i(p, "isFinalPush") == 1) {
                    order.addProperty("expressBy", s(p, "optBy"));
                    order.addProperty("state", 7);
                }
                return ok();
            }
            case "2140": {
                JsonObject obu = obus.get(s(p, "obuId"));
                if (obu == null) return fail("OBU未发行");
                JsonObject body = period();
                body.addProperty("obuNo", s(obu, "obuNo"));
                body.addProperty("obuId", s(p, "obuId"));
                body.add("vehicle", obu.get("vehicle"));
                return ok(body);
            }
            case "2141": {
                JsonObject obu = obus.get(s(p, "obuId"));
                if (obu == null) return fail("OBU未发行");
                obu.addProperty("active", true);
                return ok();
            }
            case "1062": {
                String orderId = cards.get(s(p, "cardNo"));
                JsonObject order = orderId == null ? null : orders.get(orderId);
                if (order == null || !s(p, "vehPlate").equals(s(order, "vehiclePlate"))) return fail("原卡信息不符");
                JsonObject body = period();
                body.addProperty("cardNo", s(p, "cardNo"));
                body.addProperty("cardType", 23);
                body.add("vehicle", vehicle(order));
                JsonObject account = new JsonObject();
                for (String[] f : new String[][]{{"accountName", "userName"}, {"mobile", "tel"}, {"certifiNo", "userIdNum"}, {"agentName", "agentName"}, {"agentIdNum", "agentIdNum"}})
                    account.addProperty(f[0], s(order, f[1]));
                account.addProperty("certifiType", i(order, "userIdType"));
                account.addProperty("ownerType", i(order, "ownerType"));
                body.add("accountInfo", account);
                return ok(body);
            }
            case "1060": {
                String orderId = cards.get(s(p, "oldECardNo"));
                if (orderId == null) return fail("原卡不存在");
                return ok("tradeNo", s(trade("1060", orderId, s(p, "newECardNo")), "tradeNo"));
            }
            case "1061": {
                JsonObject t = trades.remove(s(p, "tradeNo"));
                if (t == null || !s(t, "card").equals(s(p, "newECardNo"))) return fail("换卡交易不存在");
                for (Map.Entry<String, String> e : new ArrayList<>(cards.entrySet()))
                    if (e.getValue().equals(s(t, "order"))) cards.remove(e.getKey());
                cards.put(s(p, "newECardNo"), s(t, "order"));
                orders.get(s(t, "order")).addProperty("cardNo", s(p, "newECardNo"));
                replaced(s(p, "exchangeOrderId"), "ecardNoNew", s(p, "newECardNo"), 1);
                return ok();
            }
            case "1150": {
                String orderId = cards.get(s(p, "cardNo"));
                if (orderId == null) return fail("卡片不存在");
                obus.values().removeIf(o -> s(o, "order").equals(orderId));
                return ok();
            }
            default:
                return fail("不支持的业务类型" + code);
        }
    }

    private static JsonObject exchange(String serviceOrderNo) {
        for (List<JsonObject> list : exchanges.values())
            for (JsonObject e : list) if (s(e, "serviceOrderNo").equals(serviceOrderNo)) return e;
        return null;
    }

    /** Marks the card (1) or OBU (2) of a replacement order as replaced. */
    private static void replaced(String serviceOrderNo, String field, String value, int part) {
        JsonObject e = exchange(serviceOrderNo);
        if (e == null) return;
        e.addProperty(field, value);
        e.addProperty("status", String.valueOf(Integer.parseInt(s(e, "status")) | part));
    }

    /** Adds a replacement order of a user (JSON in the fields of ChangeCardSignBean.CardUpdateBean). */
    public static JsonObject addExchange(String userCode, String json) {
        JsonObject e = JsonParser.parseString(json).getAsJsonObject();
        exchanges.computeIfAbsent(userCode, k -> Collections.synchronizedList(new ArrayList<>())).add(e);
        return e;
    }

    private static Object list(JsonObject p) {
        int page = Math.max(1, i(p, "pageNumber")), size = Math.max(1, i(p, "pageSize"));
        List<Integer> states = new ArrayList<>();
        if (p.has("stateList")) p.getAsJsonArray("stateList").forEach(e -> states.add(e.getAsInt()));
        List<JsonObject> found = new ArrayList<>();
        synchronized (orders) {
            for (JsonObject o : orders.values()) {
                if (!s(o, "vehiclePlate").equals(s(p, "vehiclePlate")) || !s(o, "userName").equals(s(p, "accountName"))) continue;
                if (!states.isEmpty() && !states.contains(i(o, "state"))) continue;
                found.add(o);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("currentDate", now());
        body.addProperty("currentPage", page);
        body.add("resultList", BackendServer.GSON.toJsonTree(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))));
        return ok(body);
    }

    /** 1009: type 3 decodes the vehicle held by the OBU, other types sign its write command (MAC over command and random). */
    private static Object obuCommand(JsonObject p) throws Exception {
        if (i(p, "type") == 3) {
            JsonObject obu = obus.get(s(p, "obuId"));
            if (obu == null) return fail("OBU未发行");
            return ok("data", obuVehicleData(obu.getAsJsonObject("vehicle")));
        }
        if (s(p, "cmd").isEmpty() || s(p, "random").isEmpty()) return fail("缺少OBU指令或随机数");
        return ok("mac", mac(s(p, "cmd") + s(p, "random")));
    }

    /** Opens a trade for an order; the answer carries tradeNo and the validity of what gets issued. */
    private static JsonObject trade(String code, String orderId, String card) {
        String tradeNo = "TR" + seq.incrementAndGet();
        JsonObject t = new JsonObject();
        t.addProperty("code", code);
        t.addProperty("order", orderId);
        t.addProperty("card", card);
        trades.put(tradeNo, t);
        JsonObject body = period();
        body.addProperty("tradeNo", tradeNo);
        return body;
    }

    private static JsonObject vehicle(JsonObject order) {
        JsonObject v = new JsonObject();
        v.addProperty("vehPlate", s(order, "vehiclePlate"));
        v.addProperty("vehColor", i(order, "vehicleColor"));
        v.addProperty("type", i(order, "vehicleType"));
        v.addProperty("vehUserType", i(order, "userType"));
        v.addProperty("ownerName", s(order, "userName"));
        v.addProperty("vin", s(order, "vin"));
        v.addProperty("engineNum", s(order, "engineNum"));
        v.addProperty("totalMass", i(order, "totalMass"));
        v.addProperty("axleCount", i(order, "axleCount"));
        for (String size : new String[]{"vehLength", "vehWidth", "vehHeight", "approvedCount", "maintenanceMass", "permittedWeight", "permittedTowWeight"}) {
            v.addProperty(size, i(order, size));
        }
        return v;
    }

    /** Adds an order (JSON in the fields of HandleOrdersModel); a new order is to be audited. */
    public static JsonObject addOrder(String json) {
        JsonObject order = JsonParser.parseString(json).getAsJsonObject();
        if (!order.has("state")) order.addProperty("state", 0);
        if (!order.has("createTime")) order.addProperty("createTime", now());
        orders.put(s(order, "orderId"), order);
        return order;
    }

    private static Map<String, Object> ok(Object... pairs) {
        JsonObject body = new JsonObject();
        for (int k = 0; k < pairs.length; k += 2) body.addProperty((String) pairs[k], String.valueOf(pairs[k + 1]));
        return pairs.length == 0 ? envelope(true, 200, "成功", null) : ok(body);
    }

    private static Map<String, Object> ok(JsonObject body) {
        return envelope(true, 200, "成功", body.toString());
    }

    private static Map<String, Object> fail(String msg) {
        return envelope(false, 500, msg, null);
    }

    private static Map<String, Object> envelope(boolean success, int code, String msg, String rspData) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", success);
        out.put("code", code);
        out.put("msg", msg);
        out.put("rspData", rspData);
        out.put("currentTime", System.currentTimeMillis());
        return out;
    }
}
