/*
 * A stand-in for the app's backend, which can't be had: the ad server at ad.solnevel.com/api/v1.0
 * (AdApiRx), working on the seed's "ad_configs" and "advertisings".
 *
 * GET ads gives the configs of the asked modules and area ids, each keeping only the sources (and
 * backup sources) named in accept_sources. GET advertising gives the running own ad of an api id
 * (start_time <= now < end_time; times in ms), or an empty object when none runs. POST showing and
 * POST clicking file {ad_id, api_id, random_id} in "ad_impressions" and "ad_clicks".
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;

final class Ads {

    private static final String BASE = "ad.solnevel.com/api/v1.0";

    private Ads() {
    }

    static void register(BackendServer backend) {
        backend.handle("GET", BASE + "/ads", false, call -> {
            List<String> modules = split(call.query.get("modules"));
            List<String> areaIds = split(call.query.get("area_ids"));
            List<String> sources = split(call.query.get("accept_sources"));
            ArrayNode configs = backend.json.createArrayNode();
            for (JsonNode config : backend.collection("ad_configs")) {
                if (!modules.contains(config.path("module").asText())
                        || !areaIds.contains(config.path("area_id").asText())) {
                    continue;
                }
                ObjectNode copy = config.deepCopy();
                ArrayNode adList = copy.putArray("ad_list");
                for (JsonNode source : config.path("ad_list")) {
                    if (sources.contains(source.path("source").asText())) {
                        ObjectNode kept = source.deepCopy();
                        adList.add(kept);
                        ArrayNode backups = kept.putArray("backup_sources");
                        for (JsonNode backup : source.path("backup_sources")) {
                            if (sources.contains(backup.path("source").asText())) {
                                backups.add(backup);
                            }
                        }
                    }
                }
                configs.add(copy);
            }
            return new BackendServer.Reply(200, configs);
        });
        backend.handle("GET", BASE + "/advertising", false, call -> {
            long now = System.currentTimeMillis();
            for (JsonNode ad : backend.collection("advertisings")) {
                if (ad.path("api_id").asText().equals(call.query.get("api_id"))
                        && ad.path("start_time").asLong() <= now && now < ad.path("end_time").asLong()) {
                    return new BackendServer.Reply(200, ad);
                }
            }
            return new BackendServer.Reply(200, backend.json.createObjectNode());
        });
        backend.handle("POST", BASE + "/showing", false, call -> file(backend, "ad_impressions", call));
        backend.handle("POST", BASE + "/clicking", false, call -> file(backend, "ad_clicks", call));
    }

    private static List<String> split(String list) {
        return list == null ? List.of() : Arrays.asList(list.split(","));
    }

    private static BackendServer.Reply file(BackendServer backend, String collection, BackendServer.Call call) {
        ObjectNode entry = backend.collection(collection).addObject();
        entry.put("ad_id", call.query.get("id"));
        entry.put("api_id", call.query.get("api_id"));
        entry.put("random_id", call.query.get("random_id"));
        return new BackendServer.Reply(200, null);
    }
}
