// Stand-in for the app's cloud service (locator, sign-in, token, storage, KMS, metadata), served on loopback.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * URL layout (host is ignored, so absolute-form proxy requests work too): /locator/v1.0/pods/{pod},
 * /login/v1.1, /auth/v3.0/token, /storage/..., /kms/key/{id}, /metadata/v4.0/..., /data/v4.0/...,
 * /web/s/{link}.
 */
public final class CloudServer {
    static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 3600;

    static final class User {
        String identity;
        String email;
        String displayName;
        long organizationId;
        int keyId;
    }

    private final SecureRandom random = new SecureRandom();
    private final FileTree files = new FileTree(this);
    private HttpServer server;
    private ExecutorService executor;
    private String advertisedBase;

    final String podId = "pod1";
    final long organizationId = 1;
    final Map<String, User> users = new TreeMap<>();
    private final Map<String, String> accessCodes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Long> tokenExpiry = new LinkedHashMap<>();
    final Map<Integer, String> keys = new TreeMap<>();
    private final Map<String, Map<String, Object>> clients = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> policy = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private String cutRequest;
    private int cutBytes;
    String dropChunk;
    private int faults;
    private int faultStatus;
    private String faultCode;

    public CloudServer() {
        setPolicyRule("read", true, false, 0, "none");
        setPolicyRule("write", true, false, 0, "none");
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.println("pod locator: " + server.baseUrl() + "/locator/v1.0/pods/" + server.podId);
        Thread.currentThread().join();
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1" + (port() == 80 ? "" : ":" + port());
    }

    /** Base URL put into the pod record's endpoint URLs; defaults to baseUrl(). */
    public synchronized void setAdvertisedBase(String base) {
        advertisedBase = base;
    }

    /** Adds a user to the directory with a home folder and a KMS key; returns the identity. */
    public synchronized String addUser(String email, String displayName) {
        User existing = userByEmail(email);
        if (existing != null) {
            return existing.identity;
        }
        String base = email.substring(0, Math.max(email.indexOf('@'), 0)).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        if (base.isEmpty()) {
            base = "user";
        }
        String identity = base;
        for (int n = 2; users.containsKey(identity); n++) {
            identity = base + n;
        }
        User user = new User();
        user.identity = identity;
        user.email = email;
        user.displayName = displayName;
        user.organizationId = organizationId;
        user.keyId = newKey();
        users.put(identity, user);
        files.createHome(identity);
        return identity;
    }

    /** Gives the user a new default key; uploads under the old key then fail with ObsoleteKey. */
    public synchronized int rotateKey(String identity) {
        User user = users.get(identity);
        user.keyId = newKey();
        return user.keyId;
    }

    public synchronized void setPolicyRule(String level, boolean enabled, boolean passwordRequired, int maxExpirationDays, String userRestriction) {
        policy.put(level, Json.obj("level", level, "is_enabled", enabled, "password_required", passwordRequired,
                "max_expiration_period", maxExpirationDays, "user_restriction", userRestriction));
    }

    /** Marks a registered client so that its next requests are answered with WipeRequested. */
    public synchronized void requestWipe(String clientId) {
        clients.computeIfAbsent(clientId, id -> new LinkedHashMap<>()).put("wipe", Boolean.TRUE);
    }

    /**
     * Answers the next count requests with status (and the X-Error-Code header when errorCode is set), as a failing
     * service does; status 0 drops the connection without an answer.
     */
    public synchronized void failNext(int count, int status, String errorCode) {
        faults = count;
        faultStatus = status;
        faultCode = errorCode;
    }

    /** The plain content of the file at path (e.g. "/ann/a.txt"), decrypted with its key, or null when there is none. */
    public synchronized byte[] fileContent(String path) throws java.security.GeneralSecurityException {
        FileTree.Node node = files.nodes.get(FileTree.key(path));
        return node == null || node.deleted || node.data == null ? null : Crypto.decrypt(node.data, keys.get(node.keyId));
    }

    /** Whether a file or folder that is not deleted is at path (e.g. "/ann/filesync/Plans"). */
    public synchronized boolean exists(String path) {
        return files.live(path) != null;
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Every request so far as "METHOD path", followed by its Content-Range or Range header when it has one. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The next request "METHOD path" (e.g. "GET /storage/file/ann/a.txt") whose body, its own (by its declared
     * length) or else the answer's, is longer than bytes loses its connection after that many bytes of it.
     */
    public synchronized void cutNext(String request, int bytes) {
        cutRequest = request;
        cutBytes = bytes;
    }

    /** The next chunk sent for the file at path (e.g. "/ann/a.txt") is answered as taken (202) but not kept, as if the server lost it. */
    public synchronized void dropNextChunk(String path) {
        dropChunk = FileTree.key(path);
    }

    /** The record of a registered client (owner, registration JSON, date), or null. */
    public synchronized Map<String, Object> client(String clientId) {
        return clients.get(clientId);
    }

    private int newKey() {
        int id = keys.size() + 1;
        // Material follows from the id, so an app that keeps fetched keys (SyncCache) across servers in one JVM stays right.
        keys.put(id, hex(Crypto.sha256(("key-" + id).getBytes(StandardCharsets.UTF_8))));
        return id;
    }

    byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    static String formatDate(long millis) {
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS));
    }

    /** Reads ISO-8601, RFC 1123 or epoch-millisecond dates; returns -1 when none fits. */
    static long parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        if (text.matches("\\d{9,}")) {
            return Long.parseLong(text);
        }
        for (DateTimeFormatter format : new DateTimeFormatter[]{DateTimeFormatter.ISO_OFFSET_DATE_TIME, DateTimeFormatter.RFC_1123_DATE_TIME}) {
            try {
                return ZonedDateTime.parse(text, format).toInstant().toEpochMilli();
            } catch (RuntimeException ignored) {
            }
        }
        try {
            return java.time.LocalDateTime.parse(text).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return java.time.LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    Map<String, Object> userJson(User user) {
        return Json.obj("identity", user.identity, "display_name", user.displayName, "email", user.email, "type", "regular_user");
    }

    /** One request: decoded path, query parameters, body, caller. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        String user;
        /** Bytes of the answer sent before the connection is cut, or -1. */
        int cut = -1;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            this.path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        /** The app quotes already-encoded query values once more; a value still holding %XX is decoded again. */
        private static String decode(String s) {
            String once = URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
            return once.matches(".*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(once.replace("+", "%2B"), StandardCharsets.UTF_8) : once;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        Map<String, Object> json() {
            return Json.parseObject(text());
        }

        void send(int status, String contentType, byte[] data, String... headers) throws IOException {
            for (int i = 0; i + 1 < headers.length; i += 2) {
                exchange.getResponseHeaders().set(headers[i], headers[i + 1]);
            }
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean empty = data == null || data.length == 0 || "HEAD".equals(method) || status == 204;
            exchange.sendResponseHeaders(status, empty ? -1 : data.length);
            if (!empty && cut >= 0 && cut < data.length) {
                OutputStream out = exchange.getResponseBody();
                out.write(data, 0, cut);
                out.flush();
            } else if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
            exchange.close();
        }

        void json(int status, Object value, String... headers) throws IOException {
            send(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8), headers);
        }

        void status(int status, String... headers) throws IOException {
            send(status, null, null, headers);
        }

        void error(int status, String errorCode) throws IOException {
            json(status, Json.obj("error_code", errorCode), "X-Error-Code", errorCode);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            int cut = record(exchange);
            if (cut >= 0 && declaredLength(exchange) > 0) {
                // the request's own body is cut: the connection ends without an answer
                exchange.getRequestBody().readNBytes(cut);
                exchange.close();
                return;
            }
            Call call = new Call(exchange);
            call.cut = cut;
            synchronized (this) {
                dispatch(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, message.length);
            exchange.getResponseBody().write(message);
            exchange.close();
        }
    }

    /** Logs the request; returns the bytes after which its connection is to be cut, or -1. */
    private synchronized int record(HttpExchange exchange) {
        String line = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + " " + exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst(exchange.getRequestHeaders().containsKey("Content-Range") ? "Content-Range" : "Range");
        requests.add(range == null ? line : line + " " + range);
        long length = declaredLength(exchange);
        if (!line.equals(cutRequest) || (length > 0 && length <= cutBytes)) {
            return -1;
        }
        cutRequest = null;
        return cutBytes;
    }

    private static long declaredLength(HttpExchange exchange) {
        String length = exchange.getRequestHeaders().getFirst("Content-Length");
        return length == null ? 0 : Long.parseLong(length);
    }

    private void dispatch(Call call) throws IOException {
        String path = call.path;
        String clientId = call.header("X-Client-ID");
        Map<String, Object> client = clientId == null ? null : clients.get(clientId);
        if (faults > 0) {
            faults--;
            if (faultStatus == 0) {
                call.exchange.close();
            } else if (faultCode == null) {
                call.status(faultStatus);
            } else {
                call.error(faultStatus, faultCode);
            }
            return;
        }
        if (client != null && Boolean.TRUE.equals(client.get("wipe"))) {
            call.error(403, "WipeRequested");
            return;
        }
        if (path.startsWith("/locator/v1.0/pods/")) {
            locatePod(call, path.substring("/locator/v1.0/pods/".length()));
            return;
        }
        if (path.startsWith("/login/authError")) {
            call.send(200, "text/html; charset=utf-8", "<html><body>Sign-in failed</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/login/")) {
            login(call);
            return;
        }
        if (path.startsWith("/web/s/")) {
            files.sharing.openWebLink(call, path.substring("/web/s/".length()));
            return;
        }
        if (path.equals("/storage/client_status")) {
            call.status(client != null ? 200 : 404);
            return;
        }
        if (path.equals("/auth/v3.0/token") && call.method.equals("POST")) {
            issueToken(call);
            return;
        }
        String auth = call.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Long expiry = token == null ? null : tokenExpiry.get(token);
        call.user = expiry != null && expiry > System.currentTimeMillis() ? tokens.get(token) : null;
        if (call.user == null) {
            call.error(401, "InvalidToken");
            return;
        }
        User user = users.get(call.user);
        if (path.startsWith("/kms/key/")) {
            String material = keys.get(Integer.parseInt(path.substring("/kms/key/".length())));
            if (material == null) {
                call.status(404);
            } else {
                call.json(200, Json.obj("id", path.substring("/kms/key/".length()), "version", "1", "material", material));
            }
            return;
        }
        if (path.startsWith("/metadata/v4.0/organizations/") || path.startsWith("/data/v4.0/organizations/")) {
            String[] parts = path.split("/");
            // parts: "", service, "v4.0", "organizations", org, ...
            if (parts.length < 6 || !String.valueOf(user.organizationId).equals(parts[4])) {
                call.status(404);
            } else if (parts[1].equals("data") && parts[5].equals("previews") && parts.length == 8) {
                files.preview(call, parts[6], parts[7]);
            } else if (parts[5].equals("clients") && parts.length == 8 && parts[7].equals("merged_policy")) {
                call.json(200, Json.obj("rules", new ArrayList<>(policy.values())));
            } else if (parts[5].equals("users") && parts.length >= 8 && parts[7].equals("files")) {
                if (!parts[6].equals(call.user)) {
                    call.status(403);
                } else {
                    files.sharing.fileMetadata(call, java.util.Arrays.copyOfRange(parts, 8, parts.length));
                }
            } else {
                call.status(404);
            }
            return;
        }
        if (!path.startsWith("/storage/")) {
            call.status(404);
            return;
        }
        String rest = path.substring("/storage".length());
        if (rest.equals("/user") && call.method.equals("GET")) {
            Map<String, Object> json = userJson(user);
            json.put("organization_id", user.organizationId);
            json.put("default_key_id", String.valueOf(user.keyId));
            call.json(200, json);
        } else if (rest.startsWith("/client/") && call.method.equals("PUT")) {
            Map<String, Object> record = clients.computeIfAbsent(rest.substring("/client/".length()), id -> new LinkedHashMap<>());
            record.put("owner", call.user);
            record.put("registration", call.json());
            record.put("registered", formatDate(System.currentTimeMillis()));
            call.status(204);
        } else if (rest.equals("/contact/*") && call.method.equals("GET")) {
            contacts(call);
        } else if (rest.equals("/feedback") && call.method.equals("POST")) {
            Map<String, String> form = FileTree.form(call.header("Content-Type"), call.body);
            form.put("user", call.user);
            feedback.add(form);
            call.status(204);
        } else {
            files.storage(call, rest);
        }
    }

    private void locatePod(Call call, String id) throws IOException {
        if (!id.equals(podId)) {
            call.status(404);
            return;
        }
        String base = advertisedBase != null ? advertisedBase : baseUrl();
        call.json(200, Json.obj("pod", Json.obj("id", podId, "auth_service_url", base + "/auth",
                "storage_service_url", base + "/storage", "kms_url", base + "/kms", "web_app_url", base + "/web",
                "metadata_service_url", base + "/metadata", "data_service_url", base + "/data",
                "message_bus_url", base + "/bus", "update_service_url", "", "diagnostic_service_url", "", "onedrive_service_url", "")));
    }

    /** The hosted login page: a form for the e-mail, and on submit the redirect with accesscode and pod_id. */
    private void login(Call call) throws IOException {
        Map<String, String> form = "POST".equals(call.method) ? FileTree.form(call.header("Content-Type"), call.body) : new LinkedHashMap<>();
        String email = form.containsKey("UserEmail") ? form.get("UserEmail") : call.query.get("UserEmail");
        String redirect = call.query.get("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            call.send(400, "text/html; charset=utf-8", "<html><body>redirect_uri missing</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (email == null || email.isEmpty()) {
            String action = call.exchange.getRequestURI().getRawPath() + "?" + call.exchange.getRequestURI().getRawQuery();
            String page = "<html><body><form method=\"post\" action=\"" + action.replace("\"", "&quot;") + "\">"
                    + "<input type=\"hidden\" name=\"IsUserLocated\" value=\"false\"/>"
                    + "<input type=\"email\" name=\"UserEmail\"/><button type=\"submit\">Sign in</button></form></body></html>";
            call.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String location;
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            location = "/login/authError?type=InvalidUser";
        } else {
            String identity = addUser(email, email.substring(0, email.indexOf('@')));
            String code = hex(randomBytes(16));
            accessCodes.put(code, identity);
            location = redirect + (redirect.contains("?") ? "&" : "?") + "accesscode=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
                    + "&pod_id=" + URLEncoder.encode(podId, StandardCharsets.UTF_8);
        }
        String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location.replace("\"", "&quot;") + "\"/></head></html>";
        call.send(302, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), "Location", location);
    }

    /** Exchanges a one-time access code (sent as the bearer) for an access token. */
    private void issueToken(Call call) throws IOException {
        String auth = call.header("Authorization");
        String code = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        String identity = accessCodes.remove(code);
        if (identity == null) {
            call.error(401, "InvalidAccessCode");
            return;
        }
        String token = hex(randomBytes(24));
        tokens.put(token, identity);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        call.json(200, Json.obj("access_token", token, "token_type", "bearer", "expires_in", TOKEN_LIFETIME_SECONDS));
    }

    private void contacts(Call call) throws IOException {
        String types = call.query.getOrDefault("type", "regular_user");
        String search = call.query.getOrDefault("search_string", "").toLowerCase(Locale.ROOT);
        String permissionsFor = call.query.get("include_explicit_permissions_for");
        List<Map<String, Object>> matches = new ArrayList<>();
        if (types.contains("regular_user")) {
            for (User user : users.values()) {
                if (user.displayName.toLowerCase(Locale.ROOT).contains(search) || user.email.toLowerCase(Locale.ROOT).contains(search)) {
                    Map<String, Object> item = userJson(user);
                    if (permissionsFor != null) {
                        item.put("explicit_permissions", files.sharing.explicitPermissions(permissionsFor, user.identity));
                    }
                    matches.add(item);
                }
            }
        }
        String sortKey = call.query.getOrDefault("sort_by", "display_name");
        matches.sort((a, b) -> String.valueOf(a.get(sortKey)).compareToIgnoreCase(String.valueOf(b.get(sortKey))));
        if ("desc".equals(call.query.get("sort_type"))) {
            java.util.Collections.reverse(matches);
        }
        call.json(200, FileTree.page(matches, call.query));
    }
}
