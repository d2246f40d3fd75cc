// Stand-in for the backend's WeChat pay endpoints (wxpay/preOrder, wxpay/app/getPayParams, wxpay/queryPayStatus): orders
// with their prepay parameters kept in memory, signed the way WeChat's APP pay signs them. No payment happens here: WeChat
// would tell the backend of a payment, and no WeChat runs, so an order stays unpaid until a test marks it paid (markPaid).
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayApi {
    /** The app's WeChat app id and merchant, and the merchant's signing key (placeholders, as in the app). */
    public static final String APP_ID = "wx_app_id_placeholder", PARTNER_ID = "partner_id_placeholder", KEY = "merchant_key_placeholder";
    /** Orders by order number: user, amount, prepayId, paid. */
    public static final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private static final AtomicInteger seq = new AtomicInteger(1);

    public static void register(BackendServer server) {
        // card top-up: prepays an order the client numbered
        server.route("clgg/wxpay/preOrder", r -> {
            String no = r.param("out_trade_no"), amount = r.param("amount");
            if (r.param("cardNo") == null || no == null || amount == null || !amount.matches("\\d+(\\.\\d{1,2})?")) return AccountApi.fail("参数错误");
            if (orders.containsKey(no)) return AccountApi.fail("订单号重复");
            Map<String, String> p = params(addOrder(null, no, amount));
            return AccountApi.ok("data", Map.of("appid", APP_ID, "prepay_id", p.get("prepayid"), "nonce_str", p.get("noncestr"), "sign", p.get("sign")));
        });
        server.route("clgg/wxpay/app/getPayParams", r -> {
            Map<String, Object> order = order(r);
            if (order == null) return reply(404, "订单不存在", null);
            if (Boolean.TRUE.equals(order.get("paid"))) return reply(300, "订单已支付", null);
            Map<String, String> p = params(order);
            return reply(200, "成功", Map.of("appId", APP_ID, "partnerId", PARTNER_ID, "prepayId", p.get("prepayid"),
                    "packageInfo", p.get("package"), "nonceStr", p.get("noncestr"), "timeStamp", p.get("timestamp"), "sign", p.get("sign")));
        });
        // payStatus "S" paid; "N" not paid (WeChat's NOTPAY), which the app posts no event for
        server.route("clgg/wxpay/queryPayStatus", r -> {
            Map<String, Object> order = order(r);
            if (order == null) return reply(404, "订单不存在", null);
            return reply(200, "成功", Map.of("payStatus", Boolean.TRUE.equals(order.get("paid")) ? "S" : "N"));
        });
    }

    /** An unpaid order of this user (null: a top-up order anyone may pay). */
    public static Map<String, Object> addOrder(String userCode, String orderNo, String amount) {
        Map<String, Object> order = new ConcurrentHashMap<>();
        if (userCode != null) order.put("user", userCode);
        order.put("amount", amount);
        order.put("prepayId", "wx" + System.currentTimeMillis() + seq.getAndIncrement());
        order.put("paid", false);
        orders.put(orderNo, order);
        return order;
    }

    /** Test-only: WeChat's payment notice for this order, which no WeChat sends here. */
    public static void markPaid(String orderNo) {
        orders.get(orderNo).put("paid", true);
    }

    /** The order asked about, if it is the logged-in user's. */
    private static Map<String, Object> order(BackendServer.Request r) {
        Map<String, Object> order = r.param("orderNo") == null ? null : orders.get(r.param("orderNo"));
        return order == null || (order.containsKey("user") && !order.get("user").equals(AccountApi.userCode(r))) ? null : order;
    }

    /** The parameters the WeChat app is called with, with their MD5 sign. */
    private static Map<String, String> params(Map<String, Object> order) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("appid", APP_ID);
        p.put("partnerid", PARTNER_ID);
        p.put("prepayid", (String) order.get("prepayId"));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        p.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((s + "key=" + KEY).getBytes(StandardCharsets.UTF_8));
        p.put("sign", String.format("%032X", new BigInteger(1, md5)));
        return p;
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", code == 200);
        m.put("code", code);
        m.put("message", message);
        if (data != null) m.put("data", data);
        return m;
    }
}
