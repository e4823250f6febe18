/*
 * A stand-in for the app's backend, which can't be had: the endpoints of usercenter's account,
 * settings, personal page and payment PIN screens, working on the seed's collections:
 *   users (a user's verify_contacts come from its phone and email, has_pay_pin from payment_pins,
 *   conversation_privacy_type defaults to 1), countries, groups (member_ids), writers
 *   (follower_ids), user_feeds (user_id), rentals and sales (user_id), addresses (by postcode),
 *   stored_cards (user_id), notification_topics (by notification_id, "" without a push token), and
 *   what the app posts: images, feedback, user_information, payment_pins, pin_applications. A
 *   user's page reads its block state from the chat's "chat_blocks" (Inbox blocks and unblocks).
 *
 * Errors carry the error_code values the screens read: a payment PIN that exists already 400/1, no
 * linked phone 403/1 (403/2 when a code is asked for), a wrong PIN 400/1, no PIN 400/2, a wrong or
 * expired code 400/1, a code asked again within a minute 400/1. Codes go to the "sms_outbox" as the
 * sign-in ones do (UserPortal).
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class UserCenter {

    private static final String USER = "user.portal.example/api/v4.5";
    private static final String ACTIVITY = "activity.portal.example/api/v1.0";
    private static final String CHAT = "api.chat.example/v4.5";
    private static final String PAY = "payment.api.example/api/v1.0";

    private UserCenter() {
    }

    static void register(BackendServer backend) {
        backend.handle("POST", USER + "/user/avatar", true, call -> {
            call.user.put("avatar", storeImage(backend, call.body).path("url").asText());
            return new BackendServer.Reply(200, backend.publicUser(call.user));
        });
        for (String key : new String[]{"api.portal.example/v4.5/img/upload", "image.service.example/api/img/upload"}) {
            backend.handle("POST", key, false, call -> new BackendServer.Reply(200, storeImage(backend, call.body)));
        }

        backend.handle("GET", USER + "/notification/topics", false, call -> {
            JsonNode found = BackendServer.find(backend.collection("notification_topics"), "notification_id",
                    call.query.getOrDefault("notification_id", ""));
            return new BackendServer.Reply(200, found == null ? backend.json.createArrayNode() : found.get("topics"));
        });
        backend.handle("POST", USER + "/notification/topics", false, call -> {
            String id = call.body.path("notification_id").asText("");
            ArrayNode all = backend.collection("notification_topics");
            ObjectNode found = BackendServer.find(all, "notification_id", id);
            if (found == null) {
                found = all.addObject().put("notification_id", id);
            }
            found.set("topics", call.body.get("topics"));
            return new BackendServer.Reply(200, null);
        });

        backend.handle("GET", ACTIVITY + "/users/me/homepage", true, call -> homePage(backend, call, call.user));
        backend.handle("GET", ACTIVITY + "/users/*/homepage", false, call -> {
            ObjectNode owner = BackendServer.find(backend.collection("users"), "id", BackendServer.segment(call, 4));
            return owner == null ? BackendServer.error(404, "message", "no such user") : homePage(backend, call, owner);
        });
        backend.handle("GET", ACTIVITY + "/users/*/feeds", false,
                call -> new BackendServer.Reply(200, feeds(backend, call, BackendServer.segment(call, 4))));

        backend.handle("GET", CHAT + "/new-conversations/privacytype", true, call -> new BackendServer.Reply(200,
                backend.json.createObjectNode().put("privacy_type", call.user.path("conversation_privacy_type").asInt(1))));
        backend.handle("PATCH", CHAT + "/new-conversations/privacytype", true, call -> {
            call.user.set("conversation_privacy_type", call.body.get("privacy_type"));
            return new BackendServer.Reply(200, null);
        });

        backend.handle("GET", "news.portal.example/api/v5.3/writers/followed", true, call -> {
            ArrayNode followed = backend.json.createArrayNode();
            for (JsonNode writer : backend.collection("writers")) {
                if (BackendServer.contains(writer.path("follower_ids"), call.user.path("id").asText())) {
                    followed.add(writer);
                }
            }
            return new BackendServer.Reply(200, BackendServer.page(call, followed));
        });
        backend.handle("GET", "group.service.example/api/v1.0/joined_groups", true,
                call -> new BackendServer.Reply(200, joinedGroups(backend, call.user.path("id").asText())));

        backend.handle("GET", "poi.app.example/api/v4.8/position/address", false, call -> {
            JsonNode address = BackendServer.find(backend.collection("addresses"), "postcode", call.query.get("postcode"));
            return address == null ? BackendServer.error(404, "message", "no such postcode") : new BackendServer.Reply(200, address);
        });

        backend.handle("GET", PAY + "/stored_cards", true, call -> {
            ArrayNode cards = backend.json.createArrayNode();
            for (JsonNode card : backend.collection("stored_cards")) {
                if (card.path("user_id").asText().equals(call.user.path("id").asText())) {
                    cards.add(card);
                }
            }
            return new BackendServer.Reply(200, cards);
        });
        backend.handle("POST", PAY + "/pin", true, call -> {
            if (pinOf(backend, call.user) != null) {
                return BackendServer.error(400, "error_code", 1);
            }
            if (call.user.path("phone").asText("").isEmpty()) {
                return BackendServer.error(403, "error_code", 1);
            }
            return setPin(backend, call.user, call.body.path("pin").asText());
        });
        backend.handle("PUT", PAY + "/pin", true, call -> {
            JsonNode pin = pinOf(backend, call.user);
            if (pin == null || !pin.path("pin").asText().equals(call.body.path("old_pin").asText(null))) {
                return BackendServer.error(400, "error_code", 1);
            }
            return setPin(backend, call.user, call.body.path("pin").asText());
        });
        backend.handle("POST", PAY + "/pin/verify", true, call -> {
            JsonNode pin = pinOf(backend, call.user);
            if (pin == null) {
                return BackendServer.error(400, "error_code", 2);
            }
            return pin.path("pin").asText().equals(call.body.path("pin").asText(null))
                    ? new BackendServer.Reply(200, null) : BackendServer.error(400, "error_code", 1);
        });
        backend.handle("POST", PAY + "/forget_pin/send_verify_code", true, call -> call.user.path("phone").asText("").isEmpty()
                ? BackendServer.error(403, "error_code", 2) : UserPortal.sendCode(backend, phoneOf(backend, call.user, null)));
        backend.handle("POST", PAY + "/forget_pin/verify", true, call ->
                UserPortal.checkCode(backend, phoneOf(backend, call.user, call.body), false) != 0
                        ? BackendServer.error(400, "error_code", 1) : new BackendServer.Reply(200, null));
        backend.handle("POST", PAY + "/forget_pin/reset", true, call ->
                UserPortal.checkCode(backend, phoneOf(backend, call.user, call.body), true) != 0
                        ? BackendServer.error(400, "error_code", 1) : setPin(backend, call.user, call.body.path("pin").asText()));
        backend.handle("POST", PAY + "/forget_pin/upload_apply", true, call -> {
            ObjectNode application = ((ObjectNode) call.body).deepCopy();
            application.set("user_id", call.user.get("id"));
            backend.collection("pin_applications").add(application);
            return new BackendServer.Reply(200, null);
        });
    }

    /** What every user reply carries beside the stored fields: the linked contacts and the PIN state. */
    static void addDerivedFields(BackendServer backend, ObjectNode user) {
        ArrayNode contacts = user.putArray("verify_contacts");
        if (!user.path("phone").asText("").isEmpty()) {
            JsonNode country = BackendServer.find(backend.collection("countries"), "id", user.path("country_code_id").asText());
            contacts.addObject().put("contact_type", 1).put("status", 1).put("phone", user.path("phone").asText())
                    .put("country_code_id", user.path("country_code_id").asInt())
                    .put("tel_code", country == null ? 0 : country.path("tel_code").asInt())
                    .put("country_name", country == null ? "" : country.path("name").asText());
        }
        if (!user.path("email").asText("").isEmpty()) {
            contacts.addObject().put("contact_type", 2).put("status", 1).put("email", user.path("email").asText());
        }
        user.put("has_pay_pin", pinOf(backend, user) != null);
    }

    private static BackendServer.Reply homePage(BackendServer backend, BackendServer.Call call, ObjectNode owner) {
        String ownerId = owner.path("id").asText();
        String viewerId = call.user == null ? "" : call.user.path("id").asText();
        ObjectNode page = backend.json.createObjectNode();
        ObjectNode user = page.putObject("user");
        user.set("id", owner.get("id"));
        user.set("name", owner.get("name"));
        user.set("gender", owner.get("gender"));
        user.putObject("avatar").put("url", owner.path("avatar").asText(""));
        user.put("me", ownerId.equals(viewerId));
        user.put("in_blocked_list", Inbox.blocked(backend, viewerId, ownerId));
        user.put("in_owner_blocked_list", Inbox.blocked(backend, ownerId, viewerId));
        user.put("conversation_privacy_type", owner.path("conversation_privacy_type").asInt(1));
        ArrayNode posts = page.putArray("my_posts");
        String[] listings = {"rentals", "sales"};
        for (int i = 0; i < listings.length; i++) {
            int count = 0;
            for (JsonNode listing : backend.collection(listings[i])) {
                count += listing.path("user_id").asText().equals(ownerId) ? 1 : 0;
            }
            if (count > 0) {
                posts.addObject().put("type", 3 + i).put("count", String.valueOf(count));
            }
        }
        ArrayNode groups = page.putArray("joined_groups");
        for (JsonNode group : joinedGroups(backend, ownerId)) {
            groups.addObject().set("id", group.get("id"));
            ((ObjectNode) groups.get(groups.size() - 1)).set("name", group.get("name"));
        }
        page.set("feeds", feeds(backend, call, ownerId));
        return new BackendServer.Reply(200, page);
    }

    private static ArrayNode feeds(BackendServer backend, BackendServer.Call call, String userId) {
        ArrayNode feeds = backend.json.createArrayNode();
        for (JsonNode feed : backend.collection("user_feeds")) {
            if (feed.path("user_id").asText().equals(userId)) {
                feeds.add(feed);
            }
        }
        return BackendServer.page(call, feeds);
    }

    private static ArrayNode joinedGroups(BackendServer backend, String userId) {
        ArrayNode joined = backend.json.createArrayNode();
        for (JsonNode group : backend.collection("groups")) {
            if (BackendServer.contains(group.path("member_ids"), userId)) {
                joined.add(group);
            }
        }
        return joined;
    }

    /** Keeps an upload's type and size (not its bytes) and gives it an address. */
    private static ObjectNode storeImage(BackendServer backend, JsonNode upload) {
        ArrayNode images = backend.collection("images");
        ObjectNode image = upload.deepCopy();
        image.put("id", images.size() + 1);
        image.put("url", "https://image.service.example/img/" + (images.size() + 1) + ".jpg");
        image.put("path", image.path("url").asText());
        images.add(image);
        return image;
    }

    private static ObjectNode pinOf(BackendServer backend, JsonNode user) {
        return BackendServer.find(backend.collection("payment_pins"), "user_id", user.path("id").asText());
    }

    private static BackendServer.Reply setPin(BackendServer backend, ObjectNode user, String pin) {
        ObjectNode stored = pinOf(backend, user);
        if (stored == null) {
            stored = backend.collection("payment_pins").addObject();
            stored.set("user_id", user.get("id"));
        }
        stored.put("pin", pin);
        return new BackendServer.Reply(200, null);
    }

    /** The user's phone as a contact for UserPortal's codes, with the code the request brings. */
    private static ObjectNode phoneOf(BackendServer backend, ObjectNode user, JsonNode request) {
        ObjectNode contact = backend.json.createObjectNode().put("contact_type", 1);
        contact.set("country_code_id", user.get("country_code_id"));
        contact.set("phone", user.get("phone"));
        if (request != null) {
            contact.set("verify_code", request.get("verify_code"));
        }
        return contact;
    }
}
