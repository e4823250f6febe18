/*
 * A stand-in for the app's backend, which can't be had: the analysis endpoints of
 * api.example/api/v4.7/agent (property.pro.analysis.api.AnalysisApi), working on the seed's
 * analysis_* collections: districts, projects (property_type 1 HDB, 2 condo), their sales and
 * rentals, the agents' follows and the dynamic notice.
 *
 * Figures are counted from the transactions, as of the seed's "analysis_as_of" day: a volume is
 * the number of sales in the last 30 days, a psf their average, the change (up_down_range) the
 * percentage against the 30 days before. "size" 1-5 keeps the sales of one size band (below 500,
 * 500-1,000, 1,000-1,400, 1,400-2,800, from 2,800 sqft); "sort" 1/2 orders by volume up/down, 3/4
 * by psf. transaction-data lists the signed-in agent's followed projects of a type (level 1), or
 * (level 2) districts, the condos of a district_id, HDB towns, the streets of an hdb_town or the
 * blocks of an hdb_street. fee_agent comes from the user's record and is false unless set there.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

final class Analysis {

    private static final String BASE = "api.example/api/v4.7/agent";
    private static final int[] SIZE_BANDS = {0, 500, 1000, 1400, 2800, Integer.MAX_VALUE};
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMM yy", Locale.ENGLISH);

    private final BackendServer backend;
    private final LocalDate asOf;

    private Analysis(BackendServer backend) {
        this.backend = backend;
        asOf = LocalDate.parse(backend.seed.path("analysis_as_of").asText("2024-06-30"));
    }

    static void register(BackendServer backend) {
        Analysis analysis = new Analysis(backend);
        backend.handle("GET", BASE + "/dynamic-notice", false, call -> {
            ArrayNode notices = backend.collection("analysis_notices");
            return new BackendServer.Reply(200, notices.size() == 0 ? backend.json.createObjectNode() : notices.get(notices.size() - 1));
        });
        backend.handle("GET", BASE + "/project/transaction-data", false, analysis::transactionDataList);
        backend.handle("GET", BASE + "/project/suggestions", false, analysis::suggestions);
        analysis.project("GET", "", false, (call, project) -> new BackendServer.Reply(200, project));
        analysis.project("GET", "/transaction-data", false, analysis::projectData);
        analysis.project("GET", "/sale-transaction-trend", false, analysis::saleTrend);
        analysis.project("GET", "/sale-transaction-details", false, (call, project) -> analysis.page(call, "analysis_sales", project));
        analysis.project("GET", "/rent-transaction-details", false, (call, project) -> analysis.page(call, "analysis_rentals", project));
        analysis.project("POST", "/follow", true, (call, project) -> analysis.follow(call, project, true));
        analysis.project("POST", "/un-follow", true, (call, project) -> analysis.follow(call, project, false));
    }

    /** Serves project/ID + suffix with the project stored under ID when asked (404 when none is). */
    private void project(String method, String suffix, boolean needsToken, BiFunction<BackendServer.Call, JsonNode, BackendServer.Reply> serve) {
        backend.handle(method, BASE + "/project/*" + suffix, needsToken, call -> {
            JsonNode project = BackendServer.find(backend.collection("analysis_projects"), "id", BackendServer.segment(call, 5));
            return project == null ? BackendServer.error(404, "message", "no project " + call.key) : serve.apply(call, project);
        });
    }

    private List<JsonNode> all(String collection, Predicate<JsonNode> filter) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode item : backend.collection(collection)) {
            if (filter.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    private boolean follows(BackendServer.Call call, int projectId) {
        return call.user != null && !all("analysis_follows", f -> f.get("user_id").asInt() == call.user.get("id").asInt()
                && f.get("project_id").asInt() == projectId).isEmpty();
    }

    /** The sales of these projects, of the size band asked for (none or 0: all). */
    private List<JsonNode> sales(List<JsonNode> projects, BackendServer.Call call) {
        int band = Integer.parseInt(call.query.getOrDefault("size", "0"));
        return all("analysis_sales", s -> projects.stream().anyMatch(p -> p.get("id").asInt() == s.get("project_id").asInt())
                && (band <= 0 || s.get("size").asInt() >= SIZE_BANDS[band - 1] && s.get("size").asInt() < SIZE_BANDS[band]));
    }

    /** Transactions of the 30 days ending daysBack days before the as-of day. */
    private List<JsonNode> within(List<JsonNode> transactions, int daysBack) {
        LocalDate end = asOf.minusDays(daysBack);
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode t : transactions) {
            LocalDate date = LocalDate.parse(t.get("date").asText());
            if (date.isAfter(end.minusDays(30)) && !date.isAfter(end)) {
                found.add(t);
            }
        }
        return found;
    }

    private static Double average(List<JsonNode> transactions, String field) {
        return transactions.stream().mapToDouble(t -> t.get(field).asDouble()).average().stream().boxed().findFirst().orElse(null);
    }

    /** volume, psf and up_down_range of these sales. */
    private ObjectNode figures(List<JsonNode> sales) {
        List<JsonNode> recent = within(sales, 0);
        Double psf = average(recent, "psf");
        Double before = average(within(sales, 30), "psf");
        ObjectNode figures = backend.json.createObjectNode();
        figures.put("volume", recent.size());
        figures.put("psf", psf);
        figures.put("up_down_range", psf == null || before == null ? 0 : Math.round((psf - before) / before * 10000) / 100.0);
        return figures;
    }

    private BackendServer.Reply transactionDataList(BackendServer.Call call) {
        int propertyType = "2".equals(call.query.get("type")) ? 1 : 2;
        List<JsonNode> projects = all("analysis_projects", p -> p.get("property_type").asInt() == propertyType);
        Function<JsonNode, String> group = null;
        if ("1".equals(call.query.get("level"))) {
            projects.removeIf(p -> !follows(call, p.get("id").asInt()));
        } else if (call.query.containsKey("district_id")) {
            projects.removeIf(p -> !call.query.get("district_id").equals(p.path("district_id").asText()));
        } else if (call.query.containsKey("hdb_street")) {
            projects.removeIf(p -> !call.query.get("hdb_street").equals(p.path("hdb_street").asText()));
        } else if (call.query.containsKey("hdb_town")) {
            projects.removeIf(p -> !call.query.get("hdb_town").equals(p.path("hdb_town").asText()));
            group = p -> p.get("hdb_street").asText();
        } else {
            group = propertyType == 2 ? p -> p.get("district").asText() : p -> p.get("hdb_town").asText();
        }
        List<ObjectNode> items = new ArrayList<>();
        if (group == null) {
            for (JsonNode project : projects) {
                ObjectNode item = figures(sales(List.of(project), call));
                item.set("id", project.get("id"));
                item.set("name", project.get("name"));
                item.put("is_follow", follows(call, project.get("id").asInt()));
                items.add(item);
            }
        } else {
            Map<String, List<JsonNode>> groups = new LinkedHashMap<>();
            for (JsonNode project : projects) {
                groups.computeIfAbsent(group.apply(project), name -> new ArrayList<>()).add(project);
            }
            for (Map.Entry<String, List<JsonNode>> entry : groups.entrySet()) {
                ObjectNode item = figures(sales(entry.getValue(), call));
                JsonNode district = entry.getValue().get(0).get("district_id");
                item.put("id", district != null ? district.asInt() : items.size() + 1);
                item.put("name", entry.getKey());
                item.put("is_follow", false);
                items.add(item);
            }
        }
        String sort = call.query.getOrDefault("sort", "0");
        String field = sort.equals("1") || sort.equals("2") ? "volume" : "psf";
        Comparator<ObjectNode> order = Comparator.comparing((ObjectNode i) -> i.get(field).isNull() ? null : i.get(field).asDouble(),
                Comparator.nullsLast(Comparator.naturalOrder()));
        if (!sort.equals("0")) {
            items.sort(sort.equals("2") || sort.equals("4") ? order.reversed() : order);
        }
        ObjectNode list = figures(sales(projects, call));
        list.set("total_volume", list.remove("volume"));
        list.putArray("transaction_datas").addAll(items);
        return new BackendServer.Reply(200, list);
    }

    private BackendServer.Reply projectData(BackendServer.Call call, JsonNode project) {
        int id = project.get("id").asInt();
        List<JsonNode> sales = sales(List.of(project), call);
        List<JsonNode> recent = within(sales, 0);
        ObjectNode info = figures(sales);
        info.set("total_volume", info.remove("volume"));
        info.put("id", id);
        info.set("project_name", project.get("name"));
        info.set("property_type", project.get("property_type"));
        info.put("min_psf", recent.stream().mapToDouble(s -> s.get("psf").asDouble()).min().orElse(0));
        info.put("max_psf", recent.stream().mapToDouble(s -> s.get("psf").asDouble()).max().orElse(0));
        if (info.get("psf").isNull()) {
            info.put("psf", 0);
        }
        List<JsonNode> rentals = all("analysis_rentals", r -> r.get("project_id").asInt() == id
                && LocalDate.parse(r.get("date").asText()).isAfter(asOf.minusYears(1)));
        Double rentalPsf = average(rentals, "psf");
        if (rentalPsf != null) {
            info.put("indicative_rental", rentalPsf);
            info.put("min_indicative_rental", rentals.stream().mapToDouble(r -> r.get("psf").asDouble()).min().getAsDouble());
            info.put("max_indicative_rental", rentals.stream().mapToDouble(r -> r.get("psf").asDouble()).max().getAsDouble());
            if (info.get("psf").asDouble() > 0) {
                info.put("indicative_rental_yield", rentalPsf * 12 / info.get("psf").asDouble() * 100);
            }
        }
        ArrayNode rentalTrends = info.putArray("rental_trends");
        for (Map.Entry<String, List<JsonNode>> month : lastMonths(rentals, 7).entrySet()) {
            ObjectNode trend = rentalTrends.addObject();
            trend.put("date", month.getKey());
            String[][] columns = {{"two_beds", "2"}, {"three_beds", "3"}, {"four_beds", "4"}};
            for (String[] column : columns) {
                Double rent = average(filter(month.getValue(), r -> r.get("bedroom").asText().equals(column[1])), "price");
                trend.put(column[0], rent == null ? 0 : rent);
            }
            Double other = average(filter(month.getValue(), r -> !"234".contains(r.get("bedroom").asText())), "price");
            trend.put("na", other == null ? 0 : other);
        }
        ObjectNode buyers = info.putObject("proprietor_sector");
        for (String buyer : new String[]{"singaporean", "pr", "foreigner", "company", "unknown"}) {
            buyers.put(buyer, filter(sales, s -> s.path("buyer").asText("unknown").equals(buyer)).size());
        }
        ArrayNode nearby = info.putArray("nearby_condominiums");
        for (JsonNode other : all("analysis_projects", p -> p.get("property_type").asInt() == 2 && p.get("id").asInt() != id
                && p.path("district_id").equals(project.path("district_id")))) {
            ObjectNode condo = figures(sales(List.of(other), call));
            condo.remove("volume");
            condo.set("id", other.get("id"));
            condo.set("name", other.get("name"));
            condo.set("image", other.get("image"));
            nearby.add(condo);
        }
        info.put("fee_agent", call.user != null && call.user.path("fee_agent").asBoolean());
        info.put("is_follow", follows(call, id));
        return new BackendServer.Reply(200, info);
    }

    private static List<JsonNode> filter(List<JsonNode> items, Predicate<JsonNode> keep) {
        List<JsonNode> found = new ArrayList<>(items);
        found.removeIf(keep.negate());
        return found;
    }

    /** The transactions by month ("Jun 24"), oldest first, of the last count months that have some. */
    private static Map<String, List<JsonNode>> lastMonths(List<JsonNode> transactions, int count) {
        TreeMap<String, List<JsonNode>> byMonth = new TreeMap<>();
        for (JsonNode t : transactions) {
            byMonth.computeIfAbsent(t.get("date").asText().substring(0, 7), m -> new ArrayList<>()).add(t);
        }
        while (byMonth.size() > count) {
            byMonth.pollFirstEntry();
        }
        Map<String, List<JsonNode>> labelled = new LinkedHashMap<>();
        byMonth.forEach((month, items) -> labelled.put(LocalDate.parse(month + "-01").format(MONTH), items));
        return labelled;
    }

    private BackendServer.Reply saleTrend(BackendServer.Call call, JsonNode project) {
        ArrayNode trends = backend.json.createArrayNode();
        List<JsonNode> sales = sales(List.of(project), call);
        for (Map.Entry<String, List<JsonNode>> month : lastMonths(sales, 8).entrySet()) {
            ObjectNode trend = trends.addObject();
            trend.put("date", month.getKey());
            trend.put("psf", average(month.getValue(), "psf"));
            trend.put("volume", month.getValue().size());
            trend.put("max_psf", month.getValue().stream().mapToDouble(s -> s.get("psf").asDouble()).max().getAsDouble());
            trend.put("min_psf", month.getValue().stream().mapToDouble(s -> s.get("psf").asDouble()).min().getAsDouble());
        }
        return new BackendServer.Reply(200, trends);
    }

    /** A project's sales or rentals, newest first, by offset and limit, with X-Total-Count. */
    private BackendServer.Reply page(BackendServer.Call call, String collection, JsonNode project) {
        List<JsonNode> found = all(collection, t -> t.get("project_id").asInt() == project.get("id").asInt());
        found.sort(Comparator.comparing((JsonNode t) -> t.get("date").asText()).reversed());
        return BackendServer.counted(BackendServer.page(call, found,
                t -> ((ObjectNode) t.deepCopy()).without(List.of("project_id", "buyer"))), found);
    }

    private BackendServer.Reply follow(BackendServer.Call call, JsonNode project, boolean follow) {
        int id = project.get("id").asInt();
        ArrayNode follows = backend.collection("analysis_follows");
        int userId = call.user.get("id").asInt();
        for (int i = follows.size() - 1; i >= 0; i--) {
            if (follows.get(i).get("user_id").asInt() == userId && follows.get(i).get("project_id").asInt() == id) {
                follows.remove(i);
            }
        }
        if (follow) {
            follows.addObject().put("user_id", userId).put("project_id", id);
        }
        return new BackendServer.Reply(204, null);
    }

    /** Projects (type 1 condo, 2 HDB), streets (3), districts (4) and towns (5) whose name has the keyword. */
    private BackendServer.Reply suggestions(BackendServer.Call call) {
        String keyword = call.query.getOrDefault("keyword", "").toLowerCase(Locale.ENGLISH);
        Map<String, ObjectNode> found = new LinkedHashMap<>();
        for (JsonNode p : backend.collection("analysis_projects")) {
            boolean hdb = p.get("property_type").asInt() == 1;
            suggest(found, keyword, p.get("id").asInt(), p.get("name").asText(), hdb ? 2 : 1, hdb ? "HDB" : "Condo");
            if (hdb) {
                suggest(found, keyword, p.get("hdb_street").asText().hashCode() & 0xFFFFFF, p.get("hdb_street").asText(), 3, "Street");
                suggest(found, keyword, p.get("hdb_town").asText().hashCode() & 0xFFFFFF, p.get("hdb_town").asText(), 5, "Town");
            }
        }
        for (JsonNode d : backend.collection("analysis_districts")) {
            suggest(found, keyword, d.get("id").asInt(), d.get("name").asText(), 4, "District");
        }
        return new BackendServer.Reply(200, backend.json.createArrayNode().addAll(found.values()));
    }

    private void suggest(Map<String, ObjectNode> found, String keyword, int id, String name, int type, String typeName) {
        if (!keyword.isEmpty() && name.toLowerCase(Locale.ENGLISH).contains(keyword) && !found.containsKey(type + name)) {
            ObjectNode suggestion = backend.json.createObjectNode();
            suggestion.put("id", id).put("name", name).put("type", type).put("type_name", typeName);
            found.put(type + name, suggestion);
        }
    }
}
