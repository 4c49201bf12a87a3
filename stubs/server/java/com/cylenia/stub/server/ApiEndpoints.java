/*
 * Part of the stand-in for the Cylenia API server (see CyleniaApiServer): the endpoints of the app's existing calls,
 * each computed from the server's data and the request.
 */
package com.cylenia.stub.server;

import static com.cylenia.stub.server.CyleniaApiServer.array;
import static com.cylenia.stub.server.CyleniaApiServer.fields;
import static com.cylenia.stub.server.CyleniaApiServer.find;
import static com.cylenia.stub.server.CyleniaApiServer.number;
import static com.cylenia.stub.server.CyleniaApiServer.object;
import static com.cylenia.stub.server.CyleniaApiServer.objects;
import static com.cylenia.stub.server.CyleniaApiServer.string;

import com.cylenia.stub.server.CyleniaApiServer.ApiError;
import com.cylenia.stub.server.CyleniaApiServer.Call;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each handler returns a Gson tree for one route. Failures are thrown as ApiError with a status,
 * such as 400 for a bad parameter or 404 for an unknown id.
 */
class ApiEndpoints {

    /**
     * Seconds. Every time here is a unix time in seconds, as window() reads it.
     */
    private static final long HOUR = 3600;
    private static final long DAY = 24 * HOUR;

    private final CyleniaApiServer server;
    private final JsonObject data;

    ApiEndpoints(CyleniaApiServer server) {
        this.server = server;
        this.data = server.data();
    }

    /**
     * Handlers of route() use call.user and call.account. The two anonymous routes use neither,
     * and the event route is outside /api.
     */
    void register() {
        server.route("GET /api/2.0/accounts", this::accounts);
        server.route("GET /api/2.0/users", this::users);
        server.route("GET /api/2.0/settings", this::settings);
        server.route("GET /api/2.0/checks", this::checks);
        server.route("PUT /api/2.0/checks", this::modifyChecks);
        server.route("GET /api/2.0/checks/{id}", this::check);
        server.route("GET /api/2.0/summary.outage.all", this::outages);
        server.route("GET /api/2.0/summary.performance/{id}", this::performance);
        server.route("GET /api/2.0/analysis/{id}", this::analyses);
        server.route("GET /api/2.0/analysis/{id}/{id}", this::analysis);
        server.route("GET /api/2.0/results/{id}", this::results);
        server.route("GET /api/2.0/probes", call -> object("probes", array(data, "probes")));
        server.route("GET /api/2.0/contacts", this::contacts);
        server.route("POST /api/2.0/android/{id}", this::addDevice);
        server.route("DELETE /api/2.0/android/{id}", this::removeDevice);
        server.route("GET /api/2.0/tms.recipes", this::recipes);
        server.route("GET /api/2.0/tms.recipes/{id}", this::recipeDetails);
        server.route("PUT /api/2.0/tms.recipes/{id}", this::modifyRecipe);
        server.route("GET /api/2.0/tms.states/{id}", this::recipeStates);
        server.route("GET /api/2.0/tms.summary.state_transitions", this::stateTransitions);
        server.route("GET /api/2.0/tms.results/{id}", this::recipeResults);
        server.route("GET /api/2.0/tms.summary.performance/{id}", this::recipePerformance);
        server.route("GET /api/3.0/account.unified", this::unifiedAccount);
        server.anonymousRoute("POST /api/2.0/account", this::createAccount);
        server.anonymousRoute("POST /api/2.0/mailpasswd", this::mailPassword);
        server.openRoute("GET /e", this::trackEvent);
    }

    private JsonElement accounts(Call call) {
        JsonArray accounts = new JsonArray();
        // Keys of the user's "accounts" are account ids and the values are access levels. A key
        // that is not a number makes parseLong throw.
        for (Map.Entry<String, JsonElement> access : call.user.getAsJsonObject("accounts").entrySet()) {
            accounts.add(accountFields(server.account(Long.parseLong(access.getKey())), call.user));
        }
        return object("accounts", accounts, "current_account", accountFields(call.account, call.user));
    }

    private static JsonObject accountFields(JsonObject account, JsonObject user) {
        JsonObject fields = fields(account);
        // The id is looked up as a string key, so account_id 7 finds the entry "7".
        fields.add("access_level", user.getAsJsonObject("accounts").get(fields.get("account_id").getAsString()));
        return fields;
    }

    /** The users with access to the selected account. */
    private JsonElement users(Call call) {
        JsonArray users = new JsonArray();
        String accountId = string(call.account, "account_id", "");
        for (JsonObject user : objects(array(data, "users"))) {
            if (user.getAsJsonObject("accounts").has(accountId)) {
                JsonObject fields = fields(user, "password");
                fields.add("access_level", user.getAsJsonObject("accounts").get(accountId));
                fields.add("account_id", call.account.get("account_id"));
                fields.add("contact_ids", array(user, "contact_ids"));
                users.add(fields);
            }
        }
        return object("users", users);
    }

    private JsonElement settings(Call call) {
        // Stored settings win. The e-mail falls back to the user's, and the company to
        // account_company when that exists.
        JsonObject settings = call.account.has("settings") ? fields(call.account.getAsJsonObject("settings")) : new JsonObject();
        if (!settings.has("email")) {
            settings.add("email", call.user.get("email"));
        }
        if (!settings.has("company") && call.account.has("account_company")) {
            settings.add("company", call.account.get("account_company"));
        }
        return object("settings", settings);
    }

    private JsonElement checks(Call call) {
        List<JsonObject> all = objects(array(call.account, "checks"));
        // An offset past the end gives an empty page rather than an error. With 10 checks, offset
        // 20 clamps the start to end=10.
        int offset = (int) call.param("offset", 0);
        int end = (int) Math.min(all.size(), offset + call.param("limit", 25000));
        JsonArray checks = new JsonArray();
        for (JsonObject check : all.subList(Math.min(offset, end), end)) {
            checks.add(checkFields(check));
        }
        // limited and filtered both give the page size. Only total counts every check.
        JsonObject counts = object("total", all.size(), "limited", checks.size(), "filtered", checks.size());
        return object("checks", checks, "counts", counts);
    }

    /** A check as listed: its plain fields, its status (paused wins) and the last test figures from its results. */
    private static JsonObject checkFields(JsonObject check) {
        JsonObject fields = fields(check, "url", "paused");
        fields.addProperty("status", status(check));
        JsonObject last = null;
        for (JsonObject result : objects(array(check, "results"))) {
            // The strict > keeps the first of several results with equal times as the last test.
            if (last == null || number(result, "time", 0) > number(last, "time", 0)) {
                last = result;
            }
            // Any status but "up", a missing one included, counts as an error.
            if (!"up".equals(string(result, "status", "")) && number(result, "time", 0) > number(fields, "lasterrortime", 0)) {
                fields.add("lasterrortime", result.get("time"));
            }
        }
        if (last != null) {
            fields.add("lasttesttime", last.get("time"));
            fields.add("lastresponsetime", last.get("responsetime"));
        }
        return fields;
    }

    private static String status(JsonObject check) {
        return check.has("paused") && check.get("paused").getAsBoolean() ? "paused" : string(check, "status", "unknown");
    }

    /** Pingdom-style modify of several checks: checkids (comma-separated, default all) and paused=true|false. */
    private JsonElement modifyChecks(Call call) {
        // Any value but "true" (in any case) parses as false, so a value like "yes" resumes the
        // checks.
        String paused = call.param("paused");
        if (paused == null) {
            throw new ApiError(400, "Missing parameter paused");
        }
        List<JsonObject> checks = objects(array(call.account, "checks"));
        if (call.param("checkids") != null) {
            checks = new ArrayList<>();
            // All ids are looked up before any check changes, so one unknown id (404) or a
            // non-number leaves every check as it was. A repeated id is counted twice in the
            // message.
            for (String id : call.param("checkids").split(",")) {
                checks.add(check(call.account, Long.parseLong(id.trim())));
            }
        }
        for (JsonObject check : checks) {
            check.addProperty("paused", Boolean.parseBoolean(paused));
        }
        return object("message", "Modification of " + checks.size() + " checks was successful!");
    }

    private static JsonObject check(JsonObject account, long id) {
        JsonObject check = find(array(account, "checks"), "id", id);
        if (check == null) {
            throw new ApiError(404, "No check " + id + " in account " + string(account, "account_id", ""));
        }
        return check;
    }

    private JsonElement check(Call call) {
        JsonObject check = check(call.account, call.ids.get(0));
        JsonObject fields = checkFields(check);
        // The type becomes an object named after it, e.g. {"http":{"url":"/"}}.
        fields.add("type", object(string(check, "type", "http"), object("url", string(check, "url", "/"))));
        fields.add("tags", array(check, "tags"));
        return object("check", fields);
    }

    /** The outages of the account's checks (or of sensor_id) that overlap from..to. */
    private JsonElement outages(Call call) {
        long[] window = window(call, 7 * DAY);
        JsonArray states = new JsonArray();
        for (JsonObject check : objects(array(call.account, "checks"))) {
            // This filters only when sensor_id is given. Otherwise the outages of all checks are
            // listed.
            if (call.param("sensor_id") != null && call.param("sensor_id", 0) != number(check, "id", 0)) {
                continue;
            }
            for (JsonObject outage : objects(array(check, "outages"))) {
                // actual_timefrom wins over timefrom. An outage without timeto counts as still
                // open: window 100..200 takes 50..120 and 150..open, but not 250..300.
                long from = number(outage, "actual_timefrom", number(outage, "timefrom", 0));
                if (from <= window[1] && number(outage, "timeto", window[1]) >= window[0]) {
                    JsonObject state = fields(outage);
                    state.add("checkid", check.get("id"));
                    state.add("check_name", check.get("name"));
                    state.addProperty("check_type", string(check, "type", "http"));
                    state.addProperty("check_status", status(check));
                    states.add(state);
                }
            }
        }
        return object("states", states);
    }

    /** Response time and up/down time per hour, day or week of from..to since the check's creation, summed from its results. */
    private JsonElement performance(Call call) {
        JsonObject check = check(call.account, call.ids.get(0));
        String resolution = call.params.getOrDefault("resolution", "hour");
        // Any resolution but week or day uses hours.
        long size = resolution.equals("week") ? 7 * DAY : resolution.equals("day") ? DAY : HOUR;
        long[] window = window(call, 7 * DAY);
        // Each result stands for the check's resolution in minutes, default 1. Resolution 5 gives
        // 300 s per result.
        long step = number(check, "resolution", 1) * 60;
        List<JsonObject> intervals = new ArrayList<>();
        // Interval starts are aligned down to whole units from the later of from and created. With
        // hours, from 5000 starts at 3600. A check created after to gives no intervals.
        for (long start = Math.max(window[0], number(check, "created", 0)) / size * size; start < window[1]; start += size) {
            long up = 0, down = 0, sum = 0, count = 0;
            for (JsonObject result : objects(array(check, "results"))) {
                long time = number(result, "time", 0);
                // Counting is clipped to the window, so the first interval only takes results
                // inside from..to even though its starttime lies before from.
                if (time >= Math.max(start, window[0]) && time < Math.min(start + size, window[1])) {
                    String status = string(result, "status", "");
                    // Statuses other than up and down add to neither and end up as unmonitored.
                    // The average covers up results only, and is 0 when there are none.
                    up += status.equals("up") ? step : 0;
                    down += status.equals("down") ? step : 0;
                    sum += status.equals("up") ? number(result, "responsetime", 0) : 0;
                    count += status.equals("up") ? 1 : 0;
                }
            }
            JsonObject interval = object("starttime", start, "avgresponse", count == 0 ? 0 : sum / count);
            // Only the literal "false" drops the up/down figures. An absent parameter means they
            // are included.
            if (!"false".equals(call.param("includeuptime"))) {
                // Uptime is capped at the interval size and downtime at what is left. In an hour,
                // 13 up results of 300 s give 3900, shown as 3600 up, 0 down, 0 unmonitored.
                long uptime = Math.min(up, size), downtime = Math.min(down, size - uptime);
                interval.addProperty("uptime", uptime);
                interval.addProperty("downtime", downtime);
                interval.addProperty("unmonitored", size - uptime - downtime);
            }
            intervals.add(interval);
        }
        if ("desc".equals(call.param("order"))) {
            Collections.reverse(intervals);
        }
        // The key is the resolution plus "s", so resolution=month yields hour-long intervals under
        // "months".
        return object("summary", object(resolution + "s", toArray(intervals)));
    }

    private JsonElement analyses(Call call) {
        long[] window = window(call, 7 * DAY);
        JsonArray analyses = new JsonArray();
        for (JsonObject analysis : objects(array(check(call.account, call.ids.get(0)), "analyses"))) {
            long time = number(analysis, "timefirsttest", 0);
            // Both ends are inclusive.
            if (time >= window[0] && time <= window[1]) {
                analyses.add(fields(analysis));
            }
        }
        return object("analysis", analyses);
    }

    private JsonElement analysis(Call call) {
        // The analysis id is the second id of the path. The check must exist first, or it is a 404
        // for the check.
        JsonObject analysis = find(array(check(call.account, call.ids.get(0)), "analyses"), "id", call.ids.get(1));
        if (analysis == null) {
            throw new ApiError(404, "No analysis " + call.ids.get(1));
        }
        // time_triggered falls back to timefirsttest.
        long triggered = number(analysis, "time_triggered", number(analysis, "timefirsttest", 0));
        return object("analysisresult", object("time_triggered", triggered, "tasks", array(analysis, "tasks")));
    }

    /** The check's results in from..to (inclusive), newest first, of the given statuses, offset and limit honoured. */
    private JsonElement results(Call call) {
        long[] window = window(call, DAY);
        // The app's "unconfirmed" is matched against the stored status "unconfirmed_down". Without
        // a status parameter every status passes.
        List<String> statuses = call.param("status") == null ? null
                : Arrays.asList(call.param("status").replace("unconfirmed", "unconfirmed_down").split(","));
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject result : objects(array(check(call.account, call.ids.get(0)), "results"))) {
            long time = number(result, "time", 0);
            if (time >= window[0] && time <= window[1] && (statuses == null || statuses.contains(string(result, "status", "")))) {
                results.add(result);
            }
        }
        // List.sort is stable, so results with equal times keep their stored order.
        results.sort(Comparator.comparingLong((JsonObject result) -> number(result, "time", 0)).reversed());
        // Both ends are clamped to the size, so an offset past the end gives an empty list.
        int offset = (int) Math.min(results.size(), call.param("offset", 0));
        int end = (int) Math.min(results.size(), offset + call.param("limit", 1000));
        return object("results", toArray(results.subList(offset, end)));
    }

    private JsonElement contacts(Call call) {
        JsonArray contacts = new JsonArray();
        for (JsonObject contact : objects(array(call.account, "contacts"))) {
            contacts.add(fields(contact));
        }
        return object("contacts", contacts);
    }

    private static JsonObject contact(Call call) {
        return pathItem(call, "contacts", "contact");
    }

    /** The entry of the account's list whose id is the first id in the path (404 when there is none). */
    private static JsonObject pathItem(Call call, String list, String what) {
        JsonObject item = find(array(call.account, list), "id", call.ids.get(0));
        if (item == null) {
            throw new ApiError(404, "No " + what + " " + call.ids.get(0));
        }
        return item;
    }

    /** Registers the device (deviceID, type, name) for push to the contact, replacing an entry of the same id. */
    private JsonElement addDevice(Call call) {
        // The contact is resolved first, so an unknown contact (404) wins over a missing deviceID
        // (400).
        JsonObject contact = contact(call);
        String deviceId = call.param("deviceID");
        if (deviceId == null || deviceId.isEmpty()) {
            throw new ApiError(400, "Missing parameter deviceID");
        }
        // An entry with the same deviceID is dropped before appending. Registering again therefore
        // moves the device to the end with the new type and name.
        JsonArray devices = withoutDevices(contact, deviceId);
        JsonObject device = object("deviceID", deviceId, "type", call.params.getOrDefault("type", "gcm"),
                "name", call.params.getOrDefault("name", ""));
        devices.add(device);
        return object("device", device);
    }

    /**
     * Removes the device of the given deviceID from the account's contacts (the app names contact 1 for the device id
     * it keeps without a contact), or all the path contact's devices when no deviceID is given.
     */
    private JsonElement removeDevice(Call call) {
        String deviceId = call.param("deviceID");
        boolean byId = deviceId != null && !deviceId.isEmpty();
        int removed = 0;
        // With a deviceID, every contact of the account is searched and the path id is unused.
        // Without one, only the path contact is cleared.
        for (JsonObject contact : byId ? objects(array(call.account, "contacts")) : List.of(contact(call))) {
            removed += array(contact, "devices").size() - withoutDevices(contact, deviceId).size();
        }
        return object("message", "Removed " + removed + " device(s)");
    }

    private static JsonArray withoutDevices(JsonObject contact, String deviceId) {
        JsonArray kept = new JsonArray();
        for (JsonObject device : objects(array(contact, "devices"))) {
            // A null or empty deviceId keeps no device at all. removeDevice relies on this to
            // clear a contact; addDevice never passes one.
            if (deviceId != null && !deviceId.isEmpty() && !deviceId.equals(string(device, "deviceID", ""))) {
                kept.add(device);
            }
        }
        // The contact's devices are replaced by the new array, which addDevice then extends.
        contact.add("devices", kept);
        return kept;
    }

    /** The account's transaction recipes keyed by id ("recipes" first, then "counts"; an empty list is []). */
    private JsonElement recipes(Call call) {
        return recipesReply(objects(array(call.account, "recipes")));
    }

    /** One recipe, in the form of the list. */
    private JsonElement recipeDetails(Call call) {
        return recipesReply(List.of(recipe(call)));
    }

    private static JsonObject recipesReply(List<JsonObject> all) {
        JsonObject recipes = new JsonObject();
        int active = 0;
        for (JsonObject recipe : all) {
            JsonObject fields = fields(recipe, "id");
            for (String name : new String[]{"tags", "kitchen", "revisions"}) {
                if (recipe.has(name)) {
                    fields.add(name, recipe.get(name));
                }
            }
            // Only an exact "YES" is active. Anything else, or no value, is counted as inactive.
            active += "YES".equals(string(recipe, "active", "")) ? 1 : 0;
            // JsonObject.add replaces a key, so a repeated id keeps the later recipe while the
            // counts still include both.
            recipes.add(string(recipe, "id", ""), fields);
        }
        JsonObject counts = object("total", all.size(), "active", active, "inactive", all.size() - active);
        // An empty list is sent as [] rather than {}.
        return object("recipes", all.isEmpty() ? new JsonArray() : recipes, "counts", counts);
    }

    private static JsonObject recipe(Call call) {
        return pathItem(call, "recipes", "recipe");
    }

    /** Pauses (active=NO) or resumes (active=YES) a recipe. */
    private JsonElement modifyRecipe(Call call) {
        JsonObject recipe = recipe(call);
        String active = call.param("active");
        // Case matters: "yes" is refused.
        if (!"YES".equals(active) && !"NO".equals(active)) {
            throw new ApiError(400, "Parameter active must be YES or NO");
        }
        recipe.addProperty("active", active);
        return object("message", "Modification of recipe " + call.ids.get(0) + " was successful!");
    }

    /** The recipe's states that overlap from..to (a state without "to" lasts until now). */
    private JsonElement recipeStates(Call call) {
        return object("states", statesIn(recipe(call), window(call, 7 * DAY)));
    }

    private static JsonArray statesIn(JsonObject recipe, long[] window) {
        JsonArray states = new JsonArray();
        for (JsonObject state : objects(array(recipe, "states"))) {
            // Here "from" wins over "actual_from", the reverse of outages. A state without "to"
            // reaches the window's end.
            long from = number(state, "from", number(state, "actual_from", 0));
            if (from <= window[1] && number(state, "to", window[1]) >= window[0]) {
                states.add(state);
            }
        }
        return states;
    }

    /** The states of all recipes that overlap from..to, keyed by recipe id (an empty list is []). */
    private JsonElement stateTransitions(Call call) {
        long[] window = window(call, 7 * DAY);
        JsonObject recipes = new JsonObject();
        for (JsonObject recipe : objects(array(call.account, "recipes"))) {
            JsonArray states = statesIn(recipe, window);
            if (states.size() > 0) {
                recipes.add(string(recipe, "id", ""), object("name", string(recipe, "name", ""), "states", states));
            }
        }
        // The reply is [] when no recipe has a state in the window.
        return object("recipes", recipes.entrySet().isEmpty() ? new JsonArray() : recipes);
    }

    /** The recipe's runs started in from..to (inclusive), oldest first. */
    private JsonElement recipeResults(Call call) {
        JsonObject recipe = recipe(call);
        JsonArray results = new JsonArray();
        for (JsonObject result : resultsIn(recipe, window(call, DAY))) {
            // recipe_id goes first. A result with its own recipe_id overrides it.
            JsonObject served = object("recipe_id", recipe.get("id"));
            for (Map.Entry<String, JsonElement> entry : result.entrySet()) {
                served.add(entry.getKey(), entry.getValue());
            }
            results.add(served);
        }
        return object("results", results);
    }

    private static List<JsonObject> resultsIn(JsonObject recipe, long[] window) {
        List<JsonObject> results = new ArrayList<>();
        for (JsonObject result : objects(array(recipe, "results"))) {
            long start = number(result, "start", 0);
            if (start >= window[0] && start <= window[1]) {
                results.add(result);
            }
        }
        // This is a stable sort, oldest first. recipePerformance relies on this order for the
        // latest revision.
        results.sort(Comparator.comparingLong((JsonObject result) -> number(result, "start", 0)));
        return results;
    }

    /** Average run duration (ms) and latest revision per hour or day of from..to that has runs. */
    private JsonElement recipePerformance(Call call) {
        String resolution = call.params.getOrDefault("resolution", "hour");
        // Anything but day means hours.
        long size = resolution.equals("day") ? DAY : HOUR;
        Map<Long, long[]> intervals = new TreeMap<>();
        for (JsonObject result : resultsIn(recipe(call), window(call, 7 * DAY))) {
            // Runs are bucketed by their start, rounded down: start 7300 with hours goes in 3600.
            // [0] sums durations, [1] counts runs, and [2] keeps the revision of the last run,
            // which is the latest since runs come oldest first.
            long[] interval = intervals.computeIfAbsent(number(result, "start", 0) / size * size, start -> new long[3]);
            interval[0] += number(result, "duration", 0);
            interval[1]++;
            interval[2] = number(result, "revision", 0);
        }
        JsonArray performances = new JsonArray();
        // TreeMap gives the intervals in ascending order. Only intervals with runs exist, so the
        // divisor is at least 1.
        for (Map.Entry<Long, long[]> interval : intervals.entrySet()) {
            long[] sums = interval.getValue();
            performances.add(object("starttime", interval.getKey(), "revision", sums[2], "avgresponse", sums[0] / sums[1]));
        }
        return object("summary", object(resolution + "s", performances));
    }

    private JsonElement unifiedAccount(Call call) {
        return object("account", object("id", call.account.get("account_id"), "name", call.account.get("account_name"),
                "price_plan", object("name", string(call.account, "price_plan", ""))));
    }

    /** Sign-up: a new user owning a new account with a contact for the e-mail and an HTTP check of the host. */
    private JsonElement createAccount(Call call) {
        String email = call.params.getOrDefault("email", "");
        String password = call.params.getOrDefault("password", "");
        String host = call.params.getOrDefault("checkhost", "");
        // The e-mail needs exactly one @, no spaces, and text on both sides: "a@b" passes, "a@b@c"
        // fails.
        if (!email.matches("[^@\\s]+@[^@\\s]+") || password.isEmpty() || host.isEmpty()) {
            throw new ApiError(400, "E-mail, password and check host are required");
        }
        if (server.userByEmail(email) != null) {
            throw new ApiError(400, "Invalid parameter: email: Already in use.");
        }
        // Ids are one above the highest in use. Contact and check ids are taken across all
        // accounts, so contacts 3 and 9 elsewhere give 10.
        long accountId = nextId(array(data, "accounts"), "account_id");
        long contactId = nextId(nested("contacts"), "id");
        long checkId = nextId(nested("checks"), "id");
        // Unix seconds, matching created as performance reads it.
        long now = System.currentTimeMillis() / 1000;
        JsonArray contacts = new JsonArray();
        contacts.add(object("id", contactId, "name", email, "email", email, "type", "User"));
        JsonArray checks = new JsonArray();
        // Resolution 5 makes each result of the new check count 300 s in performance.
        checks.add(object("id", checkId, "name", call.params.getOrDefault("checkname", host), "type", "http",
                "hostname", host, "status", "unknown", "resolution", 5, "created", now));
        array(data, "accounts").add(object("account_id", accountId, "account_name", email, "account_email", email,
                "price_plan", "Trial", "contacts", contacts, "checks", checks));
        JsonArray contactIds = new JsonArray();
        contactIds.add(object("contact_id", contactId, "primary", true));
        // The user owns only the new account, keyed by its id as a string, and the new contact is
        // the user's primary one.
        array(data, "users").add(object("id", nextId(array(data, "users"), "id"), "email", email, "password", password,
                "alerting_engine", 2, "accounts", object(String.valueOf(accountId), "owner"), "contact_ids", contactIds));
        return object("account", object("account_id", accountId, "email", email, "checkid", checkId));
    }

    private JsonElement mailPassword(Call call) {
        String email = call.params.getOrDefault("email", "");
        // This only checks that a user has the address; no mail is produced here.
        if (server.userByEmail(email) == null) {
            throw new ApiError(400, "No user with the e-mail address " + email);
        }
        return object("message", "A new password has been sent to " + email);
    }

    /**
     * The Kissmetrics event API (https://trk.kissmetrics.com/e): an event needs the key _k, the person _p and the
     * name _n; it is kept in "events" with its time and properties. While "refuse_events" is true it is refused.
     */
    private JsonElement trackEvent(Call call) {
        // Refusal is checked first, so it answers 403 even for an event that lacks parameters.
        if (data.has("refuse_events") && data.get("refuse_events").getAsBoolean()) {
            throw new ApiError(403, "Events are refused");
        }
        JsonObject event = new JsonObject();
        // Every parameter is kept as a string property, the three required ones included.
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            event.addProperty(param.getKey(), param.getValue());
        }
        for (String name : new String[]{"_k", "_p", "_n"}) {
            if (string(event, name, "").isEmpty()) {
                throw new ApiError(400, "Missing parameter " + name);
            }
        }
        array(data, "events").add(event);
        return object("event", event);
    }

    /** The named arrays of all accounts joined, e.g. every contact. */
    private JsonArray nested(String name) {
        JsonArray all = new JsonArray();
        for (JsonObject account : objects(array(data, "accounts"))) {
            all.addAll(array(account, name));
        }
        return all;
    }

    /**
     * Objects without the id count as 0, and an empty array gives 1.
     */
    private static long nextId(JsonArray array, String idKey) {
        long max = 0;
        for (JsonObject object : objects(array)) {
            max = Math.max(max, number(object, idKey, 0));
        }
        return max + 1;
    }

    /** from..to in unix seconds; to defaults to now, from to span before to. */
    private static long[] window(Call call, long span) {
        // For example, to=1000000 with a span of 7 days gives from=395200.
        long to = call.param("to", System.currentTimeMillis() / 1000);
        return new long[]{call.param("from", to - span), to};
    }

    private static JsonArray toArray(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object);
        }
        return array;
    }
}
