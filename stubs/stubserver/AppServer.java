// Stand-in for the app's own server (APIConstant / APIEndPoint, paths /api/v1/<name>) and, through
// DistanceMatrix, for Google's Distance Matrix web service: a small in-memory HTTP server on
// 127.0.0.1 for runs and tests. Tokens are sent in the Authorization header as given, no scheme.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class AppServer {

    /** Days of trial a new account gets. */
    public static final int TRIAL_DAYS = 30;
    /** Format of user_day_expires and of a notification's created time, in UTC. */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** The version keys of ConfigDto.Data. */
    private static final String[] CONFIG_VERSIONS = {"1.0", "2.0", "2.0.2", "2.0.3", "2.0.4", "2.0.5", "2.1", "2.1.3"};
    private static final String PREFIX = "/api/v1/";

    public static class Guardian {
        public String name;
        public String phone;

        Guardian(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }

    public static class User {
        public int id;
        public String email;
        public String password;
        public String fullname;
        /** The Facebook account id for a social login, else null. */
        public String socialId;
        public String phone;
        public boolean verified;
        public boolean blocked;
        /** How many times updatePhone was called. */
        public int phoneUpdates;
        public String pinCode;
        public String language;
        public String deviceId;
        /** "trial", or the subscription_type of the last payment for this user. */
        public String subscriptionType = "trial";
        public long expiresAt;
        public final List<Guardian> guardians = new ArrayList<>();
        /** Phones chosen by selectedBodyguardNew; told of the trips, check-ins and alarms. */
        public final List<String> selectedPhones = new ArrayList<>();
        public final List<Trip> trips = new ArrayList<>();
        String pendingCode;

        public Trip activeTrip() {
            Trip last = trips.isEmpty() ? null : trips.get(trips.size() - 1);
            return last != null && last.endedAt == 0 ? last : null;
        }

        public boolean expired() {
            return expiresAt <= System.currentTimeMillis();
        }
    }

    public static class Trip {
        public String lat, lng, destinationName, destinationLat, destinationLng, durationTime;
        public String endLat, endLng;
        public long startedAt, endedAt;
        public final List<String> guardianPhones = new ArrayList<>();
        /** "alarm lat,lng", "safe lat,lng" or "checkin message" in the order they came. */
        public final List<String> events = new ArrayList<>();
    }

    public static class Notification {
        public int id;
        public int userId;
        public String message;
        public String linkMap;
        public boolean read;
        public long createdAt;
    }

    public static class Payment {
        public int payerId;
        public String type, period, productId, evidence, store, phonePayer;
        public final List<String> receivers = new ArrayList<>();
    }

    public static class Mail {
        /** "forgetPassword", "forgetPinCodeNew" or "forgetpinCode". */
        public String kind;
        public String email;

        Mail(String kind, String email) {
            this.kind = kind;
            this.email = email;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Mail> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private HttpServer server;
    private int nextNotificationId = 1;

    public static AppServer start(int port) throws IOException {
        AppServer app = new AppServer();
        app.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        app.server.createContext(PREFIX, app::handle);
        app.server.createContext(DistanceMatrix.PATH, new DistanceMatrix());
        app.server.start();
        return app;
    }

    public static void main(String[] args) throws IOException {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(app.baseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- read access for runs and tests

    /** The last code made by updatePhone for this phone, or null. */
    public synchronized String otpFor(String phone) {
        return otps.get(digits(phone));
    }

    /** Whether a mail of this kind (see Mail.kind) was due to this email. */
    public synchronized boolean mailDue(String kind, String email) {
        for (Mail m : mails) {
            if (m.kind.equals(kind) && m.email.equalsIgnoreCase(email)) return true;
        }
        return false;
    }

    public synchronized List<Mail> getMails() {
        return new ArrayList<>(mails);
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<>(users);
    }

    public synchronized User getUser(String email) {
        for (User u : users) {
            if (email.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    public synchronized User getUserByPhone(String phone) {
        return ownerOf(phone);
    }

    public synchronized List<Notification> getNotifications(User user) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.userId == user.id) list.add(n);
        }
        return list;
    }

    public synchronized List<Payment> getPayments() {
        return new ArrayList<>(payments);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String name = ex.getRequestURI().getPath().substring(PREFIX.length());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String text = readAll(ex.getRequestBody());
            JsonObject body = text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(name, ex.getRequestMethod(), auth, query, body);
            }
        } catch (RuntimeException e) {
            reply = status(400, "Bad request");
        }
        send(ex, reply.code, reply.body == null ? "" : gson.toJson(reply.body));
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    private Reply route(String name, String method, String auth, Map<String, String> q, JsonObject b) {
        boolean get = method.equals("GET");
        // Endpoints without a token.
        if (!get && name.equals("register")) return register(b);
        if (!get && name.equals("login")) return login(b);
        if (!get && name.equals("socialLogin")) return socialLogin(b);
        if (!get && name.equals("forgetPassword")) return forgetPassword(b);
        if (get && name.equals("getConfig")) return getConfig();

        User u = userFor(auth);
        if (u == null) return status(401, "Unauthorized");
        if (get) {
            switch (name) {
                case "getInfo": return new Reply(200, infoReply(u));
                case "getBodyguard": return guardianReply("Bodyguard", u.guardians, false);
                case "getSuggestionBG": return guardianReply("SuggestionBodyguard", u.guardians, true);
                case "getTotalUnreadNotification": return totalUnread(u);
                case "getNotification": return getNotification(u, q);
                default: return status(404, "Not found");
            }
        }
        switch (name) {
            case "updatePhone": return updatePhone(u, q.get("phone"));
            case "verifyPhone": return verifyPhone(u, b);
            case "blockUser": return blockUser(u);
            case "isUser": return ownerOf(q.get("phone")) != null ? ok() : status(404, "User not found");
            case "setPinCode": u.pinCode = q.get("pinCode"); return ok();
            case "forgetPinCodeNew": return forgetPinCodeNew(u, b);
            case "forgetpinCode": return forgetPinCode(u);
            case "updateInfo": return updateInfo(u, b);
            case "updateBodyguard": return updateBodyguard(u, b);
            case "selectedBodyguardNew": return selectBodyguards(u, b);
            case "startTripNew": return startTrip(u, b);
            case "endTripNew": return endTrip(u, b);
            case "alarmNew": return alarm(u, b);
            case "checkIn": return checkIn(u, b);
            case "readNoti": return readNotifications(u, 0);
            case "readOneNoti": return readNotifications(u, Integer.parseInt(q.get("id")));
            case "payment": return payment(u, b);
            default: return status(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply register(JsonObject b) {
        String email = str(b, "email");
        String password = str(b, "password");
        if (!validEmail(email) || password == null || password.isEmpty()) return status(422, "Invalid data");
        if (!password.equals(str(b, "repassword"))) return status(422, "Passwords differ");
        if (getUser(email) != null) return status(409, "User already exists");
        User u = newUser();
        u.email = email;
        u.password = password;
        u.fullname = str(b, "fullname");
        u.language = str(b, "language");
        return new Reply(200, loginReply(u));
    }

    private Reply login(JsonObject b) {
        User u = getUser(String.valueOf(str(b, "email")));
        if (u == null || u.password == null || !u.password.equals(str(b, "password"))) {
            return status(401, "Wrong email or password");
        }
        if (u.blocked) return status(403, "User blocked");
        keepDevice(u, b);
        return new Reply(200, loginReply(u));
    }

    /**
     * The Facebook stand-in's sign-in tokens are "fb-" followed by the account's profile (id, name,
     * email) as JSON in URL-safe Base64; read back here as a real server asks Facebook for it. A
     * new account takes that name and email; an existing one stays as it is.
     */
    private Reply socialLogin(JsonObject b) {
        String token = str(b, "socialToken");
        if (token == null || !token.startsWith("fb-")) return status(401, "Invalid social token");
        JsonObject profile;
        try {
            profile = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(token.substring(3)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            profile = null;
        }
        String accountId = profile == null ? null : str(profile, "id");
        if (!notEmpty(accountId)) return status(401, "Invalid social token");
        User u = null;
        for (User x : users) {
            if (accountId.equals(x.socialId)) u = x;
        }
        if (u == null) {
            u = newUser();
            u.socialId = accountId;
            u.fullname = notEmpty(str(profile, "name")) ? str(profile, "name") : "";
            if (notEmpty(str(profile, "email"))) u.email = str(profile, "email");
        }
        if (u.blocked) return status(403, "User blocked");
        keepDevice(u, b);
        return new Reply(200, loginReply(u));
    }

    /** Keeps the device id (the push token) and language a login sends. */
    private void keepDevice(User u, JsonObject b) {
        if (notEmpty(str(b, "device_id"))) u.deviceId = str(b, "device_id");
        if (notEmpty(str(b, "language"))) u.language = str(b, "language");
    }

    private User newUser() {
        User u = new User();
        u.id = users.size() + 1;
        u.expiresAt = addTo(System.currentTimeMillis(), Calendar.DAY_OF_MONTH, TRIAL_DAYS);
        users.add(u);
        return u;
    }

    private User userFor(String auth) {
        if (auth == null) return null;
        if (auth.startsWith("Bearer ")) auth = auth.substring(7);
        User u = tokens.get(auth);
        return u == null || u.blocked ? null : u;
    }

    private JsonObject loginReply(User u) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) token.append(String.format("%02x", x));
        tokens.put(token.toString(), u);
        JsonObject o = infoReply(u);
        o.addProperty("access_token", token.toString());
        return o;
    }

    /** The GetInfoDto shape: userInfo and is_verify. */
    private JsonObject infoReply(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("id", u.id);
        info.addProperty("is_verify", u.verified);
        info.addProperty("times", String.valueOf(u.phoneUpdates));
        info.addProperty("fullname", u.fullname);
        info.addProperty("email", u.email);
        info.addProperty("phone", u.phone);
        info.addProperty("pinCode", u.pinCode);
        info.addProperty("user_type", u.socialId != null ? "facebook" : "email");
        info.addProperty("registration_language", u.language);
        info.addProperty("subscription_type", u.subscriptionType);
        info.addProperty("user_day_expires", formatDate(u.expiresAt));
        JsonObject o = new JsonObject();
        o.add("userInfo", info);
        o.addProperty("is_verify", u.verified);
        return o;
    }

    private Reply updatePhone(User u, String phone) {
        if (phone == null || digits(phone).isEmpty()) return status(422, "Invalid phone");
        JsonObject o = new JsonObject();
        User owner = ownerOf(phone);
        if (owner != null && owner != u) {
            // Answered inside a 200 reply, which is where the caller reads the owner's email.
            o.addProperty("statusCode", 409);
            o.addProperty("message", "Phone already in use");
            o.addProperty("email", owner.email);
            return new Reply(200, o);
        }
        if (!digits(phone).equals(digits(u.phone))) u.verified = false;
        u.phone = phone;
        u.phoneUpdates++;
        u.pendingCode = String.format(Locale.US, "%04d", random.nextInt(10000));
        otps.put(digits(phone), u.pendingCode);
        o.addProperty("statusCode", 200);
        o.addProperty("message", "Code sent");
        return new Reply(200, o);
    }

    private Reply verifyPhone(User u, JsonObject b) {
        if (u.pendingCode == null || !u.pendingCode.equals(str(b, "verify_code"))) return status(400, "Wrong code");
        User owner = ownerOf(u.phone);
        if (owner != null && owner != u) return status(409, "Phone already in use");
        u.verified = true;
        u.pendingCode = null;
        keepDevice(u, b);
        return ok();
    }

    private Reply blockUser(User u) {
        u.blocked = true;
        tokens.values().removeIf(x -> x == u);
        return ok();
    }

    private Reply forgetPassword(JsonObject b) {
        String email = str(b, "email");
        if (!validEmail(email)) return status(422, "Invalid email");
        if (getUser(email) == null) return status(404, "User not found");
        mails.add(new Mail("forgetPassword", email));
        return ok();
    }

    private Reply forgetPinCodeNew(User u, JsonObject b) {
        String email = str(b, "email");
        if (!validEmail(email)) return status(422, "Invalid email");
        if (!email.equalsIgnoreCase(u.email)) return status(404, "User not found");
        mails.add(new Mail("forgetPinCodeNew", u.email));
        return ok();
    }

    private Reply forgetPinCode(User u) {
        if (u.email == null) return status(404, "User has no email");
        mails.add(new Mail("forgetpinCode", u.email));
        return ok();
    }

    private Reply updateInfo(User u, JsonObject b) {
        if (notEmpty(str(b, "fullname"))) u.fullname = str(b, "fullname");
        if (notEmpty(str(b, "password"))) u.password = str(b, "password");
        if (notEmpty(str(b, "registration_language"))) u.language = str(b, "registration_language");
        return ok();
    }

    // ---------------------------------------------------------------- guardians and trips

    private Reply updateBodyguard(User u, JsonObject b) {
        u.guardians.clear();
        if (b.has("Bodyguard") && b.get("Bodyguard").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("Bodyguard")) {
                JsonObject g = e.getAsJsonObject();
                u.guardians.add(new Guardian(str(g, "name"), str(g, "phone")));
            }
        }
        return guardianReply("Bodyguard", u.guardians, false);
    }

    /** Lists guardians under the DTO's key; with onlyUsers, just the guardians who have accounts. */
    private Reply guardianReply(String key, List<Guardian> guardians, boolean onlyUsers) {
        JsonArray list = new JsonArray();
        for (Guardian g : guardians) {
            if (onlyUsers && ownerOf(g.phone) == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", g.name);
            o.addProperty("phone", g.phone);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add(key, list);
        return new Reply(200, o);
    }

    private Reply selectBodyguards(User u, JsonObject b) {
        u.selectedPhones.clear();
        if (b.has("phone") && b.get("phone").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("phone")) u.selectedPhones.add(e.getAsString());
        }
        return ok();
    }

    /** An expired account keeps only the free use: a trip with at most one guardian. */
    private boolean overFreeUse(User u, List<String> phones) {
        return u.expired() && phones.size() > 1;
    }

    private Reply startTrip(User u, JsonObject b) {
        if (overFreeUse(u, u.selectedPhones)) return status(410, "Subscription expired");
        Trip active = u.activeTrip();
        if (active != null) active.endedAt = System.currentTimeMillis();
        Trip t = new Trip();
        t.lat = str(b, "lat");
        t.lng = str(b, "long");
        t.destinationName = str(b, "destination_name");
        t.destinationLat = str(b, "destination_lat");
        t.destinationLng = str(b, "destination_long");
        t.durationTime = str(b, "duration_time");
        t.startedAt = System.currentTimeMillis();
        t.guardianPhones.addAll(u.selectedPhones);
        u.trips.add(t);
        String text = name(u) + " started a trip";
        if (notEmpty(t.destinationName)) text += " to " + t.destinationName;
        if (notEmpty(t.durationTime)) text += ", expected in " + t.durationTime;
        notifyGuardians(u, t.guardianPhones, text + ".", t.lat, t.lng);
        return ok();
    }

    private Reply endTrip(User u, JsonObject b) {
        Trip t = u.activeTrip();
        if (t == null) return ok();
        t.endedAt = System.currentTimeMillis();
        t.endLat = str(b, "lat");
        t.endLng = str(b, "long");
        if (overFreeUse(u, t.guardianPhones)) return status(410, "Subscription expired");
        notifyGuardians(u, t.guardianPhones, name(u) + " ended the trip safely.", t.endLat, t.endLng);
        return ok();
    }

    private Reply alarm(User u, JsonObject b) {
        boolean safe = b.has("safe") && b.get("safe").getAsBoolean();
        String lat = str(b, "lat");
        String lng = str(b, "long");
        Trip t = u.activeTrip();
        if (t != null) t.events.add((safe ? "safe " : "alarm ") + lat + "," + lng);
        notifyGuardians(u, u.selectedPhones, name(u) + (safe ? " is safe." : " raised an alarm and may need help."), lat, lng);
        return ok();
    }

    private Reply checkIn(User u, JsonObject b) {
        String message = str(b, "message");
        String lat = str(b, "lat");
        String lng = str(b, "long");
        Trip t = u.activeTrip();
        if (t != null) t.events.add("checkin " + message);
        String text = name(u) + " checked in" + (notEmpty(message) ? ": " + message : ".");
        notifyGuardians(u, u.selectedPhones, text, lat, lng);
        return ok();
    }

    private String name(User u) {
        return notEmpty(u.fullname) ? u.fullname : (u.phone != null ? u.phone : "A user");
    }

    /** Stores a notification for each guardian who is a user, with the place as a map link. */
    private void notifyGuardians(User from, List<String> phones, String text, String lat, String lng) {
        String link = notEmpty(lat) && notEmpty(lng) ? "https://www.google.com/maps/search/" + lat + "," + lng : "";
        for (String phone : phones) {
            User g = ownerOf(phone);
            if (g == null || g == from) continue;
            Notification n = new Notification();
            n.id = nextNotificationId++;
            n.userId = g.id;
            n.message = link.isEmpty() ? text : text + "###" + link;
            n.linkMap = link;
            n.createdAt = System.currentTimeMillis();
            notifications.add(n);
        }
    }

    // ---------------------------------------------------------------- notifications

    private Reply getNotification(User u, Map<String, String> q) {
        List<Notification> mine = getNotifications(u);
        int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 0;
        int perPage = q.containsKey("perPage") ? Integer.parseInt(q.get("perPage")) : 10;
        JsonArray data = new JsonArray();
        // Newest first; page 0 is the first page.
        for (int i = page * perPage; i < Math.min(mine.size(), (page + 1) * perPage); i++) {
            Notification n = mine.get(mine.size() - 1 - i);
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("message", n.message);
            o.addProperty("link_map", n.linkMap);
            o.addProperty("is_read", n.read ? 1 : 0);
            o.addProperty("created_at", formatDate(n.createdAt));
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("haveMore", (page + 1) * perPage < mine.size());
        return new Reply(200, o);
    }

    /** Marks the user's notification with this id read, or all of them for id 0. */
    private Reply readNotifications(User u, int id) {
        boolean found = false;
        for (Notification n : notifications) {
            if (n.userId == u.id && (id == 0 || n.id == id)) {
                n.read = true;
                found = true;
            }
        }
        return found || id == 0 ? ok() : status(404, "Notification not found");
    }

    private Reply totalUnread(User u) {
        int total = 0;
        for (Notification n : getNotifications(u)) {
            if (!n.read) total++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        return new Reply(200, o);
    }

    // ---------------------------------------------------------------- payment and config

    /**
     * Extends each receiver's subscription (the payer's when there are none) by the period from
     * today or from its current end, whichever is later, and sets its type. Answers the payer's
     * info.
     */
    private Reply payment(User u, JsonObject b) {
        String period = str(b, "payment_period");
        String type = str(b, "subscription_type");
        if (!"month".equals(period) && !"year".equals(period) || !notEmpty(type) || !notEmpty(str(b, "evidence"))) {
            return status(422, "Invalid payment");
        }
        List<User> receivers = new ArrayList<>();
        Payment p = new Payment();
        if (b.has("phone_receivers") && b.get("phone_receivers").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("phone_receivers")) {
                User r = ownerOf(e.getAsString());
                if (r == null) return status(404, "Receiver not found: " + e.getAsString());
                receivers.add(r);
                p.receivers.add(e.getAsString());
            }
        }
        if (receivers.isEmpty()) receivers.add(u);
        for (User r : receivers) {
            long from = Math.max(System.currentTimeMillis(), r.expiresAt);
            r.expiresAt = addTo(from, period.equals("year") ? Calendar.YEAR : Calendar.MONTH, 1);
            r.subscriptionType = type;
        }
        p.payerId = u.id;
        p.type = type;
        p.period = period;
        p.productId = str(b, "product_id");
        p.evidence = str(b, "evidence");
        p.store = str(b, "store");
        p.phonePayer = str(b, "phone_payer");
        payments.add(p);
        return new Reply(200, infoReply(u));
    }

    private Reply getConfig() {
        JsonObject versions = new JsonObject();
        for (String v : CONFIG_VERSIONS) {
            JsonObject c = new JsonObject();
            c.addProperty("android", v);
            c.addProperty("baseUrl", baseUrl());
            versions.add(v, c);
        }
        JsonArray data = new JsonArray();
        data.add(versions);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return new Reply(200, o);
    }

    // ---------------------------------------------------------------- helpers

    /** The verified user with this phone, compared by digits only. */
    private User ownerOf(String phone) {
        if (phone == null || digits(phone).isEmpty()) return null;
        for (User u : users) {
            if (u.verified && digits(phone).equals(digits(u.phone))) return u;
        }
        return null;
    }

    private static Reply ok() {
        return status(200, "OK");
    }

    private static Reply status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", code);
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static boolean validEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static long addTo(long millis, int field, int amount) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        c.add(field, amount);
        return c.getTimeInMillis();
    }

    private static String formatDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
