/*
 * A stand-in for the app's backend, which can't be had: posting and editing the agent's
 * residential listings on listings.example/api/v4.7 (the post area's PostApi). It works on the
 * collections that Listings serves on api.example ("agent_rentals", "agent_sales"; sales are keyed
 * by detail_id), so a posted listing shows in the agent's lists, and on the seed's
 * "post_addresses" and "listing_images".
 *
 * POST agent/rentals|sales makes a new listing of the signed-in agent from the body (without its
 * images: they come by upload). It is refused with 403 {user_error_code: 2} when the agent has no
 * phone. It goes to review (show_status 2); when the agent's published listings already fill the
 * membership's listings_total_count, it says so with auto_change_status_type 1. PATCH
 * agent/KIND/ID merges the body into the listing (the images given replace its own) and answers
 * the listing, its status unchanged (auto_change_status_type 0). POST
 * agent/KIND/ID/images?watermark=0|1 takes a photo's bytes (octet-stream), files them in
 * "listing_images" and adds {id, url} to the listing's images; POST
 * agent/KIND/ID/images/order?image_ids=3,1,2 puts them in that order; POST
 * agent/KIND/ID/images/IMAGE_ID/delete drops one. GET agent/address/search?keyword= gives the
 * addresses whose name, block, street or postal code hold the keyword; GET properties/prepost the
 * agent's listing quota and how much of it is used.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Posting {

    static final String BASE = "listings.example/api/v4.7";

    private Posting() {
    }

    static void register(BackendServer backend) {
        for (String kind : new String[]{"rentals", "sales"}) {
            backend.handle("POST", BASE + "/agent/" + kind, true, call -> create(backend, call, kind));
            backend.handle("PATCH", BASE + "/agent/" + kind + "/*", true, call -> {
                ObjectNode item = Listings.listing(backend, call, kind, call.key.substring((BASE + "/agent/" + kind + "/").length()));
                if (item == null) {
                    return BackendServer.error(404, "message", "no listing " + call.key);
                }
                ObjectNode changes = ((ObjectNode) call.body).deepCopy();
                changes.remove(Arrays.asList(Listings.idKey(kind), "user_id"));
                item.setAll(changes);
                item.put("auto_change_status_type", 0);
                item.put("update_time", System.currentTimeMillis());
                return new BackendServer.Reply(200, item);
            });
            backend.handle("POST", BASE + "/agent/" + kind + "/*", true, call -> images(backend, call, kind));
        }
        backend.handle("GET", BASE + "/agent/address/search", true, call -> {
            String keyword = call.query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
            ArrayNode found = backend.json.createArrayNode();
            for (JsonNode address : backend.collection("post_addresses")) {
                String text = "";
                for (String field : new String[]{"name", "block", "street", "postal"}) {
                    text += " " + address.path(field).asText("").toLowerCase(Locale.ROOT);
                }
                if (text.contains(keyword)) {
                    found.add(address);
                }
            }
            return new BackendServer.Reply(200, found);
        });
        backend.handle("GET", BASE + "/properties/prepost", true, call -> {
            ObjectNode quota = backend.json.createObjectNode();
            quota.put("listings_total_count", Listings.membership(backend, call.user).path("listings_total_count").asInt());
            quota.put("listings_used_count", Listings.published(backend, call));
            return new BackendServer.Reply(200, quota);
        });
    }

    private static BackendServer.Reply create(BackendServer backend, BackendServer.Call call, String kind) {
        if (call.user.path("phone").asText("").isEmpty()) {
            return BackendServer.error(403, "user_error_code", 2);
        }
        boolean full = Listings.published(backend, call) >= Listings.membership(backend, call.user).path("listings_total_count").asInt();
        ArrayNode items = backend.collection("agent_" + kind);
        ObjectNode item = ((ObjectNode) call.body).deepCopy();
        item.put(Listings.idKey(kind), BackendServer.nextId(items, Listings.idKey(kind)));
        item.put("user_id", call.user.path("id").asInt());
        item.putArray("images");
        if (!item.hasNonNull("display_name")) {
            item.put("display_name", item.hasNonNull("name") ? item.path("name").asText()
                    : item.path("building").asText("") + " " + item.path("street").asText(""));
        }
        if (item.path("floor_area").asDouble() > 0) {
            item.put("psf", Math.round(item.path("price").asDouble() / item.path("floor_area").asDouble()));
        }
        item.put("show_status", 2);
        item.put("auto_change_status_type", full ? 1 : 0);
        item.put("create_time", System.currentTimeMillis());
        item.put("update_time", System.currentTimeMillis());
        items.add(item);
        return new BackendServer.Reply(201, item);
    }

    /** ID/images, ID/images/order, ID/images/IMAGE_ID/delete. */
    private static BackendServer.Reply images(BackendServer backend, BackendServer.Call call, String kind) {
        String[] rest = call.key.substring((BASE + "/agent/" + kind + "/").length()).split("/");
        ObjectNode item = Listings.listing(backend, call, kind, rest[0]);
        if (item == null || rest.length < 2 || !rest[1].equals("images")) {
            return BackendServer.error(404, "message", "no such endpoint: " + call.key);
        }
        ArrayNode images = item.has("images") ? (ArrayNode) item.get("images") : item.putArray("images");
        if (rest.length == 2) {
            if (call.bytes.length == 0) {
                return BackendServer.error(400, "message", "no photo");
            }
            List<JsonNode> all = new ArrayList<>();
            backend.collection("listing_images").forEach(all::add);
            for (String each : new String[]{"agent_rentals", "agent_sales"}) {
                backend.collection(each).forEach(listing -> listing.path("images").forEach(all::add));
            }
            long id = BackendServer.nextId(all, "id");
            ObjectNode image = backend.json.createObjectNode().put("id", id)
                    .put("url", "https://img.listings.example/uploads/" + id + ".jpg");
            backend.collection("listing_images").addObject().put("id", id).put("kind", kind)
                    .put("listing_id", rest[0]).put("watermark", call.query.get("watermark")).put("bytes", call.bytes.length);
            images.add(image);
            return new BackendServer.Reply(200, image);
        }
        if (rest.length == 3 && rest[2].equals("order")) {
            List<String> order = Arrays.asList(call.query.getOrDefault("image_ids", "").split(","));
            ArrayNode sorted = backend.json.createArrayNode();
            for (String imageId : order) {
                for (JsonNode image : images) {
                    if (image.path("id").asText().equals(imageId)) {
                        sorted.add(image);
                    }
                }
            }
            for (JsonNode image : images) {
                if (!order.contains(image.path("id").asText())) {
                    sorted.add(image);
                }
            }
            item.set("images", sorted);
            return new BackendServer.Reply(200, null);
        }
        if (rest.length == 4 && rest[3].equals("delete")) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).path("id").asText().equals(rest[2])) {
                    images.remove(i);
                    return new BackendServer.Reply(200, null);
                }
            }
        }
        return BackendServer.error(404, "message", "no such endpoint: " + call.key);
    }
}
