// Stand-in for the backend's vehicle endpoints (fleet positions, mileage and fuel reports, tally book, fault codes,
// legacy route/monthly reports, inventory check): vehicles, their daily records, tally entries, inventory trucks and
// permissions live in memory; reports are summed from the daily records on each request.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each route registered on the server turns its request into a flat string map with fields, reads
 * or changes the shared static lists and maps, and answers with a map whose success flag comes
 * from ok or fail; clear empties every one of these stores but leaves the id counter running, so
 * tally ids keep rising from one test to the next.
 */
public class VehicleApi {
    /** Fleet: carno, vinNo, lat, lng, dir, st ("1" moving, "2" parked, "3" offline), address, speed, time. */
    public static final List<Map<String, Object>> vehicles = new CopyOnWriteArrayList<>();
    /** Daily records: vin, day (yyyyMMdd), mileage (km), oil (litres). */
    public static final List<Map<String, Object>> days = new CopyOnWriteArrayList<>();
    /** Route points: carno, time (yyyyMMddHHmmss), lat, lng. */
    public static final List<Map<String, Object>> points = new CopyOnWriteArrayList<>();
    /** Fault codes: vin, code, desc. */
    public static final List<Map<String, Object>> faults = new CopyOnWriteArrayList<>();
    /** Tally book: id, costDate (yyyy-MM-dd), costType, money, remark, recordType ("1" expense, "0" income). */
    public static final List<Map<String, Object>> tally = new CopyOnWriteArrayList<>();
    /** Inventory check: phone -> {isShow, agencyCode, companyName}; trucks: truckId, agencyCode, serialNumber, truckTypeName, address, status ("6" unchecked, "1" checked), errorStatus, remark, imageInfoList. */
    public static final Map<String, Map<String, Object>> checkers = new HashMap<>();
    public static final List<Map<String, Object>> trucks = new CopyOnWriteArrayList<>();
    private static final AtomicInteger seq = new AtomicInteger(1);

    /** Forgets all state (tests start from nothing). */
    public static void clear() {
        vehicles.clear(); days.clear(); points.clear(); faults.clear(); tally.clear(); checkers.clear(); trucks.clear();
    }

    public static void register(BackendServer server) {
        server.route("clgg/locate/gps", r -> ok("data", vehicles));
        server.route("clgg/locate/getGpsDetail", r -> {
            Map<String, Object> v = vehicle(first(fields(r), "vin", "vinNo"));
            return v == null ? fail("车辆不存在") : ok("data", v);
        });
        server.route("clgg/locate/faultdiagnose", r -> {
            String vin = first(fields(r), "vin");
            if (vehicle(vin) == null) return fail("车辆不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : faults) if (f.get("vin").equals(vin)) out.add(f);
            return ok("data", out);
        });
        server.route("clgg/mileage/milageReport", r -> {
            Map<String, String> f = fields(r);
            Map<String, Float> perDay = new TreeMap<>();
            Map<String, Double> perCar = new LinkedHashMap<>();
            double all = 0;
            for (Map<String, Object> v : vehicles) perCar.put((String) v.get("vinNo"), 0d);
            for (Map<String, Object> d : inRange(f, null)) {
                double km = num(d.get("mileage"));
                all += km;
                perDay.merge((String) d.get("day"), (float) km, Float::sum);
                perCar.merge((String) d.get("vin"), km, Double::sum);
            }
            List<Map<String, Object>> cars = new ArrayList<>();
            perCar.forEach((vin, km) -> cars.add(map("vin", vin, "vinNo", vehicle(vin).get("carno"), "allMileage", fmt(km))));
            cars.sort((a, b) -> Double.compare(num(b.get("allMileage")), num(a.get("allMileage"))));
            return ok("data", map("allMileage", fmt(all), "avgDayMileage", fmt(perDay.isEmpty() ? 0 : all / perDay.size()),
                    "avgCarMileage", fmt(cars.isEmpty() ? 0 : all / cars.size()), "dayMileages", perDay.isEmpty() ? null : perDay, "carMileages", cars));
        });
        server.route("clgg/mileage/carMilage", r -> {
            Map<String, String> f = fields(r);
            List<Map<String, Object>> list = new ArrayList<>();
            double all = 0;
            for (Map<String, Object> d : inRange(f, first(f, "vin", "vinNo"))) {
                all += num(d.get("mileage"));
                list.add(map("day", d.get("day"), "dayMileage", d.get("mileage")));
            }
            return ok("data", map("intervalMileage", fmt(all), "dailyMileage", fmt(list.isEmpty() ? 0 : all / list.size()), "dayDetails", list));
        });
        server.route("clgg/mileage/oilsteams", r -> {
            Map<String, String> f = fields(r);
            Map<String, Double> perDay = new TreeMap<>();
            Map<String, double[]> perCar = new LinkedHashMap<>();
            double oil = 0, km = 0;
            for (Map<String, Object> d : inRange(f, null)) {
                oil += num(d.get("oil"));
                km += num(d.get("mileage"));
                perDay.merge((String) d.get("day"), num(d.get("oil")), Double::sum);
                double[] car = perCar.computeIfAbsent((String) d.get("vin"), k -> new double[2]);
                car[0] += num(d.get("oil"));
                car[1] += num(d.get("mileage"));
            }
            List<Map<String, Object>> dayOil = new ArrayList<>(), cars = new ArrayList<>();
            perDay.forEach((day, o) -> dayOil.add(map("day", day, "oil", o)));
            perCar.forEach((vin, c) -> cars.add(map("carNo", vehicle(vin).get("carno"), "vin", vin, "oil", c[0], "fuelConsumptionOil", fmt(per100(c[0], c[1])))));
            return ok("data", map("allOil", oil, "fuelConsumption", per100(oil, km), "dayOil", dayOil, "everyCarOil", cars));
        });
        server.route("clgg/mileage/singleOilsteams", r -> {
            Map<String, String> f = fields(r);
            List<Map<String, Object>> list = new ArrayList<>();
            double oil = 0, km = 0;
            for (Map<String, Object> d : inRange(f, first(f, "vin"))) {
                oil += num(d.get("oil"));
                km += num(d.get("mileage"));
                list.add(map("day", d.get("day"), "oil", d.get("oil"), "oilM100", fmt(per100(num(d.get("oil")), num(d.get("mileage"))))));
            }
            return ok("data", map("totalFuel", oil, "hundredFuel", per100(oil, km), "dayDetails", list));
        });
        server.route("clgg/api/cashBook/list", r -> {
            Map<String, String> f = fields(r);
            String month = String.format("%s-%02d", first(f, "year"), Integer.parseInt(first(f, "month")));
            List<Map<String, Object>> list = new ArrayList<>();
            double in = 0, out = 0;
            for (Map<String, Object> t : tally) {
                if (!String.valueOf(t.get("costDate")).startsWith(month)) continue;
                list.add(t);
                if ("0".equals(t.get("recordType"))) in += num(t.get("money")); else out += num(t.get("money"));
            }
            list.sort((a, b) -> String.valueOf(b.get("costDate")).compareTo(String.valueOf(a.get("costDate"))));
            return ok("allIncome", fmt(in), "allExpense", fmt(out), "allInfo", list);
        });
        server.route("clgg/api/cashBook/expendList", r -> {
            Map<String, String> f = fields(r);
            String month = String.format("%s-%02d", first(f, "year"), Integer.parseInt(first(f, "month")));
            List<Map<String, Object>> list = new ArrayList<>();
            double all = 0;
            for (Map<String, Object> t : tally) {
                if (!String.valueOf(t.get("costDate")).startsWith(month) || "0".equals(t.get("recordType"))) continue;
                all += num(t.get("money"));
                list.add(map("costType", t.get("costType"), "price", num(t.get("money")), "costDate", t.get("costDate")));
            }
            return ok("data", map("countPrice", all, "list", list));
        });
        server.route("clgg/api/cashBook/add", r -> {
            Map<String, String> f = fields(r);
            String money = first(f, "money", "amount");
            if (money == null || !money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) return fail("请输入正确的金额");
            tally.add(map("id", seq.getAndIncrement(), "costDate", first(f, "costDate", "date"), "costType", first(f, "costType", "type"),
                    "money", money, "remark", first(f, "remark"), "recordType", first(f, "recordType")));
            return ok();
        });
        server.route("clgg/api/cashBook/remove", r -> {
            String id = first(fields(r), "id");
            return tally.removeIf(t -> String.valueOf(t.get("id")).equals(id)) ? ok() : fail("记录不存在");
        });
        server.route("clgg/clgg/getTitleInfo", r -> {
            Map<String, Object> c = checkers.get(first(fields(r), "phone"));
            if (c == null) return ok("isShow", false);
            int total = 0, done = 0;
            for (Map<String, Object> t : trucks) {
                if (!t.get("agencyCode").equals(c.get("agencyCode"))) continue;
                total++;
                if (!"6".equals(t.get("status"))) done++;
            }
            return ok("isShow", c.get("isShow"), "nowDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()),
                    "total", total, "hasChecked", done, "companyName", map("agencyCode", c.get("agencyCode"), "companyName", c.get("companyName")));
        });
        server.route("clgg/clgg/getRepertoryInfoByAgencyCode", r -> {
            String code = first(fields(r), "agencyCode");
            List<String> types = new ArrayList<>(), addresses = new ArrayList<>();
            for (Map<String, Object> t : trucks) {
                if (!t.get("agencyCode").equals(code)) continue;
                if (!types.contains(t.get("truckTypeName"))) types.add((String) t.get("truckTypeName"));
                if (!addresses.contains(t.get("address"))) addresses.add((String) t.get("address"));
            }
            List<Map<String, Object>> repertory = new ArrayList<>();
            for (String a : addresses) repertory.add(map("address", a));
            return ok("truckInfos", types, "repertoryInfo", repertory);
        });
        server.route("clgg/clgg/getAllTruckInfosByVo", r -> {
            Map<String, String> f = fields(r);
            List<Map<String, Object>> match = new ArrayList<>();
            for (Map<String, Object> t : trucks) {
                if (!t.get("agencyCode").equals(f.get("agencyCode")) || !like(f, "address", t) || !like(f, "truckTypeName", t)
                        || !like(f, "status", t) || !(blank(f.get("serialNumber")) || String.valueOf(t.get("serialNumber")).contains(f.get("serialNumber")))) continue;
                match.add(t);
            }
            int page = Integer.parseInt(first(f, "pageNum") == null ? "1" : first(f, "pageNum"));
            int size = Integer.parseInt(first(f, "pageSize") == null ? "10" : first(f, "pageSize"));
            int from = Math.min(match.size(), (page - 1) * size), to = Math.min(match.size(), page * size);
            return ok("allTruckInfosByVo", map("list", new ArrayList<>(match.subList(from, to)), "isLastPage", to >= match.size()));
        });
        server.route("clgg/clgg/commitInfo", r -> {
            Map<String, String> f = fields(r);
            Map<String, Object> truck = null;
            for (Map<String, Object> t : trucks) if (t.get("truckId").equals(f.get("truckId"))) truck = t;
            if (truck == null) return fail("车辆不存在");
            String error = first(f, "errorStatus");
            boolean vin = f.get("vinImage") != null, head = f.get("headstockImage") != null;
            if (blank(error) ? !(vin && head) : vin != head) return fail("请按要求拍摄上传照片或者选择车辆异常状态");
            List<Map<String, Object>> images = new ArrayList<>();
            if (vin) images.add(map("type", "1", "imageUrl", "upload/" + f.get("vinImage")));
            if (head) images.add(map("type", "0", "imageUrl", "upload/" + f.get("headstockImage")));
            truck.put("status", "1");
            truck.put("errorStatus", error);
            truck.put("remark", first(f, "remark"));
            truck.put("imageInfoList", images);
            truck.put("location", first(f, "vinImageInfo", "headstockImageInfo", "imageInfo"));
            return ok();
        });
        // legacy report endpoints (ReportApi): a day's route of one vehicle, one vehicle's monthly report
        server.route("clgg/vehicle/report/track", r -> {
            Map<String, String> f = fields(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : points) {
                String t = String.valueOf(p.get("time"));
                if (p.get("carno").equals(f.get("carNo")) && t.compareTo(f.get("startTime")) >= 0 && t.compareTo(f.get("endTime")) <= 0) list.add(p);
            }
            return ok("data", map("list", list));
        });
        server.route("clgg/vehicle/report/monthReport", r -> {
            Map<String, String> f = fields(r);
            Map<String, Object> v = null;
            for (Map<String, Object> x : vehicles) if (x.get("carno").equals(f.get("carNo"))) v = x;
            if (v == null) return fail("车辆不存在");
            String month = String.format("%s%02d", f.get("year"), Integer.parseInt(f.get("month")));
            f.put("startDate", month + "01");
            f.put("endDate", month + "31");
            List<Map<String, Object>> list = new ArrayList<>();
            double all = 0;
            for (Map<String, Object> d : inRange(f, (String) v.get("vinNo"))) {
                all += num(d.get("mileage"));
                list.add(map("date", d.get("day"), "workingmileage", d.get("mileage")));
            }
            return ok("data", map("totalMileage", all, "totalRunningTime", "", "averageIdlePercentage", "", "list", list));
        });
    }

    private static List<Map<String, Object>> inRange(Map<String, String> f, String vin) {
        String from = first(f, "startDate", "startTime", "beginDate"), to = first(f, "endDate", "endTime");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : days) {
            String day = String.valueOf(d.get("day"));
            if ((vin == null || vin.equals(d.get("vin"))) && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)) out.add(d);
        }
        out.sort((a, b) -> String.valueOf(a.get("day")).compareTo(String.valueOf(b.get("day"))));
        return out;
    }

    private static Map<String, Object> vehicle(String vin) {
        for (Map<String, Object> v : vehicles) if (v.get("vinNo").equals(vin)) return v;
        return null;
    }

    private static boolean like(Map<String, String> f, String key, Map<String, Object> t) {
        return blank(f.get(key)) || f.get(key).equals(t.get(key));
    }

    private static double per100(double oil, double km) {
        return km == 0 ? 0 : Math.round(oil * 10000 / km) / 100.0;
    }

    private static double num(Object o) {
        return o == null ? 0 : Double.parseDouble(String.valueOf(o));
    }

    private static String fmt(double d) {
        return String.valueOf(Math.round(d * 100) / 100.0);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Query, JSON, form and multipart text fields of a request (a file part gives its file name). */
    static Map<String, String> fields(BackendServer.Request r) {
        Map<String, String> f = new HashMap<>(r.query);
        String ct = r.header("content-type");
        if (ct != null && ct.startsWith("multipart/")) {
            for (String part : r.body.split(java.util.regex.Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9)))) {
                int head = part.indexOf("\r\n\r\n"), n = part.indexOf("name=\""), fn = part.indexOf("filename=\"");
                if (head < 0 || n < 0) continue;
                f.put(part.substring(n + 6, part.indexOf('"', n + 6)), fn >= 0 && fn < head
                        ? part.substring(fn + 10, part.indexOf('"', fn + 10)) : part.substring(head + 4).replaceAll("\r\n$", ""));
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

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("success", true);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        return map("success", false, "msg", msg);
    }
}
