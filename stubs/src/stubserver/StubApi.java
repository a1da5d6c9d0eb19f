// Part of the stand-in for the SDK's HTTP server (stubs/): the answer to each "api", computed from the state that the
// earlier calls stored in memory. Locations travel encrypted as the SDK's protocol needs (AES, see SimpleCrypto).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StubApi {
    /** The keys that the SDK encrypts its location, group and invite texts with. */
    private static final String[] KEYS = {"CRYPTO_KEY_PLACEHOLDER", "ENCRYPTION_KEY_PLACEHOLDER", "<CRYPTO_KEY>"};
    private static final String[][] BLE_UUID = {{"CXB", "7FE50C68-6698-4406-A533-0964848892A3"},
            {"GPER", "2E7713C8-209E-11E6-BBA7-40F2E9CC23A2"}, {"KEYCO", "2E7713C8-209E-11E6-BBA7-40F2E9CC23A2"}};

    static final class Member {
        int usn, partnerSn, objectStatus, locationInterval = 10;
        String memberKey, name, phone, pinCode, regId = "", userId = "", imageName = "", path = "", platform, type = "NORMAL";
        boolean locationEnable = true, pushEnable = true;
        long regDate, lastLogin, lastIn, lastOut;
        double lastLat, lastLng;
        float lastAccuracy;
        String locationOption = "0";
        final List<Map<String, Object>> locations = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> geofences = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    }

    static final class Group {
        int sn, masterUsn, maxMember;
        String name, type;
        long validDate, regDate;
        final Map<Integer, String> status = new LinkedHashMap<Integer, String>();
        final Map<Integer, Integer> inviter = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> mode = new HashMap<Integer, Integer>();
        final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    }

    private final StubServer server;
    private final List<String[]> places;
    private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
    private final Map<Integer, Map<String, Object>> devices = new LinkedHashMap<Integer, Map<String, Object>>();
    private final Map<String, Map<String, Object>> celltowers = new HashMap<String, Map<String, Object>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<String> shortUrls = new ArrayList<String>();
    private final Set<String> paidOrders = new HashSet<String>();
    private final Map<String, String> firmware = new HashMap<String, String>();
    private final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> echoes = new ArrayList<Map<String, Object>>();
    private final List<Object> staticReports = new ArrayList<Object>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private String locationEngine = "CLIENT";
    private int nextUsn = 10000100, nextGroup = 1, nextGeofence = 1, nextBuy = 1;

    StubApi(StubServer server, List<String[]> places) {
        this.server = server;
        this.places = places;
    }

    synchronized void reset() {
        members.clear();
        groups.clear();
        devices.clear();
        celltowers.clear();
        files.clear();
        shortUrls.clear();
        paidOrders.clear();
        firmware.clear();
        reports.clear();
        echoes.clear();
        staticReports.clear();
        tokens.clear();
        locationEngine = "CLIENT";
    }

    synchronized void markOrderPaid(String orderId) {
        paidOrders.add(orderId);
    }

    synchronized void setLocationOption(int usn, String schedule) {
        members.get(usn).locationOption = schedule;
    }

    synchronized void setLocationEngine(String engine) {
        locationEngine = engine;
    }

    synchronized String dump() {
        List<Object> list = new ArrayList<Object>();
        for (Member m : members.values()) list.add(Json.obj("my_info", myInfo(m), "locations", m.locations));
        return Json.write(Json.obj("members", list, "group_count", groups.size(), "device_count", devices.size(),
                "static_reports", staticReports));
    }

    synchronized byte[] file(String path) {
        return files.get(path);
    }

    synchronized String shortUrl(String path) {
        int i = Integer.parseInt(path.substring(3));
        return i < shortUrls.size() ? shortUrls.get(i) : null;
    }

    synchronized String geocode(String latlng) {
        String[] point = latlng.split(",");
        double lat = Double.parseDouble(point[0]), lng = Double.parseDouble(point[1]);
        String best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places) {
            double d = distance(lat, lng, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (d < bestDistance) {
                bestDistance = d;
                best = place[2];
            }
        }
        List<Object> results = new ArrayList<Object>();
        if (best != null) results.add(Json.obj("formatted_address", best));
        // Unlike the Google Geocoding API, the answer holds at most one result, with
        // formatted_address as its only field, taken from the nearest listed place however far
        // away it is; status is ZERO_RESULTS only when the place list is empty.
        return Json.write(Json.obj("results", results, "status", best == null ? "ZERO_RESULTS" : "OK"));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- crypto, the same cipher as the SDK's SimpleCrypto ----
    static String encrypt(String key, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return hex(iv) + hex(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String text) {
        for (String key : KEYS) {
            try {
                byte[] data = new byte[text.length() / 2];
                for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                byte[] iv = java.util.Arrays.copyOfRange(data, 0, 16);
                byte[] body = java.util.Arrays.copyOfRange(data, 16, data.length);
                return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(body), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // Not this key: try the next.
            }
        }
        return "";
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] raw = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static String hex(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (byte b : data) out.append(String.format("%02X", b));
        return out.toString();
    }

    // ---- answers ----
    private static String ok(String message, Object... extra) {
        Map<String, Object> map = Json.obj("result", "OK", "code", "SUCCESS", "message", message);
        map.putAll(Json.obj(extra));
        return Json.write(map);
    }

    private static String fail(String code, String message) {
        return Json.write(Json.obj("result", "FAIL", "code", code, "message", message));
    }

    private static int num(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Member member(Map<String, String> p) {
        return members.get(num(p, "usn"));
    }

    private Member byKey(Map<String, String> p) {
        for (Member m : members.values()) {
            if (m.memberKey.equals(p.get("member_key")) && m.partnerSn == num(p, "partner_sn")) return m;
        }
        return null;
    }

    private Map<String, Object> myInfo(Member m) {
        boolean none = m == null;
        if (none) m = new Member();
        String crypto = (none || m.lastIn == 0) ? "" : encrypt(KEYS[0], m.lastLat + "/" + m.lastLng + "/" + m.lastIn);
        return Json.obj("platform", none ? "" : m.platform, "app_info", "DEFAULT", "partner_sn", m.partnerSn, "partner_type", "",
                "api_key", "", "object_status", m.objectStatus, "usn", m.usn, "reg_id", m.regId, "valid_date", 0,
                "phone", none ? "" : m.phone, "user_id", m.userId, "global_number", "", "name", none ? "" : m.name,
                "profile", "", "sex", "N", "birth", 0, "status", none ? "" : "C", "type", m.type, "image_name", m.imageName,
                "cover_image_name", "", "path", m.path, "reg_date", m.regDate, "last_login", m.lastLogin,
                "last_accuracy", m.lastAccuracy, "last_location_crypto", crypto, "last_location_in_date", m.lastIn,
                "last_location_out_date", m.lastOut, "location_interval", m.locationInterval, "premium_remain", 0,
                "password", "", "version_code", 0, "version", "", "pin_code", none ? "" : m.pinCode, "lost_status", 0,
                "sos_phone", "", "device_settings", "", "device_status", "Y", "location_status", "Y", "time_status", "N",
                "location_enable", m.locationEnable ? "Y" : "N", "location_realtime", m.locationInterval == 0 ? "Y" : "N");
    }

    private Map<String, Object> groupJson(Group g) {
        List<Object> family = new ArrayList<Object>();
        for (Map.Entry<Integer, String> e : g.status.entrySet()) {
            Member m = members.get(e.getKey());
            if (m == null || !e.getValue().equals("Y")) continue;
            Map<String, Object> info = myInfo(m);
            info.put("mode", g.mode.containsKey(m.usn) ? g.mode.get(m.usn) : 0);
            info.put("group_sn", g.sn);
            family.add(info);
        }
        Member master = members.get(g.masterUsn);
        return Json.obj("group_sn", g.sn, "group_name", g.name, "group_type", g.type, "master_usn", g.masterUsn,
                "master_name", master == null ? "" : master.name, "max_member", g.maxMember, "invite_usn", 0, "status", "Y",
                "mode", g.mode.containsKey(g.masterUsn) ? g.mode.get(g.masterUsn) : 0, "valid_date", g.validDate,
                "reg_date", g.regDate, "family_list", family);
    }

    private String groups(Member m, String status) {
        List<Object> list = new ArrayList<Object>();
        for (Group g : groups.values()) {
            if (m != null && status.equals(g.status.get(m.usn))) {
                Map<String, Object> json = groupJson(g);
                json.put("status", status);
                json.put("invite_usn", g.inviter.containsKey(m.usn) ? g.inviter.get(m.usn) : 0);
                list.add(json);
            }
        }
        return Json.write(list);
    }

    private Group newGroup(Member master, String name, String type, int maxMember, long validDate) {
        Group g = new Group();
        g.sn = nextGroup++;
        g.name = name;
        g.type = type;
        g.masterUsn = master.usn;
        g.maxMember = maxMember;
        g.validDate = validDate;
        g.regDate = now();
        g.status.put(master.usn, "Y");
        groups.put(g.sn, g);
        return g;
    }

    private double[] point(String crypto) {
        String[] parts = decrypt(crypto == null ? "" : crypto).split("/");
        if (parts.length < 3) return null;
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])};
    }

    private Map<String, Object> device(Map<String, String> p, Member owner, String lat, String lng) {
        int bsn = num(p, "beacon_sn");
        Map<String, Object> d = Json.obj("bsn", bsn, "type", p.get("beacon_type"), "name", p.get("beacon_name"),
                "password", p.containsKey("password") ? p.get("password") : "", "usn", owner.usn, "own_usn", owner.usn,
                "partner_sn", owner.partnerSn, "group_count", 0, "image_name", "", "path", "", "latitude", lat, "longitude", lng);
        devices.put(bsn, d);
        return d;
    }

    private void storeImage(Map<String, Object> target, String folder, Map<String, byte[]> upload, Map<String, String> names, String field) {
        if (upload.containsKey(field)) {
            files.put("/" + folder + "/" + names.get(field), upload.get(field));
            target.put("image_name", names.get(field));
            target.put("path", folder);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized String handle(Map<String, String> p, Map<String, byte[]> upload, Map<String, String> names) {
        String api = String.valueOf(p.get("api"));
        Member m = member(p);
        switch (api) {
            case "get_partner_license":
                return Json.write(Json.obj("license_sn", 0, "partner_sn", 0, "partner_id", "", "partner_name", "", "license", "",
                        "amount", 0, "tax_bill", "", "status", "N", "reg_date", 0, "work_weekday", "", "work_hour_start", 0, "work_hour_end", 0));
            case "get_server_settings":
                return Json.write(Json.obj("location_engine_1st", locationEngine, "location_engine_2nd", "MANAGER", "location_update_time", 25000,
                        "ble_scan_time", 25000, "gps_find_time", 10000, "location_min_distance", 50, "location_min_distance_realtime", 20,
                        "location_min_distance_device", 5, "location_min_distance_celltower", 0, "location_retry_distance", 500,
                        "location_max_speed", 30, "location_min_accuracy", 50, "location_min_time", 600000, "location_min_realtime", 60000,
                        "status_min_time", 900000, "location_update_alert_min_time", 7200000, "location_update_error_min_time", 1800000,
                        "location_family_reqeust_min_time", 1800000, "item_rebuy_alert_time", 432000000, "default_family_size", 1,
                        "default_family_member_size", 3, "default_selected_charge", 100, "max_family_size", 10, "max_family_member_size", 10,
                        "location_days_default", 1, "location_days_min", 3, "location_days_max", 10, "shop_famy_add_item", 1,
                        "shop_famy_member_add_item", 2, "shop_notify_location_item", 3, "shop_protect_device_lost_item", 4,
                        "shop_expand_location_history_item", 5, "shop_realtime_location_item", 6, "shop_package_item", 13, "shop_ble_device", 14,
                        "shop_remove_ad", 15, "shop_remove_ad_30", 16, "shop_location_save", 17, "shop_location_save_30", 18,
                        "shop_location_fake_detect", 19, "shop_location_fake_detect_30", 20, "minimal_version", 101,
                        "member_info_refresh_min_time", 600000, "main_event_popup", "", "geocode_address", "GOOGLE", "ad_rate_cauly", 0,
                        "setting_bluetooth_default", 0, "is_app_info", "N", "daum_map_enable", "N", "location_min_accuracy_cut", "N",
                        "show_poi_info", "N", "fake_location_app_info", new ArrayList<Object>(), "background_recover_mode", new ArrayList<Object>(),
                        "famy_beacon_uuid", java.util.Arrays.asList((Object) Json.obj("UUID", BLE_UUID[0][1], "TYPE", "CXB", "URL", ""))));
            case "create_member": {
                if (byKey(p) != null) return fail("ALREADY_MEMBER", "The member already exists.");
                Member n = new Member();
                n.usn = nextUsn++;
                n.partnerSn = num(p, "partner_sn");
                n.memberKey = p.get("member_key");
                n.name = p.get("member_name");
                n.phone = p.get("phone");
                n.platform = p.get("package");
                n.pinCode = String.format("%09d", Math.abs(n.memberKey.hashCode()) % 1000000000);
                n.regDate = now();
                members.put(n.usn, n);
                return ok("Member created.", "usn", n.usn);
            }
            case "login_process": {
                Member n = byKey(p);
                if (n == null) return Json.write(Json.obj("result", "FAIL", "code", "NO_MEMBER", "message", "No member.", "my_info", myInfo(null)));
                n.lastLogin = now();
                return Json.write(Json.obj("result", "OK", "code", "SUCCESS", "message", "Logged in.", "my_info", myInfo(n),
                        "my_catchloc_info", Json.obj("member_id", n.memberKey, "member_name", n.name, "status_member", n.objectStatus,
                                "last_location_date", n.lastIn, "last_latitude", n.lastLat, "last_longitude", n.lastLng)));
            }
            case "member_verify":
                return Json.write(myInfo(byKey(p)));
            case "get_member_info": {
                if (m == null) return Json.write(myInfo(null));
                Map<String, Object> info = myInfo(m);
                Group g = groups.get(num(p, "group_sn"));
                info.put("mode", g != null && g.mode.containsKey(m.usn) ? g.mode.get(m.usn) : 0);
                return Json.write(info);
            }
            case "get_user_hash_key":
                if (m == null) return fail("NO_MEMBER", "No member.");
                return Json.write(Json.obj("hash_key", hex(sha1(p.get("partner_sn") + "|" + m.usn + "|" + m.memberKey))));
            case "set_join_process":
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.userId = p.get("id");
                m.name = p.get("name");
                m.regId = p.get("reg_id");
                return ok("Joined as " + p.get("type") + " " + m.userId + ".");
            case "set_member_name":
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.name = p.get("name");
                return ok("Name set to " + m.name + ".");
            case "set_profile_update": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.name = p.get("name");
                m.pushEnable = "Y".equals(p.get("push_enable"));
                Map<String, Object> image = new HashMap<String, Object>();
                storeImage(image, "profile/" + m.usn, upload, names, "profile");
                if (image.containsKey("image_name")) {
                    m.imageName = (String) image.get("image_name");
                    m.path = (String) image.get("path");
                }
                return ok("Profile updated with " + upload.size() + " files.");
            }
            case "set_withdraw_process":
                if (members.remove(num(p, "usn")) == null) return fail("NO_MEMBER", "No member.");
                for (Group g : groups.values()) g.status.remove(num(p, "usn"));
                return ok("Member withdrawn.");
            case "set_location_interval":
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.locationInterval = num(p, "interval");
                return ok("Interval set to " + m.locationInterval + ".");
            case "set_location_enable":
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.locationEnable = "Y".equals(p.get("location_enable"));
                return ok("Location enable set to " + p.get("location_enable") + ".");
            case "set_location_member_status":
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.objectStatus = num(p, "member_status");
                return ok("Member status set to " + m.objectStatus + ".");
            case "reg_gcm_regid":
                if (m == null) return fail("NO_MEMBER", "No member.");
                m.regId = p.get("reg_id");
                return ok("Registration id stored.");
            case "response_echo_message":
                if (m == null) return fail("NO_MEMBER", "No member.");
                echoes.add(Json.obj("usn", m.usn, "type", p.get("type"), "message", p.get("message")));
                return ok("Echo " + echoes.size() + " received.");
            case "get_location_option":
                return Json.write(Json.obj("location_option_schedule", m == null ? "0" : m.locationOption));
            case "set_location_info": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                int stored = 0;
                String list = p.get("location_list");
                for (Object item : list == null || list.isEmpty() ? new ArrayList<Object>() : (List<Object>) Json.read(list)) {
                    Map<String, Object> row = (Map<String, Object>) item;
                    double[] pt = point((String) row.get("LocationCrypto"));
                    if (pt == null) continue;
                    m.locations.add(Json.obj("latitude", pt[0], "longitude", pt[1], "accuracy", row.get("Accuracy"), "provider", row.get("Provider"),
                            "in_date", ((Number) row.get("InDate")).longValue(), "out_date", ((Number) row.get("OutDate")).longValue(),
                            "reg_date", now(), "log_date", ((Number) row.get("RegDate")).longValue(), "poi_info", "", "battery", 0));
                    stored++;
                }
                double[] current = point(p.get("current_location_crypto"));
                if (current != null) {
                    m.lastLat = current[0];
                    m.lastLng = current[1];
                    m.lastAccuracy = Float.parseFloat(p.get("current_accuracy"));
                    m.lastIn = (long) current[2];
                    m.lastOut = (long) current[2];
                    if (num(p, "cell_id") != 0) {
                        celltowers.put(p.get("cell_id") + "/" + p.get("cell_lac") + "/" + p.get("cell_mcc") + "/" + p.get("cell_mnc"),
                                Json.obj("cell_id", num(p, "cell_id"), "cell_lac", num(p, "cell_lac"), "cell_mcc", num(p, "cell_mcc"),
                                        "cell_mnc", num(p, "cell_mnc"), "cell_type", num(p, "cell_type"), "weight", 1, "latitude", current[0],
                                        "longitude", current[1], "reg_date", now(), "last_date", now()));
                    }
                }
                return ok(stored + " locations stored.");
            }
            case "get_member_location": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                long to = now(), from = Math.max(num(p, "last_request"), to - num(p, "days") * 86400L);
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> row : m.locations) {
                    long in = (Long) row.get("in_date");
                    if (in < from || in > to) continue;
                    Map<String, Object> out = new LinkedHashMap<String, Object>(row);
                    out.put("crypto", encrypt(KEYS[0], row.get("latitude") + "/" + row.get("longitude") + "/" + in));
                    out.remove("latitude");
                    out.remove("longitude");
                    list.add(out);
                }
                return Json.write(Json.obj("from_date", from, "to_date", to, "location_list", list));
            }
            case "get_celltower_info": {
                Map<String, Object> cell = celltowers.get(p.get("cell_id") + "/" + p.get("cell_lac") + "/" + p.get("cell_mcc") + "/" + p.get("cell_mnc"));
                return cell == null ? fail("NO_CELL", "Unknown cell.") : Json.write(cell);
            }
            case "get_ble_stable_location": {
                Map<String, Object> best = null;
                double bestRssi = -Double.MAX_VALUE;
                String list = p.get("beacon_list");
                for (Object item : list == null || list.isEmpty() ? new ArrayList<Object>() : (List<Object>) Json.read(list)) {
                    Map<String, Object> beacon = (Map<String, Object>) item;
                    Map<String, Object> d = devices.get(((Number) beacon.get("BeaconSn")).intValue());
                    double rssi = ((Number) beacon.get("Rssi")).doubleValue();
                    if (d != null && !"".equals(d.get("latitude")) && rssi > bestRssi) {
                        best = d;
                        bestRssi = rssi;
                    }
                }
                if (best == null) return fail("NO_LOCATION", "No placed device was seen.");
                return Json.write(Json.obj("crypto", encrypt(KEYS[0], best.get("latitude") + "/" + best.get("longitude") + "/" + now()),
                        "device_sn", best.get("bsn"), "accuracy", 10, "poi_info", best.get("name")));
            }
            case "set_create_group": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                Group g = newGroup(m, p.get("group_name"), p.get("group_type"), num(p, "max_member"), Long.parseLong(p.get("valid_date")));
                return ok("Group created.", "group_sn", g.sn);
            }
            case "get_family_group":
                return groups(m, "Y");
            case "get_family_group_requested":
                return groups(m, "R");
            case "set_group_invite": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                String[] parts = decrypt(p.get("invite_crypto")).split("/");
                boolean share = parts.length == 4 && parts[0].equals("share");
                Group g = parts.length == 4 ? groups.get(Integer.parseInt(parts[share ? 1 : 0])) : null;
                if (g == null) return fail("INVALID_INVITE", "The invitation is not valid.");
                if (g.status.containsKey(m.usn)) return fail("ALREADY_GROUP", "Already in the group.");
                g.status.put(m.usn, "R");
                g.inviter.put(m.usn, Integer.parseInt(parts[share ? 2 : 1]));
                return ok("Requested to join " + g.name + ".", "group_sn", g.sn);
            }
            case "set_group_confirm":
            case "set_family_accept_keyco": {
                Group g = groups.get(num(p, "group_sn"));
                if (g == null || !"R".equals(g.status.get(num(p, "usn")))) return fail("NO_REQUEST", "No request to confirm.");
                g.status.put(num(p, "usn"), "Y");
                return ok("Joined " + g.name + ".");
            }
            case "set_group_out": {
                Group g = groups.get(num(p, "group_sn"));
                if (g == null || g.status.remove(num(p, "usn")) == null) return fail("NO_GROUP", "Not in the group.");
                return ok(p.get("name") + " left " + g.name + ".");
            }
            case "set_group_recreate": {
                Group g = groups.get(num(p, "group_sn"));
                if (g == null || m == null || g.masterUsn != m.usn) return fail("NO_GROUP", "Only the master recreates a group.");
                groups.remove(g.sn);
                Group n = newGroup(m, g.name, g.type, g.maxMember, g.validDate);
                return ok("Group recreated.", "group_sn", n.sn);
            }
            case "set_group_rename": {
                Group g = groups.get(num(p, "group_sn"));
                if (g == null) return fail("NO_GROUP", "No group.");
                g.name = p.get("group_name");
                g.messages.add(Json.obj("usn", num(p, "action_usn"), "message", p.get("message")));
                return ok("Renamed from " + p.get("prev_name") + " to " + g.name + ".");
            }
            case "set_group_valid_date": {
                Group g = groups.get(num(p, "group_sn"));
                if (g == null) return fail("NO_GROUP", "No group.");
                g.validDate = Long.parseLong(p.get("valid_date"));
                return ok("Valid date set.");
            }
            case "set_location_mode": {
                Group g = groups.get(num(p, "group_sn"));
                if (g == null || !g.status.containsKey(num(p, "usn"))) return fail("NO_GROUP", "Not in the group.");
                g.mode.put(num(p, "usn"), num(p, "mode"));
                return ok("Location mode set to " + num(p, "mode") + ".");
            }
            case "set_family_add_gper": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                Group g = groups.get(num(p, "group_sn"));
                if (g == null) g = newGroup(m, p.get("group_name"), "G", 10, 0);
                Map<String, Object> d = device(p, m, "", "");
                d.put("group_count", 1);
                storeImage(d, "ble/" + d.get("bsn"), upload, names, "thumb");
                return ok("Device added to " + g.name + ".", "group_sn", g.sn);
            }
            case "set_family_add_keyco": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                double[] pt = point(p.get("location_crypto"));
                Map<String, Object> d = device(p, m, pt == null ? "" : pt[0] + "", pt == null ? "" : pt[1] + "");
                storeImage(d, "ble/" + d.get("bsn"), upload, names, "thumb");
                Group g = newGroup(m, p.get("beacon_name"), "K", 10, 0);
                d.put("group_count", 1);
                return ok("KEYCO added.", "group_sn", g.sn);
            }
            case "send_message_group":
            case "send_message_catchloc_group": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                Map<String, Object> message = p.containsKey("message_info") ? (Map<String, Object>) Json.read(p.get("message_info"))
                        : Json.obj("group_sn", 0, "message", p.get("message"), "message_type", num(p, "message_type"), "name", p.get("name"));
                int groupSn = ((Number) message.get("group_sn")).intValue();
                Group g = groups.get(groupSn);
                if (groupSn != 0 && (g == null || !"Y".equals(g.status.get(m.usn)))) return fail("NO_GROUP", "Not in the group.");
                storeImage(message, "attach/" + groupSn, upload, names, "attach");
                message.put("usn", m.usn);
                if (g != null) g.messages.add(message);
                return ok("Message " + (g == null ? 1 : g.messages.size()) + " stored.", "attach_name",
                        message.containsKey("image_name") ? message.get("image_name") : "");
            }
            case "get_partner_ble_list": {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> d : devices.values()) {
                    if (!d.get("usn").equals(num(p, "usn"))) continue;
                    String uuid = BLE_UUID[0][1];
                    for (String[] u : BLE_UUID) if (u[0].equals(d.get("type"))) uuid = u[1];
                    list.add(Json.obj("uuid", uuid, "beacon_sn", d.get("bsn"), "beacon_name", d.get("name")));
                }
                return Json.write(list);
            }
            case "get_ble_device_info": {
                Map<String, Object> d = devices.get(num(p, "bsn"));
                return d == null || !d.get("type").equals(p.get("type")) ? fail("NO_DEVICE", "No device.") : Json.write(d);
            }
            case "get_last_ble_sn": {
                int last = 0;
                for (int bsn : devices.keySet()) last = Math.max(last, bsn);
                return Json.write(Json.obj("last_ble_sn", last));
            }
            case "send_ble_static_notification":
            case "send_ble_static_inout_notification": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                List<Object> list = (List<Object>) Json.read(p.get("ble_list"));
                staticReports.add(Json.obj("usn", m.usn, "action", p.get("action"), "ble_list", list));
                return ok(m.name + " " + p.get("action") + " " + list.size() + " static BLE.");
            }
            case "get_geofence_list":
                return m == null ? "[]" : Json.write(m.geofences);
            case "set_geofence_setting": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                int sn = num(p, "geofence_sn");
                Map<String, Object> geofence = null;
                for (Map<String, Object> g : m.geofences) if (g.get("geofence_sn").equals(sn)) geofence = g;
                if (geofence == null) {
                    geofence = Json.obj("geofence_sn", sn > 0 ? sn : nextGeofence++);
                    m.geofences.add(geofence);
                }
                geofence.putAll(Json.obj("name", p.get("geofence_name"), "group_sn", num(p, "group_sn"), "group_usn", num(p, "group_usn"),
                        "latitude", Double.parseDouble(p.get("geofence_latitude")), "longitude", Double.parseDouble(p.get("geofence_longitude")),
                        "radius", num(p, "geofence_radius"), "check_in", p.get("geofence_check_in"), "check_out", p.get("geofence_check_out"),
                        "reg_date", now()));
                return ok("Geofence " + geofence.get("geofence_sn") + " set.");
            }
            case "remove_geofence_setting": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                for (Map<String, Object> g : m.geofences) {
                    if (g.get("geofence_sn").equals(num(p, "geofence_sn"))) {
                        m.geofences.remove(g);
                        return ok("Geofence removed.");
                    }
                }
                return fail("NO_GEOFENCE", "No geofence.");
            }
            case "get_member_settings": {
                List<Object> list = new ArrayList<Object>();
                for (Map<String, Object> g : m == null ? new ArrayList<Map<String, Object>>() : m.geofences) {
                    list.add(Json.obj("group_sn", g.get("group_sn"), "group_usn", g.get("group_usn"), "setting_type", "GEOFENCE",
                            "valid_date", 0, "reg_date", g.get("reg_date"), "value_1", g.get("name"), "value_2", g.get("latitude"),
                            "value_3", g.get("longitude"), "value_4", g.get("radius"), "value_5", g.get("check_in") + "" + g.get("check_out")));
                }
                return Json.write(list);
            }
            case "set_modify_location_notify_item": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                for (Map<String, Object> item : m.items) {
                    if (item.get("buy_sn").equals(num(p, "buy_sn"))) {
                        item.putAll(Json.obj("auto_rebuy", p.get("auto_rebuy"), "time_start", p.get("time_start"), "time_end", p.get("time_end"),
                                "interval", p.get("interval"), "weekday", p.get("weekday"), "is_enable", p.get("is_enable")));
                        return ok("Notify item " + num(p, "buy_sn") + " changed.");
                    }
                }
                return fail("NO_ITEM", "No such item.");
            }
            case "get_shop_list": {
                List<Object> list = new ArrayList<Object>();
                String[][] goods = {{"1", "W", "1100", "Location history 30 days"}, {"2", "W", "3300", "Realtime location"},
                        {"3", "K", "9900", "KEYCO tag"}, {"4", "G", "12000", "GPER tracker"}};
                for (String[] g : goods) {
                    list.add(Json.obj("goods_sn", Integer.parseInt(g[0]), "goods_type", g[1], "price", Integer.parseInt(g[2]), "unit", "KRW",
                            "item_sn", Integer.parseInt(g[0]), "item_name", g[3], "item_type", g[1], "item_desc", g[3], "valid_day", 30));
                }
                return Json.write(list);
            }
            case "get_charge_product_list": {
                List<Object> list = new ArrayList<Object>();
                for (int amount : new int[] {1000, 5000, 10000}) {
                    list.add(Json.obj("billing_id", "charge_" + amount, "price", amount + "", "display_price", amount, "amount", amount,
                            "bonus", amount / 10, "discount_rate", 0, "build_version", p.get("build_version")));
                }
                return Json.write(list);
            }
            case "set_direct_buy_add_item": {
                if (m == null) return fail("NO_MEMBER", "No member.");
                if (!paidOrders.contains(p.get("order_id"))) return fail("NOT_PAID", "The order " + p.get("order_id") + " is not paid.");
                Map<String, Object> item = Json.obj("buy_sn", nextBuy++, "goods_sn", num(p, "product_id"), "item_sn", num(p, "product_id"),
                        "item_name", p.get("billing_id"), "item_type", p.get("product_type"), "group_sn", 0, "buy_date", now(),
                        "valid_date", now() + 30 * 86400L, "price", num(p, "amount"));
                m.items.add(item);
                return ok("Item " + item.get("buy_sn") + " added.");
            }
            case "get_my_item_list":
                return m == null ? "[]" : Json.write(m.items);
            case "get_server_token": {
                String token = hex(sha1(p.get("type") + "|" + p.get("etc") + "|" + new SecureRandom().nextLong()));
                tokens.put(token, p.get("type"));
                return Json.write(Json.obj("result", "OK", "code", token, "message", p.get("type")));
            }
            case "set_report_server":
                reports.add(Json.obj("usn", num(p, "usn"), "name", p.get("name"), "content", p.get("content")));
                return ok("Report " + reports.size() + " received.");
            case "get_app_info":
                return Json.write(Json.obj("last_version", firmware.containsKey("APP_" + p.get("type")) ? Integer.parseInt(firmware.get("APP_" + p.get("type"))) : 101));
            case "set_firmware_version_info": {
                String old = firmware.get(p.get("ble_type"));
                if (old == null || versionCode(p.get("version")) > versionCode(old)) firmware.put(p.get("ble_type"), p.get("version"));
                return ok("Firmware " + p.get("version") + " reported for " + p.get("ble_sn") + ".");
            }
            case "get_firmware_info": {
                String version = firmware.containsKey(p.get("type")) ? firmware.get(p.get("type")) : "1.0.0";
                return Json.write(Json.obj("version", version, "firmware_url", server.getBaseUrl() + "/firmware/" + p.get("type") + "/" + version + ".zip"));
            }
            case "get_short_url":
                shortUrls.add(p.get("url"));
                return Json.write(Json.obj("short_url", server.getBaseUrl() + "/s/" + (shortUrls.size() - 1)));
            default:
                return fail("UNKNOWN_API", "Unknown api " + api + ".");
        }
    }

    private static int versionCode(String version) {
        String[] parts = version.split("\\.");
        return Integer.parseInt(parts[0]) * 255 * 255 + Integer.parseInt(parts[1]) * 255 + Integer.parseInt(parts[2]);
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
