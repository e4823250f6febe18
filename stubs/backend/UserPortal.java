/*
 * A stand-in for the app's backend, which can't be had: the sign-in and session endpoints of
 * user.portal.example/api/v4.5 (usercenter's LoginApiRx, BaseApi.refreshToken and
 * UserCenterApiRx.getMyProfile), working on the seed's "users" collection; the country list
 * serves both the dialling codes and the nationalities.
 *
 * Bodies are the app's models in snake_case: Verify {contact_type (1 phone, 2 email),
 * country_code_id, phone, email, password, verify_code}, Token {token, refresh_token, user},
 * VerifyError {error_code}. The error codes are the ones the sign-in screens read: a wrong password
 * is 1, a wrong one-time code 3 (1 on the sign-up, recovery and link checks), an expired one 4 (2
 * there), a code asked again within a minute 1, a malformed phone or email 1, a taken name 1.
 *
 * One-time codes: each send_verify_code makes a new 6-digit code for the contact, good for 10
 * minutes, and files the text message in the "sms_outbox" collection, which stands for the SMS
 * and mail gateway.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class UserPortal {

    private static final String BASE = "user.portal.example/api/v4.5";
    private static final long CODE_LIFETIME = 10 * 60 * 1000;
    private static final long RESEND_INTERVAL = 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserPortal() {
    }

    static void register(BackendServer backend) {
        for (String path : new String[]{"/verify/check_contact", "/register/check_contact"}) {
            backend.handle("GET", BASE + path, false, call -> {
                if (!wellFormed(call.query.get("contact_type"), call.query.get("phone"), call.query.get("email"))) {
                    return BackendServer.error(400, "error_code", 1);
                }
                ObjectNode reply = backend.json.createObjectNode();
                reply.put("verified", findUser(backend, call.query.get("contact_type"), call.query.get("country_code_id"),
                        call.query.get("phone"), call.query.get("email")) != null);
                return new BackendServer.Reply(200, reply);
            });
        }
        for (String path : new String[]{"/login/send_verify_code", "/password/send_verify_code"}) {
            backend.handle("POST", BASE + path, false, call -> findUser(backend, call.body) == null
                    ? BackendServer.error(404, "message", "no such user") : sendCode(backend, call.body));
        }
        for (String path : new String[]{"/register/send_verify_code", "/verify/send_verify_code"}) {
            backend.handle("POST", BASE + path, false, call -> findUser(backend, call.body) != null
                    ? BackendServer.error(400, "error_code", 1) : sendCode(backend, call.body));
        }
        backend.handle("POST", BASE + "/register/verify", false, call -> {
            int failure = checkCode(backend, call.body, false);
            if (failure != 0) {
                return BackendServer.error(400, "error_code", failure == 3 ? 1 : 2);
            }
            ObjectNode reply = backend.json.createObjectNode();
            reply.put("default_avatar", backend.seed.path("default_avatar").asText(""));
            return new BackendServer.Reply(200, reply);
        });
        backend.handle("POST", BASE + "/register_and_login", false, call -> {
            JsonNode request = call.body;
            ObjectNode contact = backend.json.createObjectNode();
            contact.put("contact_type", request.path("register_type").asInt());
            contact.set("country_code_id", request.get("country_code"));
            contact.set("phone", request.get("phone"));
            contact.set("email", request.get("email"));
            contact.set("verify_code", request.get("verify_code"));
            int failure = checkCode(backend, contact, true);
            if (failure != 0 || findUser(backend, contact) != null) {
                return BackendServer.error(400, "error_code", failure == 0 ? 1 : failure == 3 ? 1 : 2);
            }
            ArrayNode users = backend.collection("users");
            ObjectNode user = backend.json.createObjectNode();
            user.put("id", BackendServer.nextId(users, "id"));
            for (String field : new String[]{"name", "password", "phone", "email", "avatar", "agency"}) {
                user.set(field, request.get(field));
            }
            user.set("country_code_id", request.get("country_code"));
            user.set("agent_id", request.get("agent_id"));
            user.set("agency_id", request.get("agency_id"));
            users.add(user);
            return new BackendServer.Reply(200, backend.issueToken(user));
        });
        backend.handle("POST", BASE + "/password/verify", false, call -> {
            int failure = checkCode(backend, call.body, false);
            return failure == 0 ? new BackendServer.Reply(200, null)
                    : BackendServer.error(400, "error_code", failure == 3 ? 1 : 2);
        });
        backend.handle("POST", BASE + "/password", false, call -> {
            ObjectNode user = findUser(backend, call.body);
            int failure = checkCode(backend, call.body, true);
            if (user == null || failure != 0) {
                return BackendServer.error(400, "error_code", failure == 4 ? 2 : 1);
            }
            user.set("password", call.body.get("password"));
            return new BackendServer.Reply(200, backend.issueToken(user));
        });
        backend.handle("POST", BASE + "/verify", true, call -> {
            int failure = checkCode(backend, call.body, true);
            if (failure != 0) {
                return BackendServer.error(400, "error_code", failure == 3 ? 1 : 2);
            }
            if (call.body.path("contact_type").asInt() == 1) {
                call.user.set("phone", call.body.get("phone"));
                call.user.set("country_code_id", call.body.get("country_code_id"));
            } else {
                call.user.set("email", call.body.get("email"));
            }
            ObjectNode reply = backend.json.createObjectNode();
            reply.put("token", call.token);
            reply.set("user", backend.publicUser(call.user));
            return new BackendServer.Reply(200, reply);
        });
        backend.handle("PATCH", BASE + "/user", true, call -> {
            String name = call.body.path("name").asText(null);
            for (JsonNode other : backend.collection("users")) {
                if (other != call.user && name != null && name.equals(other.path("name").asText(null))) {
                    return BackendServer.error(400, "error_code", 1);
                }
            }
            call.body.fields().forEachRemaining(field -> {
                if (!field.getKey().equals("id") && !field.getKey().equals("password")) {
                    call.user.set(field.getKey(), field.getValue());
                }
            });
            return new BackendServer.Reply(200, backend.publicUser(call.user));
        });
        for (String path : new String[]{"/verify/country_dict", "/nationality_dict"}) {
            backend.handle("GET", BASE + path, false, call -> {
                Map<String, ArrayNode> byLetter = new TreeMap<>();
                for (JsonNode country : backend.collection("countries")) {
                    String letter = country.path("name").asText("?").substring(0, 1).toUpperCase(Locale.ROOT);
                    byLetter.computeIfAbsent(letter, l -> backend.json.createArrayNode()).add(country);
                }
                ArrayNode dict = backend.json.createArrayNode();
                byLetter.forEach((letter, countries) -> dict.addObject().put("title", letter).set("countries", countries));
                return new BackendServer.Reply(200, dict);
            });
        }
        backend.handle("POST", BASE + "/login", false, call -> {
            JsonNode verify = call.body;
            ObjectNode user = findUser(backend, verify);
            if (verify.hasNonNull("verify_code")) {
                int failure = checkCode(backend, verify, true);
                return failure != 0 ? BackendServer.error(400, "error_code", failure)
                        : new BackendServer.Reply(200, backend.issueToken(user));
            }
            if (user == null || !user.path("password").asText().equals(verify.path("password").asText(null))) {
                return BackendServer.error(400, "error_code", 1);
            }
            return new BackendServer.Reply(200, backend.issueToken(user));
        });
        backend.handle("POST", BASE + "/refresh_token", false, call -> {
            ObjectNode user = backend.takeRefreshToken(call.body.path("refresh_token").asText(null));
            if (user == null) {
                return BackendServer.error(403, "message", "unknown refresh token");
            }
            backend.revoke(call.body.path("token").asText(null));
            return new BackendServer.Reply(200, backend.issueToken(user));
        });
        backend.handle("POST", BASE + "/logout", false, call -> {
            backend.revoke(call.body.path("token").asText(call.token));
            backend.takeRefreshToken(call.body.path("refresh_token").asText(null));
            return new BackendServer.Reply(200, null);
        });
        backend.handle("GET", BASE + "/user", true, call -> new BackendServer.Reply(200, backend.publicUser(call.user)));
    }

    private static ObjectNode findUser(BackendServer backend, JsonNode verify) {
        return findUser(backend, verify.path("contact_type").asText(null), verify.path("country_code_id").asText(null),
                verify.path("phone").asText(null), verify.path("email").asText(null));
    }

    private static boolean wellFormed(String contactType, String phone, String email) {
        return "1".equals(contactType) ? phone != null && phone.matches("\\d{6,15}")
                : email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String contactKey(JsonNode verify) {
        return verify.path("contact_type").asInt() == 1
                ? "1:" + verify.path("country_code_id").asText() + ":" + verify.path("phone").asText()
                : "2:" + verify.path("email").asText().toLowerCase(Locale.ROOT);
    }

    /** Makes and files a new code for the contact; 1 when the last one is under a minute old. */
    static BackendServer.Reply sendCode(BackendServer backend, JsonNode verify) {
        String key = contactKey(verify);
        ArrayNode outbox = backend.collection("sms_outbox");
        for (JsonNode sent : outbox) {
            if (sent.path("to").asText().equals(key) && System.currentTimeMillis() - sent.path("sent_at").asLong() < RESEND_INTERVAL) {
                return BackendServer.error(400, "error_code", 1);
            }
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        ObjectNode message = outbox.objectNode();
        message.put("to", key);
        message.put("code", code);
        message.put("sent_at", System.currentTimeMillis());
        message.put("text", "Your verification code is " + code + ".");
        outbox.add(message);
        return new BackendServer.Reply(200, null);
    }

    /**
     * 0 when the code is the contact's latest and fresh, 3 when it is wrong, 4 when expired; a
     * used code is spent.
     */
    static int checkCode(BackendServer backend, JsonNode verify, boolean spend) {
        String key = contactKey(verify);
        ArrayNode outbox = backend.collection("sms_outbox");
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JsonNode sent = outbox.get(i);
            if (!sent.path("to").asText().equals(key)) {
                continue;
            }
            if (!sent.path("code").asText().equals(verify.path("verify_code").asText(null))) {
                return 3;
            }
            if (System.currentTimeMillis() - sent.path("sent_at").asLong() > CODE_LIFETIME) {
                return 4;
            }
            if (spend) {
                outbox.remove(i);
            }
            return 0;
        }
        return 3;
    }

    /** The stored user with this phone (and country code id, when given) or email; null if none. */
    private static ObjectNode findUser(BackendServer backend, String contactType, String countryCodeId, String phone, String email) {
        for (JsonNode user : backend.collection("users")) {
            boolean byPhone = "1".equals(contactType) && phone != null && phone.equals(user.path("phone").asText(null))
                    && (countryCodeId == null || countryCodeId.equals(user.path("country_code_id").asText()));
            boolean byEmail = "2".equals(contactType) && email != null && email.equalsIgnoreCase(user.path("email").asText(null));
            if (byPhone || byEmail) {
                return (ObjectNode) user;
            }
        }
        return null;
    }
}
