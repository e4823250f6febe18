/*
 * A stand-in for the app's backend, which can't be had: usercenter's points centre, orders,
 * ad-free purchases and the "Me" tab's counts, and the point rules that living.base's
 * UserPointMsgBox reads on point.api.example, working on the seed's collections:
 *   point_rules {name, value}, point_help {page ("" for the points centre), type, text},
 *   point_products (served by a seed route; their variants' "amount" is the stock), and what the
 *   users make: point_records {user_id, amount, kind (SHOW_UP, INVITE_DOWNLOAD, EXCHANGE),
 *   description, description_type, create_time}, point_orders, point_addresses; the users'
 *   "invited_by" counts their invitations;
 *   orders (a user's order list rows {user_id, order_no, business_line, status, ...}) and one
 *   collection per kind of order detail, keyed by order_no: groupon_orders, topup_orders,
 *   wechat_orders, umbrella_orders;
 *   ad_free_products {product_id, product_type, days}, play_purchases (the purchases the Play
 *   Store has charged for: {purchase_token, product_id, package_name}; none unless a test files
 *   one) and ad_free_payments (what the verification granted).
 *
 * A balance is the sum of the user's point records. Checking in gives the SHOW_UP rule's points
 * once a day (400 {status: 1} on a second try). Redeeming a gift spends cost x quantity points and
 * stock: 400 {status: 2} out of stock, {status: 3} too few points, {status: 4} no such variant or
 * address. The ad-free verification grants only a purchase the Play Store charged for (400
 * otherwise), once, to the user who first verifies it: the product's days from the later of now
 * and the current end.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

final class Points {

    private static final String POINTS = "points.service.example/api/v1.0";
    private static final String ACTIVITY = "activity.portal.example/api/v1.0";
    private static final String AD_FREE = "ad.portal.example/api/v1.0/ad_free/payment";

    private Points() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", POINTS + "/account", true, call -> new BackendServer.Reply(200, account(backend, call.user)));
        for (String path : new String[]{POINTS + "/rules", "point.api.example/api/v1.0/rules"}) {
            backend.handle("GET", path, false, call -> {
                List<String> names = Arrays.asList(call.query.getOrDefault("names", "").split(","));
                ArrayNode found = backend.json.createArrayNode();
                for (JsonNode rule : backend.collection("point_rules")) {
                    if (names.contains(rule.path("name").asText())) {
                        found.add(rule);
                    }
                }
                return new BackendServer.Reply(200, found);
            });
        }
        backend.handle("GET", POINTS + "/help", false, call -> new BackendServer.Reply(200, help(backend, "")));
        backend.handle("GET", POINTS + "/help/*", false, call -> new BackendServer.Reply(200, help(backend, BackendServer.segment(call, 4))));

        backend.handle("GET", POINTS + "/showup", true, call -> {
            ObjectNode record = backend.json.createObjectNode();
            ArrayNode today = record.putArray("records");
            for (JsonNode each : mine(backend, "point_records", call.user)) {
                if (each.path("kind").asText().equals("SHOW_UP") && isToday(each.path("create_time").asLong())) {
                    today.add(each);
                }
            }
            return new BackendServer.Reply(200, record);
        });
        backend.handle("POST", POINTS + "/showup", true, call -> {
            for (JsonNode each : mine(backend, "point_records", call.user)) {
                if (each.path("kind").asText().equals("SHOW_UP") && isToday(each.path("create_time").asLong())) {
                    return BackendServer.error(400, "status", 1);
                }
            }
            ObjectNode record = backend.json.createObjectNode();
            record.putArray("records").add(addRecord(backend, call.user, rule(backend, "SHOW_UP"), "SHOW_UP", "Daily check-in"));
            return new BackendServer.Reply(200, record);
        });
        backend.handle("GET", POINTS + "/records", true,
                call -> new BackendServer.Reply(200, BackendServer.page(call, newestFirst(mine(backend, "point_records", call.user)))));

        backend.handle("GET", POINTS + "/invite/code", true, call -> new BackendServer.Reply(200,
                backend.json.createObjectNode().put("code", "U" + call.user.path("id").asText())));
        backend.handle("GET", POINTS + "/invite/summary", false, call -> {
            ObjectNode summary = backend.json.createObjectNode();
            summary.put("share_image", backend.seed.path("point_invite_share_image").asText());
            ArrayNode products = summary.putArray("recommend_products");
            for (JsonNode product : backend.collection("point_products")) {
                products.add(product);
            }
            if (call.user != null) {
                int invited = 0;
                for (JsonNode user : backend.collection("users")) {
                    invited += user.path("invited_by").asText().equals(call.user.path("id").asText()) ? 1 : 0;
                }
                int points = 0;
                for (JsonNode record : mine(backend, "point_records", call.user)) {
                    points += record.path("kind").asText().equals("INVITE_DOWNLOAD") ? record.path("amount").asInt() : 0;
                }
                summary.putObject("download_summary").put("count", invited).put("points", points);
            }
            return new BackendServer.Reply(200, summary);
        });

        backend.handle("GET", POINTS + "/mall/orders/notices", false, call -> {
            ArrayNode notices = backend.json.createArrayNode();
            for (JsonNode order : newestFirst(backend.collection("point_orders"))) {
                JsonNode user = BackendServer.find(backend.collection("users"), "id", order.path("user_id").asText());
                notices.add((user == null ? "Someone" : user.path("name").asText()) + " redeemed "
                        + order.path("order_items").path(0).path("variant").path("title").asText());
            }
            return new BackendServer.Reply(200, notices);
        });
        backend.handle("GET", POINTS + "/mall/orders", true,
                call -> new BackendServer.Reply(200, BackendServer.page(call, newestFirst(mine(backend, "point_orders", call.user)))));
        backend.handle("POST", POINTS + "/mall/orders", true, call -> redeem(backend, call));
        backend.handle("GET", POINTS + "/mall/pre_orders", true, call -> {
            ObjectNode preOrder = backend.json.createObjectNode();
            preOrder.set("variant", variant(backend, call.query.get("variant_id")));
            preOrder.set("addresses", mine(backend, "point_addresses", call.user));
            preOrder.set("account", account(backend, call.user));
            return new BackendServer.Reply(200, preOrder);
        });
        backend.handle("GET", POINTS + "/mall/addresses", true,
                call -> new BackendServer.Reply(200, mine(backend, "point_addresses", call.user)));
        backend.handle("POST", POINTS + "/mall/addresses", true, call -> {
            ArrayNode addresses = backend.collection("point_addresses");
            ObjectNode address = ((ObjectNode) call.body).deepCopy();
            address.put("id", addresses.size() + 1);
            address.set("user_id", call.user.get("id"));
            addresses.add(address);
            return new BackendServer.Reply(200, address);
        });
        backend.handle("PATCH", POINTS + "/mall/addresses/*", true, call -> {
            ObjectNode address = BackendServer.find(mine(backend, "point_addresses", call.user), "id", BackendServer.segment(call, 5));
            if (address == null) {
                return BackendServer.error(404, "message", "no such address");
            }
            address.setAll((ObjectNode) call.body);
            address.put("id", Integer.parseInt(BackendServer.segment(call, 5)));
            return new BackendServer.Reply(200, address);
        });
        backend.handle("GET", "api.service.example/v4.5/places", false, call -> {
            ArrayNode places = backend.json.createArrayNode();
            for (JsonNode address : backend.collection("addresses")) {
                if (address.path("postcode").asText().equals(call.query.get("key"))) {
                    places.add(((ObjectNode) address.deepCopy()).put("postal", address.path("postcode").asText()));
                }
            }
            return new BackendServer.Reply(200, places);
        });

        backend.handle("GET", ACTIVITY + "/orders", true, call -> {
            ArrayNode rows = backend.json.createArrayNode();
            for (JsonNode order : newestFirst(mine(backend, "orders", call.user))) {
                if (!call.query.containsKey("status") || order.path("status").asText().equals(call.query.get("status"))) {
                    rows.add(order);
                }
            }
            return new BackendServer.Reply(200, BackendServer.page(call, rows));
        });
        backend.handle("GET", ACTIVITY + "/useractivity", true, call -> {
            ObjectNode activity = backend.json.createObjectNode();
            activity.set("user_id", call.user.get("id"));
            activity.set("user_point", account(backend, call.user).get("balance"));
            activity.put("point_center_count", mine(backend, "point_orders", call.user).size());
            int toPay = 0;
            for (JsonNode order : mine(backend, "orders", call.user)) {
                toPay += order.path("status").asInt() == 1 ? 1 : 0;
            }
            activity.put("my_order_count", toPay);
            return new BackendServer.Reply(200, activity);
        });
        backend.handle("GET", ACTIVITY + "/useractivity/read", true, call -> new BackendServer.Reply(200, null));

        // each kind of order detail, the caller's own by its number (others are left to the routes)
        String[][] details = {{"promotion.app.example/api/v4.6/grouponorders/*", "groupon_orders"},
                {"topup.app.example/api/v1.0/orders/*", "topup_orders"},
                {"topup.app.example/api/v1.0/wechat_orders/*", "wechat_orders"},
                {"umbrella.app.example/api/v1.0/orders/*", "umbrella_orders"}};
        for (String[] detail : details) {
            backend.handle("GET", detail[0], true, call -> {
                JsonNode order = BackendServer.find(mine(backend, detail[1], call.user), "order_no", BackendServer.segment(call, 4));
                return order == null ? null : new BackendServer.Reply(200, order);
            });
        }
        backend.handle("POST", "umbrella.app.example/api/v1.0/orders/*/cancel", true, call -> {
            ObjectNode order = BackendServer.find(mine(backend, "umbrella_orders", call.user), "order_no", BackendServer.segment(call, 4));
            if (order == null || order.path("display_status").asInt() != 2) {
                return BackendServer.error(400, "message", "only an order not yet borrowed can be cancelled");
            }
            order.put("display_status", 5);
            return new BackendServer.Reply(200, null);
        });

        backend.handle("GET", AD_FREE + "/stat", true, call -> new BackendServer.Reply(200, adFreeStatus(backend, call.user)));
        backend.handle("POST", AD_FREE + "/google_pay_verify", true, call -> {
            String token = call.body.path("token").asText();
            ObjectNode purchase = BackendServer.find(backend.collection("play_purchases"), "purchase_token", token);
            JsonNode product = BackendServer.find(backend.collection("ad_free_products"), "product_id", call.body.path("product_id").asText());
            if (purchase == null || product == null || !purchase.path("product_id").equals(product.path("product_id"))
                    || !purchase.path("package_name").asText().equals(call.body.path("package_name").asText())) {
                return BackendServer.error(400, "message", "no such purchase");
            }
            if (purchase.has("user_id")) {
                return purchase.path("user_id").equals(call.user.path("id"))
                        ? new BackendServer.Reply(200, BackendServer.find(backend.collection("ad_free_payments"), "purchase_token", token))
                        : BackendServer.error(400, "message", "the purchase belongs to another user");
            }
            purchase.set("user_id", call.user.get("id"));
            long now = System.currentTimeMillis();
            long start = Math.max(now, adFreeStatus(backend, call.user).path("expire_time").asLong());
            ObjectNode payment = backend.collection("ad_free_payments").addObject();
            payment.set("user_id", call.user.get("id"));
            payment.set("product_id", product.get("product_id"));
            payment.set("product_type", product.get("product_type"));
            payment.put("purchase_token", token);
            payment.put("platform_type", 1).put("pay_time", now).put("expire_time", start + product.path("days").asLong() * 86_400_000L);
            return new BackendServer.Reply(200, payment);
        });
    }

    /** Redeems a gift: {variant_id, quantity, address_id}. */
    private static BackendServer.Reply redeem(BackendServer backend, BackendServer.Call call) {
        ObjectNode variant = variant(backend, call.body.path("variant_id").asText());
        int quantity = call.body.path("quantity").asInt(1);
        if (variant == null || quantity < 1
                || BackendServer.find(mine(backend, "point_addresses", call.user), "id", call.body.path("address_id").asText()) == null) {
            return BackendServer.error(400, "status", 4);
        }
        if (variant.path("amount").asInt() < quantity) {
            return BackendServer.error(400, "status", 2);
        }
        int cost = variant.path("cost").asInt() * quantity;
        if (account(backend, call.user).path("balance").asInt() < cost) {
            return BackendServer.error(400, "status", 3);
        }
        variant.put("amount", variant.path("amount").asInt() - quantity);
        addRecord(backend, call.user, -cost, "EXCHANGE", "Redeemed " + variant.path("title").asText());
        ArrayNode orders = backend.collection("point_orders");
        ObjectNode order = orders.addObject().put("id", orders.size() + 1);
        order.set("user_id", call.user.get("id"));
        order.put("order_no", "P" + System.currentTimeMillis() + orders.size()).put("cost", cost).put("status", 1)
                .put("create_time", System.currentTimeMillis()).put("coin_type", variant.path("coin_type").asInt(1));
        ObjectNode item = order.putArray("order_items").addObject();
        item.putObject("variant").put("title", variant.path("title").asText()).set("img", variant.path("imgs").path(0));
        item.put("unit_cost", variant.path("cost").asInt()).put("quantity", quantity);
        return new BackendServer.Reply(200, backend.json.createObjectNode().put("status", 1));
    }

    private static ObjectNode account(BackendServer backend, ObjectNode user) {
        int balance = 0;
        for (JsonNode record : mine(backend, "point_records", user)) {
            balance += record.path("amount").asInt();
        }
        ObjectNode account = backend.json.createObjectNode().put("balance", balance);
        account.set("user_id", user.get("id"));
        return account;
    }

    private static ObjectNode addRecord(BackendServer backend, ObjectNode user, int amount, String kind, String title) {
        ArrayNode records = backend.collection("point_records");
        ObjectNode record = records.addObject().put("id", records.size() + 1);
        record.set("user_id", user.get("id"));
        record.put("amount", amount).put("kind", kind).put("description_type", 1).put("create_time", System.currentTimeMillis());
        record.putObject("description").put("title", title);
        return record;
    }

    private static int rule(BackendServer backend, String name) {
        JsonNode rule = BackendServer.find(backend.collection("point_rules"), "name", name);
        return rule == null ? 0 : rule.path("value").asInt();
    }

    private static ArrayNode help(BackendServer backend, String page) {
        ArrayNode sections = backend.json.createArrayNode();
        for (JsonNode section : backend.collection("point_help")) {
            if (section.path("page").asText().equals(page)) {
                sections.add(section);
            }
        }
        return sections;
    }

    private static ObjectNode variant(BackendServer backend, String id) {
        for (JsonNode product : backend.collection("point_products")) {
            ObjectNode variant = BackendServer.find(product.path("variants"), "id", id);
            if (variant != null) {
                return variant;
            }
        }
        return null;
    }

    /** The user's current ad-free period (the product as its type): the latest grant, or all zero when none runs. */
    private static ObjectNode adFreeStatus(BackendServer backend, ObjectNode user) {
        ObjectNode status = backend.json.createObjectNode().put("product_type", 0).put("platform_type", 0)
                .put("pay_time", 0).put("expire_time", 0);
        for (JsonNode payment : mine(backend, "ad_free_payments", user)) {
            if (payment.path("expire_time").asLong() > Math.max(System.currentTimeMillis(), status.path("expire_time").asLong())) {
                status = payment.deepCopy();
                status.remove(Arrays.asList("product_id", "user_id", "purchase_token"));
            }
        }
        return status;
    }

    private static boolean isToday(long millis) {
        ZoneId zone = ZoneId.systemDefault();
        return Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().equals(LocalDate.now(zone));
    }

    private static ArrayNode mine(BackendServer backend, String collection, ObjectNode user) {
        ArrayNode found = backend.json.createArrayNode();
        for (JsonNode item : backend.collection(collection)) {
            if (item.path("user_id").asText().equals(user.path("id").asText())) {
                found.add(item);
            }
        }
        return found;
    }

    private static ArrayNode newestFirst(ArrayNode items) {
        ArrayNode reversed = items.arrayNode();
        for (int i = items.size() - 1; i >= 0; i--) {
            reversed.add(items.get(i));
        }
        return reversed;
    }
}
