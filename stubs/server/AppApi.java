// Stand-in for the app backend's launch endpoints (adverts, guide, recommendations, version check with its APK,
// analytics reports): lists kept in memory that tests and the start command fill and read.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppApi {
    /** Adverts by location (the adLocation query value). */
    public static final Map<String, List<Map<String, Object>>> adverts = new ConcurrentHashMap<>();
    public static final List<String> guideImages = new CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> recommends = new CopyOnWriteArrayList<>();
    /** Published releases, newest last; each is the versionInfo object of the version check. The first is the app's own. */
    public static final List<Map<String, Object>> releases = new CopyOnWriteArrayList<>(List.of(installed()));
    public static final Map<String, String> apks = new ConcurrentHashMap<>();
    /** Reports received: app buried points and advert points (request bodies). */
    public static final List<String> buryReports = new CopyOnWriteArrayList<>();
    public static final List<String> advertReports = new CopyOnWriteArrayList<>();

    public static void clear() {
        adverts.clear();
        guideImages.clear();
        recommends.clear();
        releases.clear();
        releases.add(installed());
        apks.clear();
        buryReports.clear();
        advertReports.clear();
    }

    public static void register(BackendServer server) {
        server.route("clgg/api/queryAdvertDataList", r -> {
            List<Map<String, Object>> list = adverts.getOrDefault(r.param("adLocation"), List.of());
            return ok("data", list.isEmpty() ? null : list); // the app reads "no adverts" as data null
        });
        server.route("clgg/constantLayout/queryGuidance", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String image : guideImages) list.add(Map.of("layoutImage", image));
            return ok("list", list);
        });
        server.route("clgg/web/vehicle/recom", r -> ok("data", Map.of("list", page(recommends, r))));
        server.route("clgg/sys/version/getInfo", r -> {
            Map<String, Object> body = new HashMap<>();
            body.put("code", releases.isEmpty() ? 404 : 200);
            body.put("success", !releases.isEmpty());
            if (!releases.isEmpty()) body.put("versionInfo", releases.get(releases.size() - 1));
            return body;
        });
        server.route("clgg/buriedpoint/save", r -> {
            buryReports.add(r.body);
            return Map.of("code", 200, "msg", "ok");
        });
        server.route("clgg/acbriedpoint/save", r -> {
            advertReports.add(r.body);
            return Map.of("success", true, "code", 200);
        });
        server.route("clgg/apk/download", r -> apks.get(r.param("version")));
    }

    /** The release the app itself is: the manifest's versionName and versionCode. */
    private static Map<String, Object> installed() {
        return Map.of("id", 1, "versionName", "1.0.0", "versionCode", "1", "versionDescription", "", "isForce", "0", "systemFlag", "0");
    }

    /** Publishes a release whose APK the server then serves; returns its versionInfo. */
    public static Map<String, Object> publish(String versionName, int versionCode, String description, boolean force,
                                              String apk) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", releases.size() + 1);
        info.put("versionName", versionName);
        info.put("versionCode", String.valueOf(versionCode));
        info.put("versionDescription", description);
        info.put("isForce", force ? "1" : "0");
        info.put("versionUrl", BackendServer.get().baseUrl + "clgg/apk/download?version=" + versionName);
        info.put("systemFlag", "0");
        apks.put(versionName, apk);
        releases.add(info);
        return info;
    }

    /** An advert at a location: type 3/4 product pages, 5 H5 link (with a poster image or not), 6 in-app link. */
    public static Map<String, Object> addAdvert(String location, int type, String imageUrl, String link, String posterUrl) {
        Map<String, Object> ad = new LinkedHashMap<>();
        int id = adverts.values().stream().mapToInt(List::size).sum() + 1;
        ad.put("advertId", id);
        ad.put("advertPlanId", 100 + id);
        ad.put("authId", 200 + id);
        ad.put("merchantId", 300 + id);
        ad.put("type", type);
        ad.put("activityName", "plan" + id);
        ad.put("imageUrl", imageUrl);
        if (type == 3) ad.put("typeEntities", List.of(Map.of("productId", Integer.parseInt(link), "productType", 1)));
        if (type == 5) {
            Map<String, Object> h5 = new HashMap<>();
            h5.put("skipPath", link);
            if (posterUrl != null) h5.put("imageUrl", posterUrl);
            ad.put("typeH5link", h5);
        }
        if (type == 6) ad.put("instation", Map.of("instationPageAndroidUrl", link));
        adverts.computeIfAbsent(location, k -> new CopyOnWriteArrayList<>()).add(ad);
        return ad;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, BackendServer.Request r) {
        int num = parse(r.param("pageNum"), 1), size = parse(r.param("pageSize"), 10);
        int from = Math.min((num - 1) * size, all.size());
        return all.subList(from, Math.min(from + size, all.size()));
    }

    private static int parse(String value, int otherwise) {
        return value == null ? otherwise : Integer.parseInt(value);
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> body = new HashMap<>();
        body.put("success", true);
        body.put("code", 200);
        body.put(key, value);
        return body;
    }
}
