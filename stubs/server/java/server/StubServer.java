/*
 * Stand-in for the app's REST server, which can't be had here: a small working replacement
 * written from the app's calls, on the JDK's HTTP server and Gson. Its data is read from the JSON
 * files in stubs/server/data; what the app changes (users, sessions, bookmarks, reviews, uploads)
 * is kept in memory while it runs. See README.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int PORT = 18080;
    private static final String API = "/api/";
    private static final long EDIT_TIME = 60 * 60 * 1000L;
    private static final Map<String, String> SCHEDULE_NAMES = Map.of("ALL_DAY", "Круглосуточно",
            "TILL_NIGHT", "До полуночи", "TILL_MORNING", "До утра", "TILL_TWO_HOURS", "Открыто ещё 2 часа");
    private static final String[] STARS = {"ONE_STAR", "TWO_STARS", "THREE_STARS", "FOUR_STARS", "FIVE_STARS"};

    private final Gson gson = new Gson();
    private final File dataDir;
    private final String base;
    private HttpServer server;

    public JsonArray cities, categories, cuisines, amenities, metro, places, users, reviews, guides;
    public JsonObject districts, blocks;
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private byte[] placeholder;

    public StubServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.base = "http://localhost:" + port;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        reset();
    }

    public static void main(String[] args) {
        File data = new File(args.length > 0 ? args[0] : "stubs/server/data");
        new StubServer(data, PORT).start();
        System.out.println("Stub server on http://localhost:" + PORT + "/api/");
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads the data files again, forgetting every change. */
    public synchronized void reset() {
        cities = read("cities.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        cuisines = read("cuisines.json").getAsJsonArray();
        amenities = read("amenities.json").getAsJsonArray();
        metro = read("metro.json").getAsJsonArray();
        districts = read("districts.json").getAsJsonObject();
        places = read("places.json").getAsJsonArray();
        users = read("users.json").getAsJsonArray();
        reviews = read("reviews.json").getAsJsonArray();
        guides = read("guides.json").getAsJsonArray();
        blocks = read("blocks.json").getAsJsonObject();
        sessions.clear();
        uploads.clear();
    }

    private JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP plumbing ----

    private static final class Answer {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private Answer json(int status, Object body) {
        String text = body instanceof JsonElement ? body.toString() : gson.toJson(body);
        return new Answer(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Answer error(int status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        return json(status, o);
    }

    /** One request as the routes see it. */
    final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath();
            path = URLDecoder.decode(raw, StandardCharsets.UTF_8);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        String param(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            return query.getOrDefault(name, Collections.emptyList());
        }

        JsonObject jsonBody() {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The first token cookie the request carries that stands for a session, or null. */
        String token() {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies == null) return null;
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equalsIgnoreCase("token") && sessions.containsKey(kv[1])) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        /** The signed-in user of the request's session, or null. */
        JsonObject user() {
            String token = token();
            return token == null ? null : byId(users, sessions.get(token));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(new Request(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error(500, "internal");
        }
        answer.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        if (answer.type != null) exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    synchronized Answer route(Request r) {
        String p = r.path;
        Matcher m;
        if (p.startsWith("/img/")) return image(p.substring(5));
        if (!p.startsWith(API)) return new Answer(404, new byte[0], null);
        p = p.substring(API.length());
        boolean get = r.method.equals("GET");
        if (p.startsWith("images/")) return image(p);
        if (get && p.startsWith("dictionaries/")) return dictionary(p.substring(13));
        if (get && (m = match("objects/([^/]+)", p)) != null) return detail(m.group(1));
        if (get && (m = match("agglomerations/([^/]+)/objects", p)) != null) return section(r, m.group(1));
        if (get && p.equals("search")) return search(r);
        if (get && (m = match("objects/([^/]+)/near", p)) != null) return near(m.group(1));
        if ((m = match("objects/([^/]+)/reviews", p)) != null) return get ? reviewsOf(m.group(1)) : postReview(r, m.group(1), false);
        if ((m = match("objects/([^/]+)/reviews/update", p)) != null) return postReview(r, m.group(1), true);
        if (p.equals("uploads")) return upload(r);
        if (p.equals("auth/login")) return login(r);
        if (p.equals("auth/register")) return register(r);
        if (p.equals("auth/recovery")) return recovery(r);
        if (p.equals("auth/logout")) return logout(r);
        if ((m = match("auth/(vk|facebook)", p)) != null) return socialStart(m.group(1));
        if ((m = match("auth/(vk|facebook)/provider", p)) != null) return socialPage(r, m.group(1));
        if ((m = match("auth/(vk|facebook)/callback", p)) != null) return socialCallback(r, m.group(1));
        if (get && p.equals("guides")) return json(200, object("guides", guides));
        if (get && (m = match("guides/([^/]+)/blocks", p)) != null) return guideBlocks(m.group(1));
        if ((m = match("users/(me|[^/]+)(/.*)?", p)) != null) return users(r, m.group(1), m.group(2) == null ? "" : m.group(2));
        return error(404, "notFound");
    }

    // ---- helpers on the data ----

    static JsonObject object(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject byId(JsonArray array, String id) {
        for (JsonElement e : array) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    static List<JsonObject> list(JsonArray array, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String shortId(String id) {
        return id.split("af")[0];
    }

    public static String now(long offset) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + offset));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private List<JsonObject> reviewsFor(String placeId) {
        List<JsonObject> out = list(reviews, v -> placeId.equals(str(v, "placeId")));
        out.sort(Comparator.comparing((JsonObject v) -> str(v, "when")).reversed());
        return out;
    }

    /** A place's rating: the mean of its reviews' ratings, or its stored rating without reviews. */
    private String rating(JsonObject place) {
        List<JsonObject> own = list(reviews, v -> str(place, "_id").equals(str(v, "placeId")) && v.get("rating").getAsInt() > 0);
        if (own.isEmpty()) return str(place, "rating");
        double sum = 0;
        for (JsonObject v : own) sum += v.get("rating").getAsInt();
        return String.format(Locale.US, "%.1f", sum / own.size());
    }

    private String name(JsonArray dictionary, String id) {
        JsonObject o = byId(dictionary, id);
        return o == null ? null : str(o, "name");
    }

    /** The list row of a place, as SectionItem reads it. */
    private JsonObject item(JsonObject place) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"_id", "name", "address", "cover", "hotelStars", "lat", "lon", "price", "ratingCount", "section"}) {
            if (place.has(key)) o.add(key, place.get(key));
        }
        o.addProperty("mainCategoryName", str(place.getAsJsonObject("category"), "name"));
        o.add("category", category(place));
        o.addProperty("free", String.valueOf(place.get("free").getAsBoolean()));
        o.addProperty("rating", rating(place));
        if (place.has("net")) o.add("net", net(str(place.getAsJsonObject("net"), "_id"), str(place, "city")));
        return o;
    }

    private JsonObject net(String netId, String city) {
        List<JsonObject> branches = list(places, q -> q.has("net") && netId.equals(str(q.getAsJsonObject("net"), "_id"))
                && (city == null || city.equals(str(q, "city"))));
        JsonObject net = branches.get(0).getAsJsonObject("net").deepCopy();
        net.addProperty("count", branches.size());
        net.addProperty("price", str(branches.get(0), "price"));
        net.addProperty("rating", rating(branches.get(0)));
        return net;
    }

    private JsonObject child(JsonObject place) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"_id", "name", "section", "cover"}) o.add(key, place.get(key));
        o.addProperty("rating", rating(place));
        o.addProperty("street", str(place, "address"));
        o.add("category", category(place));
        return o;
    }

    /** A place's category as the lists read it: its id and name. */
    private static JsonObject category(JsonObject place) {
        JsonObject category = object("_id", place.getAsJsonObject("category").get("_id"));
        category.add("name", place.getAsJsonObject("category").get("name"));
        return category;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject o = user.deepCopy();
        o.remove("password");
        o.remove("email");
        o.remove("bookmarks");
        String id = str(user, "_id");
        List<JsonObject> own = list(reviews, v -> id.equals(str(v, "userId")));
        o.addProperty("reviewCount", list(reviews, v -> id.equals(str(v, "userId")) && str(v, "review") != null && !str(v, "review").isEmpty()).size());
        o.addProperty("ratingCount", own.size());
        if (str(o, "picture") != null) {
            JsonObject pictures = new JsonObject();
            for (String size : new String[]{"big", "medium", "small"}) pictures.addProperty(size, str(o, "picture"));
            o.add("pictures", pictures);
        }
        return o;
    }

    private JsonObject photo(String id) {
        String url = base + "/img/uploads/scaled/" + id + "/";
        JsonObject photo = new JsonObject();
        photo.addProperty("id", id);
        photo.addProperty("url", url + "preview.jpg");
        JsonArray previews = new JsonArray();
        previews.add(object("url", new com.google.gson.JsonPrimitive(url + "preview.jpg")));
        photo.add("previews", previews);
        JsonObject scaled = new JsonObject();
        for (String size : new String[]{"small", "medium", "large"}) scaled.addProperty(size, url + size + ".jpg");
        photo.add("scaled", scaled);
        return photo;
    }

    private JsonObject review(JsonObject stored) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"_id", "rating", "review", "when", "editTimeout", "changed"}) {
            if (stored.has(key)) o.add(key, stored.get(key));
        }
        o.add("user", publicUser(byId(users, str(stored, "userId"))));
        JsonArray photos = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("photos")) photos.add(photo(id.getAsString()));
        o.add("photos", photos);
        return o;
    }

    // ---- places ----

    private Answer dictionary(String name) {
        switch (name) {
            case "cities": return json(200, cities);
            case "categories": return json(200, categories);
            case "cuisines": return json(200, cuisines);
            case "amenities": return json(200, amenities);
            case "metro": return json(200, metro);
            default: return error(404, "notFound");
        }
    }

    private Answer detail(String id) {
        JsonObject place = byId(places, id);
        if (place == null) return error(404, "notFound");
        JsonObject o = place.deepCopy();
        o.addProperty("rating", rating(place));
        List<JsonObject> own = reviewsFor(id);
        o.addProperty("reviewCount", own.size());
        if (!own.isEmpty()) o.add("topReview", review(own.get(0)));
        if (place.has("net")) o.add("net", net(str(place.getAsJsonObject("net"), "_id"), str(place, "city")));
        JsonObject complex = new JsonObject();
        if (place.has("complexChildren")) {
            JsonArray children = new JsonArray();
            for (JsonElement c : place.getAsJsonArray("complexChildren")) children.add(child(byId(places, c.getAsString())));
            complex.add("children", children);
        }
        if (place.has("complexParent")) complex.add("parent", child(byId(places, str(place, "complexParent"))));
        o.add("complex", complex);
        JsonArray guideBlocks = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : blocks.entrySet()) {
            for (JsonElement b : entry.getValue().getAsJsonArray()) {
                for (JsonElement g : b.getAsJsonObject().getAsJsonArray("objects")) {
                    if (id.equals(str(g.getAsJsonObject(), "placeId"))) guideBlocks.add(b);
                }
            }
        }
        o.add("guideBlocks", guideBlocks);
        return json(200, o);
    }

    private boolean anyName(JsonArray ids, JsonArray dictionary, List<String> names) {
        for (JsonElement id : ids) {
            if (names.contains(name(dictionary, id.getAsString()))) return true;
        }
        return false;
    }

    /** Whether the place passes every filter of the request, but the one named (for counting). */
    private boolean passes(JsonObject place, Request r, String except) {
        if (r.param("section") != null && !r.param("section").equals(str(place.getAsJsonObject("section"), "_id"))) return false;
        if (r.param("netId") != null && !(place.has("net") && r.param("netId").equals(str(place.getAsJsonObject("net"), "_id")))) return false;
        String what = r.param("what");
        if (what != null && !what.isEmpty()) {
            String text = (str(place, "name") + " " + str(place, "description") + " " + str(place.getAsJsonObject("category"), "name")).toLowerCase(Locale.ROOT);
            if (!text.contains(what.toLowerCase(Locale.ROOT))) return false;
        }
        if (!"category".equals(except) && !r.params("categoryName").isEmpty() && !anyName(place.getAsJsonArray("categories"), categories, r.params("categoryName"))) return false;
        if (!"cuisine".equals(except) && !r.params("cuisineName").isEmpty() && !anyName(place.getAsJsonArray("cuisines"), cuisines, r.params("cuisineName"))) return false;
        if (!"amenity".equals(except) && !r.params("amenityName").isEmpty() && !anyName(place.getAsJsonArray("amenities"), amenities, r.params("amenityName"))) return false;
        if (!"district".equals(except) && !r.params("districtName").isEmpty() && !r.params("districtName").contains(str(place, "district"))) return false;
        if (!"metroStation".equals(except) && !r.params("metroName").isEmpty()) {
            boolean found = false;
            for (JsonElement s : place.getAsJsonArray("metroStations")) found |= r.params("metroName").contains(str(s.getAsJsonObject(), "name"));
            if (!found) return false;
        }
        if (r.param("priceFrom") != null) {
            if (!place.has("price")) return false;
            long price = Long.parseLong(str(place, "price"));
            if (price < Long.parseLong(r.param("priceFrom")) || price > Long.parseLong(r.param("priceTo"))) return false;
        }
        if (!"schedule".equals(except) && !r.params("schedule").isEmpty()) {
            boolean found = false;
            for (JsonElement s : place.getAsJsonArray("schedule")) found |= r.params("schedule").contains(s.getAsString());
            if (!found) return false;
        }
        if (!"hotelStars".equals(except) && !r.params("hotelStars").isEmpty()) {
            int stars = place.get("hotelStars").getAsInt();
            if (stars == 0 || !r.params("hotelStars").contains(STARS[stars - 1])) return false;
        }
        if ("1".equals(r.param("onlyNew")) && !place.get("isNew").getAsBoolean()) return false;
        if (r.param("topLeftLatitude") != null) {
            double lat = place.get("lat").getAsDouble(), lon = place.get("lon").getAsDouble();
            double top = Double.parseDouble(r.param("topLeftLatitude")), left = Double.parseDouble(r.param("topLeftLongitude"));
            double bottom = Double.parseDouble(r.param("bottomRightLatitude")), right = Double.parseDouble(r.param("bottomRightLongitude"));
            if (lat > top || lat < bottom || lon < left || lon > right) return false;
        }
        return true;
    }

    private JsonObject filter(String name, Map<String, String[]> values) {
        JsonObject filter = new JsonObject();
        filter.addProperty("name", name);
        JsonArray specific = new JsonArray();
        values.forEach((id, nameAndCount) -> {
            JsonObject s = new JsonObject();
            s.addProperty("id", id);
            s.addProperty("name", nameAndCount[0]);
            s.addProperty("quantity", Integer.parseInt(nameAndCount[1]));
            specific.add(s);
        });
        filter.add("specific", specific);
        return filter;
    }

    private void count(Map<String, String[]> values, String id, String name) {
        String[] entry = values.computeIfAbsent(id, k -> new String[]{name, "0"});
        entry[1] = String.valueOf(Integer.parseInt(entry[1]) + 1);
    }

    /** The filter options of the places in the list: each value with the number of its places. */
    private JsonObject filters(List<JsonObject> inCity, Request r) {
        Map<String, Map<String, String[]>> groups = new LinkedHashMap<>();
        for (String g : new String[]{"category", "cuisine", "amenity", "district", "metroStation", "schedule", "hotelStars"}) groups.put(g, new LinkedHashMap<>());
        List<Integer> prices = new ArrayList<>();
        for (JsonObject place : inCity) {
            for (String g : groups.keySet()) {
                if (!passes(place, r, g)) continue;
                Map<String, String[]> values = groups.get(g);
                switch (g) {
                    case "category":
                        for (JsonElement c : place.getAsJsonArray("categories")) count(values, shortId(c.getAsString()), name(categories, c.getAsString()));
                        break;
                    case "cuisine":
                        for (JsonElement c : place.getAsJsonArray("cuisines")) count(values, shortId(c.getAsString()), name(cuisines, c.getAsString()));
                        break;
                    case "amenity":
                        for (JsonElement c : place.getAsJsonArray("amenities")) count(values, shortId(c.getAsString()), name(amenities, c.getAsString()));
                        break;
                    case "district":
                        List<String> all = new ArrayList<>();
                        districts.getAsJsonArray(str(place, "city")).forEach(d -> all.add(d.getAsString()));
                        count(values, String.valueOf(all.indexOf(str(place, "district")) + 1), str(place, "district"));
                        break;
                    case "metroStation":
                        for (JsonElement s : place.getAsJsonArray("metroStations")) {
                            String stationName = str(s.getAsJsonObject(), "name");
                            for (JsonElement m : metro) {
                                if (stationName.equals(str(m.getAsJsonObject(), "name"))) count(values, shortId(str(m.getAsJsonObject(), "_id")), stationName);
                            }
                        }
                        break;
                    case "schedule":
                        for (JsonElement s : place.getAsJsonArray("schedule")) count(values, s.getAsString(), SCHEDULE_NAMES.get(s.getAsString()));
                        break;
                    default:
                        int stars = place.get("hotelStars").getAsInt();
                        if (stars > 0) count(values, STARS[stars - 1], STARS[stars - 1]);
                }
            }
            if (place.has("price") && passes(place, r, "price") && !prices.contains(Integer.parseInt(str(place, "price")))) prices.add(Integer.parseInt(str(place, "price")));
        }
        JsonObject filters = new JsonObject();
        groups.forEach((g, values) -> filters.add(g, filter(g, values)));
        Collections.sort(prices);
        JsonObject price = new JsonObject();
        price.addProperty("name", "price");
        price.add("scale", gson.toJsonTree(prices));
        filters.add("price", price);
        boolean anyNew = false;
        for (JsonObject place : inCity) anyNew |= place.get("isNew").getAsBoolean() && passes(place, r, "onlyNew");
        JsonObject onlyNew = new JsonObject();
        onlyNew.addProperty("name", anyNew ? "onlyNew" : "");
        filters.add("onlyNew", onlyNew);
        return filters;
    }

    private Answer section(Request r, String city) {
        List<JsonObject> inCity = list(places, q -> city.equals(str(q, "city")));
        String selected = r.param("selectedPoi");
        List<JsonObject> found = list(array(inCity), q -> passes(q, r, null) || str(q, "_id").equals(selected));
        String sort = r.param("sort");
        double lat = r.param("latitude") == null ? 0 : Double.parseDouble(r.param("latitude"));
        double lon = r.param("longitude") == null ? 0 : Double.parseDouble(r.param("longitude"));
        if ("geoDistance".equals(sort) && r.param("latitude") != null) {
            found.sort(Comparator.comparingDouble(q -> distance(lat, lon, q.get("lat").getAsDouble(), q.get("lon").getAsDouble())));
        } else if ("relevance".equals(sort)) {
            found.sort(Comparator.comparingDouble((JsonObject q) -> Double.parseDouble(rating(q))).reversed());
        } else if ("wordScore".equals(sort)) {
            // The best first: the most rated, nearer places before farther ones of equal count.
            found.sort(Comparator.comparingInt((JsonObject q) -> -q.get("ratingCount").getAsInt())
                    .thenComparingDouble(q -> distance(lat, lon, q.get("lat").getAsDouble(), q.get("lon").getAsDouble())));
        }
        // The selected place comes first, on the first page.
        found.sort(Comparator.comparing(q -> !str(q, "_id").equals(selected)));
        int limit = Integer.parseInt(r.param("limit"));
        int offset = Integer.parseInt(r.param("offset"));
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) items.add(item(found.get(i)));
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("totalCount", String.valueOf(found.size()));
        o.addProperty("countOnPage", String.valueOf(items.size()));
        o.add("filters", filters(inCity, r));
        return json(200, o);
    }

    private JsonArray matches(String name, String query) {
        JsonArray ranges = new JsonArray();
        int at = name.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (at >= 0) {
            JsonArray range = new JsonArray();
            range.add(at);
            range.add(at + query.length());
            ranges.add(range);
        }
        return ranges;
    }

    private Answer search(Request r) {
        String query = r.param("query") == null ? "" : r.param("query").trim();
        String city = r.param("scope");
        List<JsonObject> inCity = list(places, q -> q.get("city").getAsString().equals(city));
        JsonArray found = new JsonArray();
        JsonArray foundPlaces = new JsonArray();
        Map<String, JsonObject> nets = new LinkedHashMap<>();
        if (!query.isEmpty()) {
            String lower = query.toLowerCase(Locale.ROOT);
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                boolean used = !list(array(inCity), q -> q.getAsJsonArray("categories").contains(c.get("_id"))).isEmpty();
                if (used && str(c, "name").toLowerCase(Locale.ROOT).contains(lower)) {
                    JsonObject o = new JsonObject();
                    o.add("_id", c.get("_id"));
                    o.add("name", c.get("name"));
                    o.add("query", object("categoryName", c.get("name")));
                    o.add("matches", matches(str(c, "name"), query));
                    found.add(o);
                }
            }
            for (JsonObject q : inCity) {
                if (q.has("net") && str(q.getAsJsonObject("net"), "name").toLowerCase(Locale.ROOT).contains(lower)) {
                    JsonObject net = q.getAsJsonObject("net");
                    JsonObject o = new JsonObject();
                    o.add("_id", net.get("_id"));
                    o.add("name", net.get("name"));
                    o.add("query", object("netId", net.get("_id")));
                    o.add("matches", matches(str(net, "name"), query));
                    nets.put(str(net, "_id"), o);
                }
                if (str(q, "name").toLowerCase(Locale.ROOT).contains(lower)) {
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"_id", "name", "address"}) o.add(key, q.get(key));
                    o.add("latitude", q.get("lat"));
                    o.add("longitude", q.get("lon"));
                    o.add("matches", matches(str(q, "name"), query));
                    foundPlaces.add(o);
                }
            }
        }
        nets.values().forEach(found::add);
        JsonObject o = new JsonObject();
        o.add("categories", found);
        o.add("places", foundPlaces);
        return json(200, o);
    }

    private Answer near(String id) {
        JsonObject place = byId(places, id);
        if (place == null) return error(404, "notFound");
        double lat = place.get("lat").getAsDouble(), lon = place.get("lon").getAsDouble();
        List<JsonObject> inCity = list(places, q -> str(place, "city").equals(str(q, "city")));
        inCity.sort(Comparator.comparingDouble(q -> distance(lat, lon, q.get("lat").getAsDouble(), q.get("lon").getAsDouble())));
        JsonArray items = new JsonArray();
        for (JsonObject q : inCity.subList(0, Math.min(10, inCity.size()))) {
            JsonObject o = item(q);
            o.add("category", q.get("category"));
            o.addProperty("free", q.get("free").getAsBoolean());
            o.addProperty("distanceInMeters", distance(lat, lon, q.get("lat").getAsDouble(), q.get("lon").getAsDouble()));
            items.add(o);
        }
        return json(200, object("items", items));
    }

    // ---- reviews and uploads ----

    private Answer reviewsOf(String placeId) {
        JsonArray out = new JsonArray();
        for (JsonObject v : reviewsFor(placeId)) out.add(review(v));
        JsonObject o = new JsonObject();
        // A place without reviews is answered with an empty list.
        o.add("reviews", out);
        o.addProperty("_id", placeId);
        return json(200, o);
    }

    private Answer postReview(Request r, String placeId, boolean update) {
        JsonObject user = r.user();
        if (user == null) return error(401, "unauthorized");
        if (byId(places, placeId) == null) return error(404, "notFound");
        JsonObject body = r.jsonBody();
        JsonObject post = update ? body.getAsJsonObject("review") : body;
        JsonArray photoIds = new JsonArray();
        if (post.has("photos")) {
            for (JsonElement p : post.getAsJsonArray("photos")) {
                String photoId = str(p.getAsJsonObject(), "id");
                if (!uploads.containsKey(photoId) && !isStoredPhoto(photoId)) return error(400, "wrongFormat");
                photoIds.add(photoId);
            }
        }
        JsonObject stored;
        if (update) {
            stored = byId(reviews, str(post, "_id"));
            if (stored == null || !str(user, "_id").equals(str(stored, "userId")) || !placeId.equals(str(stored, "placeId"))) {
                return error(404, "notFound");
            }
            stored.addProperty("changed", true);
        } else {
            stored = new JsonObject();
            stored.addProperty("_id", "r" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            stored.addProperty("placeId", placeId);
            stored.addProperty("userId", str(user, "_id"));
            stored.addProperty("when", now(0));
            stored.addProperty("editTimeout", now(EDIT_TIME));
            stored.addProperty("changed", false);
            reviews.add(stored);
        }
        stored.addProperty("rating", post.has("rating") ? post.get("rating").getAsInt() : 0);
        if (post.has("review")) stored.add("review", post.get("review"));
        stored.add("photos", photoIds);
        return json(200, new JsonObject());
    }

    private boolean isStoredPhoto(String photoId) {
        for (JsonElement v : reviews) {
            if (v.getAsJsonObject().getAsJsonArray("photos").contains(new com.google.gson.JsonPrimitive(photoId))) return true;
        }
        return false;
    }

    /** Keeps the one file of a multipart request if it is a JPEG or PNG picture. */
    private Answer upload(Request r) {
        if (r.user() == null) return error(401, "unauthorized");
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (m == null || !m.find()) return error(400, "wrongFormat");
        byte[] file = part(r.body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        if (file == null) return error(400, "wrongFormat");
        boolean jpeg = file.length > 2 && (file[0] & 0xFF) == 0xFF && (file[1] & 0xFF) == 0xD8;
        boolean png = file.length > 4 && (file[0] & 0xFF) == 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
        if (!jpeg && !png) return error(400, "wrongFormat");
        if (file.length > 10 * 1024 * 1024) return error(413, "tooBig");
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        uploads.put(id, file);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return json(201, o);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] part(byte[] body, byte[] boundary) {
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                byte[] file = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, file, 0, file.length);
                return file;
            }
            start = next;
        }
        return null;
    }

    private Answer image(String path) {
        Matcher m = match("uploads/scaled/([^/]+)/.*", path);
        if (m != null && uploads.containsKey(m.group(1))) return new Answer(200, uploads.get(m.group(1)), "image/jpeg");
        if (placeholder == null) {
            // One plain grey picture stands for every image of the data.
            System.setProperty("java.awt.headless", "true");
            BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(new Color(0xB0BEC5));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            placeholder = out.toByteArray();
        }
        return new Answer(200, placeholder, "image/png");
    }

    // ---- users ----

    /**
     * Signs the user in with a 204 answer: without a body the app's client frees its connection at
     * once, and it asks for the user on that same client right after.
     */
    private Answer signIn(JsonObject user) {
        Answer answer = new Answer(204, new byte[0], null);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, str(user, "_id"));
        answer.headers.put("Set-Cookie", "token=" + token + "; Path=/");
        return answer;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement e : users) {
            if (email != null && email.equalsIgnoreCase(str(e.getAsJsonObject(), "email"))) return e.getAsJsonObject();
        }
        return null;
    }

    private Answer login(Request r) {
        JsonObject body = r.jsonBody();
        String login = body.has("login") ? str(body, "login") : str(body, "email");
        JsonObject user = userByEmail(login);
        if (user == null || str(user, "password") == null || !str(user, "password").equals(str(body, "password"))) {
            return error(400, "wrongInput");
        }
        return signIn(user);
    }

    private Answer register(Request r) {
        JsonObject body = r.jsonBody();
        String email = str(body, "email"), name = str(body, "name"), password = str(body, "password");
        List<String> errors = new ArrayList<>();
        if (name == null || name.trim().isEmpty()) errors.add("nameEmpty");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("emailInvalid");
        else if (userByEmail(email) != null) errors.add("emailTaken");
        if (password == null || password.length() < 6) errors.add("passwordShort");
        else if (!password.equals(str(body, "repeatPassword"))) errors.add("passwordMismatch");
        JsonObject answer = object("errors", gson.toJsonTree(errors));
        if (!errors.isEmpty()) return json(400, answer);
        JsonObject user = new JsonObject();
        user.addProperty("_id", "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        user.addProperty("name", name.trim());
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("group", "USER");
        user.add("bookmarks", new JsonArray());
        users.add(user);
        return json(201, answer);
    }

    private Answer recovery(Request r) {
        return userByEmail(str(r.jsonBody(), "email")) != null ? json(200, new JsonObject()) : error(400, "noEmail");
    }

    private Answer logout(Request r) {
        String token = r.token();
        if (token != null) sessions.remove(token);
        return json(200, new JsonObject());
    }

    /** The outside sign-in service's page: it sends the user back to the app's callback. */
    private Answer socialStart(String provider) {
        // Both the provider page and the callback are served by this same server, whereas a real
        // VK or Facebook sign-in redirects to the provider's own site, where the user logs in
        // before being sent back.
        Answer answer = new Answer(302, new byte[0], null);
        String callback = base + API + "auth/" + provider + "/callback";
        answer.headers.put("Location", base + API + "auth/" + provider + "/provider?client_id=app&redirect_uri="
                + URLEncoder.encode(callback, StandardCharsets.UTF_8));
        return answer;
    }

    private Answer socialPage(Request r, String provider) {
        // The allow link always carries a fixed code built from the provider name and asks for no
        // login, unlike a provider's real page, which checks the user's credentials and issues a
        // fresh one-time code.
        String link = r.param("redirect_uri") + "?code=" + provider + "-user";
        String html = "<html><body><a id=\"allow\" href=\"" + link + "\">Разрешить</a></body></html>";
        return new Answer(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private Answer socialCallback(Request r, String provider) {
        String code = r.param("code");
        // The code is only compared with that fixed value, and the user and email are built from
        // it; in the providers' standard code flow the server would exchange the code with the
        // provider for an access token and read the user's profile with it.
        if (code == null || !code.equals(provider + "-user")) return error(400, "accessDenied");
        String email = code + "@" + provider + ".localhost";
        JsonObject user = userByEmail(email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("_id", code);
            user.addProperty("name", provider.equals("vk") ? "Пользователь ВКонтакте" : "Пользователь Facebook");
            user.addProperty("email", email);
            user.addProperty("group", "USER");
            user.add("bookmarks", new JsonArray());
            users.add(user);
        }
        return signIn(user);
    }

    private Answer users(Request r, String who, String rest) {
        JsonObject user = who.equals("me") ? r.user() : byId(users, who);
        if (user == null) return who.equals("me") ? error(401, "unauthorized") : error(404, "notFound");
        switch (rest) {
            case "": {
                JsonObject o = publicUser(user);
                if (who.equals("me")) {
                    o.add("email", user.get("email"));
                    o.add("bookmarks", user.get("bookmarks"));
                }
                return json(200, o);
            }
            case "/timeline": {
                List<JsonObject> own = list(reviews, v -> str(user, "_id").equals(str(v, "userId")));
                own.sort(Comparator.comparing((JsonObject v) -> str(v, "when")).reversed());
                int limit = Integer.parseInt(r.param("limit")), offset = Integer.parseInt(r.param("offset"));
                JsonArray items = new JsonArray();
                for (JsonObject v : own.subList(Math.min(offset, own.size()), Math.min(own.size(), offset + limit))) {
                    JsonObject o = review(v);
                    o.remove("user");
                    o.addProperty("rating", String.valueOf(v.get("rating").getAsInt()));
                    o.add("object", item(byId(places, str(v, "placeId"))));
                    items.add(o);
                }
                return json(200, object("items", items));
            }
            case "/bookmarks": {
                JsonArray items = new JsonArray();
                for (JsonElement id : user.getAsJsonArray("bookmarks")) items.add(item(byId(places, id.getAsString())));
                return json(200, object("bookmarks", items));
            }
            case "/bookmarks/add":
            case "/bookmarks/remove": {
                if (!who.equals("me")) return error(401, "unauthorized");
                JsonElement id = r.jsonBody().get("_id");
                if (id == null || byId(places, id.getAsString()) == null) return error(404, "notFound");
                JsonArray bookmarks = user.getAsJsonArray("bookmarks");
                // No body, as the app asks for the user on the same client right after.
                if (rest.endsWith("add") && !bookmarks.contains(id)) bookmarks.add(id);
                if (rest.endsWith("remove")) bookmarks.remove(id);
                return new Answer(204, new byte[0], null);
            }
            default:
                return error(404, "notFound");
        }
    }

    private Answer guideBlocks(String id) {
        JsonElement list = blocks.get(id);
        return list == null ? error(404, "notFound") : json(200, object("blocks", list));
    }
}
