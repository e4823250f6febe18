/*
 * A stand-in for the app's backend, which can't be had: the Profile tab's endpoints of
 * property-api.example/api/v4.7 (property.pro.profile.api.ProfileApi; the avatar upload is
 * UserCenter's), working on the seed's
 * "memberships" (role, sms_switch, credits), "agent_gurus" (the linked portal and its
 * sync_switch), the agent's listings and "repost_schedules".
 *
 * The text message switch and auto repost are for members (role 1, 2, 3 or 5): others get 403
 * {error_code: 1}. Turning the daily sync on is refused with 400 {status}: 2 not a member, 3 no
 * linked portal, 4 the portal not authorised. A schedule keeps the published listings its
 * selectors name (rental_ids, sale_ids); it costs one credit per listing, repost time and
 * scheduled day. Its preview ("check") answers status 4 with no listing, 5 when the agent already
 * has "repost_max_active" (seed) active schedules, 2 when an active one shares a repost time on a
 * common day, 3 when the membership's credits fall short of the cost, else 1. A new schedule
 * starts active; one whose end day has passed is expired (status 3). Credits are spent as reposts
 * run, and the stand-in runs none.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

final class Profile {

    private static final String BASE = "property-api.example/api/v4.7";
    private static final String REPOSTS = BASE + "/reposts";

    private Profile() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", BASE + "/agent/membership_sms_switch", true, call -> new BackendServer.Reply(200,
                backend.json.getNodeFactory().booleanNode(Listings.membership(backend, call.user).path("sms_switch").asBoolean())));
        backend.handle("PATCH", BASE + "/agent/membership_sms_switch", true, call -> {
            ObjectNode membership = Listings.membership(backend, call.user);
            if (!Listings.isMember(membership)) {
                return BackendServer.error(403, "error_code", 1);
            }
            membership.put("sms_switch", Boolean.parseBoolean(call.query.get("switch")));
            return new BackendServer.Reply(200, null);
        });
        backend.handle("GET", BASE + "/sync-switch", true, call -> {
            ObjectNode status = backend.json.createObjectNode();
            JsonNode guru = Listings.guru(backend, call.user);
            return new BackendServer.Reply(200, guru == null ? status : status.set("status", guru.get("sync_switch")));
        });
        backend.handle("PUT", BASE + "/sync-switch", true, call -> {
            boolean on = Boolean.parseBoolean(call.query.get("status"));
            ObjectNode guru = Listings.guru(backend, call.user);
            int refusal = !on ? 0 : !Listings.isMember(Listings.membership(backend, call.user)) ? 2
                    : guru == null ? 3 : !guru.path("authorized").asBoolean() ? 4 : 0;
            if (refusal != 0) {
                return BackendServer.error(400, "status", refusal);
            }
            if (guru != null) {
                guru.put("sync_switch", on);
            }
            return new BackendServer.Reply(200, null);
        });

        member(backend, "GET", REPOSTS, (call, rest) -> {
            ArrayNode list = backend.json.createArrayNode();
            schedules(backend, call).forEach(list::add);
            return new BackendServer.Reply(200, list);
        });
        member(backend, "GET", REPOSTS + "/check_add", (call, rest) -> {
            ObjectNode result = backend.json.createObjectNode().put("status", 1);
            return new BackendServer.Reply(200, activeBesides(backend, call, null) >= maxActive(backend)
                    ? result.put("status", 5).put("max_active", maxActive(backend)) : result);
        });
        member(backend, "POST", REPOSTS + "/check", (call, rest) -> new BackendServer.Reply(200, preview(backend, call,
                save(backend, call, backend.json.createObjectNode(), call.body),
                call.body.hasNonNull("id") ? schedule(backend, call, call.body.path("id").asText()) : null)));
        member(backend, "POST", REPOSTS, (call, rest) -> {
            ArrayNode all = backend.collection("repost_schedules");
            long id = BackendServer.nextId(all, "id");
            ObjectNode schedule = all.addObject().put("id", id).put("user_id", call.user.path("id").asInt())
                    .put("title", "Schedule " + id).put("status", 1).put("repost_status", 1)
                    .put("used_credits", 0).put("recommend", false);
            return new BackendServer.Reply(200, save(backend, call, schedule, call.body));
        });
        for (String kind : new String[]{"rentals", "sales"}) {
            member(backend, "GET", REPOSTS + "/" + kind, (call, rest) -> page(backend, call, kind, null));
        }
        member(backend, "GET", REPOSTS + "/*", (call, rest) -> rest.length == 1
                ? new BackendServer.Reply(200, schedule(backend, call, rest[0]))
                : page(backend, call, rest[1], schedule(backend, call, rest[0]).path(rest[1].equals("sales") ? "sale_ids" : "rental_ids")));
        member(backend, "PATCH", REPOSTS + "/*", (call, rest) ->
                new BackendServer.Reply(200, save(backend, call, schedule(backend, call, rest[0]), call.body)));
        member(backend, "POST", REPOSTS + "/*", (call, rest) -> {
            ObjectNode schedule = schedule(backend, call, rest[0]);
            switch (rest[1]) {
                case "delete":
                    BackendServer.remove(backend.collection("repost_schedules"), schedule);
                    return new BackendServer.Reply(200, null);
                case "check":
                    return new BackendServer.Reply(200, preview(backend, call, schedule, schedule));
                case "active":
                    ObjectNode result = preview(backend, call, schedule, schedule);
                    if (result.path("status").asInt() == 5 || result.path("status").asInt() == 4) {
                        return new BackendServer.Reply(400, result);
                    }
                    schedule.put("status", 1).put("repost_status", 1);
                    return new BackendServer.Reply(200, result);
                default:
                    schedule.put("status", 2).put("repost_status", 2);
                    return new BackendServer.Reply(200, null);
            }
        });
    }

    /** A route for members only; rest is the path below the reposts, split at "/". */
    private static void member(BackendServer backend, String method, String key, BiFunction<BackendServer.Call, String[], BackendServer.Reply> handler) {
        backend.handle(method, key, true, call -> {
            if (!Listings.isMember(Listings.membership(backend, call.user))) {
                return BackendServer.error(403, "error_code", 1);
            }
            String below = call.key.length() > REPOSTS.length() ? call.key.substring(REPOSTS.length() + 1) : "";
            return handler.apply(call, below.split("/"));
        });
    }

    private static int maxActive(BackendServer backend) {
        return backend.seed.path("repost_max_active").asInt();
    }

    /** The agent's schedules, those whose end day has passed marked expired. */
    private static List<ObjectNode> schedules(BackendServer backend, BackendServer.Call call) {
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode schedule : backend.collection("repost_schedules")) {
            if (schedule.path("user_id").asInt() == call.user.path("id").asInt()) {
                if (day(schedule.path("end_time").asLong()).isBefore(LocalDate.now())) {
                    ((ObjectNode) schedule).put("status", 3).put("repost_status", 2);
                }
                found.add((ObjectNode) schedule);
            }
        }
        return found;
    }

    private static ObjectNode schedule(BackendServer backend, BackendServer.Call call, String id) {
        for (ObjectNode schedule : schedules(backend, call)) {
            if (schedule.path("id").asText().equals(id)) {
                return schedule;
            }
        }
        throw new IllegalArgumentException("no schedule " + id);
    }

    private static int activeBesides(BackendServer backend, BackendServer.Call call, JsonNode self) {
        int active = 0;
        for (ObjectNode schedule : schedules(backend, call)) {
            active += schedule != self && schedule.path("status").asInt() == 1 ? 1 : 0;
        }
        return active;
    }

    /** Takes the dates, days, times and the listings the selectors name from what the app sent. */
    private static ObjectNode save(BackendServer backend, BackendServer.Call call, ObjectNode schedule, JsonNode sent) {
        for (String field : new String[]{"start_time", "end_time", "day_of_weeks", "repost_times"}) {
            schedule.set(field, sent.get(field));
        }
        int count = 0;
        for (String kind : new String[]{"rentals", "sales"}) {
            JsonNode selector = sent.path(kind.equals("sales") ? "sale_id_selector" : "rental_id_selector");
            ArrayNode ids = schedule.putArray(kind.equals("sales") ? "sale_ids" : "rental_ids");
            for (ObjectNode listing : Listings.mine(backend, call, kind, "1")) {
                JsonNode id = listing.get(Listings.idKey(kind));
                if (selector.path("select_all").asBoolean() ? !contains(selector.path("exclude_ids"), id)
                        : contains(selector.path("include_ids"), id)) {
                    ids.add(id);
                }
            }
            count += ids.size();
        }
        int days = 0;
        for (LocalDate d = day(schedule.path("start_time").asLong()); !d.isAfter(day(schedule.path("end_time").asLong())); d = d.plusDays(1)) {
            days += contains(schedule.path("day_of_weeks"), backend.json.getNodeFactory().numberNode(d.getDayOfWeek().getValue())) ? 1 : 0;
        }
        return schedule.put("listing_count", count).put("use_credits", count * days * schedule.path("repost_times").size());
    }

    private static ObjectNode preview(BackendServer backend, BackendServer.Call call, ObjectNode schedule, JsonNode self) {
        ObjectNode result = backend.json.createObjectNode();
        int credits = Listings.membership(backend, call.user).path("credits").asInt();
        result.put("use_credits", schedule.path("use_credits").asInt()).put("having_credits", credits)
                .put("max_active", maxActive(backend));
        boolean clash = false;
        for (ObjectNode other : schedules(backend, call)) {
            clash |= other != self && other.path("status").asInt() == 1 && shares(other.path("repost_times"), schedule.path("repost_times"))
                    && shares(other.path("day_of_weeks"), schedule.path("day_of_weeks"))
                    && other.path("start_time").asLong() <= schedule.path("end_time").asLong()
                    && schedule.path("start_time").asLong() <= other.path("end_time").asLong();
        }
        return result.put("status", schedule.path("listing_count").asInt() == 0 ? 4
                : activeBesides(backend, call, self) >= maxActive(backend) ? 5 : clash ? 2
                : credits < schedule.path("use_credits").asInt() ? 3 : 1);
    }

    /** A page of listings as RepostProperty: the published ones of a kind, or those of ids. */
    private static BackendServer.Reply page(BackendServer backend, BackendServer.Call call, String kind, JsonNode ids) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode listing : Listings.mine(backend, call, kind, ids == null ? "1" : null)) {
            if (ids == null || contains(ids, listing.get(Listings.idKey(kind)))) {
                found.add(listing);
            }
        }
        return BackendServer.counted(BackendServer.page(call, found, listing -> backend.json.createObjectNode()
                .put("name", listing.path("name").asText()).put("status", listing.path("show_status").asInt())
                .put("price", listing.path("price").asDouble()).put("id", listing.path(Listings.idKey(kind)).asInt())
                .set("cover", listing.path("images").path(0).isMissingNode() ? null : listing.path("images").path(0))), found);
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean contains(JsonNode array, JsonNode value) {
        return BackendServer.contains(array, value.asText());
    }

    private static boolean shares(JsonNode a, JsonNode b) {
        for (JsonNode each : a) {
            if (contains(b, each)) {
                return true;
            }
        }
        return false;
    }
}
