// Stand-in for the app's cloud service: per-user permissions, accepted shares, web links and the news feed.
package stubs.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.CloudServer.Call;
import stubs.server.FileTree.Grant;
import stubs.server.FileTree.Node;

final class Sharing {
    static final class WebLink {
        String id;
        String level;
        String password;
        String expiration;
        long created;
        boolean expiredReported;
    }

    private final FileTree tree;
    private int nextId = 1;

    Sharing(FileTree tree) {
        this.tree = tree;
    }

    void storage(Call call, String rest) throws IOException {
        if (rest.equals("/permission2") && call.method.equals("GET")) {
            List<Object> items = new ArrayList<>();
            for (Node node : tree.nodes.values()) {
                for (Grant grant : node.deleted ? new ArrayList<Grant>() : node.grants) {
                    if (grant.grantee.equals(call.user) || FileTree.ownerOf(node.path).equals(call.user)) {
                        items.add(permission(node, grant));
                    }
                }
            }
            call.json(200, items);
        } else if (rest.startsWith("/permission3/") && call.method.equals("GET")) {
            grantees(call, tree.live(rest.substring("/permission3".length())));
        } else if (rest.startsWith("/permission/")) {
            Node node = tree.live(rest.substring("/permission".length()));
            if (node == null) {
                call.status(404);
            } else if (call.method.equals("PUT")) {
                grant(call, node);
            } else if (call.method.equals("DELETE")) {
                revoke(call, node);
            } else if (call.method.equals("PATCH")) {
                Grant grant = find(node, call.query.get("grantee"));
                if (grant == null) {
                    call.status(404);
                } else if (!grant.grantee.equals(call.user) && !tree.can(call.user, node.path, "full_control")) {
                    call.status(403);
                } else {
                    grant.notified = Boolean.TRUE.equals(call.json().get("is_grantee_notified"));
                    call.status(204);
                }
            } else {
                call.status(405);
            }
        } else if (rest.startsWith("/link/") && call.method.equals("PUT")) {
            accept(call, FileTree.norm(rest.substring("/link".length())));
        } else if (rest.equals("/get_newsfeed") && call.method.equals("POST")) {
            newsfeed(call);
        } else {
            call.status(404);
        }
    }

    Map<String, Object> permission(Node node, Grant grant) {
        CloudServer.User grantee = tree.server.users.get(grant.grantee);
        CloudServer.User owner = tree.server.users.get(FileTree.ownerOf(node.path));
        return Json.obj("id", grant.id, "type", "user", "path", node.path, "item_type", node.type, "level", grant.level,
                "grantee_type", "regular_user", "grantee_identity", grantee.identity, "grantee_display_name", grantee.displayName,
                "grantee_email", grantee.email, "owner_identity", owner.identity, "owner_display_name", owner.displayName,
                "owner_email", owner.email, "is_grantee_notified", grant.notified, "is_linked", grant.linkPath != null,
                "link_path", grant.linkPath == null ? "" : grant.linkPath, "creation_date", CloudServer.formatDate(grant.created));
    }

    private Map<String, Object> webLink(Node node, WebLink link) {
        Map<String, Object> json = Json.obj("id", link.id, "type", "weblink", "path", node.path, "item_type", node.type,
                "level", link.level, "creation_date", CloudServer.formatDate(link.created));
        if (link.password != null) {
            json.put("password", link.password);
        }
        if (link.expiration != null) {
            json.put("expiration_date", link.expiration);
        }
        return json;
    }

    private Object[] grantFields(Node node, Grant grant) {
        CloudServer.User grantee = tree.server.users.get(grant.grantee);
        return new Object[]{"grantee_type", "regular_user", "target_type", node.type, "level", grant.level,
                "grantee_identity", grantee.identity, "grantee_display_name", grantee.displayName,
                "owner_display_name", tree.server.users.get(FileTree.ownerOf(node.path)).displayName, "is_linked", grant.linkPath != null};
    }

    private Object[] linkFields(Node node, WebLink link) {
        List<Object> fields = new ArrayList<>(Arrays.asList("grantee_type", "weblink", "target_type", node.type, "level", link.level));
        if (link.password != null) {
            fields.addAll(Arrays.asList("password", link.password));
        }
        if (link.expiration != null) {
            fields.addAll(Arrays.asList("expiration_date", link.expiration));
        }
        return fields.toArray();
    }

    private static Grant find(Node node, String grantee) {
        for (Grant grant : node.grants) {
            if (grant.grantee.equalsIgnoreCase(String.valueOf(grantee)) || grant.id.equals(grantee)) {
                return grant;
            }
        }
        return null;
    }

    private void grantees(Call call, Node node) throws IOException {
        if (node == null) {
            call.status(404);
            return;
        }
        if (tree.level(call.user, node.path) == null) {
            call.status(403);
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        CloudServer.User owner = tree.server.users.get(FileTree.ownerOf(node.path));
        Map<String, Object> ownerJson = Json.obj("id", "owner", "type", "user", "path", node.path, "item_type", node.type, "level", "owner",
                "grantee_type", "regular_user", "grantee_identity", owner.identity, "grantee_display_name", owner.displayName, "grantee_email", owner.email);
        items.add(ownerJson);
        for (Grant grant : node.grants) {
            items.add(permission(node, grant));
        }
        String sortKey = call.query.getOrDefault("sort_by", "grantee_display_name");
        Comparator<Map<String, Object>> order = Comparator.comparing(m -> String.valueOf(m.get(sortKey)).toLowerCase(Locale.ROOT));
        items.sort("desc".equals(call.query.get("sort_type")) ? order.reversed() : order);
        call.json(200, FileTree.page(items, call.query));
    }

    private void grant(Call call, Node node) throws IOException {
        String identity = call.query.get("grantee_identity");
        CloudServer.User grantee = identity != null ? tree.server.users.get(identity.toLowerCase(Locale.ROOT))
                : tree.server.userByEmail(String.valueOf(call.query.get("grantee_email")));
        String level = String.valueOf(call.json().get("level"));
        if (!tree.can(call.user, node.path, "full_control")) {
            call.status(403);
            return;
        }
        if (grantee == null) {
            call.error(404, "UserNotFound");
            return;
        }
        if (!Arrays.asList("read", "write", "full_control").contains(level)) {
            call.error(400, "InvalidLevel");
            return;
        }
        Grant grant = find(node, grantee.identity);
        if (grantee.identity.equals(FileTree.ownerOf(node.path)) || (grant != null && grant.level.equals(level))) {
            call.error(409, "AlreadyExists");
            return;
        }
        if (grant == null && tree.level(grantee.identity, FileTree.parent(node.path)) != null) {
            call.error(409, "InheritedPermission");
            return;
        }
        boolean created = grant == null;
        if (created) {
            grant = new Grant();
            grant.id = "p" + nextId++;
            grant.grantee = grantee.identity;
            grant.created = System.currentTimeMillis();
            node.grants.add(grant);
        }
        grant.level = level;
        tree.event(call.user, "permission", created ? "created" : "updated", node.path, System.currentTimeMillis(), tree.audience(node.path), grantFields(node, grant));
        call.json(200, permission(node, grant));
    }

    private void revoke(Call call, Node node) throws IOException {
        String granteeId = call.query.get("grantee");
        List<Grant> revoked = new ArrayList<>();
        if (granteeId != null) {
            Grant grant = find(node, granteeId);
            if (grant == null) {
                call.status(404);
                return;
            }
            revoked.add(grant);
        } else if (FileTree.ownerOf(node.path).equals(call.user)) {
            revoked.addAll(node.grants);
        } else if (find(node, call.user) != null) {
            revoked.add(find(node, call.user));
        }
        for (Grant grant : revoked) {
            if (!grant.grantee.equals(call.user) && !tree.can(call.user, node.path, "full_control")) {
                call.status(403);
                return;
            }
        }
        Set<String> audience = tree.audience(node.path);
        for (Grant grant : revoked) {
            if (grant.linkPath != null && tree.live(grant.linkPath) != null) {
                tree.nodes.remove(FileTree.key(grant.linkPath));
            }
            node.grants.remove(grant);
            tree.event(call.user, "permission", "deleted", node.path, System.currentTimeMillis(), audience, grantFields(node, grant));
        }
        call.status(revoked.isEmpty() ? 404 : 204);
    }

    /** Accepting a share: a link in the caller's tree pointing at an item granted to the caller. */
    private void accept(Call call, String linkPath) throws IOException {
        Node target = tree.live(String.valueOf(call.json().get("target_path")));
        Grant grant = target == null ? null : find(target, call.user);
        Node parent = tree.live(FileTree.parent(linkPath));
        if (target == null) {
            call.status(404);
        } else if (grant == null) {
            call.status(403);
        } else if (!FileTree.validName(FileTree.name(linkPath))) {
            call.error(400, "InvalidName");
        } else if (parent == null || !parent.type.equals("folder")) {
            call.error(409, "MissingParentFolder");
        } else if (!tree.can(call.user, parent.path, "write")) {
            call.status(403);
        } else if (tree.live(linkPath) != null || (grant.linkPath != null && tree.live(grant.linkPath) != null)) {
            call.error(409, "AlreadyExists");
        } else {
            Node link = tree.put(parent.path + "/" + FileTree.name(linkPath), "link");
            link.target = target.path;
            grant.linkPath = link.path;
            Set<String> audience = tree.audience(link.path);
            audience.add(FileTree.ownerOf(target.path));
            tree.event(call.user, "link", "created", link.path, link.modified, audience, "target_path", target.path);
            call.json(200, tree.entry(link, call.user));
        }
    }

    /** Before a subtree goes: links that grantees made to it, and links inside it, are dropped. */
    void dropLinks(String path) {
        String key = FileTree.key(path);
        for (Node node : new ArrayList<>(tree.nodes.values())) {
            boolean inside = FileTree.key(node.path).equals(key) || FileTree.key(node.path).startsWith(key + "/");
            for (Grant grant : node.grants) {
                if (grant.linkPath == null) {
                    continue;
                }
                String linkKey = FileTree.key(grant.linkPath);
                if (inside) {
                    tree.nodes.remove(linkKey);
                }
                if (inside || linkKey.equals(key) || linkKey.startsWith(key + "/")) {
                    grant.linkPath = null;
                }
            }
        }
    }

    void moveLinks(String oldPath, String newPath) {
        String key = FileTree.key(oldPath);
        for (Node node : tree.nodes.values()) {
            for (Grant grant : node.grants) {
                if (grant.linkPath != null && (FileTree.key(grant.linkPath).equals(key) || FileTree.key(grant.linkPath).startsWith(key + "/"))) {
                    grant.linkPath = newPath + grant.linkPath.substring(oldPath.length());
                }
            }
            if (node.type.equals("link") && (FileTree.key(node.target).equals(key) || FileTree.key(node.target).startsWith(key + "/"))) {
                node.target = newPath + node.target.substring(oldPath.length());
            }
        }
    }

    /** The user's explicit permissions on a path, for the contact search's include_explicit_permissions_for. */
    List<Object> explicitPermissions(String path, String identity) {
        List<Object> out = new ArrayList<>();
        Node node = tree.live(path);
        for (Grant grant : node == null ? new ArrayList<Grant>() : node.grants) {
            if (grant.grantee.equals(identity)) {
                out.add(permission(node, grant));
            }
        }
        return out;
    }

    private void newsfeed(Call call) throws IOException {
        long now = System.currentTimeMillis();
        for (Node node : tree.nodes.values()) {
            for (WebLink link : node.deleted ? new ArrayList<WebLink>() : node.links) {
                long expires = CloudServer.parseDate(link.expiration);
                if (!link.expiredReported && expires >= 0 && expires < now) {
                    link.expiredReported = true;
                    tree.event(FileTree.ownerOf(node.path), "permission", "expired", node.path, expires, tree.audience(node.path), linkFields(node, link));
                }
            }
        }
        List<FileTree.Event> visible = new ArrayList<>();
        for (FileTree.Event event : tree.events) {
            if (event.audience.contains(call.user)) {
                visible.add(event);
            }
        }
        visible.sort(Comparator.comparingLong((FileTree.Event e) -> e.date).reversed());
        List<Object> items = new ArrayList<>();
        for (FileTree.Event event : visible) {
            Map<String, Object> item = Json.obj();
            item.putAll(event.fields);
            String linkPath = FileTree.ownerOf(event.path).equals(call.user) ? null : linkFor(call.user, event.path);
            if (linkPath != null) {
                item.put("link_path", linkPath);
            }
            items.add(item);
        }
        Map<String, Object> body = call.json();
        Map<String, String> paging = new LinkedHashMap<>();
        paging.put("page_number", String.valueOf(body.getOrDefault("page_number", 1)));
        paging.put("page_size", String.valueOf(body.getOrDefault("page_size", Math.max(items.size(), 1))));
        call.json(200, FileTree.page(items, paging));
    }

    private String linkFor(String user, String path) {
        for (String p = FileTree.norm(path); !p.equals("/"); p = FileTree.parent(p)) {
            Node node = tree.live(p);
            Grant grant = node == null ? null : find(node, user);
            if (grant != null && grant.linkPath != null) {
                return grant.linkPath;
            }
        }
        return null;
    }

    /** {metadata}/v4.0/organizations/{org}/users/{me}/files[/{id}/explicit_permissions[/{permission}]]. */
    void fileMetadata(Call call, String[] rest) throws IOException {
        if (rest.length == 0 && call.method.equals("GET")) {
            Node node = tree.live(call.query.get("owner_path"));
            List<Object> items = new ArrayList<>();
            if (node != null && tree.level(call.user, node.path) != null) {
                items.add(Json.obj("id", node.id, "path", node.path, "type", node.type, "name", FileTree.name(node.path)));
            }
            call.json(200, Json.obj("total_item_count", items.size(), "items", items));
            return;
        }
        Node node = null;
        for (Node candidate : tree.nodes.values()) {
            if (!candidate.deleted && candidate.id.equals(rest[0])) {
                node = candidate;
            }
        }
        if (node == null) {
            node = tree.live(URLDecoder.decode(rest[0].replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        if (node == null || rest.length < 2 || rest.length > 3 || !rest[1].equals("explicit_permissions")) {
            call.status(404);
            return;
        }
        if (tree.level(call.user, node.path) == null) {
            call.status(403);
            return;
        }
        if (rest.length == 2 && call.method.equals("GET")) {
            List<Object> items = new ArrayList<>();
            for (Grant grant : node.grants) {
                items.add(permission(node, grant));
            }
            for (WebLink link : node.links) {
                items.add(webLink(node, link));
            }
            call.json(200, Json.obj("total_item_count", items.size(), "items", items));
            return;
        }
        if (!tree.can(call.user, node.path, "full_control")) {
            call.status(403);
            return;
        }
        Map<String, Object> body = call.method.equals("DELETE") ? Json.obj() : call.json();
        WebLink link = null;
        for (WebLink candidate : node.links) {
            if (rest.length == 3 && candidate.id.equals(rest[2])) {
                link = candidate;
            }
        }
        if (rest.length == 2 && call.method.equals("POST")) {
            if (!"weblink".equals(body.get("type"))) {
                call.error(400, "InvalidType");
                return;
            }
            link = new WebLink();
            link.id = CloudServer.hex(tree.server.randomBytes(8));
            link.level = String.valueOf(body.get("level"));
            link.password = body.get("password") == null || "".equals(body.get("password")) ? null : String.valueOf(body.get("password"));
            link.expiration = body.get("expiration_date") == null ? null : String.valueOf(body.get("expiration_date"));
            link.created = System.currentTimeMillis();
            if (policyRefuses(call, link)) {
                return;
            }
            node.links.add(link);
            tree.event(call.user, "permission", "created", node.path, link.created, tree.audience(node.path), linkFields(node, link));
            call.json(200, webLink(node, link));
        } else if (rest.length == 3 && call.method.equals("PATCH") && link != null) {
            WebLink changed = new WebLink();
            changed.id = link.id;
            changed.level = link.level;
            changed.created = link.created;
            changed.password = !body.containsKey("password") ? link.password
                    : body.get("password") == null || "".equals(body.get("password")) ? null : String.valueOf(body.get("password"));
            changed.expiration = !body.containsKey("expiration_date") ? link.expiration
                    : body.get("expiration_date") == null ? null : String.valueOf(body.get("expiration_date"));
            if (policyRefuses(call, changed)) {
                return;
            }
            node.links.set(node.links.indexOf(link), changed);
            tree.event(call.user, "permission", "updated", node.path, System.currentTimeMillis(), tree.audience(node.path), linkFields(node, changed));
            call.json(200, webLink(node, changed));
        } else if (rest.length == 3 && call.method.equals("DELETE") && link != null) {
            node.links.remove(link);
            tree.event(call.user, "permission", "deleted", node.path, System.currentTimeMillis(), tree.audience(node.path), linkFields(node, link));
            call.status(204);
        } else if (rest.length == 3 && call.method.equals("DELETE") && find(node, rest[2]) != null) {
            Grant grant = find(node, rest[2]);
            node.grants.remove(grant);
            tree.event(call.user, "permission", "deleted", node.path, System.currentTimeMillis(), tree.audience(node.path), grantFields(node, grant));
            call.status(204);
        } else {
            call.status(404);
        }
    }

    /** The end of the day that lies the policy's number of days ahead: the period counts whole days. */
    private static long lastAllowedMoment(long maxDays) {
        java.util.Calendar last = java.util.Calendar.getInstance();
        last.setTimeInMillis(System.currentTimeMillis() + maxDays * 86_400_000L);
        last.set(java.util.Calendar.HOUR_OF_DAY, 23);
        last.set(java.util.Calendar.MINUTE, 59);
        last.set(java.util.Calendar.SECOND, 59);
        last.set(java.util.Calendar.MILLISECOND, 999);
        return last.getTimeInMillis();
    }

    /** The organization's web-link policy for the link's level (the merged_policy rules). */
    private boolean policyRefuses(Call call, WebLink link) throws IOException {
        Map<String, Object> rule = tree.server.policy.get(link.level);
        if (rule == null) {
            return false;
        }
        long maxDays = ((Number) rule.get("max_expiration_period")).longValue();
        long expires = CloudServer.parseDate(link.expiration);
        String refusal = !Boolean.TRUE.equals(rule.get("is_enabled")) ? "PolicyDisabled"
                : Boolean.TRUE.equals(rule.get("password_required")) && link.password == null ? "PasswordRequired"
                : maxDays > 0 && (expires < 0 || expires > lastAllowedMoment(maxDays)) ? "ExpirationDateNotAllowed"
                : null;
        if (refusal != null) {
            call.error(400, refusal);
        }
        return refusal != null;
    }

    /** The public page of a web link: {web_app_url}/s/{id}, with ?password= when the link has one. */
    void openWebLink(Call call, String id) throws IOException {
        for (Node node : tree.nodes.values()) {
            for (WebLink link : node.deleted ? new ArrayList<WebLink>() : node.links) {
                if (link.id.equals(id)) {
                    long expires = CloudServer.parseDate(link.expiration);
                    if (expires >= 0 && expires < System.currentTimeMillis()) {
                        call.status(410);
                    } else if (link.password != null && !link.password.equals(call.query.get("password"))) {
                        call.status(401);
                    } else {
                        String page = "<html><body><h1>" + FileTree.name(node.path).replace("<", "&lt;") + "</h1><p>" + node.type
                                + (node.type.equals("file") ? ", " + node.size + " bytes" : "") + "</p></body></html>";
                        call.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
        }
        call.status(404);
    }
}
