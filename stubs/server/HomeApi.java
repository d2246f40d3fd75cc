// Stand-in endpoints of the home tab, the messages centre, link authorization and work orders (backend not reachable
// here). State is in memory: tests and the start command put lists in, the app reads them back, writes change them.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeApi {
    /** Notice roll: rows with "top" (the text) and "id". */
    public static final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();
    public static int unreadNotices;
    /** News rows by category ("1" news, "11" notices): id, title, article, created (millis). */
    public static final Map<String, List<Map<String, Object>>> news = new HashMap<>();
    /** Layout apps by type (1 home top strip, 3 user centre). */
    public static final Map<Integer, List<Map<String, Object>>> layoutApps = new HashMap<>();
    /** One-stop service tabs: serviceName, appEntities (list of apps). */
    public static final List<Map<String, Object>> oneStop = new CopyOnWriteArrayList<>();
    /** Every menu app (constantAppId, appName, appIconUrl, appLink, ...); the user's menu is the ids in userMenuIds. */
    public static final List<Map<String, Object>> menuApps = new CopyOnWriteArrayList<>();
    public static final List<String> userMenuIds = new CopyOnWriteArrayList<>();
    /** Client messages by block (3 system, 5 activity): batchId, msgTitle, msgGeneralize, isRead, jumpType, ... */
    public static final Map<Integer, List<Map<String, Object>>> messages = new HashMap<>();
    /** ETC station messages (topic, content, messageTime), newest first. */
    public static final List<Map<String, Object>> etcMessages = new CopyOnWriteArrayList<>();
    /** Service stations by type ("0" service stations, "2" parts dealers): name, address, phone. */
    public static final Map<String, List<Map<String, Object>>> stations = new HashMap<>();
    /** Links the user may open, by app name; a name not in here is refused. */
    public static final Map<String, String> authorizedLinks = new HashMap<>();
    /** Work orders as they were submitted. */
    public static final List<Map<String, Object>> workOrders = new CopyOnWriteArrayList<>();

    public static void clear() {
        notices.clear(); news.clear(); layoutApps.clear(); oneStop.clear(); menuApps.clear(); userMenuIds.clear();
        messages.clear(); etcMessages.clear(); stations.clear(); authorizedLinks.clear(); workOrders.clear(); unreadNotices = 0;
    }

    static Map<String, Object> reply(boolean success, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("msg", msg);
        m.put("message", msg);
        return m;
    }

    static int intParam(BackendServer.Request r, String name, int def) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v);
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        int from = Math.max(0, (pageNo - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static List<Map<String, Object>> userMenu() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : userMenuIds)
            for (Map<String, Object> app : menuApps)
                if (id.equals(String.valueOf(app.get("constantAppId")))) list.add(app);
        return list;
    }

    public static void register(BackendServer server) {
        server.route("clgg/hotNews/getNews", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("data", notices);
            m.put("isReadNumber", unreadNotices);
            return m;
        });
        server.route("clgg/api/news/information/list", r -> {
            List<Map<String, Object>> all = news.getOrDefault(String.valueOf(r.param("type")), new ArrayList<>());
            Map<String, Object> data = new HashMap<>();
            data.put("rows", page(all, intParam(r, "pageNo", 1), intParam(r, "pageSize", 10)));
            data.put("total", all.size());
            Map<String, Object> m = reply(true, null);
            m.put("data", data);
            return m;
        });
        server.route("clgg/applayout/queryApps", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("data", layoutApps.getOrDefault(intParam(r, "type", 1), new ArrayList<>()));
            return m;
        });
        server.route("clgg/oneStopApp/queryOneStopApps", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("data", oneStop);
            return m;
        });
        server.route("clgg/constantappset/list", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("apps", userMenu());
            return m;
        });
        server.route("clgg/constantappset/iconsList", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("apps", menuApps);
            return m;
        });
        // body: the ids of the user's menu in order, as a JSON array or {"constantAppIds": [...]}
        server.route("clgg/constantappset/update", r -> {
            String body = r.body.trim();
            com.google.gson.JsonArray ids = body.startsWith("[") ? com.google.gson.JsonParser.parseString(body).getAsJsonArray()
                    : r.json().getAsJsonArray("constantAppIds");
            userMenuIds.clear();
            ids.forEach(e -> userMenuIds.add(e.getAsString()));
            return reply(true, null);
        });
        server.route("clgg/api/jumpMsg/queryClientMsg", r -> {
            List<Map<String, Object>> all = messages.getOrDefault(intParam(r, "msgBlock", 3), new ArrayList<>());
            Map<String, Object> data = new HashMap<>();
            data.put("records", page(all, intParam(r, "current", 1), intParam(r, "size", 10)));
            data.put("total", all.size());
            Map<String, Object> m = reply(true, null);
            m.put("data", data);
            return m;
        });
        server.route("clgg/api/jumpMsg/clicked", r -> {
            String batchId = r.param("batchId");
            for (List<Map<String, Object>> list : messages.values())
                for (Map<String, Object> msg : list)
                    if (String.valueOf(msg.get("batchId")).equals(batchId)) msg.put("isRead", true);
            return reply(true, null);
        });
        server.route("clgg/api/msg/queryMsgPage", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("data", page(etcMessages, intParam(r, "pageNo", 1), intParam(r, "pageSize", 10)));
            return m;
        });
        server.route("clgg/api/serviceStation/list", r -> {
            Map<String, Object> m = reply(true, null);
            m.put("data", stations.getOrDefault(r.param("stationType"), new ArrayList<>()));
            return m;
        });
        server.route("clgg/api/jump/link/auth/user", r -> {
            String url = authorizedLinks.get(r.param("appName"));
            if (url == null) return reply(false, "暂无权限");
            Map<String, Object> m = reply(true, null);
            m.put("url", url);
            return m;
        });
        server.route("clgg/workOrderDetail/workOrderAdd", r -> {
            Map<String, Object> order = BackendServer.GSON.fromJson(r.body, Map.class);
            if (order == null || order.get("content") == null || String.valueOf(order.get("content")).trim().isEmpty())
                return reply(false, "请填写问题描述");
            workOrders.add(order);
            return reply(true, null);
        });
    }
}
