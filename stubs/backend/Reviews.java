/*
 * A stand-in for the app's backend, which can't be had: the review endpoints on
 * review.api.example/api/v1.0 (living.api.BaseApi), working on the seed's "review_subjects" (the
 * item a review is about: {business_line, related_id, content, scheme}, its header) and "users",
 * and on the "reviews" the app posts ({id, business_line, review_source, related_id, type 1 review
 * | 2 reply, related_review_id, reply_id, reviewed_user_id, content, images, author_user_id,
 * create_time, liker_ids, anonymous}).
 *
 * A list holds an item's reviews, newest first, each with its replies (oldest first); the one
 * named by "highlight_id" comes first, marked "highlighted". Likes are counted per user for the
 * caller. A user whose record says "review_banned" gets 400 {code: 2}. The "anonymous" paths are
 * the group reviews (business line 5). Review photos go to the image upload of UserCenter; a
 * review image's url is its uploaded path.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class Reviews {

    private static final String BASE = "review.api.example/api/v1.0";

    private Reviews() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", BASE + "/reviews", false, call -> list(backend, call, false));
        backend.handle("GET", BASE + "/composite_reviews", false, call -> list(backend, call, true));
        for (String group : new String[]{"", "/anonymous"}) {
            backend.handle("GET", BASE + group + "/composite_reviews/*", false, call -> {
                String id = BackendServer.segment(call, group.isEmpty() ? 4 : 5);
                JsonNode review = BackendServer.find(backend.collection("reviews"), "id", id);
                if (review == null || !group.isEmpty() && review.path("business_line").asInt() != 5) {
                    return BackendServer.error(404, "message", "no review " + id);
                }
                ObjectNode reply = backend.json.createObjectNode();
                reply.set("review", show(backend, call, review));
                reply.set("business_line_data", subject(backend, review));
                return new BackendServer.Reply(200, reply);
            });
            backend.handle("POST", BASE + group + "/reviews", true, call -> post(backend, call, !group.isEmpty()));
            backend.handle("POST", BASE + group + "/reviews/*/praise", true, call -> {
                ObjectNode review = BackendServer.find(backend.collection("reviews"), "id", BackendServer.segment(call, group.isEmpty() ? 4 : 5));
                if (review == null) {
                    return BackendServer.error(404, "message", "no such review");
                }
                ArrayNode likers = review.withArray("liker_ids");
                String me = call.user.path("id").asText();
                for (int i = likers.size() - 1; i >= 0; i--) {
                    if (likers.get(i).asText().equals(me)) {
                        likers.remove(i);
                    }
                }
                if (call.body.path("is_praise").asBoolean()) {
                    likers.add(call.user.path("id").asInt());
                }
                return new BackendServer.Reply(200, null);
            });
        }
    }

    private static BackendServer.Reply list(BackendServer backend, BackendServer.Call call, boolean composite) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode review : backend.collection("reviews")) {
            if (review.path("type").asInt() == 1
                    && review.path("business_line").asText().equals(call.query.get("business_line"))
                    && review.path("review_source").asText().equals(call.query.get("source"))
                    && review.path("related_id").asText().equals(call.query.get("related_id"))) {
                found.add(review);
            }
        }
        // newest first, the highlighted one before all
        found.sort((a, b) -> Long.compare(b.path("id").asLong(), a.path("id").asLong()));
        for (int i = 0; i < found.size(); i++) {
            if (isHighlight(found.get(i), call)) {
                found.add(0, found.remove(i));
            }
        }
        ArrayNode page = BackendServer.page(call, found,
                review -> isHighlight(review, call) ? show(backend, call, review).put("highlighted", true) : show(backend, call, review));
        if (!composite) {
            return BackendServer.counted(page, found);
        }
        ObjectNode body = backend.json.createObjectNode();
        body.set("reviews", page);
        ObjectNode about = backend.json.createObjectNode()
                .put("business_line", call.query.get("business_line")).put("related_id", call.query.get("related_id"));
        body.set("business_line_data", subject(backend, about));
        return BackendServer.counted(body, found);
    }

    private static boolean isHighlight(JsonNode review, BackendServer.Call call) {
        return review.path("id").asText().equals(call.query.get("highlight_id"));
    }

    private static BackendServer.Reply post(BackendServer backend, BackendServer.Call call, boolean anonymous) {
        if (call.user.path("review_banned").asBoolean()) {
            return BackendServer.error(400, "code", 2);
        }
        ArrayNode reviews = backend.collection("reviews");
        ObjectNode review = ((ObjectNode) call.body).deepCopy();
        review.remove(List.of("praise_count", "is_praise", "replies", "highlighted"));
        if (review.path("type").asInt() == 2 && BackendServer.find(reviews, "id", review.path("related_review_id").asText()) == null) {
            return BackendServer.error(404, "message", "no review to reply to");
        }
        review.put("id", BackendServer.nextId(reviews, "id")).put("author_user_id", call.user.path("id").asInt())
                .put("create_time", System.currentTimeMillis()).put("anonymous", anonymous);
        for (JsonNode image : review.path("images")) {
            if (!image.hasNonNull("url")) {
                ((ObjectNode) image).put("url", image.path("path").asText());
            }
        }
        review.putArray("liker_ids");
        reviews.add(review);
        return new BackendServer.Reply(200, show(backend, call, review));
    }

    /** A review as the caller sees it: names and avatar, likes, its replies, its item's link. */
    private static ObjectNode show(BackendServer backend, BackendServer.Call call, JsonNode stored) {
        ObjectNode review = stored.deepCopy();
        JsonNode likers = review.remove("liker_ids");
        review.put("praise_count", likers == null ? 0 : likers.size());
        review.put("is_praise", call.user != null && likers != null
                && BackendServer.contains(likers, call.user.path("id").asText()));
        JsonNode author = BackendServer.find(backend.collection("users"), "id", review.path("author_user_id").asText());
        if (author != null) {
            review.put("author_user_nickname", author.path("name").asText()).put("cover", author.path("avatar").asText(null));
        }
        JsonNode reviewed = BackendServer.find(backend.collection("users"), "id", review.path("reviewed_user_id").asText());
        if (reviewed != null) {
            review.put("reviewed_user_nickname", reviewed.path("name").asText());
        }
        review.put("business_line_scheme", subject(backend, review).path("scheme").asText(null));
        if (review.path("type").asInt() == 1) {
            ArrayNode replies = review.putArray("replies");
            for (JsonNode reply : backend.collection("reviews")) {
                if (reply.path("type").asInt() == 2 && reply.path("related_review_id").asText().equals(review.path("id").asText())) {
                    replies.add(show(backend, call, reply));
                }
            }
        }
        return review;
    }

    private static ObjectNode subject(BackendServer backend, JsonNode about) {
        for (JsonNode subject : backend.collection("review_subjects")) {
            if (subject.path("business_line").asText().equals(about.path("business_line").asText())
                    && subject.path("related_id").asText().equals(about.path("related_id").asText())) {
                ObjectNode data = backend.json.createObjectNode();
                data.put("content", subject.path("content").asText()).put("scheme", subject.path("scheme").asText());
                return data;
            }
        }
        return backend.json.createObjectNode();
    }
}
