/*
 * A stand-in for the app's backend, which can't be had: the chat endpoints of
 * api.chat.example/v4.5 (ConversationApiRx), working on the seed's "chat_conversations",
 * "chat_messages" and "chat_blocks" with its "users".
 *
 * A conversation is {id, type, system, member_ids, members (the system account a system row shows),
 * last_read {user id: time}, cleared {user id: time}}; a message is {id, conversation_id,
 * sender_id, receiver_id (in a system conversation), type, message_content, create_time}; a block
 * is {user_id, blocked_user_id}, the one list that the chat, the inbox, the blocked list and a
 * user's page (UserCenter) read. The system conversations (the Notifications and Comments rows)
 * are every user's: each user sees and counts the messages sent to them. Times are
 * epoch milliseconds. A message is unread for a member when someone else sent it after the
 * member's last_read; reading a conversation's messages or "read all" moves last_read to now.
 * Deleting a conversation clears it for the caller: older messages are no longer shown to them,
 * and a conversation with none left leaves their list until a new message comes.
 *
 * Without a token the inbox is empty (a guest's). GET conversations?receivers=IDS lists the caller's
 * conversations with those users, each last message's text also as "content" (the chat list shows
 * it); GET sale.shop.example/api/v4.5/items/ID/buyers lists the users the caller chatted with about
 * that item (a message whose ext.related_id is ID).
 *
 * Messages: type 1 pages back from "since" (newest first, offset, limit), type 2 gives those after
 * "since"; X-Message_Timestamp is the newest message's time (or "since", if later), the value the
 * app sends back as "since". Posting a message answers 400 {code: 0} for an unknown receiver,
 * {code: 1} when the sender is "banned", {code: 2} when the receiver has blocked the sender.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

final class Inbox {

    private static final String BASE = "api.chat.example/v4.5";
    private static final String SHOP = "sale.shop.example/api/v4.5";

    private Inbox() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", BASE + "/new-conversations-v2", false, call -> {
            ObjectNode reply = backend.json.createObjectNode();
            ArrayNode systems = reply.putArray("systems");
            List<JsonNode> conversations = new ArrayList<>();
            for (JsonNode conversation : backend.collection("chat_conversations")) {
                if (call.user != null && isMember(conversation, call.user)) {
                    if (conversation.path("system").asBoolean()) {
                        systems.add(view(backend, conversation, call.user));
                    } else if (lastMessage(backend, conversation, call.user) != null) {
                        conversations.add(view(backend, conversation, call.user));
                    }
                }
            }
            conversations.sort((a, b) -> Long.compare(b.path("last_message").path("create_time").asLong(),
                    a.path("last_message").path("create_time").asLong()));
            reply.putArray("conversations").addAll(conversations);
            return new BackendServer.Reply(200, reply);
        });
        backend.handle("GET", BASE + "/new-conversations-v2/*", true, call -> {
            ObjectNode conversation = conversationOf(backend, call);
            if (conversation == null) {
                return BackendServer.error(404, "message", "no such conversation");
            }
            long since = Long.parseLong(call.query.getOrDefault("since", "0"));
            boolean newer = "2".equals(call.query.get("type"));
            List<JsonNode> found = new ArrayList<>();
            long newest = since;
            for (JsonNode message : visibleMessages(backend, conversation, call.user)) {
                long time = message.path("create_time").asLong();
                newest = Math.max(newest, time);
                if (since == 0 || (newer ? time > since : time <= since)) {
                    found.add(message);
                }
            }
            found.sort((a, b) -> Long.compare(b.path("create_time").asLong(), a.path("create_time").asLong()));
            ArrayNode page = BackendServer.page(call, found, message -> messageView(backend, message, conversation, call.user));
            conversation.with("last_read").put(call.user.path("id").asText(), System.currentTimeMillis());
            BackendServer.Reply reply = new BackendServer.Reply(200, page);
            reply.headers.put("X-Message_Timestamp", String.valueOf(newest));
            return reply;
        });
        backend.handle("POST", BASE + "/new-conversations/readall", true, call -> {
            for (JsonNode id : call.body) {
                ObjectNode conversation = BackendServer.find(backend.collection("chat_conversations"), "id", id.asText());
                if (conversation != null && isMember(conversation, call.user)) {
                    conversation.with("last_read").put(call.user.path("id").asText(), System.currentTimeMillis());
                }
            }
            return new BackendServer.Reply(200, null);
        });
        backend.handle("POST", BASE + "/conversations/*", true, call -> {
            ObjectNode conversation = conversationOf(backend, call);
            if (conversation == null || !call.key.endsWith("/delete")) {
                return BackendServer.error(404, "message", "no such conversation");
            }
            conversation.with("cleared").put(call.user.path("id").asText(), System.currentTimeMillis());
            return new BackendServer.Reply(200, null);
        });
        backend.handle("GET", BASE + "/conversations", true, call -> {
            ArrayNode reply = backend.json.createArrayNode();
            List<String> receivers = Arrays.asList(call.query.getOrDefault("receivers", "").split(","));
            for (JsonNode conversation : backend.collection("chat_conversations")) {
                JsonNode last = lastMessage(backend, conversation, call.user);
                if (!conversation.path("system").asBoolean() && isMember(conversation, call.user) && last != null
                        && receivers.contains(otherMember(conversation, call.user))) {
                    ObjectNode view = view(backend, conversation, call.user);
                    ((ObjectNode) view.get("last_message")).put("content", last.path("message_content").path("text").asText(""));
                    reply.add(view);
                }
            }
            return new BackendServer.Reply(200, reply);
        });
        backend.handle("GET", SHOP + "/items/*", true, call -> {
            String[] path = call.key.substring((SHOP + "/items/").length()).split("/");
            if (path.length != 2 || !"buyers".equals(path[1])) {
                return BackendServer.error(404, "message", "no such endpoint: " + call.key);
            }
            String item = path[0];
            Set<Long> buyers = new LinkedHashSet<>();
            for (JsonNode message : backend.collection("chat_messages")) {
                ObjectNode conversation = BackendServer.find(backend.collection("chat_conversations"), "id", message.path("conversation_id").asText());
                if (conversation != null && isMember(conversation, call.user) && otherMember(conversation, call.user) != null
                        && item.equals(message.path("message_content").path("ext").path("related_id").asText())) {
                    buyers.add(Long.parseLong(otherMember(conversation, call.user)));
                }
            }
            return new BackendServer.Reply(200, backend.json.valueToTree(buyers));
        });
        backend.handle("PUT", BASE + "/conversations", true, call -> {
            ObjectNode attendee = BackendServer.find(backend.collection("users"), "id", call.body.path("attendee").asText());
            if (attendee == null) {
                return BackendServer.error(404, "message", "no such user");
            }
            return new BackendServer.Reply(200, view(backend, between(backend, call.user, attendee), call.user));
        });
        backend.handle("POST", BASE + "/new-conversations/message", true, call -> {
            ObjectNode receiver = BackendServer.find(backend.collection("users"), "id", call.body.path("receiver_id").asText());
            if (receiver == null) {
                return BackendServer.error(400, "code", 0);
            }
            if (call.user.path("banned").asBoolean()) {
                return BackendServer.error(400, "code", 1);
            }
            if (blocked(backend, receiver.path("id").asText(), call.user.path("id").asText())) {
                return BackendServer.error(400, "code", 2);
            }
            ObjectNode conversation = between(backend, call.user, receiver);
            ArrayNode messages = backend.collection("chat_messages");
            ObjectNode message = messages.objectNode();
            message.put("id", BackendServer.nextId(messages, "id"));
            message.set("conversation_id", conversation.get("id"));
            message.set("sender_id", call.user.get("id"));
            message.set("type", call.body.get("type"));
            message.set("message_content", call.body.hasNonNull("content") ? call.body.get("content") : call.body.get("en"));
            message.put("create_time", System.currentTimeMillis());
            messages.add(message);
            return new BackendServer.Reply(200, messageView(backend, message, conversation, call.user));
        });
        backend.handle("GET", BASE + "/blocks", true, call -> {
            ArrayNode reply = backend.json.createArrayNode();
            String only = call.query.get("user_ids");
            for (JsonNode block : backend.collection("chat_blocks")) {
                if (block.path("user_id").asLong() != call.user.path("id").asLong()
                        || only != null && !only.equals(block.path("blocked_user_id").asText())) {
                    continue;
                }
                ObjectNode user = backend.publicUser(BackendServer.find(backend.collection("users"), "id", block.path("blocked_user_id").asText()));
                String key = user.path("name").asText("#").substring(0, 1).toUpperCase(Locale.ROOT);
                ObjectNode group = null;
                for (JsonNode existing : reply) {
                    group = existing.path("key").asText().equals(key) ? (ObjectNode) existing : group;
                }
                if (group == null) {
                    group = reply.addObject().put("key", key);
                }
                group.withArray("blocked_users").add(user);
            }
            return new BackendServer.Reply(200, reply);
        });
        backend.handle("POST", BASE + "/blocks/*", true, call -> {
            long userId = Long.parseLong(BackendServer.segment(call, 3));
            ArrayNode blocks = backend.collection("chat_blocks");
            for (int i = blocks.size() - 1; i >= 0; i--) {
                if (blocks.get(i).path("user_id").asLong() == call.user.path("id").asLong()
                        && blocks.get(i).path("blocked_user_id").asLong() == userId) {
                    blocks.remove(i);
                }
            }
            if ("block".equals(BackendServer.segment(call, 4))) {
                blocks.addObject().put("user_id", call.user.path("id").asLong()).put("blocked_user_id", userId);
            }
            return new BackendServer.Reply(200, null);
        });
    }

    private static ObjectNode conversationOf(BackendServer backend, BackendServer.Call call) {
        ObjectNode conversation = BackendServer.find(backend.collection("chat_conversations"), "id", BackendServer.segment(call, 3));
        return conversation != null && isMember(conversation, call.user) ? conversation : null;
    }

    /** The non-system conversation of the two users; a new one when they have none. */
    private static ObjectNode between(BackendServer backend, JsonNode user, JsonNode other) {
        ArrayNode conversations = backend.collection("chat_conversations");
        for (JsonNode conversation : conversations) {
            if (!conversation.path("system").asBoolean() && isMember(conversation, user) && isMember(conversation, other)) {
                return (ObjectNode) conversation;
            }
        }
        ObjectNode conversation = conversations.addObject();
        conversation.put("id", BackendServer.nextId(conversations, "id"));
        conversation.put("type", 1);
        conversation.putArray("member_ids").add(user.get("id")).add(other.get("id"));
        return conversation;
    }

    private static ObjectNode view(BackendServer backend, JsonNode conversation, JsonNode user) {
        ObjectNode view = backend.json.createObjectNode();
        view.set("id", conversation.get("id"));
        view.set("type", conversation.get("type"));
        view.set("scheme", conversation.get("scheme"));
        JsonNode last = lastMessage(backend, conversation, user);
        int unread = 0;
        for (JsonNode message : visibleMessages(backend, conversation, user)) {
            unread += unread(message, conversation, user) ? 1 : 0;
        }
        view.put("unread_count", unread);
        if (last != null) {
            view.set("last_message", messageView(backend, last, conversation, user));
            view.put("updated_at", iso(last.path("create_time").asLong()));
        }
        ArrayNode members = view.putArray("members");
        if (conversation.has("members")) {
            members.addAll((ArrayNode) conversation.get("members"));
        } else {
            for (JsonNode id : conversation.path("member_ids")) {
                members.add(backend.publicUser(BackendServer.find(backend.collection("users"), "id", id.asText())));
            }
        }
        return view;
    }

    private static ObjectNode messageView(BackendServer backend, JsonNode message, JsonNode conversation, JsonNode user) {
        ObjectNode view = message.deepCopy();
        view.remove("sender_id");
        ObjectNode sender = BackendServer.find(backend.collection("users"), "id", message.path("sender_id").asText());
        view.set("sender", sender != null ? backend.publicUser(sender) : conversation.path("members").path(0));
        view.put("created_at", iso(message.path("create_time").asLong()));
        view.put("unread", unread(message, conversation, user));
        return view;
    }

    private static List<JsonNode> visibleMessages(BackendServer backend, JsonNode conversation, JsonNode user) {
        long cleared = conversation.path("cleared").path(user.path("id").asText()).asLong();
        List<JsonNode> messages = new ArrayList<>();
        for (JsonNode message : backend.collection("chat_messages")) {
            if (message.path("conversation_id").asLong() == conversation.path("id").asLong()
                    && message.path("create_time").asLong() > cleared && (!conversation.path("system").asBoolean()
                    || message.path("receiver_id").asLong() == user.path("id").asLong())) {
                messages.add(message);
            }
        }
        return messages;
    }

    private static JsonNode lastMessage(BackendServer backend, JsonNode conversation, JsonNode user) {
        JsonNode last = null;
        for (JsonNode message : visibleMessages(backend, conversation, user)) {
            if (last == null || message.path("create_time").asLong() > last.path("create_time").asLong()) {
                last = message;
            }
        }
        return last;
    }

    private static boolean unread(JsonNode message, JsonNode conversation, JsonNode user) {
        return message.path("sender_id").asLong() != user.path("id").asLong()
                && message.path("create_time").asLong() > conversation.path("last_read").path(user.path("id").asText()).asLong();
    }

    /** The id of the conversation's member who is not the user; null when there is none. */
    private static String otherMember(JsonNode conversation, JsonNode user) {
        for (JsonNode id : conversation.path("member_ids")) {
            if (id.asLong() != user.path("id").asLong()) {
                return id.asText();
            }
        }
        return null;
    }

    private static boolean isMember(JsonNode conversation, JsonNode user) {
        if (conversation.path("system").asBoolean()) {
            return true;
        }
        for (JsonNode id : conversation.path("member_ids")) {
            if (id.asLong() == user.path("id").asLong()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user of that id has blocked the other one. */
    static boolean blocked(BackendServer backend, String userId, String blockedUserId) {
        for (JsonNode block : backend.collection("chat_blocks")) {
            if (block.path("user_id").asText().equals(userId) && block.path("blocked_user_id").asText().equals(blockedUserId)) {
                return true;
            }
        }
        return false;
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
