/*
 * A stand-in for the app's backend, which can't be had: the agent's own listings on
 * api.example/api/v4.7 (the listings area's ListApi), working on the seed's collections
 * "agent_rentals", "agent_sales", "agent_commercial_rentals" and "agent_commercial_sales" (each
 * listing belongs to the agent in its user_id), "memberships", "agent_gurus", "guru_listings"
 * and "sync_tasks". The agent's membership (property-api.example/api/v4.7/agent/membership) is
 * none (role 6) unless the data says otherwise; nothing here sells one.
 *
 * Listing status (show_status): 1 published, 2 pending, 3 inactive, 4 rejected. Sales are keyed
 * by detail_id, the others by id. Going online is refused with 403 {user_error_code: 2} when the
 * agent has no phone, and {user_error_code: 1} when the membership's listings_total_count is
 * used up. A repost needs a membership of role 1, 2, 3 or 5 (else 400 {code: 1}) and reposts left
 * (none left: {code: 3}); only published listings are reposted (none: {code: 2}), and a partial
 * repost answers 400 {code: 0, success_count, failed_count}. A sync copies the agent's listings
 * on the linked portal ("guru_listings") into the app: new ones go online, known ones are
 * updated, synced ones no longer there go offline; it needs a linked portal (else status 3), whose
 * agreement it records ("authorized" true, as the app asks for a sync only once the agent has
 * agreed), and a membership (else 4), and runs at once (its task reports status 4). The agent's
 * portal (api.example/api/v4.7/agent) carries the user; with no portal linked, only the user, and
 * no "authorized" flag, so the app offers no agreement.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Listings {

    static final String BASE = "api.example/api/v4.7";
    static final String[] KINDS = {"rentals", "sales", "commercial_rentals", "commercial_sales"};

    private Listings() {
    }

    static void register(BackendServer backend) {
        for (String kind : KINDS) {
            backend.handle("GET", BASE + "/agent/" + kind, true, call -> list(backend, call, kind));
            backend.handle("GET", BASE + "/agent/" + kind + "/*", true, call -> item(backend, call, kind));
            backend.handle("POST", BASE + "/agent/" + kind + "/*", true, call -> item(backend, call, kind));
        }
        for (String kind : new String[]{"rentals", "sales"}) {
            backend.handle("POST", BASE + "/agent/" + kind + "/repost", true, call -> repost(backend, call, kind));
        }
        backend.handle("GET", BASE + "/agent/count_info", true, call -> {
            ObjectNode counts = backend.json.createObjectNode();
            for (String kind : KINDS) {
                ObjectNode count = counts.with(kind.startsWith("commercial") ? "commercial" : "residential")
                        .putObject(kind.endsWith("rentals") ? "rental" : "sale");
                String[] names = {"published_count", "pending_count", "inactive_count", "reject_count"};
                for (int status = 1; status <= 4; status++) {
                    count.put(names[status - 1], mine(backend, call, kind, String.valueOf(status)).size());
                }
            }
            return new BackendServer.Reply(200, counts);
        });
        backend.handle("GET", BASE + "/agent", true, call -> {
            ObjectNode guru = guru(backend, call.user);
            guru = guru == null ? backend.json.createObjectNode() : guru.deepCopy();
            guru.set("user", backend.publicUser(call.user));
            return new BackendServer.Reply(200, guru);
        });
        backend.handle("GET", "property-api.example/api/v4.7/agent/membership", true,
                call -> new BackendServer.Reply(200, membership(backend, call.user)));
        backend.handle("POST", BASE + "/agent-sync", true, call -> sync(backend, call));
        backend.handle("GET", BASE + "/sync-status", true, call -> {
            ObjectNode latest = backend.json.createObjectNode();
            for (JsonNode task : backend.collection("sync_tasks")) {
                if (task.path("user_id").asInt() == call.user.path("id").asInt() && (!call.query.containsKey("task_id")
                        || task.path("task_id").asText().equals(call.query.get("task_id")))) {
                    latest = (ObjectNode) task;
                }
            }
            return new BackendServer.Reply(200, latest);
        });
    }

    static String idKey(String kind) {
        return kind.equals("sales") ? "detail_id" : "id";
    }

    /** The agent's membership: the last one filed for them (a later one replaces it). */
    static ObjectNode membership(BackendServer backend, ObjectNode user) {
        ObjectNode found = null;
        for (JsonNode membership : backend.collection("memberships")) {
            if (membership.path("user_id").asInt() == user.path("id").asInt()) {
                found = (ObjectNode) membership;
            }
        }
        if (found != null) {
            return found;
        }
        ObjectNode none = backend.json.createObjectNode();
        none.put("user_id", user.path("id").asInt());
        none.put("membership", 6);
        return none;
    }

    static boolean isMember(ObjectNode membership) {
        int role = membership.path("membership").asInt();
        return role == 1 || role == 2 || role == 3 || role == 5;
    }

    /** The agent's listings of a kind, of one status when it is given. */
    static List<ObjectNode> mine(BackendServer backend, BackendServer.Call call, String kind, String status) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode item : backend.collection("agent_" + kind)) {
            if (item.path("user_id").asInt() == call.user.path("id").asInt()
                    && (status == null || item.path("show_status").asText().equals(status))) {
                found.add((ObjectNode) item);
            }
        }
        return found;
    }

    private static BackendServer.Reply list(BackendServer backend, BackendServer.Call call, String kind) {
        String keyword = call.query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode item : mine(backend, call, kind, call.query.get("show_status"))) {
            String text = "";
            for (String field : new String[]{"name", "display_name", "building", "block", "street", "postal_code", "post_code"}) {
                text += " " + item.path(field).asText("").toLowerCase(Locale.ROOT);
            }
            if (text.contains(keyword)) {
                found.add(item);
            }
        }
        return BackendServer.counted(BackendServer.page(call, found), found);
    }

    /** The agent's listing of a kind with that id; null when there is none. */
    static ObjectNode listing(BackendServer backend, BackendServer.Call call, String kind, String id) {
        return BackendServer.find(mine(backend, call, kind, null), idKey(kind), id);
    }

    /** How many of the agent's listings, of all kinds, are published. */
    static int published(BackendServer backend, BackendServer.Call call) {
        int published = 0;
        for (String kind : KINDS) {
            published += mine(backend, call, kind, "1").size();
        }
        return published;
    }

    /** GET ID; POST ID/online, ID/offline, ID/delete. */
    private static BackendServer.Reply item(BackendServer backend, BackendServer.Call call, String kind) {
        String[] rest = call.key.substring((BASE + "/agent/" + kind + "/").length()).split("/");
        ObjectNode item = listing(backend, call, kind, rest[0]);
        if (item == null) {
            return BackendServer.error(404, "message", "no listing " + rest[0]);
        }
        String action = rest.length > 1 ? rest[1] : "";
        if (call.method.equals("GET") && action.isEmpty()) {
            return new BackendServer.Reply(200, item);
        } else if (call.method.equals("POST") && action.equals("online")) {
            if (call.user.path("phone").asText("").isEmpty()) {
                return BackendServer.error(403, "user_error_code", 2);
            }
            if (item.path("show_status").asInt() != 1
                    && published(backend, call) >= membership(backend, call.user).path("listings_total_count").asInt()) {
                return BackendServer.error(403, "user_error_code", 1);
            }
            item.put("show_status", 1);
            item.put("publish_time", System.currentTimeMillis());
        } else if (call.method.equals("POST") && action.equals("offline")) {
            item.put("show_status", 3);
        } else if (call.method.equals("POST") && action.equals("delete")) {
            BackendServer.remove(backend.collection("agent_" + kind), item);
        } else {
            return BackendServer.error(404, "message", "no such endpoint: " + call.key);
        }
        item.put("update_time", System.currentTimeMillis());
        return new BackendServer.Reply(200, null);
    }

    private static BackendServer.Reply repost(BackendServer backend, BackendServer.Call call, String kind) {
        ObjectNode membership = membership(backend, call.user);
        if (!isMember(membership)) {
            return BackendServer.error(400, "code", 1);
        }
        int left = membership.path("reposts_total_count").asInt() - membership.path("reposts_used_count").asInt();
        int success = 0;
        int failed = 0;
        boolean published = false;
        for (JsonNode id : call.body.path("ids")) {
            ObjectNode item = listing(backend, call, kind, id.asText());
            item = item != null && item.path("show_status").asInt() == 1 ? item : null;
            published |= item != null;
            if (item == null || success >= left) {
                failed++;
                continue;
            }
            success++;
            item.put("repost_time", System.currentTimeMillis());
            item.put("intraday_reposted_count", item.path("intraday_reposted_count").asInt() + 1);
        }
        membership.put("reposts_used_count", membership.path("reposts_used_count").asInt() + success);
        if (failed == 0) {
            return new BackendServer.Reply(200, null);
        }
        ObjectNode result = backend.json.createObjectNode();
        result.put("code", success > 0 ? 0 : !published ? 2 : 3);
        result.put("success_count", success);
        result.put("failed_count", failed);
        return new BackendServer.Reply(400, result);
    }

    /** The agent's linked portal: the last one filed for them; null when there is none. */
    static ObjectNode guru(BackendServer backend, ObjectNode user) {
        ObjectNode found = null;
        for (JsonNode guru : backend.collection("agent_gurus")) {
            if (guru.path("user_id").asInt() == user.path("id").asInt()) {
                found = (ObjectNode) guru;
            }
        }
        return found;
    }

    private static BackendServer.Reply sync(BackendServer backend, BackendServer.Call call) {
        ObjectNode result = backend.json.createObjectNode();
        ObjectNode guru = guru(backend, call.user);
        if (guru == null) {
            return new BackendServer.Reply(200, result.put("status", 3));
        }
        guru.put("authorized", true);
        if (!isMember(membership(backend, call.user))) {
            return new BackendServer.Reply(200, result.put("status", 4));
        }
        ObjectNode task = backend.collection("sync_tasks").addObject();
        task.put("task_id", backend.collection("sync_tasks").size());
        task.put("user_id", call.user.path("id").asInt());
        int online = 0;
        int update = 0;
        int offline = 0;
        List<String> onPortal = new ArrayList<>();
        for (JsonNode listing : backend.collection("guru_listings")) {
            if (listing.path("user_id").asInt() != call.user.path("id").asInt()) {
                continue;
            }
            String kind = listing.path("kind").asText();
            onPortal.add(listing.path("guru_ref").asText());
            ObjectNode known = null;
            for (ObjectNode mine : mine(backend, call, kind, null)) {
                if (mine.path("guru_ref").asText().equals(listing.path("guru_ref").asText())) {
                    known = mine;
                }
            }
            if (known == null) {
                ArrayNode items = backend.collection("agent_" + kind);
                known = items.addObject().put(idKey(kind), BackendServer.nextId(items, idKey(kind)));
                online++;
            } else {
                update++;
            }
            known.setAll(((ObjectNode) listing.get("fields")).deepCopy());
            known.put("guru_ref", listing.path("guru_ref").asText());
            known.put("user_id", call.user.path("id").asInt());
            known.put("show_status", 1);
            known.put("update_time", System.currentTimeMillis());
        }
        for (String kind : KINDS) {
            for (ObjectNode mine : mine(backend, call, kind, "1")) {
                if (mine.has("guru_ref") && !onPortal.contains(mine.path("guru_ref").asText())) {
                    mine.put("show_status", 3);
                    offline++;
                }
            }
        }
        task.put("online", online);
        task.put("update", update);
        task.put("offline", offline);
        task.put("success_count", online + update + offline);
        task.put("status", 4);
        return new BackendServer.Reply(200, result.put("task_id", task.path("task_id").asInt()));
    }
}
