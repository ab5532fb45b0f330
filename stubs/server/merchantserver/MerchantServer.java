// Stand-in for the merchant's server, which cannot be had here: a small working HTTPS server on
// 127.0.0.1:443 that answers every call the app makes, routed by path whatever the host (the JVM's
// hosts file, stubs/server/hosts, points the app's host names here). Its data is
// stubs/server/merchant-data.json; members, tokens, carts, orders and what each device sends are
// kept in memory while it runs. The payment page answers "unpaid": only markPaid, a test's own call,
// marks an order paid. It is not part of the app's classes.
package merchantserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MerchantServer {

    private static final int PAGE_SIZE = 5;
    private static final String P = "/customer/native_api/v2/merchant/\\d+";

    private static MerchantServer running;

    private final JSONObject data;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** token -> member user_id */
    private final Map<String, String> tokens = new HashMap<>();
    /** user_id -> (product id -> quantity) */
    private final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    /** device_id -> what it sent */
    private final Map<String, List<JSONObject>> searches = new HashMap<>(), enquiries = new HashMap<>();
    private final List<JSONObject> subscriptions = new ArrayList<>(), pushRegistrations = new ArrayList<>();
    private final List<JSONObject> crmEnquiries = new ArrayList<>();
    /** device_id -> shake member, with its records and wins */
    private final Map<String, JSONObject> shakeMembers = new HashMap<>();
    /** device_id -> {handphone, code} the SMS would carry */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Random random = new Random();
    /** path -> uploaded bank-slip image, served at its URL */
    private final Map<String, byte[]> slips = new HashMap<>();

    private interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A request: its path's groups, query and form fields, and the uploaded file if any. */
    public static class Request {
        final Matcher path;
        final Map<String, String> fields = new LinkedHashMap<>();
        byte[] file;
        String host = "";

        Request(Matcher path) {
            this.path = path;
        }

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        String group(int i) {
            return path.group(i);
        }
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized MerchantServer start() throws Exception {
        if (running == null) {
            running = new MerchantServer(new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("merchant.data", "stubs/server/merchant-data.json"))), StandardCharsets.UTF_8)));
            running.listen(Integer.getInteger("merchant.port", 443));
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("merchant server on 127.0.0.1:" + Integer.getInteger("merchant.port", 443));
    }

    private MerchantServer(JSONObject data) {
        this.data = data;
        defineRoutes();
    }

    private void listen(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("merchant.keystore", "target/stub-server/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The merchant's settings as the server holds them; tests may change them. */
    public synchronized JSONObject settings() throws JSONException {
        return data.getJSONObject("settings");
    }

    /** The five bottom tabs as the server holds them; tests may change them. */
    public synchronized JSONArray tabs() throws JSONException {
        return data.getJSONArray("tabs");
    }

    /** Marks an order paid, as the payment service would; for tests. */
    public synchronized void markPaid(String orderId) throws JSONException {
        JSONObject order = findOrder(orderId);
        order.put("status", "8").put("paypal", "PAY-" + orderId).put("show_onlinebanking", "0").put("show_paypal", "0");
    }

    /** The code that the SMS to this device would carry; for tests, as the SMS is the device's. */
    public synchronized String smsCodeFor(String deviceId) {
        String[] sent = smsCodes.get(deviceId);
        return sent == null ? null : sent[1];
    }

    public synchronized List<JSONObject> enquiriesOf(String deviceId) {
        return enquiries.getOrDefault(deviceId, new ArrayList<>());
    }

    public synchronized List<JSONObject> subscriptions() {
        return subscriptions;
    }

    public synchronized List<JSONObject> pushRegistrations() {
        return pushRegistrations;
    }

    public synchronized List<JSONObject> crmEnquiries() {
        return crmEnquiries;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getRawPath();
            Object answer = null;
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                Matcher matcher = Pattern.compile(route.getKey()).matcher(path);
                if (matcher.matches()) {
                    Request request = new Request(matcher);
                    request.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
                    readFields(exchange, request);
                    answer = route.getValue().answer(request);
                    break;
                }
            }
            if (answer == null && slips.containsKey(path)) {
                answer = slips.get(path);
            }
            if (answer == null && path.matches(".*\\.(png|jpe?g|gif)$|.*/icon/image/.*|/vi/.*")) {
                answer = placeholderImage(path);
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                if (answer instanceof String && ((String) answer).startsWith("<")) {
                    type = "text/html";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = new JSONObject().toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readFields(HttpExchange exchange, Request request) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.fields);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(buffer.toByteArray(), contentType.substring(contentType.indexOf("boundary=") + 9), request);
        } else if (buffer.size() > 0) {
            parseForm(new String(buffer.toByteArray(), StandardCharsets.UTF_8), request.fields);
        }
    }

    private static void parseForm(String form, Map<String, String> fields) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            if (part.substring(0, headerEnd).contains("filename=")) {
                request.file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                request.fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---------------------------------------------------------------- answers

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", "1").put("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "0").put("data", new JSONObject().put("token_expired", "0").put("message", message));
    }

    private static JSONObject tokenExpired() throws JSONException {
        return new JSONObject().put("status", "0").put("data", new JSONObject().put("token_expired", "1")
                .put("message", "Your session has ended, please sign in again."));
    }

    /** Page n (from 1) of the list, PAGE_SIZE items; an empty array past the end. */
    private static JSONArray page(List<JSONObject> items, String page) {
        JSONArray result = new JSONArray();
        int start = (Math.max(1, Integer.parseInt(page)) - 1) * PAGE_SIZE;
        for (int i = start; i < Math.min(items.size(), start + PAGE_SIZE); i++) {
            result.put(items.get(i));
        }
        return result;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private List<JSONObject> list(String key) throws JSONException {
        return list(data.optJSONArray(key));
    }

    private static JSONObject byKey(List<JSONObject> items, String key, String value) {
        for (JSONObject item : items) {
            if (value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    /** A copy of the object without the named keys. */
    private static JSONObject without(JSONObject item, String... keys) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    private static String now() {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    private static List<JSONObject> deviceList(Map<String, List<JSONObject>> map, String deviceId) {
        return map.computeIfAbsent(deviceId, id -> new ArrayList<>());
    }

    private void defineRoutes() {
        // -- app start
        routes.put("/menu/apps_splash.php", r -> new JSONObject().put("splash", data.getJSONObject("splash")));
        routes.put("/customer/android_push.php", r -> {
            pushRegistrations.add(new JSONObject(r.fields));
            return "1";
        });
        routes.put(P, r -> ok(data.getJSONObject("settings")));
        routes.put(P + "/app/info", r -> ok(new JSONObject().put("android_info", new JSONObject().put("version", data.getString("app_version")))));
        routes.put(P + "/icons/5", r -> ok(data.getJSONArray("tabs")));
        routes.put(P + "/icons/6/50", r -> ok(data.getJSONArray("more_menu")));
        routes.put(P + "/home_sliders", r -> ok(data.getJSONArray("sliders")));
        routes.put(P + "/subscribe", r -> {
            if (!r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new JSONObject().put("status", "0").put("data", "Please enter a valid e-mail address.");
            }
            subscriptions.add(new JSONObject().put("user_name", r.get("user_name")).put("email", r.get("email")));
            return new JSONObject().put("status", "1");
        });
        routes.put("/timeline2.php", r -> {
            JSONArray posts = page(list("posts"), r.get("page").isEmpty() ? "1" : r.get("page"));
            // past the last page the body is empty, which the app reads as the end
            return posts.length() == 0 ? "" : posts;
        });
        routes.put("/menu/location.php", r -> data.getJSONArray("branches"));
        routes.put(P + "/contact_us", r -> ok(data.getJSONObject("contact")));
        routes.put(P + "/branch/([^/]+)", r -> {
            JSONObject branch = byKey(list("branches"), "branch_id", r.group(1));
            if (branch == null) {
                return fail("No such branch.");
            }
            String[] latLong = branch.getString("map").split(":");
            return ok(new JSONObject(data.getJSONObject("contact").toString()).put("company_name", branch.getString("name_en"))
                    .put("address", branch.getString("address")).put("tel", branch.getString("tel"))
                    .put("latLong", latLong.length == 2 ? latLong[0] + "," + latLong[1] : data.getJSONObject("contact").getString("latLong")));
        });
        routes.put(P + "/enquiry/send", r -> {
            if (!r.get("email").contains("@")) {
                return new JSONObject().put("status", "0").put("data", "Please enter a valid e-mail address.");
            }
            deviceList(enquiries, r.get("device_id")).add(0, new JSONObject().put("subject", "Enquiry").put("name", r.get("name"))
                    .put("company", r.get("company_name")).put("email", r.get("email")).put("contact", r.get("contact_no"))
                    .put("message", r.get("message")).put("date", now()));
            return new JSONObject().put("status", "1");
        });
        routes.put(P + "/products/search/([^/]*)/(\\d+)", r -> {
            String keyword = URLDecoder.decode(r.group(1), "UTF-8").trim();
            if (!r.get("device_id").isEmpty() && !keyword.isEmpty()) {
                // a search made again moves to the top
                List<JSONObject> recent = deviceList(searches, r.get("device_id"));
                recent.removeIf(search -> keyword.equals(search.optString("title")));
                recent.add(0, new JSONObject().put("id", keyword).put("title", keyword).put("size", now()).put("url", ""));
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject product : matching(keyword)) {
                found.add(new JSONObject().put("promotion_id", product.getString("id")).put("title", product.getString("title"))
                        .put("pic", product.getString("thumbnail")).put("url", "https://www.directory.example/product/" + product.getString("id")));
            }
            return ok(page(found, r.group(2)));
        });
        // -- lists of the tabs and pages
        routes.put(P + "/news/(\\d+)", r -> ok(page(list("news"), r.group(1))));
        routes.put(P + "/newses/(\\d+)", r -> ok(page(list("news"), r.group(1))));
        routes.put(P + "/notifications/(\\d+)", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject notification : list("notifications")) {
                rows.add(without(notification, "message"));
            }
            return ok(page(rows, r.group(1)));
        });
        routes.put(P + "/notification/([^/]+)", r -> {
            JSONObject notification = byKey(list("notifications"), "push_id", r.group(1));
            return notification == null ? fail("This notification is no longer available.") : ok(notification);
        });
        routes.put(P + "/albums/(\\d+)", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject album : list("albums")) {
                rows.add(without(album, "photos").put("total_photos", String.valueOf(album.getJSONArray("photos").length())));
            }
            return ok(page(rows, r.group(1)));
        });
        routes.put(P + "/albums/([^/]+)/photos/(\\d+)", r -> {
            JSONObject album = byKey(list("albums"), "id", r.group(1));
            return album == null ? fail("No such album.") : ok(page(list(album.getJSONArray("photos")), r.group(2)));
        });
        routes.put(P + "/videos/(\\d+)", r -> ok(page(list("videos"), r.group(1))));
        routes.put(P + "/careers/(\\d+)", r -> ok(page(list("careers"), r.group(1))));
        routes.put(P + "/downloads/(\\d+)", r -> ok(page(groups("download_groups", "files", "files"), r.group(1))));
        routes.put(P + "/downloads/([^/]+)/files/(\\d+)", r -> ok(page(members("download_groups", r.group(1), "files"), r.group(2))));
        routes.put(P + "/services/(\\d+)", r -> ok(page(groups("service_groups", "services", "services"), r.group(1))));
        routes.put(P + "/services/([^/]+)/items/(\\d+)", r -> ok(page(members("service_groups", r.group(1), "services"), r.group(2))));
        routes.put(P + "/recent_searches/(\\d+)", r -> ok(page(deviceList(searches, r.get("device_id")), r.group(1))));
        routes.put(P + "/recent_enquiries/(\\d+)", r -> ok(page(deviceList(enquiries, r.get("device_id")), r.group(1))));
        defineShakeRoutes();
        defineCrmRoutes();
        // -- directions between two points, and the payment page
        routes.put("/maps/api/directions/json", r -> directions(r.get("origin"), r.get("destination")));
        routes.put("/paypal/checkout\\.php", r -> {
            JSONObject order = findOrder(r.get("orderID"));
            String state = order == null ? "No such order." : "8".equals(order.getString("status")) ? "Paid." : "Not paid yet.";
            return "<html><body><h2>PayPal</h2><p>Order " + r.get("orderID") + ": " + state + "</p></body></html>";
        });
    }

    /** Each group of the list, with the number of its members as its size. */
    private List<JSONObject> groups(String key, String membersKey, String label) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject group : list(key)) {
            rows.add(without(group, membersKey).put("size", group.getJSONArray(membersKey).length() + " " + label).put("url", ""));
        }
        return rows;
    }

    private List<JSONObject> members(String key, String groupId, String membersKey) throws JSONException {
        JSONObject group = byKey(list(key), "id", groupId);
        return group == null ? new ArrayList<>() : list(group.getJSONArray(membersKey));
    }

    private List<JSONObject> matching(String keyword) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : list("products")) {
            String text = (product.getString("title") + " " + product.getString("details") + " " + product.getString("category")).toLowerCase(Locale.US);
            if (!keyword.isEmpty() && text.contains(keyword.toLowerCase(Locale.US))) {
                found.add(product);
            }
        }
        return found;
    }

    /**
     * Unlike Google's Directions API, which follows roads, also takes addresses or place IDs,
     * answers ZERO_RESULTS when no route exists and fills each leg with steps and addresses, this
     * always answers status OK with one leg. The leg's distance is the haversine great-circle
     * distance on a 6371 km sphere, and its duration assumes 40 km/h. Origin and destination must
     * be "lat,lng"; anything else throws, and handle turns that into an empty JSON object. For
     * points 10 km apart the leg reads "10.0 km", value 10000, and 10 / 40 * 60 = 15 gives "15
     * mins", value 900.
     */
    private static JSONObject directions(String origin, String destination) throws JSONException {
        String[] from = origin.split(","), to = destination.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(from[0])), lat2 = Math.toRadians(Double.parseDouble(to[0]));
        double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(to[1]) - Double.parseDouble(from[1]));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        long minutes = Math.round(km / 40 * 60); // driving at 40 km/h
        JSONObject leg = new JSONObject()
                .put("distance", new JSONObject().put("text", String.format(Locale.US, "%.1f km", km)).put("value", Math.round(km * 1000)))
                .put("duration", new JSONObject().put("text", minutes + " mins").put("value", minutes * 60));
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    // ---------------------------------------------------------------- shake campaign

    private JSONObject shakeMember(String deviceId) {
        return shakeMembers.get(deviceId);
    }

    private void defineShakeRoutes() {
        String S = P + "/shake_campaign";
        routes.put(S + "/list/(\\d+)", r -> {
            List<JSONObject> rows = new ArrayList<>();
            String memberStatus = shakeMember(r.get("device_id")) == null ? "0" : "1";
            for (JSONObject campaign : list("campaigns")) {
                rows.add(without(campaign, "sessions", "prizes", "winners", "chances").put("member_status", memberStatus));
            }
            return ok(page(rows, r.group(1)));
        });
        routes.put(S + "/([^/]+)/(chances|play)", r -> {
            JSONObject member = shakeMember(r.get("device_id"));
            JSONObject campaign = byKey(list("campaigns"), "id", r.group(1));
            if (member == null || campaign == null) {
                return fail(member == null ? "Please verify your phone first." : "No such campaign.");
            }
            JSONObject played = member.getJSONObject("played");
            int left = campaign.getInt("chances") - played.optInt(r.group(1));
            JSONObject answer = new JSONObject();
            if (r.group(2).equals("play")) {
                if (left <= 0) {
                    return fail("No chance left in this campaign.");
                }
                JSONArray prizes = campaign.getJSONArray("prizes");
                int draw = random.nextInt(prizes.length() + 1);
                String result = draw == prizes.length() ? "Not this time, shake again!" : "You won " + prizes.getJSONObject(draw).getString("title") + "!";
                played.put(r.group(1), played.optInt(r.group(1)) + 1);
                left--;
                member.getJSONArray("records").put(new JSONObject().put("campaign", r.group(1)).put("shake_results", result).put("date", now()));
                if (draw < prizes.length()) {
                    member.getJSONArray("moments").put(new JSONObject().put("id", UUID.randomUUID().toString().substring(0, 8))
                            .put("title", prizes.getJSONObject(draw).getString("title")).put("size", now()).put("url", ""));
                }
                answer.put("result", result);
            }
            return ok(answer.put("remained_chances", String.valueOf(left)));
        });
        routes.put(S + "/([^/]+)/records/(\\d+)", r -> {
            JSONObject member = shakeMember(r.get("device_id"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject record : member == null ? new ArrayList<JSONObject>() : list(member.getJSONArray("records"))) {
                if (record.getString("campaign").equals(r.group(1))) {
                    rows.add(0, record);
                }
            }
            return rows.isEmpty() && r.group(2).equals("1") ? ok("No record") : ok(page(rows, r.group(2)));
        });
        routes.put(S + "/([^/]+)/(sessions|prizes|winners)/(\\d+)", r -> {
            JSONObject campaign = byKey(list("campaigns"), "id", r.group(1));
            return campaign == null ? fail("No such campaign.") : ok(page(list(campaign.getJSONArray(r.group(2))), r.group(3)));
        });
        routes.put(S + "/member/moments/(\\d+)", r -> {
            JSONObject member = shakeMember(r.get("device_id"));
            return member == null ? fail("Please verify your phone first.") : ok(page(list(member.getJSONArray("moments")), r.group(1)));
        });
        routes.put(S + "/member/moments/([^/]+)/redeem", r -> {
            JSONObject member = shakeMember(r.get("device_id"));
            if (member == null) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("verified", "0").put("message", "Please verify your phone again."));
            }
            JSONArray moments = member.getJSONArray("moments");
            for (int i = 0; i < moments.length(); i++) {
                if (moments.getJSONObject(i).getString("id").equals(r.group(1))) {
                    moments.remove(i);
                    return ok(null);
                }
            }
            return new JSONObject().put("status", "0").put("data", new JSONObject().put("verified", "1").put("message", "This prize was already redeemed."));
        });
        routes.put(S + "/member/register", r -> {
            String phone = r.get("handphone");
            if (!phone.matches("\\d{8,15}")) {
                return fail("Please enter a valid phone number.");
            }
            smsCodes.put(r.get("device_id"), new String[]{phone, String.format("%06d", random.nextInt(1000000))});
            return ok(null);
        });
        routes.put(S + "/member/verify", r -> {
            String[] sent = smsCodes.get(r.get("device_id"));
            if (sent == null || !sent[0].equals(r.get("handphone")) || !sent[1].equals(r.get("code"))) {
                return fail("The verification code is incorrect.");
            }
            smsCodes.remove(r.get("device_id"));
            shakeMembers.put(r.get("device_id"), new JSONObject().put("handphone", sent[0]).put("name", "").put("email", "")
                    .put("address", "").put("played", new JSONObject()).put("records", new JSONArray()).put("moments", new JSONArray()));
            return ok(null);
        });
        routes.put(S + "/member/info", r -> {
            JSONObject member = shakeMember(r.get("device_id"));
            JSONObject answer = new JSONObject().put("active", member == null ? "0" : "1").put("banned_phone", "")
                    .put("verified", member == null ? "0" : "1").put("phone_verified", member == null ? "0" : "1");
            if (member == null) {
                return new JSONObject().put("status", "0").put("data", answer.put("errors", "This phone is not a member."));
            }
            return ok(answer.put("name", member.getString("name")).put("email", member.getString("email"))
                    .put("handphone", member.getString("handphone")).put("address", member.getString("address")));
        });
        routes.put(S + "/member/update", r -> {
            JSONObject member = shakeMember(r.get("device_id"));
            if (member == null || r.get("name").trim().isEmpty() || !r.get("email").contains("@")) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("errors", "Please enter your name and a valid e-mail."));
            }
            member.put("name", r.get("name")).put("email", r.get("email")).put("address", r.get("address"));
            return new JSONObject().put("status", "1");
        });
        routes.put(P + "/logout", r -> new JSONObject().put("status", shakeMembers.remove(r.get("device_id")) == null ? "0" : "1"));
    }

    // ---------------------------------------------------------------- member area (CRM)

    private JSONObject crm() throws JSONException {
        return data.getJSONObject("crm");
    }

    private JSONObject memberOf(String token) throws JSONException {
        String userId = tokens.get(token);
        return userId == null ? null : byKey(list(crm().getJSONArray("members")), "user_id", userId);
    }

    private JSONObject profile(JSONObject member) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"username", "address", "email", "person_in_charge", "contact", "company_name"}) {
            profile.put(key, member.getString(key));
        }
        return profile;
    }

    private JSONObject product(String id) throws JSONException {
        return byKey(list("products"), "id", id);
    }

    private JSONObject productRow(JSONObject product) throws JSONException {
        return without(product, "sub_images", "downloads", "category_id");
    }

    private static double price(JSONObject product) throws JSONException {
        String price = product.getString("price").replace(",", "");
        return price.equals("-") ? 0 : Double.parseDouble(price);
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%,.2f", amount);
    }

    private LinkedHashMap<String, Integer> cart(JSONObject member) throws JSONException {
        LinkedHashMap<String, Integer> cart = carts.get(member.getString("user_id"));
        if (cart == null) {
            // a member may start with a cart in the data file
            cart = new LinkedHashMap<>();
            JSONObject saved = member.optJSONObject("cart");
            if (saved != null) {
                for (Iterator<String> ids = saved.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    cart.put(id, saved.getInt(id));
                }
            }
            carts.put(member.getString("user_id"), cart);
        }
        return cart;
    }

    private JSONObject findOrder(String orderId) {
        return byKey(orders, "order_id", orderId);
    }

    /** Pairs of the indexed form fields name[0], name[1], ... */
    private static List<String> indexed(Request request, String name) {
        List<String> values = new ArrayList<>();
        for (int i = 0; request.fields.containsKey(name + "[" + i + "]"); i++) {
            values.add(request.get(name + "[" + i + "]"));
        }
        return values;
    }

    private interface MemberRoute {
        Object answer(Request request, JSONObject member) throws Exception;
    }

    /** A route for a signed-in member: an unknown or revoked token is refused with token_expired "1". */
    private void member(String path, MemberRoute route) {
        routes.put(P + "/crm/" + path, r -> {
            JSONObject member = memberOf(r.get("token"));
            return member == null ? tokenExpired() : route.answer(r, member);
        });
    }

    private void defineCrmRoutes() {
        routes.put(P + "/crm/login", r -> {
            JSONObject member = byKey(list(crm().getJSONArray("members")), "email", r.get("username").trim());
            if (member == null || !member.getString("password").equals(r.get("password"))) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("message", "The e-mail or password is incorrect."));
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, member.getString("user_id"));
            return ok(profile(member).put("token", token));
        });
        routes.put(P + "/crm/register", r -> {
            if (!r.get("email").contains("@") || r.get("company_name").trim().isEmpty()) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("message", "Please fill in every field."));
            }
            if (byKey(list(crm().getJSONArray("members")), "email", r.get("email")) != null) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("message", "This e-mail is already registered."));
            }
            crm().getJSONArray("members").put(new JSONObject().put("user_id", UUID.randomUUID().toString().substring(0, 8))
                    .put("username", r.get("person_in_charge")).put("password", UUID.randomUUID().toString().substring(0, 10))
                    .put("company_name", r.get("company_name")).put("address", r.get("address")).put("email", r.get("email"))
                    .put("person_in_charge", r.get("person_in_charge")).put("contact", r.get("contact")));
            return ok(new JSONObject().put("message", "Thank you! Your password will be sent to <b>" + r.get("email") + "</b>."));
        });
        routes.put(P + "/crm/resetPassword", r -> {
            JSONObject member = byKey(list(crm().getJSONArray("members")), "email", r.get("email_address").trim());
            if (member == null) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("message", "This e-mail is not registered."));
            }
            member.put("password", UUID.randomUUID().toString().substring(0, 10));
            tokens.values().removeIf(userId -> userId.equals(member.optString("user_id")));
            return ok(null);
        });
        member("dashboard", (r, member) -> {
            int items = 0;
            for (int quantity : cart(member).values()) {
                items += quantity;
            }
            JSONObject crm = crm();
            return ok(profile(member).put("total_item", items > 999 ? "999+" : String.valueOf(items))
                    .put("payment_method", crm.getJSONArray("payment_method")).put("payment_desc", crm.getJSONArray("payment_desc"))
                    .put("product_name", crm.getString("product_name")).put("download_name", crm.getString("download_name"))
                    .put("news_name", crm.getString("news_name")).put("paypal_link", crm.getString("paypal_link"))
                    .put("user_id", member.getString("user_id")));
        });
        routes.put(P + "/crm/getLatestProduct", r -> {
            if (memberOf(r.get("token")) == null) {
                return new JSONObject().put("status", "0").put("data", new JSONArray());
            }
            List<JSONObject> latest = new ArrayList<>();
            for (JSONObject product : list("products")) {
                latest.add(0, productRow(product));
            }
            return ok(page(latest, "1"));
        });
        member("logout", (r, member) -> {
            tokens.remove(r.get("token"));
            return ok(null);
        });
        member("enquiry", (r, member) -> {
            if (!r.get("email").contains("@")) {
                return fail("Please enter a valid e-mail address.");
            }
            crmEnquiries.add(new JSONObject(r.fields).put("user_id", member.getString("user_id")));
            return new JSONObject().put("status", "1").put("data", "Your enquiry has been sent.");
        });
        // The dashboard's message form (the one caller on the crm-portal host) reads a failure's data
        // as the message text; the product and order pages read {token_expired, message}.
        Route enquiry = routes.get(P + "/crm/enquiry");
        routes.put(P + "/crm/enquiry", r -> {
            JSONObject answer = (JSONObject) enquiry.answer(r);
            if (r.host.startsWith("www.crm-portal.") && answer.optJSONObject("data") != null) {
                answer.put("data", answer.getJSONObject("data").getString("message"));
            }
            return answer;
        });
        routes.put(P + "/crm/changePassword", r -> {
            JSONObject member = memberOf(r.get("token"));
            if (member == null || !member.getString("password").equals(r.get("old_password"))) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("message", "The current password is incorrect."));
            }
            if (r.get("new_password").length() < 6) {
                return new JSONObject().put("status", "0").put("data", new JSONObject().put("message", "The new password needs at least 6 characters."));
            }
            member.put("password", r.get("new_password"));
            tokens.values().removeIf(userId -> userId.equals(member.optString("user_id")));
            return ok(null);
        });
        member("mainCategory/(\\d+)", (r, m) -> ok(page(categories(""), r.group(1))));
        member("([^/]+)/subCategory/(\\d+)", (r, m) -> ok(page(categories(r.group(1)), r.group(2))));
        member("([^/]+)/product/(\\d+)", (r, m) -> ok(page(sorted(inCategory(r.group(1)), r.get("sort")), r.group(2))));
        member("getAllProducts/(\\d+)", (r, m) -> ok(page(sorted(list("products"), r.get("sort")), r.group(1))));
        member("search/(\\d+)", (r, m) -> ok(page(rows(matching(r.get("keyword").trim())), r.group(1))));
        member("getSubImages", (r, m) -> {
            JSONObject product = product(r.get("product_id"));
            return product == null ? fail("No such product.") : ok(product.getJSONArray("sub_images"));
        });
        member("addToCart", (r, member) -> {
            int quantity = Integer.parseInt(r.get("product_quantity").trim());
            if (product(r.get("product_id")) == null || quantity < 1 || quantity > 9999) {
                return fail("This product cannot be added.");
            }
            cart(member).merge(r.get("product_id"), quantity, Integer::sum);
            return new JSONObject().put("status", "1");
        });
        member("cart", (r, member) -> {
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Integer> line : cart(member).entrySet()) {
                JSONObject product = product(line.getKey());
                rows.put(new JSONObject().put("id", line.getKey()).put("title", product.getString("title"))
                        .put("currency", product.getString("currency")).put("price", product.getString("price"))
                        .put("quantity", String.valueOf(line.getValue())).put("image", product.getString("image"))
                        .put("thumbnail", product.getString("thumbnail")));
            }
            return ok(rows);
        });
        member("removeFromCart", (r, member) -> cart(member).remove(r.get("product_id")) == null
                ? fail("This product is not in the cart.") : new JSONObject().put("status", "1"));
        member("removeAllFromCart", (r, member) -> {
            cart(member).clear();
            return new JSONObject().put("status", "1");
        });
        member("updateCartQuantity", (r, member) -> {
            List<String> ids = indexed(r, "product_id"), quantities = indexed(r, "product_quantity");
            for (int i = 0; i < ids.size() && i < quantities.size(); i++) {
                if (cart(member).containsKey(ids.get(i))) {
                    cart(member).put(ids.get(i), Math.max(1, Integer.parseInt(quantities.get(i).trim())));
                }
            }
            return new JSONObject().put("status", "1");
        });
        member("makeOrder", (r, member) -> makeOrder(r, member));
        member("order/(\\d+)", (r, member) -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject order : orders) {
                if (order.getString("user_id").equals(member.getString("user_id"))) {
                    mine.add(0, without(order, "product", "user_id"));
                }
            }
            return ok(page(mine, r.group(1)));
        });
        member("order/([^/]+)/orderDetails", (r, member) -> {
            JSONObject order = findOrder(r.group(1));
            if (order == null || !order.getString("user_id").equals(member.getString("user_id"))) {
                return fail("No such order.");
            }
            return ok(new JSONObject().put("status", order.getString("status")).put("bank_slip", order.getString("bank_slip"))
                    .put("paypal", order.getString("paypal")).put("show_onlinebanking", order.getString("show_onlinebanking"))
                    .put("show_paypal", order.getString("show_paypal")).put("product", order.getJSONArray("product")));
        });
        member("slip", (r, member) -> {
            JSONObject order = findOrder(r.get("order_id"));
            if (order == null || r.file == null || r.file.length == 0) {
                return fail(order == null ? "No such order." : "Please attach the bank slip.");
            }
            String path = "/attachments/slips/" + r.get("order_id") + "/" + System.currentTimeMillis() + ".jpg";
            slips.put(path, r.file);
            String slip = "https://www.directory.example" + path;
            order.put("bank_slip", slip).put("status", "9").put("show_onlinebanking", "0").put("show_paypal", "0")
                    .put("bank_name", r.get("bank_name")).put("bank_account", r.get("bank_account")).put("ref_no", r.get("ref_no"));
            return ok(new JSONObject().put("message", "Your bank slip has been received."));
        });
        member("message/(\\d+)", (r, m) -> ok(page(list(crm().getJSONArray("messages")), r.group(1))));
        member("newses/(\\d+)", (r, m) -> ok(page(list("news"), r.group(1))));
        member("download/(\\d+)", (r, m) -> ok(page(list(crm().getJSONArray("downloads")), r.group(1))));
        member("product/([^/]+)/download/(\\d+)", (r, m) -> {
            JSONObject product = product(r.group(1));
            return product == null ? fail("No such product.") : ok(page(list(product.getJSONArray("downloads")), r.group(2)));
        });
    }

    private List<JSONObject> categories(String parent) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject category : list(crm().getJSONArray("categories"))) {
            if (category.getString("parent").equals(parent)) {
                int items = inCategory(category.getString("id")).size();
                rows.add(without(category, "parent").put("total_item", String.valueOf(items)));
            }
        }
        return rows;
    }

    /** The products of a category or of any of its sub-categories. */
    private List<JSONObject> inCategory(String categoryId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : list("products")) {
            JSONObject category = byKey(list(crm().getJSONArray("categories")), "id", product.getString("category_id"));
            if (product.getString("category_id").equals(categoryId) || (category != null && category.getString("parent").equals(categoryId))) {
                found.add(product);
            }
        }
        return found;
    }

    private List<JSONObject> rows(List<JSONObject> products) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject product : products) {
            rows.add(productRow(product));
        }
        return rows;
    }

    /** sort: "" latest first, "1" title A to Z, "2" Z to A, "3" price low to high, "4" high to low. */
    private List<JSONObject> sorted(List<JSONObject> products, String sort) throws JSONException {
        List<JSONObject> rows = rows(products);
        Comparator<JSONObject> byTitle = Comparator.comparing(p -> p.optString("title").toLowerCase(Locale.US));
        Comparator<JSONObject> byPrice = Comparator.comparingDouble(p -> {
            try {
                return price(p);
            } catch (JSONException e) {
                return 0;
            }
        });
        switch (sort) {
            case "1": rows.sort(byTitle); break;
            case "2": rows.sort(byTitle.reversed()); break;
            case "3": rows.sort(byPrice); break;
            case "4": rows.sort(byPrice.reversed()); break;
            default:
                List<JSONObject> latest = new ArrayList<>();
                for (JSONObject row : rows) {
                    latest.add(0, row);
                }
                return latest;
        }
        return rows;
    }

    private Object makeOrder(Request r, JSONObject member) throws JSONException {
        List<String> ids = indexed(r, "product_id"), quantities = indexed(r, "product_qty");
        if (ids.isEmpty() || r.get("address").trim().isEmpty()) {
            return fail(ids.isEmpty() ? "The cart is empty." : "Please enter the delivery address.");
        }
        JSONArray lines = new JSONArray();
        double total = 0;
        int items = 0;
        String currency = "";
        for (int i = 0; i < ids.size(); i++) {
            JSONObject product = product(ids.get(i));
            int quantity = Integer.parseInt(quantities.get(i).trim());
            if (product == null || quantity < 1) {
                return fail("This order has a product that is not sold.");
            }
            double subTotal = price(product) * quantity;
            total += subTotal;
            items += quantity;
            currency = product.getString("currency");
            lines.put(productRow(product).put("price", money(price(product))).put("quantity", String.valueOf(quantity))
                    .put("sub_total", money(subTotal)));
            cart(member).remove(ids.get(i));
        }
        String orderId = String.valueOf(1000 + orders.size() + 1);
        boolean paypal = "paypal".equalsIgnoreCase(r.get("payment_method"));
        boolean banking = r.get("payment_method").toLowerCase(Locale.US).contains("bank");
        orders.add(new JSONObject().put("id", orderId).put("order_id", orderId).put("user_id", member.getString("user_id"))
                .put("currency", currency).put("total_amount", money(total)).put("status", "4")
                .put("date_added", now()).put("order_subject", "SO-" + orderId).put("bank_slip", "").put("paypal", "")
                .put("total_item", String.valueOf(items)).put("show_onlinebanking", banking ? "1" : "0")
                .put("show_paypal", paypal ? "1" : "0").put("order_desc", r.get("order_desc"))
                .put("address", r.get("address")).put("payment_method", r.get("payment_method")).put("product", lines));
        return ok(new JSONObject().put("id", orderId));
    }

    // ---------------------------------------------------------------- images

    /** A small PNG of one colour, chosen from the path, so that each picture shows. */
    private static byte[] placeholderImage(String path) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(path.getBytes(StandardCharsets.UTF_8));
        int width = 64, height = 48;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, (int) crc.getValue() | 0x404040);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
