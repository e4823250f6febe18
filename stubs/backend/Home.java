/*
 * A stand-in for the app's backend, which can't be had: the Home tab's endpoints on
 * property-api.example/api/v4.7 (property.pro.home.api.HomeApi) and the deep-link collector,
 * working on the seed's "agent_daily_statistics" ({user_id, date yyyy-MM-dd, kind rentals | sales |
 * commercial_rentals | commercial_sales, page_views_count, enquiries_count, repost_count}),
 * "home_top_pages" (the banner), "featured_slots" (the agent's featured-listing slots: {id,
 * user_id, property_for {code 3 rental | 4 sale}, property_type {code}, district {id}, expired,
 * confirm_ids}), "property_goods" (prices: goods type 4 advance, 1 premium, 2 exclusive, 3
 * post-top credits), "transactions" and "branch_logs", with the agent's listings of Listings.
 *
 * homepage_statistics counts the agent's listings per status now and gives the figures of the day
 * before "timestamp". A slot's listings are the agent's published ones of its kind, district and
 * property type; those in its confirm_ids are "selected". An order (pay) takes its price from
 * property_goods and is filed unpaid (pay_status 1) with a transaction number to pay in the
 * payment page: nothing here pays an order or grants what it buys.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

final class Home {

    private static final String BASE = "property-api.example/api/v4.7";

    private Home() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", BASE + "/agent/homepage_statistics", true, call -> statistics(backend, call));
        backend.handle("GET", BASE + "/agent/top_pages", true, call -> new BackendServer.Reply(200, backend.collection("home_top_pages")));
        backend.handle("GET", BASE + "/agent/ad_position_configs", true, call -> {
            ArrayNode slots = backend.json.createArrayNode();
            for (ObjectNode slot : slots(backend, call)) {
                int listed = listings(backend, call, slot).size();
                int selected = selectedIds(backend, call, slot).size();
                slots.add(slot.deepCopy().put("selected_count", selected).put("unselected_count", listed - selected));
            }
            return new BackendServer.Reply(200, slots);
        });
        backend.handle("POST", BASE + "/agent/ad_position_configs/*", true, call -> {
            for (ObjectNode slot : slots(backend, call)) {
                if (call.key.equals(BASE + "/agent/ad_position_configs/" + slot.path("id").asText())) {
                    // keeps the posted ids that are among the slot's listings
                    slot.set("confirm_ids", call.body.path("confirm_ids").deepCopy());
                    slot.set("confirm_ids", backend.json.valueToTree(selectedIds(backend, call, slot)));
                    return new BackendServer.Reply(200, null);
                }
            }
            return BackendServer.error(404, "message", "no slot " + call.key);
        });
        for (String kind : new String[]{"rentals", "sales"}) {
            backend.handle("GET", BASE + "/agent/" + kind, true, call -> {
                ArrayNode found = backend.json.createArrayNode();
                for (ObjectNode slot : slots(backend, call)) {
                    if (slot.path("id").asText().equals(call.query.get("ad_configs_id"))) {
                        List<Integer> selected = selectedIds(backend, call, slot);
                        for (ObjectNode item : listings(backend, call, slot)) {
                            found.add(item.deepCopy().put("selected", selected.contains(item.path(Listings.idKey(kind)).asInt())));
                        }
                    }
                }
                return new BackendServer.Reply(200, found);
            });
        }
        backend.handle("GET", BASE + "/property/prices", true, call -> new BackendServer.Reply(200, backend.collection("property_goods")));
        backend.handle("GET", BASE + "/property/transactions", true, call -> {
            ArrayNode mine = backend.json.createArrayNode();
            for (JsonNode order : backend.collection("transactions")) {
                if (order.path("user_id").asInt() == call.user.path("id").asInt()) {
                    mine.insert(0, order);
                }
            }
            return new BackendServer.Reply(200, mine);
        });
        backend.handle("POST", BASE + "/property/pay", true, call -> pay(backend, call));
        backend.handle("POST", "collector.example/api/v1.0/log/branchmetrics", false, call -> {
            backend.collection("branch_logs").add(call.body);
            return new BackendServer.Reply(200, null);
        });
    }

    private static BackendServer.Reply statistics(BackendServer backend, BackendServer.Call call) {
        String yesterday = Instant.ofEpochMilli(Long.parseLong(call.query.get("timestamp")))
                .atZone(ZoneOffset.UTC).toLocalDate().minusDays(1).toString();
        ObjectNode statistics = backend.json.createObjectNode();
        String[] names = {"published_count", "pending_count", "inactive_count", "reject_count"};
        for (String kind : Listings.KINDS) {
            String prefix = kind.replace("rentals", "rental").replace("sales", "sale");
            ObjectNode counts = statistics.putObject(prefix + "_count_info");
            for (int status = 1; status <= 4; status++) {
                counts.put(names[status - 1], Listings.mine(backend, call, kind, String.valueOf(status)).size());
            }
            ObjectNode day = statistics.putObject((kind.startsWith("commercial") ? prefix : kind) + "_analysis");
            for (JsonNode row : backend.collection("agent_daily_statistics")) {
                if (row.path("user_id").asInt() == call.user.path("id").asInt()
                        && row.path("kind").asText().equals(kind) && row.path("date").asText().equals(yesterday)) {
                    day.setAll((ObjectNode) row.deepCopy());
                }
            }
        }
        return new BackendServer.Reply(200, statistics);
    }

    private static List<ObjectNode> slots(BackendServer backend, BackendServer.Call call) {
        List<ObjectNode> mine = new ArrayList<>();
        for (JsonNode slot : backend.collection("featured_slots")) {
            if (slot.path("user_id").asInt() == call.user.path("id").asInt()) {
                mine.add((ObjectNode) slot);
            }
        }
        return mine;
    }

    /** The agent's published listings that may fill the slot. */
    private static List<ObjectNode> listings(BackendServer backend, BackendServer.Call call, ObjectNode slot) {
        List<ObjectNode> found = new ArrayList<>();
        String kind = slot.path("property_for").path("code").asInt() == 3 ? "rentals" : "sales";
        for (ObjectNode item : Listings.mine(backend, call, kind, "1")) {
            if (item.path("district_id").asInt() == slot.path("district").path("id").asInt()
                    && item.path("property_type").asInt() == slot.path("property_type").path("code").asInt()) {
                found.add(item);
            }
        }
        return found;
    }

    /** The slot's confirmed ids that are still among its listings. */
    private static List<Integer> selectedIds(BackendServer backend, BackendServer.Call call, ObjectNode slot) {
        String kind = slot.path("property_for").path("code").asInt() == 3 ? "rentals" : "sales";
        List<Integer> selected = new ArrayList<>();
        for (ObjectNode item : listings(backend, call, slot)) {
            for (JsonNode id : slot.path("confirm_ids")) {
                if (id.asInt() == item.path(Listings.idKey(kind)).asInt() && !selected.contains(id.asInt())) {
                    selected.add(id.asInt());
                }
            }
        }
        return selected;
    }

    private static BackendServer.Reply pay(BackendServer backend, BackendServer.Call call) {
        JsonNode goods = null;
        for (JsonNode each : backend.collection("property_goods")) {
            if (each.path("type").asInt() == call.body.path("goods_type").asInt()) {
                goods = each;
            }
        }
        int timing = call.body.path("effective_timing").asInt();
        if (goods == null || (timing != 1 && timing != 2)) {
            return BackendServer.error(400, "message", "unknown goods type or effective timing");
        }
        ArrayNode orders = backend.collection("transactions");
        // filed whole, once filled, so that no reader sees half an order
        ObjectNode order = orders.objectNode();
        order.put("id", orders.size() + 1);
        order.put("user_id", call.user.path("id").asInt());
        order.put("transaction_no", String.format("PT%08d", orders.size() + 1));
        order.put("pay_center_module_id", 7);
        order.put("pay_status", 1);
        order.put("goods_type", goods.path("type").asInt());
        order.put("amount", goods.path("amount").asDouble());
        order.put("effective_timing", timing);
        order.put("create_time", System.currentTimeMillis());
        orders.add(order);
        return new BackendServer.Reply(200, order);
    }
}
