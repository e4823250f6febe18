/*
 * A stand-in for the app's backend, which can't be had: the sign-in and session endpoints of
 * user.portal.example/api/v4.5 (usercenter's LoginApiRx, BaseApi.refreshToken and
 * UserCenterApiRx.getMyProfile), working on the seed's "users" collection.
 *
 * Bodies are the app's models in snake_case: Verify {contact_type (1 phone, 2 email),
 * country_code_id, phone, email, password}, Token {token, refresh_token, user}, VerifyError
 * {error_code}; a wrong password is a 400 with error_code 1, as BaseLoginPasswordActivity reads it.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class UserPortal {

    private static final String BASE = "user.portal.example/api/v4.5";

    private UserPortal() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", BASE + "/verify/check_contact", false, call -> {
            ObjectNode reply = backend.json.createObjectNode();
            reply.put("verified", findUser(backend, call.query.get("contact_type"), call.query.get("country_code_id"),
                    call.query.get("phone"), call.query.get("email")) != null);
            return new BackendServer.Reply(200, reply);
        });
        backend.handle("POST", BASE + "/login", false, call -> {
            JsonNode verify = call.body;
            ObjectNode user = findUser(backend, verify.path("contact_type").asText(null),
                    verify.path("country_code_id").asText(null), verify.path("phone").asText(null),
                    verify.path("email").asText(null));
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
        backend.handle("POST", BASE + "/logout", true, call -> {
            backend.revoke(call.token);
            return new BackendServer.Reply(200, null);
        });
        backend.handle("GET", BASE + "/user", true, call -> new BackendServer.Reply(200, backend.publicUser(call.user)));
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
