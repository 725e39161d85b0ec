// Stand-in for the app's cloud service: folders, files, chunked uploads, downloads and previews.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.CloudServer.Call;

final class FileTree {
    static final List<String> LEVELS = Arrays.asList("read", "write", "full_control", "owner");

    static final class Node {
        String id;
        String path;
        String type;
        long modified;
        long size;
        String sha;
        int keyId;
        byte[] data;
        String target;
        boolean deleted;
        final List<Grant> grants = new ArrayList<>();
        final List<Sharing.WebLink> links = new ArrayList<>();
    }

    static final class Grant {
        String id;
        String grantee;
        String level;
        String linkPath;
        long created;
        boolean notified;
    }

    private static final class Spool {
        String sha;
        int keyId;
        long total;
        long modified;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    static final class Event {
        long date;
        String path;
        Set<String> audience;
        Map<String, Object> fields;
    }

    final CloudServer server;
    final Sharing sharing = new Sharing(this);
    /** Keyed by lower-cased path: paths are matched without regard to case. */
    final TreeMap<String, Node> nodes = new TreeMap<>();
    final List<Event> events = new ArrayList<>();
    private final Map<String, Spool> spools = new HashMap<>();
    private int nextId = 1;

    FileTree(CloudServer server) {
        this.server = server;
    }

    static String norm(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static String key(String path) {
        return norm(path).toLowerCase(Locale.ROOT);
    }

    static String parent(String path) {
        String p = norm(path);
        int slash = p.lastIndexOf('/');
        return slash <= 0 ? "/" : p.substring(0, slash);
    }

    static String name(String path) {
        String p = norm(path);
        return p.substring(p.lastIndexOf('/') + 1);
    }

    static String ownerOf(String path) {
        String p = norm(path);
        int slash = p.indexOf('/', 1);
        return (slash < 0 ? p.substring(1) : p.substring(1, slash)).toLowerCase(Locale.ROOT);
    }

    static boolean validName(String name) {
        return !name.isEmpty() && !name.equals("..") && !name.matches(".*[\\\\:*?\"<>|].*") && !name.endsWith(".") && !name.endsWith(" ");
    }

    Node live(String path) {
        Node node = nodes.get(key(path));
        return node == null || node.deleted ? null : node;
    }

    Node put(String path, String type) {
        Node node = new Node();
        node.id = String.valueOf(nextId++);
        node.path = norm(path);
        node.type = type;
        node.modified = System.currentTimeMillis();
        nodes.put(key(path), node);
        return node;
    }

    /** The account's home and the service's own roots in it; the client makes filesync itself. */
    void createHome(String identity) {
        for (String root : new String[]{"", "/documents", "/pictures", "/desktop", "/music", "/videos", "/downloads"}) {
            if (live("/" + identity + root) == null) {
                put("/" + identity + root, "folder");
            }
        }
    }

    /** The caller's level on a path: "owner" in its own home, else the nearest explicit grant, else null. */
    String level(String user, String path) {
        if (ownerOf(path).equals(user)) {
            return "owner";
        }
        for (String p = norm(path); ; p = parent(p)) {
            Node node = live(p);
            if (node != null) {
                for (Grant grant : node.grants) {
                    if (grant.grantee.equals(user)) {
                        return grant.level;
                    }
                }
            }
            if (p.equals("/")) {
                return null;
            }
        }
    }

    boolean can(String user, String path, String minimum) {
        String level = level(user, path);
        return level != null && LEVELS.indexOf(level) >= LEVELS.indexOf(minimum);
    }

    /** Who sees the news-feed events of a path: its owner and everyone granted on it or above it. */
    Set<String> audience(String path) {
        Set<String> audience = new TreeSet<>();
        audience.add(ownerOf(path));
        for (String p = norm(path); ; p = parent(p)) {
            Node node = live(p);
            if (node != null) {
                for (Grant grant : node.grants) {
                    audience.add(grant.grantee);
                }
            }
            if (p.equals("/")) {
                return audience;
            }
        }
    }

    void event(String actor, String type, String action, String path, long date, Set<String> audience, Object... extra) {
        CloudServer.User user = server.users.get(actor);
        Event event = new Event();
        event.date = date;
        event.path = path;
        event.audience = audience;
        event.fields = Json.obj("type", type, "action", action, "date", CloudServer.formatDate(date), "user_identity", actor,
                "user_display_name", user == null ? "" : user.displayName, "path", path);
        event.fields.putAll(Json.obj(extra));
        events.add(event);
    }

    Map<String, Object> entry(Node node, String viewer) {
        CloudServer.User owner = server.users.get(ownerOf(node.path));
        Map<String, Object> json = Json.obj("id", node.id, "type", node.type, "path", node.path, "name", name(node.path),
                "modification_date", CloudServer.formatDate(node.modified), "owner_identity", ownerOf(node.path),
                "owner_display_name", owner == null ? "" : owner.displayName, "level", level(viewer, node.path),
                "is_shared", !node.grants.isEmpty() || !node.links.isEmpty());
        if (node.type.equals("file")) {
            json.put("size", node.size);
            json.put("sha256", node.sha);
        } else if (node.type.equals("link")) {
            json.put("target_path", node.target);
        }
        if (node.deleted) {
            json.put("deleted", true);
        }
        return json;
    }

    List<Node> children(String path) {
        String prefix = key(path).equals("/") ? "/" : key(path) + "/";
        List<Node> children = new ArrayList<>();
        for (Map.Entry<String, Node> e : nodes.subMap(prefix, prefix + '\uffff').entrySet()) {
            if (e.getKey().indexOf('/', prefix.length()) < 0) {
                children.add(e.getValue());
            }
        }
        return children;
    }

    static Map<String, Object> page(List<?> items, Map<String, String> query) {
        int size = Integer.parseInt(query.getOrDefault("page_size", String.valueOf(Math.max(items.size(), 1))));
        int number = Integer.parseInt(query.getOrDefault("page_number", "1"));
        int from = Math.min(items.size(), Math.max(number - 1, 0) * size);
        return Json.obj("total_item_count", items.size(), "items", new ArrayList<>(items.subList(from, Math.min(items.size(), from + size))));
    }

    static Map<String, String> form(String contentType, byte[] body) {
        Map<String, String> out = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : text.split(Pattern.quote("--" + boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
                if (name.find()) {
                    String value = part.substring(headerEnd + 4);
                    out.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    void storage(Call call, String rest) throws IOException {
        if (rest.equals("/folder") && call.method.equals("GET")) {
            // The top of the tree: the folders the caller may see (its home, shared tops)
            List<Object> items = new ArrayList<>();
            for (Node child : children("/")) {
                if (!child.deleted && level(call.user, child.path) != null) {
                    items.add(entry(child, call.user));
                }
            }
            call.json(200, items);
        } else if (rest.startsWith("/folder/")) {
            folder(call, norm(rest.substring("/folder".length())));
        } else if (rest.startsWith("/file/")) {
            file(call, norm(rest.substring("/file".length())));
        } else if (rest.startsWith("/spooled/") && call.method.equals("HEAD")) {
            Spool spool = spools.get(key(rest.substring("/spooled".length())));
            String sha = call.header("X-Upload-SHA256");
            if (spool == null || sha == null || !sha.equalsIgnoreCase(spool.sha) || !can(call.user, parent(rest.substring("/spooled".length())), "write")) {
                call.status(404);
            } else {
                call.status(200, "Content-Length", String.valueOf(spool.data.size()), "X-Upload-SHA256", sha);
            }
        } else if (rest.equals("/available_name") && call.method.equals("GET")) {
            availableName(call);
        } else if (rest.startsWith("/objects/") && call.method.equals("PATCH")) {
            move(call, norm(rest.substring("/objects".length())));
        } else if (rest.startsWith("/objects/") && call.method.equals("GET")) {
            objects(call, rest.substring("/objects".length()));
        } else if (rest.startsWith("/link/") && call.method.equals("DELETE")) {
            delete(call, norm(rest.substring("/link".length())), "link");
        } else {
            sharing.storage(call, rest);
        }
    }

    private void folder(Call call, String path) throws IOException {
        Node node = live(path);
        if (call.method.equals("GET")) {
            if (node == null || !node.type.equals("folder")) {
                call.status(404);
            } else if (level(call.user, path) == null) {
                call.status(403);
            } else {
                boolean withDeleted = "1".equals(call.query.get("include_deleted"));
                List<Object> items = new ArrayList<>();
                for (Node child : children(path)) {
                    if (withDeleted || !child.deleted) {
                        items.add(entry(child, call.user));
                    }
                }
                call.json(200, items);
            }
        } else if (call.method.equals("PUT")) {
            Node parent = live(parent(path));
            if (!validName(name(path))) {
                call.error(400, "InvalidName");
            } else if (parent == null || !parent.type.equals("folder")) {
                call.error(409, "MissingParentFolder");
            } else if (!can(call.user, parent.path, "write")) {
                call.status(403);
            } else if (node != null) {
                if (node.type.equals("folder")) {
                    call.json(200, entry(node, call.user));
                } else {
                    call.error(409, "AlreadyExists");
                }
            } else {
                node = put(parent.path + "/" + name(path), "folder");
                event(call.user, "folder", "created", node.path, node.modified, audience(node.path));
                call.json(200, entry(node, call.user));
            }
        } else if (call.method.equals("DELETE")) {
            delete(call, path, "folder");
        } else {
            call.status(405);
        }
    }

    private void delete(Call call, String path, String type) throws IOException {
        Node node = live(path);
        if (node == null || !node.type.equals(type)) {
            call.status(404);
            return;
        }
        if (node.path.indexOf('/', 1) < 0 || !can(call.user, parent(node.path), "write")) {
            call.status(403);
            return;
        }
        List<Node> below = new ArrayList<>(nodes.subMap(key(path) + "/", key(path) + "/\uffff").values());
        below.removeIf(n -> n.deleted);
        if (!below.isEmpty() && !"true".equalsIgnoreCase(call.header("X-Force-Delete"))) {
            call.error(409, "FolderNotEmpty");
            return;
        }
        Set<String> audience = audience(node.path);
        sharing.dropLinks(node.path);
        nodes.subMap(key(path) + "/", key(path) + "/\uffff").clear();
        node.deleted = true;
        node.data = null;
        node.grants.clear();
        node.links.clear();
        node.modified = System.currentTimeMillis();
        event(call.user, type, "deleted", node.path, node.modified, audience);
        call.status(204);
    }

    private void file(Call call, String path) throws IOException {
        if (call.method.equals("PUT")) {
            upload(call, path);
            return;
        }
        if (call.method.equals("DELETE")) {
            delete(call, path, "file");
            return;
        }
        Node node = live(path);
        if (node == null || !node.type.equals("file")) {
            call.status(404);
            return;
        }
        if (level(call.user, path) == null) {
            call.status(403);
            return;
        }
        String[] headers = {"ETag", node.sha, "X-Key-ID", String.valueOf(node.keyId), "X-Size", String.valueOf(node.size),
                "Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.Instant.ofEpochMilli(node.modified).atZone(java.time.ZoneOffset.UTC)),
                "Accept-Ranges", "bytes"};
        if (call.method.equals("HEAD")) {
            String[] withLength = Arrays.copyOf(headers, headers.length + 2);
            withLength[headers.length] = "Content-Length";
            withLength[headers.length + 1] = String.valueOf(node.size);
            call.status(200, withLength);
            return;
        }
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(call.header("Range")));
        if (!range.matches()) {
            call.send(200, "application/octet-stream", node.data, headers);
            return;
        }
        long start = Long.parseLong(range.group(1));
        long end = range.group(2).isEmpty() ? node.data.length - 1 : Math.min(Long.parseLong(range.group(2)), node.data.length - 1);
        if (start >= node.data.length || start > end) {
            call.send(416, null, null, "Content-Range", "bytes */" + node.data.length);
            return;
        }
        String[] withRange = Arrays.copyOf(headers, headers.length + 2);
        withRange[headers.length] = "Content-Range";
        withRange[headers.length + 1] = "bytes " + start + "-" + end + "/" + node.data.length;
        call.send(206, "application/octet-stream", Arrays.copyOfRange(node.data, (int) start, (int) end + 1), withRange);
    }

    /**
     * Chunked upload: the first chunk (from 0) carries X-Upload-SHA256 and opens a spool; later ones carry
     * X-If-Upload-SHA256 and must continue where the spool ends. 202 until Content-Range's total is reached,
     * then the plain content's digest is checked and the file is stored (200).
     */
    private void upload(Call call, String path) throws IOException {
        Node parent = live(parent(path));
        Node existing = live(path);
        CloudServer.User user = server.users.get(call.user);
        if (!validName(name(path))) {
            call.error(400, "InvalidName");
            return;
        }
        if (parent == null || !parent.type.equals("folder")) {
            call.error(409, "MissingParentFolder");
            return;
        }
        if (!can(call.user, parent.path, "write")) {
            call.status(403);
            return;
        }
        if (existing != null && !existing.type.equals("file")) {
            call.error(409, "AlreadyExists");
            return;
        }
        int keyId = Integer.parseInt(String.valueOf(call.header("X-Key-ID")).replaceAll("\\D", "0"));
        if (keyId != user.keyId) {
            call.error(409, "ObsoleteKey");
            return;
        }
        if (key(path).equals(server.dropChunk)) {
            // a lost chunk: answered as taken, kept nowhere
            server.dropChunk = null;
            call.status(202);
            return;
        }
        Matcher range = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(call.header("Content-Range")));
        boolean ranged = range.matches();
        String sha = call.header("X-Upload-SHA256");
        String ifSha = call.header("X-If-Upload-SHA256");
        String spoolKey = key(path);
        Spool spool = spools.get(spoolKey);
        if (sha != null && (!ranged || Long.parseLong(range.group(1)) == 0)) {
            spool = new Spool();
            spool.sha = sha;
            spool.keyId = keyId;
            spool.total = ranged ? Long.parseLong(range.group(3)) : call.body.length;
            long modified = CloudServer.parseDate(call.header("Last-Modified"));
            spool.modified = modified < 0 ? System.currentTimeMillis() : modified;
            spools.put(spoolKey, spool);
        } else if (spool == null || ifSha == null || !ifSha.equalsIgnoreCase(spool.sha)
                || (ranged && Long.parseLong(range.group(1)) != spool.data.size())) {
            spools.remove(spoolKey);
            call.error(409, "WrongDigest");
            return;
        }
        if (ranged && call.body.length != Long.parseLong(range.group(2)) - Long.parseLong(range.group(1)) + 1) {
            call.error(400, "InvalidContentRange");
            return;
        }
        spool.data.write(call.body);
        if (ranged && spool.data.size() < spool.total) {
            call.status(202, "X-Upload-SHA256", spool.sha);
            return;
        }
        spools.remove(spoolKey);
        byte[] data = spool.data.toByteArray();
        byte[] plain;
        try {
            plain = Crypto.decrypt(data, server.keys.get(spool.keyId));
        } catch (GeneralSecurityException | RuntimeException e) {
            plain = null;
        }
        byte[] digest = plain == null ? null : Crypto.sha256(plain);
        if (digest == null || !(CloudServer.hex(digest).equalsIgnoreCase(spool.sha) || Base64.getEncoder().encodeToString(digest).equals(spool.sha))) {
            call.error(409, "WrongDigest");
            return;
        }
        existing = live(path);
        Node node = existing != null ? existing : put(parent.path + "/" + name(path), "file");
        node.data = data;
        node.sha = spool.sha;
        node.keyId = spool.keyId;
        node.size = plain.length;
        node.modified = spool.modified;
        event(call.user, "file", existing == null ? "created" : "updated", node.path, System.currentTimeMillis(), audience(node.path),
                "size", node.size, "modification_date", CloudServer.formatDate(node.modified));
        call.json(200, entry(node, call.user), "ETag", node.sha, "X-Key-ID", String.valueOf(node.keyId));
    }

    private void availableName(Call call) throws IOException {
        String initial = norm(call.query.get("initial_path"));
        Node parent = live(parent(initial));
        if (parent == null || !parent.type.equals("folder")) {
            call.status(404);
            return;
        }
        if (level(call.user, parent.path) == null) {
            call.status(403);
            return;
        }
        String name = name(initial);
        String stem = name;
        String extension = "";
        int dot = name.lastIndexOf('.');
        if (!"folder".equals(call.query.get("type")) && dot > 0) {
            stem = name.substring(0, dot);
            extension = name.substring(dot);
        }
        String candidate = name;
        for (int n = 1; live(parent.path + "/" + candidate) != null; n++) {
            candidate = stem + " (" + n + ")" + extension;
        }
        call.json(200, Json.obj("name", candidate));
    }

    /** Search: "/objects/<pattern>/**", where a "*" segment matches any one name. */
    private void objects(Call call, String rest) throws IOException {
        boolean recursive = rest.endsWith("/**");
        String pattern = norm(recursive ? rest.substring(0, rest.length() - 3) : rest);
        String[] segments = pattern.equals("/") ? new String[0] : pattern.substring(1).split("/");
        String search = call.query.getOrDefault("search_string", "").toLowerCase(Locale.ROOT);
        boolean trashed = "1".equals(call.query.get("include_trashed"));
        List<Object> items = new ArrayList<>();
        for (Node node : nodes.values()) {
            String[] parts = node.path.substring(1).split("/");
            if ((node.deleted && !trashed) || parts.length <= segments.length || (!recursive && parts.length != segments.length + 1)) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < segments.length && match; i++) {
                match = segments[i].equals("*") || segments[i].equalsIgnoreCase(parts[i]);
            }
            if (match && level(call.user, node.path) != null && name(node.path).toLowerCase(Locale.ROOT).contains(search)) {
                Map<String, Object> item = entry(node, call.user);
                if (!node.grants.isEmpty()) {
                    List<Object> permissions = new ArrayList<>();
                    for (Grant grant : node.grants) {
                        permissions.add(sharing.permission(node, grant));
                    }
                    item.put("permissions", permissions);
                }
                items.add(item);
            }
        }
        call.json(200, page(items, call.query));
    }

    private void move(Call call, String from) throws IOException {
        Node node = live(from);
        String to = norm(String.valueOf(call.json().get("path")));
        Node target = live(parent(to));
        if (node == null) {
            call.status(404);
        } else if (!validName(name(to))) {
            call.error(400, "InvalidName");
        } else if (target == null || !target.type.equals("folder")) {
            call.error(409, "MissingParentFolder");
        } else if (node.path.indexOf('/', 1) < 0 || !can(call.user, parent(node.path), "write") || !can(call.user, target.path, "write")) {
            call.status(403);
        } else if (key(to).startsWith(key(from) + "/")) {
            call.error(400, "InvalidMove");
        } else if (live(to) != null && live(to) != node) {
            call.error(409, "AlreadyExists");
        } else {
            String oldPath = node.path;
            String newPath = target.path + "/" + name(to);
            Set<String> audience = audience(oldPath);
            List<Node> moved = new ArrayList<>(nodes.subMap(key(oldPath) + "/", key(oldPath) + "/\uffff").values());
            moved.add(node);
            nodes.subMap(key(oldPath) + "/", key(oldPath) + "/\uffff").clear();
            nodes.remove(key(oldPath));
            for (Node m : moved) {
                m.path = newPath + m.path.substring(oldPath.length());
                nodes.put(key(m.path), m);
            }
            sharing.moveLinks(oldPath, newPath);
            audience.addAll(audience(newPath));
            event(call.user, node.type, "moved", newPath, System.currentTimeMillis(), audience, "old_path", oldPath);
            call.json(200, entry(node, call.user));
        }
    }

    /** Thumbnail of an image file with that digest: decrypted with its KMS key, scaled, encrypted again. */
    void preview(Call call, String sha, String variant) throws IOException {
        Matcher square = Pattern.compile("square-(\\d+)").matcher(variant);
        Node file = null;
        for (Node node : nodes.values()) {
            if (file == null && !node.deleted && node.type.equals("file") && node.sha.equalsIgnoreCase(sha) && level(call.user, node.path) != null) {
                file = node;
            }
        }
        if (file == null || !square.matches()) {
            call.status(404);
            return;
        }
        try {
            String material = server.keys.get(file.keyId);
            byte[] png = Crypto.thumbnail(Crypto.decrypt(file.data, material), Integer.parseInt(square.group(1)));
            if (png == null) {
                call.error(404, "PreviewNotAvailable");
            } else {
                call.send(200, "application/octet-stream", Crypto.encrypt(png, material, server.randomBytes(8)), "X-Key-ID", String.valueOf(file.keyId));
            }
        } catch (GeneralSecurityException e) {
            call.error(409, "WrongDigest");
        }
    }
}
