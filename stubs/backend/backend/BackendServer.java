// Stand-in for the app's backend server (not the real one): a small in-memory HTTP server
// that answers the app's web service calls from seed.json, for tests and local runs.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final int PAGE_SIZE = 10;
    private static final String JSON_TYPE = "application/json; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();

    // State (reloaded by reset()).
    private JsonArray districts;                       // {id, en, hi}
    private JsonArray schemes;                         // {id, status, start_date, end_date, en:{...}, hi:{...}}
    private JsonObject pages;                          // name -> {en:{message,image}, hi:{...}, [social_links]}
    private final Map<String, Map<String, String>> members = new LinkedHashMap<>(); // by phone
    private final Map<String, String> codes = new LinkedHashMap<>();               // phone -> current code
    private final List<String[]> outbox = new ArrayList<>();
    private final Map<String, Set<String>> favourites = new LinkedHashMap<>();     // member_id -> scheme ids
    private final List<Map<String, String>> inquiries = new ArrayList<>();
    private final Set<String> failing = new HashSet<>();                          // services whose next call fails

    private BackendServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    public static BackendServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        BackendServer server = new BackendServer(http, pool);
        try {
            server.reset();
        } catch (UncheckedIOException e) {
            http.stop(0);
            pool.shutdown();
            throw e.getCause();
        }
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void reset() {
        String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
        JsonObject seed;
        try {
            seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
                    JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read seed file " + path, e);
        }
        districts = seed.getAsJsonArray("districts");
        schemes = seed.getAsJsonArray("schemes");
        pages = seed.getAsJsonObject("pages");
        members.clear();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                m.put(f.getKey(), f.getValue().getAsString());
            }
            m.put("token", "");
            members.put(m.get("phn"), m);
        }
        codes.clear();
        outbox.clear();
        favourites.clear();
        inquiries.clear();
        failing.clear();
    }

    /** Makes the next call of the web service (e.g. "get_dis") answer HTTP 500, as a failing server does. */
    public synchronized void failNext(String service) {
        failing.add(service);
    }

    private synchronized boolean fails(String service) {
        return failing.remove(service);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String[]> outbox() {
        List<String[]> copy = new ArrayList<>();
        for (String[] sms : outbox) {
            copy.add(sms.clone());
        }
        return copy;
    }

    public synchronized String lastCode(String phone) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(phone)) {
                String text = outbox.get(i)[1];
                return text.substring(text.indexOf(": ") + 2, text.length() - 1);
            }
        }
        return null;
    }

    public synchronized Set<String> favourites(String memberId) {
        Set<String> set = favourites.get(memberId);
        return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
    }

    public synchronized Map<String, String> member(String phone) {
        Map<String, String> m = members.get(phone);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    public synchronized List<Map<String, String>> inquiries() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> q : inquiries) {
            copy.add(new LinkedHashMap<>(q));
        }
        return copy;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        System.out.println("Backend stand-in at " + server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.startsWith("/webservices/") && path.endsWith(".php")) {
                String name = path.substring("/webservices/".length(), path.length() - ".php".length());
                if (fails(name)) {
                    send(ex, 500, "text/plain; charset=UTF-8", "Internal error".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject req = null;
                try {
                    req = GSON.fromJson(body, JsonObject.class);
                } catch (RuntimeException ignored) {
                    // not JSON: treated as an empty request
                }
                JsonObject reply = call(name, req == null ? new JsonObject() : req);
                if (reply != null) {
                    send(ex, 200, JSON_TYPE, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (method.equals("GET") && path.equals("/complete/search")) {
                send(ex, 200, JSON_TYPE, suggest(queryParam(ex.getRequestURI().getRawQuery(), "q"))
                        .getBytes(StandardCharsets.UTF_8));
                return;
            } else if (method.equals("GET") && path.startsWith("/images/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring("/images/".length())));
                return;
            }
            send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] png(String name) throws IOException {
        Color colour = new Color(name.hashCode() & 0xFFFFFF);
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private synchronized String suggest(String q) {
        Set<String> titles = new LinkedHashSet<>();
        String needle = q.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (JsonElement e : schemes) {
                for (String lang : new String[] {"en", "hi"}) {
                    String title = e.getAsJsonObject().getAsJsonObject(lang).get("title").getAsString();
                    if (titles.size() < 10 && title.toLowerCase(Locale.ROOT).contains(needle)) {
                        titles.add(title);
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        titles.forEach(list::add);
        JsonArray reply = new JsonArray();
        reply.add(q);
        reply.add(list);
        return GSON.toJson(reply);
    }

    // ---------------------------------------------------------------- web services

    /** Answers one web service call; null means unknown service (404). */
    private synchronized JsonObject call(String name, JsonObject req) {
        switch (name) {
            case "member_check": return memberCheck(req);
            case "member_reg": return memberReg(req);
            case "checkOTP": return checkOtp(req);
            case "insert_token_id": return insertToken(req);
            case "get_dis": return getDistricts(req);
            case "edit_member_reg": return editMember(req);
            case "update_member_reg": return updateMember(req);
            case "scheme_list_scroll": return schemeList(req);
            case "list_of_favourite": return favouriteList(req);
            case "add_to_favourite": return toggleFavourite(req);
            case "get_scheme": return searchSchemes(req);
            case "notification_scheme_inquiry": return schemeById(req);
            case "scheme_inquiry": return schemeInquiry(req);
            case "about_us":
            case "privacy_policy":
            case "terms_and_condition":
            case "contact_us":
                return page(name, req);
            default: return null;
        }
    }

    private JsonObject memberCheck(JsonObject req) {
        String phn = str(req, "phn");
        Map<String, String> m = members.get(phn);
        if (m == null) {
            JsonObject r = fail("Number not registered");
            r.addProperty("mobile_number", phn);
            return r;
        }
        sendCode(phn);
        JsonObject r = ok("OTP sent to " + phn);
        r.addProperty("mobile_number", phn);
        r.addProperty("member_id", m.get("member_id"));
        return r;
    }

    private JsonObject memberReg(JsonObject req) {
        String name = str(req, "name");
        String phn = str(req, "phn");
        String tehsil = str(req, "tehsil");
        String distId = str(req, "dist_id");
        if (name.isEmpty()) return fail("Name is required");
        if (!phn.matches("\\d{10}")) return fail("Mobile number must be 10 digits");
        if (tehsil.isEmpty()) return fail("Tehsil is required");
        if (district(distId) == null) return fail("Unknown district");
        if (members.containsKey(phn)) return fail("Number already registered");
        int next = 1;
        for (Map<String, String> m : members.values()) {
            next = Math.max(next, Integer.parseInt(m.get("member_id")) + 1);
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("member_id", String.valueOf(next));
        m.put("name", name);
        m.put("phn", phn);
        m.put("tehsil", tehsil);
        m.put("dist_id", distId);
        m.put("dist", distName(req, distId));
        m.put("token", "");
        members.put(phn, m);
        sendCode(phn);
        JsonObject r = ok("Registered, OTP sent");
        r.addProperty("mobile_number", phn);
        r.addProperty("member_id", m.get("member_id"));
        return r;
    }

    private JsonObject checkOtp(JsonObject req) {
        String otp = str(req, "otp");
        for (Iterator<Map.Entry<String, String>> it = codes.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().equals(otp)) {
                it.remove();
                return ok("OTP verified");
            }
        }
        return fail("Invalid OTP");
    }

    private JsonObject insertToken(JsonObject req) {
        Map<String, String> m = memberById(str(req, "memberID"));
        String token = str(req, "tokenID");
        if (m == null) return fail("Member not found");
        if (token.isEmpty()) return fail("Token is required");
        m.put("token", token);
        return ok("Token saved");
    }

    private JsonObject getDistricts(JsonObject req) {
        String lang = lang(req);
        JsonArray data = new JsonArray();
        for (JsonElement e : districts) {
            JsonObject d = new JsonObject();
            d.addProperty("id", e.getAsJsonObject().get("id").getAsString());
            d.addProperty("districts", e.getAsJsonObject().get(lang).getAsString());
            data.add(d);
        }
        return data("data", data);
    }

    private JsonObject editMember(JsonObject req) {
        Map<String, String> m = memberById(str(req, "member_id"));
        if (m == null) return fail("No Record Found");
        JsonObject d = new JsonObject();
        d.addProperty("name", m.get("name"));
        d.addProperty("tehsil", m.get("tehsil"));
        d.addProperty("dist_id", m.get("dist_id"));
        JsonArray data = new JsonArray();
        data.add(d);
        return data("data", data);
    }

    private JsonObject updateMember(JsonObject req) {
        Map<String, String> m = memberById(str(req, "member_id"));
        String name = str(req, "name");
        String tehsil = str(req, "tehsil");
        String distId = str(req, "dist_id");
        if (m == null) return fail("No Record Found");
        if (name.isEmpty()) return fail("Name is required");
        if (tehsil.isEmpty()) return fail("Tehsil is required");
        if (district(distId) == null) return fail("Unknown district");
        m.put("name", name);
        m.put("tehsil", tehsil);
        m.put("dist_id", distId);
        m.put("dist", distName(req, distId));
        return ok("Details updated");
    }

    private JsonObject schemeList(JsonObject req) {
        int page = page(req);
        if (page < 1) return fail("Invalid page");
        return schemePage(allSchemes(), lang(req), page, memberOf(req));
    }

    private JsonObject favouriteList(JsonObject req) {
        Map<String, String> m = memberById(str(req, "memberID"));
        int page = page(req);
        if (m == null) return fail("Member not found");
        if (page < 1) return fail("Invalid page");
        Set<String> favs = favourites.getOrDefault(m.get("member_id"), Set.of());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : allSchemes()) {
            if (favs.contains(s.get("id").getAsString())) {
                list.add(s);
            }
        }
        return schemePage(list, lang(req), page, m.get("member_id"));
    }

    private JsonObject toggleFavourite(JsonObject req) {
        Map<String, String> m = memberById(str(req, "member_id"));
        String schemeId = str(req, "scheme_id");
        if (m == null) return fail("Member not found");
        if (scheme(schemeId) == null) return fail("No Record Found");
        Set<String> favs = favourites.computeIfAbsent(m.get("member_id"), k -> new LinkedHashSet<>());
        if (favs.remove(schemeId)) return ok("Removed from favourites");
        favs.add(schemeId);
        return ok("Added to favourites");
    }

    private JsonObject searchSchemes(JsonObject req) {
        String keyword = str(req, "keyword").toLowerCase(Locale.ROOT);
        int page = page(req);
        if (keyword.isEmpty()) return fail("No Record Found");
        if (page < 1) return fail("Invalid page");
        String lang = lang(req);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : allSchemes()) {
            JsonObject t = s.getAsJsonObject(lang);
            String text = t.get("title").getAsString() + "\n" + t.get("department").getAsString() + "\n"
                    + t.get("short_description").getAsString().replaceAll("<[^>]*>", "");
            if (text.toLowerCase(Locale.ROOT).contains(keyword)) {
                list.add(s);
            }
        }
        return schemePage(list, lang, page, memberOf(req));
    }

    private JsonObject schemeById(JsonObject req) {
        JsonObject s = scheme(str(req, "scheme_id"));
        if (s == null) return fail("No Record Found");
        JsonArray list = new JsonArray();
        list.add(schemeJson(s, "en", favourites.getOrDefault(memberOf(req), Set.of())));
        return data("scheme_data", list);
    }

    private JsonObject schemeInquiry(JsonObject req) {
        String phone = str(req, "phone_no");
        String schemeId = str(req, "scheme_id");
        String msg = str(req, "msg");
        if (phone.isEmpty()) return fail("Phone number is required");
        if (msg.isEmpty()) return fail("Message is required");
        if (scheme(schemeId) == null) return fail("No Record Found");
        Map<String, String> q = new LinkedHashMap<>();
        q.put("phone_no", phone);
        q.put("scheme_id", schemeId);
        q.put("msg", msg);
        inquiries.add(q);
        return ok("Query submitted");
    }

    private JsonObject page(String name, JsonObject req) {
        JsonObject p = pages.getAsJsonObject(name);
        JsonObject content = p.getAsJsonObject(lang(req));
        JsonObject item = new JsonObject();
        item.addProperty("message", content.get("message").getAsString());
        String image = content.get("image").getAsString();
        item.addProperty("image", url() + (image.startsWith("/") ? image.substring(1) : image));
        if (p.has("social_links")) {
            item.add("social_links", p.getAsJsonObject("social_links"));
        }
        JsonArray list = new JsonArray();
        list.add(item);
        return data("member_data", list);
    }

    // ---------------------------------------------------------------- helpers

    private void sendCode(String phone) {
        String code;
        do {
            code = String.valueOf(1000 + random.nextInt(9000));
        } while (codes.containsValue(code));
        codes.put(phone, code);
        String text = "Your code is: " + code + ".";
        outbox.add(new String[] {phone, text});
        System.out.println("SMS to " + phone + ": " + text);
    }

    private JsonObject schemePage(List<JsonObject> list, String lang, int page, String memberId) {
        Set<String> favs = favourites.getOrDefault(memberId, Set.of());
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            out.add(schemeJson(list.get(i), lang, favs));
        }
        return data("scheme_data", out);
    }

    private static JsonObject schemeJson(JsonObject s, String lang, Set<String> favs) {
        String id = s.get("id").getAsString();
        JsonObject t = s.getAsJsonObject(lang);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String f : new String[] {"title", "department", "eligibility", "short_description", "full_description"}) {
            o.addProperty(f, t.get(f).getAsString());
        }
        o.addProperty("status", s.get("status").getAsString());
        o.addProperty("start_date", s.get("start_date").getAsString());
        o.addProperty("end_date", s.get("end_date").getAsString());
        o.addProperty("fevrate", favs.contains(id) ? "1" : "0");
        return o;
    }

    private List<JsonObject> allSchemes() {
        List<JsonObject> list = new ArrayList<>();
        schemes.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject scheme(String id) {
        for (JsonObject s : allSchemes()) {
            if (s.get("id").getAsString().equals(id)) return s;
        }
        return null;
    }

    private JsonObject district(String id) {
        for (JsonElement e : districts) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The district name the request sent, or the English name of the district id. */
    private String distName(JsonObject req, String distId) {
        String dist = str(req, "dist");
        return dist.isEmpty() ? district(distId).get("en").getAsString() : dist;
    }

    private Map<String, String> memberById(String id) {
        for (Map<String, String> m : members.values()) {
            if (!id.isEmpty() && m.get("member_id").equals(id)) return m;
        }
        return null;
    }

    private static String memberOf(JsonObject req) {
        String id = str(req, "memberID");
        return id.isEmpty() ? str(req, "member_id") : id;
    }

    private static String lang(JsonObject req) {
        return "H".equals(str(req, "lang")) ? "hi" : "en";
    }

    private static int page(JsonObject req) {
        try {
            return Integer.parseInt(str(req, "page"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject req, String name) {
        JsonElement e = req.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("messages", message);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("messages", message);
        return r;
    }

    private static JsonObject data(String field, JsonArray list) {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.add(field, list);
        return r;
    }
}
