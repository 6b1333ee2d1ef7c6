/*
 * Stand-in for the charity's server, which can't be had here: plain com.sun.net.httpserver and
 * Gson on this machine's loopback. It loads stubs/seed.json at start (allotments name their month
 * as months_ago, counted back from this month), keeps every change in memory, and answers each
 * address of the app's Urls with {"status": true|false, "response": ...}, and "/" with the public
 * page.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
    /** Months as the app's buttons show them and send them back. */
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM-yyyy", Locale.US);
    static final String[] RECEIVER_FIELDS = {"firstname", "lastname", "address", "city", "zip",
            "zone", "age", "family_member", "email", "remarks", "phone", "state", "image"};

    private final JsonObject data;
    private final HttpServer http;

    public StandInServer(int port, String seedFile) throws IOException {
        try (Reader seed = Files.newBufferedReader(Paths.get(seedFile))) {
            data = new Gson().fromJson(seed, JsonObject.class);
        }
        for (JsonElement a : data.getAsJsonArray("allotments")) {
            JsonObject allotment = a.getAsJsonObject();
            allotment.addProperty("month",
                    YearMonth.now().minusMonths(allotment.get("months_ago").getAsInt()).toString());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StandInServer(port, args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Stand-in server on http://localhost:" + port + "/");
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String path = ex.getRequestURI().getPath();
        JsonElement response;
        try {
            switch (path) {
                case "/":
                    byte[] page = page().getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    ex.sendResponseHeaders(200, page.length);
                    ex.getResponseBody().write(page);
                    ex.close();
                    return;
                case "/api/login": response = login(p); break;
                case "/api/receiver_detail": response = receiverDetail(p.get("receiver_myID")); break;
                case "/api/receiver_images": response = receiverImages(p.get("receiver_myID")); break;
                case "/api/save_receiver_image": response = saveReceiverImage(p); break;
                case "/api/my_donations": response = myDonations(p.get("donor_myID")); break;
                case "/api/donation_detail": response = donationDetail(p.get("donation_myID")); break;
                case "/api/allotted_packages": response = allottedPackages(p); break;
                case "/api/change_status": response = changeStatus(p); break;
                case "/api/packages": response = packages(p.get("volunteer_id")); break;
                default: throw new Refusal("No such address: " + path);
            }
        } catch (Refusal r) {
            send(ex, false, new JsonPrimitive(r.getMessage()));
            return;
        }
        send(ex, true, response);
    }

    /** A request that the data can't answer: the reply carries status false and the reason. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    private JsonElement login(Map<String, String> p) throws Refusal {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("username").getAsString().equals(p.get("username"))
                    && user.get("password").getAsString().equals(p.get("password"))) {
                JsonObject reply = new JsonObject();
                for (String key : new String[]{"id", "myID", "role", "name"}) {
                    reply.add(key, user.get(key));
                }
                return reply;
            }
        }
        throw new Refusal("Wrong user name or password");
    }

    private JsonElement receiverDetail(String receiverId) throws Refusal {
        JsonObject receiver = find("receivers", "myID", receiverId);
        JsonObject reply = new JsonObject();
        for (String field : RECEIVER_FIELDS) {
            reply.addProperty(field, text(receiver, field));
        }
        reply.addProperty("more_image", images(receiver).size() > 0 ? "1" : "0");
        return reply;
    }

    private JsonElement receiverImages(String receiverId) throws Refusal {
        JsonArray reply = new JsonArray();
        for (JsonElement image : images(find("receivers", "myID", receiverId))) {
            JsonObject row = new JsonObject();
            row.add("image", image);
            reply.add(row);
        }
        if (reply.size() == 0) {
            throw new Refusal("No images");
        }
        return reply;
    }

    private JsonElement saveReceiverImage(Map<String, String> p) throws Refusal {
        JsonObject receiver = find("receivers", "myID", p.get("receiver_myID"));
        if (p.get("image") == null) {
            throw new Refusal("No image");
        }
        if (!receiver.has("images")) {
            receiver.add("images", new JsonArray());
        }
        images(receiver).add(p.get("image"));
        return new JsonPrimitive("Image saved");
    }

    private JsonElement myDonations(String donorId) throws Refusal {
        JsonArray results = new JsonArray();
        for (JsonElement d : data.getAsJsonArray("donations")) {
            JsonObject donation = d.getAsJsonObject();
            if (!donation.get("donor_myID").getAsString().equals(donorId)) {
                continue;
            }
            JsonObject pack = find("packages", "myID", text(donation, "package_myID"));
            int amount = donation.get("amount").getAsInt();
            JsonObject row = new JsonObject();
            row.addProperty("donation_myID", text(donation, "donation_myID"));
            row.addProperty("package_name", text(pack, "name"));
            row.addProperty("amount", "" + amount);
            row.addProperty("paid_amount", text(donation, "paid_amount"));
            row.addProperty("balance_amount", "" + (amount - donation.get("paid_amount").getAsInt()));
            int remaining = pack.get("total_price").getAsInt();
            for (JsonObject allotment : allotmentsOf(donation)) {
                if (text(allotment, "status").equals("2")) {
                    remaining -= allotment.get("price").getAsInt();
                }
            }
            row.addProperty("remaining_amount", remaining);
            if (donation.has("receiver_myID")) {
                JsonObject receiver = find("receivers", "myID", text(donation, "receiver_myID"));
                row.addProperty("receiver_id", text(receiver, "myID"));
                row.addProperty("receiver_name", text(receiver, "firstname") + " " + text(receiver, "lastname"));
            }
            results.add(row);
        }
        if (results.size() == 0) {
            throw new Refusal("No donations");
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    private JsonElement donationDetail(String donationId) throws Refusal {
        JsonObject donation = find("donations", "donation_myID", donationId);
        JsonArray results = new JsonArray();
        for (JsonObject allotment : allotmentsOf(donation)) {
            JsonObject row = new JsonObject();
            row.addProperty("month", YearMonth.parse(text(allotment, "month")).format(MONTH));
            row.addProperty("price", text(allotment, "price"));
            row.addProperty("status", text(allotment, "status"));
            results.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("package_price",
                text(find("packages", "myID", text(donation, "package_myID")), "total_price"));
        reply.add("results", results);
        return reply;
    }

    private JsonElement allottedPackages(Map<String, String> p) throws Refusal {
        JsonObject volunteer = find("users", "myID", p.get("volunteer_myID"));
        YearMonth month = month(p.get("selected_month"));
        JsonArray rows = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("allotments")) {
            JsonObject allotment = a.getAsJsonObject();
            if (!text(allotment, "volunteer_myID").equals(text(volunteer, "myID"))
                    || !text(allotment, "month").equals(month.toString())) {
                continue;
            }
            JsonObject donation = find("donations", "donation_myID", text(allotment, "donation_myID"));
            JsonObject receiver = find("receivers", "myID", text(donation, "receiver_myID"));
            String packageId = text(donation, "package_myID");
            JsonObject row = new JsonObject();
            row.addProperty("sno", "" + (rows.size() + 1));
            row.addProperty("allotted_myID", text(allotment, "allotted_myID"));
            row.addProperty("month", month.format(MONTH));
            row.addProperty("receiver_id", text(receiver, "myID"));
            row.addProperty("receiver_firstname", text(receiver, "firstname"));
            row.addProperty("receiver_lastname", text(receiver, "lastname"));
            row.addProperty("package_name", text(find("packages", "myID", packageId), "name"));
            row.addProperty("status", text(allotment, "status"));
            row.addProperty("stock", stock(volunteer, packageId));
            rows.add(row);
        }
        JsonArray months = new JsonArray();
        YearMonth now = YearMonth.now();
        for (int i = 0; i < 3; i++) {
            months.add(now.minusMonths(i).format(MONTH));
        }
        JsonObject group = new JsonObject();
        group.add("rows", rows);
        JsonObject results = new JsonObject();
        results.add(month.format(MONTH), group);
        JsonObject reply = new JsonObject();
        reply.add("months", months);
        reply.add("results", results);
        return reply;
    }

    /** A button's "MMMM-yyyy", or the day in the default date format; else this month. */
    static YearMonth month(String selected) {
        try {
            return YearMonth.parse(selected, MONTH);
        } catch (RuntimeException notAButton) {
            try {
                return YearMonth.from(DateFormat.getDateInstance().parse(selected).toInstant()
                        .atZone(ZoneId.systemDefault()));
            } catch (ParseException | RuntimeException notADay) {
                return YearMonth.now();
            }
        }
    }

    private JsonElement changeStatus(Map<String, String> p) throws Refusal {
        JsonObject allotment = find("allotments", "allotted_myID", p.get("allotted_myID"));
        if (!text(allotment, "volunteer_myID").equals(p.get("volunteer_myID"))) {
            throw new Refusal("Not allotted to this volunteer");
        }
        allotment.addProperty("status", "2");
        allotment.addProperty("time", p.get("time"));
        return new JsonPrimitive("Delivered on " + p.get("time"));
    }

    private JsonElement packages(String volunteerId) throws Refusal {
        JsonObject volunteer = find("users", "myID", volunteerId);
        JsonArray results = new JsonArray();
        for (JsonElement pk : data.getAsJsonArray("packages")) {
            JsonObject pack = pk.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String field : new String[]{"name", "kits", "total_price"}) {
                row.addProperty(field, text(pack, field));
            }
            row.addProperty("my_stock", "" + stock(volunteer, text(pack, "myID")));
            results.add(row);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return reply;
    }

    private String page() {
        int delivered = 0;
        for (JsonElement a : data.getAsJsonArray("allotments")) {
            delivered += text(a.getAsJsonObject(), "status").equals("2") ? 1 : 0;
        }
        return "<html><body><h1>Food packages for families in need</h1><p>"
                + data.getAsJsonArray("receivers").size() + " families receive a monthly food package; "
                + delivered + " packages delivered by our volunteers so far.</p></body></html>";
    }

    private JsonObject find(String table, String key, String value) throws Refusal {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (e.getAsJsonObject().has(key) && text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw new Refusal("Unknown " + key + " " + value);
    }

    private List<JsonObject> allotmentsOf(JsonObject donation) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : data.getAsJsonArray("allotments")) {
            if (text(a.getAsJsonObject(), "donation_myID").equals(text(donation, "donation_myID"))) {
                list.add(a.getAsJsonObject());
            }
        }
        return list;
    }

    /** How many of a package the volunteer holds; none where the seed names no stock. */
    private static int stock(JsonObject volunteer, String packageId) {
        JsonObject stock = volunteer.getAsJsonObject("stock");
        return stock != null && stock.has(packageId) ? stock.get(packageId).getAsInt() : 0;
    }

    private static JsonArray images(JsonObject receiver) {
        return receiver.has("images") ? receiver.getAsJsonArray("images") : new JsonArray();
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static void send(HttpExchange ex, boolean status, JsonElement response) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add("response", response);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query and the body's fields; a multipart file part becomes a data URI. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(type);
        if (!boundary.find()) {
            form(body, p);
            return p;
        }
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String content = part.substring(split + 4, part.length() - 2);
            Matcher file = Pattern.compile("Content-Type: (\\S+)").matcher(part.substring(0, split));
            p.put(name.group(1), !part.substring(0, split).contains("filename=") ? content
                    : "data:" + (file.find() ? file.group(1) : "application/octet-stream") + ";base64,"
                    + Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return p;
    }

    private static void form(String encoded, Map<String, String> p) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
